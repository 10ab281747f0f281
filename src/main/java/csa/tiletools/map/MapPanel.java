/*
 * Displays and edits a layered tile map in a Swing panel at a percentage scale and scroll offset.
 * A timer callback repaints when a flag is raised. Painting first rebuilds, if the view or map
 * changed, a double-buffered list of visible tiles, wrapped shallow copies and sprites, then draws
 * them with grid, highlight, selection and a cursor preview of the held tile or sprite. Mouse
 * input becomes MapEvents for listeners, snapped to grid hot spots when enabled. Other methods
 * reorder layers and tiles, build transition tiles from neighbour priorities, lift fog and drive a
 * scaled overview window.
 */
package csa.tiletools.map;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.gui.Scaler;
import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;
import csa.gui.Windowable;
import csa.gui.components.CSAView;
import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.graphics.ClickListener;
import csa.tiletools.graphics.MovedListener;
import csa.tiletools.graphics.SingleImagePanel;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.tiles.AnimationListener;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.EmptyTile;
import csa.tiletools.tiles.Paintable;
import csa.tiletools.tiles.ShallowTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.KeyboardListener;
import csa.util.UtilityImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Registered as AnimationListener on the grabbed sprite or tile, so that an animation frame change
 * of the preview under the cursor raises the repaint flag through animationStateChanged.
 */
public class MapPanel extends JPanel implements AnimationListener{

    /**
     * Figure codes compared with grid.mDrawTyp to pick the grid shape. FIGURE_HOT_SPOT is passed
     * only to the drawing helpers, where it plots a single red point at each hot spot that is not
     * negative.
     */
    public static int FIGURE_DOTS = 0;
    public static int FIGURE_SQUARE = 1;
    public static int FIGURE_HEX = 2;
    public static int FIGURE_ISO = 3;
    public static int FIGURE_HOT_SPOT = 10;
    
    /**
     * Chooses which grabbed object the cursor preview and the animation refresh use: the sprite
     * when true, the tile (or composite tile) when false.
     */
    boolean mInSpriteEditMode = false;
    /**
     * Timer delay handed to each addTrigger call; the value -1 makes repainterStart mark the
     * repainter as started without arming any timer.
     */
    int delay = 10;
    TriggerCallback tt;
    boolean started = false;
    boolean paintMouseGrab = true;
    /**
     * Object previews held at the cursor. mShiftMouseGrabTile replaces mMouseGrabTile while Shift
     * is down, and mMouseGrabCompositeTile is drawn only when the chosen plain tile is null.
     */
    Tile mMouseGrabTile = null;
    Sprite mMouseGrabSprite = null;
    CompositeTile mMouseGrabCompositeTile = null;
    Tile mShiftMouseGrabTile = null;
    /**
     * Cursor position in map units: the unscaled mouse position plus the view offset, or the
     * snapped hot spot when grid and snap are both on. The tile preview is placed here.
     */
    private Point nearestHotSpot = new Point(0,0);
    
    public Point getLatestHotSpot() {
        return nearestHotSpot;
    }
    
    /**
     * Returns early on an unchanged value so no repaint is requested. The paint list needs no
     * explicit invalidation: buildPaintList sees the new scale because it differs from
     * lastPaintScale.
     */
    public void setScalingPercent(int scalePercent) {
        if (scale == scalePercent) return;
        scale = scalePercent;
        updateNeeded(true);
    }

    public boolean isMapChanged() {
        return mapChanged;
    }

    /**
     * Flips the paint-list buffers at once, so entries leave the list before the next build.
     * reallyChanged decides whether the next build also regenerates the overview image, not just
     * its viewport box.
     */
    public void setMapChanged(boolean mapChanged, boolean reallyChanged) {
        resetPaintList();
        mapReallyChanged = reallyChanged;
        this.mapChanged = mapChanged;
    }

    int mSelectedLayer = 0;
    TMap map = null;
    int scale = 100;
    /**
     * mouseX/mouseY are screen pixels of the last move. offsetX/offsetY are the view offset in
     * unscaled map units, copied from the current layer. visibleWidth/visibleHeight hold the panel
     * size at the last build.
     */
    int mouseX = 0;
    int mouseY = 0;
    int offsetX = 0;
    int offsetY = 0;
    int visibleWidth = 0;
    int visibleHeight = 0;
    /**
     * The -1 starting values differ from any real scale and size, so the first buildPaintList call
     * never takes its unchanged early return. lastMouseX/lastMouseY of -1 mean the cursor is
     * outside the panel.
     */
    int lastPaintScale = -1;
    int lastMouseX = -1;
    int lastMouseY = -1;
    int lastPaintOffsetX = -1;
    int lastPaintOffsetY = -1;
    int lastVisibleWidth = -1;
    int lastVisibleHeight = -1;
    boolean mapChanged = false;
    boolean mapReallyChanged = false;
    boolean spriteChanged = false;
    /**
     * Result lists reused by getSpritesOnPosition and getTilesOnPosition. Each call clears and
     * refills the same object, so a caller that keeps the list sees it change on the next call.
     */
    ArrayList<Sprite> retSprites = new ArrayList<Sprite>();
    ArrayList<Tile> retTiles = new ArrayList<Tile>();
    boolean updateNeeded = false;

    /**
     * Indices into a layer's tile or sprite list; -1 means none. Highlight draws a red box around
     * the match and selection a blue box. Both are reset wherever a deletion shifts indices.
     */
    int highlightLayer= -1;
    int highlightTile = -1;
    int highlightSprite = -1;
    
    int selectSprite = -1;
    int selectLayer = -1;

    /** True if the first layer is a visible background layer. */
    boolean hasBackGroundLayer = false;
    /** Color used to clear the panel before painting. */
    Color backColor = Color.BLACK;
    
    /**
     * When false, paintComponent only fills the panel black. setMap turns it on for a non-null
     * map, and getScaleImage forces it on while it renders.
     */
    boolean doPaint = false;

    // two paint lists, the active one is swapped on each rebuild
    int activePaintList = 0;
    /**
     * Both lists are created in init2. After a rebuild the inactive slot still holds the previous
     * frame's paintables, which buildPaintList compares with the new list to update each object's
     * displayed flag.
     */
    ArrayList[] paintList = new ArrayList[2];


    private ArrayList<MapListener> mMapListener = new ArrayList<MapListener>();

    /**
     * Removing before adding keeps each listener registered at most once; adding it again moves it
     * to the end of the notification order.
     */
    public void addMapListerner(MapListener listener) {
        mMapListener.remove(listener);
        mMapListener.add(listener);
    }

    public void removeMapListerner(MapListener listener) {
        mMapListener.remove(listener);
    }

    /**
     * Offset changes fire with a null event (see offsetXInc and setOffsetX), so listeners must not
     * dereference the argument. Listeners are called in registration order.
     */
    public void fireOffsetChanged(MapEvent e) {
        for (int i=0;i<mMapListener.size();i++) {
            MapListener listener = mMapListener.get(i);
            listener.mapOffsetChanged(e);
        }
    }

    public void fireMousePositionChanged(MapEvent e) {
        for (int i=0;i<mMapListener.size();i++) {
            MapListener listener = mMapListener.get(i);
            listener.mousePositionChanged(e);
        }
    }

    public void fireMouseButtonChanged(MapEvent e) {

        for (int i=0;i<mMapListener.size();i++) {
            MapListener listener = mMapListener.get(i);
            listener.mouseButtonChanged(e);
        }
    }


    /**
     * Requires a non-null map. Releases the panel from the grabbed tile's animation and from the
     * map, then stops the repaint timer; the listeners on the grabbed sprite and the Shift tile
     * are left in place.
     */
    public void deinit() {
        if (mMouseGrabTile != null) {
            mMouseGrabTile.removeAnimationListener(this);
        }
        map.deinit();
        repainterStop();
    }


    /**
     * Panel without a map: init2 ends in setMap(null), which leaves painting off, so the panel
     * shows only a black fill until setMap supplies a map.
     */
    public MapPanel(){
        doPaint = false;
        initComponents();
        init2();
    }


    /**
     * map is already set when init2 runs setMap(map), so setMap first calls deinit on this same
     * map and then initialises it again through initMap.
     */
    public MapPanel(TMap m) {
        doPaint = true;
        map = m;
        initComponents();
        init2();
    }



    boolean mousePressed = false;
    boolean multiTile = false;


    /**
     * With multiTile on and onlyOneTileOnPos off, dragging with a button held no longer fires
     * button events; see the motion listener in init2.
     */
    void setMultiTile(boolean m) {
        multiTile = m;
    }

    boolean onlyOneTileOnPos = false;

    void setOnlyOneOnPosition(boolean m) {
        onlyOneTileOnPos = m;
    }

