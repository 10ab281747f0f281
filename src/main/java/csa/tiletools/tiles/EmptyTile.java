/*
 * Tile of a fixed width and height that has no image. Its offsets are zero and its paint positions
 * are its plain coordinates. init derives the scaled and minimum size fields from the unscaled
 * size and scalePercent.
 */
package csa.tiletools.tiles;

import csa.gui.Scaler;

import java.awt.image.BufferedImage;

public class EmptyTile extends Tile {
	
	public EmptyTile(int w,int h){
		super();
		
		maxHO = h;
		maxWO = w;
		// init runs before data exists. toString then gives the name and class, for example
		// "EMPTY:32x16" for a width of 32 and a height of 16.
		init();
		data = new TileData();
		data.mName = toString();
		data.mClass = toString();
	}
	
	public boolean isEmptyTile(){
		return true;
	}
	
	public BufferedImage getImage() {
		return null;
	}
	
	public void start() {}

	public void stop() {}

	public int getCurrentOffsetX() {
		return 0;
	}

	public int getCurrentOffsetY() {
		return 0;
	}

	protected void correctCoordinates() {
		XScaled = Scaler.scalePercentToInt(X,scalePercent);
		YScaled = Scaler.scalePercentToInt(Y,scalePercent);
	
	}

	
	public int getPaintX() { return X; }
	public int getPaintXScaled() { return XScaled; }

	public int getPaintY() { return Y; }
	public int getPaintYScaled() { return YScaled; }

	
	/**
	 * Unlike the base version, this does not call deinit, so the panel reference is kept when the
	 * scale changes.
	 */
	public boolean setScalePercent(int s) {
		if (scalePercent == s) return false;
		scalePercent = s;
		init();
		correctCoordinates();
		return true;
	}

	protected void init() {
		maxWS = Scaler.scalePercentToInt(maxWO,scalePercent);
		maxHS = Scaler.scalePercentToInt(maxHO,scalePercent);
		minWidthScaled = maxWS;
		minHeightScaled = maxHS;
		
		maxHSReal = maxHS;
		maxHOReal = maxHO;
		if (scalePercent == 100){
			maxWO = maxWS;
			maxHO = maxHS;
			minHeightScaledReal = maxHS;
			minWidthUnscaled = minWidthScaled;
			minHeightUnscaled = minHeightScaled;
		}else{
			minWidthUnscaled = maxWO;
			minHeightUnscaled = maxHO;
			minHeightScaledReal = minHeightScaled;
			minHeightUnscaledReal = minHeightUnscaled;
		}
	}


	public String toString(){
		return "EMPTY:"+maxWO+"x"+maxHO;
	}



}
