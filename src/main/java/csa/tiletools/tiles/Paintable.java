/*
 * Base for objects drawn on a MapPanel. It keeps an unscaled position and size, their values at
 * the current scalePercent, and a list of image frames with per-frame offsets. Setting X or Y
 * recomputes the scaled coordinates. setScalePercent tears the object down and calls the
 * subclass's init to rebuild its frames and sizes at the new scale. Once started with a delay
 * other than -1, a callback on the shared TimingTriggerer steps through the frames, asks the panel
 * to repaint while the object is in the paint list, and notifies animation listeners.
 */
package csa.tiletools.tiles;

import csa.gui.Scaler;
import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.map.MapPanel;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

/**
 * A base class for all paintables
 * 
 */

public abstract class Paintable {

	public int layer = -1;

	protected Vector<BaseImageData> mBData;

	protected boolean randomAnim = false;
	
	protected boolean started = false;

	/**
	 * Frame delay handed to the timer. With -1, start and stop only flip the started flag and
	 * schedule nothing.
	 */
	protected int delay = -1;
	
	protected MapPanel panel = null;
	
	protected boolean isDisplayed = false;
	
	/**
	 * Index into mBData of the frame shown. getImage, the offsets and the paint positions all read
	 * this entry.
	 */
	protected int animCounter = 0;
	
	protected int scalePercent = 100;
	
	protected int X = 0;
	protected int Y = 0;
	protected int XScaled = 0;
	protected int YScaled = 0;
	
	protected int maxWS = 0;
	protected int maxHS = 0;

	protected int maxWO = 0;
	protected int maxHO = 0;
	
	protected int maxHSReal = 0;
	protected int maxHOReal = 0;
	
	protected int minHeightScaledReal = Integer.MAX_VALUE;
	protected int minHeightUnscaledReal = Integer.MAX_VALUE;
	
	protected int minWidthScaled = Integer.MAX_VALUE;
	protected int minHeightScaled = Integer.MAX_VALUE;

	protected int minWidthUnscaled = Integer.MAX_VALUE;
	protected int minHeightUnscaled = Integer.MAX_VALUE;

	protected Vector<AnimationListener> mAnimationListener = null;
	
	
	static HashMap<String, ImageSequenceDataPool> POOLMAP = new HashMap<String, ImageSequenceDataPool>();

	protected boolean isInPaintList = false;
	public void setInPaintList(boolean p) { isInPaintList = p; }
	public boolean isInPaintList() { return isInPaintList; }
	
	protected void setPaintableData(Paintable p){
		X = p.X;
		Y = p.Y;
		
		XScaled = p.XScaled;
		YScaled = p.YScaled;
	}
	
	public final int getMaxHeight(){
		return maxHS;
	}

	public final int getMaxWidth(){
		return maxWS;
	}

	public final int getMaxHeightUnscaled(){
		return maxHO;
	}

	/**
	 * These direct-scale getters compute a value at any percent without changing scalePercent.
	 */
	public final int getMaxHeightDirectScale(int scale){
		return Scaler.scalePercentToInt(maxHO,scale);
	}

	public final int getMaxWidthUnscaled(){
		return maxWO;
	}

	public final int getMaxWidthDirectScale(int scale){
		return Scaler.scalePercentToInt(maxWO,scale);
	}

	public int getCurrentOffsetX() {
		return mBData.elementAt(animCounter).ox; 	
	}

	public int getCurrentOffsetY() {
		return mBData.elementAt(animCounter).oy;
	}

	public final int getX() { return X; }
	public final int getXDirectScale(int scale) { 
		return Scaler.scalePercentToInt(X,scale);
	}
	public final int getXScaled() { return XScaled; }
	public void setX(int X) { 
		this.X = X;
		correctCoordinates();
		positionXChanged();		
	}

	public final int getY() { return Y; }
	public final int getYDirectScale(int scale) { 
		return Scaler.scalePercentToInt(Y,scale);
	}
	public final int getYScaled() { return YScaled; }
	public void setY(int Y) { 
		this.Y = Y;
		correctCoordinates();
		positionYChanged();
	}


	protected void positionYChanged() { }
	protected void positionXChanged() { }
	
	
	
