/*
 * Edits tile maps in a Swing panel: it holds the map under edit (currentMap), draws it through
 * mapPanel, and offers palettes of tiles, composite tiles and sprites that are read from XML
 * pools. Mouse events on the map reach an anonymous MapListener. mousePositionChanged records in
 * selectionLayerNo, selectionTileNo and selectionSpriteNo what lies under the cursor, and
 * mouseButtonChanged then places, erases, picks or lifts fog using those fields, so a position
 * event must come before the click that relies on it. The counter mClassSetting is raised around
 * every programmatic change to a combo box, the slider or the grid fields, so that their handlers
 * return at once instead of reloading data. Map, layer and grid records are copied between the
 * form fields and MapData, LayerData and GridSettingsData by paired read and set methods before
 * they are saved to their pools.
 */
package csa.tiletools.map;
import csa.Global;
import csa.config.Configuration;
import csa.gui.CSAMainFrame;
import csa.gui.ImageCache;
import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;
import csa.gui.Windowable;
import csa.gui.components.CSAInternalFrame;
import csa.gui.components.CSAView;
import csa.gui.components.ModalInternalFrame;
import csa.gui.dialogs.InternalFrameFileChoser;
import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.ImageSequence;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.graphics.MustSaveAsOneDialog;
import csa.tiletools.script.ExportFrame;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.sprites.SpriteData;
import csa.tiletools.sprites.SpriteDataPool;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityImage;
import csa.util.UtilityString;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Windowable lets the host hand this panel its CSAView and menu item; closing() releases the image
 * components and the map panel through deinit.
 */
@SuppressWarnings("serial")
public class MapEdit extends JPanel implements Windowable {

    // ---------------------------------------------------------------------
    private GridSettingsDataPool mGridSettingsDataPool;
    /**
     * Grid settings shown in the Grid tab; replaced by pool lookups in setMapSelectedGrid and the
     * grid combo, and refilled from the fields by readGridAllToCurrent before saving or before it
     * is given to mapPanel.
     */
    private GridSettingsData mGridSettingsData = new GridSettingsData();
    ///////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ///////////////////////////////////////////////////////////////////////////

    private MapData mMapData = new MapData();
    /**
     * Stored maps, looked up by the name picked in jComboBoxMapName; save, save as new and delete
     * write it back with save().
     */
    private MapDataPool mMapDataPool;
    /**
     * Created on the first press of the "Tile list" button and reused; every tile placement or
     * erase refreshes its list when it exists.
     */
    private TileListForm mTileListForm = null;
    /**
     * The map under edit. New, loading a map and save as new each replace it, and mapPanel must
     * then be given the new instance through setMap or initMapPanel.
     */
    private TMap currentMap = null; // TODO getter and set
    /**
     * Tile last chosen in the tile palette; the tile view shows it, each mouse-button slot clones
     * it, and the fog-of-war button uses it as the fog tile. A click in the composite palette sets
     * it to null.
     */
    private TileData mCurrentTile = null;
    /**
     * Composite tile chosen in the composite palette; a left click on the map places it only while
     * leftMouseTile is null. A click in the tile palette clears it.
     */
    private CompositeTile mCurrentCompositeTile = null;
    /**
     * Layer pool of currentMap; it is read again from the map after reInitLayerPool, removeLayer
     * and joinLayers, so code must not keep an older reference.
     */
    private LayerDataPool mLayerDataPool;
    /**
     * Non-composite tiles of the chosen class, sorted by name; the palette panels are built in
     * this order and carry the tile name, which is how a palette click finds its entry again.
     */
    private Vector<TileData> mCurrentDisplayedTileList = new Vector<TileData>();
    /**
     * Composite tiles of the chosen class wrapped in CompositeTile objects and sorted by name, in
     * the order of the composite palette.
     */
    private Vector<CompositeTile> mCurrentDisplayedCompositeTileList = new Vector<CompositeTile>();
    /**
     * Window given by the host through setParentWindow.
     */
    private CSAView mParent = null;
    /**
     * Menu item given by the host; setMenuItem relabels it.
     */
    private JMenuItem mParentMenuItem = null;
    /**
     * Re-entry counter: while it is above zero the combo, slider and grid handlers return without
     * acting. Every increment is paired with a decrement on each path out, e.g. the fog-of-war
     * handler decrements before its early return; one missing decrement would silence those
     * handlers for the rest of the session.
     */
    private int mClassSetting = 0;
    /**
     * Clone of the tile on the left mouse button, handed to the map panel as its grab tile; set
     * when the palette builds the selected tile's panel and by a left click on a palette tile.
     */
    private TileData leftMouseTile = null;
    /**
     * Clone placed by a plain right click on the map; set by a right click on a palette tile and
     * shown in imageComponentRight.
     */
    private TileData rightMouseTile = null;
    /**
     * Clone placed by Shift+left click; passed as the second tile to mapPanel.setMouseGrabTile
     * together with leftMouseTile.
     */
    private TileData sleftMouseTile = null;
    /**
     * Clone placed by Shift+right click; shown in imageComponentSRight.
     */
    private TileData srightMouseTile = null;
    /**
     * Clone placed by a middle click; shown in imageComponentMiddle.
     */
    private TileData middleMouseTile = null;
    /**
     * Clone placed by Shift+middle click; shown in imageComponentSMiddle.
     */
    private TileData smiddleMouseTile = null;
    /**
     * Layer of the tile or sprite under the cursor, or -1 when there is none; reset on every mouse
     * move and after an erase so a second click without moving does nothing.
     */
    private int selectionLayerNo = -1;
    /**
     * Index within selectionLayerNo of the tile under the cursor, or -1; used by erase and by
     * Alt-click picking.
     */
    private int selectionTileNo = -1;
    /**
     * Index within selectionLayerNo of the sprite under the cursor, or -1; used by sprite erase
     * and right-click editing.
     */
    private int selectionSpriteNo = -1;
    /**
     * Shared trigger timer that drives continuous scrolling through movementCallback.
     */
    final TimingTriggerer timer = TimingTriggerer.getTimer();
    private TileDataPool mTileDataPool = null;
    /**
     * Tile set for the Composite tab; only its entries flagged as composite are listed there.
     */
    private TileDataPool mCompositeTileDataPool = null;

    /**
     * Host callback when the window closes; deinit stops the preview components and the map panel.
     */
    @Override
    public void closing() {
        deinit();
    }

    /**
     * Stores the host view; nothing else here reads it.
     */
    @Override
    public void setParentWindow(CSAView jpv) {
        mParent = jpv;
    }

    /**
     * The host's menu item for this window is relabelled "Map Resourcer".
     */
    @Override
    public void setMenuItem(JMenuItem item) {
        this.mParentMenuItem = item;
        mParentMenuItem.setText("Map Resourcer");
    }

