package csa.tiletools.sprites;

import csa.Global;
import csa.gui.Scaler;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.tiles.Paintable;
import csa.util.UtilityString;

import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class Sprite extends Paintable {

    /**
     * The layer this sprite is currently placed in. -1
     * indicates that no layer has been assigned.
     */
    public int spriteInLayer = -1;

    /**
     * if the move units are interpreted as pixels, the values will be transfered
     * to x/y if it exceeds 1 so that value&lt;1 can be added
     */
    double fractionX = 0;
    /**
     * see fractionX
     */
    double fractionY = 0;
    /**
     * cached actual X-scaling, computed in initCurrentXYScales
     */
    double _scaleX = 0;
    /**
     * cached actual Y-scaling, computed in initCurrentXYScales
     */
    double _scaleY = 0;

    /**
     * Runtime switch for movement, started from the sprite data; both this and mAutomaticMovment
     * must be true for the sprite to move.
     */
    boolean automaticMovment = false;

    /**
     * The supported actions
     */
    Vector<String> supportedActions = new Vector<String>();

    /**
     * Get a list of all supported actions
     *
     * @return the actionlist (clone...)
     */
    public Vector<String> getActions() {
	// A copy is returned, so callers cannot change the action list through it.
	return (Vector<String>) supportedActions.clone();
    }

    /**
     * Get a list of directions associated with a special action. If the action
     * isn't known a new list is created.
     *
     * @param action
     * @return a list of possible directions
     */
    public Vector<String> getDirections(String action) {
	// For a known action the live list is returned, so changes to it alter the sprite. Unknown
	// actions get a fresh, unconnected list.
	Vector<String> directions = directionMap.get(action);
	if (directions == null) {
	    return new Vector<String>();
	}
	return directions;
    }

    /**
     * subsequent action map
     */
    HashMap<String, String> subsequentActionMap = new HashMap<String, String>();

    /**
     * action loop map
     */
    HashMap<String, Boolean> actionLoopMap = new HashMap<String, Boolean>();

    /**
     * directionMap key = separate actions,
     * value, strings[] with actions strings are direction values n=north,
     * s=south, etc...
     */
    // HashMap<actionstring,Vector<direction>>
    HashMap<String, Vector<String>> directionMap = new HashMap<String, Vector<String>>();

    /**
     * maps action+directionname to sequence data
     */
    // HashMap<actionstring+"_"+directionname,ImageSequenceData
    HashMap<String, ImageSequenceData> imageMap = new HashMap<String, ImageSequenceData>();

    // HashMap<actionstring+"_"+directionname,Vector<BaseImage>
    HashMap<String, Vector<BaseImageData>> baseimageMap = new HashMap<String, Vector<BaseImageData>>();

    /**
     * maps action+directionname to imagepool name
     */
    // HashMap<actionstring+"_"+directionname,imagepool-filname
    HashMap<String, String> imagepoolFilenameMap = new HashMap<String, String>();

    /**
     * maps action+direcitonname to imagename within the imagepool
     */
    // HashMap<actionstring+"_"+directionname,imagename
    HashMap<String, String> imageNameMap = new HashMap<String, String>();

    /**
     * maps action+direction+animationcounter (0...n) to a movement step information
     */
    HashMap<String, Dimension> movementMap = new HashMap<String, Dimension>();

    public SpriteData data = null;

    /**
     * Create a new sprite from the given sprite data.
     *
     * @param d the sprite data
     * @return a new Sprite instance
     */
    public static Sprite buildSprite(SpriteData d) {
        return new Sprite(d);
    }
    
    public static Sprite cloneSprite(Sprite s) {
        return new Sprite(s);
    }
    private static SpriteDataPool mSpriteDataPool = null;
    /**
     * Create new sprites.
     * Please note that the spritename must exist and be unique in the spritelibrary.
     * if there are sprites with the same name in different xml files then the loading
     * of the sprite can have unexpected results.
     *
     * @param fileName The name of the sprite library file (without folder and
     * extension) the sprite can be found in
     * @param spriteName The name of the sprite
     * @return a new Sprite instance using the sprite layout from the sprite library
     * file.
     */
    public static Sprite buildSprite(String fileName, String spriteName) {
        // For fileName "monsters" this reads "Sprite" + separator + "monsters.xml". Only one
        // library is kept; asking for a different file replaces it.
        String newFileName = "Sprite" + File.separator + fileName + ".xml";
        boolean loadPool = false;
        if (mSpriteDataPool == null) {
            loadPool = true;
        } else if (!(mSpriteDataPool.getFilename().equals(newFileName))) {
            loadPool = true;
        }
        if (loadPool) {
            mSpriteDataPool = new SpriteDataPool(newFileName);
        }

        return new Sprite(mSpriteDataPool.get(spriteName));
    }

    private Sprite(SpriteData d) {
        super();
        setData(d);
    }
    
    /**
     * Copies the data so the maps rebuilt by setData belong to the new sprite alone. init() then
     * sets up the copied action and direction.
     */
    private Sprite(Sprite s) {
        super();
        setData(cloneData(s.data));
        setPaintableData(s);
        active_action = s.active_action;
        active_direction = s.active_direction;
        init();
        
    }
    
    /**
     * The vectors are cloned so that changes made through the copy's data do not reach the source
     * sprite. Their elements are immutable strings and boxed values.
     */
    private SpriteData cloneData(SpriteData d){
        SpriteData data = new SpriteData();
        data.mClass = d.mClass;
        data.mName = d.mName;
        data.mWidth = d.mWidth;
        data.mHeight = d.mHeight;
        data.mType = d.mType;
        data.mID = d.mID;
        data.mDescription = d.mDescription;
        data.mForceSpriteSize = d.mForceSpriteSize;
        data.mStepsAbsolut = d.mStepsAbsolut;
        data.mPoolName = d.mPoolName;
        data.mBackShadow = d.mBackShadow;
        data.mBackThickness = d.mBackThickness;
        data.mBackAntialiazing = d.mBackAntialiazing;
        data.mBack_R = d.mBack_R;
        data.mBack_G = d.mBack_G;
        data.mBack_B = d.mBack_B;
        data.mAutomaticMovment = d.mAutomaticMovment;
        data.mUpdateWhenNotInViewport = d.mUpdateWhenNotInViewport;

        data.mAtrributeName = (Vector<String>) d.mAtrributeName.clone();
        data.mAttributeType = (Vector<String>) d.mAttributeType.clone();
        data.mAttributeValue = (Vector<String>) d.mAttributeValue.clone();
        data.mActionString = (Vector<String>) d.mActionString.clone();
        data.mImageSetName = (Vector<String>) d.mImageSetName.clone();
        data.mActionDirectionImageName = (Vector<String>) d.mActionDirectionImageName.clone();
        data.mSubsequentAction = (Vector<String>) d.mSubsequentAction.clone();
        data.mActionDirectionAnimationStepDeltaX = (Vector<Integer>) d.mActionDirectionAnimationStepDeltaX.clone();
        data.mActionDirectionAnimationStepDeltaY = (Vector<Integer>) d.mActionDirectionAnimationStepDeltaY.clone();
        data.mLoopAction = (Vector<Boolean>) d.mLoopAction.clone();
        return data;
    }

    /**
     * Builds all lookup maps from d and keeps d as this sprite's data. A zero scale means the
     * forced-size scale is recomputed lazily.
     */
    private void setData(SpriteData d) {

        // reset scaling to allow auto scaling
        _scaleX = 0;
        _scaleY = 0;
        // sprite setting copy to this sprite
        this.data = d;

        automaticMovment = d.mAutomaticMovment;

        String lastPoolName = "";
        ImageSequenceDataPool imagePool = null;

        // fill the maps
        int movementCounter = 0;
        // mActionString, mSubsequentAction and mLoopAction are parallel vectors. Missing trailing
        // entries default to "" (no follow-up) and false (no loop).
        for (int i = 0; i < data.mActionString.size(); i++) {
            String action = data.mActionString.elementAt(i);

            if (!supportedActions.contains(action)) {
                supportedActions.addElement(action);
            }

            String subsequentAction = "";
            if (data.mSubsequentAction.size() > i) {
                subsequentAction = data.mSubsequentAction.elementAt(i);
            }
            Boolean loopAction = false;
            if (data.mLoopAction.size() > i) {
                loopAction = data.mLoopAction.elementAt(i);
            }

            subsequentActionMap.put(action, subsequentAction);
            actionLoopMap.put(action, loopAction);

        }

        // Each entry of mActionDirectionImageName has the form image_action_direction.
        // mImageSetName must have at least as many entries, matched by index.
        for (int i = 0; i < data.mActionDirectionImageName.size(); i++) {

            String imageActionDirection = data.mActionDirectionImageName.elementAt(i);
            String action = getActionFromImageActionDirection(imageActionDirection);
            String direction = getDirectionFromImageActionDirection(imageActionDirection);

            if (!supportedActions.contains(action)) {
                supportedActions.addElement(action);
            }

            // add new direction to imagemap.
            Vector<String> directions = directionMap.get(action);
            if (directions == null) {
                directions = new Vector<String>();
            }

            if (!directions.contains(direction)) {
                directions.addElement(direction);
            }
            directionMap.put(action, directions);

            // now load graphic into imagemap
            String imagePoolFilename = data.mImageSetName.elementAt(i);
            String imageName = getImageFromImageActionDirection(imageActionDirection);

            // A pool is loaded only when the pool name differs from the previous entry's, so
            // entries that share a pool one after another reuse a single load.
            if ((!lastPoolName.equals(imagePoolFilename)) || (imagePool == null)) {
                // load new pool
                String imageFilename = "Graphics" + File.separator + imagePoolFilename + ".xml";
                imagePool = new ImageSequenceDataPool(imageFilename);
                if (imagePool == null) {
                    lastPoolName = "";
                    continue;
                }
                lastPoolName = imagePoolFilename;
                // Only when no action is active does the first loaded entry become the active
                // action and direction.
                if (active_action.length() == 0) {
                    active_action = action;
                    active_direction = direction;
                }
            }

            ImageSequenceData sequenceData = imagePool.get(imageName);
            imageMap.put(action + "_" + direction, sequenceData);
            imagepoolFilenameMap.put(action + "_" + direction, imagePoolFilename);
            imageNameMap.put(action + "_" + direction, imageName);

            // run throw movement data
            int count = sequenceData.getHeight().size();
            for (int c = 0; c < count; c++) {
                if (d.mActionDirectionAnimationStepDeltaX.size() > movementCounter) {
                    int x = d.mActionDirectionAnimationStepDeltaX.elementAt(movementCounter);
                    int y = d.mActionDirectionAnimationStepDeltaY.elementAt(movementCounter);
                    movementCounter++;

                    // All-zero steps are not stored, because getMovement already answers 0,0 for
                    // missing keys.
                    if ((x != 0) || (y != 0)) {
                        setMovement(action, direction, c, x, y);
                    }
                }
            }

        }

    }

    /**
     * Internal method for setting moving details
     */
    public void setMovement(String action, String direction, int i, int x, int y) {
        movementMap.put(action + "_" + direction + "_" + i, new Dimension(x, y));
    }

    /**
     * Internal method for obtaining moving details
     */
    public Dimension getMovement(String action, String direction, int i) {
        // Missing frames move by 0,0. The stored Dimension is returned itself, not a copy.
        Dimension dim = movementMap.get(action + "_" + direction + "_" + i);
        if (dim == null) {
            return new Dimension(0, 0);
        }
        return dim;
    }

    /**
     * Access to the image data sourced from the ImagePool
     */
    public ImageSequenceData getImageSequenceData(String action, String direction) {
        return imageMap.get(action + "_" + direction);
    }

    /**
     * Access to the image data sourced from the ImagePool
     */
    public String getImagePoolname(String action, String direction) {
        return imagepoolFilenameMap.get(action + "_" + direction);
    }

    /**
     * Access to the image data sourced from the ImagePool
     */
    public String getImagename(String action, String direction) {
        return imageNameMap.get(action + "_" + direction);
    }

    /**
     * Split string in action
     */
    private static String getActionFromImageActionDirection(String ad) {
        // Returns the part between the last two underscores. For "big_walker_Walk_n" this is
        // "Walk". Actions and directions therefore cannot contain '_'. With fewer than two
        // underscores, null is returned.
        if (ad == null) {
            return null;
        }
        if (ad.length() == 0) {
            return null;
        }
        // get rid of the direction (in the end)
        int index = ad.lastIndexOf("_");
        if (index == -1) {
            return null;
        }
        ad = ad.substring(0, index);
        index = ad.lastIndexOf("_");
        if (index == -1) {
            return null;
        }
        ad = ad.substring(index + 1);

        return ad;
    }

    /**
     * Split string in direction
     */
    private static String getDirectionFromImageActionDirection(String ad) {
        if (ad == null) {
            return null;
        }
        if (ad.length() == 0) {
            return null;
        }
        // The index is incremented before the check, so a missing '_' (-1) becomes 0 and gives
        // null. A trailing '_' gives an empty direction.
        int index = ad.lastIndexOf("_");
        index++;
        if (index <= 0) {
            return null;
        }
        ad = ad.substring(index);

        return ad;
    }

    /**
     * Split string in Image
     */
    public static String getImageFromImageActionDirection(String ad) {
        // For "big_walker_Walk_n" the direction is "n" and the action "Walk", leaving "big_walker"
        // after "_Walk_n" is replaced. The image name itself may contain underscores.
        String direction = getDirectionFromImageActionDirection(ad);
        String action = getActionFromImageActionDirection(ad);
        if (direction == null) {
            return null;
        }
        if (action == null) {
            return null;
        }
        ad = UtilityString.replaceLastOccurrence(ad, "_" + action + "_" + direction, "");
        return ad;
    }

    /**
     * Add new imagedata to animation. If the action/direction already exists, then the
     * image data is overwritten, otherwise a new action is added. The subsequent
     * action is initially blank (keeps the same action). The action is
     * not looping.
     *
     * @param action The key corresponding to the image data
     * @param direction The sub action
     * @param imagePoolFilename
     * @param iData imageData
     */
    public void addReplaceImage(String action, String direction, String imagePoolFilename, ImageSequenceData iData) {

        // Only a new action gets a blank follow-up and no loop; an existing action keeps its
        // settings. Movement data is left unchanged.
        if (!supportedActions.contains(action)) {
            supportedActions.addElement(action);
            subsequentActionMap.put(action, "");
            actionLoopMap.put(action, false);
        }

        Vector<String> directions = directionMap.get(action);
        if (directions == null) {
            directions = new Vector<String>();
        }
        if (!directions.contains(direction)) {
            directions.addElement(direction);
        }
        directionMap.put(action, directions);

        imageMap.put(action + "_" + direction, iData);

        imageNameMap.put(action + "_" + direction, iData.getName());
        imagepoolFilenameMap.put(action + "_" + direction, imagePoolFilename);

        // reset scaling to allow auto scaling
        _scaleX = 0;
        _scaleY = 0;
    }

    /**
     * Remove the image.
     *
     * @return true if the action has no directions left
     */
    public boolean removeImage(String action, String direction) {
        Vector<String> directions = directionMap.get(action);
        directions.remove(direction);

        imageMap.remove(action + "_" + direction);
        imageNameMap.remove(action + "_" + direction);
        imagepoolFilenameMap.remove(action + "_" + direction);

        // remove movement information
        Set entries = movementMap.entrySet();
        Iterator it = entries.iterator();
        // Keys are collected first and removed afterwards, because removing from movementMap while
        // iterating its entry set would break the iterator.
        Vector<String> toRemove = new Vector<String>();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // The trailing '_' in the prefix keeps "Walk_n_" from matching the keys of direction
            // "ne".
            if (key.startsWith(action + "_" + direction + "_")) {
                toRemove.addElement(key);
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            String key = toRemove.elementAt(i);
            movementMap.remove(key);
        }
        // The empty direction list stays in directionMap; the action itself disappears only
        // through removeAction.
        return (directions.size() == 0);
    }

    /**
     * Remove the action.
     */
    public void removeAction(String action) {
        // Only the per-action maps are cleared here. Image, pool, name and movement entries keyed
        // by action_direction are left as they are.
        supportedActions.removeElement(action);
        subsequentActionMap.remove(action);
        actionLoopMap.remove(action);
        directionMap.remove(action);
    }

    /**
     * sync the data store back to sprite data.
     */
    public void toData() {
        // Rebuilds all parallel vectors from the maps. Actions, follow-ups and loop flags come out
        // in the one supportedActions order, so setData pairs them up again by index.
        data.mActionString = new Vector<String>();
        data.mImageSetName = new Vector<String>();
        data.mActionDirectionImageName = new Vector<String>();
        data.mSubsequentAction = new Vector<String>();
        data.mLoopAction = new Vector<Boolean>();
        data.mActionDirectionAnimationStepDeltaX = new Vector<Integer>();
        data.mActionDirectionAnimationStepDeltaY = new Vector<Integer>();
        for (int i = 0; i < supportedActions.size(); i++) {
            String action = supportedActions.elementAt(i);
            data.mActionString.addElement(action);
            String subsequentAction = getSubsequentAction(action);
            if (subsequentAction == null) {
                subsequentAction = "";
            }
            data.mSubsequentAction.addElement(subsequentAction);
            boolean isLoop = isActionLoop(action);
            data.mLoopAction.addElement(isLoop);
        }

        Set entries = directionMap.entrySet();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Vector<String> directions = (Vector<String>) entry.getValue();
            String action = (String) entry.getKey();

            if (!data.mActionString.contains(action)) {
                data.mActionString.addElement(action);
            }

            for (int i = 0; i < directions.size(); i++) {
                String direction = directions.elementAt(i);
                ImageSequenceData iData
                        = imageMap.get(action + "_" + direction);
                data.mImageSetName.addElement(imagepoolFilenameMap.get(action + "_" + direction));
                // Rebuilds the image_action_direction form that setData splits apart again.
                data.mActionDirectionImageName.addElement(iData.getName() + "_" + action + "_" + direction);

                int count = iData.getHeight().size();
                // A delta is written for every frame, zeros included, so the running counter in
                // setData stays aligned with the frames on reload.
                for (int c = 0; c < count; c++) {
                    Dimension dim = getMovement(action, direction, c);
                    data.mActionDirectionAnimationStepDeltaX.addElement(dim.width);
                    data.mActionDirectionAnimationStepDeltaY.addElement(dim.height);
                }
            }

        }

    }

    public String getSubsequentAction(String action) {
        String sa = subsequentActionMap.get(action);
        if (sa!= null)
            return sa;
        return "";
    }

    public void setSubsequentAction(String action, String subsequenctAction) {
        // A null follow-up is stored as "", which animationCounterReset treats as "keep the
        // current action".
        if (subsequenctAction == null) {
            subsequenctAction = "";
        }
        subsequentActionMap.put(action, subsequenctAction);
    }

    public boolean isActionLoop(String action) {
        Boolean b = actionLoopMap.get(action);
        if (b != null) {
            return b;
        }
        return false;
    }

    public void setActionLoop(String action, Boolean loop) {
        actionLoopMap.put(action, loop);
    }

    String active_action = "Stand";
    String active_direction = "n";

    /**
     * Set the action to be accessed. A null or blank action keeps the
     * current action.
     *
     * @param action
     */
    public void setActiveAction(String action) {
        // Re-initialises even when the action is unchanged, so the animation restarts from its
        // first or a random frame.
        if (action != null) {
            if (action.trim().length() != 0) {
                active_action = action;
            }
        }
        initAction();
    }

    /**
     * Return what action is currently active for the sprite.
     */
    public String getActiveAction() {
        return active_action;
    }

    /**
     * Return what direction is currently active for the sprite.
     */
    public String getActiveDirection() {
        return active_direction;
    }
    
    /**
     * Return what coordinator is currently active for the sprite.
     * Not implemented yet.
     */
    public String getActiveCoordinator() {
        return "none - TODO";
    }
    /**
     * Set the direction the sprite faces. A null or blank direction keeps
     * the current direction.
     *
     * @param direction
     */
    public void setActiveDirection(String direction) {
        if (direction != null) {
            if (direction.trim().length() != 0) {
                active_direction = direction;
            }
        }
        initAction();
    }

    /**
     * Set the action and direction to be accessed. Null or blank values keep
     * the current action or direction.
     *
     * @param action
     * @param direction
     */
    public void setActiveActionDirection(String action, String direction) {
        if (action != null) {
            if (action.trim().length() != 0) {
                active_action = action;
            }
        }
        if (direction != null) {
            if (direction.trim().length() != 0) {
                active_direction = direction;
            }
        }
        initAction();
    }

    @Override
    protected void init() {
        _scaleX = 0;
        _scaleY = 0;
        initAction();
    }

    private void resetSpriteImageCache() {
        baseimageMap.clear();
    }

    @Override
    public boolean setScalePercent(int s) {
        resetSpriteImageCache();
        return super.setScalePercent(s);
    }

    private void initAction() {
        stop();

        _scaleX = 0;
        _scaleY = 0;

        ImageSequenceData mData = imageMap.get(active_action + "_" + active_direction);
        if (mData == null) {
            return;
        }

        delay = mData.getDelay();

        // adapt background handling
        if (data.mBackShadow) {
            BaseImageData._thickness = data.mBackThickness;
            BaseImageData._antialiaseCount = data.mBackAntialiazing;
            BaseImageData._shadow_r = data.mBack_R;
            BaseImageData._shadow_g = data.mBack_G;
            BaseImageData._shadow_b = data.mBack_B;
        }

        // final scale
        String key;
        // The cache key carries everything that changes the converted frames: the forced size or
        // the scale percent, and the shadow flag.
        if (data.mForceSpriteSize) {
            key = active_action + "_" + active_direction + "_" + data.mWidth + "_" + data.mHeight + "_" + data.mBackShadow;
        } else {
            key = active_action + "_" + active_direction + "_" + scalePercent + "_" + data.mBackShadow;
        }

        // try to get it from cache...
        mBData = baseimageMap.get(key);
        // if not in cache then anew converison is needed
        if (mBData == null) {
            // scale image
            if (data.mForceSpriteSize) {
                mBData = BaseImageData.toBasePercent(mData, scalePercent, data.mWidth, data.mHeight, data.mBackShadow);
            } else {
                mBData = BaseImageData.toBasePercent(mData, scalePercent, data.mBackShadow);
            }
            // and cache for higher speed
            baseimageMap.put(key, mBData);
        }
        if (mBData == null) {
            return;
        }

        // init cached value (scaled)
        maxWS = 0;
        maxHS = 0;
        minWidthScaled = Integer.MAX_VALUE;
        minHeightScaled = Integer.MAX_VALUE;
        for (int i = 0; i < mBData.size(); i++) {
            BaseImageData baseImageData = mBData.elementAt(i);
            if (baseImageData == null) {
                continue;
            }
            if (baseImageData.image == null) {
                continue;
            }

            // The first usable frame seeds the maxima with its plain size. After that, each frame
            // counts with its offset added. For example, 32-pixel frames with ox 0 and 4 give
            // maxWS 36.
            if (maxWS == 0) {
                maxWS = baseImageData.image.getWidth(null);
            }
            if (maxHS == 0) {
                maxHS = baseImageData.image.getHeight(null);
            }

            if (maxWS < baseImageData.image.getWidth(null) + baseImageData.ox) {
                maxWS = baseImageData.image.getWidth(null) + baseImageData.ox;
            }
            if (maxHS < baseImageData.image.getHeight(null) + baseImageData.oy) {
                maxHS = baseImageData.image.getHeight(null) + baseImageData.oy;
            }
            if (minWidthScaled > baseImageData.image.getWidth(null) + baseImageData.ox) {
                minWidthScaled = baseImageData.image.getWidth(null) + baseImageData.ox;
            }
            if (minHeightScaled > baseImageData.image.getHeight(null) + baseImageData.oy) {
                minHeightScaled = baseImageData.image.getHeight(null) + baseImageData.oy;
            }
        } // for i

        // At 100 percent the scaled measures double as the unscaled ones, so no second conversion
        // is needed.
        if (scalePercent == 100) {
            maxHSReal = maxHS;
            minHeightScaledReal = minHeightScaled;
            maxWO = maxWS;
            maxHO = maxHS;
            minWidthUnscaled = minWidthScaled;
            minHeightUnscaled = minHeightScaled;
        } else {

            //scale image original !!!
            if (minWidthUnscaled == Integer.MAX_VALUE) {
                // init cached value (orginal 100%)
                Vector<BaseImageData> oBData;

                if (data.mForceSpriteSize) {
                    oBData = BaseImageData.toBase(mData, 1.0F, data.mWidth, data.mHeight, data.mBackShadow);
                } else {
                    oBData = BaseImageData.toBase(mData, 1.0, data.mBackShadow);
                }
                if (oBData == null) {
                    return;
                }

                // find min
                minWidthUnscaled = Integer.MAX_VALUE;
                minHeightUnscaled = Integer.MAX_VALUE;

                for (int i = 0; i < oBData.size(); i++) {
                    BaseImageData baseImageData = oBData.elementAt(i);
                    if (baseImageData == null) {
                        continue;
                    }
                    if (baseImageData.image == null) {
                        continue;
                    }

                    if (minWidthUnscaled == Integer.MAX_VALUE) {
                        minWidthUnscaled = baseImageData.image.getWidth(null);
                    }
                    if (minHeightUnscaled == Integer.MAX_VALUE) {
                        minHeightUnscaled = baseImageData.image.getHeight(null);
                    }

                    if (minWidthUnscaled > baseImageData.image.getWidth(null) + baseImageData.ox) {
                        minWidthUnscaled = baseImageData.image.getWidth(null) + baseImageData.ox;
                    }
                    if (minHeightUnscaled > baseImageData.image.getHeight(null) + baseImageData.oy) {
                        minHeightUnscaled = baseImageData.image.getHeight(null) + baseImageData.oy;
                    }
                }
            } // if min.. 

            // A zero sum marks the unscaled maxima as not yet computed.
            if ((maxWO + maxHO == 0)) {
                // init cached value (orginal 100%)
                Vector<BaseImageData> oBData;

                if (data.mForceSpriteSize) {
                    oBData = BaseImageData.toBase(mData, 1.0F, data.mWidth, data.mHeight);
                } else {
                    oBData = BaseImageData.toBase(mData, 1.0);
                }

                if (oBData == null) {
                    return;
                }
                maxWO = 0;
                maxHO = 0;

                for (int i = 0; i < oBData.size(); i++) {
                    BaseImageData baseImageData = oBData.elementAt(i);

                    if (maxWO == 0) {
                        maxWO = baseImageData.image.getWidth(null);
                    }
                    if (maxHO == 0) {
                        maxHO = baseImageData.image.getHeight(null);
                    }

                    if (maxWO < baseImageData.image.getWidth(null) + baseImageData.ox) {
                        maxWO = baseImageData.image.getWidth(null) + baseImageData.ox;
                    }
                    if (maxHO < baseImageData.image.getHeight(null) + baseImageData.oy) {
                        maxHO = baseImageData.image.getHeight(null) + baseImageData.oy;
                    }

                } // for i
            }

            // set might be wrong bevore original-scale data was collected ...
            maxHSReal = maxHS;
            minHeightScaledReal = minHeightScaled;
            
            maxHOReal = maxHO;
            minHeightUnscaledReal = minHeightUnscaled;
        }

        // A delay of -1 marks a still image. Together with the check below, this means no
        // animation is started for a single frame.
        if (mBData.size() <= 1) {
            delay = -1;
        }
        // start() is reached only after all early returns and only for displayed sprites or those
        // set to update outside the viewport.
        if (this.isDisplayed || data.mUpdateWhenNotInViewport) {
            if (delay != -1) {
                start();
            }
        }

        randomAnim = mData.getRandomAnimationStart();
        if (randomAnim) {
            // The first frame is picked from 0 to size-1.
            animCounter = Global.getRand().nextInt(mBData.size());
        } else {
            animCounter = 0;
        }
    }

    /**
     * Nesting counter for setPosition; while above zero, position callbacks keep the fractions.
     */
    int inSetting = 0;

    /**
     * Moves the sprite and notifies position listeners only when X or Y really changes. inSetting
     * is raised around the setters so that positionXChanged and positionYChanged keep the
     * accumulated fractions during an automatic move.
     */
    private void setPosition(int x, int y) {
        boolean fire = ((x != X) || (y != Y));
        if (!fire) {
            return;
        }
        inSetting++;
        super.setX(x);
        super.setY(y);
        inSetting--;
        if (fire) {
            firePositionChanged();
        }
    }

    @Override
    protected void positionYChanged() {
        if (inSetting > 0) {
            return;
        }
        fractionY = 0;
    }

    @Override
    protected void positionXChanged() {
        if (inSetting > 0) {
            return;
        }
        fractionX = 0;
    }

    private double getCurrentScalingX() {
        // Only forced-size sprites need a separate X and Y scale. All other sprites move by their
        // common scalePercent.
        if (data.mForceSpriteSize) {
            if (_scaleX == 0) {
                initCurrentXYScales();
            }
            return _scaleX;
        } else {
            return this.scalePercent;
        }
    }

    /**
     * Stores the scale as a percent (factor times 100), the same unit scalePercent uses in
     * getCurrentScalingX.
     */
    private void initCurrentXYScales() {
        ImageSequenceData mData = imageMap.get(active_action + "_" + active_direction);
        Dimension orgImageSize = BaseImageData.getUnscaledMaxDimensions(mData);
        double orgFactorX = Scaler.getScaleFactor(orgImageSize.width, this.data.mWidth);
        double orgFactorY = Scaler.getScaleFactor(orgImageSize.height, this.data.mHeight);
        double scaleX = Scaler.scalePercentToDouble(orgFactorX, this.scalePercent);
        double scaleY = Scaler.scalePercentToDouble(orgFactorY, this.scalePercent);
        _scaleX = scaleX * 100;
        _scaleY = scaleY * 100;
    }

    private double getCurrentScalingY() {
        if (data.mForceSpriteSize) {
            if (_scaleY == 0) {
                initCurrentXYScales();
            }
            return _scaleY;
        } else {
            return this.scalePercent;
        }
    }

    @Override
    public void fireAnimationStateChanged() {
        super.fireAnimationStateChanged();

        // An animCounter of 0 here means the sequence is on its first frame again. Single-frame
        // sequences never trigger the follow-up action, because their counter is always 0.
        if (animCounter == 0) {
            if (mBData.size() > 1) {
                animationCounterReset();
            }
        }
        // Automatic movement needs both the flag from the sprite data and the runtime switch set
        // by setAutoMoveEnabled.
        if (!data.mAutomaticMovment) {
            return;
        }
        if (!automaticMovment) {
            return;
        }

        Dimension delta = getMovement(active_action, active_direction, animCounter);
        if (!data.mStepsAbsolut) {
            double scaleX = getCurrentScalingX();
            double scaleY = getCurrentScalingY();

            // Scaled steps are summed in fractionX/fractionY and only the rounded whole part is
            // moved, so steps smaller than a pixel still add up. For example, with 0.4 per frame:
            // 0.4 rounds to 0; 0.8 rounds to 1 and leaves -0.2; then 0.2 rounds to 0.
            double newFractionX = Scaler.scalePercentToDouble(delta.width, scaleX);
            double newFractionY = Scaler.scalePercentToDouble(delta.height, scaleY);

            fractionX += newFractionX;
            fractionY += newFractionY;

            int deltaX = (int) Math.round(fractionX);
            int deltaY = (int) Math.round(fractionY);

            // The rounding remainder stays in the fraction and is never dropped, so over many
            // frames the position drifts by less than one pixel.
            fractionX -= deltaX;
            fractionY -= deltaY;

            setPosition(X + deltaX, Y + deltaY);
        } else {
            setPosition(X + delta.width, Y + delta.height);
        }

        // A sprite outside the paint list is pushed to the panel only when it must keep updating
        // outside the viewport.
        if (!isInPaintList) {
            if (panel != null) {
                if (data.mUpdateWhenNotInViewport) {
                    panel.updateNeeded(this);
                }
            }
        }
    }

    /** List of all PositionListener */
    protected Vector<PositionListener> mPositionListener = null;

    /** Add new listener to sprite */
    public void addPositionListener(PositionListener l) {
        // Removing first means a listener added twice is notified only once.
        removePositionListener(l);
        if (mPositionListener == null) {
            mPositionListener = new Vector<PositionListener>();
        }
        mPositionListener.addElement(l);
    }

    /** Remove listener from sprite */
    public void removePositionListener(PositionListener l) {
        if (mPositionListener == null) {
            return;
        }
        mPositionListener.removeElement(l);
    }

    /** Fire position changed. */
    public void firePositionChanged() {
        if (mPositionListener == null) {
            return;
        }
        for (int i = 0; i < mPositionListener.size(); i++) {
            PositionListener l = mPositionListener.elementAt(i);
            l.positionChanged();
        }
    }

    /** List of all ActionListener */
    protected Vector<ActionListener> mActionListener = null;

    /** Add new listener to sprite */
    public void addActionListener(ActionListener l) {
        // Removing first means a listener added twice is notified only once.
        removeActionListener(l);
        if (mActionListener == null) {
            mActionListener = new Vector<ActionListener>();
        }
        mActionListener.addElement(l);
    }

    /** Remove listener from sprite */
    public void removeActionListener(ActionListener l) {
        if (mActionListener == null) {
            return;
        }
        mActionListener.removeElement(l);
    }

    /** Notify listeners that the action is complete. */
    public void fireActionChanged() {
        if (mActionListener == null) {
            return;
        }
        for (int i = 0; i < mActionListener.size(); i++) {
            ActionListener l = mActionListener.elementAt(i);
            l.actionComplete();
        }
    }

    /**
     * Is called when animation starts with the first frame
     */
    private void animationCounterReset() {
        // A looping action never hands over, even if a subsequent action is set.
        if (isActionLoop(active_action)) {
            return;
        }
        String nextAction = getSubsequentAction(active_action);
        if (nextAction.equals(active_action)) {
            return;
        }
        // A blank subsequent action keeps the current action, but the sprite is still
        // re-initialised and listeners are still told that the action is complete.
        setActiveActionDirection(nextAction, active_direction);
        fireActionChanged();
    }
    
    public void setAutoMoveEnabled(boolean b) {
        automaticMovment = b;
    }
    
    /**
     * If the update-when-not-in-viewport flag is set then the sprite won't be
     * shown/hidden to allow the component to always be updated
     */
    @Override
    public void setDisplayed(boolean b) {
        // With the update flag set, the displayed state is never changed, so the sprite keeps
        // animating and moving outside the viewport.
        if (data.mUpdateWhenNotInViewport) {
            return;
        }
        if (this.isDisplayed == b) {
            return;
        }
        super.setDisplayed(b);
    }
}
