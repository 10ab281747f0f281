/*
 * Builds a paintable tile from a TileData record. The constructors store the record, may swap it
 * for a random variant, and then init loads the named image sequence from an XML file under
 * Graphics, scales it by scalePercent and records the scaled and unscaled extents that drawing
 * uses to align tiles. getPaintYScaled reads those extents, and for ISO tiles it shifts the draw
 * point by the gap between the real image height and the configured ISO height. Attribute lookups
 * search the record's parallel name, type and value vectors. buildBitmapFont turns each tile of
 * one class that has a "Letter" attribute into a font glyph.
 */
package csa.tiletools.tiles;

import csa.Global;
import csa.gui.Scaler;
import csa.gui.bitmapfont.BitmapFont;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.util.UtilityString;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class Tile extends Paintable{

	public int accumulatedProbabilityGrowing=0;
	public int tileInLayer=-1;
    /**
     * Of these types, only TILE_TYPE_ISO changes behaviour here: init and getPaintYScaled swap in
     * the configured ISO height for it.
     */
    public static int TILE_TYPE_RECTANGLE = 0;
    public static int TILE_TYPE_ISO = 1;
    public static int TILE_TYPE_HEX = 2;

    /**
     * Stays null when a constructor receives null, which noTile reports; init, toString and the
     * attribute methods read it without a check.
     */
    TileData data = null;

	public boolean isGrown=false;

	public boolean isEmptyTile(){return false;}
	public boolean isShallowTile(){return false;}
    public boolean isCompositeTile(){return false;}

	public ShallowTile buildShallowClone() {return new ShallowTile(this);}

	
	
	/**
	 * Leaves data null and loads no graphics.
	 */
	protected Tile() {}
	
    public Tile(TileData d) {
    	this(d,true);
    }
    /**
     * With doInit false the record is stored but nothing is loaded until init is called.
     */
    public Tile(TileData d, boolean doInit) {
    	// A null record returns before anything is stored, so the tile stays empty.
    	if(d==null) return;
    	data = d;
    	if (doInit) {init();  }
    }

    
    /**
     * Picks a variant with a chance of mVariantPercent in 100. r runs from 0 to 99, so 30 gives
     * 30%, 0 never switches and 100 always does. The variant's data replaces d before init, so the
     * graphics loaded are the variant's. With doVariations false d is kept.
     */
    public Tile(TileData d,boolean doVariations,TileDataPool tileDataPool) {
    	if (d==null) return;
        data = d;

        // Variants are considered only when the record lists at least one and a pool is given.
        // Example: with 3 names and mVariantPercent 30, r=17 switches and t picks index 0, 1 or 2,
        // while r=45 keeps d.
        if(doVariations&&d.mVariantNames.size()>0&&tileDataPool!=null) {
        	int r= Global.getRand().nextInt(100);
        	if (r<d.mVariantPercent ) {
        		int t= Global.getRand().nextInt(d.mVariantNames.size());
        		// The name is read from data, which still holds d at this point.
        		data = tileDataPool.get(data.mVariantNames.elementAt(t));
        	}
        }
        init();
    }

    /**
     * Computes two sets of extents. The scaled set (maxWS, maxHS, minWidthScaled, minHeightScaled)
     * comes from the frames at scalePercent, and the unscaled set (maxWO, maxHO, minWidthUnscaled,
     * minHeightUnscaled) comes from a 1.0 conversion. The *Real fields keep the image heights
     * before ISO tiles overwrite the height fields with mISOHeight.
     */
    protected void init() {
    	// Laden
        String name = "Graphics"+File.separator+data.getImageDataFile()+".xml";
    	
        ImageSequenceDataPool pool = getPool(name);
    	
     
        // die eigentliche Grafik anlegen
        // und Transformation durchfuehren
        ImageSequenceData mData = pool.get(data.getImageDataName());
        // When the pool has no sequence under this name, init stops here and leaves delay and
        // mBData unchanged.
        if (mData == null)
            return;

        delay = mData.getDelay();
        
    	// With mForceTileSize, the record's mWidth and mHeight are also passed to the conversion.
    	if(data.mForceTileSize) {
    		mBData = BaseImageData.toBasePercent(mData, scalePercent, data.mWidth,data.mHeight);
    	}else{
    		mBData = BaseImageData.toBasePercent(mData, scalePercent);
    	}
    	
    	
        if (mBData == null)
            return;

        // Aus allen Daten die groesste und kleinste Ausdehnung suchen (Wird zum Alignment der verschiedenen Tiles benoetigt)
        maxWS = 0;
        maxHS = 0;
        // The minima start at MAX_VALUE so the first usable frame sets them; if every frame or
        // image is null they stay at MAX_VALUE.
        minWidthScaled = Integer.MAX_VALUE;
        minHeightScaled = Integer.MAX_VALUE;
        for (int i = 0; i < mBData.size(); i++) {
        	BaseImageData d = mBData.elementAt(i);
            if (d == null)
                continue;
            if (d.image == null)
            	continue;
            // The first usable frame seeds each maximum with its bare size, and then size plus
            // offset can raise it. Example: a 64-wide frame with ox=4 seeds 64 and then raises it
            // to 68; with ox=-4 the value stays 64.
            if (maxWS == 0)
                maxWS = d.image.getWidth(null);
            if (maxHS == 0)
                maxHS = d.image.getHeight(null);
            //
            if (maxWS < d.image.getWidth(null) + d.ox)
                maxWS = d.image.getWidth(null) + d.ox;
            
            if (maxHS < d.image.getHeight(null) + d.oy)
                maxHS = d.image.getHeight(null) + d.oy;
            if (minWidthScaled > d.image.getWidth(null) + d.ox)
            	minWidthScaled = d.image.getWidth(null) + d.ox;
            
            if (minHeightScaled > d.image.getHeight(null) + d.oy)
            	minHeightScaled= d.image.getHeight(null) + d.oy;
        }
        
        // At 100% the scaled and unscaled extents are the same, so they are copied instead of
        // being converted again. Example for ISO: a 48-high image with mISOHeight 32 gives
        // maxHSReal 48, while maxHS, maxHO and both minimum heights become 32.
        if (scalePercent==100){
        	// Collapse 100% -> Nur ein Wert
        	maxHSReal  = maxHS;
        	minHeightScaledReal = minHeightScaled;
        	if (data.mType == TILE_TYPE_ISO){// ISO: Fuer draw merken ***********
        		maxHS = data.mISOHeight;	
        		minHeightScaled = maxHS;
        	}
        	this.maxWO = this.maxWS;
        	this.maxHO = this.maxHS;
        	this.minWidthUnscaled = this.minWidthScaled;
        	this.minHeightUnscaled = this.minHeightScaled;
        }else{
	        
	        
	        // Die Originalgroesse (UNskaliert)
	        if (minWidthUnscaled == Integer.MAX_VALUE ) 	{
		        // Unscaled minima are computed only while minWidthUnscaled still holds
		        // Integer.MAX_VALUE, so a value that is already set is kept.
		        Vector<BaseImageData> oBData = null;
		    	if(data.mForceTileSize) {
		    		oBData = BaseImageData.toBase(mData, 1.0f, data.mWidth,data.mHeight);
    	        }else{
    	        	oBData = BaseImageData.toBase(mData, 1.0d);
    	        }
    	        if (oBData == null)  return;
	        	minWidthUnscaled = Integer.MAX_VALUE;
		        minHeightUnscaled =  Integer.MAX_VALUE;
		        // Aus allen Daten die kleinste Ausdehnung suchen
		        // TODO ich benoetige 2 Werte-Paare gemaess TILE_TYPE
		        
		        for (int i = 0; i < oBData.size(); i++) {
		        	BaseImageData d = oBData.elementAt(i);
		            if (d == null) continue;
		            if (d.image == null) continue;
		            if (minWidthUnscaled == Integer.MAX_VALUE) minWidthUnscaled = d.image.getWidth(null);
		             
		            if (minHeightUnscaled == Integer.MAX_VALUE) minHeightUnscaled = d.image.getHeight(null);
		           
		            if (minWidthUnscaled > d.image.getWidth(null) + d.ox ) minWidthUnscaled =d.image.getWidth(null) + d.ox ;
		            
		            if (minHeightUnscaled > d.image.getHeight(null) + d.oy) minHeightUnscaled =d.image.getHeight(null) + d.oy;
		        }
	        }
        
        
        
        // Unskalierte Maximalgroesse ermitteln, falls noch nicht vorhanden
        if (maxWO + maxHO == 0){
        	// A sum of zero marks the unscaled maxima as not yet computed, so the 1.0 conversion
        	// runs only then.
        	Vector<BaseImageData> oBData = null;;
        	if(data.mForceTileSize) {
        		oBData = BaseImageData.toBase(mData, 1.0f, data.mWidth,data.mHeight);    	
	        }else{
	        	oBData = BaseImageData.toBase(mData, 1.0d);    	        
	        }
	        if (oBData == null)  return;
	        
	        maxWO = 0;
	        maxHO = 0;
            for (int i = 0; i < oBData.size(); i++) {
            	BaseImageData d = oBData.elementAt(i);
                if (d == null || d.image == null)
                    continue;
                if (maxWO == 0)
                    maxWO = d.image.getWidth(null);
                if (maxHO == 0)
                    maxHO = d.image.getHeight(null);
                //
                if (maxWO < d.image.getWidth(null) + d.ox)
                    maxWO = d.image.getWidth(null) + d.ox;
                
                if (maxHO < d.image.getHeight(null) + d.oy)
                    maxHO = d.image.getHeight(null) + d.oy;
            }
        }
        
        // Keeps the image-derived heights before the ISO branch below replaces the height fields.
        maxHSReal = maxHS;  // Hat nicht mit dem Tiletyp zu tun
        minHeightScaledReal  = minHeightScaled;
        maxHOReal = maxHO;
        minHeightUnscaledReal = minHeightUnscaled ;
        if (data.mType == TILE_TYPE_ISO){// ISO: Fuer draw merken ***********
	        // The scaled ISO height is mISOHeight converted by scalePercent, and the unscaled one
	        // is mISOHeight unchanged.
	        maxHS = Scaler.scalePercentToInt(data.mISOHeight, scalePercent) ;	
	        minHeightScaled = maxHS;
	        maxHO = data.mISOHeight;
	        minHeightUnscaled= maxHO;
        }
       
        }
        
        // Bei nicht-animierten Tiles Delay deaktivieren
        if (mBData.size() <= 1)
            delay = -1;

        // Wenn Animierte Grafik macht Thread
        if (isDisplayed && delay != -1)  start();
        
        // With random start, animCounter begins at a random frame in 0..size-1; otherwise it
        // begins at the first frame.
        randomAnim = mData.getRandomAnimationStart();
    	if (randomAnim) animCounter = Global.getRand().nextInt(mBData.size());
    	else animCounter = 0;

    }

    public String toString() {
    	return data.mName;
    }


    /**
     * Starts from YScaled plus the current frame's oy. For ISO tiles it subtracts how far the
     * image is taller than the ISO height and adds the scaled mISOHeightOffset. Example at 100%:
     * YScaled 100, oy 0, image height 48, mISOHeight 32, offset 0 gives 100 - 16 = 84.
     */
    @Override
    public int getPaintYScaled(){
	   // Basis Hexagon ist Animation unabhaenngig
	   if (data.mType == TILE_TYPE_ISO){
 	  	   // Anker ist hier die Basis (unten) des Tiles
 	  	   // Paint erfolgt an der oberen linken Ecke des Tiles

 	       // Wollen wir eigentlich den eigentlichen YPunkt (bezogen auf Baseline) oder den Zeichenpunkt ???
 		    return (YScaled + mBData.elementAt(animCounter).oy) - (maxHSReal-maxHS) + Scaler.scalePercentToInt(data.mISOHeightOffset,scalePercent);
 	   }else return YScaled + mBData.elementAt(animCounter).oy;
    }

    public TileData getData() {
    	return data;
    }
    
    public boolean noTile() {
    	return data == null;    	
    }
    
    /**
     * Scalar fields are copied directly. Each list gets a new Vector holding the same strings, so
     * adding to or removing from the clone's lists leaves the original unchanged. Transition
     * children and variants accept a null source list, but the attribute and action vectors of
     * orgTile must be non-null.
     */
    public static TileData cloneTileData(TileData orgTile) {
    	if (orgTile == null) return null;
    	
    	TileData newTile = new TileData();
    	newTile.mClass = orgTile.mClass;
     	newTile.mName = orgTile.mName;
    	newTile.mWidth = orgTile.mWidth;
    	newTile.mHeight = orgTile.mHeight;
    	newTile.mType = orgTile.mType;
    	newTile.mID = orgTile.mID;
    	newTile.mDescription = orgTile.mDescription;
    	newTile.mImageDataFile = orgTile.mImageDataFile;
    	newTile.mImageDataName = orgTile.mImageDataName;
    	newTile.mForceTileSize = orgTile.mForceTileSize;
    	newTile. mTileActionLoop = orgTile.mTileActionLoop;
     	newTile.mTileActionCanBeBroken = orgTile.mTileActionCanBeBroken;
     	newTile.mTileActionSound = orgTile.mTileActionSound;
    	newTile.mTileSetFileName = orgTile.mTileSetFileName;
    	newTile.mVariantPercent = orgTile.mVariantPercent;

    	newTile.mIsTransitionSource = orgTile.mIsTransitionSource;
    	newTile.mTransitionPriority = orgTile.mTransitionPriority;
    	newTile.mTransitionType = orgTile.mTransitionType;
    	
    	
    	
    	newTile.mIsCompositeTile = orgTile.mIsCompositeTile;
    	newTile.mCompositeName = orgTile.mCompositeName;
    	newTile.mCompositeClass = orgTile.mCompositeClass;
    	newTile.mCompositeFile = orgTile.mCompositeFile;
    	
    	newTile.mISOBaseline = orgTile.mISOBaseline;
    	newTile.mISOHeight = orgTile.mISOHeight;
    	newTile.mISOHeightOffset = orgTile.mISOHeightOffset;
    	newTile.mTransitionChildrenNames = new Vector<String>();
    	if(orgTile.mTransitionChildrenNames != null)
    		for (int i = 0; i < orgTile.mTransitionChildrenNames.size(); i++) newTile.mTransitionChildrenNames.addElement(orgTile.mTransitionChildrenNames.elementAt(i));
    	
    	newTile.mVariantNames= new Vector<String>();
    	if(orgTile.mVariantNames != null)
    		for (int i = 0; i < orgTile.mVariantNames.size(); i++) newTile.mVariantNames.addElement(orgTile.mVariantNames.elementAt(i));
    	
    	newTile.mAtrributeName = new Vector<String>();
    	for (int i = 0; i < orgTile.mAtrributeName.size(); i++) newTile.mAtrributeName.addElement(orgTile.mAtrributeName.elementAt(i)); ;
    	 
    	newTile.mAttributeType= new Vector<String>();
    	for (int i = 0; i < orgTile.mAttributeType.size(); i++) newTile.mAttributeType.addElement(orgTile.mAttributeType.elementAt(i)); ;
    	
    	newTile.mAttributeValue = new Vector<String>();
    	for (int i = 0; i < orgTile.mAttributeValue.size(); i++) newTile.mAttributeValue.addElement(orgTile.mAttributeValue.elementAt(i)); ;
    	
    	newTile.mTileActionIDs = new Vector<String>();
    	for (int i = 0; i < orgTile.mTileActionIDs.size(); i++) newTile.mTileActionIDs.addElement(orgTile.mTileActionIDs.elementAt(i)); ;
    	
    	newTile.mTileActionTiles = new Vector<String>();
    	for (int i = 0; i < orgTile.mTileActionTiles.size(); i++) newTile.mTileActionTiles.addElement(orgTile.mTileActionTiles.elementAt(i)); ;
    	
    	return newTile;
    	
    	
    }
    
    
    /**
     * Does a linear, case-insensitive search and returns the first matching index, or -1. That
     * index addresses all three parallel attribute vectors. key must be non-null.
     */
    public int getAttributeNo(String key) {

        for (int i = 0; i < data.mAtrributeName.size(); i++) {
            String aName = data.mAtrributeName.elementAt(i);

            if (key.equalsIgnoreCase(aName))
                return i;
        }
        return -1;
    }

    
    /**
     * Splits the stored value on commas and trims each piece, so "a, b ,c" gives {"a","b","c"}; an
     * absent key gives null.
     */
    public String[] getAttributes(String key) {
        int no = getAttributeNo(key);
        if (no == -1)
            return null;
        else {
            String attributes = data.mAttributeValue.elementAt(no);
            // Create List with Att elements and trim them
            String ret[] = attributes.split(",");
            for (int i = 0; i < ret.length; i++)
                ret[i] = ret[i].trim();
            return ret;
        }

    
        
    }
    public String getAttribute(String key) {
        int no = getAttributeNo(key);
        if (no == -1)
            return null;
        else
            return data.mAttributeValue.elementAt(no);
    }
    
    public String getAttributeType(String key) {
        int no = getAttributeNo(key);
        if (no == -1)
            return null;
        else
            return data.mAttributeType.elementAt(no);
    }

    public int getAttributeInt(String key) {
        return UtilityString.Int0(getAttribute(key));
    }

    public String getAttributeString(String key) {
        return getAttribute(key);
    }

    
    /**
     * Returns true only for "true" in any letter case; an absent attribute gives null, which
     * equalsIgnoreCase treats as false.
     */
    public boolean getAttributeBool(String key) {
        return "TRUE".equalsIgnoreCase(getAttribute(key));
    }
    
    public boolean hasAttribute(String key) {
        return getAttributeNo(key) != -1;
    }

    /**
     * Loads the tile pool from Tile/<filename>.xml and builds a full Tile, with graphics, for each
     * record of the class. Records without a "Letter" attribute are skipped. Glyphs are added in
     * HashMap iteration order.
     */
    public static BitmapFont buildBitmapFont(String filename, String tileClass) {

        BitmapFont bmf = new BitmapFont();

        TileDataPool mTileDataPool = new TileDataPool("Tile"+File.separator+filename+".xml");
        HashMap<String, TileData> tiles = mTileDataPool.getMapForKlasse(tileClass);
    	
    	Set  entries = tiles.entrySet();

    	// Get an Iterator over the set
    	Iterator it = entries.iterator();

    	while (it.hasNext()) {
    	    Map.Entry entry = (Map.Entry) it.next();
    	    TileData value = (TileData) entry.getValue();
    	    Tile tile = new Tile(value);
    	    String attr = tile.getAttributeString("Letter");
    	    if (attr == null ) continue;
    	    bmf.addChar(attr, tile.getImage(),0);

    	}
    	return bmf;
    }

}