    @Override
    public JMenuItem getMenuItem() {
        return mParentMenuItem;
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    /** Creates new form MapEdit */
    public MapEdit() {

        // Every component must exist before the listener and the pools below touch them.
        initComponents();
        // Timer resolution of 50 matches movementDelay, the interval at which the scroll trigger
        // re-arms itself.
        timer.setResolution(50);

        // The three callbacks are the only link from the map panel back to this editor.
        mapPanel.addMapListerner(new MapListener() {

            // Offsets are read with the "All layers" flag (jCheckBox4), the same flag the scroll
            // buttons use.
            @Override
            public void mapOffsetChanged(MapEvent e) {
                // Shown as "x/y", e.g. "-64/32".
                jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" +
                        mapPanel.getOffsetY(jCheckBox4.isSelected()));
                jLabelCoords.setText(mapPanel.getMouseCoordinatesAsString());
            }

            // Synchronized on the listener, so two position events cannot interleave their updates
            // of the selection fields.
            @Override
            public synchronized void mousePositionChanged(MapEvent e) {
                jLabelCoords.setText(mapPanel.getMouseCoordinatesAsString());

                // Cleared first, so indices from the previous position are never used when nothing
                // lies under the new one.
                selectionLayerNo = -1;
                selectionTileNo = -1;
                selectionSpriteNo = -1;

                // The "Tile" label turns red when the tile on the left button could not go at the
                // nearest hot spot.
                jLabel3.setForeground(Color.black);
                // For a left tile the check runs only when the overlap box is off; with overlap
                // allowed the label stays black even if "One per position" would block it.
                if (leftMouseTile != null) {
                    if ((jCheckBoxLayerAllowTileOverlap.isSelected() == false) && (checkTileOverlap(leftMouseTile,
                            e.nearestHotSpot.x, e.nearestHotSpot.y) == false)) {
                        jLabel3.setForeground(Color.red);
                    }
                } else {
                    // With no left tile, the composite tile is checked whatever the overlap box
                    // says.
                    if ((mCurrentCompositeTile != null) && checkTileOverlap(mCurrentCompositeTile, e.nearestHotSpot.x,
                            e.nearestHotSpot.y) == false) {
                        jLabel3.setForeground(Color.red);
                    }
                }

                // get Tile/Sprite used for Mouse Cursor ---------------------------
                if (inSpriteTab) {
                    // In the sprite tab the first sprite found at the cursor fills the 22x22
                    // preview and is highlighted on the map.
                    ArrayList<Sprite> sprites = mapPanel.getSpritesOnPosition(e.mouseX, e.mouseY);
                    if (sprites.size() > 0) {
                        imageComponentUnderCursor.setSequence(new ImageSequence(
                                getImageSequenceDataForSprite(sprites.get(0).data)));
                        imageComponentUnderCursor.setScaled(true, 22, 22);
                        selectionLayerNo = sprites.get(0).layer;
                        selectionSpriteNo = sprites.get(0).spriteInLayer;
                        mapPanel.highliteSprite(selectionLayerNo, selectionSpriteNo);
                    } else {
                        imageComponentUnderCursor.setSequence(null);
                        mapPanel.highliteSprite(-1, -1);
                    }

                } // end of in Sprite Tab
                else {
                    // Otherwise the first tile at the cursor is previewed and highlighted the same
                    // way.
                    ArrayList<Tile> tiles = mapPanel.getTilesOnPosition(e.mouseX, e.mouseY);
                    if (tiles.size() > 0) {
                        imageComponentUnderCursor.setSequence(new ImageSequence(getImageSequenceDataForTile(tiles.get(0)
                                .getData())));
                        imageComponentUnderCursor.setScaled(true, 22, 22);
                        selectionLayerNo = tiles.get(0).layer;
                        selectionTileNo = tiles.get(0).tileInLayer;
                        mapPanel.highliteTile(selectionLayerNo, selectionTileNo);
                    } else {
                        imageComponentUnderCursor.setSequence(null);
                        mapPanel.highliteTile(-1, -1);
                    }
                } // end of sprites
                // drawing in Sprite Mode
                if (inSpriteTab) {
                    // While a map sprite is selected for editing, the X/Y fields keep its values
                    // and the grab sprite stays put.
                    if (mapPanel.isSpriteSelected()) { // handling MapListener in mouseButtonChanged
                        return;
                    }

                    // The grab sprite follows the cursor: map offset plus the unscaled mouse
                    // position, written to both the fields and mCurrentSprite. The counter
                    // brackets the field updates.
                    mClassSetting++;
                    jTextFieldSpriteX.setText("" + (e.mapXOffset + mapPanel.unscaleIt(e.mouseX)));
                    jTextFieldSpriteY.setText("" + (e.mapYOffset + mapPanel.unscaleIt(e.mouseY)));
                    if (mCurrentSprite != null) {
                        mCurrentSprite.setX(e.mapXOffset + mapPanel.unscaleIt(e.mouseX));
                        mCurrentSprite.setY(e.mapYOffset + mapPanel.unscaleIt(e.mouseY));
                    }
                    mClassSetting--;
                }

            }

            @Override
            public void mouseButtonChanged(MapEvent e) {
                // handling Sprites
                if (inSpriteTab) {
                    // Sprite erase: the erase toggle or Ctrl removes the sprite found by the last
                    // mouse move.
                    if (jToggleButtonSetErase.isSelected() || e.orgMouseEvent.isControlDown()) {
                        if (selectionLayerNo == -1) {
                            return;
                        }
                        mapPanel.deleteSprite(selectionLayerNo, selectionSpriteNo);
                        // Cleared so a repeated click on the same spot before the next move is
                        // ignored.
                        selectionLayerNo = -1;
                        return;
                    }
                    // Left click places the grab sprite, or, when a map sprite is being edited,
                    // ends that edit instead.
                    if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) {
                        if (mCurrentSprite == null) {
                            return;
                        }
                        // Ending an edit deselects the map sprite and reselects the palette entry
                        // so the grab sprite comes back.
                        if (mapPanel.isSpriteSelected()) {
                            mapPanel.selectSprite(-1, -1);
                            // The current panel is cleared before selectSprite because
                            // selectSprite does nothing when handed the panel it already has.
                            JPanel panel = currentSelectedSpriteImagePanel;
                            currentSelectedSpriteImagePanel = null;
                            selectSprite(panel);
                            return;
                        }
                        // addSprite also disables the Apply button, since the new sprite is not
                        // the edited one.
                        addSprite(mCurrentSprite);
                        mapPanel.updateNeeded(true);
                        return;
                    }
                    // Right click starts editing the sprite under the cursor: its sprite file and
                    // class are loaded into the palette and its stored values fill the sprite
                    // fields.
                    if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON3) {
                        if (selectionLayerNo == -1) {
                            return;
                        }
                        if (selectionSpriteNo == -1) {
                            return;
                        }

                        // The grab sprite is dropped so it does not follow the cursor while the
                        // map sprite is edited.
                        mapPanel.setMouseGrabSprite(null);
                        if (mCurrentSprite != null) {

                        }
                        // selectSprite on the panel returns the map sprite; its data name the
                        // sprite pool and class to show.
                        Sprite sprite = mapPanel.selectSprite(selectionLayerNo, selectionSpriteNo);

                        // Setting the file and loading the collection rebuilds the sprite palette
                        // for that pool.
                        jTextFieldSpriteFile.setText(sprite.data.getPoolName());
                        loadSpriteCollection();
                        jComboBoxSpriteKlasse.setSelectedItem(sprite.data.getCClass());

                        mapPanel.setMouseGrabSprite(null);
                        mapPanel.selectSprite(selectionLayerNo, selectionSpriteNo);

                        // Assigned after loadSpriteCollection, because rebuilding the palette sets
                        // mCurrentSprite to the palette's own selection.
                        mCurrentSprite = sprite;
                        setCurrentSpriteInfo();

                        // Read from the sprite before the combos are touched, since
                        // setCurrentSpriteInfo above has just reset the action combo to its first
                        // entry.
                        String action = mCurrentSprite.getActiveAction();
                        String direction = mCurrentSprite.getActiveDirection();
                        Layer layer = currentMap.getLayer(selectionLayerNo);
                        // Guarded so the combo handlers do not call setActiveActionDirection while
                        // the stored values are shown.
                        mClassSetting++;

                        jComboBoxAction.setSelectedItem(action);
                        jComboBoxActionSpriteDirection.setSelectedItem(direction);

                        // X and Y come from the start position stored in the layer for this
                        // sprite.
                        jTextFieldSpriteX.setText("" + layer.getSpriteStartX(selectionSpriteNo));
                        jTextFieldSpriteY.setText("" + layer.getSpriteStartY(selectionSpriteNo));
                        jComboBoxCoordinator.setSelectedItem(layer.getCoordinatorName(selectionSpriteNo));
                        mClassSetting--;
                        // Apply now writes the fields back to this sprite through
                        // jButtonSpriteChangesActionPerformed.
                        jButtonSpriteChanges.setEnabled(true);
                        fillExample();

                        return;
                    }
                }

                // Tiles ----------------------------
                if (e.orgMouseEvent.isAltDown()) {
                    // Alt-click picks the tile under the cursor as found by the last mouse move;
                    // nothing is picked when there is none.
                    if (selectionLayerNo == -1) {
                        return;
                    }
                    // The tile is read from the map so its tile set file, class and name can be
                    // shown in the palette.
                    Layer layer = currentMap.mLayers.get(selectionLayerNo);
                    Tile tile = layer.mTiles.get(selectionTileNo);
                    jTextFieldTileFile.setText(tile.getData().getTileSetFileName());
                    // Reloads the pool and class list for that file; then the class is selected
                    // and the palette rebuilt with this tile highlighted, which also makes it the
                    // left tile.
                    jTextFieldTileFileActionPerformed(null);
                    jComboBoxTileKlasse.setSelectedItem(tile.getData().getCClass());
                    resetActiveTileList(tile.getData().mName);
                    return;
                }

                // Fog lifting takes priority over placing tiles when "Lift fog on click" is ticked
                // and the current layer's purpose is "FOG".
                if (jCheckBoxlightOnClick.isSelected()
                        && currentMap.getCurrentLayer().getData().mpurposeTyp.equals("FOG")) {
                    if ((e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) || (e.draging)) {
                        // Radius read from the Fog tab through UtilityString.IntX with 2 as its
                        // second argument; a left click or a drag lifts fog around the nearest hot
                        // spot.
                        int radius = UtilityString.IntX(jTextFieldRadius.getText(), 2);
                        mapPanel.liftFog(e.nearestHotSpot.x, e.nearestHotSpot.y, radius);
                        return;
                    }
                }

                // Tile erase: the erase toggle or Ctrl removes the tile found by the last move,
                // then the tile list and size fields are refreshed.
                if (jToggleButtonSetErase.isSelected() || e.orgMouseEvent.isControlDown()) {
                    if (selectionLayerNo == -1) {
                        return;
                    }
                    mapPanel.deleteTile(selectionLayerNo, selectionTileNo);
                    selectionLayerNo = -1;
                    selectionTileNo = -1;
                    if (mTileListForm != null) {
                        mTileListForm.updateTileList();
                    }
                    updateLayerSize();
                    return;
                }
                // From here on the click places tiles, so the selection from the last move is
                // dropped.
                selectionLayerNo = -1;
                selectionTileNo = -1;

                // A drag counts as a left click, so dragging paints the left tile (or Shift tile)
                // at each hot spot reached.
                if ((e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) || (e.draging)) {
                    // Shift selects the second set of slots; an empty Shift slot places nothing.
                    if (e.orgMouseEvent.isShiftDown()) {
                        if (sleftMouseTile == null) {
                            return;
                        }
                        addTile(sleftMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    } else {
                        // With no left tile, a composite tile is placed instead when one is
                        // chosen.
                        if (leftMouseTile == null) {
                            if (mCurrentCompositeTile != null) {
                                addTile(mCurrentCompositeTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                                mapPanel.updateNeeded(true);
                            }
                            return;
                        }
                        addTile(leftMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    }
                }
                // Right and middle buttons place their own slots; a drag only places through the
                // left branch above.
                if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON3) {
                    if (e.orgMouseEvent.isShiftDown()) {
                        if (srightMouseTile == null) {
                            return;
                        }
                        addTile(srightMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    } else {
                        if (rightMouseTile == null) {
                            return;
                        }
                        addTile(rightMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    }
                }
                if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON2) {
                    if (e.orgMouseEvent.isShiftDown()) {
                        if (smiddleMouseTile == null) {
                            return;
                        }
                        addTile(smiddleMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    } else {
                        if (middleMouseTile == null) {
                            return;
                        }
                        addTile(middleMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    }
                }

                // The tile list window, when open, shows the new tiles after every click that
                // reaches this point.
                if (mTileListForm != null) {
                    mTileListForm.updateTileList();
                }
            }
        });

        // Pool files are resolved under "Maps" in Global.mBaseDir.
        mMapDataPool = new MapDataPool("Maps" + File.separator + "MapData.xml");
        // Fills the map combo with nothing selected, so no map is loaded at start.
        resetMapConfigPool();

        // Aktuelles Kartenobjekt ----------------------------------------------------
        currentMap = new TMap();
        // The editor starts on a fresh map; its data and layer pool become this editor's.
        mMapData = currentMap.getData();
        mLayerDataPool = currentMap.getLayerPool();
        mapPanel.setMap(currentMap);

        // GridSettingsData ----------------------------
        mGridSettingsDataPool = new GridSettingsDataPool("Maps" + File.separator + "GridSettingsData.xml");
        // Fills the grid combo with nothing selected.
        resetGridConfigPool();

        // LayerTable
        MouseAdapter ma = null;
        // Removing a null listener has no effect; the table gets one listener below.
        jTableLayer.removeMouseListener(ma);
        // Double clicks are detected in mousePressed through the click count and handled by
        // mousePressedOnTable.
        ma = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                mousePressedOnTable(e);
            }
        };
        // The name field is still empty here, so initLayersFromMap takes its empty-map path and
        // the new map gets a first layer.
        jTableLayer.addMouseListener(ma);

        // ausfuehren
        initLayersFromMap();
    }

    // Karten-Combobox aus dem MapData-Pool fuellen
    private void resetMapConfigPool() {
        // Rebuilds the map combo from the pool values in the pool map's iteration order; guarded
        // so removing and adding items does not load a map.
        mClassSetting++;
        // Maps- combobox fuellen
        int i = 0;
        Collection<MapData> colC = mMapDataPool.getHashMap().values();
        Iterator<MapData> iterC = colC.iterator();

        // Aufbau der jcombobox
        jComboBoxMapName.removeAllItems();
        while (iterC.hasNext()) {
            MapData item = iterC.next();
            jComboBoxMapName.addItem(item.mName);
            i++;
        }
        // No selection, so the combo handler does not fire a load.
        jComboBoxMapName.setSelectedIndex(-1);
        mClassSetting--;
    }

    // Kartenobjekt Layer-Collection initialisieren
    void initLayersFromMap() {
        // An empty name field means a new map: a fresh TMap is made and given to the panel.
        // Otherwise currentMap is rebuilt from mMapData, and the caller gives it to the panel
        // through initMapPanel.
        if (jTextFieldMapName.getText().trim().length() == 0) {
            currentMap = new TMap();
            mMapData = currentMap.getData();
            mLayerDataPool = currentMap.getLayerPool();
            mapPanel.setMap(currentMap);
            clearAllLayerData();
            resetLayerConfigPool();
            // setSelectedLayer creates a first layer when the map has none, so a map always leaves
            // here with at least one layer.
            setSelectedLayer("", 0);
            setMapSelectedGrid();
            initLayerTable();
            return;
        }

        // currentmap
        currentMap = new TMap(mMapData);
        mLayerDataPool = currentMap.getLayerPool();

        clearAllLayerData();
        resetLayerConfigPool();
        setSelectedLayer("", 0);
        setMapSelectedGrid();

        initLayerTable();
        updateLayerSize();

    }

    /**
     * The table model reads currentMap on every call, so it follows later map replacements; a new
     * model is installed after layer lists change so the table refreshes.
     */
    void initLayerTable() {
        // Four columns: layer number, name, visibility and whether the row is the current layer.
        TableModel lModel = new AbstractTableModel() {

            @Override
            public String getColumnName(int col) {
                if (col == 0) {
                    return "Depth";
                }
                if (col == 1) {
                    return "Name";
                }
                if (col == 2) {
                    return "Visible";
                }
                if (col == 3) {
                    return "Active";
                }
                return "";
            }

            @Override
            public int getRowCount() {
                // One row per layer of the current map, in map order.
                return currentMap.getCurrentLayers().size();
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return currentMap.getCurrentLayers().get(row).getData().mLayerNumber;
                }

                if (col == 1) {
                    return currentMap.getCurrentLayers().get(row).getData().mLayerName;
                }

                if (col == 2) {
                    return currentMap.getCurrentLayers().get(row).getData().misVisible;
                }

                if (col == 3) {
                    // True for exactly one row, the current layer.
                    return ((row) == currentMap.getCurrentLayerNo());
                }

                return "";
            }

            // Only visibility can be edited in place; the current layer changes by double click.
            @Override
            public boolean isCellEditable(int row, int col) {
                if (col == 2) {
                    return true;
                }
                return false;
            }

            // The Boolean class makes JTable draw check boxes in the last two columns.
            @Override
            public Class getColumnClass(int col) {
                if (col == 0) {
                    return Integer.class;
                }
                if (col == 1) {
                    return String.class;
                }
                if (col == 2) {
                    return Boolean.class;
                }
                if (col == 3) {
                    return Boolean.class;
                }
                return String.class;
            }

            // Only column 2 is editable, so the value is always the visibility Boolean.
            @Override
            public void setValueAt(Object value, int row, int col) {
                if (value == null) {
                    return;
                }
                Boolean b = (Boolean) value;
                // The current layer cannot be hidden; unticking it is ignored.
                if (currentMap.getCurrentLayerNo() == row) {
                    return;
                }
                // The flag is written straight to the layer data and the panel redraws.
                currentMap.getCurrentLayers().get(row).getData().misVisible = b.booleanValue();
                mapPanel.visibilityChanged();
                this.fireTableCellUpdated(row, col);
            }
        };

        jTableLayer.setModel(lModel);
        // JTable keeps its own renderers for Number and Boolean columns, so this one paints the
        // Name column: grey for the current layer, white otherwise.
        jTableLayer.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, color, isSelected, hasFocus, row, column);
                if (row == currentMap.getCurrentLayerNo()) {
                    setBackground(Color.lightGray);
                } else {
                    setBackground(Color.WHITE);
                }
                return this;
            }
        });

    }

    /**
     * Stops the preview components and the map panel when the window closes.
     */
    public void deinit() {
        imageComponentLeft.deinit();
        imageComponentRight.deinit();
        imageComponentSLeft.deinit();
        imageComponentSRight.deinit();
        mapPanel.deinit();
    }


    /**
     * Chooses a tile set file from "xml/Tile" and loads it as if the name had been typed.
     */
    private void jButtonFileSelect1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFileSelect1ActionPerformed

        InternalFrameFileChoser fc = new InternalFrameFileChoser();

        fc.setCurrentDirectory(new File("xml"+File.separator+"Tile"));

        FileNameExtensionFilter filter = new FileNameExtensionFilter(        
        "xml", "xml");        
        fc.setFileFilter(filter);

        // The dialog is shown over the main frame; anything but approval leaves the field
        // unchanged.
        int result = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());

        if ( result != JFileChooser.APPROVE_OPTION ) return;

        String name = fc.getSelectedFile().getName();

        // The field holds the bare name, the file name with ".xml" replaced by the empty string,
        // e.g. "forest.xml" gives "forest".
        jTextFieldTileFile.setText(UtilityString.replace(name,".xml",""));

        jTextFieldTileFileActionPerformed(null);

}//GEN-LAST:event_jButtonFileSelect1ActionPerformed

    /**
     * Builds the tile pool from "Tile/<field>.xml"; an empty field leaves the pool as it was.
     */
    public void loadTileMap(){

        String file = jTextFieldTileFile.getText().trim();
        if ( file.length() == 0 ) return;

        mTileDataPool = new TileDataPool(
                        "Tile"+File.separator
                        +file+".xml");

        if ( mTileDataPool == null ) return;


        //////////////////////////////////////////////////////
        // Eintragen der Karten in die Indextabelle
        //////////////////////////////////////////////////////

         fillTileList();

    }

	void fillTileList(){
	}

    /**
     * Refills the tile class combo and rebuilds the palette. With select true the class named
     * klasseToSet is chosen ignoring case, or the first class when klasseToSet is empty or not
     * found; with select false nothing is chosen. E.g. classes [Grass, Water] and klasseToSet
     * "water" select Water; "Lava" selects Grass.
     */
    private void resetTileConfigPool(boolean select, String klasseToSet, String tileToSet){

        // removeAllItems fires the combo's action handler, so it runs under the counter.
        mClassSetting++;
        jComboBoxTileKlasse.removeAllItems();
        mClassSetting--;

        // With no pool the combo stays empty and the palette is not rebuilt.
        if ( mTileDataPool == null ) return;

        mClassSetting++;

        // Class names come from the pool's class map, in its iteration order.
        Collection<String> collectionKlasse = mTileDataPool.getKlassenHashMap().values();
        Iterator<String> iterKlasse = collectionKlasse.iterator();

        int i = 0;
        String klasse = "";

        while ( iterKlasse.hasNext() ){

            String item = iterKlasse.next();
            jComboBoxTileKlasse.addItem(item);

            if ( select ){
                if ( klasseToSet.length() == 0 ){
                    if ( i == 0 ){
                        jComboBoxTileKlasse.setSelectedIndex(i);
                        klasse = item;
                    }
                }
                else if ( klasseToSet.equalsIgnoreCase(item) == true ){
                    jComboBoxTileKlasse.setSelectedIndex(i);
                    klasse = item;
                }
            }

            i++;
        }

        // Fallback when no name matched: the first class.
        if ( ( select ) && ( klasse.length() == 0 ) && ( jComboBoxTileKlasse.getItemCount() > 0 ) ){
            jComboBoxTileKlasse.setSelectedIndex(0);
        }

        if ( !select ) jComboBoxTileKlasse.setSelectedIndex(-1);
        
        // The counter is back down before the palette is rebuilt, which raises it itself where
        // needed.
        mClassSetting--;

        // tileToSet names the tile to highlight; an empty name highlights the first tile.
        resetActiveTileList(tileToSet);

    }

	/**
	 * Same rules as resetTileConfigPool, applied to the composite class combo and the composite
	 * pool.
	 */
	private void resetCompositeTileConfigPool(boolean select, String klasseToSet, String tileToSet){

        mClassSetting++;
        jComboBoxTileKlasse1.removeAllItems();
        mClassSetting--;

        if ( mCompositeTileDataPool == null ) return;

        mClassSetting++;

        Collection<String> collectionKlasse = mCompositeTileDataPool.getKlassenHashMap().values();
        Iterator<String> iterKlasse = collectionKlasse.iterator();

        int i = 0;
        String klasse = "";

        while ( iterKlasse.hasNext() ){

            String item = iterKlasse.next();
            jComboBoxTileKlasse1.addItem(item);

            if ( select ){
                if ( klasseToSet.length() == 0 ){
                    if ( i == 0 ){
                        jComboBoxTileKlasse1.setSelectedIndex(i);
                        klasse = item;
                    }
                }
                else if ( klasseToSet.equalsIgnoreCase(item) == true ){
                    jComboBoxTileKlasse1.setSelectedIndex(i);
                    klasse = item;
                }
            }

            i++;
        }

        if ( ( select ) && ( klasse.length() == 0 ) && ( jComboBoxTileKlasse1.getItemCount() > 0 ) ){
            jComboBoxTileKlasse1.setSelectedIndex(0);
        }

        if ( !select ) jComboBoxTileKlasse1.setSelectedIndex(-1);

        mClassSetting--;

        // Rebuilds the composite palette for the chosen class with tileToSet highlighted.
        resetActiveCompositeTileList(tileToSet);

    }

	/**
	 * Trimmed name of the chosen tile class, or "" when none is chosen.
	 */
	String getTileClass(){
		String klasseName = "";
        if ( jComboBoxTileKlasse.getSelectedIndex() != -1 ){
           klasseName = jComboBoxTileKlasse.getSelectedItem().toString().trim();
        }
		return klasseName;
	}

	/**
	 * Trimmed name of the chosen composite class, or "" when none is chosen.
	 */
	String getCompositeTileClass(){
		String klasseName = "";
        if ( jComboBoxTileKlasse1.getSelectedIndex() != -1 ){
           klasseName = jComboBoxTileKlasse1.getSelectedItem().toString().trim();
        }
		return klasseName;
	}

	TileDataPool getTilePool(){
		return mTileDataPool;
	}

	TileDataPool getCompositeTilePool(){
		return mCompositeTileDataPool;
	}

    /**
     * Collects the non-composite tiles of the chosen class, sorts them by name and lays out the
     * palette with selectName highlighted.
     */
    void resetActiveTileList(String selectName){

			// The list is replaced, not cleared, so no old entry survives a class change.
			mCurrentDisplayedTileList = new Vector<TileData>();
			String klasseName = getTileClass();
			TileDataPool pool = getTilePool();
            // With no pool the list stays empty and the palette keeps its old panels.
            if ( pool == null ) return;

            Collection<TileData> colDk = pool.getMapForKlasse(klasseName).values();
            Iterator<TileData> iterDk = colDk.iterator();

            Vector<String> names = new Vector<String>();

            while (iterDk.hasNext() == true) {

                 TileData deck = iterDk.next();
                 
                 // Composite entries of the same pool are listed only in the Composite tab.
                 if ( deck.getIsCompositeTile() == true ) continue;

                 mCurrentDisplayedTileList.addElement(deck);
                 names.addElement(deck.mName);

            }

            Collections.sort(names,new Comparator<String>(){
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            // String.compareTo orders by character code, so "Wall" sorts before "grass".
            Collections.sort(mCurrentDisplayedTileList,new Comparator<TileData>(){
                public int compare(TileData s1, TileData s2) {
                    return s1.mName.compareTo(s2.mName);
                }
            });

            setAllActiveTiles(selectName);

    }

    /**
     * Palette panel with the orange border; reset to null before each rebuild and set again when
     * the selected tile's panel is built.
     */
    JPanel currentSelectedTileImagePanel = null;
    
    /**
     * Same as resetActiveTileList, but keeps only composite entries and wraps each in a new
     * CompositeTile.
     */
    void resetActiveCompositeTileList(String selectName){

            mCurrentDisplayedCompositeTileList = new Vector<CompositeTile>();
            String klasseName = getCompositeTileClass();
			TileDataPool pool = getCompositeTilePool();
            if ( pool == null ) return;

            Collection<TileData> colDk = pool.getMapForKlasse(klasseName).values();
            Iterator<TileData> iterDk = colDk.iterator();

            Vector<String> names = new Vector<String>();

            while (iterDk.hasNext() == true) {

                 TileData deck = iterDk.next();

                 // Plain tiles are skipped here; they belong to the Tiles tab.
                 if ( deck.getIsCompositeTile() == false ) continue;

                 // A fresh CompositeTile is built per entry on every rebuild.
                 mCurrentDisplayedCompositeTileList.addElement(new CompositeTile(deck));
                 names.addElement(deck.mName);

            }

            Collections.sort(names,new Comparator<String>(){
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            // Sorted by the wrapped data's name, the same order as the composite palette.
            Collections.sort(mCurrentDisplayedCompositeTileList,new Comparator<CompositeTile>(){
                public int compare(CompositeTile s1, CompositeTile s2) {
                    return s1.getData().mName.compareTo(s2.getData().mName);
                }
            });

            setAllActiveCompositeTiles(selectName);

    }

    /**
     * Rebuilds the tile palette in a null-layout panel: panels of 52x52 at a pitch of 57 pixels,
     * filled top to bottom three to a column, then left to right. The tile named selectName, or
     * the first tile, gets the orange border, becomes mCurrentTile and, when it has images, the
     * left-button tile.
     */
    void setAllActiveTiles(String selectName){

        // Each palette panel holds its ImageComponent at index 0; deinit stops it before the
        // panels are dropped.
        for (Component c : jPanelIMageCollection1.getComponents())
            ((ImageComponent) ((JPanel) c).getComponent(0)).deinit();
        jPanelIMageCollection1.removeAll();
        currentSelectedTileImagePanel = null;

        // Stays 0 when selectName is absent or empty, so the first tile is highlighted.
        int selected = 0;

        for ( int t = 0; t < mCurrentDisplayedTileList.size(); t++){
            final TileData tileData = mCurrentDisplayedTileList.elementAt(t);
            if ( tileData.mName.equals(selectName) == true ){
                selected = t;
                break;
            }
        }

        // Start corner of the first panel; each column moves x by 57 (52 plus a 5-pixel gap).
        int x = 5;
        int y = 5;

        // Tiles are laid out in columns of three
          for ( int t = 0; t < mCurrentDisplayedTileList.size(); t++){

            // First tile of a column, at the column's top.
            TileData tileData = mCurrentDisplayedTileList.elementAt(t);
            ImageSequenceData iSData = getImageSequenceDataForTile(tileData);
            String name =  tileData.mName;
            
            // A tile without image data still gets an empty panel, so its name can be clicked;
            // when selected it becomes mCurrentTile but not the left tile.
            if ( iSData == null ){

                        JPanel ipanel = new JPanel();

                        if ( t == selected ){
                            currentSelectedTileImagePanel = ipanel;
                            ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
                            mCurrentTile = tileData;
                            mClassSetting++; setCurrentTileInfo(); mClassSetting--;
                        }
                        else {
                            ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
                         }
                        // The panel's name is the tile name that jPanelMouseTileClickedImage looks
                        // up.
                        ipanel.setName(""+name);
                        ipanel.setPreferredSize(new Dimension(52,52));
                        ipanel.setLayout(new BorderLayout());
                        ImageComponent mip = new ImageComponent();
                        ipanel.add(mip,BorderLayout.CENTER);
                        // The listener sits on the image component; the click handler climbs to
                        // its parent panel.
                        mip.addMouseListener(new MouseAdapter() {
                            public void mousePressed(MouseEvent evt) {
                                jPanelMouseTileClickedImage(evt);
                            }
                        });

                        // Null layout: the bounds alone place the panel.
                        ipanel.setBounds(x,y,52,52);
                        jPanelIMageCollection1.add(ipanel);
                        mip.setScaled(true,52,52);
                        mip.setVisible(true);
                        
                        // Moves down one cell: 5, 62, 119 for the three rows.
                        y += 52; y+= 5;
                        
            }
            else {

                        // When the sequence has no base images, no panel is added for this tile
                        // and y does not move.
                        Vector<BaseImageData> data = BaseImageData.toBase(iSData);

                        if ( data.size() > 0 ){

                            Vector<Image> images = new Vector<Image>();
                            for ( int i = 0; i < data.size(); i++){
                                BaseImageData baseImageData = data.elementAt(i);
                                images.addElement(baseImageData.image);
                            }

                        JPanel ipanel = new JPanel();
                        
                        // The selected tile with images is cloned into the left slot, tagged with
                        // the tile set file and given to the panel as grab tile together with the
                        // Shift-left tile.
                        if ( t == selected ){
                            currentSelectedTileImagePanel = ipanel;
                            ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
                            mCurrentTile = tileData;
                            mClassSetting++; setCurrentTileInfo(); leftMouseTile = Tile.cloneTileData(mCurrentTile);
                            if ( leftMouseTile != null ) {
                                leftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                                mapPanel.setMouseGrabTile(
                                new Tile(leftMouseTile),
                                 new Tile(sleftMouseTile));
                                setMouseTile(leftMouseTile,imageComponentLeft);
                            }
                            mClassSetting--;
                        }
                        else {
                            ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
                         }
                        ipanel.setName(""+name);
                        ipanel.setPreferredSize(new Dimension(52,52));
                        ipanel.setLayout(new BorderLayout());
                        ImageComponent mip = new ImageComponent();
                        ipanel.add(mip,BorderLayout.CENTER);

                        // The panel animates the tile's image sequence at its own delay.
                        mip.setSequence(new ImageSequence(iSData));
					    mip.addMouseListener(new MouseAdapter() {
                            public void mousePressed(MouseEvent evt) {
                                jPanelMouseTileClickedImage(evt);
                            }
  					    });

                        ipanel.setBounds(x,y,52,52);
                        jPanelIMageCollection1.add(ipanel);
                        mip.setDelay(iSData.getDelay());
                        mip.setScaled(true,52,52);
                        mip.setVisible(true);
                        
                        y += 52; y+= 5;

                        }

            }

            // Second tile of the column; the loop body handles up to three tiles before the for
            // loop's own increment.
            t++;

            // Ends the column early when the list runs out after the first tile.
            if ( t < mCurrentDisplayedTileList.size() ){

				tileData = mCurrentDisplayedTileList.elementAt(t);
				iSData = getImageSequenceDataForTile(tileData);
				name =  tileData.mName;

				if ( iSData == null ){

								JPanel ipanel = new JPanel();

								// Same handling as the first tile, one row lower.
								if ( t == selected ){
                                    currentSelectedTileImagePanel = ipanel;
									ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
									mCurrentTile = tileData;
									mClassSetting++; setCurrentTileInfo(); mClassSetting--;
								}
								else {
									ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
								}
								ipanel.setName(""+name);
								ipanel.setPreferredSize(new Dimension(52,52));
								ipanel.setLayout(new BorderLayout());
								ImageComponent mip = new ImageComponent();
								ipanel.add(mip,BorderLayout.CENTER);
								mip.addMouseListener(new MouseAdapter() {
									public void mousePressed(MouseEvent evt) {
										jPanelMouseTileClickedImage(evt);
									}
								});

								ipanel.setBounds(x,y,52,52);
								jPanelIMageCollection1.add(ipanel);
								mip.setScaled(true,52,52);
								mip.setVisible(true);

								y += 52; y+= 5;

				}
				else {

								Vector<BaseImageData> data = BaseImageData.toBase(iSData);

								if ( data.size() > 0 ){

									Vector<Image> images = new Vector<Image>();
									for ( int i = 0; i < data.size(); i++){
										BaseImageData baseImageData = data.elementAt(i);
										images.addElement(baseImageData.image);
									}

								JPanel ipanel = new JPanel();

								if ( t == selected ){
                                    currentSelectedTileImagePanel = ipanel;
									ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
									mCurrentTile = tileData;
									// Same left-slot setup as for the first row.
									mClassSetting++; setCurrentTileInfo(); leftMouseTile = Tile.cloneTileData(mCurrentTile); leftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
									mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile)); setMouseTile(leftMouseTile,imageComponentLeft); mClassSetting--;
								}
								else {
									ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
								}
								ipanel.setName(""+name);
								ipanel.setPreferredSize(new Dimension(52,52));
								ipanel.setLayout(new BorderLayout());
								ImageComponent mip = new ImageComponent();
								ipanel.add(mip,BorderLayout.CENTER);
								   
								mip.setSequence(new ImageSequence(iSData));
								mip.addMouseListener(new MouseAdapter() {
									public void mousePressed(MouseEvent evt) {
										jPanelMouseTileClickedImage(evt);
									}
								});

								ipanel.setBounds(x,y,52,52);
								jPanelIMageCollection1.add(ipanel);
								mip.setDelay(iSData.getDelay());
								mip.setScaled(true,52,52);
								mip.setVisible(true);

								y += 52; y+= 5;

								}

				}

				// Third tile of the column, at the bottom row.
				t++;

				// Only reached when a third tile exists; the column reset below is also skipped
				// otherwise.
				if ( t < mCurrentDisplayedTileList.size() ){

								tileData = mCurrentDisplayedTileList.elementAt(t);
								iSData = getImageSequenceDataForTile(tileData);
								name =  tileData.mName;

								if ( iSData == null ){

												JPanel ipanel = new JPanel();

												// Third-row tile, same rules; y is not advanced
												// because the column ends here.
												if ( t == selected ){
                                                    currentSelectedTileImagePanel = ipanel;
													ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
													mCurrentTile = tileData;
													mClassSetting++; setCurrentTileInfo(); mClassSetting--;
												}
												else {
													ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
												}
												ipanel.setName(""+name);
												ipanel.setPreferredSize(new Dimension(52,52));
												ipanel.setLayout(new BorderLayout());
												ImageComponent mip = new ImageComponent();
												ipanel.add(mip,BorderLayout.CENTER);
												mip.addMouseListener(new MouseAdapter() {
													public void mousePressed(MouseEvent evt) {
														jPanelMouseTileClickedImage(evt);
													}
												});

												ipanel.setBounds(x,y,52,52);
												jPanelIMageCollection1.add(ipanel);
												mip.setScaled(true,52,52);
												mip.setVisible(true);


								}
								else {

												Vector<BaseImageData> data = BaseImageData.toBase(iSData);

												// As above, no panel when the sequence has no base
												// images.
												if ( data.size() > 0 ){

													Vector<Image> images = new Vector<Image>();
													for ( int i = 0; i < data.size(); i++){
														BaseImageData baseImageData = data.elementAt(i);
														images.addElement(baseImageData.image);
													}

												JPanel ipanel = new JPanel();

												if ( t == selected ){
                                                    currentSelectedTileImagePanel = ipanel;
													ipanel.setBorder ( BorderFactory.createLineBorder(Color.ORANGE));
													mCurrentTile = tileData;
													// Same left-slot setup as for the other rows.
													mClassSetting++; setCurrentTileInfo(); leftMouseTile = Tile.cloneTileData(mCurrentTile); leftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
													mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile)); setMouseTile(leftMouseTile,imageComponentLeft); mClassSetting--;
												}
												else {
													ipanel.setBorder ( BorderFactory.createLineBorder(new Color(0, 0, 0)));
												}
												ipanel.setName(""+name);
												ipanel.setPreferredSize(new Dimension(52,52));
												ipanel.setLayout(new BorderLayout());
												ImageComponent mip = new ImageComponent();
												ipanel.add(mip,BorderLayout.CENTER);
												   
												mip.setSequence(new ImageSequence(iSData));
												mip.addMouseListener(new MouseAdapter() {
													public void mousePressed(MouseEvent evt) {
														jPanelMouseTileClickedImage(evt);
													}
												});

												ipanel.setBounds(x,y,52,52);
												jPanelIMageCollection1.add(ipanel);
												mip.setDelay(iSData.getDelay());
												mip.setScaled(true,52,52);
												mip.setVisible(true);

												}

								}

								// Back up two rows to the top and one column right, e.g. from y
								// 119 to 5 and x 5 to 62.
								y-= 52; y-= 5;
								y-= 52; y-= 5;
								x+= 52; x+= 5;

				}
            }

       }

       // Adds one more column to the width, e.g. four tiles end with x 62 and give a width of 119.
       x += 52; x+= 5;
       // The height is that of the tallest column, as y is back at 5 after a full one: 176 from
       // three tiles on.
       y = 5 + 57 * Math.min(3, mCurrentDisplayedTileList.size());

       // Both bounds and preferred size are set because the panel has no layout manager and the
       // scroll pane sizes from the preferred size.
       jPanelIMageCollection1.setBounds(0,0,x,y);
       jPanelIMageCollection1.setPreferredSize(new Dimension(x,y));

       // Re-validation makes the scroll pane pick up the new size; the repaint shows the new
       // panels.
       jPanelIMageCollection1.invalidate();
       jPanelIMageCollection1.validate();
       jPanelIMageCollection1.repaint();
       repaint();
    }

    /**
     * Looks up a tile's image sequence: the pool "Graphics/<image file>.xml" is built on each call
     * and the entry named by getImageDataName returned.
     */
    ImageSequenceData getImageSequenceDataForTile(TileData tileData
    ){
        // No tile or an empty image file name gives null, which callers treat as a tile without
        // images.
        if ( tileData == null ) return null;
        if ( tileData.getImageDataFile().trim().length() == 0 ) return null;
        final String imageFilename = "Graphics"+File.separator+tileData.getImageDataFile()+".xml";
        ImageSequenceDataPool imagePool = new ImageSequenceDataPool(imageFilename);
        if ( imagePool == null ) return null;
        final String nameToSet = tileData.getImageDataName();
        // null when the pool has no entry of that name.
        return imagePool.get(nameToSet);
    }


    /**
     * Builds a new tile pool for the typed file and rebuilds classes and palette, keeping the
     * previously chosen class when the new file has it.
     */
    private void jTextFieldTileFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldTileFileActionPerformed

        String file = jTextFieldTileFile.getText().trim();
        // The class is read before the reload because resetTileConfigPool clears the combo.
        String klasseName = "";
        if ( jComboBoxTileKlasse.getSelectedIndex() != -1 ){
           klasseName = jComboBoxTileKlasse.getSelectedItem().toString().trim();
        }

        // An empty field leaves pool, classes and palette unchanged.
        if ( file.length() == 0 ) return;

        mTileDataPool = new TileDataPool(
                        "Tile"+File.separator
                        +file+".xml");
        
        if ( mTileDataPool == null ) return;

        // No tile name given, so the first tile of the class is highlighted.
        resetTileConfigPool(true, klasseName, "");

    }//GEN-LAST:event_jTextFieldTileFileActionPerformed

    /**
     * Leaving the field reloads the file as Enter does, even when the text did not change.
     */
    private void jTextFieldTileFileFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldTileFileFocusLost
         jTextFieldTileFileActionPerformed(null);
}//GEN-LAST:event_jTextFieldTileFileFocusLost

    private void jCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
