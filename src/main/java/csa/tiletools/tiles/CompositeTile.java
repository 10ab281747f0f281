/*
 * Tile whose picture is a whole map layer rather than image frames. init loads the layer named by
 * the tile data's composite file, class and name, wraps it in a TMap and a MapPanel, and takes the
 * unscaled size from the map. Only the TileData constructor calls init, so a tile built with no
 * arguments has no panel, and both getImage methods return null.
 */
package csa.tiletools.tiles;

import csa.tiletools.map.Layer;
import csa.tiletools.map.MapPanel;
import csa.tiletools.map.TMap;

import java.awt.image.BufferedImage;

public class CompositeTile extends Tile {
	
	Layer mLayer = null;
	
	public Layer getLayer() {
		return mLayer;
	}

	TMap mMap = null;
	MapPanel mMapPanel = null;

	public CompositeTile(){
		super();
		data = new TileData();
		data.mIsCompositeTile = true;
	}

	public CompositeTile(TileData d){
		super();
		data = d;
		data.mIsCompositeTile = true;
		init();
	}

	public boolean isShallowTile(){
		return false;
	}
	
	public boolean isCompositeTile(){
		return true;
	}
	
	protected void init() {
		mLayer = Layer.loadAsCompositeTile(data.getCompositeFile(), data.getCompositeClass(), data.getCompositeName());
		mMap = new TMap(mLayer);
		maxWO = mMap.getMapWidth();
		maxHO = mMap.getMapHeight();

		mMapPanel = new MapPanel(mMap);
	}

	public BufferedImage getImage(int width,int height) {
		if (mMapPanel == null) return null;
		return mMapPanel.getScaleImage(width, height);
	}

	/**
	 * Holds the last rendering for one percent. Asking for a different percent discards it, so
	 * repeated calls at one scale render only once.
	 */
	BufferedImage percentCache = null;
	int lastPercent = -1;
	public BufferedImage getImage(int percentScale) {
		if (mMapPanel == null) return null;
		if (lastPercent != percentScale){
			percentCache = null;
		}
		lastPercent = percentScale;

		if (percentCache == null){
			mMapPanel.setScalingPercent(percentScale);
			percentCache = mMapPanel.getScaleImage(mMapPanel.scaleIt(maxWO), mMapPanel.scaleIt(maxHO));
		}
		return percentCache;
	}

	public int getCurrentOffsetX() {
		return 0;
	}

	public int getCurrentOffsetY() {
		return 0;
	}


}
