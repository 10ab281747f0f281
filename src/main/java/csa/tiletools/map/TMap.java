/*
 * Keeps a map's MapData, its layers in list order and a LayerDataPool of layer data. The add,
 * remove and join methods shift each layer's mLayerNumber, the name list mData.mLayerData and
 * currentLayerNo so that they follow the layer's index in mLayers. Tile, sprite and single-layer
 * offset calls go to the current layer, so a valid current layer must be set first. Size and
 * extent queries combine values over all layers, and setDisplay must be called before
 * buildFogLayer, which uses the panel.
 */
package csa.tiletools.map;

import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class TMap

{
	/**
	 * Set by setDisplay and cleared by deinit; buildFogLayer calls it directly.
	 */
	MapPanel mDisplayPanel = null;
	
	private MapData mData = new MapData(); 

    ArrayList<Layer> mLayers = new ArrayList<Layer>();
 
    /**
     * -1 means no current layer.
     */
    private int currentLayerNo = -1;

    private LayerDataPool mLayerDataPool = null;
    
    public ArrayList<Layer> getCurrentLayers() {
		return mLayers;
	}

	public LayerDataPool getLayerPool()
    {
    	return mLayerDataPool;
    }


	/**
	 * Rebuilds the name list from the layers' current names in list order.
	 */
	public void updateMapLayerData() {
		mData.mLayerData  = new Vector<String>();
		for (int i=0; i < mLayers.size();i++) {
			mData.mLayerData.addElement(mLayers.get(i).getData().mName);
		}
	}


	/**
	 * Null for -1 or an index past the end; setCurrentLayerNo stores any value unchecked.
	 */
	public Layer getCurrentLayer() {
		if (currentLayerNo == -1) {
			return null;
		}
		if (currentLayerNo < mLayers.size()) {
			return mLayers.get(currentLayerNo);
		}
		return null;
	}


	public int getCurrentLayerNo() {
		return currentLayerNo;
	}

	public void setCurrentLayerNo(int l) {
		currentLayerNo=l;
	}


	
    
//***********************************************************************************
//** Konstruktor
//***********************************************************************************	
    public TMap()
    {
        super();
        
        mLayerDataPool = new LayerDataPool("Maps" + File.separator + "LayerData.xml");
       
        // Starts with one empty layer named "0", which becomes current.
        addLayer(0);
    }


    //***********************************************************************************
    //** Konstruktor
    //***********************************************************************************	
    public TMap(Layer l)
    {
        super();
        
        addLayer(l);
    }
    public void reInitLayerPool() {
    	// For a map named "Town" this is Maps/TownLayerData.xml, with the platform separator.
    	String layerPoolName = "Maps" +File.separator + mData.mName+"LayerData"+".xml";
        mLayerDataPool.setFilename(layerPoolName);
        // The pool then holds exactly the map's layers, each under its current name.
        mLayerDataPool.getHashMap().clear();
        for (int i=0;i<mLayers.size();i++) mLayerDataPool.put(mLayers.get(i).getData());
    }
    
    //***********************************************************************************
    //** Konstruktor
    //***********************************************************************************	
     public TMap(MapData data)
     {
         super();
         mData=data;
         
         String layerPoolName = "Maps" +File.separator + data.mName+"LayerData"+".xml";
         mLayerDataPool = new LayerDataPool(layerPoolName);
         
         // Entries are read from the pool right after it is built; their order is unspecified,
         // hence the sort by layer number below. currentLayerNo stays -1 and mData.mLayerData is
         // not rebuilt here.
         Collection<LayerData> colC = mLayerDataPool.getHashMap().values();
 		
 		Iterator<LayerData> iterC = colC.iterator();
 		while (iterC.hasNext())
 		{
 			LayerData item = iterC.next();
 			Layer layer = new Layer(item);
 	        layer.isInMap=true;
 	        mLayers.add(layer);
 			
 		}
 		
 		Collections.sort(mLayers, new Comparator<Layer>() {
 		    public int compare(Layer s1, Layer s2) {
 		        return s1.getData().mLayerNumber-s2.getData().mLayerNumber;
 		    }
 		});
 		

     }

    
	public MapData getData()
	{
		return mData;
	}
	 public void addLayer(Layer layer)
	    {
	    	// Appended at the end, so its number is the old size: with two layers it becomes layer
	    	// 2, and empty names become "2".
	    	layer.getData().mLayerNumber=mLayers.size();
	    	if (layer.getData().mLayerName.length()==0) layer.getData().mLayerName=""+mLayers.size();
	    	if (layer.getData().mName.length()==0) layer.getData().mName=""+mLayers.size();
	    	
	    	layer.isInMap=true;
	    	mLayers.add(layer);
	    	mData.mLayerData.add(layer.getData().mName);
	    	for (int i=layer.getData().mLayerNumber+1;i<mLayers.size();i++) {
	    		Layer l=mLayers.get(i);
	    		l.getData().mLayerNumber++;
	    	}
	    	currentLayerNo=mLayers.size()-1;
	    }
	 
	
	
	/**
	 * Appends "_1" until no layer's mName equals the result, rescanning each time: with "Base" and
	 * "Base_1" present, "Base" becomes "Base_1_1". Only mName is compared.
	 */
	public String checkName(String name) {
		boolean again=false;
		do {
			again=false;
			for (int i=0;i<mLayers.size();i++) {
				Layer l = mLayers.get(i);
				String n = l.getData().mName;
				if (n.equals(name)) {
					again=true;
					name=name+"_1";
					break;
				}
			}
		}
		while (again);
		return name;
	}
	 public void addLayer(Layer newLayer,int pos)
	    {
		 
		 	//Datas
		 	String name = ""+pos;
		 	// Name preference is mName, then mLayerName, then the position as text; the later
		 	// assignment wins.
		 	if (newLayer.getData().mLayerName.length()!=0) name=newLayer.getData().mLayerName;
		 	if (newLayer.getData().mName.length()!=0) name=newLayer.getData().mName;
		 	
		 	name=checkName(name);
		 	
		 	
		 	// neues Layer
	    	newLayer.setLayerNumber(pos);
	    	// Both names are set to the unique name, so the layer's own names and the name list
	    	// agree.
	    	newLayer.getData().mLayerName=name;
	    	newLayer.getData().mName=name;
	    	newLayer.getData().mLayerNumber=pos;
	    	newLayer.getData().misVisible=true;

	    	newLayer.isInMap=true;
	    	// pos must lie between 0 and the layer count; this overload leaves currentLayerNo
	    	// unchanged.
	    	mLayers.add(pos,newLayer);
	    	
	    	//LayerDatas
	    	mData.mLayerData.add(pos, newLayer.getData().mName);
	    	// Inserting at 1 into layers 0, 1, 2 turns the old 1 and 2 into 2 and 3.
	    	for (int i=pos+1;i<mLayers.size();i++) {
	    		Layer l=mLayers.get(i);
	    		l.getData().mLayerNumber++;
	    	}
	    }

	 public void addLayer(int pos)
	    {
	    	LayerData newLayerData=new LayerData();
	    	newLayerData.mLayerNumber=pos;
	    	// The position text is used for both names, and the new layer becomes current.
	    	newLayerData.mLayerName=""+pos;
	    	newLayerData.mName=""+pos;
	    	newLayerData.misVisible=true;
	    	
	    	Layer newLayer = new Layer(newLayerData);
	    	
	    	mLayers.add(pos, newLayer);

	    	mData.mLayerData.add(pos,newLayerData.mName);
	    	currentLayerNo=pos;
	    	for (int i=pos+1;i<mLayers.size();i++) {
	    		Layer l=mLayers.get(i);
	    		l.getData().mLayerNumber++;
	    	}
	    }
	    /**
	     * Removes the layer from the pool, the name list and mLayers, then renumbers the layers
	     * after it. The current index moves down when it is at or after pos and above 0, so removing
	     * layer 0 while it is current leaves the next layer current.
	     */
	    public void removeLayer(int pos)
	    {
	       
	        // pos must be a valid index; otherwise get throws before anything is changed.
	        Layer layer=mLayers.get(pos);       
	        mLayerDataPool.remove(layer.getData());
	        
	        mData.mLayerData.remove(pos);
	        
	        mLayers.remove(pos);
	        for (int i=pos;i<mLayers.size();i++) {
	    		Layer l=mLayers.get(i);
	    		l.getData().mLayerNumber--;
	    	}
	        if (currentLayerNo >=pos && currentLayerNo > 0) {
				currentLayerNo--;
			}
	       
	    }
	    

	    public Layer getLayer(int pos)
	    {
	        // Null for pos at or past the end; a negative pos throws.
	        if (pos<mLayers.size()) return mLayers.get(pos);
	        else return null;
	    }
	    
	
	

	   
//***********************************************************************************
//** Deinitialisierung
//***********************************************************************************
	 public void deinit()
	    {
		 mDisplayPanel=null;
		 for (int i=0;i<mLayers.size();i++) {
			 mLayers.get(i).deinit();
		 }
	    }

	 public void setDisplay(MapPanel panel)
	    {
		 mDisplayPanel=panel;
		 // Every present layer gets the same panel; layers added later are not given it here, so
		 // buildFogLayer sets it on its new layer itself.
		 for (int i=0;i<mLayers.size();i++) {
			 mLayers.get(i).setDisplay(panel);
		 }
	    }

	 //***********************************************************************************
	 //** Sprite hinzufügen
	 //***********************************************************************************
	 public Sprite addSprite(Sprite s)
	 {
		 // With no current layer, getCurrentLayer returns null and this throws
		 // NullPointerException; the same holds for addTile and the single-layer offset calls
		 // below.
		 return getCurrentLayer().addSprite(s);
	 }
	    
	//***********************************************************************************
	//** Tile auf Karte plazieren
	//***********************************************************************************
	    public Tile addTile(TileData t, int x,int y,boolean inMapCoordinates,TileDataPool tileDataPool,boolean replace)
	    {
	    	// replace is passed on; the extra boolean argument is always true here.
	    	return getCurrentLayer().addTile(t, x, y,inMapCoordinates,tileDataPool,true,replace);
	    }
	    
	    public void addTile(CompositeTile t, int x,int y,boolean inMapCoordinates)
	    {
	    	getCurrentLayer().addTile(t, x, y,inMapCoordinates);
	    }
	    
	  //***********************************************************************************
	  //** MapPosition nach rechts schieben
	  //***********************************************************************************
	public void offsetXInc(int inc,boolean allLayers) {
		// allLayers shifts every layer by inc; otherwise only the current layer moves.
		if (allLayers) {
			for (int i=0;i<mLayers.size();i++) {
				mLayers.get(i).getData().moffsetX+=inc;
			}
			
		} else {
			getCurrentLayer().getData().moffsetX+=inc;
		}

	}
	public void offsetYInc(int inc,boolean allLayers) {
		if (allLayers) {
			for (int i=0;i<mLayers.size();i++) {
				mLayers.get(i).getData().moffsetY+=inc;
			}
			
		} else {
			getCurrentLayer().getData().moffsetY+=inc;
		}
	}
	public int getOffsetX(boolean allLayers) {
		// allLayers is not used; the value always comes from the current layer.
		return getCurrentLayer().getData().moffsetX;
	}
	
	public int getOffsetY(boolean allLayers) {
		return getCurrentLayer().getData().moffsetY;
	}
	public void setOffsetY(int o,boolean allLayers) {
		if (allLayers) {
			for (int i=0;i<mLayers.size();i++) {
				mLayers.get(i).getData().moffsetY=o;
			}
			
		} else {
			getCurrentLayer().getData().moffsetY=o;
		}
	}
	public void setOffsetX(int o,boolean allLayers) {
		if (allLayers) {
			for (int i=0;i<mLayers.size();i++) {
				mLayers.get(i).getData().moffsetX=o;
			}
			
		} else {
			getCurrentLayer().getData().moffsetX=o;
		}
	}
	


	public void joinLayers(int[] rowConvert) {
		int first=-1;
		Layer newLayer=new Layer();
		
		// Sorting reorders the caller's array and makes first the lowest listed row. Example: rows
		// {3, -1, 1} sort to {-1, 1, 3}; tiles and sprites of layer 1 then layer 3 move into the
		// new layer, layers 3 and 1 are removed, and the result is inserted at 1 as
		// "JoinedLayer_1" and made current.
		Arrays.sort(rowConvert);
		for (int i=0;i<rowConvert.length;i++) {
			int row = rowConvert[i];
			if (row!=-1) {
				if (first==-1) first=row;
				newLayer.moveTiles(mLayers.get(row));
				newLayer.moveSprites(mLayers.get(row));
			}
		}
		// No rows other than -1 means nothing was moved, so the map is left unchanged.
		if (first==-1) return;
		
		// Removing from the highest index down keeps the lower row numbers valid while layers
		// shift.
		for (int i=rowConvert.length-1;i>=0;i--) {
			
			int row = rowConvert[i];

			if (row!=-1) removeLayer(row);
		}
		
		newLayer.orderTiles();
		// addLayer runs this name through checkName, so a clash gains "_1".
		newLayer.getData().mName="JoinedLayer_"+first;
		addLayer(newLayer,first);
		currentLayerNo=first;
		
	}

	

	

	public int getMapWidth() {
		// Span from the smallest layer min X to the largest layer max X: layers spanning 0..320
		// and -64..200 give 384.
		int maxXPos=Integer.MIN_VALUE;
		int minXPos=Integer.MAX_VALUE;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (maxXPos < l.getMaxX()) {
				maxXPos=l.getMaxX();
			}
			if (minXPos > l.getMinX()) {
				minXPos=l.getMinX();
			}
		}
		
		return maxXPos-minXPos;

	}
	public int getMapHeight() {
		int maxYPos=Integer.MIN_VALUE;
		int minYPos=Integer.MAX_VALUE;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (maxYPos < l.getMaxY()) {
				maxYPos=l.getMaxY();
			}
			if (minYPos > l.getMinY()) {
				minYPos=l.getMinY();
			}
		}
		return maxYPos-minYPos;
	}

	public int getMinTileWidth() {
		// Integer.MAX_VALUE when there are no layers; the same holds for getMinX and getMinY.
		int minWidth=Integer.MAX_VALUE;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (minWidth>l.getMinTileWidth()) {
				minWidth=l.getMinTileWidth();
			}
		}
		return minWidth;
	}
	
	public int getMinTileHeight() {
		int minHeight=Integer.MAX_VALUE;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (minHeight > l.getMinTileHeight()) {
				minHeight=l.getMinTileHeight();
			}
		}
		return minHeight;
	}

	
	public int getMinX() {
		int minXPos = Integer.MAX_VALUE;
		
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (minXPos>l.getMinX()) {
				minXPos=l.getMinX();
			}
		}
		return minXPos;
	}
	public int getMinY() {
		int minYPos=Integer.MAX_VALUE;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			if (minYPos > l.getMinY()) {
				minYPos=l.getMinY();
			}
		}
		return minYPos;
	}


	public int getTileCount() {
		int count=0;
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			count+=l.getTileCount();
		}
		return count;
	}


	public void toZero(){
		int minX,minY;
		
		// Both minima are taken once, before any layer is changed, so every layer receives the
		// same pair.
		minX=getMinX();
		minY=getMinY();
		
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
			l.toZero(minX,minY);
		}
	}

	public void toISOZero(){
		getMinX();
		getMinY();
		
		// Needs a current layer; only its first tile decides between the ISO path and toZero.
		Layer ll=getCurrentLayer();
		// Falls back to toZero when the current layer has no tiles or its first tile is not ISO.
		if (ll.mTiles.size()<=0) {
			toZero();
			return;
		}
		
		
		Tile t=ll.mTiles.get(0);
		if (t.getData().getType() != Tile.TILE_TYPE_ISO) {
			toZero();
			return;
		}
				
		
		int diffX=t.getMaxWidthUnscaled();
		int diffY=t.getMaxHeightUnscaled();
		
		for (int i=0;i<mLayers.size();i++) {
			Layer l = mLayers.get(i);
		}


	}
	
	public Layer buildFogLayer(TileData fogTile){
		int widthInPixel=getMapWidth();
		int heightInPixel=getMapHeight();
		
		// Wrap settings come from layer 1 when there are two or more layers, else from layer 0.
		int mainLayerNo=0;
		if (mLayers.size()>1) mainLayerNo=1;
		Layer mainLayer=getLayer(mainLayerNo);
		
		Layer newLayer=new Layer();
		
		LayerData newData=newLayer.getData();
		LayerData mainData=mainLayer.getData();
		
	
		newData.mISOBlockWrap = mainData.mISOBlockWrap;
		newData.mWrapHorizontal = mainData.mWrapHorizontal;
		newData.mWrapVertical=mainData.mWrapVertical;
		newData.misVisible=true;
		newData.mpurposeTyp ="FOG";
		
		// With wrapping on, the map extent must be a whole number of fog tiles: width 640 with
		// tile width 64 passes, while 650 leaves 10 over, shows a dialog and returns null before
		// any layer is added.
		if (mainData.mWrapHorizontal) {
			int div=widthInPixel % fogTile.getWidth();
			if (div!=0) {
				ShowInfoDialog.showInfoDialog("Wrapping with fogtile does not fit (h)!");
				return null;
			}
		}
		if (mainData.mWrapVertical) {
			int div=heightInPixel % fogTile.getHeight();
			if (div!=0) {
				ShowInfoDialog.showInfoDialog("Wrapping with fogtile does not fit (v)!");
				
				return null;
			}
		}
		
		// Added at the end and made current before tiles are placed; mDisplayPanel must already be
		// set through setDisplay.
		addLayer(newLayer);
		newLayer.setDisplay(mDisplayPanel);
		
		
		// Covers the extent measured before the layer was added, from the minimum corner in tile
		// steps: 640 by 320 with 64 by 64 tiles gives 10 columns by 5 rows, 50 tiles.
		for (int y=getMinY();y<getMinY()+heightInPixel;y+=fogTile.getHeight()) {
			for (int x=getMinX();x<getMinX()+widthInPixel;x+=fogTile.getWidth()) {
				newLayer.addTile(fogTile,x,y,true);
			}
		}
		
		newData.mName="FogOfWar";
		newData.mLayerName="FogOfWar";
		// addLayer listed the layer under its number; the name list takes the new name.
		updateMapLayerData();
		newLayer.makeRegular();
		
		// Records on the layer data which tile set and tile the fog came from.
		newData.mFogFileName=fogTile.getTileSetFileName();
		newData.mFogName=fogTile.getName();
		mDisplayPanel.setMapChanged(true, true);
		
		mDisplayPanel.updateNeeded(true);
		
		return newLayer;
	}


	
}