// TODO add your handling code here:
}//GEN-LAST:event_jCheckBox1ActionPerformed

    /**
     * Redraws the tile view, scaled to the view when the box is ticked.
     */
    private void jCheckBoxTileScaleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTileScaleActionPerformed

        setCurrentTileInfo();

}//GEN-LAST:event_jCheckBoxTileScaleActionPerformed


    /**
     * Loads the picked map: its record is fetched from the pool by name and shown through
     * setAllMapFromCurrent.
     */
    private void jComboBoxMapNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxMapNameActionPerformed

        // Ignored while the combo is being filled or set by code.
        if ( mClassSetting > 0 ) return;
        
        String key = jComboBoxMapName.getSelectedItem().toString();

        // The combo lists the pool's own names, so the lookup matches an entry.
        mMapData = mMapDataPool.get(key);

        setAllMapFromCurrent();

        // Apply changes stays off until a sprite is picked on the new map.
        jButtonSpriteChanges.setEnabled(false);


    }//GEN-LAST:event_jComboBoxMapNameActionPerformed

    /**
     * Starts a new, empty map.
     */
    private void jButtonMapNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMapNewActionPerformed

        ////////////////////////////////////////////////////////////////////////
        // Sperren
        ////////////////////////////////////////////////////////////////////////

        mClassSetting++;

        ////////////////////////////////////////////////////////////////////////
        // Zurücksetzen
        ////////////////////////////////////////////////////////////////////////

        currentMap = new TMap(); mMapData = currentMap.getData();
        
        // clearAll empties the name field, so initLayersFromMap's empty-name path replaces
        // currentMap and mMapData again and hands the new map to mapPanel.
        clearAll();
        
        ////////////////////////////////////////////////////////////////////////
        // Entsperren
        ////////////////////////////////////////////////////////////////////////

        mClassSetting--;

    }//GEN-LAST:event_jButtonMapNewActionPerformed

    
    
    /**
     * Blanks the Map tab fields, rebuilds the map state from the now empty name and gives the
     * result to the panel and the layer table.
     */
    private void clearAll()
    {
        // Guarded so blanking the grid combo does not load grid settings.
        mClassSetting++;

        jTextFieldMapName.setText("");
        jTextFieldMapWidth.setText("");
        jCheckBoxLayerBinary.setSelected(false);
        jTextFieldHeight.setText("");
        jTextFieldGridName.setText("");

        // Index -1 shows no grid selected.
        jComboBoxGridNameCombo.setSelectedIndex(-1);

        // With the name field empty this takes the new-map path.
        initLayersFromMap();

        mapPanel.setMap(currentMap);

        // JTable treats a null event as a change of the whole table and re-reads every row.
        jTableLayer.tableChanged(null);

        mClassSetting--;
    }

    /**
     * Saves the map under the name in the field, replacing its stored record.
     */
    private void jButtonMapSaveActionPerformed(java.awt.event.ActionEvent evt)
    {// save Map
        // The tile-count warning applies only when "Layers binary" is not ticked. The threshold is
        // the sum of tiles over all current layers. It comes before anything is changed, so
        // answering No leaves the map as it was.
        if(!jCheckBoxLayerBinary.isSelected())
        {
            int tileSize = 0;
            for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
            {
                Layer layer = currentMap.getCurrentLayers().get(l);
                tileSize += layer.mTiles.size();
            }
            if (tileSize > 10000)
            {
                if (!ToManyTilesWarningDialog.doWarning())
                {
                    return;
                }
            }
        }
        // The record is removed while mMapData still holds the values it was stored with;
        // readAllMapToCurrent may then rename it before it is put back.
        mMapDataPool.remove(mMapData);

        // Must run before saveAllLayers, which saves layers with the save type read here.
        readAllMapToCurrent();

        // Writes every layer's data, with the current layer refreshed from the Layer tab first.
        saveAllLayers();
        mMapData.mClass = "ALL";
        // Stored and written to disk in one step.
        mMapDataPool.put(mMapData);
        mMapDataPool.save();

        // The name is kept so the refilled combo can show the saved map without loading it again.
        String name = mMapData.mName;
        mClassSetting++;
        resetMapConfigPool();
        jComboBoxMapName.setSelectedItem(name);
        mClassSetting--;

    }

    /**
     * Shows an empty MapData in the Map tab and rebuilds the map from it.
     */
    private void clearMapAll()
    {
        mClassSetting++;

        this.mMapData = new MapData();

        setAllMapFromCurrent();

        mClassSetting--;
    }

    /**
     * Copies mMapData into the Map tab fields, rebuilds currentMap from it and gives it to the
     * panel.
     */
    private void setAllMapFromCurrent()
    {
        // Guarded so setting the map combo does not call this method again through its handler.
        mClassSetting++;

        // The name field is set before initLayersFromMap, which decides between a new and a stored
        // map by that field.
        jComboBoxMapName.setSelectedItem(mMapData.mName);
        jTextFieldMapName.setText(mMapData.mName);

        // Save type 1 ticks "Layers binary"; any other value clears it.
        jCheckBoxLayerBinary.setSelected(mMapData.mLayerSaveTyp == 1);

        // These stored sizes are overwritten below by updateLayerSize with the sizes measured from
        // the loaded layers.
        jTextFieldMapWidth.setText("" + mMapData.mSizeX);
        jTextFieldHeight.setText("" + mMapData.mSizeY);
        jTextFieldGridName.setText(mMapData.mGridSettings);

        // Builds currentMap from mMapData and selects its first layer.
        initLayersFromMap();
        // The panel draws the map only after this call.
        initMapPanel();
        updateLayerSize();
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));

        mClassSetting--;

        // Set after the counter drops, so the grid combo handler runs and applies the map's grid
        // settings to the panel.
        this.jComboBoxGridNameCombo.setSelectedItem(mMapData.mGridSettings);
    }

    /**
     * Copies the Map tab fields into mMapData; the class is always "ALL".
     */
    private void readAllMapToCurrent()
    {
        mMapData.mName = jTextFieldMapName.getText();
        mMapData.mClass = "ALL";
        // Width and height are parsed with UtilityString.Int0.
        mMapData.mSizeX = UtilityString.Int0(jTextFieldMapWidth.getText());
        mMapData.mSizeY = UtilityString.Int0(jTextFieldHeight.getText());
        mMapData.mGridSettings = jTextFieldGridName.getText();
        // Binary layers are save type 1, text layers 0.
        if (jCheckBoxLayerBinary.isSelected())
        {
            mMapData.mLayerSaveTyp = 1;
        }
        else
        {
            mMapData.mLayerSaveTyp = 0;
        }
    }

    /**
     * Stores the current map as a new record under the name in the field, with all its layers, and
     * reloads it from that record.
     */
    private void jButtonMapSaveAsNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A new record, so the old map's record stays untouched in the pool.
        mMapData = new MapData();

        readAllMapToCurrent();

        // The new map starts from the fields and receives the current layers below.
        TMap newMap = new TMap(mMapData);

        // The current layer takes its name from the Layer tab before the layers are moved.
        String name = jTextFieldLayerName.getText();

        currentMap.getCurrentLayer().getData().mClass = "ALL";
        currentMap.getCurrentLayer().getData().mName = name;
        currentMap.getCurrentLayer().getData().mLayerName = name;

        currentMap.getCurrentLayer().isInMap = true;

        currentMap.getCurrentLayerNo();

        // Writes the rest of the Layer tab into the current layer.
        readLayerToCurrent();

        for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
        {
            // Layers are added in their current order, so depth order carries over.
            Layer layer = currentMap.getCurrentLayers().get(l);

            newMap.addLayer(layer);
        }

        // From here the new map is the map under edit.
        currentMap = newMap;
        // The layer pool is rebuilt and refilled from the new map's layers before it is saved with
        // the chosen save type.
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();
        for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
        {
            // Each layer's data goes into the rebuilt pool.
            mLayerDataPool.put(currentMap.getCurrentLayers().get(l).getData());
        }
        mLayerDataPool.save(mMapData.mLayerSaveTyp);
        currentMap.updateMapLayerData();

        // Same class as in readAllMapToCurrent; the record is stored and the pool written.
        mMapData.mClass = "ALL";
        mMapDataPool.put(mMapData);
        mMapDataPool.save();

        // The combo is refilled under the counter and shows the new name without loading.
        name = mMapData.mName;
        mClassSetting++;
        resetMapConfigPool();
        jComboBoxMapName.setSelectedItem(name);
        mClassSetting--;

        // Rebuilds currentMap from the stored record, so the editor shows what was saved.
        setAllMapFromCurrent();

    }

    /**
     * Deletes the map named in the fields from the pool and starts a new map.
     */
    private void jButtonMapDeleteActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The record is refreshed from the fields first, so the entry removed is the one they
        // name.
        readAllMapToCurrent();
        mMapDataPool.remove(mMapData);
        mMapDataPool.save();
        resetMapConfigPool();
        // Leaves the editor on an empty map.
        jButtonMapNewActionPerformed(null);
    }

    /**
     * Adds an empty layer to the current map and shows it.
     */
    private void jButtonLayerNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        // The Layer tab is blanked so the new layer does not inherit the previous layer's fields.
        clearAllLayerData();

        // A fresh Layer with default data.
        Layer newLayer = new Layer();
        currentMap.addLayer(newLayer);

        // The new layer is named by the current layer number read after the add.
        jTextFieldLayerName.setText("" + currentMap.getCurrentLayerNo());

        // Shows the layer's data and tells the panel which layer is current.
        this.setSelectedLayer("" + currentMap.getCurrentLayerNo(),
                currentMap.getCurrentLayerNo());

        mClassSetting--;
    }

    /**
     * Blanks the Layer tab fields; the layer data itself is not touched.
     */
    void clearAllLayerData()
    {
        jCheckBoxLayerAllowTileOverlap.setSelected(false);
        jCheckBoxLayerOnlyOnePosition.setSelected(false);
        jCheckBoxISOAssumed.setSelected(false);
        
        jCheckBoxLayerWrapHorizontal.setSelected(false);
        jCheckBoxLayerWrapVertical.setSelected(false);
        jTextFieldLayerName.setText("");
        jCheckBoxLayerIsBackground.setSelected(false);
        jTextFieldColorR.setText("");
        jTextFieldColorG.setText("");
        jTextFieldColorB.setText("");

        jTextFieldLayerWidth.setText("");
        jTextFieldLayerHeight.setText("");

        jTextFieldTileCount.setText("");
        jTextFieldTileRegular.setText("");
        jTextFieldTileComplete.setText("");
    }

    /**
     * Removes every selected layer from the current map, then refreshes pool, fields, table and
     * panel.
     */
    private void jButtonLayerDeleteActionPerformed(java.awt.event.ActionEvent evt)
    {
        
        // Selected view rows, in increasing order.
        int[] rows = jTableLayer.getSelectedRows();
        // Walks from the last selected row down, so removing a layer does not shift the rows still
        // to be removed. E.g. rows 1 and 3: layer 3 goes first and 1 is still layer 1.
        for ( int rc = rows.length-1;rc >= 0;rc--)
        {
            int r = rows[rc];
            // Rows beyond the layer list are skipped.
            if (r > currentMap.mLayers.size() - 1)
            {
                continue;
            }
            // View index converted to the model index used by the map.
            int row = jTableLayer.convertRowIndexToModel(r);

            // Each removal also refreshes the map's layer data list.
            currentMap.removeLayer(row);
            currentMap.updateMapLayerData();
        }

        // Re-read because removing layers may change the map's pool.
        mLayerDataPool = currentMap.getLayerPool();
        mClassSetting++;

        resetLayerConfigPool();
        

        
        // The map's current layer after the removals is shown in the Layer tab.
        setSelectedLayer("", currentMap.getCurrentLayerNo());

        // A new model so the table shows the shorter list.
        initLayerTable();
        // Forces the panel to rebuild and redraw.
        mapPanel.setMapChanged(true,true);
        mapPanel.updateNeeded(true);
        
        mClassSetting--;
    }

    /**
     * Copies the Layer tab into the current layer's data and refreshes the map's layer data list.
     */
    private void readLayerToCurrent()
    {
        // The data object is edited in place; the layer keeps it.
        LayerData data = currentMap.getCurrentLayer().getData();

        data.mClass = "ALL";
        data.mName = jTextFieldLayerName.getText();
        data.mLayerName = jTextFieldLayerName.getText();
        data.mallowTileOverlap = jCheckBoxLayerAllowTileOverlap.isSelected();
        data.monlyOneTileOnOnePosition = jCheckBoxLayerOnlyOnePosition.isSelected();
        data.misBackground = jCheckBoxLayerIsBackground.isSelected();

        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        data.mISOBlockWrap = jCheckBoxISOAssumed.isSelected();

        // Colour packed as R*65536 + G*256 + B, e.g. 255, 128, 0 gives 16744448. Values are not
        // clamped, so G = 256 adds the same as R = 1.
        int r = UtilityString.Int0(jTextFieldColorR.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorG.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorB.getText());
        // Stored as one integer; setSelectedLayer splits it back into the three fields.
        int rgb = r + g + b;
        data.mbackgroundColor = rgb;

        

        // Keeps the map's list of layer data in step with the edited layer.
        currentMap.updateMapLayerData();
    }

    private void resetLayerConfigPool()
    {
        mClassSetting++;

        int i = 0;
        Collection<LayerData> colC = mLayerDataPool.getHashMap().values();
        colC.iterator();
        
        mClassSetting--;
    }

    /**
     * Saves only the current layer: its data is refreshed from the Layer tab, put into a rebuilt
     * pool and written with the map's save type.
     */
    private void jButtonLayerSaveActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Nothing to save without a current layer.
        if (currentMap.getCurrentLayer() == null)
        {
            return;
        }

        // A layer name is required.
        if (jTextFieldLayerName.getText().trim().length() == 0)
        {
            return;
        }
        String name = jTextFieldLayerName.getText();

        currentMap.getCurrentLayer().getData().mClass = "ALL";
        currentMap.getCurrentLayer().getData().mName = name;
        currentMap.getCurrentLayer().getData().mLayerName = name;

        currentMap.getCurrentLayer().isInMap = true;

        int d = currentMap.getCurrentLayerNo();

        readLayerToCurrent();

        // The pool is rebuilt from the map before the current layer's data is put into it.
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();
        // Only the current layer is put here; saveAllLayers puts every layer.
        mLayerDataPool.put(currentMap.getCurrentLayer().getData());
        // The save type comes from the map's data, not from the checkbox.
        mLayerDataPool.save(currentMap.getData().mLayerSaveTyp);
        currentMap.updateMapLayerData();

        mClassSetting++;

        resetLayerConfigPool();
        
        
        // Shows the saved layer again under its layer number d.
        setSelectedLayer(name, d);

        
        initLayerTable();

        mClassSetting--;
    }

    /**
     * Makes layer d current and shows its data in the Layer tab; a negative d is ignored.
     */
    void setSelectedLayer(String name, int d)
    {
        // Callers pass getCurrentLayerNo(), which can be negative.
        if (d < 0)
        {
            return;
        }
        
        // An empty map gets a new layer; that path calls back here with the new layer's number.
        if (this.currentMap.getCurrentLayers().isEmpty())
        {
            // The recursion ends because the map is no longer empty.
            jButtonLayerNewActionPerformed(null);
            return;
        }
        // d must be a valid layer index of the current map.
        currentMap.setCurrentLayerNo(d);
        LayerData data = currentMap.getCurrentLayer().getData();
        jTextFieldLayerName.setText(data.mName);
        jCheckBoxLayerAllowTileOverlap.setSelected(data.mallowTileOverlap);
        jCheckBoxLayerOnlyOnePosition.setSelected(data.monlyOneTileOnOnePosition);
        jCheckBoxLayerIsBackground.setSelected(data.misBackground);
        jCheckBoxISOAssumed.setSelected(data.mISOBlockWrap);

        jCheckBoxLayerWrapHorizontal.setSelected(data.mWrapHorizontal);
        jCheckBoxLayerWrapVertical.setSelected(data.mWrapVertical);

        // Splits the packed colour, e.g. 16744448 gives R 255, G (16744448 - 16711680) / 256 = 128
        // and B 0.
        int r = data.mbackgroundColor / (256 * 256);
        int g = (data.mbackgroundColor - r * (256 * 256)) / (256);
        int b = (data.mbackgroundColor - r * (256 * 256) - g * (256)) / 1;

        jTextFieldColorR.setText("" + r);
        jTextFieldColorG.setText("" + g);
        jTextFieldColorB.setText("" + b);

        // The panel is told which layer takes edits.
        mapPanel.setSelectedLayer(currentMap.getCurrentLayerNo());
        // An open tile list shows the new current layer.
        if (mTileListForm != null)
            mTileListForm.updateMap();

        // Offsets may depend on the current layer when "All layers" is off, so the label is
        // refreshed.
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
    }

    private void jButtonSaveAsNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        mClassSetting--;
    }

    /**
     * Refills the grid combo from the pool with nothing selected; guarded so the grid handler does
     * not run.
     */
    private void resetGridConfigPool()
    {
        mClassSetting++;

        int i = 0;

        // Names come from the pool's map in its iteration order.
        Collection<GridSettingsData> colC = mGridSettingsDataPool.getHashMap().values();
        Iterator<GridSettingsData> iterC = colC.iterator();

        jComboBoxGridNameCombo.removeAllItems();
        while (iterC.hasNext())
        {
            GridSettingsData item = iterC.next();

            jComboBoxGridNameCombo.addItem(item.mName);

            i++;
        }
        // No selection, so no grid is loaded here.
        jComboBoxGridNameCombo.setSelectedIndex(-1);

        mClassSetting--;
    }

    /**
     * Shows the grid settings named by the current map, or blank fields when the map names none or
     * an unknown one.
     */
    void setMapSelectedGrid()
    {
        // Blanked first, so a map without grid settings does not show the previous map's.
        clearGridAll();

        if (this.currentMap == null)
        {
            return;
        }
        // The map records its grid by name.
        String gridName = currentMap.getData().mGridSettings;
        if (gridName.trim().length() == 0)
        {
            return;
        }
        // Fetched from the pool by that name.
        mGridSettingsData = mGridSettingsDataPool.get(gridName);

        // Unknown names show empty settings rather than failing.
        if (mGridSettingsData == null)
        {
            mGridSettingsData = new GridSettingsData();
        }

        // Only the fields change; the panel gets the grid through
        // jCheckBoxGridEnableActionPerformed.
        setGridAllFromCurrent();

    }

    /**
     * Replaces the grid settings with empty ones and shows them.
     */
    private void clearGridAll()
    {
        mClassSetting++;

        mGridSettingsData = new GridSettingsData();

        setGridAllFromCurrent();

        mClassSetting--;
    }

    /**
     * Copies mGridSettingsData into the Grid tab, joining each integer list with ", ", e.g. [32,
     * 64] becomes "32, 64".
     */
    private void setGridAllFromCurrent()
    {
        mClassSetting++;

        // Setting the combo under the counter does not reload the settings.
        jComboBoxGridNameCombo.setSelectedItem(mGridSettingsData.mName);
        jTextFieldGridName.setText(mGridSettingsData.mName);

        String x = "";

        // No separator before the first entry; an empty list gives "".
        for (int i = 0; i < mGridSettingsData.meveryX.size(); i++)
        {
            if (i != 0)
            {
                x = x + ", ";
            }

            x = x + "" + mGridSettingsData.meveryX.elementAt(i);
        }

        String y = "";

        for (int i = 0; i < mGridSettingsData.meveryY.size(); i++)
        {
            if (i != 0)
            {
                y = y + ", ";
            }

            y = y + "" + mGridSettingsData.meveryY.elementAt(i);
        }

        jTextFieldGridEveryX.setText(x);
        jTextFieldGridEveryY.setText(y);

        // mDrawTyp indexes the draw type combo (Dots, Squares, Hexagons, ISO); JComboBox throws
        // IllegalArgumentException for any index other than -1 to 3.
        jComboBoxDrawType.setSelectedIndex(mGridSettingsData.mDrawTyp);

        x = "";
        for (int i = 0; i < mGridSettingsData.mXOffset.size(); i++)
        {
            if (i != 0)
            {
                x = x + ", ";
            }

            x = x + "" + mGridSettingsData.mXOffset.elementAt(i);
        }

        jTextFieldGridOffsetX1.setText(x);

        y = "";
        for (int i = 0; i < mGridSettingsData.mYOffset.size(); i++)
        {
            if (i != 0)
            {
                y = y + ", ";
            }

            y = y + "" + mGridSettingsData.mYOffset.elementAt(i);
        }

        jTextFieldGridOffsetY1.setText(y);
        jCheckBoxSHowHotsspot.setSelected(mGridSettingsData.mSHowHotSpot);

        // Same packing as the layer colour, e.g. 65280 gives R 0, G 255, B 0.
        int r = mGridSettingsData.mGridColor / (256 * 256);
        int g = (mGridSettingsData.mGridColor - r * (256 * 256)) / (256);
        int b = (mGridSettingsData.mGridColor - r * (256 * 256) - g * (256)) / 1;

        jTextFieldColorRGrid.setText("" + r);
        jTextFieldColorGGrid.setText("" + g);
        jTextFieldColorBGrid.setText("" + b);

        // Alternation flags are shown as stored.
        jCheckBoxXAltertating.setSelected(mGridSettingsData.mXAlternating);
        jCheckBoxYAltertating.setSelected(mGridSettingsData.mYAlternating);

        mClassSetting--;
    }

    /**
     * Copies the Grid tab into mGridSettingsData; the same object is then used for saving or
     * handed to the panel.
     */
    private void readGridAllToCurrent()
    {
        // The class is always "ALL".
        mGridSettingsData.mClass = "ALL";
        mGridSettingsData.mName = jTextFieldGridName.getText().trim();

        // Comma lists are parsed by UtilityString.intVector.
        mGridSettingsData.meveryX = UtilityString.intVector(jTextFieldGridEveryX.getText());

        mGridSettingsData.meveryY = UtilityString.intVector(jTextFieldGridEveryY.getText());

        mGridSettingsData.mXAlternating = jCheckBoxXAltertating.isSelected();
        mGridSettingsData.mYAlternating = jCheckBoxYAltertating.isSelected();

        // The combo index is the draw type; -1 when nothing is chosen.
        mGridSettingsData.mDrawTyp = jComboBoxDrawType.getSelectedIndex();

        mGridSettingsData.mXOffset = UtilityString.intVector(jTextFieldGridOffsetX1.getText());

        mGridSettingsData.mYOffset = UtilityString.intVector(jTextFieldGridOffsetY1.getText());

        // Colour packed as R*65536 + G*256 + B, as for layers.
        int r = UtilityString.Int0(jTextFieldColorRGrid.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorGGrid.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorBGrid.getText());
        int rgb = r + g + b;
        mGridSettingsData.mGridColor = rgb;
        mGridSettingsData.mSHowHotSpot = jCheckBoxSHowHotsspot.isSelected();
    }

    /**
     * Shows empty grid settings; the pool is not changed.
     */
    private void jButtonGridNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        mGridSettingsData = new GridSettingsData();

        clearGridAll();

        mClassSetting--;
    }

    /**
     * Stores the Grid tab under its name and makes it the current map's grid.
     */
    private void jButtonGridSaveActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A name is required, as it is the pool key.
        String name = jTextFieldGridName.getText().trim();
        if (name.length() == 0)
        {
            return;
        }

        // The fields are read into the current settings object before it is stored.
        readGridAllToCurrent();

        // Stored and written to disk at once.
        mGridSettingsDataPool.put(mGridSettingsData);
        mGridSettingsDataPool.save();

        mClassSetting++;
        // Only the map data is changed; the map record is written on the next map save.
        currentMap.getData().mGridSettings = name;
        // Refilled under the counter and then set to the saved name.
        resetGridConfigPool();

        // Shows the saved settings and selects their name in the refilled combo.
        setGridAllFromCurrent();

        mClassSetting--;
    }

    /**
     * Loads the picked grid settings and applies them to the panel when the grid is shown.
     */
    private void jComboBoxGridNameComboActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (mClassSetting > 0)
        {
            return;
        }
        // The combo lists pool names, so the lookup finds an entry.
        String key = jComboBoxGridNameCombo.getSelectedItem().toString();
        mGridSettingsData = mGridSettingsDataPool.get(key);
        setGridAllFromCurrent();
        // Reapplies the grid to the panel.
        jCheckBoxGridEnableActionPerformed(null);
    }

    /**
     * Rebuilds the tile palette for the picked class.
     */
    private void jComboBoxTileKlasseActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (mClassSetting > 0)
        {
            return;
        }

        // Raised because resetTileConfigPool clears and refills this combo, which fires this
        // handler again.
        mClassSetting++;

        String selected = jComboBoxTileKlasse.getSelectedItem().toString();

        // Keeps the picked class and highlights its first tile.
        resetTileConfigPool(true, selected, "");

        mClassSetting--;
    }

    private void imageComponentLeftMouseClicked(java.awt.event.MouseEvent evt)
    {
    }

    /**
     * The background flag and colour go to the layer data at once and the panel redraws.
     */
    private void jCheckBoxLayerIsBackgroundActionPerformed(java.awt.event.ActionEvent evt)
    {
        backgroundChanged();
    }

    /**
     * Each colour field applies the background colour on leaving the field.
     */
    private void jTextFieldColorRFocusLost(java.awt.event.FocusEvent evt)
    {
        backgroundChanged();
    }

    private void jTextFieldColorGFocusLost(java.awt.event.FocusEvent evt)
    {
        backgroundChanged();
    }

    private void jTextFieldColorBFocusLost(java.awt.event.FocusEvent evt)
    {
        backgroundChanged();
    }

    /**
     * Opens the tile list window, creating it once and pointing it at the current map on every
     * open.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Reused across opens.
        if (mTileListForm == null)
        {
            mTileListForm = new TileListForm();
        }
        // Given the map, panel and this editor each time, so it follows a replaced map.
        mTileListForm.setMap(currentMap, mapPanel, this);
        mTileListForm.setVisible(true);
    }

    /**
     * Moves the selected layer one step down the depth order and keeps it selected.
     */
    private void jButtonLayerDownActionPerformed(java.awt.event.ActionEvent evt)
    {
        // No selection, no move.
        int r = jTableLayer.getSelectedRow();
        if (r == -1)
        {
            return;
        }

        // Rows beyond the layer list are ignored.
        if (r > currentMap.mLayers.size() - 1)
        {
            return;
        }
        // View row converted to the map's layer index.
        int row = jTableLayer.convertRowIndexToModel(r);
        // Layer 0 is the lowest and cannot move down.
        if (row == 0)
        {
            return;
        }
        // The panel swaps the layer with the one below.
        mapPanel.downLayer(row);

        jTableLayer.repaint();

        // The selection follows the layer to its new row.
        ListSelectionModel selectionModel = jTableLayer.getSelectionModel();
        selectionModel.setSelectionInterval(row - 1, row - 1);

        repaint();
    }

    /**
     * Moves the selected layer one step up; the top layer (the last index) cannot move.
     */
    private void jButtonLayerUpActionPerformed(java.awt.event.ActionEvent evt)
    {
        int r = jTableLayer.getSelectedRow();
        if (r == -1)
        {
            return;
        }

        if (r > currentMap.mLayers.size() - 1)
        {
            return;
        }
        int row = jTableLayer.convertRowIndexToModel(r);
        // The last index is the top of the order.
        if (row == currentMap.mLayers.size() - 1)
        {
            return;
        }

        mapPanel.upLayer(row);

        jTableLayer.repaint();

        ListSelectionModel selectionModel = jTableLayer.getSelectionModel();
        // The selection follows the layer to row + 1.
        selectionModel.setSelectionInterval(row + 1, row + 1);

        repaint();
    }


   /**
    * Switches between placing and erasing tiles; the button text and colour show the mode.
    */
   private void jToggleButtonSetEraseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonSetEraseActionPerformed
       if (jToggleButtonSetErase.isSelected()) {
           jToggleButtonSetErase.setText("Delete Tile");
           jToggleButtonSetErase.setForeground(Color.red);
           // Empty grab tiles, so no tile follows the cursor while erasing.
           mapPanel.setMouseGrabTile(new Tile(null), new Tile(null));
       } else {
           jToggleButtonSetErase.setText("Set Tile");
           jToggleButtonSetErase.setForeground(Color.black);
           // Back in set mode the left and Shift-left tiles follow the cursor again.
           mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
       }

   }//GEN-LAST:event_jToggleButtonSetEraseActionPerformed

   /**
    * Opens the export window for the current map; needs a map name.
    */
   private void jButtonExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
       String name = jTextFieldMapName.getText().trim();
       if (name.length() == 0) {
           return;
       }
       // The window gets the map object itself.
       ExportFrame exportFrame = new ExportFrame(currentMap);
       exportFrame.setVisible(true);
   }//GEN-LAST:event_jButtonExportActionPerformed

   /**
    * Shows or hides the grid on the panel from the current Grid tab fields; most grid field
    * handlers route here so edits apply at once.
    */
   private void jCheckBoxGridEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxGridEnableActionPerformed
       // Ignored while grid fields are set by code.
       if(mClassSetting>0) return;
       if (jCheckBoxGridEnable.isSelected()) {
           // The fields are read first, so unsaved edits show.
           readGridAllToCurrent();
           // Without a grid name the panel is left as it was.
           if(mGridSettingsData.mName==null) return;
           if(mGridSettingsData.mName.length()==0) return;
           // Snap to grid is available only while a grid is shown.
           jCheckBoxSnapToGrid.setEnabled(true);
           // A grid whose class is empty is treated as no grid.
           if(mGridSettingsData.getCClass().length()==0) {
               mapPanel.setGrid(null, false);
           } else {
               mapPanel.setGrid(mGridSettingsData, true);
           }
       } else {
           // Hiding the grid also disables snapping.
           mapPanel.setGrid(null, false);
           jCheckBoxSnapToGrid.setEnabled(false);
       }
   }//GEN-LAST:event_jCheckBoxGridEnableActionPerformed

   /**
    * Each grid field handler from here reapplies the grid through
    * jCheckBoxGridEnableActionPerformed.
    */
   private void jTextFieldGridOffsetX1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldGridOffsetX1ActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldGridOffsetX1ActionPerformed

   private void jTextFieldColorRGridFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldColorRGridFocusLost
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldColorRGridFocusLost

   private void jTextFieldColorGGridFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldColorGGridFocusLost
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldColorGGridFocusLost

   private void jTextFieldColorBGridFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldColorBGridFocusLost
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldColorBGridFocusLost

   private void jComboBoxDrawTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxDrawTypeActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jComboBoxDrawTypeActionPerformed

   private void jCheckBoxSHowHotsspotActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSHowHotsspotActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jCheckBoxSHowHotsspotActionPerformed

   private void jTextFieldGridEveryXActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldGridEveryXActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldGridEveryXActionPerformed

   private void jTextFieldGridEveryYActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldGridEveryYActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldGridEveryYActionPerformed

   private void jTextFieldGridOffsetY1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldGridOffsetY1ActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jTextFieldGridOffsetY1ActionPerformed

   private void jCheckBoxYAltertatingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxYAltertatingActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jCheckBoxYAltertatingActionPerformed

   private void jCheckBoxXAltertatingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxXAltertatingActionPerformed
       jCheckBoxGridEnableActionPerformed(null);
   }//GEN-LAST:event_jCheckBoxXAltertatingActionPerformed

   /**
    * Snap setting goes straight to the panel.
    */
   private void jCheckBoxSnapToGridActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSnapToGridActionPerformed
       
       mapPanel.setSnap(jCheckBoxSnapToGrid.isSelected());
   }//GEN-LAST:event_jCheckBoxSnapToGridActionPerformed

   /**
    * Maps the slider range -900..900 to a zoom percent: positive values add to 100, e.g. 300 gives
    * 400%; negative values give -100 / (value - 100) * 100, e.g. -100 gives 50% and -900 gives
    * 10%.
    */
   private void jSlider1StateChanged(ChangeEvent evt) {
       // Ignored while scale to fit moves the slider.
       if(mClassSetting>0)return;
       int value = jSlider1.getValue();
       int scalePercent = 100;
       // 0 keeps 100%.
       if (value > 0) {
           scalePercent = value + 100;
       }
       // The negative branch runs down towards 10% at the slider's end.
       if (value < 0) {
           scalePercent = (int) (-100 / (value - 100.0) * 100.0);
       }
       jLabel2.setText("" + scalePercent + "%");
       // The label and panel both take the same percent.
       mapPanel.setScalingPercent(scalePercent);
   }

   /**
    * Saves the rendered map as a PNG under "images", named through a modal dialog.
    */
   private void jButton2ActionPerformed(ActionEvent evt) {
       Configuration C = Configuration.getConfiguration();
       // Needs the main frame to host the dialog.
       if(C.getMainFrame()==null) return;
       // The modal frame blocks until the dialog is closed, so the file name is ready below.
       MustSaveAsOneDialog ac = new MustSaveAsOneDialog();
       ModalInternalFrame modal = new ModalInternalFrame("Save as new image!", C.getMainFrame().getRootPane(), C.getMainFrame(), ac);
       ac.setDialog(modal);
       modal.setVisible(true);
       String filename = ac.getFilename();
       // An empty name cancels the save.
       if(filename.length()==0) return;
       // E.g. name "town" gives "images/town.png".
       filename = "images" + File.separator + filename + ".png";
       // The panel's image, converted to a BufferedImage for ImageIO.
       Image img = mapPanel.getImage();
       try {
           File outputfile = new File(filename);
           ImageIO.write(UtilityImage.toBufferedImage(img), "png", outputfile);
       } catch (IOException e) {
           // A failed write is reported with the file name; nothing else changes.
           ShowInfoDialog.showInfoDialog("Image not saved: " + filename);
       }
   }

   /**
    * Empties the left and Shift-left slots, their previews and the grab tiles.
    */
   private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
       // Cleared on the panel first, so nothing follows the cursor.
       mapPanel.setMouseGrabTile(new Tile(null), new Tile(null));
       sleftMouseTile=null;
       leftMouseTile=null;
       setMouseTile(null, imageComponentLeft);
       setMouseTile(null, imageComponentSLeft);
   }//GEN-LAST:event_jButton3ActionPerformed

    private void jButtonOffsetRightActionPerformed(ActionEvent evt) {
    }

    private void jButtonOffsetUpActionPerformed(ActionEvent evt) {
    }

    private void jButtonOffsetLeftActionPerformed(ActionEvent evt) {
    }

    private void jButtonOffsetDownActionPerformed(ActionEvent evt) {
    }

   /**
    * One scroll step per call: each set direction flag shifts the offset by its field's step, then
    * the callback re-adds itself after movementDelay. changeMoving removes it when all flags
    * clear.
    */
   TriggerCallback movementCallback = new TriggerCallback() {
       @Override
       public void doIt(int lastdt, Object o) {
           // Right uses jTextField10, down jTextField8, left jTextField9 and up jTextField7, each
           // parsed with UtilityString.Int0.
           if (movementXInc) {
               mapPanel.offsetXInc(UtilityString.Int0(jTextField10.getText()), jCheckBox4.isSelected());
           }
           if (movementYInc) {
               mapPanel.offsetYInc(UtilityString.Int0(jTextField8.getText()), jCheckBox4.isSelected());
           }
           // Left and up pass the negated step.
           if (movementXDec) {
               mapPanel.offsetXInc(-UtilityString.Int0(jTextField9.getText()), jCheckBox4.isSelected());
           }
           if (movementYDec) {
               mapPanel.offsetYInc(-UtilityString.Int0(jTextField7.getText()), jCheckBox4.isSelected());
           }
           // The offset label follows each step.
           jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
           // Re-arms for the next step; this is what makes a held button scroll repeatedly.
           timer.addTrigger(movementCallback, movementDelay, 0, null);
       }
   };
   /**
    * Direction flags set by pressing the offset buttons and cleared by releasing them unless "Keep
    * scrolling" is ticked.
    */
   boolean movementXInc = false;
   boolean movementYInc = false;
   boolean movementXDec = false;
   boolean movementYDec = false;
   /**
    * Whether the scroll trigger is registered; kept equal to the OR of the four flags by
    * changeMoving.
    */
   boolean movementActive = false;
   /**
    * Milliseconds between scroll steps, as passed to the timer.
    */
   int movementDelay=50;

   /**
    * Registers or removes the scroll trigger only when the OR of the direction flags changes, so
    * holding a second direction does not add a second trigger.
    */
   private void changeMoving() {
       // Old state, to detect the transition.
       boolean oldActive=movementActive;
       movementActive=movementXInc || movementYInc || movementXDec || movementYDec;
       // No change, e.g. pressing Up while Right is held.
       if(oldActive==movementActive) return;
       // All flags clear: stop scrolling.
       if(!movementActive) {
           timer.removeTrigger(movementCallback);
       } else {
           timer.addTrigger(movementCallback,movementDelay,0,null);
       }
   }
   /**
    * Pressing starts scrolling right.
    */
   private void jButtonOffsetRightMousePressed(java.awt.event.MouseEvent evt) {
       movementXInc = true;
       changeMoving();
   }

   /**
    * Releasing stops scrolling right unless "Keep scrolling" is ticked.
    */
   private void jButtonOffsetRightMouseReleased(java.awt.event.MouseEvent evt) {
       // With "Keep scrolling" the direction stays set until the box is unticked.
       if (jCheckBox5.isSelected()) {
           return;
       }
       movementXInc = false;
       changeMoving();
   }

    /**
     * Up decreases the Y offset.
     */
    private void jButtonOffsetUpMousePressed(java.awt.event.MouseEvent evt) {
        movementYDec = true;
        changeMoving();
    }

    private void jButtonOffsetUpMouseReleased(java.awt.event.MouseEvent evt) {
        if (jCheckBox5.isSelected()) {
            return;
        }
        movementYDec = false;
        changeMoving();
    }

    private void jButtonOffsetLeftMousePressed(java.awt.event.MouseEvent evt) {
        movementXDec = true;
        changeMoving();
    }

    private void jButtonOffsetLeftMouseReleased(java.awt.event.MouseEvent evt) {
        if (jCheckBox5.isSelected()) {
            return;
        }
        movementXDec = false;
        changeMoving();
    }

    private void jButtonOffsetDownMousePressed(java.awt.event.MouseEvent evt) {
        movementYInc = true;
        changeMoving();
    }

    private void jButtonOffsetDownMouseReleased(java.awt.event.MouseEvent evt) {
        if (jCheckBox5.isSelected()) {
            return;
        }
        movementYInc = false;
        changeMoving();
    }

   /**
    * Unticking "Keep scrolling" stops every direction; ticking it changes nothing yet.
    */
   private void jCheckBox5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox5ActionPerformed
       // Only unticking stops movement.
       if(jCheckBox5.isSelected()) return;
       movementYInc = false;
       movementXInc = false;
       movementYDec = false;
       movementXDec = false;
       changeMoving();
   }//GEN-LAST:event_jCheckBox5ActionPerformed

   /**
    * Resets both offsets to 0 with the "All layers" flag, and updates the label.
    */
   private void jButton9ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
       mapPanel.setOffsetX(0, jCheckBox4.isSelected());
       mapPanel.setOffsetY(0, jCheckBox4.isSelected());
       jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
   }//GEN-LAST:event_jButton9ActionPerformed

    /**
     * The image cache is off while the zoom slider is dragged.
     */
    private void jSlider1MousePressed(MouseEvent evt) {
        ImageCache.getImageCache().setCacheActive(false);
    }

    /**
     * Back on when the slider is released.
     */
    private void jSlider1MouseReleased(MouseEvent evt) {
        ImageCache.getImageCache().setCacheActive(true);
    }

    /**
     * True for a regular layer; otherwise the warning dialog's answer decides.
     */
    boolean checkLayer(Layer layer) {
        boolean b = layer.isRegular();
        if (b) {
            return(b);
        }
        // The user may go on with an irregular layer.
        b = LayerWarningDialog.doWarning(layer);
        return(b);
    }

    /**
     * Builds transition tiles for the current layer into a new layer inserted just above it.
     */
    private void jButtonInsertTransitionTilesActionPerformed(java.awt.event.ActionEvent evt) {
       if (!checkLayer(currentMap.getCurrentLayer())) {
            return;
        }

        // The transitions are written into this layer, not into the current one.
        Layer newLayer = new Layer();
        // Wrapping is considered when "Consider wrapping" is ticked.
        mapPanel.buildTransitions(currentMap.getCurrentLayer(), newLayer, jCheckBoxConsidderWrapping.isSelected());
        String name = "Transition layer";
        newLayer.getData().mLayerName = name;
        newLayer.getData().mName = name;
        // addLayer makes the name unique (a second one is "Transition layer_1") and lists it in
        // mLayerData.
        currentMap.addLayer(newLayer, currentMap.getCurrentLayerNo() + 1);

        jTableLayer.tableChanged(null);
    }

    /**
     * Goes to the panel at once; the layer data takes it on the next layer save through
     * readLayerToCurrent.
     */
    private void jCheckBoxLayerAllowTileOverlapActionPerformed(java.awt.event.ActionEvent evt) {
       mapPanel.setMultiTile(jCheckBoxLayerAllowTileOverlap.isSelected());
    }

    /**
     * Opens the algorithm window with a new layer; buildAlgorythmLayerDone inserts it when that
     * window reports success.
     */
    private void jButtonLayerFromAlgorithmActionPerformed(java.awt.event.ActionEvent evt) {
       Layer newLayer = new Layer();
       String name = "Algorythm layer";
       newLayer.getData().mLayerName = name;
       newLayer.getData().mName = name;
       // The main window is cast to CSAMainFrame to host internal windows.
       CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
       BuildLayerFromAlgorythmPanel c = new BuildLayerFromAlgorythmPanel(newLayer, this);
       frame.addPanel(c);
       frame.setMainPanel(c);
       // Window size 1018 x 680.
       frame.windowMe(c, 1018, 680, "Algorythm to Layer Conversion");
    }

    /**
     * Makes the current layer regular, then redraws and refreshes the size fields.
     */
    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {
       currentMap.getCurrentLayer().makeRegular();
       mapPanel.setMapChanged(true, true);
       mapPanel.updateNeeded(true);
       updateLayerSize();
    }

    /**
     * Opens the image-conversion window with a new layer; buildImageLayerDone closes it and
     * inserts the layer on success.
     */
    private void jButtonLayerFromImageActionPerformed(java.awt.event.ActionEvent evt) {
       Layer newLayer = new Layer();
       String name = "Image layer";
       newLayer.getData().mLayerName = name;
       newLayer.getData().mName = name;
       CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
       BuildLayerFromImagePanel c = new BuildLayerFromImagePanel(newLayer, this);
       frame.addPanel(c);
       frame.setMainPanel(c);
       frame.windowMe(c, 1018, 680, "Image to Layer Conversion");
    }

    /**
     * Numbers grow layers; it advances on each window opened and each successful run, e.g. "Grow
     * layer_0", then "Grow layer_1".
     */
    public int growLayer=0;
    /**
     * Opens the grow window with a new target layer and the current layer as source; results come
     * back through growTilesDone.
     */
    private void jButtonGrowTilesActionPerformed(java.awt.event.ActionEvent evt) {
       Layer newLayer = new Layer();
       String name = "Grow layer_"+growLayer;
       growLayer++;
       newLayer.getData().mLayerName = name;
       newLayer.getData().mName = name;
       CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
       GrowTilesPanel c = new GrowTilesPanel(newLayer,this,currentMap.getCurrentLayer());
       frame.addPanel(c);
       frame.setMainPanel(c);
       frame.windowMe(c, 600,400,"Grow Tiles");
    }

     /**
      * Goes to the panel at once; the layer data takes it on the next layer save.
      */
     private void jCheckBoxLayerOnlyOnePositionActionPerformed(java.awt.event.ActionEvent evt) {
       mapPanel.setOnlyOneOnPosition(jCheckBoxLayerOnlyOnePosition.isSelected());
    }

    /**
     * Both wrap flags are written to the layer data at once and the panel redraws.
     */
    private void jCheckBoxLayerWrapHorizontalActionPerformed(java.awt.event.ActionEvent evt) {
        LayerData data = currentMap.getCurrentLayer().getData();
        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, false);
    }

    /**
     * Same as the horizontal handler; both flags are always written together.
     */
    private void jCheckBoxLayerWrapVerticalActionPerformed(java.awt.event.ActionEvent evt) {
        LayerData data = currentMap.getCurrentLayer().getData();
        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, false);
    }

    /**
     * Joins the selected layers through the map, then resets the view to offset 0/0 and 100% zoom.
     */
    private void jButton12ActionPerformed(java.awt.event.ActionEvent evt) {
       int selectRows[] = jTableLayer.getSelectedRows();
       int rowConvert[] = new int[selectRows.length];
       // Selected view rows converted to model indices; -1 marks rows beyond the layer list.
       for(int rc=rowConvert.length-1;rc>=0;rc--) {
           int r = selectRows[rc];
           // Default for rows that do not name a layer.
           rowConvert[rc]=-1;
           if(r<=currentMap.mLayers.size()-1) {
               // View row converted to the map's layer index.
               int row=jTableLayer.convertRowIndexToModel(r);
               rowConvert[rc]=row;
           }
       }
       // The map receives the model indices, including any -1 entries.
       currentMap.joinLayers(rowConvert);
       // Re-read because the join may change the map's pool.
       mLayerDataPool = currentMap.getLayerPool();
       mClassSetting++;
       resetLayerConfigPool();
       setSelectedLayer("", currentMap.getCurrentLayerNo());
       initLayerTable();
       // The joined map is shown from the origin.
       mapPanel.setOffsetX(0, jCheckBox4.isSelected());
       mapPanel.setOffsetY(0, jCheckBox4.isSelected());
       jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
       // Zoom goes back to 100% on the panel.
       mapPanel.setScalingPercent(100);
       // The background is rebuilt for the joined layers.
       mapPanel.initBackground();
       mapPanel.setMapChanged(true, false);
       mapPanel.updateNeeded(true);
       mClassSetting--;

    }

    /**
     * Leaving the composite file field reloads it as Enter does.
     */
    private void jTextFieldTileFile1FocusLost(FocusEvent evt) {
        jTextFieldTileFile1ActionPerformed(null);
    }

   /**
    * Chooses a tile set file from "xml/Tile" for the composite palette, as the tile chooser does.
    */
   private void jButtonFileSelect2ActionPerformed(java.awt.event.ActionEvent evt) {
       InternalFrameFileChoser fc = new InternalFrameFileChoser();
       fc.setCurrentDirectory(new File("xml" + File.separator + "Tile"));
       javax.swing.filechooser.FileNameExtensionFilter filter = new FileNameExtensionFilter("xml", "xml");
       fc.setFileFilter(filter);
       int r = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());
       if (r != JFileChooser.APPROVE_OPTION) {
           return;
       }
       String name = fc.getSelectedFile().getName();
       jTextFieldTileFile1.setText(UtilityString.replace(name, ".xml", ""));
       jTextFieldTileFile1ActionPerformed(null);
   }//GEN-LAST:event_jButtonFileSelect2ActionPerformed

   /**
    * Rebuilds the composite palette for the picked class, guarded against the combo refill.
    */
   private void jComboBoxTileKlasse1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxTileKlasse1ActionPerformed
       if(mClassSetting>0) return;
       mClassSetting++;
       String selected = jComboBoxTileKlasse1.getSelectedItem().toString();
       resetCompositeTileConfigPool(true, selected, "");
       mClassSetting--;
   }//GEN-LAST:event_jComboBoxTileKlasse1ActionPerformed

   private void jTextFieldCompositeNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldCompositeNameActionPerformed
       
   }//GEN-LAST:event_jTextFieldCompositeNameActionPerformed

   private void jTextFieldCompositeNameFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldCompositeNameFocusLost
       
   }//GEN-LAST:event_jTextFieldCompositeNameFocusLost

   private void jButtonCompositeDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCompositeDeleteActionPerformed
       
   }//GEN-LAST:event_jButtonCompositeDeleteActionPerformed

   /**
    * Saves the current layer as a composite tile: a clone of the layer is written under names with
    * the suffix "CompositeData", and a tile that refers to them is stored in the composite pool.
    */
   private void jButtonCompositeSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCompositeSaveActionPerformed
       String filename = jTextFieldTileFile1.getText().trim();
       String className = jTextFieldCompositeClass.getText();
       String name = jTextFieldCompositeName.getText();
       // File, class and name fields are all required, and a composite pool must be loaded.
       if (filename.length() == 0) {
           return;
       }
       if (className.trim().length() == 0) {
           return;
       }
       if (name.trim().length() == 0) {
           return;
       }
       // Nothing is written without a pool to store the tile in.
       if (mCompositeTileDataPool == null) {
           return;
       }
       // A clone, so renaming it does not rename the layer in the map.
       Layer l = currentMap.getCurrentLayer().cloneLayer();
       CompositeTile ctile = new CompositeTile();
       // E.g. file "town" gives the layer file "townCompositeData".
       String layerFileName = filename + "CompositeData";
       String layerClassName = className + "CompositeData";
       String layerName = name + "CompositeData";
       ctile.getData().setTileSetFileName(filename);
       ctile.getData().setCClass(className);
       ctile.getData().setName(name);
       l.getData().mName = layerName;
       l.getData().mLayerName = layerName;
       l.getData().mClass = layerClassName;
       // The layer file is written first; the tile is stored only when that succeeds.
       boolean success = l.saveAsCompositeTileLayer(layerFileName, layerClassName, layerName);
       if (!success) {
           return;
       }
       // The tile points at the layer file, class and name just written.
       ctile.getData().setCompositeFile(layerFileName);
       ctile.getData().setCompositeClass(layerClassName);
       ctile.getData().setCompositeName(layerName);
       if (mCompositeTileDataPool == null) {
           return;
       }
       // Stored and written to disk at once.
       mCompositeTileDataPool.put(ctile.getData());
       mCompositeTileDataPool.save();
       // Shows the class of the new tile with that tile highlighted.
       resetCompositeTileConfigPool(true, className, name);
   }//GEN-LAST:event_jButtonCompositeSaveActionPerformed

    /**
     * Lets the panel choose a zoom that fits the map, then shows it in the label and the slider.
     */
    private void jButtonScaleToFitActionPerformed(java.awt.event.ActionEvent evt) {
        int scale = mapPanel.scaleToFit();
        // -1 leaves the label as it was.
        if (scale != -1) {
            jLabel2.setText("" + scale + "%");
        }
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
        // The slider moves under the counter so its handler does not rescale the panel.
        mClassSetting++;
        // At 100% or more the slider is scale - 100, e.g. 250% gives 150.
        if (scale >= 100) {
            jSlider1.setValue(scale - 100);
        } else {
            // Below 100% the inverse of the slider's mapping, e.g. scale 50 gives 100 - 10000/50 =
            // -100.
            jSlider1.setValue(100 - 10000 / scale);
        }
        mClassSetting--;
    }

   private void jTextFieldCompositeClassActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldCompositeClassActionPerformed
       
   }//GEN-LAST:event_jTextFieldCompositeClassActionPerformed

   private void jTextFieldCompositeClassFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldCompositeClassFocusLost
       
   }//GEN-LAST:event_jTextFieldCompositeClassFocusLost


    /**
     * Builds the composite pool from "Tile/<field>.xml" and rebuilds classes and palette, keeping
     * the chosen class when the new file has it.
     */
    private void jTextFieldTileFile1ActionPerformed(java.awt.event.ActionEvent evt) {
        String file = jTextFieldTileFile1.getText().trim();
        // Read before the combo is cleared by the rebuild.
        String klasse = "";
        if (jComboBoxTileKlasse1.getSelectedIndex() != -1) {
            klasse = jComboBoxTileKlasse1.getSelectedItem().toString().trim();
        }
        if (file.length() == 0) {
            return;
        }
        mCompositeTileDataPool = new TileDataPool("Tile" + File.separator + file + ".xml");
        if (mCompositeTileDataPool == null) {
            return;
        }
        // No tile name, so the first composite of the class is highlighted.
        resetCompositeTileConfigPool(true, klasse, "");
    }

    /**
     * Sets ISO handling on the current layer, then redraws and refreshes the size fields.
     */
    private void jCheckBoxISOAssumedActionPerformed(java.awt.event.ActionEvent evt) {
        currentMap.getCurrentLayer().setISOAssumed(jCheckBoxISOAssumed.isSelected());
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, true);
        updateLayerSize();
    }

    /**
     * Rechecks regularity; the result shows in the Regular field.
     */
    private void jButton11ActionPerformed(java.awt.event.ActionEvent evt) {
        currentMap.getCurrentLayer().testRegular();
        updateLayerSize();
    }

    /**
     * Shifts the map to the origin through toZero, then redraws and refreshes the sizes.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
        currentMap.toZero();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, true);
        updateLayerSize();
    }

    /**
     * Set while the navigator window is open; the close listener clears both fields, and the size
     * buttons do nothing while they are null.
     */
    Windowable naviPanel = null;
    /**
     * Frame hosting naviPanel.
     */
    CSAInternalFrame naviFrame = null;

    /**
     * Opens the navigator of offsetNaviSize x offsetNaviSize plus the internal frame decoration.
     */
    private void jButton13ActionPerformed(java.awt.event.ActionEvent evt) {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        // The panel builds the navigator; null means there is none to show.
        naviPanel = mapPanel.getNaviPanel(offsetNaviSize, offsetNaviSize);
        if (naviPanel == null) {
            return;
        }
        frame.addPanel(naviPanel);
        frame.setMainPanel((JPanel) naviPanel);
        // Frame size minus content size, added so the content gets the full navigator size.
        Dimension in = CSAMainFrame.getInternalFrameDifference();
        naviFrame = frame.windowMe(naviPanel, offsetNaviSize + in.width, offsetNaviSize + in.height, "Navi");
        // Size changes only through the larger and smaller buttons.
        naviFrame.setResizable(false);
        ComponentAdapter cal = new ComponentAdapter() {
            public void componentResized(ComponentEvent ce) {
            }
        };
        naviFrame.addComponentListener(cal);
        // On close the listener removes itself and the component listener and drops both
        // references.
        InternalFrameAdapter l = new InternalFrameAdapter() {

            InternalFrameAdapter ll = this;

            // Clearing the fields stops the size buttons from touching a closed frame.
            public void internalFrameClosed(InternalFrameEvent e) {
                naviFrame.removeInternalFrameListener(ll);
                naviFrame.removeComponentListener(cal);
                naviFrame = null;
                naviPanel = null;
            }
        };
        naviFrame.addInternalFrameListener(l);
    }

    /**
     * Requested navigator size in pixels, square; changes in steps of 10.
     */
    int offsetNaviSize = 100;

    /**
     * Grows the navigator until its preferred area changes, then resizes the frame to fit.
     */
    private void jButton15ActionPerformed(java.awt.event.ActionEvent evt) {
        if (naviPanel == null) {
            return;
        }
        // Area before the change, compared after each step.
        int oldPrefferedSize = ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height;
        // A step of 10 may leave the panel's size unchanged, so steps repeat until it changes,
        // e.g. 100 to 110 to 120.
        do {
            offsetNaviSize += 10;
            mapPanel.resizedNaviWindow(offsetNaviSize, offsetNaviSize);
        } while (oldPrefferedSize == ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height);
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        Dimension in = CSAMainFrame.getInternalFrameDifference();
        // The frame takes the new preferred size plus decoration.
        naviFrame.setSize(((JPanel) naviPanel).getPreferredSize().width + in.width, ((JPanel) naviPanel).getPreferredSize().height + in.height);
    }

    /**
     * Shrinks the navigator the same way; at 10 or below it stops without resizing the frame.
     */
    private void jButton14ActionPerformed(java.awt.event.ActionEvent evt) {
        if (naviPanel == null) {
            return;
        }
        int oldPrefferedSize = ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height;
        do {
            // Lower limit of 10.
            if (offsetNaviSize <= 10) {
                return;
            }
            offsetNaviSize -= 10;
            mapPanel.resizedNaviWindow(offsetNaviSize, offsetNaviSize);
        } while (oldPrefferedSize == ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height);
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        Dimension in = CSAMainFrame.getInternalFrameDifference();
        naviFrame.setSize(((JPanel) naviPanel).getPreferredSize().width + in.width, ((JPanel) naviPanel).getPreferredSize().height + in.height);
    }

    /**
     * Builds the sprite pool for the typed file and rebuilds classes and palette.
     */
    private void jTextFieldSpriteFileActionPerformed(java.awt.event.ActionEvent evt) {
        loadSpriteCollection();
    }

    private void jTextFieldSpriteFileFocusLost(java.awt.event.FocusEvent evt) {
    }

    /**
     * Rebuilds the sprite palette for the picked class.
     */
    private void jComboBoxSpriteKlasseActionPerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        mClassSetting++;
        String selected = jComboBoxSpriteKlasse.getSelectedItem().toString();
        // Reselects the same index; nothing else here depends on it.
        int ind = jComboBoxSpriteKlasse.getSelectedIndex();
        jComboBoxSpriteKlasse.setSelectedIndex(ind);
        resetSpriteConfigPool(true, selected, "");
        mClassSetting--;
    }

    /**
     * Chooses a sprite file from "xml/Sprite" and loads it as if typed.
     */
    private void jButtonSpriteFileSelectActionPerformed(java.awt.event.ActionEvent evt) {
        InternalFrameFileChoser fc = new InternalFrameFileChoser();
        fc.setCurrentDirectory(new File("xml" + File.separator + "Sprite"));
        FileNameExtensionFilter filter = new FileNameExtensionFilter("xml", "xml");
        fc.setFileFilter(filter);
        int r = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());
        if (r != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String name = fc.getSelectedFile().getName();
        jTextFieldSpriteFile.setText(UtilityString.replace(name, ".xml", ""));
        this.jTextFieldSpriteFileActionPerformed(null);
        return;
    }

    /**
     * On a new action, refills the direction combo with that action's directions and applies both
     * to the current sprite and the preview.
     */
    private void jComboBoxActionSpritePerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        String action = jComboBoxAction.getSelectedItem().toString();
        mClassSetting++;
        // An action without directions leaves the direction combo as it was.
        if (mCurrentSprite.getDirections(action).size() > 0) {
            // The previous direction index is kept when the new list is long enough, else the
            // first is chosen; e.g. index 3 with two directions becomes 0.
            int oldIndex = jComboBoxActionSpriteDirection.getSelectedIndex();
            jComboBoxActionSpriteDirection.setModel(new DefaultComboBoxModel(mCurrentSprite.getDirections(action)));
            if (mCurrentSprite.getDirections(action).size() > oldIndex) {
                jComboBoxActionSpriteDirection.setSelectedIndex(oldIndex);
            } else {
                if (mCurrentSprite.getDirections(action).size() == 0) {
                    jComboBoxActionSpriteDirection.setSelectedIndex(-1);
                } else {
                    jComboBoxActionSpriteDirection.setSelectedIndex(0);
                }
            }
        }
        // Released before applying, so the change reaches the sprite.
        mClassSetting--;
        // The direction shown is applied together with the action.
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        mCurrentSprite.setActiveActionDirection(action, direction);
        fillExample();
    }

    /**
     * Applies the picked direction with the current action and refreshes the preview.
     */
    private void jComboBoxActionSpriteDirectionPerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        String action = jComboBoxAction.getSelectedItem().toString();
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        mCurrentSprite.setActiveActionDirection(action, direction);
        fillExample();
    }

    private void jComboBoxCoordinatorActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Switches between tile and sprite editing by tab title: any title containing "Sprite" sets
     * sprite mode.
     */
    private void jTabbedPane2StateChanged(javax.swing.event.ChangeEvent evt) {
        JTabbedPane sourceTabbedPane = (JTabbedPane) evt.getSource();
        int index = sourceTabbedPane.getSelectedIndex();
        System.out.println("Tab changed to: " + sourceTabbedPane.getTitleAt(index));
        // Matched by substring, so renaming the tab changes the mode switch.
        if (sourceTabbedPane.getTitleAt(index).indexOf("Sprite") != -1) {
            inSpriteTab = true;
        } else {
            inSpriteTab = false;
        }
        // The panel's mouse handling follows the same flag.
        mapPanel.setSpriteEditMode(inSpriteTab);
    }

    /**
     * Changes a Sprite.
     */
    private void jButtonSpriteChangesActionPerformed(java.awt.event.ActionEvent evt) {
        // Needs a sprite selected on the map by right click.
        int spriteSel = mapPanel.getSelectedSpriteNo();
        int layerSel = mapPanel.getSelectedSpriteLayerNo();
        if (spriteSel == -1) {
            return;
        }
        if (layerSel == -1) {
            return;
        }
        // The layer holding the selected sprite.
        Layer layer = currentMap.getLayer(layerSel);
        String pool = jTextFieldSpriteFile.getText();
        String name = mCurrentSprite.data.getName();
        String action = jComboBoxAction.getSelectedItem().toString();
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        String coordinator = jComboBoxCoordinator.getSelectedItem().toString();
        // X and Y parsed with UtilityString.Int0.
        int x = UtilityString.Int0(jTextFieldSpriteX.getText());
        int y = UtilityString.Int0(jTextFieldSpriteY.getText());
        // Action, direction, position, coordinator, pool and name are all written to the layer's
        // sprite entry.
        layer.setSpriteData(spriteSel, action, direction, x, y, coordinator, pool, name);
        // The panel rebuilds the sprite from the new data.
        mapPanel.reinitSprite(layerSel, spriteSel);
        // The edit ends: the sprite is deselected on the map.
        mapPanel.selectSprite(-1, -1);
        mapPanel.setMapChanged(true, false);
        // Cleared before selectSprite so the palette selection is redone and the grab sprite
        // returns.
        JPanel panel = this.currentSelectedSpriteImagePanel;
        currentSelectedSpriteImagePanel = null;
        selectSprite(panel);
    }

    /**
     * Builds a fog-of-war layer from the tile currently chosen in the palette.
     */
    private void jButtonAddFogOfWarActionPerformed(java.awt.event.ActionEvent evt) {
        // The fog tile is the palette's current tile; it must support transitions.
        TileData fogTile = mCurrentTile;
        if (fogTile == null) {
            ShowInfoDialog.showInfoDialog("No Fog-Tile selected!");
            return;
        }
        // Tiles that are not transition sources are refused with a message.
        if (!fogTile.getIsTransitionSource()) {
            ShowInfoDialog.showInfoDialog("Tile does not support transitions!");
            return;
        }
        // The counter is lowered on both exits below.
        mClassSetting++;
        clearAllLayerData();
        // Moves the map to the origin first.
        jButton5ActionPerformed(null);
        // Offsets reset with the all-layers flag set.
        mapPanel.setOffsetX(0, true);
        mapPanel.setOffsetY(0, true);
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
        // null means no fog layer could be built.
        Layer newLayer = currentMap.buildFogLayer(fogTile);
        if (newLayer == null) {
            mClassSetting--;
            return;
        }
        jTextFieldLayerName.setText(newLayer.getData().getName());
        // Shows the map's current layer after the fog layer is added.
        setSelectedLayer("" + currentMap.getCurrentLayerNo(), currentMap.getCurrentLayerNo());
        initLayerTable();
        updateLayerSize();
        mClassSetting--;
    }

    private void jCheckBoxReplaceTileActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Callback of the grow window: inserts a successful result and gives the window a new target
     * layer for its next run.
     */
    public void growTilesDone(GrowTilesPanel c, Layer newLayer) {
        // Nothing changes after a failed run.
        if (!c.successfull()) {
            return;
        }
        // Inserted above the current layer.
        layerBuildDone(newLayer);
        // The next run writes into this fresh layer, numbered from growLayer.
        Layer nLayer = new Layer();
        String name = "Grow layer_" + growLayer;
        growLayer++;
        nLayer.getData().mLayerName = name;
        nLayer.getData().mName = name;
        c.setLayer(nLayer);
    }

    /**
     * Callback of the grow window when it is left; its window is closed.
     */
    public void growTilesExit(GrowTilesPanel c) {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        frame.closeMyWindow(c);
    }

    /**
     * Callback of the algorithm window; only a successful layer is inserted, and the window stays
     * open.
     */
    public void buildAlgorythmLayerDone(BuildLayerFromAlgorythmPanel c, Layer newLayer) {
        if (!c.successfull()) {
            return;
        }
        layerBuildDone(newLayer);
    }

    /**
     * Callback of the image window; the window is closed whether or not it succeeded.
     */
    public void buildImageLayerDone(BuildLayerFromImagePanel c, Layer newLayer) {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        // Closed first, then the result is checked.
        frame.closeMyWindow(c);
        if (!c.successfull()) {
            return;
        }
        layerBuildDone(newLayer);
    }
    /**
     * Builds the form: the map, layer, grid, view and fog tabs on the left, the tile, composite
     * and sprite tabs on the right, the map panel in the centre and the zoom and status line
     * below. Each component is wired to its handler.
     */
    private void initComponents() {
        // Previews for the six mouse-button slots and the item under the cursor.
        imageComponentLeft = new ImageComponent();
        imageComponentMiddle = new ImageComponent();
        imageComponentRight = new ImageComponent();
        imageComponentSLeft = new ImageComponent();
        imageComponentSMiddle = new ImageComponent();
        imageComponentSRight = new ImageComponent();
        imageComponentUnderCursor = new ImageComponent();
        jButton1 = new JButton("Tile list");
        jButton10 = new JButton("Make regular");
        jButton11 = new JButton("Test regular");
        jButton12 = new JButton("Join layers");
        jButton13 = new JButton("Navigator");
        jButton14 = new JButton("Navigator smaller");
        jButton15 = new JButton("Navigator larger");
        jButton2 = new JButton("Save as PNG");
        jButton3 = new JButton("Clear left tiles");
        jButton5 = new JButton("Map to 0/0");
        jButton9 = new JButton("Offset 0/0");
        jButtonAddFogOfWar = new JButton("Add fog of war");
        jButtonExport = new JButton("Export");
        jButtonFileSelect1 = new JButton("Choose file");
        jButtonFileSelect2 = new JButton("Choose file");
        jButtonGridNew = new JButton("New");
        jButtonGridSave = new JButton("Save");
        jButtonGrowTiles = new JButton("Grow tiles");
        jButtonInsertTransitionTiles = new JButton("Insert transition tiles");
        jButtonLayerDelete = new JButton("Delete");
        jButtonLayerDown = new JButton("Down");
        jButtonLayerFromAlgorithm = new JButton("Layer from algorithm");
        jButtonLayerFromImage = new JButton("Layer from image");
        jButtonLayerNew = new JButton("New");
        jButtonLayerSave = new JButton("Save");
        jButtonLayerUp = new JButton("Up");
        jButtonMapDelete = new JButton("Delete");
        jButtonCompositeDelete = new JButton("Delete");
        jButtonMapNew = new JButton("New");
        jButtonMapSave = new JButton("Save");
        jButtonCompositeSave = new JButton("Save layer as composite");
        jButtonMapSaveAsNew = new JButton("Save as new");
        jButtonOffsetDown = new JButton("Down");
        jButtonOffsetLeft = new JButton("Left");
        jButtonOffsetRight = new JButton("Right");
        jButtonOffsetUp = new JButton("Up");
        jButtonSaveAsNew = new JButton("Save as new");
        jButtonScaleToFit = new JButton("Scale to fit");
        jButtonSpriteChanges = new JButton("Apply changes");
        jButtonSpriteFileSelect = new JButton("Choose file");
        jCheckBox1 = new JCheckBox("jCheckBox1");
        jCheckBox4 = new JCheckBox("All layers");
        jCheckBox5 = new JCheckBox("Keep scrolling");
        jCheckBoxConsidderWrapping = new JCheckBox("Consider wrapping");
        jCheckBoxGridEnable = new JCheckBox("Show grid");
        jCheckBoxISOAssumed = new JCheckBox("ISO");
        jCheckBoxLayerAllowTileOverlap = new JCheckBox("Allow overlap");
        jCheckBoxLayerBinary = new JCheckBox("Layers binary");
        jCheckBoxLayerIsBackground = new JCheckBox("Background");
        jCheckBoxLayerOnlyOnePosition = new JCheckBox("One per position");
        jCheckBoxLayerWrapHorizontal = new JCheckBox("Wrap horizontal");
        jCheckBoxLayerWrapVertical = new JCheckBox("Wrap vertical");
        jCheckBoxReplaceTile = new JCheckBox("Replace tile");
        jCheckBoxSHowHotsspot = new JCheckBox("Show hotspots");
        jCheckBoxSnapToGrid = new JCheckBox("Snap to grid");
        jCheckBoxTileScale = new JCheckBox("Scale tile view");
        jCheckBoxXAltertating = new JCheckBox("X alternating");
        jCheckBoxYAltertating = new JCheckBox("Y alternating");
        jCheckBoxlightOnClick = new JCheckBox("Lift fog on click");
        jComboBoxAction = new JComboBox();
        jComboBoxActionSpriteDirection = new JComboBox();
        jComboBoxCoordinator = new JComboBox(new String[] {"none - TODO"});
        jComboBoxDrawType = new JComboBox(new String[] {"Dots", "Squares", "Hexagons", "ISO"});
        jComboBoxGridNameCombo = new JComboBox();
        jComboBoxMapName = new JComboBox();
        jComboBoxSpriteKlasse = new JComboBox();
        jComboBoxTileKlasse = new JComboBox();
        jComboBoxTileKlasse1 = new JComboBox();
        jLabel2 = new JLabel("100%");
        jLabel3 = new JLabel("Tile");
        jLabelCoords = new JLabel("0/0");
        jLabelOffset = new JLabel("0/0");
        jLabelTileSize = new JLabel();
        jLabelTileSize1 = new JLabel();
        jPanelExample = new JPanel(new BorderLayout());
        // Null layouts, so the palettes place their panels by setBounds.
        jPanelIMageCollection1 = new JPanel(null);
        jPanelIMageCollection2 = new JPanel(null);
        jPanelSpriteImageCollection = new JPanel(null);
        jPanelTileView = new JPanel(null);
        // Zoom slider from -900 to 900, starting at 0 for 100%.
        jSlider1 = new JSlider(-900, 900, 0);
        jTabbedPane1 = new JTabbedPane();
        jTabbedPane2 = new JTabbedPane();
        jTableLayer = new JTable();
        // Scroll step fields, 10 pixels each.
        jTextField10 = new JTextField("10");
        jTextField7 = new JTextField("10");
        jTextField8 = new JTextField("10");
        jTextField9 = new JTextField("10");
        jTextFieldColorB = new JTextField();
        jTextFieldColorBGrid = new JTextField();
        jTextFieldColorG = new JTextField();
        jTextFieldColorGGrid = new JTextField();
        jTextFieldColorR = new JTextField();
        jTextFieldColorRGrid = new JTextField();
        jTextFieldCompositeClass = new JTextField();
        jTextFieldCompositeName = new JTextField();
        jTextFieldGridEveryX = new JTextField();
        jTextFieldGridEveryY = new JTextField();
        jTextFieldGridName = new JTextField();
        jTextFieldGridOffsetX1 = new JTextField();
        jTextFieldGridOffsetY1 = new JTextField();
        jTextFieldHeight = new JTextField();
        jTextFieldLayerHeight = new JTextField();
        jTextFieldLayerName = new JTextField();
        jTextFieldLayerWidth = new JTextField();
        jTextFieldMapName = new JTextField();
        jTextFieldMapWidth = new JTextField();
        jTextFieldRadius = new JTextField("2");
        jTextFieldSpriteFile = new JTextField();
        jTextFieldSpriteX = new JTextField();
        jTextFieldSpriteY = new JTextField();
        jTextFieldTileComplete = new JTextField();
        jTextFieldTileCount = new JTextField();
        jTextFieldTileCountMap = new JTextField();
        jTextFieldTileFile = new JTextField();
        jTextFieldTileFile1 = new JTextField();
        jTextFieldTileRegular = new JTextField();
        // Toggle between placing and erasing; its handler relabels it.
        jToggleButtonSetErase = new JToggleButton("Set Tile");
        // Draws the map and sends mouse events to the listener set in the constructor.
        mapPanel = new MapPanel();

        // Apply is enabled only while a map sprite is being edited.
        jButtonSpriteChanges.setEnabled(false);
        // 26-pixel previews hold the 22-pixel scaled images.
        imageComponentLeft.setPreferredSize(new Dimension(26, 26));
        imageComponentUnderCursor.setPreferredSize(new Dimension(26, 26));

        // events
        jButton1.addActionListener(evt -> jButton1ActionPerformed(evt));
        // Each component calls its handler through a lambda.
        jButton10.addActionListener(evt -> jButton10ActionPerformed(evt));
        jButton11.addActionListener(evt -> jButton11ActionPerformed(evt));
        jButton12.addActionListener(evt -> jButton12ActionPerformed(evt));
        jButton13.addActionListener(evt -> jButton13ActionPerformed(evt));
        jButton14.addActionListener(evt -> jButton14ActionPerformed(evt));
        jButton15.addActionListener(evt -> jButton15ActionPerformed(evt));
        jButton2.addActionListener(evt -> jButton2ActionPerformed(evt));
        jButton3.addActionListener(evt -> jButton3ActionPerformed(evt));
        jButton5.addActionListener(evt -> jButton5ActionPerformed(evt));
        jButton9.addActionListener(evt -> jButton9ActionPerformed(evt));
        jButtonAddFogOfWar.addActionListener(evt -> jButtonAddFogOfWarActionPerformed(evt));
        jButtonExport.addActionListener(evt -> jButtonExportActionPerformed(evt));
        jButtonFileSelect1.addActionListener(evt -> jButtonFileSelect1ActionPerformed(evt));
        jButtonFileSelect2.addActionListener(evt -> jButtonFileSelect2ActionPerformed(evt));
        jButtonGridNew.addActionListener(evt -> jButtonGridNewActionPerformed(evt));
        jButtonGridSave.addActionListener(evt -> jButtonGridSaveActionPerformed(evt));
        jButtonGrowTiles.addActionListener(evt -> jButtonGrowTilesActionPerformed(evt));
        jButtonInsertTransitionTiles.addActionListener(evt -> jButtonInsertTransitionTilesActionPerformed(evt));
        jButtonLayerDelete.addActionListener(evt -> jButtonLayerDeleteActionPerformed(evt));
        jButtonLayerDown.addActionListener(evt -> jButtonLayerDownActionPerformed(evt));
        jButtonLayerFromAlgorithm.addActionListener(evt -> jButtonLayerFromAlgorithmActionPerformed(evt));
        jButtonLayerFromImage.addActionListener(evt -> jButtonLayerFromImageActionPerformed(evt));
        jButtonLayerNew.addActionListener(evt -> jButtonLayerNewActionPerformed(evt));
        jButtonLayerSave.addActionListener(evt -> jButtonLayerSaveActionPerformed(evt));
        jButtonLayerUp.addActionListener(evt -> jButtonLayerUpActionPerformed(evt));
        jButtonMapDelete.addActionListener(evt -> jButtonMapDeleteActionPerformed(evt));
        jButtonCompositeDelete.addActionListener(evt -> jButtonCompositeDeleteActionPerformed(evt));
        jButtonMapNew.addActionListener(evt -> jButtonMapNewActionPerformed(evt));
        jButtonMapSave.addActionListener(evt -> jButtonMapSaveActionPerformed(evt));
        jButtonCompositeSave.addActionListener(evt -> jButtonCompositeSaveActionPerformed(evt));
        jButtonMapSaveAsNew.addActionListener(evt -> jButtonMapSaveAsNewActionPerformed(evt));
        jButtonOffsetDown.addActionListener(evt -> jButtonOffsetDownActionPerformed(evt));
        jButtonOffsetLeft.addActionListener(evt -> jButtonOffsetLeftActionPerformed(evt));
        jButtonOffsetRight.addActionListener(evt -> jButtonOffsetRightActionPerformed(evt));
        jButtonOffsetUp.addActionListener(evt -> jButtonOffsetUpActionPerformed(evt));
        jButtonSaveAsNew.addActionListener(evt -> jButtonSaveAsNewActionPerformed(evt));
        jButtonScaleToFit.addActionListener(evt -> jButtonScaleToFitActionPerformed(evt));
        jButtonSpriteChanges.addActionListener(evt -> jButtonSpriteChangesActionPerformed(evt));
        jButtonSpriteFileSelect.addActionListener(evt -> jButtonSpriteFileSelectActionPerformed(evt));
        jCheckBox1.addActionListener(evt -> jCheckBox1ActionPerformed(evt));
        jCheckBox5.addActionListener(evt -> jCheckBox5ActionPerformed(evt));
        jCheckBoxGridEnable.addActionListener(evt -> jCheckBoxGridEnableActionPerformed(evt));
        jCheckBoxISOAssumed.addActionListener(evt -> jCheckBoxISOAssumedActionPerformed(evt));
        jCheckBoxLayerAllowTileOverlap.addActionListener(evt -> jCheckBoxLayerAllowTileOverlapActionPerformed(evt));
        jCheckBoxLayerIsBackground.addActionListener(evt -> jCheckBoxLayerIsBackgroundActionPerformed(evt));
        jCheckBoxLayerOnlyOnePosition.addActionListener(evt -> jCheckBoxLayerOnlyOnePositionActionPerformed(evt));
        jCheckBoxLayerWrapHorizontal.addActionListener(evt -> jCheckBoxLayerWrapHorizontalActionPerformed(evt));
        jCheckBoxLayerWrapVertical.addActionListener(evt -> jCheckBoxLayerWrapVerticalActionPerformed(evt));
        jCheckBoxReplaceTile.addActionListener(evt -> jCheckBoxReplaceTileActionPerformed(evt));
        jCheckBoxSHowHotsspot.addActionListener(evt -> jCheckBoxSHowHotsspotActionPerformed(evt));
        jCheckBoxSnapToGrid.addActionListener(evt -> jCheckBoxSnapToGridActionPerformed(evt));
        jCheckBoxTileScale.addActionListener(evt -> jCheckBoxTileScaleActionPerformed(evt));
        jCheckBoxXAltertating.addActionListener(evt -> jCheckBoxXAltertatingActionPerformed(evt));
        jCheckBoxYAltertating.addActionListener(evt -> jCheckBoxYAltertatingActionPerformed(evt));
        jComboBoxAction.addActionListener(evt -> jComboBoxActionSpritePerformed(evt));
        jComboBoxActionSpriteDirection.addActionListener(evt -> jComboBoxActionSpriteDirectionPerformed(evt));
        jComboBoxCoordinator.addActionListener(evt -> jComboBoxCoordinatorActionPerformed(evt));
        jComboBoxDrawType.addActionListener(evt -> jComboBoxDrawTypeActionPerformed(evt));
        jComboBoxGridNameCombo.addActionListener(evt -> jComboBoxGridNameComboActionPerformed(evt));
        jComboBoxMapName.addActionListener(evt -> jComboBoxMapNameActionPerformed(evt));
        jComboBoxSpriteKlasse.addActionListener(evt -> jComboBoxSpriteKlasseActionPerformed(evt));
        jComboBoxTileKlasse.addActionListener(evt -> jComboBoxTileKlasseActionPerformed(evt));
        jComboBoxTileKlasse1.addActionListener(evt -> jComboBoxTileKlasse1ActionPerformed(evt));
        jTextFieldCompositeClass.addActionListener(evt -> jTextFieldCompositeClassActionPerformed(evt));
        jTextFieldCompositeName.addActionListener(evt -> jTextFieldCompositeNameActionPerformed(evt));
        jTextFieldGridEveryX.addActionListener(evt -> jTextFieldGridEveryXActionPerformed(evt));
        jTextFieldGridEveryY.addActionListener(evt -> jTextFieldGridEveryYActionPerformed(evt));
        jTextFieldGridOffsetX1.addActionListener(evt -> jTextFieldGridOffsetX1ActionPerformed(evt));
        jTextFieldGridOffsetY1.addActionListener(evt -> jTextFieldGridOffsetY1ActionPerformed(evt));
        jTextFieldSpriteFile.addActionListener(evt -> jTextFieldSpriteFileActionPerformed(evt));
        jTextFieldTileFile.addActionListener(evt -> jTextFieldTileFileActionPerformed(evt));
        jTextFieldTileFile1.addActionListener(evt -> jTextFieldTileFile1ActionPerformed(evt));
        jToggleButtonSetErase.addActionListener(evt -> jToggleButtonSetEraseActionPerformed(evt));

        // One focus listener for all fields, dispatching by source.
        FocusAdapter focusLost = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                Object c = evt.getSource();
                if (c == jTextFieldColorB) jTextFieldColorBFocusLost(evt);
                if (c == jTextFieldColorG) jTextFieldColorGFocusLost(evt);
                if (c == jTextFieldColorR) jTextFieldColorRFocusLost(evt);
                if (c == jTextFieldColorBGrid) jTextFieldColorBGridFocusLost(evt);
                if (c == jTextFieldColorGGrid) jTextFieldColorGGridFocusLost(evt);
                if (c == jTextFieldColorRGrid) jTextFieldColorRGridFocusLost(evt);
                if (c == jTextFieldCompositeClass) jTextFieldCompositeClassFocusLost(evt);
                if (c == jTextFieldCompositeName) jTextFieldCompositeNameFocusLost(evt);
                if (c == jTextFieldSpriteFile) jTextFieldSpriteFileFocusLost(evt);
                if (c == jTextFieldTileFile) jTextFieldTileFileFocusLost(evt);
                if (c == jTextFieldTileFile1) jTextFieldTileFile1FocusLost(evt);
            }
        };
        jTextFieldColorB.addFocusListener(focusLost);
        jTextFieldColorG.addFocusListener(focusLost);
        jTextFieldColorR.addFocusListener(focusLost);
        jTextFieldColorBGrid.addFocusListener(focusLost);
        jTextFieldColorGGrid.addFocusListener(focusLost);
        jTextFieldColorRGrid.addFocusListener(focusLost);
        jTextFieldCompositeClass.addFocusListener(focusLost);
        jTextFieldCompositeName.addFocusListener(focusLost);
        jTextFieldSpriteFile.addFocusListener(focusLost);
        jTextFieldTileFile.addFocusListener(focusLost);
        jTextFieldTileFile1.addFocusListener(focusLost);

        // One mouse listener for press and release pairs: held offset buttons scroll, and the
        // slider toggles the image cache.
        MouseAdapter mousePressRelease = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getSource() == imageComponentLeft) imageComponentLeftMouseClicked(evt);
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                Object c = evt.getSource();
                if (c == jButtonOffsetDown) jButtonOffsetDownMousePressed(evt);
                if (c == jButtonOffsetLeft) jButtonOffsetLeftMousePressed(evt);
                if (c == jButtonOffsetRight) jButtonOffsetRightMousePressed(evt);
                if (c == jButtonOffsetUp) jButtonOffsetUpMousePressed(evt);
                if (c == jSlider1) jSlider1MousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                Object c = evt.getSource();
                if (c == jButtonOffsetDown) jButtonOffsetDownMouseReleased(evt);
                if (c == jButtonOffsetLeft) jButtonOffsetLeftMouseReleased(evt);
                if (c == jButtonOffsetRight) jButtonOffsetRightMouseReleased(evt);
                if (c == jButtonOffsetUp) jButtonOffsetUpMouseReleased(evt);
                if (c == jSlider1) jSlider1MouseReleased(evt);
            }
        };
        // Clicks on the left preview also reach its handler.
        imageComponentLeft.addMouseListener(mousePressRelease);
        jButtonOffsetDown.addMouseListener(mousePressRelease);
        jButtonOffsetLeft.addMouseListener(mousePressRelease);
        jButtonOffsetRight.addMouseListener(mousePressRelease);
        jButtonOffsetUp.addMouseListener(mousePressRelease);
        jSlider1.addMouseListener(mousePressRelease);

        // Map tab
        jPanel2 = new JPanel(new GridLayout(0, 2));
        // Map tab: two columns of label and field.
        jPanel2.add(new JLabel("Map"));
        jPanel2.add(jComboBoxMapName);
        jPanel2.add(new JLabel("Name"));
        jPanel2.add(jTextFieldMapName);
        jPanel2.add(new JLabel("Width"));
        jPanel2.add(jTextFieldMapWidth);
        jPanel2.add(new JLabel("Height"));
        jPanel2.add(jTextFieldHeight);
        jPanel2.add(new JLabel("Tiles"));
        jPanel2.add(jTextFieldTileCountMap);
        jPanel2.add(jCheckBoxLayerBinary);
        jPanel2.add(new JLabel());
        jPanel2.add(jButtonMapNew);
        jPanel2.add(jButtonMapSave);
        jPanel2.add(jButtonMapSaveAsNew);
        jPanel2.add(jButtonMapDelete);
        jPanel2.add(jButtonExport);
        jPanel2.add(jButton2);

        // Layer tab
        jPanel3 = new JPanel(new GridLayout(0, 2));
        jPanel3.add(new JLabel("Name"));
        jPanel3.add(jTextFieldLayerName);
        jPanel3.add(jButtonLayerNew);
        jPanel3.add(jButtonLayerSave);
        jPanel3.add(jButtonSaveAsNew);
        jPanel3.add(jButtonLayerDelete);
        jPanel3.add(jButtonLayerUp);
        jPanel3.add(jButtonLayerDown);
        jPanel3.add(jCheckBoxLayerAllowTileOverlap);
        jPanel3.add(jCheckBoxLayerOnlyOnePosition);
        jPanel3.add(jCheckBoxLayerWrapHorizontal);
        jPanel3.add(jCheckBoxLayerWrapVertical);
        jPanel3.add(jCheckBoxISOAssumed);
        jPanel3.add(jCheckBoxLayerIsBackground);
        jPanel3.add(new JLabel("Background R"));
        jPanel3.add(jTextFieldColorR);
        jPanel3.add(new JLabel("Background G"));
        jPanel3.add(jTextFieldColorG);
        jPanel3.add(new JLabel("Background B"));
        jPanel3.add(jTextFieldColorB);
        jPanel3.add(new JLabel("Width"));
        jPanel3.add(jTextFieldLayerWidth);
        jPanel3.add(new JLabel("Height"));
        jPanel3.add(jTextFieldLayerHeight);
        jPanel3.add(new JLabel("Tiles"));
        jPanel3.add(jTextFieldTileCount);
        jPanel3.add(new JLabel("Regular"));
        jPanel3.add(jTextFieldTileRegular);
        jPanel3.add(new JLabel("Complete"));
        jPanel3.add(jTextFieldTileComplete);
        jPanel3.add(jButton10);
        jPanel3.add(jButton11);
        jPanel3.add(jButton12);
        jPanel3.add(jButton5);
        jPanel3.add(jButtonInsertTransitionTiles);
        jPanel3.add(jCheckBoxConsidderWrapping);
        jPanel3.add(jButtonGrowTiles);
        jPanel3.add(jButton1);
        jPanel3.add(jButtonLayerFromAlgorithm);
        jPanel3.add(jButtonLayerFromImage);
        // Layer table above the Layer tab controls.
        jScrollPane1 = new JScrollPane(jTableLayer);
        // Room for about six rows.
        jScrollPane1.setPreferredSize(new Dimension(300, 120));
        jPanel9 = new JPanel(new BorderLayout());
        jPanel9.add(jScrollPane1, BorderLayout.NORTH);
        jPanel9.add(jPanel3, BorderLayout.CENTER);

        // Grid tab
        jPanel4 = new JPanel(new GridLayout(0, 2));
        jPanel4.add(new JLabel("Grid"));
        jPanel4.add(jComboBoxGridNameCombo);
        jPanel4.add(new JLabel("Name"));
        jPanel4.add(jTextFieldGridName);
        jPanel4.add(new JLabel("Every X"));
        jPanel4.add(jTextFieldGridEveryX);
        jPanel4.add(new JLabel("Every Y"));
        jPanel4.add(jTextFieldGridEveryY);
        jPanel4.add(jCheckBoxXAltertating);
        jPanel4.add(jCheckBoxYAltertating);
        jPanel4.add(new JLabel("Offset X"));
        jPanel4.add(jTextFieldGridOffsetX1);
        jPanel4.add(new JLabel("Offset Y"));
        jPanel4.add(jTextFieldGridOffsetY1);
        jPanel4.add(new JLabel("Draw type"));
        jPanel4.add(jComboBoxDrawType);
        jPanel4.add(new JLabel("Colour R"));
        jPanel4.add(jTextFieldColorRGrid);
        jPanel4.add(new JLabel("Colour G"));
        jPanel4.add(jTextFieldColorGGrid);
        jPanel4.add(new JLabel("Colour B"));
        jPanel4.add(jTextFieldColorBGrid);
        jPanel4.add(jCheckBoxSHowHotsspot);
        jPanel4.add(jCheckBoxGridEnable);
        jPanel4.add(jCheckBoxSnapToGrid);
        jPanel4.add(new JLabel());
        jPanel4.add(jButtonGridNew);
        jPanel4.add(jButtonGridSave);

        // View tab: scrolling by the held offset buttons, each with its step
        jPanel5 = new JPanel(new GridLayout(0, 2));
        jPanel5.add(jButtonOffsetUp);
        jPanel5.add(jTextField7);
        jPanel5.add(jButtonOffsetDown);
        jPanel5.add(jTextField8);
        jPanel5.add(jButtonOffsetLeft);
        jPanel5.add(jTextField9);
        jPanel5.add(jButtonOffsetRight);
        jPanel5.add(jTextField10);
        jPanel5.add(jCheckBox5);
        jPanel5.add(jCheckBox4);
        jPanel5.add(jButton9);
        jPanel5.add(jButton13);
        jPanel5.add(jButton15);
        jPanel5.add(jButton14);

        // Fog tab
        jPanel10 = new JPanel(new GridLayout(0, 2));
        jPanel10.add(jButtonAddFogOfWar);
        jPanel10.add(jCheckBoxlightOnClick);
        jPanel10.add(new JLabel("Radius"));
        jPanel10.add(jTextFieldRadius);

        // Tiles tab: palette, tile view and the tiles on the mouse buttons
        jPanel11 = new JPanel(new GridLayout(0, 2));
        jPanel11.add(new JLabel("Tile set"));
        jPanel11.add(jTextFieldTileFile);
        jPanel11.add(new JLabel("Class"));
        jPanel11.add(jComboBoxTileKlasse);
        jPanel11.add(jButtonFileSelect1);
        jPanel11.add(jCheckBoxTileScale);
        // The tile palette scrolls inside 300 x 200.
        jScrollPane2 = new JScrollPane(jPanelIMageCollection1);
        jScrollPane2.setPreferredSize(new Dimension(300, 200));
        JScrollPane tileViewScroll = new JScrollPane(jPanelTileView);
        tileViewScroll.setPreferredSize(new Dimension(300, 110));
        // Three columns: Left, Middle and Right over their previews, then the Shift row.
        jPanel12 = new JPanel(new GridLayout(0, 3));
        jPanel12.add(new JLabel("Left"));
        jPanel12.add(new JLabel("Middle"));
        jPanel12.add(new JLabel("Right"));
        jPanel12.add(imageComponentLeft);
        jPanel12.add(imageComponentMiddle);
        jPanel12.add(imageComponentRight);
        jPanel12.add(new JLabel("Shift+Left"));
        jPanel12.add(new JLabel("Shift+Middle"));
        jPanel12.add(new JLabel("Shift+Right"));
        jPanel12.add(imageComponentSLeft);
        jPanel12.add(imageComponentSMiddle);
        jPanel12.add(imageComponentSRight);
        // Erase toggle and clear button sit below the previews.
        jPanel12.add(jToggleButtonSetErase);
        jPanel12.add(jButton3);
        jPanel12.add(jLabelTileSize);
        jPanel12.add(jCheckBoxReplaceTile);
        jPanel12.add(jCheckBox1);
        // Vertical stack of set row, palette, tile view and previews.
        jPanel6 = new JPanel();
        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.Y_AXIS));
        jPanel6.add(jPanel11);
        jPanel6.add(jScrollPane2);
        jPanel6.add(tileViewScroll);
        jPanel6.add(jPanel12);

        // Composite tab
        jPanel13 = new JPanel(new GridLayout(0, 2));
        jPanel13.add(new JLabel("Tile set"));
        jPanel13.add(jTextFieldTileFile1);
        jPanel13.add(new JLabel("Class"));
        jPanel13.add(jComboBoxTileKlasse1);
        jPanel13.add(jButtonFileSelect2);
        jPanel13.add(jLabelTileSize1);
        // The composite palette scrolls inside 300 x 185.
        jScrollPane3 = new JScrollPane(jPanelIMageCollection2);
        jScrollPane3.setPreferredSize(new Dimension(300, 185));
        jPanel14 = new JPanel(new GridLayout(0, 2));
        jPanel14.add(new JLabel("Composite class"));
        jPanel14.add(jTextFieldCompositeClass);
        jPanel14.add(new JLabel("Composite name"));
        jPanel14.add(jTextFieldCompositeName);
        jPanel14.add(jButtonCompositeSave);
        jPanel14.add(jButtonCompositeDelete);
        jPanel7 = new JPanel();
        jPanel7.setLayout(new BoxLayout(jPanel7, BoxLayout.Y_AXIS));
        jPanel7.add(jPanel13);
        jPanel7.add(jScrollPane3);
        jPanel7.add(jPanel14);

        // Sprite tab
        jPanel15 = new JPanel(new GridLayout(0, 2));
        jPanel15.add(new JLabel("Sprite set"));
        jPanel15.add(jTextFieldSpriteFile);
        jPanel15.add(new JLabel("Class"));
        jPanel15.add(jComboBoxSpriteKlasse);
        jPanel15.add(jButtonSpriteFileSelect);
        jPanel15.add(new JLabel());
        // The sprite palette scrolls inside 300 x 85.
        JScrollPane spriteScroll = new JScrollPane(jPanelSpriteImageCollection);
        spriteScroll.setPreferredSize(new Dimension(300, 85));
        jPanel16 = new JPanel(new GridLayout(0, 2));
        jPanel16.add(new JLabel("Action"));
        jPanel16.add(jComboBoxAction);
        jPanel16.add(new JLabel("Direction"));
        jPanel16.add(jComboBoxActionSpriteDirection);
        jPanel16.add(new JLabel("X"));
        jPanel16.add(jTextFieldSpriteX);
        jPanel16.add(new JLabel("Y"));
        jPanel16.add(jTextFieldSpriteY);
        jPanel16.add(new JLabel("Coordinator"));
        jPanel16.add(jComboBoxCoordinator);
        jPanel16.add(jButtonSpriteChanges);
        jPanel16.add(new JLabel());
        // Room for the 52 x 52 sprite preview.
        jPanelExample.setPreferredSize(new Dimension(60, 60));
        jPanel8 = new JPanel();
        jPanel8.setLayout(new BoxLayout(jPanel8, BoxLayout.Y_AXIS));
        jPanel8.add(jPanel15);
        jPanel8.add(spriteScroll);
        jPanel8.add(jPanel16);
        jPanel8.add(jPanelExample);

        // Each tab holds its rows at the top.
        JPanel[] leftTabs = {jPanel2, jPanel9, jPanel4, jPanel5, jPanel10};
        String[] leftTitles = {"Map", "Layer", "Grid", "View", "Fog"};
        for (int i = 0; i < leftTabs.length; i++) {
            JPanel tab = new JPanel(new BorderLayout());
            tab.add(leftTabs[i], BorderLayout.NORTH);
            jTabbedPane1.addTab(leftTitles[i], tab);
        }
        // The right tabs choose the item to place; their titles drive jTabbedPane2StateChanged.
        JPanel[] rightTabs = {jPanel6, jPanel7, jPanel8};
        String[] rightTitles = {"Tiles", "Composite tiles", "Sprites"};
        for (int i = 0; i < rightTabs.length; i++) {
            JPanel tab = new JPanel(new BorderLayout());
            tab.add(rightTabs[i], BorderLayout.NORTH);
            jTabbedPane2.addTab(rightTitles[i], tab);
        }
        // Registered after the tabs are added, so building them does not reach the handler.
        jTabbedPane2.addChangeListener(evt -> jTabbedPane2StateChanged(evt));
        // Zoom changes go through jSlider1StateChanged.
        jSlider1.addChangeListener(evt -> jSlider1StateChanged(evt));

        // Zoom and status line
        jPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Status line: zoom, mouse position, offset and the item under the cursor.
        jPanel1.add(new JLabel("Zoom"));
        jPanel1.add(jSlider1);
        jPanel1.add(jLabel2);
        jPanel1.add(jButtonScaleToFit);
        jPanel1.add(new JLabel("Mouse"));
        jPanel1.add(jLabelCoords);
        jPanel1.add(new JLabel("Offset"));
        jPanel1.add(jLabelOffset);
        jPanel1.add(imageComponentUnderCursor);
        jPanel1.add(jLabel3);

        // Editing tabs left, map centre, item tabs right, status below.
        setLayout(new BorderLayout());
        add(jTabbedPane1, BorderLayout.WEST);
        add(mapPanel, BorderLayout.CENTER);
        add(jTabbedPane2, BorderLayout.EAST);
        add(jPanel1, BorderLayout.SOUTH);
    }

    // Variables declaration - do not modify

    private ButtonGroup buttonGroup1;
    private ImageComponent imageComponentLeft;
    private ImageComponent imageComponentMiddle;
    private ImageComponent imageComponentRight;
    private ImageComponent imageComponentSLeft;
    private ImageComponent imageComponentSMiddle;
    private ImageComponent imageComponentSRight;
    private ImageComponent imageComponentUnderCursor;
    private JButton jButton1;
    private JButton jButton10;
    private JButton jButton11;
    private JButton jButton12;
    private JButton jButton13;
    private JButton jButton14;
    private JButton jButton15;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton8;
    private JButton jButton9;
    private JButton jButtonAddFogOfWar;
    private JButton jButtonExport;
    private JButton jButtonFileSelect1;
    private JButton jButtonFileSelect2;
    private JButton jButtonGridNew;
    private JButton jButtonGridSave;
    private JButton jButtonGrowTiles;
    private JButton jButtonInsertTransitionTiles;
    private JButton jButtonLayerDelete;
    private JButton jButtonLayerDown;
    private JButton jButtonLayerFromAlgorithm;
    private JButton jButtonLayerFromImage;
    private JButton jButtonLayerNew;
    private JButton jButtonLayerSave;
    private JButton jButtonLayerUp;
    private JButton jButtonMapDelete;
    private JButton jButtonCompositeDelete;
    private JButton jButtonMapNew;
    private JButton jButtonMapSave;
    private JButton jButtonCompositeSave;
    private JButton jButtonMapSaveAsNew;
    private JButton jButtonOffsetDown;
    private JButton jButtonOffsetLeft;
    private JButton jButtonOffsetRight;
    private JButton jButtonOffsetUp;
    private JButton jButtonSaveAsNew;
    private JButton jButtonScaleToFit;
    private JButton jButtonSpriteChanges;
    private JButton jButtonSpriteFileSelect;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBoxConsidderWrapping;
    private JCheckBox jCheckBoxGridEnable;
    private JCheckBox jCheckBoxISOAssumed;
    private JCheckBox jCheckBoxLayerAllowTileOverlap;
    private JCheckBox jCheckBoxLayerBinary;
    private JCheckBox jCheckBoxLayerIsBackground;
    private JCheckBox jCheckBoxLayerOnlyOnePosition;
    private JCheckBox jCheckBoxLayerWrapHorizontal;
    private JCheckBox jCheckBoxLayerWrapVertical;
    private JCheckBox jCheckBoxReplaceTile;
    private JCheckBox jCheckBoxSHowHotsspot;
    private JCheckBox jCheckBoxSnapToGrid;
    private JCheckBox jCheckBoxTileScale;
    private JCheckBox jCheckBoxXAltertating;
    private JCheckBox jCheckBoxYAltertating;
    private JCheckBox jCheckBoxlightOnClick;
    private JComboBox jComboBoxAction;
    private JComboBox jComboBoxActionSpriteDirection;
    private JComboBox jComboBoxCoordinator;
    private JComboBox jComboBoxDrawType;
    private JComboBox jComboBoxGridNameCombo;
    private JComboBox jComboBoxMapName;
    private JComboBox jComboBoxSpriteKlasse;
    private JComboBox jComboBoxTileKlasse;
    private JComboBox jComboBoxTileKlasse1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel127;
    private JLabel jLabel128;
    private JLabel jLabel129;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel32;
    private JLabel jLabel33;
    private JLabel jLabel34;
    private JLabel jLabel35;
    private JLabel jLabel36;
    private JLabel jLabel37;
    private JLabel jLabel38;
    private JLabel jLabel39;
    private JLabel jLabel4;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel44;
    private JLabel jLabel45;
    private JLabel jLabel46;
    private JLabel jLabel47;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelCoords;
    private JLabel jLabelOffset;
    private JLabel jLabelSize;
    private JLabel jLabelTileSize;
    private JLabel jLabelTileSize1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanelExample;
    private JPanel jPanelIMageCollection1;
    private JPanel jPanelIMageCollection2;
    private JPanel jPanelSpriteImageCollection;
    private JPanel jPanelTileView;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSlider jSlider1;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    private JTable jTableLayer;
    private JTextField jTextField1;
    private JTextField jTextField10;
    private JTextField jTextField2;
    private JTextField jTextField5;
    private JTextField jTextField6;
    private JTextField jTextField7;
    private JTextField jTextField8;
    private JTextField jTextField9;
    private JTextField jTextFieldColorB;
    private JTextField jTextFieldColorBGrid;
    private JTextField jTextFieldColorG;
    private JTextField jTextFieldColorGGrid;
    private JTextField jTextFieldColorR;
    private JTextField jTextFieldColorRGrid;
    private JTextField jTextFieldCompositeClass;
    private JTextField jTextFieldCompositeName;
    private JTextField jTextFieldGridEveryX;
    private JTextField jTextFieldGridEveryY;
    private JTextField jTextFieldGridName;
    private JTextField jTextFieldGridOffsetX1;
    private JTextField jTextFieldGridOffsetY1;
    private JTextField jTextFieldHeight;
    private JTextField jTextFieldLayerHeight;
    private JTextField jTextFieldLayerName;
    private JTextField jTextFieldLayerWidth;
    private JTextField jTextFieldMapName;
    private JTextField jTextFieldMapWidth;
    private JTextField jTextFieldRadius;
    private JTextField jTextFieldSpriteFile;
    private JTextField jTextFieldSpriteX;
    private JTextField jTextFieldSpriteY;
    private JTextField jTextFieldTileComplete;
    private JTextField jTextFieldTileCount;
    private JTextField jTextFieldTileCountMap;
    private JTextField jTextFieldTileFile;
    private JTextField jTextFieldTileFile1;
    private JTextField jTextFieldTileRegular;
    private JToggleButton jToggleButtonSetErase;
    private MapPanel mapPanel;

    // Tab Sprite ----------------------------------------------------------
    Sprite mCurrentSprite = null;
    /**
     * True while the sprite tab is shown; set by jTabbedPane2StateChanged and read by the map
     * listener.
     */
    boolean inSpriteTab = false;
    /**
     * Sprite palette panel with the orange border; set only through selectSprite.
     */
    JPanel currentSelectedSpriteImagePanel = null;

    // End of variables declaration

    void layerBuildDone(Layer newLayer)
    {
        // addLayer makes the name unique and lists it in mLayerData at the same position.
        currentMap.addLayer(newLayer, currentMap.getCurrentLayerNo() + 1);
        // Marks the new layer as ordered.
        newLayer.getData().misLayerOrdered = true;
        // The panel redraws with the new layer.
        mapPanel.visibilityChanged();
        jTableLayer.tableChanged(null);

    }

    /**
     * Applies the background flag and colour from the Layer tab to the current layer at once.
     */
    void backgroundChanged()
    {
        // Written into the layer data in place.
        LayerData data = currentMap.getCurrentLayer().getData();

        data.misBackground = jCheckBoxLayerIsBackground.isSelected();
        // Same packing as readLayerToCurrent, e.g. 0, 0, 255 gives 255.
        int r = UtilityString.Int0(jTextFieldColorR.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorG.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorB.getText());
        int rgb = r + g + b;

        data.mbackgroundColor = rgb;
        // The panel redraws with the new background.
        mapPanel.visibilityChanged();
    }

    /**
     * Shows a tile's image sequence, scaled to 22 x 22, in a slot preview; null clears the
     * preview.
     */
    void setMouseTile(TileData tileData, ImageComponent work)
    {
        // A null tile empties the preview.
        if(tileData == null)
        {
            work.setSequence(null);
            return;
        }
        // Hidden while its sequence is replaced.
        work.setVisible(false);

        // The image pool is built from "Graphics/<image file>.xml" on each call.
        String name = "Graphics" + File.separator + tileData.getImageDataFile() + ".xml";
        ImageSequenceDataPool mImageSequenceDataPool = new ImageSequenceDataPool(name);
        ImageSequenceData mData = mImageSequenceDataPool.get(tileData.getImageDataName());


        Vector<Image> images = new Vector<Image>();

        Vector<BaseImageData> mBData = BaseImageData.toBase(mData);
        for(int i = 0; i < mBData.size(); i++)
        {
            BaseImageData baseImageData = mBData.elementAt(i);
            images.addElement(baseImageData.image);
        }

        // The preview animates the tile's sequence.
        work.setSequence(new ImageSequence(mData));

        // 22 x 22 fits the 26-pixel preview.
        work.setScaled(true, 22, 22);        
        work.setDelay(mData.getDelay());
        work.setVisible(true);
    }

    /**
     * True when the tile may go at x, y under the Layer tab boxes: overlap on and "One per
     * position" off allows anywhere; "One per position" on needs an empty spot; otherwise the tile
     * must not overlap any tile there.
     */
    private boolean checkTileOverlap(TileData tile, int x, int y)
    {
        // Overlap allowed.
        if(jCheckBoxLayerAllowTileOverlap.isSelected())
        {
            // No per-position limit either.
            if(!jCheckBoxLayerOnlyOnePosition.isSelected())
                return true;
            // One tile per position.
            return !mapPanel.hasTileOnPos(x, y);
        }
        //overlaping not allowed...
        if(jCheckBoxLayerOnlyOnePosition.isSelected())
            return !mapPanel.hasTileOnPos(x, y);
        // Neither box: the tile's area must be free.
        return !mapPanel.isOverlaping(tile, x, y);
    }
    /**
     * Same rules for a composite tile.
     */
    private boolean checkTileOverlap(CompositeTile tile, int x, int y)
    {
        if(jCheckBoxLayerAllowTileOverlap.isSelected())
        {
            if(!jCheckBoxLayerOnlyOnePosition.isSelected())
                return true;
            return !mapPanel.hasTileOnPos(x, y);
        }
        //overlaping not allowed...
        if(jCheckBoxLayerOnlyOnePosition.isSelected())
            return !mapPanel.hasTileOnPos(x, y);
        return !mapPanel.isOverlaping(tile, x, y);
    }
    
    /**
     * Adds the sprite to the current map and ends any map sprite edit.
     */
    private void addSprite(Sprite sprite)
    {
        // The map takes the sprite at its current position.
        currentMap.addSprite(sprite);
        // Sprite index -1 clears the map sprite selection.
        mapPanel.selectSprite(selectionLayerNo, -1);
        mapPanel.setMapChanged(true, true);
        // No map sprite is edited now.
        jButtonSpriteChanges.setEnabled(false);
    }        
    
    /**
     * Places a tile at x, y when checkTileOverlap allows it or "Replace tile" is ticked.
     */
    private void addTile(TileData tile, int x,int y)
    {
        // Replace mode places regardless of the overlap rules.
        if((!checkTileOverlap(tile, x, y)) && (!jCheckBoxReplaceTile.isSelected()))
            return;
            
        // The tile pool and the replace flag go to the map with the tile.
        currentMap.addTile(tile, x, y, true, mTileDataPool, jCheckBoxReplaceTile.isSelected());
        mapPanel.setMapChanged(true, true);      
        
        // Size and count fields follow each placement.
        updateLayerSize();
        
    }
    
    /**
     * Places a composite tile at x, y when the overlap rules allow it; "Replace tile" does not
     * apply.
     */
    private void addTile(CompositeTile tile, int x,int y)
    {
        // Refused without a message.
        if(!checkTileOverlap(tile, x, y))
            return;
        currentMap.addTile(tile, x, y, true);
        mapPanel.setMapChanged(true, true);  

        updateLayerSize();        
    }

    /**
     * Handles a press on a tile palette image: highlights its panel, makes its tile current and
     * copies it into the slot of the pressed button, with Shift choosing the second row of slots.
     */
    private void jPanelMouseTileClickedImage(MouseEvent evt)
    {
        // The source is the image component; its parent is the palette panel.
        JComponent c = (JComponent) evt.getSource();
        c = (JComponent) c.getParent();
        JPanel newSelectedImagePanel = (JPanel) c;
        // The previous highlight returns to black.
        if (currentSelectedTileImagePanel != null)
        {
            currentSelectedTileImagePanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        }
        currentSelectedTileImagePanel = newSelectedImagePanel;
        currentSelectedTileImagePanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
        // The panel name is the tile name used to find the entry.
        String name = currentSelectedTileImagePanel.getName();
        // A name not in the list leaves mCurrentTile as it was.
        for(int t = 0; t < mCurrentDisplayedTileList.size(); t++)
        {
            TileData tile = mCurrentDisplayedTileList.elementAt(t);
            if(tile.mName.equals(name))
            {
                mCurrentTile = tile;
                // Choosing a plain tile stops the composite tile from being placed.
                mCurrentCompositeTile = null;
                setCurrentTileInfo();
                break;
            }
        }

        // Left and Shift-left also update the grab tiles on the panel; the other slots only update
        // their previews.
        if(evt.getButton() == evt.BUTTON1)
        {
            if(evt.isShiftDown())
            {
                // Each slot holds its own clone, tagged with the tile set file name from the
                // field.
                sleftMouseTile = Tile.cloneTileData(mCurrentTile);
                if(sleftMouseTile == null)
                    return;
                
                sleftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                // The grab pair is always the left and Shift-left slots.
                mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
                setMouseTile(sleftMouseTile, imageComponentSLeft);
            }
            else
            {

                leftMouseTile = Tile.cloneTileData(mCurrentTile);
                if(leftMouseTile == null)
                    return;

                leftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
                setMouseTile(leftMouseTile, imageComponentLeft);
                
                
            }
        }
        // Right-button slots.
        if(evt.getButton() == evt.BUTTON3)
        {            
            if(evt.isShiftDown())
            {
                srightMouseTile = Tile.cloneTileData(mCurrentTile);
                if(srightMouseTile == null)
                    return;
                
               srightMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                // No grab tile change for the right button.
                setMouseTile(srightMouseTile, imageComponentSRight);
            }
            else
            {
                rightMouseTile = Tile.cloneTileData(mCurrentTile);
                if(rightMouseTile == null)
                    return;
                
                rightMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                setMouseTile(rightMouseTile, imageComponentRight);
            }
        }
        // Middle-button slots.
        if(evt.getButton() == evt.BUTTON2)
        {           
            if(evt.isShiftDown())
            {
                smiddleMouseTile  = Tile.cloneTileData(mCurrentTile);
                if(smiddleMouseTile == null)
                    return;
                
                smiddleMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                
                setMouseTile(smiddleMouseTile, imageComponentSMiddle);
            }
            else
            {
                middleMouseTile  = Tile.cloneTileData(mCurrentTile);
                if(middleMouseTile == null)
                    return;
                middleMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                setMouseTile(middleMouseTile, imageComponentMiddle);
            }
        }
    }

    
    /**
     * Rebuilds the tile view for mCurrentTile: its size is forced or taken from the first frame,
     * scaled to the view when "Scale tile view" is ticked, and clipped to the view minus a 4-pixel
     * margin.
     */
    void setCurrentTileInfo()
    {
        // The old view is dropped first; with no current tile the view stays empty.
        jPanelTileView.removeAll();

        if(mCurrentTile == null)
            return;

        // May be null for a tile without images.
        ImageSequenceData tileImageData = getImageSequenceDataForTile(mCurrentTile);


        ImageComponent oneTile = new ImageComponent();
        oneTile.setToolTipText(mCurrentTile.mName);
        // The sequence is set even when the image data is null.
        oneTile.setSequence(new ImageSequence(tileImageData));

        // A forced tile size wins over the first frame's size.
        if(mCurrentTile.getForceTileSize())
            oneTile.setBounds(2, 2, mCurrentTile.getWidth(), mCurrentTile.getHeight());
        else if((tileImageData != null)&&(tileImageData.getHeight().size() > 0))
            oneTile.setBounds(2, 2, tileImageData.getWidth().elementAt(0).intValue(),
                    tileImageData.getHeight().elementAt(0).intValue());
        // Delay and forced scaling need image data.
        if(tileImageData != null)
        {
            oneTile.setDelay(tileImageData.getDelay());
            if(mCurrentTile.getForceTileSize())
                oneTile.setScaled(true, mCurrentTile.getHeight(), mCurrentTile.getWidth());
        }

        // Scaled to the view's size minus 4.
        if(jCheckBoxTileScale.isSelected())
            oneTile.setScaled(true, jPanelTileView.getHeight() - 4, jPanelTileView.getWidth() - 4);

        // Clipped to fit, e.g. a 128 x 128 tile in a 200 x 100 view becomes 196 x 96.
        if(oneTile.getWidth() > (jPanelTileView.getWidth()  - 4))
            oneTile.setBounds(2, 2, jPanelTileView.getWidth() - 4, oneTile.getHeight());
        if(oneTile.getHeight() > (jPanelTileView.getHeight()  - 4))
            oneTile.setBounds(2, 2, oneTile.getWidth(), jPanelTileView.getHeight() - 4);



        // The view has no layout manager, so the bounds set above place the tile.
        jPanelTileView.add(oneTile);
        oneTile.setVisible(true);
        jPanelTileView.repaint();
        // Size shown from the tile data, e.g. "64x32".
        jLabelTileSize.setText("" + mCurrentTile.getWidth() + "x" + mCurrentTile.getHeight());


    }    
        
    /**
     * Gives the panel the current map under the counter.
     */
    private void initMapPanel()
    {
        mClassSetting++;
        mapPanel.setMap(currentMap);
        mClassSetting--;
    }    

    /**
     * Refreshes the current layer from the Layer tab, then puts every layer's data into a rebuilt
     * pool and saves it with the map's save type.
     */
    void saveAllLayers()
    {
        // Nothing is saved without a current layer or a layer name.
        if(currentMap.getCurrentLayer() == null)
            return;
        if(jTextFieldLayerName.getText().trim().length() == 0)
            return;
        String name = jTextFieldLayerName.getText();

        currentMap.getCurrentLayer().getData().mClass = "ALL";
        currentMap.getCurrentLayer().getData().mName = name;
        currentMap.getCurrentLayer().getData().mLayerName = name;
        currentMap.getCurrentLayer().isInMap = true;

        int d = currentMap.getCurrentLayerNo();


        // The current layer's data is refreshed before the pool is rebuilt.
        readLayerToCurrent();



        // The pool is rebuilt and re-read, as in the layer save.
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();


        // Every layer is put, unlike jButtonLayerSaveActionPerformed.
        for(int l = 0; l < currentMap.getCurrentLayers().size(); l++)
            mLayerDataPool.put(currentMap.getCurrentLayers().get(l).getData());
        // Save type from mMapData, set by readAllMapToCurrent before this call.
        mLayerDataPool.save(mMapData.mLayerSaveTyp);
        currentMap.updateMapLayerData();

        // Shows the saved layer again and rebuilds the table under the counter.
        mClassSetting++;
        resetLayerConfigPool();
        setSelectedLayer(name, d);
        initLayerTable();
        mClassSetting--;
    }
    
    /**
     * A double click on a layer row makes that layer current and shows it if it was hidden.
     */
    public void mousePressedOnTable(java.awt.event.MouseEvent evt)
    {
        // Single clicks only select the row.
        if(evt.getClickCount() == 2)
        {
            JTable table = (JTable) evt.getSource();
            // With no sorter installed, convertRowIndexToModel returns its argument, so a click
            // below the last row gives -1.
            int mRow = table.convertRowIndexToModel(table.rowAtPoint(evt.getPoint()));
            // Clicks outside the rows are ignored.
            if(mRow < 0)
                return;
            if(mRow >= 0)
                setSelectedLayer("", mRow);
            // The current layer is always visible.
            if(!currentMap.getCurrentLayers().get(mRow).getData().misVisible)
            {
                currentMap.getCurrentLayers().get(mRow).getData().misVisible = true;
                mapPanel.visibilityChanged();
            }            
            // Full table refresh so the grey row and Active column move.
            jTableLayer.tableChanged(null);
            if(mTileListForm != null)
                mTileListForm.updateMap();
            updateLayerSize();           
            
        }
    }

    /**
     * Shows the current layer's width, height, tile count, regularity and order, then the map
     * totals.
     */
    public void updateLayerSize()
    {
        jTextFieldLayerWidth.setText("" + currentMap.getCurrentLayer().getLayerWidth());
        jTextFieldLayerHeight.setText("" + currentMap.getCurrentLayer().getLayerHeight());
        jTextFieldTileCount.setText("" + currentMap.getCurrentLayer().getTileCount());
        // "yes" or "no" from isRegular.
        if(currentMap.getCurrentLayer().isRegular())
            jTextFieldTileRegular.setText("yes");
        else
            jTextFieldTileRegular.setText("no");
        if(currentMap.getCurrentLayer().isCompletlyOrdered())
            jTextFieldTileComplete.setText("yes");
        else
            jTextFieldTileComplete.setText("no");
        // Map fields follow every layer update.
        updateMapSize();        
    }

    /**
     * Shows the map's width, height and tile count in the Map tab.
     */
    public void updateMapSize()
    {
        jTextFieldMapWidth.setText("" + currentMap.getMapWidth());
        jTextFieldHeight.setText("" + currentMap.getMapHeight());
        jTextFieldTileCountMap.setText("" + currentMap.getTileCount());
    }
    
    /**
     * Shows class, name and unscaled size of the current composite tile, or blanks them when there
     * is none.
     */
    void setCurrentCompositeTileInfo()
    {
        // No composite tile: fields and label are blank.
        if(mCurrentCompositeTile == null)
        {                
            jTextFieldCompositeClass.setText("");
            jTextFieldCompositeName.setText("");
            jLabelTileSize1.setText("");
        }
        else
        {
            jTextFieldCompositeClass.setText(mCurrentCompositeTile.getData().getCClass());
            jTextFieldCompositeName.setText(mCurrentCompositeTile.getData().getName());
            // Size as width x height, e.g. "256x128".
            jLabelTileSize1.setText("" +mCurrentCompositeTile.getMaxWidthUnscaled() + "x" + mCurrentCompositeTile.getMaxHeightUnscaled());
        }
    }
    
    /**
     * Handles a press on a composite palette image: highlights it, makes its tile current and, for
     * the left button, the grab tile.
     */
    private void jPanelMouseCompositeTileClickedImage(MouseEvent evt)
    {
        // The source is the image label; its parent is the palette panel.
        JComponent c = (JComponent) evt.getSource();
        c = (JComponent) c.getParent();
        JPanel newSelectedImagePanel = (JPanel) c;
        // The previous highlight returns to black.
        if (currentSelectedCompositeTileImagePanel != null)
        {
            currentSelectedCompositeTileImagePanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        }
        currentSelectedCompositeTileImagePanel = newSelectedImagePanel;
        currentSelectedCompositeTileImagePanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
        String name = currentSelectedCompositeTileImagePanel.getName();
        
        for(int t = 0; t < mCurrentDisplayedCompositeTileList.size(); t++)
        {
            CompositeTile ctile = mCurrentDisplayedCompositeTileList.elementAt(t);
            if(ctile.getData().mName.equals(name))
            {
                // Choosing a composite clears the plain tile.
                mCurrentCompositeTile = ctile;                
                mCurrentTile = null;
                // With leftMouseTile null a left click on the map places this composite.
                leftMouseTile = null;
                setCurrentCompositeTileInfo();
                break;
            }
        }

        // Only the left button makes it the grab tile.
        if(evt.getButton() == evt.BUTTON1)
            mapPanel.setMouseGrabCompositeTile(mCurrentCompositeTile);
    }

    /**
     * Composite palette panel with the orange border.
     */
    JPanel currentSelectedCompositeTileImagePanel = null;
    
    /**
     * Rebuilds the composite palette as one row of 152 x 152 panels at a pitch of 157 pixels,
     * highlighting selectName or the first entry.
     */
    void setAllActiveCompositeTiles(String selectName)
    {
        // No ImageComponent here, so panels are removed without deinit.
        jPanelIMageCollection2.removeAll();
        currentSelectedCompositeTileImagePanel = null;
        
        // Stays 0 when selectName is absent.
        int selected = 0;
        for(int t = 0; t < mCurrentDisplayedCompositeTileList.size(); t++)
        {
            CompositeTile ctile = mCurrentDisplayedCompositeTileList.elementAt(t);
            if(ctile.getData().mName.equals(selectName))
            {
                selected = t;
                break;
            }
        }

        
        // Start corner of the first panel.
        int x = 5;
        int y = 5;
        for(int t = 0; t < mCurrentDisplayedCompositeTileList.size(); t++)
        {
            CompositeTile ctile = mCurrentDisplayedCompositeTileList.elementAt(t);
            // Each preview is rendered at 150 x 150.
            BufferedImage bimg = ctile.getImage(150, 150);            
            String name = ctile.getData().mName;
            JPanel ipanel = new JPanel();
            if(t == selected)
            {
                currentSelectedCompositeTileImagePanel = ipanel;                
                ipanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
                // The highlighted entry becomes the current composite tile.
                mCurrentCompositeTile = ctile;
                // mCurrentTile takes its data, so the tile view and fog button see it.
                mCurrentTile = ctile.getData();
                mClassSetting++;
                setCurrentCompositeTileInfo();
                mClassSetting--;
            }
            else
                ipanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
            ipanel.setName("" + name);
            // 152 leaves room for the border around the 150-pixel image.
            ipanel.setPreferredSize(new java.awt.Dimension(152, 152));
            ipanel.setLayout(new BorderLayout());
            
            JLabel mip = new JLabel();
            ipanel.add(mip, BorderLayout.CENTER);
            mip.setIcon(new ImageIcon(bimg));
            // Presses on the image select the entry.
            mip.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent evt)
                {
                    jPanelMouseCompositeTileClickedImage(evt);
                }
            });
            
            
            ipanel.setBounds(x, y, 152, 152);            
            jPanelIMageCollection2.add(ipanel);
            mip.setVisible(true);

            // Next panel 157 pixels to the right.
            x += 152;
            x += 5;
        }
        // Adds one more panel width, e.g. three entries end at x 476 and give a width of 633.
        x += 152;
        x += 5;
        // The one row is 152 high with a 5-pixel gap below, so the height is 162.
        y += 152 + 5;
        // Both bounds and preferred size, as in the tile palette.
        jPanelIMageCollection2.setBounds(0, 0, x, y);
        jPanelIMageCollection2.setPreferredSize(new Dimension(x, y));
        jPanelIMageCollection2.invalidate();
        jPanelIMageCollection2.validate();
        jPanelIMageCollection2.repaint();
        repaint();
    }

