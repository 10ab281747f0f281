package csa.tiletools.tiles;

import java.awt.image.BufferedImage;

/**
 * A tile that shares another tile's frames, data and panel by reference and copies its position
 * and sizes.
 */
public class ShallowTile extends Tile {

	Tile tile = null;
	
	public Tile getParent() {
		return tile;
	}
	
	public ShallowTile(Tile t){
		super();
		tile = t;
		
		X = tile.X;
		Y = tile.Y;
		
		XScaled = tile.XScaled;
		YScaled = tile.YScaled;

		maxWS = tile.maxWS;
		maxHS = tile.maxHS;

		maxWO = tile.maxWO;
		maxHO = tile.maxHO;

		maxHSReal = tile.maxHSReal;
		maxHOReal = tile.maxHOReal;
		
		minHeightScaledReal = tile.minHeightScaledReal;
		minHeightUnscaledReal = tile.minHeightUnscaledReal;

		scalePercent = tile.scalePercent;
		
		mBData = tile.mBData;
		
		data = tile.data;
		
		panel = tile.panel;
		
		accumulatedProbabilityGrowing = tile.accumulatedProbabilityGrowing;

		layer = tile.layer;
		tileInLayer = tile.tileInLayer;


	}
	
	public boolean isShallowTile(){
		return true;
	}
	
	public boolean isCompositeTile() {
		return false;
	}
	/**
	 * sets the scale factor and reinitialize the object
	 */
	public boolean setScalePercent(int s) {
		// Scales the parent and copies its new geometry back, also when the parent is already at s
		// (scaled through another shallow tile). Returns false only if both were already at s.
		if (!tile.setScalePercent(s) && scalePercent == s) return false;

		X = tile.X;
		Y = tile.Y;
		
		XScaled = tile.XScaled;
		YScaled = tile.YScaled;

		maxWS = tile.maxWS;
		maxHS = tile.maxHS;

		maxWO = tile.maxWO;
		maxHO = tile.maxHO;

		maxHSReal = tile.maxHSReal;
		maxHOReal = tile.maxHOReal;

		minHeightScaledReal = tile.minHeightScaledReal;
		minHeightUnscaledReal = tile.minHeightUnscaledReal;

		mBData = tile.mBData;

		scalePercent = tile.scalePercent;

		return true;
	}

	
	/**
	 * Frames always come from the parent tile.
	 */
	public BufferedImage getImage() {
		return tile.getImage();
	}
	
}