	protected void correctCoordinates() {
		XScaled = Scaler.scalePercentToInt(X,scalePercent);
		YScaled = Scaler.scalePercentToInt(Y,scalePercent);
	}

	public void addAnimationListener(AnimationListener listener){
		// Removing first keeps a listener from being registered twice.
		removeAnimationListener(listener);
		if (mAnimationListener == null) mAnimationListener = new Vector<AnimationListener>();
		mAnimationListener.addElement(listener);
	}

	public void removeAnimationListener(AnimationListener listener){
		if (mAnimationListener == null) return;
		mAnimationListener.removeElement(listener);
	}

	public void fireAnimationStateChanged(){
		if (mAnimationListener == null) return;
		int i;
		for (i = 0; i < mAnimationListener.size(); i++){
			(mAnimationListener.elementAt(i)).animationStateChanged();
		}
	}

	public void setDisplay(MapPanel panel){
		this.panel = panel;
	}

	/**
	 * POOLMAP is shared by every Paintable. The first request for a name creates its pool, and
	 * later requests get that same pool.
	 */
	protected static ImageSequenceDataPool getPool(String name){
		ImageSequenceDataPool pool = POOLMAP.get(name);
		if (pool == null){
			pool = new ImageSequenceDataPool(name);
			POOLMAP.put(name, pool);
		}
		return pool;
	}

	/**
	 * sets the scale factor and reinitialize the object
	 */
	public boolean setScalePercent(int s) {
		if (scalePercent == s) return false;
		// deinit clears panel, so it is saved and put back around the call. deinit also stops the
		// timer, and this method does not restart it.
		MapPanel p = panel;
		deinit();
		panel = p;
		scalePercent = s;
		init();
		correctCoordinates();
		return true;
	}

	public int getScalePercent() {
		return scalePercent;
	}

	/**
	 * Paint positions add the current frame's offsets. The scaled variants add the same unscaled
	 * offset to the scaled coordinate.
	 */
	public int getPaintX() { return X+mBData.elementAt(animCounter).ox; }
	public int getPaintXScaled() { return XScaled+mBData.elementAt(animCounter).ox; }

	public int getPaintY() { return Y+mBData.elementAt(animCounter).oy; }
	public int getPaintYScaled() { return YScaled+mBData.elementAt(animCounter).oy; }

	
	public BufferedImage getImage() {
		return mBData.elementAt(animCounter).image;
	}
	
	public void start() {
		if (started) return;
		started = true;
		if (delay == -1) return;
		TimingTriggerer timer = TimingTriggerer.getTimer();
		timer.setResolution(100);
		// The callback locks this object while it moves animCounter on modulo the frame count;
		// with 3 frames, index 2 wraps to 0.
		tt = new TriggerCallback(){
			public void doIt(int state,Object param) {
				synchronized (Paintable.this){
					if (mBData != null ) {
						animCounter = (animCounter+1) % mBData.size();
					}
					// re-arm the one-shot trigger while running
					if (started) {
						timer.addTrigger(tt,delay,0,null);
					}
					if (isInPaintList){
						if (panel != null) { 
							panel.updateNeeded(true); 
						}else{
							panel = panel;
						}
					}
					fireAnimationStateChanged();
				}
			}

			
		};
		timer.addTrigger(tt,delay,0,null);
		
	}
	
	TriggerCallback tt;

	public void stop() {
		if (!started) return;
		started = false;
		if (delay == -1) return;
		TimingTriggerer timer = TimingTriggerer.getTimer();
		timer.removeTrigger(tt);
	}

	public void setDisplayed(boolean displayed){
		// Start and stop run only when the displayed flag actually changes.
		if (isDisplayed == displayed) return;
		isDisplayed = displayed;
		if (!isDisplayed) {
			stop();
		}else{
			start();
		}		
	}


	public int getMinWidth() {
		return minWidthScaled;
	}

	public int getMinHeight() {
		return minHeightScaled;
	}

	public int getMinWidthUnscaled() {
		return minWidthUnscaled;
	}

	public int getMinHeightUnscaled() {
		return minHeightUnscaled;
	}

	/**
	 * Subclasses build their frames and size fields here for the current scalePercent.
	 * setScalePercent calls this after deinit.
	 */
	protected abstract void init();
	
	public void deinit() {
		panel = null;
		stop();
	}
	
}