//----Sprite Unit---------------------------------------------------------------

    boolean inConfig = false;
    
    /**
     * Sprites of the chosen class, sorted by name; the sprite palette is built in this order.
     */
    Vector<SpriteData> mAllSpritesInClass = new Vector<SpriteData>();

    private SpriteDataPool mSpriteDataPool = null;
 
    /**
     * Builds the sprite pool for the file field and rebuilds classes and palette, keeping the
     * chosen class when the new file has it.
     */
    public void loadSpriteCollection()
    {
        //sprite class
        String _class = "";
        // Read before the combo is cleared.
        if(jComboBoxSpriteKlasse.getSelectedIndex() != -1)
            _class = jComboBoxSpriteKlasse.getSelectedItem().toString().trim();

        //show class sprites for view
        String file = jTextFieldSpriteFile.getText().trim();
        // An empty field changes nothing.
        if(file.length() == 0)
            return;

        // A new pool on every call.
        mSpriteDataPool = new SpriteDataPool("Sprite" + File.separator + file + ".xml");
        if(mSpriteDataPool == null)
            return;
        // No sprite name, so the first sprite of the class is chosen.
        resetSpriteConfigPool(true, _class, "");
    }
    /**
     * Trimmed name of the chosen sprite class, or "" when none is chosen.
     */
    String getSpriteClass()
    {
        if(jComboBoxSpriteKlasse.getSelectedIndex() == -1)
            return "";
        return jComboBoxSpriteKlasse.getSelectedItem().toString().trim();
    }
    

  /**
   * Refills the sprite class combo under the same rules as resetTileConfigPool, then rebuilds the
   * sprite list.
   */
  private void resetSpriteConfigPool(final boolean select, final String klasseToSet, final String spriteToSet)
  {
    // inConfig blocks re-entry: choosing a class below may fire the class handler, which calls
    // back here and returns at once.
    if (inConfig) return;
    inConfig = true;


    // Clearing the combo fires its handler, so it runs under the counter.
    mClassSetting++;
    jComboBoxSpriteKlasse.removeAllItems();
    mClassSetting--;



    // inConfig is released on this early exit too.
    if (mSpriteDataPool == null)
    {
      inConfig = false;
      return;
    }

    // Raised while items are added.
    mClassSetting++;
    final Collection<String> collectionKlasse = mSpriteDataPool.getKlassenHashMap().values();

    int i = 0;
    Iterator<String> iterKlasse = collectionKlasse.iterator();
    String klasse = "";
    while (iterKlasse.hasNext())
    {
      String item = iterKlasse.next();
      jComboBoxSpriteKlasse.addItem(item);
      // Matching is by case-insensitive name, or the first class when klasseToSet is empty.
      if (select)
      {
        if (klasseToSet.length() == 0)
        {
          if (i == 0)
          {
            // Lowered around the selection, so the handler's own check passes and inConfig stops
            // it instead.
            mClassSetting--;
            jComboBoxSpriteKlasse.setSelectedIndex(i);
            mClassSetting++;
            klasse = item;
          }
        }
        else if (klasseToSet.equalsIgnoreCase(item))
        {
          mClassSetting--;
          jComboBoxSpriteKlasse.setSelectedIndex(i);
          mClassSetting++;
          klasse = item;
        }
      }
      i++;
    }
    mClassSetting--;

    // No name matched: the first class.
    if (select && klasse.length() == 0
      && jComboBoxSpriteKlasse.getItemCount() > 0)
    {
      jComboBoxSpriteKlasse.setSelectedIndex(0);
      klasse = jComboBoxSpriteKlasse.getSelectedItem().toString();
    }

    // select false leaves nothing chosen.
    if (!select) jComboBoxSpriteKlasse.setSelectedIndex(-1);

    // Rebuilds the list and palette for the chosen class.
    resetSpriteList(spriteToSet);

    // Released last, after the palette is rebuilt.
    inConfig = false;
  }

  /**
   * Pool of the sprite tab, or null before a file is loaded.
   */
  SpriteDataPool getSpritePool()
  {
    return mSpriteDataPool;
  }

  /**
   * Collects the sprites of the chosen class, sorts them by name and rebuilds the palette with
   * selectName chosen.
   */
  void resetSpriteList(final String selectName)
  {
    // Replaced, so no sprite from another class remains.
    mAllSpritesInClass = new Vector<SpriteData>();

    final String _class = getSpriteClass();
    final SpriteDataPool pool = getSpritePool();
    // With no pool the list stays empty and the palette keeps its old panels.
    if (pool == null) return;
    final Collection<SpriteData> colDk = pool.getMapForKlasse(_class)
      .values();
    final Iterator<SpriteData> iterDk = colDk.iterator();
    final Vector<String> names = new Vector<String>();

    while (iterDk.hasNext())
    {
      final SpriteData deck = iterDk.next();
      mAllSpritesInClass.addElement(deck);
      names.addElement(deck.mName);
    }

    Collections.sort(names, new Comparator<String>()
    {
      public int compare(final String s1, final String s2)
      {
        return s1.compareTo(s2);
      }
    });
    // By name with String.compareTo, so upper case sorts before lower case.
    Collections.sort(mAllSpritesInClass, new Comparator<SpriteData>()
    {
      public int compare(final SpriteData s1, final SpriteData s2)
      {
        return s1.mName.compareTo(s2.mName);
      }
    });
    // Builds the palette and chooses the named sprite.
    setAllSprites(selectName);
  }

  /**
   * Finds a sprite's preview: the first image set names the "Graphics/<name>.xml" pool, and the
   * first action-direction entry names the sequence in it.
   */
  ImageSequenceData getImageSequenceDataForSprite(final SpriteData spriteData)
  {
    // Image set names of the sprite.
    final Vector<String> poolNames = spriteData.getImageSetName();
    // null when any of these names is missing.
    if (poolNames.size() == 0) return null;
    // Only the first image set is used.
    final String imagePoolFilename = poolNames.elementAt(0);
    if (imagePoolFilename.trim().length() == 0) return null;
    // E.g. "hero" gives "Graphics/hero.xml".
    final String imageFilename = "Graphics" + File.separator + imagePoolFilename
      + ".xml";
    final ImageSequenceDataPool imagePool = new ImageSequenceDataPool(imageFilename);
    if (imagePool == null) return null;
    // Action-direction entries of the sprite.
    final Vector<String> actionNames = spriteData.getActionDirectionImageName();
    if (actionNames.size() == 0) return null;
    // Sprite.getImageFromImageActionDirection turns the first entry into the image name looked up.
    final String nameToSet = Sprite.getImageFromImageActionDirection(actionNames
      .elementAt(0));
    return imagePool.get(nameToSet);
  }

  /**
   * Fills the action combo with the current sprite's actions and the direction combo with the
   * first action's directions, then shows the first action.
   */
  void setCurrentSpriteInfo()
  {
    // Nothing to show without a sprite.
    if (mCurrentSprite == null) return;

    // Guarded so the combo handlers do not apply selections while they are filled.
    mClassSetting++;
    // Actions are listed only when there are any.
    if (mCurrentSprite.getActions().size() > 0)
      jComboBoxAction.setModel(new javax.swing.DefaultComboBoxModel(
        mCurrentSprite.getActions()));
    else
    {
      // A sprite without actions has no first action to list directions of; the boxes stay.
      mClassSetting--;
      return;
    }

    // A first action without directions leaves the direction combo as it was.
    if (mCurrentSprite.getDirections(
      mCurrentSprite.getActions().elementAt(0)).size() > 0)
    {
      // -1 counts as 0, so the first direction is chosen when none was.
      final int oldIndex = Math.max(0, jComboBoxActionSpriteDirection.getSelectedIndex());
      jComboBoxActionSpriteDirection.setModel(new javax.swing.DefaultComboBoxModel(
        mCurrentSprite.getDirections(mCurrentSprite.getActions()
          .elementAt(0))));
      // The old index is kept when it is in range, else 0; e.g. index 2 with two directions
      // becomes 0.
      if (mCurrentSprite.getDirections(
        mCurrentSprite.getActions().elementAt(0)).size() > oldIndex) jComboBoxActionSpriteDirection
        .setSelectedIndex(oldIndex);
      else jComboBoxActionSpriteDirection.setSelectedIndex(0);
    }
    // Always the first action, even when the sprite's active one differs.
    jComboBoxAction.setSelectedIndex(0);
    mClassSetting--;

  }

  /**
   * Rebuilds the sprite palette as one row of 52 x 52 panels at a pitch of 57 pixels and selects
   * the sprite named selectName, or the first one.
   */
  void setAllSprites(String selectName)
  {
    // Each panel holds its ImageComponent at index 0; deinit stops it before the panels are
    // dropped.
    for (Component c : jPanelSpriteImageCollection.getComponents())
      ((ImageComponent) ((JPanel) c).getComponent(0)).deinit();
    jPanelSpriteImageCollection.removeAll();
    currentSelectedSpriteImagePanel = null;

    // Stays 0 when the name is empty or not found.
    int selected = 0;
    // Stops at the first match.
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      // An empty name becomes the first sprite's name.
      if (t == 0 && selectName.length() == 0) selectName = spriteData.mName;
      else if (spriteData.mName.equals(selectName))
      {
        selected = t;
        break;
      }
    }

    // Start corner of the first panel.
    int x = 5;
    int y = 5;
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      final ImageSequenceData iSData = getImageSequenceDataForSprite(spriteData);
      final String name = spriteData.mName;

      // One panel per sprite, even without preview images.
      final JPanel ipanel = new JPanel();
      ipanel.setName("" + name); // essentiell wichtig bei Auswahl im Winbereich,
                                 // da sie sich anhand des Namens findet
      ipanel.setPreferredSize(new java.awt.Dimension(52, 52));
      ipanel.setLayout(new java.awt.BorderLayout());
      final ImageComponent mip = new ImageComponent();
      ipanel.add(mip, "Center");

      // Selection happens on release, not on press.
      mip.addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(final java.awt.event.MouseEvent evt)
        {
        }

        // The handler climbs from the image to its panel.
        public void mouseReleased(final java.awt.event.MouseEvent evt)
        {
          jPanelMouseSpriteClickedImage(evt);
        }
      });

      // Without image data or base images the panel stays blank.
      if (iSData != null)
      {

        final Vector<BaseImageData> data = BaseImageData.toBase(iSData);
        if (data.size() > 0)
        {

          final Vector<Image> images = new Vector<Image>();
          for (int i = 0; i < data.size(); i++)
          {
            final BaseImageData baseImageData = data.elementAt(i);
            images.addElement(baseImageData.image);
          }
          mip.setSequence(new ImageSequence(iSData));
          mip.setDelay(iSData.getDelay());
        }
      }

      // Null layout: the bounds place the panel.
      ipanel.setBounds(x, y, 52, 52);
      jPanelSpriteImageCollection.add(ipanel);

      // The chosen entry is built as current sprite and selected.
      if (t == selected)
      {
        // A fresh sprite from the palette data.
        mCurrentSprite = Sprite.buildSprite(spriteData);
        mClassSetting++;
        setCurrentSpriteInfo();
        mClassSetting--;
        // Cleared so selectSprite does not return early on this panel.
        currentSelectedSpriteImagePanel = null;
        selectSprite(ipanel);
        // Apply stays on only while a map sprite is edited.
        if (!mapPanel.isSpriteSelected()) jButtonSpriteChanges.setEnabled(false);
      }
      else ipanel.setBorder(javax.swing.BorderFactory
        .createLineBorder(new java.awt.Color(0, 0, 0)));

      // Next panel 57 pixels right, e.g. four sprites end at x 233.
      x += 52;
      x += 5;
      mip.setScaled(true, 52, 52);
      mip.setVisible(true);
    }

    // One row high: 62 pixels.
    jPanelSpriteImageCollection.setBounds(0, 0, x, 62);
    jPanelSpriteImageCollection.setPreferredSize(new java.awt.Dimension(x, 62));
    jPanelSpriteImageCollection.invalidate();
    jPanelSpriteImageCollection.validate();
    jPanelSpriteImageCollection.repaint();
    repaint();
  }

  /**
   * Makes a sprite palette panel the selection: its border turns orange, a new sprite is built
   * from its data and, unless a map sprite is edited, becomes the grab sprite.
   */
  private void selectSprite(final JPanel newSelectedImagePanel)
  {
    // Picking the panel already chosen does nothing.
    if (newSelectedImagePanel == currentSelectedSpriteImagePanel) return;

    // The previous highlight returns to black.
    if (currentSelectedSpriteImagePanel != null)
      currentSelectedSpriteImagePanel.setBorder(javax.swing.BorderFactory
        .createLineBorder(new java.awt.Color(0, 0, 0)));

    currentSelectedSpriteImagePanel = newSelectedImagePanel;
    currentSelectedSpriteImagePanel.setBorder(javax.swing.BorderFactory
      .createLineBorder(java.awt.Color.ORANGE));
    final String name = currentSelectedSpriteImagePanel.getName();
    // The panel's name finds the sprite data.
    for (int t = 0; t < mAllSpritesInClass.size(); t++)
    {
      final SpriteData spriteData = mAllSpritesInClass.elementAt(t);
      if (!spriteData.mName.equals(name)) continue;

      // A new Sprite object on each selection.
      mCurrentSprite = Sprite.buildSprite(spriteData);
      setCurrentSpriteInfo();

      // Boxes still empty give null, which keeps the sprite's own action and direction.
      final String action = (String) jComboBoxAction.getSelectedItem();
      final String direction = (String) jComboBoxActionSpriteDirection.getSelectedItem();
      mCurrentSprite.setActiveActionDirection(action, direction);

      // While a map sprite is edited, the grab sprite is not replaced.
      if (!mapPanel.isSpriteSelected()) mapPanel.setMouseGrabSprite(mCurrentSprite);
      break;
    }
    // Apply stays enabled only while a map sprite is edited.
    if (!mapPanel.isSpriteSelected()) jButtonSpriteChanges.setEnabled(false);
  }

  /**
   * Palette click handler: selects the panel of the released image.
   */
  private void jPanelMouseSpriteClickedImage(final java.awt.event.MouseEvent evt)
  {
    // The source is the image component; its parent is the panel.
    JComponent c = (JComponent) evt.getSource();
    c = (JComponent) c.getParent();
    final JPanel newSelectedImagePanel = (JPanel) c;
    selectSprite(newSelectedImagePanel);
  }

  /**
   * Shows the current sprite's active action and direction, animated, in the example panel.
   */
  private void fillExample()
  {
    // Nothing to show without a sprite.
    if (mCurrentSprite == null) return;

    final String action = mCurrentSprite.getActiveAction();
    final String direction = mCurrentSprite.getActiveDirection();

    // Every old component is removed; image components are stopped first.
    while (jPanelExample.getComponentCount() > 0)
    {
      final java.awt.Component c = jPanelExample.getComponent(0);
      // Only image components need deinit.
      if (c instanceof ImageComponent)
      {
        final ImageComponent ic = (ImageComponent) c;
        ic.setVisible(false);
        ic.deinit();
      }
      jPanelExample.remove(0);
    }

    // A new preview component each time.
    final ImageComponent mip = new ImageComponent();
    jPanelExample.add(mip, "Center");
    // null when the sprite has no sequence for that action and direction; the preview then stays
    // blank.
    final ImageSequenceData iSData = mCurrentSprite.getImageSequenceData(action,
      direction);
    if (iSData != null)
    {

      final Vector<BaseImageData> data = BaseImageData.toBase(iSData);
      if (data.size() > 0)
      {

        Vector<Image> images = new Vector<Image>();
        for (int i = 0; i < data.size(); i++)
        {
          final BaseImageData baseImageData = data.elementAt(i);
          images.addElement(baseImageData.image);
        }
        mip.setSequence(new ImageSequence(iSData));
        mip.setDelay(iSData.getDelay());
      }
    }

    // 52 x 52, the size of the palette cells.
    mip.setScaled(true, 52, 52);
    mip.setVisible(true);
  }
}