    /**
     * The two paint lists must exist before setMap runs at the end of this method, because
     * setMapChanged calls resetPaintList, which reads and clears both slots.
     */
    private void init2() {

        paintList[0] = new ArrayList<Paintable>();
        paintList[1] = new ArrayList<Paintable>();
        activePaintList = 0;

        hasBackGroundLayer = false;

        addMouseMotionListener(new MouseAdapter() {
            // Builds one MapEvent holding old and new mouse positions and the view offset, updates
            // the hot spot, refreshes the preview and informs listeners. Synchronized on the
            // adapter instance, so concurrent moves are processed one at a time.
            @Override
            synchronized public void mouseMoved(MouseEvent evt) {
                MapEvent me = new MapEvent();
                me.orgMouseEvent = evt;
                me.oldMouseX = mouseX;
                me.oldMouseY = mouseY;
                me.mapXOffset = offsetX;
                me.mapYOffset = offsetY;
                me.mouseX = evt.getX();
                me.mouseY = evt.getY();

                mouseX = me.mouseX;
                mouseY = me.mouseY;

                // Raw position in map units. For example at 50% scale a mouse x of 100 unscales to
                // 200, and with offsetX 40 the hot spot x is 240.
                nearestHotSpot = new Point(unscaleIt(mouseX), unscaleIt(mouseY));
                nearestHotSpot.x += offsetX;
                nearestHotSpot.y += offsetY;

                // Snapping replaces the raw point. Called with display=false, the snap helper adds
                // the view offset itself, so the result is also in map units.
                if (gridEnabled && snapToGrid) {
                    nearestHotSpot = getHotSpotUnderCursorByMidPoint(mouseX, mouseY, false);
                }
                me.nearestHotSpot = nearestHotSpot;

                // Stores the position for the preview before listeners run, so a listener that
                // repaints already sees the new cursor position.
                MapPanel.this.mouseMoved(me);
                fireMousePositionChanged(me);
                // A move with a button held is also reported as a button change with draging set,
                // so drawing continues along the drag path.
                if (mousePressed) {

                    if ((multiTile)&&(!onlyOneTileOnPos)) {
                    } else {
                        // drawing
                        me.draging = true;
                        fireMouseButtonChanged(me);
                    }

                }
            }

            // Drags are routed through the same move handling, so snapping, preview and drag
            // events behave alike.
            @Override
            public void mouseDragged(MouseEvent evt) {
                mouseMoved(evt);

            }



            public void MouseExited(MouseEvent evt) {
                lastMouseX = -1;
                lastMouseY = -1;
                mousePressed = false;
            }
        });


        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {

                MapEvent me = new MapEvent();
                me.orgMouseEvent = evt;
                me.oldMouseX = mouseX;
                me.oldMouseY = mouseY;
                me.mapXOffset = offsetX;
                me.mapYOffset = offsetY;
                me.mouseX = mouseX;
                me.mouseY = mouseY;
                me.nearestHotSpot = nearestHotSpot;


                lastTileOnPosX  = Integer.MAX_VALUE;
                lastTileOnPosY  = Integer.MAX_VALUE;



                // Listeners are called while mousePressed is still false; only later moves see it
                // true and send drag events.
                fireMouseButtonChanged(me);
                mousePressed = true;


            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                mousePressed = false;
            }
        });

        setMap(map);

    }

    /**
     * Switching maps releases the old one through deinit. A null map turns painting off; either
     * way the paint list is invalidated and a repaint is requested.
     */
    public void setMap(TMap m) {
        if (map != null) {
            deinit();
        }
        map = m;
        if (map != null) {
            initMap();
            doPaint = true;
        } else {
            doPaint = false;
        }
        setMapChanged(true,true);
        updateNeeded(true);
    }

    /**
     * Registers the panel with the map and restarts the repaint timer. The view offset is taken
     * from the current layer, and the selection is dropped because its indices refer to the
     * previous map.
     */
    private void initMap() {
        map.setDisplay(this);

        repainterStop();

        setMapChanged(true, true);
        updateNeeded(true);

        offsetX = map.getLayer(map.getCurrentLayerNo()).getData().moffsetX;
        offsetY = map.getLayer(map.getCurrentLayerNo()).getData().moffsetY;

        selectSprite = -1;
        selectLayer = - 1;

        initBackground(); // ist notwendig: überdeckt eventuelle Reste vom letzten Bild!
        repainterStart();

    }

    /**
     * The first layer supplies the clear colour only when it is both visible and marked as
     * background; otherwise black is used. With no layers the previous colour and flag stay as
     * they were.
     */
    public void initBackground() {
        int layers = map.mLayers.size();
        if (layers > 0) {
            if ((map.mLayers.get(0).getData().misVisible)&&
                (map.mLayers.get(0).getData().misBackground)) {
                hasBackGroundLayer = true;
                backColor = new Color(map.mLayers.get(0).getData().mbackgroundColor);
            } else {
                hasBackGroundLayer = false;
                backColor = Color.BLACK;
            }
        }

    }


    /**
     * Clears the paint flag of every entry in the active list, then flips to the other slot and
     * empties it. Example: with slot 0 active, slot 0 entries are unmarked, slot 1 becomes active
     * and empty, and slot 0 keeps the previous frame.
     */
    private void resetPaintList() {


        for (int i=0;i<paintList[activePaintList].size();i++) {
            ((Paintable)paintList[activePaintList].get(i)).setInPaintList(false);
        }

        activePaintList = (activePaintList + 1) % 2;
        paintList[activePaintList].clear();


    }

    /**
     * Collects in draw order every visible layer's tiles, wrapped copies and sprites that overlap
     * the view, then updates displayed flags. Work happens only when scale, offset, panel size,
     * the map flag or the sprite flag changed since the last build.
     */
    private void buildPaintList() {

        visibleWidth = getWidth();
        visibleHeight = getHeight();



        if (       (scale == lastPaintScale)
                && (offsetX == lastPaintOffsetX)
                && (offsetY == lastPaintOffsetY)
                && (visibleWidth == lastVisibleWidth)
                && (visibleHeight == lastVisibleHeight)
                && (!mapChanged)
                && (!spriteChanged))
            return;

        spriteChanged = false;
        // Runs before mapReallyChanged is cleared, so a real map change regenerates the overview
        // image and a plain scroll only moves its viewport box.
        updateNaviPosition(mapReallyChanged);
        mapReallyChanged = false;

        lastPaintScale = scale;
        lastPaintOffsetX = offsetX;
        lastPaintOffsetY = offsetY;
        lastVisibleWidth = visibleWidth;
        lastVisibleHeight = visibleHeight;

        mapChanged = false;

        
        // Flips the buffers here so that the previous frame stays in the inactive slot for the
        // displayed-flag pass at the end.
        resetPaintList();


        int compares = 0;

        for (int l=0;l<map.mLayers.size();l++) {

            Layer layer = map.mLayers.get(l);
            int x;
            int y;

            // Each layer has its own offset, so culling uses that layer's offset rather than the
            // panel's offsetX and offsetY.
            int offsetXScaled = scaleIt(layer.getData().moffsetX);
            int offsetYScaled = scaleIt(layer.getData().moffsetY);

            // A hidden layer adds nothing, including its sprites, because continue skips the
            // sprite loop further down as well.
            if (!layer.getData().misVisible) continue;


            for (int t=0;t<layer.mTiles.size();t++) {
                Tile tile = layer.mTiles.get(t);

                if (tile.isEmptyTile()) continue;

                // Tiles are flagged as in the paint list before the visibility test, so an
                // off-screen tile whose wrapped copy is visible still counts as listed.
                tile.setInPaintList(true);

                // Stores the layer and list index on the tile so paintComponent can look up the
                // layer offset and compare against the highlight indices.
                tile.layer = l;
                tile.tileInLayer = t;

                x = tile.getXDirectScale(scale);
                y = tile.getYDirectScale(scale);
                // Inclusive overlap of the tile box with the view. Example: offsetXScaled 100,
                // visibleWidth 400, tile x 90, width 16: 106 >= 100 and 90 <= 500, so it is drawn
                // although mostly left of the view.
                if (((x + tile.getMaxWidthDirectScale(scale)) >= offsetXScaled)
                        &&((y + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled)
                        &&((x) <= offsetXScaled + visibleWidth)
                        &&((y) <= offsetYScaled + visibleHeight)
                        ) {
                   
                    tile.setScalePercent(scale);
                    paintList[activePaintList].add(tile);

                }

                // For ISO block wrapping each repeat is shifted back by half a tile per repeat
                // count, so the diamonds interlock; without it the half sizes stay 0 and every iso
                // term below vanishes.
                int isoHalfWidth = 0;
                int isoHalfHeight = 0;
                if (layer.getData().mISOBlockWrap) {
                    isoHalfWidth = tile.getMaxWidthDirectScale(scale)/2;
                    isoHalfHeight = tile.getMaxHeightDirectScale(scale)/2;
                }

                // Wrapping in both directions runs four sweeps: rows downward and rows upward,
                // each with a rightward and a leftward pass, adding a shallow copy wherever a
                // repeat is visible.
                if ((layer.getData().mWrapHorizontal) && (layer.getData().mWrapVertical)){

                    int scaledWrapYOffset = 0;
                    // Repeat height: the layer's total height, extended by minYPos when the
                    // content starts below zero and by -maxYPos when it ends above zero. The width
                    // below is derived the same way.
                    int layerHeight = scaleIt(layer.totalHeight);
                    if (layer.minYPos > 0) layerHeight += scaleIt(layer.minYPos);
                    if (layer.maxYPos < 0) layerHeight -= scaleIt(layer.maxYPos);

                    int layerWidth = scaleIt(layer.totalWidth);
                    if (layer.minXPos > 0) layerWidth += scaleIt(layer.minXPos);
                    if (layer.maxXPos < 0) layerWidth -= scaleIt(layer.maxXPos);

                    int scaledWrapXOffset = 0;



                    compares=0;
                    boolean yFirst  =true;
                    int isoYFactor;
                    int isoXFactor;

                    // downwards from the top: copies with zero or positive Y offsets
                    scaledWrapYOffset = -layerHeight;
                    // Rows go downward from offset 0. The offset is raised before use, so the rows
                    // are 0, layerHeight, 2*layerHeight and so on, while each row top still lies
                    // above the view's bottom; isoYFactor is then 0, 1, 2.
                    isoYFactor = 0;
                    while (offsetYScaled + visibleHeight > scaledWrapYOffset - isoYFactor*isoHalfHeight + scaleIt(layer.maxYPos)) {
                        
                        scaledWrapYOffset += layerHeight;
                        isoYFactor++;
                        isoYFactor = scaledWrapYOffset/layerHeight;

                        // The original tile already occupies offset (0,0), so the rightward pass
                        // of the first row starts one layer width over. In later rows it starts at
                        // -layerWidth, whose first increment gives offset 0.
                        if (yFirst) {
                            scaledWrapXOffset = 0;
                        } else {
                            scaledWrapXOffset = -layerWidth;
                        }
                        isoXFactor = 0;
                        // Continues while the next repeat's left edge, shifted by maxXPos and the
                        // iso term, is left of the view's right edge. isoXFactor is the repeat
                        // count, for example 2 at an offset of 2*layerWidth.
                        while (offsetXScaled + visibleWidth > scaledWrapXOffset - isoXFactor*isoHalfWidth + scaleIt(layer.maxXPos)) {
                            scaledWrapXOffset += layerWidth;
                            isoXFactor++;
                            isoXFactor = scaledWrapXOffset/layerWidth;
                            compares++;
                            if (((tile.getXDirectScale(scale) + scaledWrapXOffset -  isoXFactor*isoHalfWidth + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                    &&((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled)
                                    &&((tile.getXDirectScale(scale) + scaledWrapXOffset -  isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                    &&((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)
                                    ) {
                                
                                // A shallow clone shares the tile's appearance but gets its own
                                // position: the scaled repeat offset is unscaled back into map
                                // units and added to the tile's position.
                                ShallowTile sTile = tile.buildShallowClone();
                                sTile.setScalePercent(scale);
                                sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset - isoYFactor*isoHalfHeight));
                                sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset - isoXFactor*isoHalfWidth));
                                paintList[activePaintList].add(sTile);
                            }
                        }




                        if (yFirst) {
                            scaledWrapXOffset = 0;
                        } else {
                            scaledWrapXOffset = layerWidth;
                        }
                        isoXFactor = 0;
                        // Leftward pass: runs while the view's left edge is left of the repeat's
                        // right edge. The first row starts at -layerWidth, later rows at 0, and
                        // here the iso term is added because the offset is negative.
                        while (((offsetXScaled) < scaledWrapXOffset + isoXFactor*isoHalfWidth + scaleIt(layer.minXPos)+tile.getMaxWidthDirectScale(scale))) {

                            scaledWrapXOffset -= layerWidth;
                            isoXFactor++;
                            isoXFactor = -scaledWrapXOffset/layerWidth;
                            compares++;
                            if (
                                    ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                    &&
                                    (((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                    &&
                                    ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                    &&
                                    ((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)
                                    ) {
                                
                                ShallowTile sTile = tile.buildShallowClone();
                                sTile.setScalePercent(scale);
                                sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset - isoYFactor*isoHalfHeight));
                                sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset + isoXFactor*isoHalfWidth));

                                paintList[activePaintList].add(sTile);

                            }
                        }

                        yFirst = false;
                    }


                    // upwards: copies with zero or negative Y offsets
                    yFirst = true;
                    // Upward sweep: rows at offsets 0, -layerHeight, -2*layerHeight while the view
                    // top is above the row's bottom. isoYFactor is -offset/layerHeight, so a row
                    // at -layerHeight shifts by +isoHalfHeight.
                    scaledWrapYOffset = layerHeight;

                    isoYFactor = 0;
                    while (((offsetYScaled) < scaledWrapYOffset + isoYFactor*isoHalfHeight + scaleIt(layer.minYPos) + tile.getMaxHeightDirectScale(scale))) {
                        scaledWrapYOffset -= layerHeight;
                        isoYFactor++;
                        isoYFactor = -scaledWrapYOffset/layerHeight;


                        isoXFactor = 0;


                        if (yFirst) {
                            scaledWrapXOffset = 0;
                        } else {
                            scaledWrapXOffset = -layerWidth;
                        }
                        // Same rightward pass as in the downward sweep, but the row's iso term is
                        // added, matching the negative Y offset.
                        while (offsetXScaled + visibleWidth > scaledWrapXOffset - isoXFactor*isoHalfWidth + scaleIt(layer.maxXPos)) {
                            scaledWrapXOffset += layerWidth;
                            isoXFactor++;
                            isoXFactor = scaledWrapXOffset/layerWidth;
                            compares++;
                            if (((tile.getXDirectScale(scale) + scaledWrapXOffset - isoXFactor*isoHalfWidth + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                    &&((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled)
                                    &&((tile.getXDirectScale(scale) + scaledWrapXOffset - isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                    &&((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)
                                    ) {
                                
                                ShallowTile sTile = tile.buildShallowClone();
                                sTile.setScalePercent(scale);
                                sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset + isoYFactor*isoHalfHeight));
                                sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset - isoXFactor*isoHalfWidth));
                                paintList[activePaintList].add(sTile);
                            }
                        }




                        if (yFirst) {
                            scaledWrapXOffset = 0;
                        } else {
                            scaledWrapXOffset = layerWidth;
                        }
                        isoXFactor = 0;
                        // Leftward pass of the upward sweep: both iso terms are added because both
                        // offsets are zero or negative.
                        while (((offsetXScaled) < scaledWrapXOffset + isoXFactor*isoHalfWidth + scaleIt(layer.minXPos)+tile.getMaxWidthDirectScale(scale))) {
                            scaledWrapXOffset -= layerWidth;
                            isoXFactor++;
                            isoXFactor = -scaledWrapXOffset/layerWidth;
                            compares++;
                            if (
                                    ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                    &&
                                    (((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                    &&
                                    ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                    &&
                                    ((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)
                                    ) {
                                
                                ShallowTile sTile = tile.buildShallowClone();
                                sTile.setScalePercent(scale);
                                sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset + isoYFactor*isoHalfHeight));
                                sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset + isoXFactor*isoHalfWidth));
                                paintList[activePaintList].add(sTile);

                            }
                        }

                        yFirst = false;

                    }

                } else if (layer.getData().mWrapVertical){

                    // Vertical wrap only: X stays at the tile's own column. Here isoYFactor counts
                    // loop passes (1, 2, ...) instead of being derived from the offset, and the
                    // first copy sits one full layer height away.
                    int scaledWrapYOffset = 0;
                    int layerHeight = scaleIt(layer.totalHeight);
                    if (layer.minYPos > 0) layerHeight += scaleIt(layer.minYPos);
                    if (layer.maxYPos < 0) layerHeight -= scaleIt(layer.maxYPos);


                    int isoYFactor = 0;
                    while ((offsetYScaled + visibleHeight > scaledWrapYOffset + - isoYFactor*isoHalfHeight + scaleIt(layer.maxYPos))) {
                        
                        scaledWrapYOffset += layerHeight;
                        isoYFactor++;

                        if (
                                ((tile.getXDirectScale(scale) + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                &&
                                (((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                &&
                                ((tile.getXDirectScale(scale))      <= offsetXScaled + visibleWidth)
                                &&
                                ((tile.getYDirectScale(scale) + scaledWrapYOffset - isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)


                                ) {
                            
                            ShallowTile sTile = tile.buildShallowClone();
                            sTile.setScalePercent(scale);
                            sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset - isoYFactor*isoHalfHeight));
                            paintList[activePaintList].add(sTile);
                            
                        }

                    }

                    // Upward copies at -layerHeight, -2*layerHeight and so on, continuing while
                    // the view top is above the copy's lower edge.
                    scaledWrapYOffset = 0;
                    isoYFactor = 0;
                    while ((offsetYScaled < scaledWrapYOffset + isoYFactor*isoHalfHeight + scaleIt(layer.minYPos) + tile.getMaxHeightDirectScale(scale))) {
                        scaledWrapYOffset -= layerHeight;
                        isoYFactor++;


                        if (
                                ((tile.getXDirectScale(scale) + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                &&
                                (((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                &&
                                ((tile.getXDirectScale(scale))      <= offsetXScaled + visibleWidth)
                                &&
                                ((tile.getYDirectScale(scale) + scaledWrapYOffset + isoYFactor*isoHalfHeight)       <= offsetYScaled + visibleHeight)


                                ) {
                            
                            ShallowTile sTile = tile.buildShallowClone();
                            sTile.setScalePercent(scale);
                            sTile.setY(tile.getY()+unscaleIt(scaledWrapYOffset + isoYFactor*isoHalfHeight));
                            paintList[activePaintList].add(sTile);

                        }
                    }


                } else if (layer.getData().mWrapHorizontal){

                    // Horizontal wrap only: copies at +layerWidth, +2*layerWidth, then at
                    // -layerWidth, -2*layerWidth; Y stays unchanged and isoXFactor counts passes.
                    int scaledWrapXOffset = 0;
                    int layerWidth = scaleIt(layer.totalWidth);
                    if (layer.minXPos > 0) layerWidth += scaleIt(layer.minXPos);
                    if (layer.maxXPos < 0) layerWidth -= scaleIt(layer.maxXPos);


                    int isoXFactor = 0;
                    while (offsetXScaled + visibleWidth > scaledWrapXOffset - isoXFactor*isoHalfWidth + scaleIt(layer.maxXPos)) {
                        scaledWrapXOffset += layerWidth;
                        isoXFactor++;


                        if (
                                ((tile.getXDirectScale(scale) + scaledWrapXOffset +  tile.getMaxWidthDirectScale(scale) - isoXFactor*isoHalfWidth)>= offsetXScaled)
                                &&
                                (((tile.getYDirectScale(scale)  + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                &&
                                ((tile.getXDirectScale(scale) + scaledWrapXOffset - isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                &&
                                ((tile.getYDirectScale(scale))       <= offsetYScaled + visibleHeight)


                                ) {
                            
                            ShallowTile sTile = tile.buildShallowClone();
                            sTile.setScalePercent(scale);
                            sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset - isoXFactor*isoHalfWidth));
                            paintList[activePaintList].add(sTile);
                           
                        }

                    }

                    isoXFactor = 0;
                    scaledWrapXOffset = 0;
                    while (offsetXScaled < scaledWrapXOffset + isoXFactor*isoHalfWidth + scaleIt(layer.minXPos) + tile.getMaxWidthDirectScale(scale)) {
                        scaledWrapXOffset -= layerWidth;
                        isoXFactor++;


                        if (
                                ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth + tile.getMaxWidthDirectScale(scale))>= offsetXScaled)
                                &&
                                (((tile.getYDirectScale(scale)  + tile.getMaxHeightDirectScale(scale)) >= offsetYScaled))
                                &&
                                ((tile.getXDirectScale(scale) + scaledWrapXOffset + isoXFactor*isoHalfWidth)      <= offsetXScaled + visibleWidth)
                                &&
                                ((tile.getYDirectScale(scale))       <= offsetYScaled + visibleHeight)


                                ) {
                            
                            ShallowTile sTile = tile.buildShallowClone();
                            sTile.setScalePercent(scale);
                            sTile.setX(tile.getX()+unscaleIt(scaledWrapXOffset + isoXFactor*isoHalfWidth));
                            paintList[activePaintList].add(sTile);
                           
                        }
                    }
                }


            }



             // Sprites are not wrapped and are added after all tiles of their layer, so they paint
             // over those tiles but under any higher layer. Unlike tiles, a sprite gets its paint
             // flag only when it is visible.
             for (int t=0;t<layer.mSprites.size();t++) {

                Sprite sprite = layer.mSprites.get(t);
                sprite.layer = l;
                sprite.spriteInLayer = t;

                x = sprite.getXDirectScale(scale);
                y = sprite.getYDirectScale(scale);
                
                if (((x + sprite.getMaxWidthDirectScale(scale)) >= offsetXScaled)
                    &&((y + sprite.getMaxHeightDirectScale(scale)) >= offsetYScaled)
                    &&((x) <= offsetXScaled + visibleWidth)
                    &&(y <= offsetYScaled + visibleHeight)
                    ) {
                        
                    sprite.setInPaintList(true);
                    sprite.setScalePercent(scale);
                    paintList[activePaintList].add(sprite);
                }

            }

            
        }

        // Displayed-flag pass. Sprites and plain tiles of the previous frame missing from the new
        // list are set not displayed. A wrapped copy is traced to its parent, which is collected
        // in shallows for the decision at the end.
        shallows.clear();
        for (int i=0;i<paintList[(activePaintList+1)%2].size();i++) {
            Paintable p = (Paintable)paintList[(activePaintList+1)%2].get(i);
            if (p instanceof Sprite) {
                Sprite sprite = (Sprite)p;
                if (paintList[activePaintList].indexOf(sprite) == -1) {
                    sprite.setDisplayed(false);
                }
            } else if (p instanceof Tile) {
                Tile tile = (Tile)p;
                if (tile.isShallowTile()) {
                    tile = ((ShallowTile)tile).getParent();
                    if (shallows.indexOf(tile) == -1) {
                        shallows.add(tile);
                    }
                } else {
                    // A tile that is only present through its wrapped copies is set false here and
                    // back to true by the next loop, so this loop must run first.
                    if (paintList[activePaintList].indexOf(tile) == -1) {
                        tile.setDisplayed(false);
                    }
                }
            }
        }

        // Each tile in the new list, or the parent of a wrapped copy, is set displayed, and
        // parents seen again are removed from shallows. indexOf makes both loops quadratic in the
        // list size.
        for (int i=0;i<paintList[activePaintList].size();i++) {
            Paintable p = (Paintable)paintList[activePaintList].get(i);
            if (p instanceof Tile) {
                Tile tile = (Tile)p;
                if (tile.isShallowTile()) {
                    tile = ((ShallowTile)tile).getParent();
                    if (shallows.indexOf(tile) != -1) {
                        shallows.remove(tile);
                    }
                }
                tile.setDisplayed(true);
            } else if (p instanceof Sprite) {
                Sprite sprite = (Sprite)p;
                if (paintList[activePaintList].indexOf(sprite) != -1) {
                    sprite.setDisplayed(true);
                }
            }
        }

        // Parents that were visible only through copies last frame and have no entry or copy now
        // are the ones left in shallows.
        for (int i=0;i<shallows.size();i++) {
            Tile tile = shallows.get(i);
            tile.setDisplayed(false);
        }

    }

    ArrayList<Tile> shallows = new ArrayList<Tile>();

    /**
     * Returns an empty list while the cursor is outside, because lastMouseX and lastMouseY are
     * then -1 and the lookup runs for that point.
     */
    public ArrayList<Tile> getTilesUnderMouse() {
        return getTilesOnPosition(lastMouseX, lastMouseY);
    }
    /**
     * Converts a screen position to map units with the current layer's offset and returns at most
     * one tile, searched without wrapping. The returned list is the shared retTiles.
     */
    public ArrayList<Tile> getTilesOnPosition(int x, int y) {
        retTiles.clear();
        int mapX = unscaleIt(x)+map.getCurrentLayer().getData().moffsetX;
        int mapY = unscaleIt(y)+map.getCurrentLayer().getData().moffsetY;
        Tile tile1 = map.getCurrentLayer().isTileOnPosition(mapX,mapY,false);
        if (tile1 != null) {
            retTiles.add(tile1);
            return retTiles;
        }

        return retTiles;
    }
    /**
     * Copies the layer's hits into the shared retSprites list; a null result from the layer gives
     * an empty list.
     */
    public ArrayList<Sprite> getSpritesOnPosition(int x, int y) {
        retSprites.clear();
        int mapX = unscaleIt(x)+map.getCurrentLayer().getData().moffsetX;
        int mapY = unscaleIt(y)+map.getCurrentLayer().getData().moffsetY;
        ArrayList<Sprite> sprites = map.getCurrentLayer().getSpritesOnPosition(mapX,mapY);
        if (sprites != null) {
            for(Sprite s:sprites) {
                   retSprites.add(s);
            }
        }
        return retSprites;
    }


    /**
     * GroupLayout with a preferred 400 x 300 area that may grow. The exit listener sets the last
     * mouse position to -1, which hides the cursor preview in paintMouseGrab.
     */
    private void initComponents() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                formMouseExited(evt);
            }
        });



        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);


        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

    }


    private void formMouseExited(java.awt.event.MouseEvent evt) {
        lastMouseX = -1;
        lastMouseY = -1;
    }

    /**
     * Only raises the flag; false is ignored. The flag is cleared solely by the timer callback
     * after it has requested a repaint.
     */
    public void updateNeeded(boolean b) {
        if (!b) return;
        updateNeeded = b;
    }
    /**
     * Called when a single object changed. If it lies in view on a visible layer, spriteChanged
     * forces the next build to run even though the view itself did not move. Objects not placed in
     * a layer (layer -1) are ignored.
     */
    public void updateNeeded(Paintable painting) {

        if (painting.layer == -1) return;

        Layer layer = map.mLayers.get(painting.layer);
        if (!layer.getData().misVisible) return;

        int x;
        int y;
        int offsetXScaled = scaleIt(layer.getData().moffsetX);
        int offsetYScaled = scaleIt(layer.getData().moffsetY);

        x = painting.getXDirectScale(scale);
        y = painting.getYDirectScale(scale);
        // Uses visibleWidth and visibleHeight from the last build, so before any build the view
        // counts as zero-sized.
        if (((x + painting.getMaxWidthDirectScale(scale)) >= offsetXScaled)
            &&((y + painting.getMaxHeightDirectScale(scale)) >= offsetYScaled)
            &&((x) <= offsetXScaled + visibleWidth)
            &&(y <= offsetYScaled + visibleHeight)
            ) {
            updateNeeded(true);
            spriteChanged = true;
        }


    }



    /**
     * After a layer becomes hidden or shown, the list is rebuilt and the overview regenerated. The
     * background colour is re-read because the first layer may have changed state.
     */
    public void visibilityChanged() {
        updateNeeded(true);
        setMapChanged(true,true);
        initBackground();
    }


    /**
     * Shares highlightLayer with highliteSprite; the other index is left unchanged, so a tile and
     * a sprite with matching indices on that layer can both be marked.
     */
    public void highliteTile(int layer, int tileNo) {
        highlightLayer = layer;
        highlightTile = tileNo;
        updateNeeded(true);
    }

    public void highliteSprite(int layer, int spriteNo) {
        highlightLayer = layer;
        highlightSprite = spriteNo;
        updateNeeded(true);
    }

    /**
     * Clears highlight and selection because the deletion shifts sprite indices.
     * setMapChanged(true,false) rebuilds the paint list but leaves the overview image as it is.
     */
    public synchronized void deleteSprite(int l, int spriteNo) {
        highlightLayer = -1;
        highlightSprite = -1;
        selectSprite = -1;
        selectLayer = -1;
        Layer layer = map.mLayers.get(l);
        layer.deleteSprite(spriteNo);
        
        setMapChanged(true,false);

        updateNeeded(true);
    }
    /**
     * spriteNo -1 clears the selection and returns null without touching the layers; otherwise
     * returns the sprite at that index.
     */
    public synchronized Sprite selectSprite(int l, int spriteNo) {
        selectSprite = spriteNo;
        selectLayer = l;
        if (spriteNo == -1) return null;
        Layer layer = map.mLayers.get(l);
        return layer.getSprite(spriteNo);
    }
    public synchronized void deleteTile(int l , int tileNo) {
        highlightLayer = -1;
        highlightTile = -1;
        Layer layer = map.mLayers.get(l);
        layer.deleteTile(tileNo);
        setMapChanged(true,true);

        updateNeeded(true);
    }
    /**
     * Keeps the highlight on the moved tile at its new index, clamped to the last index. Example:
     * with 5 tiles, tileNo 4 gives min(5, 4) = 4.
     */
    public void upTile(int l , int tileNo) {
        Layer layer = map.mLayers.get(l);
        layer.upTile(tileNo);
        setMapChanged(true,true);

        updateNeeded(true);
        highlightTile = Math.min(tileNo + 1, layer.mTiles.size() - 1);
    }
    /**
     * Mirror of upTile: the highlight follows the tile down one index and never goes below 0.
     */
    public void downTile(int l , int tileNo) {
        Layer layer = map.mLayers.get(l);
        layer.downTile(tileNo);
        setMapChanged(true,true);

        updateNeeded(true);
        highlightTile = Math.max(tileNo - 1, 0);
    }
    /**
     * Swaps layer l with the one below and adjusts both numbers: for l = 2, the moved layer drops
     * by one and the layer now at index 2 rises by one. Layer 0 cannot move down. The current layer
     * stays the same layer.
     */
    public void downLayer(int l) {
        if (l == 0) return;
        Layer current = map.getCurrentLayer();
        Layer layer = map.mLayers.get(l);
        map.mLayers.remove(l);
        map.mLayers.add(l-1, layer);
        layer.getData().mLayerNumber--;
        map.mLayers.get(l).getData().mLayerNumber++;
        // List positions have shifted, so the current layer number is looked up again from the
        // layer object saved before the move.
        map.setCurrentLayerNo(map.mLayers.indexOf(current));
        setMapChanged(true,true);
        
        updateNeeded(true);
        highlightLayer = -1;
        highlightTile = -1;
    }
    /**
     * Swaps layer l with the one above; the top layer cannot move. Example with three layers and l
     * = 1: the layer moves to index 2 and its number rises by one, and the layer now at 1 drops by
     * one.
     */
    public void upLayer(int l) {
        if (l == map.mLayers.size()-1) return;
        Layer current = map.getCurrentLayer();
        Layer layer = map.mLayers.get(l);
        map.mLayers.remove(l);
        map.mLayers.add(l+1, layer);
        layer.getData().mLayerNumber++;
        map.mLayers.get(l).getData().mLayerNumber--;
        map.setCurrentLayerNo(map.mLayers.indexOf(current));
        setMapChanged(true,true);
        updateNeeded(true);
        highlightLayer = -1;
        highlightTile = -1;
    }


    /**
     * Guarded against a second start. Raising mapChanged and the repaint flag makes the first tick
     * build and paint. Each trigger is one-shot and re-arms itself, so ticks continue only while
     * started is true.
     */
    public void repainterStart() {
         if (started) return;
         started = true;
         mapChanged = true;
         updateNeeded = true;
         
         if (delay == -1) return;
         final TimingTriggerer timer = TimingTriggerer.getTimer();
         timer.setResolution(10);
         tt = new TriggerCallback() {
            @Override
            public void doIt(int state, Object obj) {
                // Re-arms before painting so the next tick is scheduled even when no repaint is
                // due. After repainterStop, a tick already queued does not re-arm.
                if (started) {
                    timer.addTrigger(tt, delay, 0, null);
                }
                if (updateNeeded) {
                    repaint();
                }
                updateNeeded = false;

            }
        };
        timer.addTrigger(tt, delay, 0, null);        
    }
    
    /**
     * Clears started so a pending callback stops re-arming, and removes the trigger from the
     * shared timer.
     */
    public void repainterStop() {
        if (!started) return;
        started = false;
        TimingTriggerer timer = TimingTriggerer.getTimer();
        timer.removeTrigger(tt);
    }

    /**
     * Coordinates are unscaled and relative to the view, as produced by generateVisibleHotSpots;
     * each figure scales them itself. A square uses only the first cell width and height, and hot
     * spots with a negative coordinate are skipped.
     */
    private void drawFigure(Graphics2D g2, int figureType, int x, int y) {
        if (figureType == FIGURE_DOTS) {
            drawDots(g2,x,y);
        }
        if (figureType == FIGURE_SQUARE) {
            g2.drawRect(scaleIt(x),scaleIt(y),scaleIt(grid.meveryX.elementAt(0)),scaleIt(grid.meveryY.elementAt(0)));
        }
        if (figureType == FIGURE_HOT_SPOT) {
            if (x < 0) return;
            if (y < 0) return;
            g2.drawLine(scaleIt(x),scaleIt(y),scaleIt(x),scaleIt(y));
        }
        if (figureType == FIGURE_HEX) {
            drawHex(g2,x,y);
        }
        if (figureType == FIGURE_ISO) {
            drawISO(g2,x,y);
        }
    }

    /**
     * Hot spots covering the view, relative to the view origin in unscaled units. One period is
     * the sum of the everyX steps. The start is moved back to zero or less: with offsetX -70 and a
     * period of 32, startx 70 becomes 38, 6, then -26.
     */
    private Vector<Point> generateVisibleHotSpots() {
        Vector<Point> hotSpots = new Vector<Point>();
        boolean iso = (grid.mDrawTyp == FIGURE_ISO);
        int yLine = 0;
        int startXOrg = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i=0;i<grid.meveryX.size();i++) maxWidth += grid.meveryX.elementAt(i);
        for (int i=0;i<grid.meveryY.size();i++) maxHeight += grid.meveryY.elementAt(i);
        int startx = -offsetX;
        int starty = -offsetY;

        // Both step lists must be non-empty before elementAt(0) below; an empty grid yields no hot
        // spots.
        if (grid.meveryX.isEmpty()) return hotSpots;
        if (grid.meveryY.isEmpty()) return hotSpots;
        while (startx > 0) startx -= maxWidth;
        startXOrg = startx;
        // Y moves back two periods per step and yLine rises by two, so the odd/even row parity
        // that decides alternating shifts is kept.
        while (starty > 0) {
            starty -= maxHeight;
            starty -= maxHeight;
            yLine += 2;
        }
        if (!iso) {
            int yAdd = grid.meveryY.elementAt(0);

            for (int y=starty;y<unscaleIt(visibleHeight);y+=yAdd) {
                // With alternating rows, each odd row starts shifted by the last everyX step minus
                // the first X offset; even rows start at the period-aligned startXOrg.
                if (grid.mXAlternating) {
                    startx = startXOrg;
                    // odd rows are shifted
                    if (yLine % 2 != 0) {

                        int xAdd = grid.meveryX.elementAt(grid.meveryX.size()-1);
                        startx += xAdd;
                        startx -= grid.getXOffset().elementAt(0);
                    }
                }
                for (int x=startx;x<unscaleIt(visibleWidth);x+=maxWidth) {
                    hotSpots.addElement(new Point(x,y));
                }
                yLine++;
            }
        } else {
           // ISO rows are half a cell apart, and every odd row is shifted by half a period.
           // Example: everyX 64 and everyY 32 give rows 16 apart with odd rows starting at x + 32.
           int yAdd = grid.meveryY.elementAt(0)/2;
            
            for (int y=starty;y<unscaleIt(visibleHeight);y+=yAdd) {
                boolean inyHalf = (yLine % 2 == 1);
                for (int x=startx;x<unscaleIt(visibleWidth);x+=maxWidth) {
                    if (inyHalf) {
                        hotSpots.addElement(new Point(x + Math.round((float)maxWidth/2) ,y));
                    } else {
                        hotSpots.addElement(new Point(x,y));
                    }
                }
                yLine++;
            }
        }
        return hotSpots;
    }
    /**
     * Plots the chosen figure at every visible hot spot: red for hot spot points, otherwise the
     * grid's own colour.
     */
    private void drawGridByHotSpot(Graphics2D g2, int figureType) {
        Vector<Point> hotSpots = generateVisibleHotSpots();
        Color hotColor = Color.red;
        Color gridColor = new Color(grid.mGridColor);
        if (figureType == FIGURE_HOT_SPOT) {
            g2.setColor(hotColor);
        } else {
            g2.setColor(gridColor);
        }
        for (int i=0;i<hotSpots.size();i++) {
            Point point = hotSpots.elementAt(i);
            drawFigure(g2,figureType,point.x,point.y);
        }
    }
    /**
     * Draws one point per cell of the repeating dot pattern starting at (x, y). The row count is
     * the larger of the Y-step count and the X-offset count. Alternating odd rows walk the X steps
     * backwards, and each row's X offset cycles through getXOffset.
     */
    private void drawDots(Graphics2D g2, int x, int y) {
        int plotX;
        int plotY;
        plotY = y;
        int xx,yy;
        boolean alternating;
        int yLen = grid.meveryY.size();
        if (grid.getXOffset().size()>yLen) yLen = grid.getXOffset().size();
        for (yy=0;yy<yLen;yy++) {
            alternating = false;
            if (grid.mXAlternating) {
                if (yy % 2 != 0) {
                    alternating = true;
                }
            }

            plotX = x;
            if (alternating) {
                for (xx=grid.meveryX.size()-1;xx>=0;xx--) {
                    int offsetXNow = 0;
                    if (grid.getXOffset().size()>0) offsetXNow = grid.getXOffset().elementAt(yy %grid.getXOffset().size());
                    drawLineScaled(g2,plotX+offsetXNow,plotY,plotX+offsetXNow,plotY);

                    plotX+=grid.meveryX.elementAt(xx);
                }
            } else {
                for (xx=0;xx<grid.meveryX.size();xx++) {
                    int offsetXNow = 0;
                    if (grid.getXOffset().size()>0) offsetXNow = grid.getXOffset().elementAt(yy %grid.getXOffset().size());
                    drawLineScaled(g2,plotX+offsetXNow,plotY,plotX+offsetXNow,plotY);

                    plotX+=grid.meveryX.elementAt(xx);
                }
            }
                plotY += grid.meveryY.elementAt(yy % grid.meveryY.size());
        }
    }


    /**
     * Euclidean distance; the squares are taken in int before the square root.
     */
    double getDistance(Point p1, Point p2) {
        int y2 = (p2.y - p1.y) * (p2.y - p1.y);
        int x2 = (p2.x - p1.x) * (p2.x - p1.x);
        double d = Math.sqrt((double)(y2+x2));
        return d;
    }
    Point scalePoint(Point p) {
        return p;
    }
    /**
     * Keeps whichever of the current best and the candidate has its cell midpoint (hot spot plus
     * middle offset) nearer the input. Only a strictly shorter distance replaces the best, so on a
     * tie the earlier hot spot stays.
     */
    Point checkPoint(int x, int y, Point input, Point ret, int middleOffsetX, int middleOffsetY) {
        double oldDistance = getDistance(input, new Point(ret.x+middleOffsetX, ret.y+middleOffsetY));
        double newDistance = getDistance(input, new Point(x+middleOffsetX, y+middleOffsetY));
        if (oldDistance > newDistance) {
            return new Point(x,y);
        } else {
            return ret;
        }
    }

    /**
     * Half-open cell test for square grids: with a 32 x 32 cell at (64, 0), x 64..95 and y 0..31
     * are inside. Every other figure type answers false.
     */
    boolean isPointOverdrawnByGrid(Point hotspotPoint, Point pos, int type) {
        if (type == FIGURE_SQUARE) {
            return ((pos.x >= hotspotPoint.x) 
                     && (pos.x < hotspotPoint.x + grid.meveryX.elementAt(0)) 
                     && (pos.y >= hotspotPoint.y)
                     && (pos.y < hotspotPoint.y + grid.meveryY.elementAt(0)));
        }
        return false;
    }

    /**
     * Snaps to the cell whose midpoint is nearest, so the cursor picks the cell it lies in rather
     * than the nearest corner. Example: a 32 x 32 square grid gives middle offsets (16, 16); an
     * ISO cell of 64 x 32 gives (16, 8) after the two halvings.
     */
    private Point getHotSpotUnderCursorByMidPoint(int mx,int my, boolean display) {
        if (grid == null) return new Point(unscaleIt(mx),unscaleIt(my));
        if (!snapToGrid) return new Point(unscaleIt(mx),unscaleIt(my));
        int type = FIGURE_SQUARE;

        int middleOffsetX = 0;
        int middleOffsetY = 0;
        // Dot grids take the midpoint over the first two steps when there are two, and double the
        // single Y step when there are several X offsets.
        if (grid.mDrawTyp == FIGURE_DOTS) {
            type = FIGURE_DOTS;
            if (grid.geteveryX().size() > 1) {
                middleOffsetX = grid.geteveryX().elementAt(0)+grid.geteveryX().elementAt(1);
            } else {
                middleOffsetX = grid.geteveryX().elementAt(0);
            }
            middleOffsetX /= 2;
            if (grid.geteveryY().size() > 1) {
                middleOffsetY = grid.geteveryY().elementAt(0)+grid.geteveryY().elementAt(1);
            } else if (grid.mXOffset.size() > 1) {
                middleOffsetY = 2 * grid.geteveryY().elementAt(0);
            } else {
                middleOffsetY = grid.geteveryY().elementAt(0);
            }
            middleOffsetY /= 2;
        } else if (grid.mDrawTyp == FIGURE_SQUARE) {
            type = FIGURE_SQUARE;
            middleOffsetY = grid.meveryY.elementAt(0);
            middleOffsetX = grid.meveryX.elementAt(0);
            middleOffsetX /= 2;
            middleOffsetY /= 2;
        } else if (grid.mDrawTyp == FIGURE_HEX) {
            type = FIGURE_HEX;
            middleOffsetX = grid.geteveryX().elementAt(0)+grid.geteveryX().elementAt(1);
            middleOffsetY = 2*grid.geteveryY().elementAt(0);
            middleOffsetX /= 2;
            middleOffsetY /= 2;
        } else if (grid.mDrawTyp == FIGURE_ISO) {
            type = FIGURE_ISO;
            middleOffsetY = grid.meveryY.elementAt(0);
            middleOffsetX = grid.meveryX.elementAt(0);
            middleOffsetX /= 2;
            middleOffsetY /= 2;
            middleOffsetX /= 2;
            middleOffsetY /= 2;

        } else if (grid.mSHowHotSpot) {
             type = FIGURE_HOT_SPOT;
        }
        return getNearestHotSpot_org(mx, my, display, middleOffsetX, middleOffsetY);
    }


    /**
     * Only square grids are resolved here, by taking the first visible cell that contains the
     * mouse; other types defer to the plain nearest search. No matching cell gives (0, 0). With
     * display false the view offset is added to convert to map units.
     */
    private Point getHotSpotUnderCursor(int mx,int my, boolean display) {
        if (grid == null) return new Point(unscaleIt(mx),unscaleIt(my));
        if (!snapToGrid) return new Point(unscaleIt(mx),unscaleIt(my));
        int type = FIGURE_SQUARE;
        if (grid.mDrawTyp == FIGURE_DOTS) {
            type = FIGURE_DOTS;
        } else if (grid.mDrawTyp == FIGURE_SQUARE) {
             type = FIGURE_SQUARE;
        } else if (grid.mDrawTyp == FIGURE_HEX) {
             type = FIGURE_HEX;
        } else if (grid.mDrawTyp == FIGURE_ISO) {
             type = FIGURE_ISO;
        } else if (grid.mSHowHotSpot) {
             type = FIGURE_HOT_SPOT;
        }

        if (type !=  FIGURE_SQUARE) {
            return getNearestHotSpot_org(mx, my, display);
        }

        Point ret = new Point(0,0);
        Point mousePos = new Point(unscaleIt(mx),unscaleIt(my));
        Vector<Point> hotSpots = generateVisibleHotSpots();
            for (int i=0;i<hotSpots.size();i++) {
                Point hotspotPoint = hotSpots.elementAt(i);
                if ((type ==  FIGURE_SQUARE) && (isPointOverdrawnByGrid(hotspotPoint, mousePos, type))) {
                    ret = hotspotPoint;
                    break;
                }
            }
        if (!display) {
            ret.x += offsetX;
            ret.y += offsetY;
        }
        return ret;
    }

    private Point getNearestHotSpot_org(int mx, int my, boolean display) {
        return getNearestHotSpot_org(mx, my, display, 0, 0);
    }

    /**
     * Linear search over all visible hot spots for the one whose midpoint is nearest the unscaled
     * mouse position. Without a grid or with snapping off, the unscaled mouse position is returned
     * unchanged.
     */
    private Point getNearestHotSpot_org(int mx, int my, boolean display, int middleOffsetX, int middleOffsetY) {


        if (grid == null) return new Point(unscaleIt(mx),unscaleIt(my));
        if (!snapToGrid) return new Point(unscaleIt(mx),unscaleIt(my));


        // The starting candidate lies far from any visible point, so the first hot spot checked
        // replaces it.
        Point ret = new Point(mx+10000, mx+10000);
        Point input;
        if (!display) {

            input = new Point(unscaleIt(mx)-offsetX,unscaleIt(my)-offsetY);
            input = new Point(unscaleIt(mx),unscaleIt(my));
        } else {
            input = new Point(unscaleIt(mx),unscaleIt(my));
        }


        Vector<Point> hotSpots = generateVisibleHotSpots();
        Point point;

        for (int i=0;i<hotSpots.size();i++) {
            point = hotSpots.elementAt(i);
            ret = checkPoint(point.x, point.y, input, ret, middleOffsetX, middleOffsetY);
        }



        if ((ret.x==0 + middleOffsetX) && (ret.y==0 + middleOffsetY)) {
            ret.x = 0;
            ret.y = 0;
        }

        // Hot spots are relative to the view; adding the offset turns the result into map units
        // for callers that place tiles.
        if (!display) {
            ret.x +=offsetX;
            ret.y +=offsetY;
        }

        return ret;

    }
    
    /**
     * Scales both end points by the current percentage. With equal end points, as drawDots uses
     * it, a single point is drawn.
     */
    void drawLineScaled(Graphics2D g2, int x, int y, int x1, int y1) {
        g2.drawLine(scaleIt(x),scaleIt(y),scaleIt(x1),scaleIt(y1));
    }

    /**
     * Needs at least two X steps, two X offsets and one Y step. The outline has a flat top from
     * xOffset[0] to everyX0 + xOffset[0], a right vertex at everyX1, a left vertex at xStart, and
     * a height of 2 * everyY0.
     */
    private void drawHex(Graphics2D g2, int xStart, int yStart) {
        if (grid.geteveryX().size() < 2) return;
        if (grid.getXOffset().size() < 2) return;
        if (grid.geteveryY().size() < 1) return;

        int everyX0 = grid.geteveryX().elementAt(0);
        int everyX1 = grid.geteveryX().elementAt(1);
        int everyY0 = grid.geteveryY().elementAt(0);

        drawLineScaled(g2,xStart+grid.mXOffset.elementAt(0),yStart,xStart+everyX0+grid.mXOffset.elementAt(0),yStart);
        drawLineScaled(g2,xStart+everyX0+grid.mXOffset.elementAt(0),yStart,xStart+everyX1,yStart+everyY0);
        drawLineScaled(g2,xStart+everyX1,yStart+everyY0,xStart+everyX0+grid.mXOffset.elementAt(0),yStart+2*everyY0);
        drawLineScaled(g2,xStart+everyX0+grid.mXOffset.elementAt(0),yStart+2*everyY0,xStart+grid.mXOffset.elementAt(0),yStart+2*everyY0);
        drawLineScaled(g2,xStart+grid.mXOffset.elementAt(0),yStart+2*everyY0,xStart,yStart+everyY0);
        drawLineScaled(g2,xStart,yStart+everyY0,xStart+grid.mXOffset.elementAt(0),yStart);

    }
    /**
     * Draws a diamond through the edge midpoints of the first cell. Example: with 64 x 32 the
     * vertices are (32,0), (64,16), (32,32) and (0,16) relative to the start.
     */
    private void drawISO(Graphics2D g2, int xStart, int yStart) {
        if (grid.geteveryX().size() < 1) return;
        if (grid.geteveryY().size() < 1) return;

        int everyX0 = grid.geteveryX().elementAt(0);
        int everyY0 = grid.geteveryY().elementAt(0);

        drawLineScaled(g2,xStart+everyX0/2,yStart,xStart+everyX0,yStart+everyY0/2);
        drawLineScaled(g2,xStart+everyX0,yStart+everyY0/2,xStart+everyX0/2,yStart+everyY0);
        drawLineScaled(g2,xStart+everyX0/2,yStart+everyY0,xStart,yStart+everyY0/2);
        drawLineScaled(g2,xStart,yStart+everyY0/2,xStart+everyX0/2,yStart);

    }


    /**
     * The dot figure is checked in its own if, the other shapes in an else-if chain, so exactly
     * one shape matches one draw type. Hot spot points are drawn afterwards so they lie over the
     * grid.
     */
    private void doGrid(Graphics2D g2) {

        Color gridColor = new Color(grid.mGridColor);
        Color hotColor = Color.red;
        
        g2.setColor(gridColor);
        if (grid.mDrawTyp == FIGURE_DOTS) {
            drawGridByHotSpot(g2, FIGURE_DOTS);
        }
        if (grid.mDrawTyp == FIGURE_SQUARE) {
            drawGridByHotSpot(g2, FIGURE_SQUARE);
        } else if (grid.mDrawTyp == FIGURE_HEX) {
            drawGridByHotSpot(g2, FIGURE_HEX);
        } else if (grid.mDrawTyp == FIGURE_ISO) {
            drawGridByHotSpot(g2, FIGURE_ISO);
        }

         if (grid.mSHowHotSpot) {
                drawGridByHotSpot(g2, FIGURE_HOT_SPOT);
          }


    }



    /**
     * Normal Swing painting always includes grid, highlight, preview and selection; the
     * two-argument form can leave them out.
     */
    @Override
    public void paintComponent(Graphics g1) {  paintComponent(g1,true);}
    /**
     * With paintStuff false only the map contents are drawn, which getScaleImage uses for the
     * overview. Order: background fill, paintables in list order, then grid, red highlight, cursor
     * preview and blue selection, each drawn over the previous.
     */
    public void paintComponent(Graphics g1, boolean paintStuff) {


        if (!doPaint) {
            Graphics2D g2;
            g2 = (Graphics2D)g1;
            g2.setColor(Color.BLACK);
            g2.fillRect(0, 0, getWidth(), getHeight());
            return;
        }


        Graphics2D g2;
        g2 = (Graphics2D)g1;

        // Called on every paint; the rebuild itself returns early when nothing relevant changed,
        // so an idle repaint only redraws the stored list.
        buildPaintList();


        int rectX = -1;
        int rectY = -1;
        int rectW = -1;
        int rectH = -1;
        int selrectX = -1;
        int selrectY = -1;
        int selrectW = -1;
        int selrectH = -1;


        if (!hasBackGroundLayer) {
            g2.setColor(backColor);
            g2.fillRect(0, 0, getWidth(), getHeight());
            
        } else {
            g2.setColor(backColor);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }



        for (int i=0;i<paintList[activePaintList].size();i++) {
            Paintable p = (Paintable)paintList[activePaintList].get(i);

            if (p instanceof Tile) {
                Tile tile = (Tile)p;
                Layer layer = map.getLayer(tile.layer);

                int offsetXScaled = scaleIt(layer.getData().moffsetX);
                int offsetYScaled = scaleIt(layer.getData().moffsetY);

                BufferedImage im = tile.getImage();
                    
                // Screen position is the object's scaled paint position minus its layer's scaled
                // offset, so layers with different offsets scroll independently.
                g2.drawImage(im, tile.getPaintXScaled() - offsetXScaled, tile.getPaintYScaled() - offsetYScaled, null);

                if (paintStuff) {
                    // Only the rectangle coordinates are recorded here; the box is drawn after the
                    // grid so that it stays visible. When several entries match, the last one in
                    // the list wins.
                    if ((highlightLayer != -1) && (highlightLayer == tile.layer)&&(highlightTile == tile.tileInLayer)) {
                        rectX = tile.getXScaled() - offsetXScaled;
                        rectY = tile.getYScaled() - offsetYScaled;
                        int w = tile.getMaxWidthUnscaled();
                        int h = tile.getMaxHeightUnscaled();
                        int currentScale = tile.getScalePercent();
                        rectW = tile.getMaxWidth();
                        rectH = tile.getMaxHeight();
                        // The box size is recomputed from the unscaled size at the tile's own
                        // scale, replacing the values from getMaxWidth and getMaxHeight.
                        rectW = Scaler.scalePercentToInt(w, currentScale);
                        rectH = Scaler.scalePercentToInt(h, currentScale);
                    }
                }


            } else if (p instanceof Sprite) {
               Sprite sprite = (Sprite)p;
               Layer layer = map.getLayer(sprite.layer);
               
               int offsetXScaled = scaleIt(layer.getData().moffsetX);
               int offsetYScaled = scaleIt(layer.getData().moffsetY);

               BufferedImage im = sprite.getImage();
                   
               g2.drawImage(im, sprite.getPaintXScaled() - offsetXScaled, sprite.getPaintYScaled() - offsetYScaled, null);

               if (paintStuff) {
                   if ((highlightLayer != -1) && (highlightLayer == sprite.layer)&&(highlightSprite == sprite.spriteInLayer)) {
                       rectX = sprite.getXScaled() - offsetXScaled;
                       rectY = sprite.getYScaled() - offsetYScaled;
                       rectW = sprite.getMaxWidth();
                       rectH = sprite.getMaxHeight();
                   }
                   if ((selectLayer != -1) && (selectLayer == sprite.layer)&&(selectSprite == sprite.spriteInLayer)) {
                       selrectX = sprite.getXScaled() - offsetXScaled;
                       selrectY = sprite.getYScaled() - offsetYScaled;
                       selrectW = sprite.getMaxWidth();
                       selrectH = sprite.getMaxHeight();
                   }
               }

            }


        }

        // The overview render stops here, so the image holds no grid, box or cursor preview.
        if (!paintStuff) return;


        if ((grid != null)&&(gridEnabled)&&(grid.meveryY.size() > 0)&&(grid.meveryX.size() > 0)) {
            doGrid(g2);
        }
        if (rectX != -1) {
            g2.setColor(Color.red);
            g2.drawRect(rectX, rectY, rectW, rectH);
        }

        paintMouseGrab(g2);

        if (selrectX != -1) {
            g2.setColor(Color.blue);
            g2.drawRect(selrectX, selrectY, selrectW, selrectH);
        }

    }




    /**
     * Converts between map units and screen pixels with Scaler at the current percentage. Results
     * are ints, so a round trip need not return the exact start value.
     */
    public int scaleIt(int coord) {
        return Scaler.scalePercentToInt(coord ,scale);
    }
    public int unscaleIt(int coord) {
        return Scaler.unscalePercentToInt(coord, scale);
    }


    /**
     * Renders the full panel, overlays included, into an offscreen image of the current panel
     * size.
     */
    public Image getImage() {
        Image img = createImage(getWidth(), getHeight());
        Graphics g = img.getGraphics();
        paintComponent(g);
        return img;
    }

    GridSettingsData grid = null;
    boolean gridEnabled = false;
    boolean snapToGrid = false;


     public void setSnap(boolean s) {
        snapToGrid = s;
     }

    /**
     * Repaints at once instead of waiting for the timer, so the grid appears or disappears
     * immediately.
     */
    public void setGrid(GridSettingsData g, boolean e) {
        gridEnabled = e;
        grid = g;
        repaint();
    }


    /**
     * Draws the held object at the cursor with a green box. Nothing is drawn while the cursor is
     * outside the panel or when nothing is held.
     */
    void paintMouseGrab(Graphics2D g2) {

        if (lastMouseX == -1) return;
        if (lastMouseY == -1) return;
        if (!paintMouseGrab) return;

        Tile tile;
        BufferedImage im;

        if (mInSpriteEditMode) {


            Sprite s = mMouseGrabSprite;
            if (s == null) return;

            s.setScalePercent(scale);
            im = s.getImage();

            // The sprite follows the raw cursor in map units without snapping, and the green box
            // is drawn at the raw mouse pixel position.
            s.setX(unscaleIt(mouseX)+offsetX);
            s.setY(unscaleIt(mouseY)+offsetY);

            int drawX;
            int drawY;
            drawX = mouseX;
            drawY = mouseY;

            if (im == null) return;

            int offsetXScaled = scaleIt(offsetX);
            int offsetYScaled = scaleIt(offsetY);

            // paint the image:
            g2.drawImage(im, s.getPaintXScaled() - offsetXScaled, s.getPaintYScaled() - offsetYScaled, null);

            g2.setColor(Color.green);
            g2.drawRect(drawX, drawY,s.getMaxWidth() , s.getMaxHeight() );


        } else {


            // Holding Shift swaps in the alternative tile; if that is null, the composite tile is
            // used, and with neither nothing is drawn.
            tile = mMouseGrabTile;
            if (KeyboardListener.isShiftDown()) { tile = mShiftMouseGrabTile; }


            if (tile == null) {
                if (mMouseGrabCompositeTile == null) return;
                tile = mMouseGrabCompositeTile;
            }

            if (tile.isCompositeTile()) {
                im = ((CompositeTile)tile).getImage(scale);
            } else {
                tile.setScalePercent(scale);
                im = tile.getImage();
            }


            // The tile is moved to the snapped hot spot, so the preview shows where a placement
            // would land. drawX is that point back in screen pixels: scaled(hotspot - offset).
            tile.setX(nearestHotSpot.x);
            tile.setY(nearestHotSpot.y);



            int drawX;
            int drawY;
            drawX = scaleIt(nearestHotSpot.x-offsetX);
            drawY = scaleIt(nearestHotSpot.y-offsetY);

            if (im == null) return;

            int offsetXScaled = scaleIt(offsetX);
            int offsetYScaled = scaleIt(offsetY);


            int w = tile.getMaxWidthUnscaled();
            int h = tile.getMaxHeightUnscaled();
            int currentScale = tile.getScalePercent();

            // Below 100% the image is rescaled explicitly to the tile's scaled size; at 100% or
            // more it is drawn as the tile returns it.
            if (currentScale < 100) {
                im = UtilityImage.imageScale(im,  Scaler.scalePercentToInt(w, currentScale),
                                Scaler.scalePercentToInt(h, currentScale));
            }

            // A composite tile is drawn at the hot spot plus its current offset; a plain tile at
            // its own paint position minus the scaled view offset.
            if (tile.isCompositeTile()) {
                // paint the image:
                g2.drawImage(im, drawX + tile.getCurrentOffsetX(), drawY + tile.getCurrentOffsetY(), null);

                g2.setColor(Color.green);
                g2.drawRect(drawX, drawY,
                                Scaler.scalePercentToInt(w, currentScale),
                                Scaler.scalePercentToInt(h, currentScale));
            } else {
                // paint the image:
                g2.drawImage(im, tile.getPaintXScaled() - offsetXScaled, tile.getPaintYScaled() - offsetYScaled, null);

                g2.setColor(Color.green);
                g2.drawRect(drawX, drawY,
                                Scaler.scalePercentToInt(w, currentScale),
                                Scaler.scalePercentToInt(h, currentScale));
            }
        }



    }

    /**
     * Records the position for the preview and requests a repaint only when something is held in
     * the current mode; without a held object a mouse move causes no repaint.
     */
    public void mouseMoved(MapEvent e) {

        lastMouseX = e.mouseX;
        lastMouseY = e.mouseY;



        if (mInSpriteEditMode) {
            if (mMouseGrabSprite != null)
                updateNeeded(true);
        } else {
            if (mMouseGrabTile != null)
                updateNeeded(true);
        }
    }

    /**
     * Moves the animation listener from the old sprite to the new one. Auto-move is switched off
     * so the sprite stays under the cursor, and any selection is dropped.
     */
    public void setMouseGrabSprite(Sprite s) {

        if (mMouseGrabSprite != null) {
            mMouseGrabSprite.removeAnimationListener(this);
        }
        mMouseGrabSprite = s;
        if (mMouseGrabSprite != null) {
            mMouseGrabSprite.setAutoMoveEnabled(false);
            mMouseGrabSprite.addAnimationListener(this);
            selectSprite = -1;
            selectLayer = -1;
        }
    }

    /**
     * Rebuilds the paint list without regenerating the overview image (reallyChanged false).
     */
    public void reinitSprite(int layer, int sprite) {
        Layer layer1 = map.getLayer(layer);
        layer1.reinitSprite(sprite);
        setMapChanged(true,false);
        updateNeeded(true);
    }

    /**
     * Tiles reporting noTile are treated as null. Setting a plain tile clears the composite tile,
     * and both new tiles get this panel as animation listener so their frames refresh the preview.
     */
    public void setMouseGrabTile(Tile t, Tile st) {
        if (mMouseGrabTile != null) {
            mMouseGrabTile.removeAnimationListener(this);
        }

        if ((t != null)&&(t.noTile())) t = null;
        mMouseGrabTile = t;
        mMouseGrabCompositeTile = null;
        if (t != null) {
            mMouseGrabTile.addAnimationListener(this);
        }

        if (mShiftMouseGrabTile != null) {
            mShiftMouseGrabTile.removeAnimationListener(this);
        }
        if ((st != null)&&(st.noTile())) st = null;
        mShiftMouseGrabTile = st;
        if (st != null) {
            mShiftMouseGrabTile.addAnimationListener(this);
        }


    }

    /**
     * Clears the plain held tile so the composite one is drawn, unless a Shift tile is set and
     * Shift is down. The composite tile gets no animation listener.
     */
    public void setMouseGrabCompositeTile(CompositeTile ct) {
        if (mMouseGrabTile != null) {
            mMouseGrabTile.removeAnimationListener(this);
        }
        mMouseGrabTile = null;
        
        mMouseGrabCompositeTile = ct;

        if (ct == null) return;

    }



    /**
     * Repaints only for the object the current mode previews; in tile mode only mMouseGrabTile is
     * checked.
     */
    @Override
    public void animationStateChanged() {

        if (mInSpriteEditMode) {
            if (mMouseGrabSprite != null)
                updateNeeded(true);
        } else {
            if (mMouseGrabTile != null)
                updateNeeded(true);
        }

        
    }

    /**
     * Switches the view offset to that layer's stored offset. No repaint is requested here; the
     * changed offset triggers a rebuild at the next paint.
     */
    public void setSelectedLayer(int l) {
        mSelectedLayer = l;
        offsetX = map.getLayer(l).getData().moffsetX;
        offsetY = map.getLayer(l).getData().moffsetY;
    }


    /**
     * Moves both the panel offset and the map's layer offsets; painting reads the layer offsets,
     * and the panel value feeds hot spots and the preview.
     */
    public void offsetXInc(int inc, boolean allLayers) {
        offsetX += inc;
        map.offsetXInc(inc, allLayers);
        updateNeeded(true);
        fireOffsetChanged(null);
    }

    public void offsetYInc(int inc, boolean allLayers) {
        offsetY += inc;
        map.offsetYInc(inc, allLayers);
        updateNeeded(true);
        fireOffsetChanged(null);
    }

    /**
     * Same as offsetXInc but sets an absolute value; the map decides whether all layers or only
     * some take it.
     */
    public void setOffsetX(int o, boolean allLayers) {
        offsetX = o;
        map.setOffsetX(o, allLayers);
        updateNeeded(true);
        fireOffsetChanged(null);
    }

    public void setOffsetY(int o, boolean allLayers) {
        offsetY = o;
        map.setOffsetY(o, allLayers);
        updateNeeded(true);
        fireOffsetChanged(null);
    }

    /**
     * Reads the offset from the map rather than from the panel's own field.
     */
    public int getOffsetX(boolean allLayers) {
        return map.getOffsetX(allLayers);
    }

    public int getOffsetY(boolean allLayers) {
        return map.getOffsetY(allLayers);
    }

    /**
     * Map coordinates of the cursor as "x/y". Example: at 200% scale, mouse (100, 50) and offsets
     * (10, 20) give "60/45".
     */
    public String getMouseCoordinatesAsString() {
        int x = unscaleIt(mouseX) + getOffsetX(true);
        int y = unscaleIt(mouseY) + getOffsetY(true);
        return ""+x+"/"+y;
    }


    /**
     * Cache for hasTileOnPos. Integer.MAX_VALUE is used as a position that never matches; the
     * mouse-press handler puts it back.
     */
    int lastTileOnPosX = Integer.MAX_VALUE;
    int lastTileOnPosY = Integer.MAX_VALUE;
    boolean lastAnswer  = false;

    /**
     * Matches only tiles on the current layer whose top-left corner equals (x, y) exactly. A true
     * answer is cached for the same position, so tiles removed since then are not noticed until
     * the cache is reset; a false answer is always recomputed.
     */
    protected boolean hasTileOnPos(int x, int y) {
        // a positive answer for the same position is cached
        if ((x==lastTileOnPosX)&&(lastTileOnPosY==y)&&lastAnswer) return true;
        lastTileOnPosX = x;
        lastTileOnPosY = y;


        Layer layer = map.mLayers.get(map.getCurrentLayerNo());
        Tile tile;
        for (int t=0;t<layer.mTiles.size();t++) {
            tile = layer.mTiles.get(t);

            if ((x==tile.getX())&&(y==tile.getY())) {
                lastAnswer = true;
                return true;

            }

        }
        lastAnswer = false;
        return false;
    }


    /**
     * Wraps the data in a temporary Tile so the size lookup is the same as for placed tiles.
     */
    protected boolean isOverlaping(TileData tileData, int x, int y) {
         Tile checkTile = new Tile(tileData);
         return isOverlaping(checkTile, x, y);
    }

    /**
     * Inclusive pixel bounds against every tile on the current layer, empty ones included.
     * Example: a 32-pixel tile at x 0 covers 0..31, so a candidate at x 32 does not overlap.
     */
    protected boolean isOverlaping(Tile checkTile, int x, int y) {
        int minx = x;
        int miny = y;
        int maxx = x + checkTile.getMaxWidthUnscaled()-1;
        int maxy = y + checkTile.getMaxHeightUnscaled()-1;
        int MINX, MINY, MAXX, MAXY;
        Layer layer = map.mLayers.get(map.getCurrentLayerNo());
        Tile tile;
        for (int t=0;t<layer.mTiles.size();t++) {
            tile = layer.mTiles.get(t);

            MAXX = tile.getX() + tile.getMaxWidthUnscaled()-1;
            MAXY = tile.getY() + tile.getMaxHeightUnscaled()-1;
            MINX = tile.getX();
            MINY = tile.getY();
            if ((MAXX >= minx)&&(MAXY >= miny)
                &&(MINX <= maxx)&&(MINY <= maxy)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Pool of tile definitions for the last tileset used. It is reloaded only when the tileset
     * file changes; the starting "-1" never equals a built name, so the first use always loads.
     */
    TileDataPool mTileDataPool = null;
    String poolname = "-1";
    /**
     * Adds the child whose name is at position number of the origin's transition list. A blank
     * name adds nothing, and an equal tile already at (x, y) is not added again. The new tile
     * takes the origin's scale.
     */
    void addTranistionTile(Layer transitionLayer, Tile originTile, int x, int y, int number) {
        String name = originTile.getData().getTransitionChildrenNames().elementAt(number);
        if (name.trim().length() == 0) return;

        String filename = originTile.getData().getTileSetFileName();
        if (!poolname.equals("Tile"+File.separator+filename+".xml")) {
            poolname = "Tile"+File.separator+filename+".xml";
            mTileDataPool = new TileDataPool(poolname,true);
        }

        TileData tdata = mTileDataPool.getHashMap().get(name);

        if (transitionLayer.isEqualTileOnPos(tdata, x, y)) return;

        Tile ntile = transitionLayer.addTile(tdata, x, y, true, null);
        ntile.setScalePercent(originTile.getScalePercent());
    }

    /**
     * Copies the origin tile itself, looked up by name in the pool; returns null when the name is
     * blank or an equal tile already occupies the position.
     */
    Tile addCopyTile(Layer transitionLayer, Tile originTile, int x, int y) {
        String name = originTile.getData().mName;
        if (name.trim().length() == 0) return null;

        String filename = originTile.getData().getTileSetFileName();
        if (!poolname.equals("Tile"+File.separator+filename+".xml")) {
            poolname = "Tile"+File.separator+filename+".xml";
            mTileDataPool = new TileDataPool(poolname,true);
        }

        TileData tdata = mTileDataPool.getHashMap().get(name);
        if (transitionLayer.isEqualTileOnPos(tdata, x, y)) return null;

        Tile ntile = transitionLayer.addTile(tdata, x, y, true, null);
        ntile.setScalePercent(originTile.getScalePercent());
        return ntile;
    }



    /**
     * Picks up to several children of a 20-entry list for the cell at (x, y). Neighbours are
     * probed one unit inside each adjacent cell and count only at the origin's priority. A
     * diagonal is dropped when an adjacent side has a higher priority.
     */
    public void doTopDownTransition(Layer originLayer, Layer transitionLayer, int width, int height, Tile originTile, int x, int y) {
        int originPriority = originTile.getData().getTransitionPriority();

        Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
        tN = originLayer.isTileOnPosition(x+1,y-1);
        tS = originLayer.isTileOnPosition(x+1,y+1+height);
        tW = originLayer.isTileOnPosition(x-1,y+1);
        tE = originLayer.isTileOnPosition(x+1+width,y+1);

        tNW = originLayer.isTileOnPosition(x-1,y-1);
        tNE = originLayer.isTileOnPosition(x+1+width,y-1);
        tSW = originLayer.isTileOnPosition(x-1,y+1+height);
        tSE = originLayer.isTileOnPosition(x+1+width,y+1+height);

        boolean N = ((tN != null)&&(tN.getData().getTransitionPriority() == originPriority));
        boolean S = ((tS != null)&&(tS.getData().getTransitionPriority() == originPriority));
        boolean W = ((tW != null)&&(tW.getData().getTransitionPriority() == originPriority));
        boolean E = ((tE != null)&&(tE.getData().getTransitionPriority() == originPriority));
        boolean NE = ((tNE != null)&&(tNE.getData().getTransitionPriority() == originPriority));
        boolean NW = ((tNW != null)&&(tNW.getData().getTransitionPriority() == originPriority));
        boolean SE = ((tSE != null)&&(tSE.getData().getTransitionPriority() == originPriority));
        boolean SW = ((tSW != null)&&(tSW.getData().getTransitionPriority() == originPriority));

        if (SW) {
            if ((tS != null)&&(tS.getData().getTransitionPriority() > originPriority)) SW = false;
            if ((tW != null)&&(tW.getData().getTransitionPriority() > originPriority)) SW = false;
        }

        if (SE) {
            if ((tS != null)&&(tS.getData().getTransitionPriority() > originPriority)) SE = false;
            if ((tE != null)&&(tE.getData().getTransitionPriority() > originPriority)) SE = false;
        }


        if (NW) {
            if ((tN != null)&&(tN.getData().getTransitionPriority() > originPriority)) NW = false;
            if ((tW != null)&&(tW.getData().getTransitionPriority() > originPriority)) NW = false;
        }

        if (NE) {
            if ((tN != null)&&(tN.getData().getTransitionPriority() > originPriority)) NE = false;
            if ((tE != null)&&(tE.getData().getTransitionPriority() > originPriority)) NE = false;
        }




        // A full edge needs the side and both its corners. Example: N, NE and NW set gives
        // northEdge and child 1, and it suppresses the half edges that include north.
        boolean westEdge = false;
        if (NW && SW && W) westEdge = true;
        boolean eastEdge = false;
        if (NE && SE && E) eastEdge = true;
        boolean southEdge = false;
        if (SE && SW && S) southEdge = true;
        boolean northEdge = false;
        if (NE && NW && N) northEdge = true;

        if (westEdge) addTranistionTile(transitionLayer, originTile, x, y, 0);
        if (northEdge) addTranistionTile(transitionLayer, originTile, x, y, 1);
        if (eastEdge) addTranistionTile(transitionLayer, originTile, x, y, 2);
        if (southEdge) addTranistionTile(transitionLayer, originTile, x, y, 3);


        // hEdge sind die parallelkanten
        boolean nehEdge = false;
        if (N && NE) nehEdge = true & !northEdge;
        boolean nwhEdge = false;
        if (N && NW) nwhEdge = true & !northEdge;
        boolean sehEdge = false;
        if (S && SE) sehEdge = true & !southEdge;
        boolean swhEdge = false;
        if (S && SW) swhEdge = true & !southEdge;
        boolean enhEdge = false;
        if (E && NE) enhEdge = true & !eastEdge;
        boolean eshEdge = false;
        if (E && SE) eshEdge = true & !eastEdge;
        boolean wnhEdge = false;
        if (W && NW) wnhEdge = true & !westEdge;
        boolean wshEdge = false;
        if (W && SW) wshEdge = true & !westEdge;



        if (nehEdge) addTranistionTile(transitionLayer, originTile, x, y, 4);
        if (nwhEdge) addTranistionTile(transitionLayer, originTile, x, y, 5);
        if (sehEdge) addTranistionTile(transitionLayer, originTile, x, y, 6);
        if (swhEdge) addTranistionTile(transitionLayer, originTile, x, y, 7);
        if (wnhEdge) addTranistionTile(transitionLayer, originTile, x, y, 8);
        if (wshEdge) addTranistionTile(transitionLayer, originTile, x, y, 9);
        if (enhEdge) addTranistionTile(transitionLayer, originTile, x, y, 10);
        if (eshEdge) addTranistionTile(transitionLayer, originTile, x, y, 11);


        // Corners (children 12 to 15) and single sides (16 to 19) are used only when no larger
        // shape already covers them, so each neighbour adds at most the most specific child.
        boolean se = false;
        if (SE) se = true & !eastEdge & !southEdge & !sehEdge & !eshEdge;
        boolean ne = false;
        if (NE) ne = true & !eastEdge & !northEdge & !nehEdge & !enhEdge;
        boolean sw = false;
        if (SW) sw = true & !westEdge & !southEdge & !swhEdge & !wshEdge;
        boolean nw = false;
        if (NW) nw = true & !westEdge & !northEdge & !nwhEdge & !wnhEdge;

        boolean n = false;
        if (N) n = true & !northEdge & !nwhEdge & !nehEdge;
        boolean s = false;
        if (S) s = true & !southEdge & !swhEdge & !sehEdge;
        boolean w = false;
        if (W) w = true & !westEdge & !swhEdge & !nwhEdge;
        boolean e = false;
        if (E) e = true & !eastEdge & !sehEdge & !nehEdge;


        if (sw) addTranistionTile(transitionLayer, originTile, x, y, 12);
        if (nw) addTranistionTile(transitionLayer, originTile, x, y, 13);
        if (se) addTranistionTile(transitionLayer, originTile, x, y, 14);
        if (ne) addTranistionTile(transitionLayer, originTile, x, y, 15);



        // single edges
        if (e) addTranistionTile(transitionLayer, originTile, x, y, 16);
        if (w) addTranistionTile(transitionLayer, originTile, x, y, 17);
        if (s) addTranistionTile(transitionLayer, originTile, x, y, 18);
        if (n) addTranistionTile(transitionLayer, originTile, x, y, 19);

    }

    /**
     * Picks edge and corner children of a 32-entry list, with probes as in the top-down variant.
     * ISO layers are handled separately. Edge bits are W=1, N=2, E=4, S=8; a corner counts only
     * where neither adjacent edge is set, with bits NW=1, NE=2, SE=4, SW=8, plus 16.
     */
    public void doArtifactTransition(Layer originLayer, Layer transitionLayer, int width, int height, Tile originTile, int x, int y, boolean considerWrapping) {

        if (originLayer.getData().mISOBlockWrap) {
            doArtifactISOTransition(originLayer, transitionLayer, width, height, originTile, x, y, considerWrapping);
            return;
        }

        int originPriority = originTile.getData().getTransitionPriority();

        Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
        tN = originLayer.isTileOnPosition(x+1,y-1,considerWrapping);
        tS = originLayer.isTileOnPosition(x+1,y+1+height,considerWrapping);
        tW = originLayer.isTileOnPosition(x-1,y+1,considerWrapping);
        tE = originLayer.isTileOnPosition(x+1+width,y+1,considerWrapping);

        tNW = originLayer.isTileOnPosition(x-1,y-1,considerWrapping);
        tNE = originLayer.isTileOnPosition(x+1+width,y-1,considerWrapping);
        tSW = originLayer.isTileOnPosition(x-1,y+1+height,considerWrapping);
        tSE = originLayer.isTileOnPosition(x+1+width,y+1+height,considerWrapping);

        boolean N = ((tN != null)&&(tN.getData().getTransitionPriority() == originPriority));
        boolean S = ((tS != null)&&(tS.getData().getTransitionPriority() == originPriority));
        boolean W = ((tW != null)&&(tW.getData().getTransitionPriority() == originPriority));
        boolean E = ((tE != null)&&(tE.getData().getTransitionPriority() == originPriority));
        boolean NE = ((tNE != null)&&(tNE.getData().getTransitionPriority() == originPriority));
        boolean NW = ((tNW != null)&&(tNW.getData().getTransitionPriority() == originPriority));
        boolean SE = ((tSE != null)&&(tSE.getData().getTransitionPriority() == originPriority));
        boolean SW = ((tSW != null)&&(tSW.getData().getTransitionPriority() == originPriority));

        if (SW) {
            if ((tS != null)&&(tS.getData().getTransitionPriority() > originPriority)) SW = false;
            if ((tW != null)&&(tW.getData().getTransitionPriority() > originPriority)) SW = false;
        }

        if (SE) {
            if ((tS != null)&&(tS.getData().getTransitionPriority() > originPriority)) SE = false;
            if ((tE != null)&&(tE.getData().getTransitionPriority() > originPriority)) SE = false;
        }


        if (NW) {
            if ((tN != null)&&(tN.getData().getTransitionPriority() > originPriority)) NW = false;
            if ((tW != null)&&(tW.getData().getTransitionPriority() > originPriority)) NW = false;
        }

        if (NE) {
            if ((tN != null)&&(tN.getData().getTransitionPriority() > originPriority)) NE = false;
            if ((tE != null)&&(tE.getData().getTransitionPriority() > originPriority)) NE = false;
        }




        boolean westEdge = false;
        if (NW && SW && W) westEdge = true;
        boolean eastEdge = false;
        if (NE && SE && E) eastEdge = true;
        boolean southEdge = false;
        if (SE && SW && S) southEdge = true;
        boolean northEdge = false;
        if (NE && NW && N) northEdge = true;

        // wenn Nachbarkachel läuft sich bis an den Rand heran, dann gehts nicht
        // mehr um Übergänge, sondern Überdeckungen:
        if (W) westEdge = true;
        if (E) eastEdge = true;
        if (S) southEdge = true;
        if (N) northEdge = true;



        int edgeTileNumber = 0;
        if (westEdge) edgeTileNumber += 1;
        if (northEdge) edgeTileNumber += 2;
        if (eastEdge) edgeTileNumber += 4;
        if (southEdge) edgeTileNumber += 8;


        boolean NECorner = false;
        if (!northEdge && !eastEdge && NE) NECorner = true;
        boolean SECorner = false;
        if (!southEdge && !eastEdge && SE) SECorner = true;
        boolean NWCorner = false;
        if (!northEdge && !westEdge && NW) NWCorner = true;
        boolean SWCorner = false;
        if (!southEdge && !westEdge && SW) SWCorner = true;

        int cornerTileNumber = 0;
        if (NWCorner) cornerTileNumber += 1;
        if (NECorner) cornerTileNumber += 2;
        if (SECorner) cornerTileNumber += 4;
        if (SWCorner) cornerTileNumber += 8;


        if (edgeTileNumber != 0) addTranistionTile(transitionLayer, originTile, x, y, edgeTileNumber);
        if (cornerTileNumber != 0) { cornerTileNumber += 16; addTranistionTile(transitionLayer, originTile, x, y, cornerTileNumber);}

    }



    /**
     * Types 1 and 3 take the edge/corner path and need exactly 32 children; type 2 takes the
     * top-down path and needs 20. A mismatched count or any other type adds nothing.
     */
    public void doTransition(Layer originLayer, Layer transitionLayer, int width, int height, Tile originTile, int x, int y, int type, boolean considerWrapping) {
        if (type == 1) {
            if (originTile.getData().getTransitionChildrenNames().size() != 32) return;
            doArtifactTransition(originLayer, transitionLayer, width, height, originTile, x, y, considerWrapping);
        } else if (type == 3) {
            if (originTile.getData().getTransitionChildrenNames().size() != 32) return;
            doArtifactTransition(originLayer, transitionLayer, width, height, originTile, x, y, considerWrapping);
        } else if (type == 2) {
            if (originTile.getData().getTransitionChildrenNames().size() != 20) return;
            doTopDownTransition(originLayer, transitionLayer, width, height, originTile, x, y);
        }
        
    }


    /**
     * Collects the distinct priorities of transition source tiles, sorts them ascending and runs
     * one pass per priority, so higher priorities are laid over lower ones. Afterwards the
     * transition layer copies the source's wrap and layout settings and recalculates its defaults.
     */
    public void buildTransitions(Layer fromLayer, Layer transitionLayer, boolean considerWrapping) {
        // collect the distinct transition priorities

        HashMap<Integer, Integer> priorities = new HashMap<Integer, Integer>();

        Tile tile;
        // Wrapping is considered only when the source layer wraps in at least one direction.
        if (!fromLayer.getData().mWrapHorizontal && !fromLayer.getData().mWrapVertical) considerWrapping = false;
        for (int t=0;t<fromLayer.mTiles.size();t++) {
            tile = fromLayer.mTiles.get(t);

            if (tile.getData().getIsTransitionSource())
                priorities.put(tile.getData().getTransitionPriority(), tile.getData().getTransitionPriority());
        }


        Vector<Integer> vpriorities = new Vector<Integer>();

        // fill vector
        Set entries = priorities.entrySet();
        Iterator it = entries.iterator();
        // The map is used as a set, so each priority appears once in the vector; sorting by
        // subtraction puts the lowest first.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Integer n = (Integer)entry.getValue();
            vpriorities.addElement( n );
        }
        // sort the vector
        Collections.sort(vpriorities, new Comparator<Integer>() {
            @Override
            public int compare(Integer s1, Integer s2) { return s1 - s2; }
        });

        // one pass per priority, lowest first
        for (int i=0;i<vpriorities.size();i++) {
            if (fromLayer.getData().mISOBlockWrap) {
                buildISOTransitions(fromLayer, transitionLayer, vpriorities.elementAt(i).intValue(), considerWrapping);
            } else {
                buildTransitions(fromLayer, transitionLayer, vpriorities.elementAt(i).intValue(), considerWrapping);
            }
        }


        // kill doublettes when wrapping
        if (considerWrapping && transitionLayer.mTiles.size() > 0) {
            Tile t1new = null;
            Tile tLastnew = null;
            if ((fromLayer.totalWidth != transitionLayer.getLayerWidth())
                    || (fromLayer.totalHeight != transitionLayer.getLayerHeight())) {
                    transitionLayer.makeRegular();
                    Tile t1Org = fromLayer.mTiles.get(0);
                    t1new = transitionLayer.mTiles.get(0);
                    if ((t1Org.getX() == t1new.getX())&&(t1Org.getY() == t1new.getY())) {
                        t1new = null;
                    } else {
                        // tile ist neu angelegt -> also wieder hochkopieren
                        t1new = addCopyTile(transitionLayer, t1Org, t1Org.getX(), t1Org.getY());
                        transitionLayer.makeRegular();
                    }
                    
                    Tile tLastOrg = fromLayer.mTiles.get(fromLayer.mTiles.size()-1);
                    tLastnew = transitionLayer.mTiles.get(transitionLayer.mTiles.size()-1);
                    if ((tLastOrg.getX() == tLastnew.getX())&&(tLastOrg.getY() == tLastnew.getY())) {
                        tLastnew = null;
                    } else {
                        // tile ist neu angelegt -> also wieder hochkopieren
                        tLastnew = addCopyTile(transitionLayer, tLastOrg, tLastOrg.getX(), tLastOrg.getY());
                    }

                    transitionLayer.moveToFront(t1new);
                    transitionLayer.moveToFront(tLastnew);
            }
        }




        transitionLayer.getData().mISOBlockWrap = fromLayer.getData().mISOBlockWrap;
        transitionLayer.getData().monlyOneTileOnOnePosition = fromLayer.getData().monlyOneTileOnOnePosition;
        transitionLayer.getData().mWrapHorizontal = fromLayer.getData().mWrapHorizontal;
        transitionLayer.getData().mWrapVertical = fromLayer.getData().mWrapVertical;
        transitionLayer.getData().mallowTileOverlap = fromLayer.getData().mallowTileOverlap;
        transitionLayer.doCalcDefaults();



        updateNeeded(true);
        setMapChanged(true, true);


    }

    /**
     * For each source tile of this priority, every direction without a neighbour of this priority
     * or higher gets a transition at the adjacent cell, so lower-priority ground next to it
     * receives the overlay.
     */
    public void buildTransitions(Layer fromLayer, Layer transitionLayer, int currentPriority, boolean considerWrapping) {
        transitionLayer.getData().moffsetX = fromLayer.getData().moffsetX;
        transitionLayer.getData().moffsetY = fromLayer.getData().moffsetY;

        Tile tile;

        for (int t=0;t<fromLayer.mTiles.size();t++) {
            tile = fromLayer.mTiles.get(t);

            if ((tile.getData().getTransitionPriority() != currentPriority))
                continue;
            if (!tile.getData().getIsTransitionSource()) continue;


            // positions relative to the source tile, using its width and height
            int x = tile.getX();
            int y = tile.getY();
            int width = tile.getMaxWidthUnscaled();
            int height = tile.getMaxHeightUnscaled();


            Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
            tN = fromLayer.has_N_Neighbour(tile, considerWrapping);
            tS = fromLayer.has_S_Neighbour(tile, considerWrapping);
            tW = fromLayer.has_W_Neighbour(tile, considerWrapping);
            tE = fromLayer.has_E_Neighbour(tile, considerWrapping);

            tNW = fromLayer.has_NW_Neighbour(tile, considerWrapping);
            tNE = fromLayer.has_NE_Neighbour(tile, considerWrapping);
            tSW = fromLayer.has_SW_Neighbour(tile, considerWrapping);
            tSE = fromLayer.has_SE_Neighbour(tile, considerWrapping);

            boolean N = ((tN != null)&&(tN.getData().getTransitionPriority() >= currentPriority));
            boolean S = ((tS != null)&&(tS.getData().getTransitionPriority() >= currentPriority));
            boolean W = ((tW != null)&&(tW.getData().getTransitionPriority() >= currentPriority));
            boolean E = ((tE != null)&&(tE.getData().getTransitionPriority() >= currentPriority));
            boolean NW = ((tNW != null)&&(tNW.getData().getTransitionPriority() >= currentPriority));
            boolean NE = ((tNE != null)&&(tNE.getData().getTransitionPriority() >= currentPriority));
            boolean SW = ((tSW != null)&&(tSW.getData().getTransitionPriority() >= currentPriority));
            boolean SE = ((tSE != null)&&(tSE.getData().getTransitionPriority() >= currentPriority));


            int xEastWrapAdd = 0;
            int yNorthWrapAdd = 0;
            int xWestWrapAdd = 0;
            int ySouthWrapAdd = 0;
            // On a wrapping border the target moves to the opposite side. Example: layer width
            // 320, tile width 32 on the west border at x 0: the west target is 0 - 32 + 320 = 288.
            if (considerWrapping && fromLayer.isBorderTileNorth(tile)&&(fromLayer.getData().mWrapVertical)) yNorthWrapAdd = fromLayer.getLayerHeight();
            if (considerWrapping && fromLayer.isBorderTileSouth(tile)&&(fromLayer.getData().mWrapVertical)) ySouthWrapAdd = -fromLayer.getLayerHeight();
            if (considerWrapping && fromLayer.isBorderTileWest(tile)&&(fromLayer.getData().mWrapHorizontal)) xWestWrapAdd = fromLayer.getLayerWidth();
            if (considerWrapping && fromLayer.isBorderTileEast(tile)&&(fromLayer.getData().mWrapHorizontal)) xEastWrapAdd = -fromLayer.getLayerWidth();


            if (!N) doTransition(fromLayer, transitionLayer, width, height, tile, x, y-height+yNorthWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!S) doTransition(fromLayer, transitionLayer, width, height, tile, x, y+height+ySouthWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!W) doTransition(fromLayer, transitionLayer, width, height, tile, x-width+xWestWrapAdd, y, tile.getData().getTransitionType(),considerWrapping);
            if (!E) doTransition(fromLayer, transitionLayer, width, height, tile, x+width+xEastWrapAdd, y, tile.getData().getTransitionType(),considerWrapping);
            if (!NE)doTransition(fromLayer, transitionLayer, width, height, tile, x+width+xEastWrapAdd, y-height+yNorthWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!NW)doTransition(fromLayer, transitionLayer, width, height, tile, x-width+xWestWrapAdd, y-height+yNorthWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!SE)doTransition(fromLayer, transitionLayer, width, height, tile, x+width+xEastWrapAdd, y+height+ySouthWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!SW)doTransition(fromLayer, transitionLayer, width, height, tile, x-width+xWestWrapAdd, y+height+ySouthWrapAdd, tile.getData().getTransitionType(),considerWrapping);

        }

        updateNeeded(true);
        setMapChanged(true, true);
    }

    /**
     * Chooses the percentage at which the whole map fits the panel and scrolls to the map's
     * minimum corner. Example: panel 800 x 600 and map 1600 x 800 give ratios 0.5 and 0.75, so
     * 50%. Returns at least 1, or -1 when a scaled tile size comes out negative.
     */
    public int scaleToFit() { // returns the best scale or -1 on error

        int width = getWidth();
        int height = getHeight();


        int minTileWidth = map.getMinTileWidth();
        int minTileHeight = map.getMinTileHeight();
        int maxMapWidth = map.getMapWidth();
        int maxMapHeight = map.getMapHeight();

        
        double scaleX = ((double)width/(double)maxMapWidth);
        double scaleY = ((double)height/(double)maxMapHeight);

        double scale;
        if (scaleX > scaleY) {
            scale = scaleY;
        } else {
            scale = scaleX;
        }

        if (scale*minTileWidth < 0) {
            System.out.println("Underscale - error");
            return -1;
        }
        if (scale*minTileHeight < 0) {
            System.out.println("Underscale - error");
            return -1;
        }

        int scaleP = Math.max(1, (int)(scale * 100));
        setScalingPercent(scaleP);
        setOffsetX(map.getMinX(), true);
        setOffsetY(map.getMinY(), true);

        return scaleP;

    }


    /**
     * Renders the whole map without overlays and fits the result inside width x height. The view
     * state (scale, offsets, bounds and the paint switch) is changed for the render and restored
     * afterwards, which also fires offset events.
     */
    public BufferedImage getScaleImage(int width, int height) {

        int minTileWidth = map.getMinTileWidth();
        int minTileHeight = map.getMinTileHeight();
        int maxMapWidth = map.getMapWidth();
        int maxMapHeight = map.getMapHeight();

        double scaleX = ((double)width/(double)maxMapWidth);
        double scaleY = ((double)height/(double)maxMapHeight);


        // Lower bound of the scale from the smallest tile side. Example: min 16 gives (1/16 +
        // 0.01) * 100 = 7.25, so any smaller fit becomes 7. adder is reset to 0, so it only
        // affects this bound.
        double adder = (double)1/(double)100;
        int min;
        if (minTileWidth > minTileHeight) min = minTileHeight; else min = minTileWidth;
        double maxOneScale = (double)1/(double)min;
        maxOneScale = (maxOneScale+adder)*100;
        adder = 0;

        int scaleP;
        if (scaleX > scaleY) {
            scaleP = (int)((scaleY + adder)* 100);
        } else {
            scaleP = (int)((scaleX + adder)* 100);
        }
        if (scaleP < maxOneScale) {
            scaleP = (int)maxOneScale;
        }

        int saveScale = scale;
        int saveOffsetX = offsetX;
        int saveOffsetY = offsetY;
        boolean doPaintSave = doPaint;
        setScalingPercent(scaleP);
        setOffsetX(map.getMinX(), true);
        setOffsetY(map.getMinY(), true);
        
        int paintWidth = maxMapWidth*scale/100;
        int paintHeight = maxMapHeight*scale/100;

        // A map of zero size or a failed createImage leaves img null: nothing is painted, and the
        // view is still restored below before null is returned.
        Image img = null;
        if ((paintWidth > 0) && (paintHeight > 0)) img = Global.mMainWindow.createImage(paintWidth, paintHeight);
        Rectangle saveBounds = getBounds();
        if (img != null) {
            doPaint = true;
            Graphics g = img.getGraphics();


            // The bounds are set to the full map size so that buildPaintList takes every tile as
            // visible for this render.
            setBounds(0,0,paintWidth, paintHeight);

            paintComponent(g, false);
            g.dispose();
            setBounds(saveBounds);
        }
        doPaint = doPaintSave;
        setScalingPercent(saveScale);
        setOffsetX(saveOffsetX, true);
        setOffsetY(saveOffsetY, true);
        if (img == null) return null;

        BufferedImage bimg = UtilityImage.toBufferedImage(img);

        // If the render is still larger than requested, it is shrunk keeping the aspect ratio,
        // first to the width and then to the height.
        if (bimg.getWidth() > width) {
            double widthScale = (double)width/(double)bimg.getWidth();

            int widthScaleX = (int)(bimg.getWidth() * widthScale);
            int heightScaleX = (int)(bimg.getHeight() * widthScale);

            bimg = UtilityImage.imageScale(bimg, widthScaleX, heightScaleX);
        }
        if (bimg.getHeight() > height) {
            double heightScale = (double)height/(double)bimg.getHeight();

            int widthScaleY = (int)(bimg.getWidth() * heightScale);
            int heightScaleY = (int)(bimg.getHeight() * heightScale);

            bimg = UtilityImage.imageScale(bimg, widthScaleY, heightScaleY);
        }
        
        return bimg;
    }


    /**
     * ISO variant of the per-priority pass. Side targets are one full tile away and diagonal
     * targets half a tile, matching the diamond layout. On a wrapping border the target shifts by
     * the layer size less half a tile: width 64, layer width 640, x 0 gives a west target of 0 -
     * 64 + 608 = 544.
     */
    public void buildISOTransitions(Layer fromLayer, Layer transitionLayer, int currentPriority, boolean considerWrapping) {
        transitionLayer.getData().moffsetX = fromLayer.getData().moffsetX;
        transitionLayer.getData().moffsetY = fromLayer.getData().moffsetY;
        for (int t=0;t<fromLayer.mTiles.size();t++) {
            Tile tile = fromLayer.mTiles.get(t);

            if ((tile.getData().getTransitionPriority() != currentPriority))
                continue;
            if (!tile.getData().getIsTransitionSource()) continue;


            // positions relative to the source tile, using its width and height
            int x = tile.getX();
            int y = tile.getY();
            int width = tile.getMaxWidthUnscaled();
            int height = tile.getMaxHeightUnscaled();


            Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
            tN = fromLayer.has_N_Neighbour(tile, considerWrapping);
            tS = fromLayer.has_S_Neighbour(tile, considerWrapping);
            tW = fromLayer.has_W_Neighbour(tile, considerWrapping);
            tE = fromLayer.has_E_Neighbour(tile, considerWrapping);

            tNW = fromLayer.has_NW_Neighbour(tile, considerWrapping);
            tNE = fromLayer.has_NE_Neighbour(tile, considerWrapping);
            tSW = fromLayer.has_SW_Neighbour(tile, considerWrapping);
            tSE = fromLayer.has_SE_Neighbour(tile, considerWrapping);


            boolean N = ((tN != null)&&(tN.getData().getTransitionPriority() >= currentPriority));
            boolean S = ((tS != null)&&(tS.getData().getTransitionPriority()  >= currentPriority));
            boolean W = ((tW != null)&&(tW.getData().getTransitionPriority()  >= currentPriority));
            boolean E = ((tE != null)&&(tE.getData().getTransitionPriority()  >= currentPriority));
            boolean NW = ((tNW != null)&&(tNW.getData().getTransitionPriority() >= currentPriority));
            boolean NE = ((tNE != null)&&(tNE.getData().getTransitionPriority() >= currentPriority));
            boolean SW = ((tSW != null)&&(tSW.getData().getTransitionPriority() >= currentPriority));
            boolean SE = ((tSE != null)&&(tSE.getData().getTransitionPriority() >= currentPriority));



            int xEWrapAdd = 0;
            int yEWrapAdd = 0;
            int xWWrapAdd = 0;
            int yWWrapAdd = 0;
            int xNWrapAdd = 0;
            int yNWrapAdd = 0;
            int xNEWrapAdd = 0;
            int yNEWrapAdd = 0;
            int xNWWrapAdd = 0;
            int yNWWrapAdd = 0;

            int xSWrapAdd = 0;
            int ySWrapAdd = 0;
            int xSEWrapAdd = 0;
            int ySEWrapAdd = 0;
            int xSWWrapAdd = 0;
            int ySWWrapAdd = 0;
            
            if (considerWrapping) {
                // compute the wrapped target positions for border tiles
                boolean nBorder = fromLayer.isBorderTileNorth(tile);
                boolean sBorder = fromLayer.isBorderTileSouth(tile);
                boolean eBorder = fromLayer.isBorderTileEast(tile);
                boolean wBorder = fromLayer.isBorderTileWest(tile);

                // A north border tile shifts its northern targets down by the layer height less
                // half a tile. The diagonal shifts apply only at the exact map corner rows and
                // columns, tested by x and y against 0 or the total size.
                if (nBorder) {
                    if (eBorder) {
                        if ((tile.getX() == (fromLayer.totalWidth - tile.getMaxWidthUnscaled()))) {
                            xNEWrapAdd = -fromLayer.getLayerWidth()+width/2;
                        }
                        if ((tile.getY() == 0)) {
                            yNEWrapAdd = fromLayer.getLayerHeight()-height/2;
                        }
                    }

                    if (wBorder) {
                        if ((tile.getX() == 0)) {
                            xNWWrapAdd = fromLayer.getLayerWidth()-width/2;
                        }
                        if ((tile.getY() == 0)) {
                            yNWWrapAdd = fromLayer.getLayerHeight()-height/2;
                        }
                    }

                    yNWrapAdd = fromLayer.getLayerHeight()-height/2;
                    if ((tile.getY() == 0)) {
                        yNEWrapAdd = fromLayer.getLayerHeight()-height/2;
                        yNWWrapAdd = fromLayer.getLayerHeight()-height/2;
                    }
                }


                if (sBorder) {

                    if (eBorder) {
                        if ((tile.getX() == (fromLayer.totalWidth - tile.getMaxWidthUnscaled()))) {
                            xSEWrapAdd = -fromLayer.getLayerWidth()+width/2;
                        }
                        if ((tile.getY() == (fromLayer.totalHeight - tile.getMaxHeightUnscaled()))) {
                            ySEWrapAdd = -fromLayer.getLayerHeight()+height/2;
                        }
                    }
                    if (wBorder) {
                        if ((tile.getX() == 0)) {
                            xSWWrapAdd = fromLayer.getLayerWidth()-width/2;
                        }
                        if ((tile.getY() == (fromLayer.totalHeight - tile.getMaxHeightUnscaled()))) {
                            ySWWrapAdd = -fromLayer.getLayerHeight()+height/2;
                        }
                    }

                    ySWrapAdd = -fromLayer.getLayerHeight()+height/2;
                    if ((tile.getY() == (fromLayer.totalHeight - tile.getMaxHeightUnscaled()))) {
                        ySEWrapAdd = -fromLayer.getLayerHeight()+height/2;
                        ySWWrapAdd = -fromLayer.getLayerHeight()+height/2;
                    }
                }


                if (eBorder) {
                    xEWrapAdd = -fromLayer.getLayerWidth()+width/2;
                    if ((tile.getX() == (fromLayer.totalWidth - tile.getMaxWidthUnscaled()))) {
                        xSEWrapAdd = -fromLayer.getLayerWidth()+width/2;
                        xNEWrapAdd = -fromLayer.getLayerWidth()+width/2;
                    }
                }
                if (wBorder) {
                    xWWrapAdd = fromLayer.getLayerWidth()-width/2;
                    if ((tile.getX() == 0)) {
                        xNWWrapAdd = fromLayer.getLayerWidth()-width/2;
                        xSWWrapAdd = fromLayer.getLayerWidth()-width/2;
                    }
                }

            }


            if (!N) doTransition(fromLayer, transitionLayer, width, height, tile,x+xNWrapAdd, y-height+yNWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!S) doTransition(fromLayer, transitionLayer, width, height, tile,x+xSWrapAdd, y+height+ySWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!W) doTransition(fromLayer, transitionLayer, width, height, tile,x-width+xWWrapAdd, y+yWWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!E) doTransition(fromLayer, transitionLayer, width, height, tile,x+width+xEWrapAdd, y+yEWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!NE)doTransition(fromLayer, transitionLayer, width, height, tile,x+width/2+xNEWrapAdd, y-height/2+yNEWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!NW)doTransition(fromLayer, transitionLayer, width, height, tile,x-width/2+xNWWrapAdd, y-height/2+yNWWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!SE)doTransition(fromLayer, transitionLayer, width, height, tile,x+width/2+xSEWrapAdd, y+height/2+ySEWrapAdd, tile.getData().getTransitionType(),considerWrapping);
            if (!SW)doTransition(fromLayer, transitionLayer, width, height, tile,x-width/2+xSWWrapAdd, y+height/2+ySWWrapAdd, tile.getData().getTransitionType(),considerWrapping);

        }

        updateNeeded(true);
        setMapChanged(true, true);
    }

    /**
     * ISO edge and corner selection. Diagonal probes hit the tile box's corners, side probes the
     * diamond vertices half a tile out. A side neighbour is dropped next to a higher-priority
     * diagonal. Any diagonal sets its kanteTileNumber bit (NW 1, NE 2, SE 4, SW 8); a side sets
     * its eckeTileNumber bit only when both adjacent diagonals are clear. Example: N alone gives 1
     * + 16 = 17.
     */
    public void doArtifactISOTransition(Layer originLayer, Layer transitionLayer, int width, int height, Tile originTile, int x, int y, boolean considerWrapping) {

        int originPriority = originTile.getData().getTransitionPriority();

        Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
        tN = originLayer.isTileOnPosition(x+width/2,y-height/2,considerWrapping);
        tS = originLayer.isTileOnPosition(x+width/2,y+height/2+height,considerWrapping);
        tW = originLayer.isTileOnPosition(x-width/2,y+height/2,considerWrapping);
        tE = originLayer.isTileOnPosition(x+width+width/2,y+height/2,considerWrapping);


        tNW = originLayer.isTileOnPosition(x,y,considerWrapping);
        tNE = originLayer.isTileOnPosition(x+width,y,considerWrapping);
        tSW = originLayer.isTileOnPosition(x,y+height+2,considerWrapping);
        tSE = originLayer.isTileOnPosition(x+width,y+2+height,considerWrapping);

        boolean N = ((tN != null)&&(tN.getData().getTransitionPriority() == originPriority));
        boolean S = ((tS != null)&&(tS.getData().getTransitionPriority() == originPriority));
        boolean W = ((tW != null)&&(tW.getData().getTransitionPriority() == originPriority));
        boolean E = ((tE != null)&&(tE.getData().getTransitionPriority() == originPriority));
        boolean NE = ((tNE != null)&&(tNE.getData().getTransitionPriority() == originPriority));
        boolean NW = ((tNW != null)&&(tNW.getData().getTransitionPriority() == originPriority));
        boolean SE = ((tSE != null)&&(tSE.getData().getTransitionPriority() == originPriority));
        boolean SW = ((tSW != null)&&(tSW.getData().getTransitionPriority() == originPriority));

        if (W) {
            if ((tNW != null)&&(tNW.getData().getTransitionPriority() > originPriority)) W = false;
            if ((tSW != null)&&(tSW.getData().getTransitionPriority() > originPriority)) W = false;
        }

        if (E) {
            if ((tNE != null)&&(tNE.getData().getTransitionPriority() > originPriority)) E = false;
            if ((tSE != null)&&(tSE.getData().getTransitionPriority() > originPriority)) E = false;
        }


        if (S) {
            if ((tSE != null)&&(tSE.getData().getTransitionPriority() > originPriority)) S = false;
            if ((tSW != null)&&(tSW.getData().getTransitionPriority() > originPriority)) S = false;
        }

        if (N) {
            if ((tNE != null)&&(tNE.getData().getTransitionPriority() > originPriority)) N = false;
            if ((tNW != null)&&(tNW.getData().getTransitionPriority() > originPriority)) N = false;
        }




        boolean NWKante = false;
        if (NW && N && W) NWKante = true;
        boolean NEKante = false;
        if (NE && N && E) NEKante = true;
        boolean SEKante = false;
        if (SE && S && E) SEKante = true;
        boolean SWKante = false;
        if (SW && W && S) SWKante = true;

        if (SW) SWKante = true;
        if (SE) SEKante = true;
        if (NE) NEKante = true;
        if (NW) NWKante = true;

        int kanteTileNumber = 0;
        if (NWKante) kanteTileNumber += 1;
        if (NEKante) kanteTileNumber += 2;
        if (SEKante) kanteTileNumber += 4;
        if (SWKante) kanteTileNumber += 8;

        boolean northEcke = false;
        if (!NEKante && !NWKante && N) northEcke = true;
        boolean westEcke = false;
        if (!NWKante && !SWKante && W) westEcke = true;
        boolean eastEcke = false;
        if (!NEKante && !SEKante && E) eastEcke = true;
        boolean southEcke = false;
        if (!SEKante && !SWKante && S) southEcke = true;

        int eckeTileNumber = 0;
        if (westEcke) eckeTileNumber += 8;
        if (northEcke) eckeTileNumber += 1;
        if (eastEcke) eckeTileNumber += 2;
        if (southEcke) eckeTileNumber += 4;


        if (eckeTileNumber != 0) { eckeTileNumber += 16; addTranistionTile(transitionLayer, originTile, x, y, eckeTileNumber); }
        if (kanteTileNumber != 0) addTranistionTile(transitionLayer, originTile, x, y, kanteTileNumber);

    }



     /**
      * Overview window state. navigationAcitve is lowered during rebuilds so that the repaints
      * caused by getScaleImage do not start another overview update.
      */
     WPanel wPanel = null;
     boolean navigationAcitve = false;
     int lastUsedSizeWidth = 0;
     int lastUsedSizeHeight = 0;

    /**
     * Detaches the image panel's listeners and forgets the window, so getNaviPanel can create a
     * new one later.
     */
    public void unsetNaviPanel() {
        navigationAcitve = false;
        if (wPanel == null) return;
        SingleImagePanel ipanel = (SingleImagePanel)wPanel.getComponent(0);
        ipanel.removeAllListeners();
        wPanel = null;
    }

    /**
     * Window content for the overview. It records its size, unregisters the overview when closed,
     * and labels its menu item "Navi".
     */
    class WPanel extends JPanel implements Windowable {
        private CSAView mParent = null;
        private JMenuItem mParentMenuItem = null;

        int sizeW = 0;
        int sizeH = 0;
        @Override
        public void setSize(int width, int height) {
            super.setSize(width,height);
            sizeW = width;
            sizeH = height;
        }


        @Override
        public void closing() { unsetNaviPanel(); }
        @Override
        public void setParentWindow(CSAView jpv) { mParent = jpv; }
        @Override
        public void setMenuItem(JMenuItem item){mParentMenuItem = item;
        mParentMenuItem.setText("Navi");
        }
        @Override
        public JMenuItem getMenuItem() {return mParentMenuItem;}
        @Override
        public JPanel getPanel() {return this;}
    }


    /**
     * Only one overview at a time: returns null while one exists. Clicks and left-button drags on
     * the image move the main view there, and the first image is built for the given size.
     */
    public Windowable getNaviPanel(int width, int height) {
        if (wPanel != null) return null;



        wPanel = new WPanel();
        wPanel.setLayout(null);

        SingleImagePanel ipanel = new SingleImagePanel();
        ipanel.setDrawCheckers(false);

            ipanel.setCrossDrawn(false);

            ipanel.addMouseMovedListener(new MovedListener() {
                @Override
                public void moved(MouseEvent evt) {
                    if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) return;
                    updateNaviViewport(evt);
                }
            });

            ipanel.addClickListener(new ClickListener() {
                @Override
                public void clicked(MouseEvent evt) {
                    updateNaviViewport(evt);
                }
            });


        wPanel.add(ipanel);

        navigationAcitve = true;

        resizedNaviWindow(width, height);

        return wPanel;

    }

    /**
     * Turns an overview pixel into a map offset by dividing by the panel-to-map ratio. Example: a
     * 3200-wide map in a 320-wide panel gives a ratio of 0.1, so x 100 becomes (100 + 0.9) / 0.1,
     * about 1009, plus the map's minimum x.
     */
    private void updateNaviViewport( MouseEvent evt) {
        if ((wPanel == null)||(!navigationAcitve)) return;

        SingleImagePanel ipanel = (SingleImagePanel) wPanel.getComponent(0);

        int mX = evt.getX();
        int mY = evt.getY();



        ipanel.getSelectionLock();


        int mHeight = map.getMapHeight();
        int mWidth =  map.getMapWidth();

        float heightScaleUnscaled =  (float)wPanel.getHeight()/(float)mHeight;
        float widthScaleUnscaled = (float)wPanel.getWidth()/(float)mWidth;

        ipanel.getWidth();
        ipanel.getHeight();

        int newOffsetX = (int) ((mX-(widthScaleUnscaled-1))/ (widthScaleUnscaled));
        int newOffsetY = (int) ((mY-(heightScaleUnscaled-1))/ (heightScaleUnscaled));

        newOffsetX += map.getMinX();
        newOffsetY += map.getMinY();

        setOffsetX(newOffsetX, true);
        setOffsetY(newOffsetY, true);

    }

    /**
     * Regenerates the overview image for the requested size and sizes the window to the resulting
     * image. Activity is switched off during the render to block re-entry, then the viewport box
     * is placed.
     */
    public void resizedNaviWindow(int width, int height) {
        if ((wPanel == null)||(!navigationAcitve)) return;

        lastUsedSizeWidth = width;
        lastUsedSizeHeight = height;

            navigationAcitve = false;

            SingleImagePanel ipanel = (SingleImagePanel)wPanel.getComponent(0);



            BufferedImage image = getScaleImage(width, height);
            // Without an image (a map of zero size) the window keeps the requested size and shows
            // nothing; it stays active, so the next real map change draws it.
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }


            wPanel.setSize(width,height);
            wPanel.setPreferredSize(new Dimension(width,height));
            wPanel.setMaximumSize(new Dimension(width,height));
            wPanel.setMinimumSize(new Dimension(width,height));


            ipanel.setBounds(0,0,width,height);
            ipanel.setImage(image);

            navigationAcitve = true;

            updateNaviPosition(false);

    }

    /**
     * With a new image needed it rebuilds through resizedNaviWindow, which ends by calling back
     * here without a rebuild. Otherwise it places the viewport box: size = visible pixels times
     * panel size over scaled map size; position = (offset - minimum) times panel size over map
     * size.
     */
    private void updateNaviPosition(boolean newImageNeeded) {

        if ((wPanel == null)||(!navigationAcitve)) return;


        if (newImageNeeded) {
            resizedNaviWindow(lastUsedSizeWidth, lastUsedSizeHeight);
            return;
        }


        int mHeight = map.getMapHeight();
        int mWidth =  map.getMapWidth();


        float heightScale =  (float)wPanel.getHeight()/(float)scaleIt(mHeight);
        float widthScale = (float)wPanel.getWidth()/(float)scaleIt(mWidth);
        float heightScaleUnscaled =  (float)wPanel.getHeight()/(float)mHeight;
        float widthScaleUnscaled = (float)wPanel.getWidth()/(float)mWidth;

        lastPaintScale = scale;

        // Example: a 3200-wide map at 50% is 1600 pixels; a 320-wide panel gives 0.2, so an
        // 800-pixel view shows as a 160-pixel box.
        int viewportScaledWidth = (int)(visibleWidth*widthScale);
        int viewportScaledheight = (int)(visibleHeight*heightScale);

        
        if (wPanel.getComponentCount() == 0) return;
        
        SingleImagePanel ipanel = (SingleImagePanel)wPanel.getComponent(0);

        ipanel.setSelectionLock(true, viewportScaledWidth, viewportScaledheight);

        int usedOffsetX = offsetX - map.getMinX();
        int usedOffsetY = offsetY - map.getMinY();

        int scaledOffsetX = (int)(usedOffsetX * widthScaleUnscaled);
        int scaledOffsetY = (int)(usedOffsetY * heightScaleUnscaled);

        ipanel.setSelection(scaledOffsetX,
                            scaledOffsetY,
                            viewportScaledWidth,
                            viewportScaledheight);


        ((CSAMainFrame)Global.mMainWindow).correctGarbledDisplay();
    }

    /**
     * Leaving sprite mode drops the sprite selection; the repaint switches the preview to the tile
     * in either direction.
     */
    public void setSpriteEditMode(boolean b) {
        mInSpriteEditMode = b;
        if (!b) selectSprite = -1;
        updateNeeded(true);
    }

    public boolean isSpriteSelected() {
        return (selectSprite != -1);
    }

    public int getSelectedSpriteNo() {
        return selectSprite;
    }
    public int getSelectedSpriteLayerNo() {
        return selectLayer;
    }


    /**
     * Returns null for empty tiles and for tiles whose tileset-and-name id equals the fog id, so
     * only real non-fog neighbours are re-evaluated.
     */
    Tile checkTile(Tile tile, String fogID) {
        if (tile != null) {
                if (tile.isEmptyTile()) {
                    tile = null;
                } else {
                    String tileID = tile.getData().getTileSetFileName() + "_" + tile.getData().getName();
                    if (fogID.equals(tileID)) tile = null;
                }
        }
        return tile;
    }


    /**
     * Clears a square of (2*radius - 1) cells per side around (x, y), stepping by the size of the
     * tile found there. Example: radius 2 with 32-pixel tiles covers x - 32 to x + 32, that is 3 x
     * 3 cells. A radius below 1 clears nothing.
     */
    public void liftFog(int x, int y, int radius) {

        Tile source = map.getCurrentLayer().isTileOnPosition(x, y, true);

        if (source == null) return;

        if (radius == 1) {
            liftFog(x, y);
            return;
        }


        int width = source.getMaxWidthUnscaled();
        int height = source.getMaxHeightUnscaled();

        int offsetMul = radius-1;
        int nx,ny;
        for (ny=y-offsetMul*height;ny<=y+offsetMul*height;ny+=height) {
            for (nx=x-offsetMul*width;nx<=x+offsetMul*width;nx+=width) {
                liftFog(nx,ny);
            }
        }
    }

    /**
     * Acts only when the tile at (x, y) is the layer's fog tile. It is replaced by an empty tile
     * of the same size, then the centre and its non-fog neighbours get their transitions
     * recomputed. ISO and irregular layers stop after the clearing with a message.
     */
    public void liftFog(int x, int y) {
        Tile source = map.getCurrentLayer().isTileOnPosition(x, y, true);

        if (source  == null) return;

        if (source.isEmptyTile()) return;

        String fogID = map.getCurrentLayer().getData().getFogFileName() + "_" + map.getCurrentLayer().getData().getFogName();
        String tileID = source.getData().getTileSetFileName() + "_" + source.getData().getName();
        if (!fogID.equals(tileID)) return;

        // prio from the original tile...
        int parentPrio = source.getData().getTransitionPriority();

        Tile tile = new EmptyTile(source.getMaxWidthUnscaled(),source.getMaxHeightUnscaled());
        tile.toString();

        map.getCurrentLayer().replaceTileAt(source, tile, false, true);


        if (map.getCurrentLayer().getData().mISOBlockWrap) {
            ShowInfoDialog.showInfoDialog("Fog - ISO Transition not supported - yet!");
            return;
        }

        if (!map.getCurrentLayer().getData().misRegularGrid) {
            ShowInfoDialog.showInfoDialog("Fog - Transition only supported with regular FOG-layer.");
            return;
        }


        ArrayList<Tile> testTranstionTiles = new ArrayList<Tile>();

        Layer layer = map.getCurrentLayer();

        boolean considerWrapping = true;
        Tile tC = tile;
        Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
        tN = checkTile(layer.has_N_Neighbour(tile, considerWrapping), fogID);
        tS = checkTile(layer.has_S_Neighbour(tile, considerWrapping), fogID);
        tW = checkTile(layer.has_W_Neighbour(tile, considerWrapping), fogID);
        tE = checkTile(layer.has_E_Neighbour(tile, considerWrapping), fogID);

        tNW = checkTile(layer.has_NW_Neighbour(tile, considerWrapping), fogID);
        tNE = checkTile(layer.has_NE_Neighbour(tile, considerWrapping), fogID);
        tSW = checkTile(layer.has_SW_Neighbour(tile, considerWrapping), fogID);
        tSE = checkTile(layer.has_SE_Neighbour(tile, considerWrapping), fogID);


        if (tC != null) testTranstionTiles.add(tC);
        if (tS != null) testTranstionTiles.add(tS);
        if (tN != null) testTranstionTiles.add(tN);
        if (tW != null) testTranstionTiles.add(tW);
        if (tE != null) testTranstionTiles.add(tE);
        if (tNE != null) testTranstionTiles.add(tNE);
        if (tNW != null) testTranstionTiles.add(tNW);
        if (tSW != null) testTranstionTiles.add(tSW);
        if (tSE != null) testTranstionTiles.add(tSE);


        doReplacementTransitionsNew(map.getCurrentLayer(), testTranstionTiles, parentPrio, source);
        setMapChanged(true,true);
        updateNeeded(true);

    }


    /**
     * Recomputes each listed tile in place from its fog neighbours (non-empty with the fog
     * priority), using the edge and corner numbering of doArtifactTransition but without dropping
     * diagonals. The edge child replaces the tile and the corner child follows with done passed as
     * replaceTileAt's add flag.
     */
    public void doReplacementTransitionsNew(Layer originLayer, ArrayList<Tile> tiles, int orgPrio, Tile originTile) {

        boolean considerWrapping = true;

        if (originLayer.getData().mISOBlockWrap) {
            return;
        }

        Tile toReplace;
        int width, height, x, y;

        for (int t=0;t<tiles.size();t++) {
            toReplace = tiles.get(t);

            width = toReplace.getMaxWidthUnscaled();
            height = toReplace.getMaxHeightUnscaled();
            x = toReplace.getX();
            y = toReplace.getY();

            toReplace.getData().getTransitionPriority();

            Tile tN, tS, tW, tE, tNW, tNE, tSW, tSE;
            tN = originLayer.isTileOnPosition(x+1,y-1,considerWrapping);
            tS = originLayer.isTileOnPosition(x+1,y+1+height,considerWrapping);
            tW = originLayer.isTileOnPosition(x-1,y+1,considerWrapping);
            tE = originLayer.isTileOnPosition(x+1+width,y+1,considerWrapping);

            tNW = originLayer.isTileOnPosition(x-1,y-1,considerWrapping);
            tNE = originLayer.isTileOnPosition(x+1+width,y-1,considerWrapping);
            tSW = originLayer.isTileOnPosition(x-1,y+1+height,considerWrapping);
            tSE = originLayer.isTileOnPosition(x+1+width,y+1+height,considerWrapping);

            boolean N = ((tN != null)&&(!tN.isEmptyTile())&&(tN.getData().getTransitionPriority() == orgPrio));
            boolean S = ((tS != null)&&(!tS.isEmptyTile())&&(tS.getData().getTransitionPriority() == orgPrio));
            boolean W = ((tW != null)&&(!tW.isEmptyTile())&&(tW.getData().getTransitionPriority() == orgPrio));
            boolean E = ((tE != null)&&(!tE.isEmptyTile())&&(tE.getData().getTransitionPriority() == orgPrio));
            boolean NE = ((tNE != null)&&(!tNE.isEmptyTile())&&(tNE.getData().getTransitionPriority() == orgPrio));
            boolean NW = ((tNW != null)&&(!tNW.isEmptyTile())&&(tNW.getData().getTransitionPriority() == orgPrio));
            boolean SE = ((tSE != null)&&(!tSE.isEmptyTile())&&(tSE.getData().getTransitionPriority() == orgPrio));
            boolean SW = ((tSW != null)&&(!tSW.isEmptyTile())&&(tSW.getData().getTransitionPriority() == orgPrio));

            boolean westEdge = false;
            if (NW && SW && W) westEdge = true;
            boolean eastEdge = false;
            if (NE && SE && E) eastEdge = true;
            boolean southEdge = false;
            if (SE && SW && S) southEdge = true;
            boolean northEdge = false;
            if (NE && NW && N) northEdge = true;

            if (W) westEdge = true;
            if (E) eastEdge = true;
            if (S) southEdge = true;
            if (N) northEdge = true;

            int edgeTileNumber = 0;
            if (westEdge) edgeTileNumber += 1;
            if (northEdge) edgeTileNumber += 2;
            if (eastEdge) edgeTileNumber += 4;
            if (southEdge) edgeTileNumber += 8;

            boolean NECorner = false;
            if (!northEdge && !eastEdge && NE) NECorner = true;
            boolean SECorner = false;
            if (!southEdge && !eastEdge && SE) SECorner = true;
            boolean NWCorner = false;
            if (!northEdge && !westEdge && NW) NWCorner = true;
            boolean SWCorner = false;
            if (!southEdge && !westEdge && SW) SWCorner = true;

            int cornerTileNumber = 0;
            if (NWCorner) cornerTileNumber += 1;
            if (NECorner) cornerTileNumber += 2;
            if (SECorner) cornerTileNumber += 4;
            if (SWCorner) cornerTileNumber += 8;

            boolean done = false;
            Tile nTile = toReplace;
            if (edgeTileNumber != 0) {
                nTile = replaceTranistionTile(originLayer, originTile, x, y, edgeTileNumber, toReplace, done);
                // A blank edge child places nothing; the corner child then replaces the tile itself.
                done = (nTile != null);
                if (!done) nTile = toReplace;
            }
            if (cornerTileNumber != 0) {
                cornerTileNumber += 16;
                replaceTranistionTile(originLayer, originTile, x, y, cornerTileNumber, nTile, done);
                done = true;
            }
            // no fog neighbour left: clear the position
            if ((edgeTileNumber == 0) && (cornerTileNumber == 0) && (!toReplace.isEmptyTile())) {
                replaceTranistionTile(originLayer, originTile, x, y, 0, nTile, done);
            }
        }
    }

    /**
     * Number 0 places an empty tile of the same size; otherwise the named child from the tileset
     * pool. A blank name returns null and changes nothing. The new tile takes the scale of the
     * tile it replaces.
     */
    Tile replaceTranistionTile(Layer originLayer, Tile originTile, int x, int y, int number, Tile toReplace, boolean add) {
        Tile ntile = new EmptyTile(toReplace.getMaxWidthUnscaled(), toReplace.getMaxHeightUnscaled());
        if (number != 0) {
            String name = originTile.getData().getTransitionChildrenNames().elementAt(number);
            if (name.trim().length() == 0) return null;

            String filename = originTile.getData().getTileSetFileName();
            if (!poolname.equals("Tile"+File.separator+filename+".xml")) {
                poolname = "Tile"+File.separator+filename+".xml";
                mTileDataPool = new TileDataPool(poolname,true);
            }

            TileData tdata = mTileDataPool.getHashMap().get(name);
            ntile = new Tile(tdata);
        }
        originLayer.replaceTileAt(toReplace, ntile, add, true);
        ntile.setScalePercent(toReplace.getScalePercent());
        return ntile;
    }

}
