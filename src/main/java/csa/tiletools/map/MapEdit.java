package csa.tiletools.map;
import csa.gui.TimingTriggerer;
import csa.gui.Windowable;
import csa.gui.components.CSAView;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.ImageSequence;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class MapEdit extends JPanel implements Windowable {

    private ImageComponent imageComponentLeft;
    private ImageComponent imageComponentRight;
    private ImageComponent imageComponentSLeft;
    private ImageComponent imageComponentSRight;
    private ImageComponent imageComponentUnderCursor;
    private JButton jButtonSpriteChanges;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBoxLayerAllowTileOverlap;
    private JCheckBox jCheckBoxlightOnClick;
    private JComboBox jComboBoxAction;
    private JComboBox jComboBoxActionSpriteDirection;
    private JComboBox jComboBoxCoordinator;
    private JComboBox jComboBoxMapName;
    private JComboBox jComboBoxSpriteKlasse;
    private JComboBox jComboBoxTileKlasse;
    private JLabel jLabel3;
    private JLabel jLabelCoords;
    private JLabel jLabelOffset;
    private JTable jTableLayer;
    private JTextField jTextFieldMapName;
    private JTextField jTextFieldRadius;
    private JTextField jTextFieldSpriteFile;
    private JTextField jTextFieldSpriteX;
    private JTextField jTextFieldSpriteY;
    private JTextField jTextFieldTileFile;
    private JToggleButton jToggleButtonSetErase;
    private MapPanel mapPanel;

    // Tab Sprite ----------------------------------------------------------
    Sprite mCurrentSprite = null;
    boolean inSpriteTab = false;
    JPanel currentSelectedSpriteImagePanel = null;
    // ---------------------------------------------------------------------
    private GridSettingsDataPool mGridSettingsDataPool;
    private GridSettingsData mGridSettingsData = new GridSettingsData();
    private MapData mMapData = new MapData();
    private MapDataPool mMapDataPool;
    private TileListForm mTileListForm = null;
    private TMap currentMap = null; // TODO getter and set
    private TileData mCurrentTile = null;
    private CompositeTile mCurrentCompositeTile = null;
    private LayerDataPool mLayerDataPool;
    private Vector<TileData> mCurrentDisplayedTileList = new Vector<TileData>();
    private Vector<CompositeTile> mCurrentDisplayedCompositeTileList = new Vector<CompositeTile>();
    private CSAView mParent = null;
    private JMenuItem mParentMenuItem = null;
    private int mClassSetting = 0;
    private TileData leftMouseTile = null;
    private TileData rightMouseTile = null;
    private TileData sleftMouseTile = null;
    private TileData srightMouseTile = null;
    private TileData middleMouseTile = null;
    private TileData smiddleMouseTile = null;
    private int selectionLayerNo = -1;
    private int selectionTileNo = -1;
    private int selectionSpriteNo = -1;
    final TimingTriggerer timer = TimingTriggerer.getTimer();
    private TileDataPool mTileDataPool = null;
    private TileDataPool mCompositeTileDataPool = null;

    @Override
    public void closing() {
        deinit();
    }

    @Override
    public void setParentWindow(CSAView jpv) {
        mParent = jpv;
    }

    @Override
    public void setMenuItem(JMenuItem item) {
        // The item must not be null. Its text is set here.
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

        // The resolution of 50 is set on the instance from TimingTriggerer.getTimer() before any
        // listener or map is attached.
        initComponents();
        timer.setResolution(50);

        // The listener is registered before any map exists. Its callbacks read currentMap, which
        // the rest of the constructor assigns.
        mapPanel.addMapListerner(new MapListener() {

            @Override
            public void mapOffsetChanged(MapEvent e) {
                // Both offsets use the same jCheckBox4 state, so the X and Y parts of the label
                // always agree.
                jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" +
                        mapPanel.getOffsetY(jCheckBox4.isSelected()));
                jLabelCoords.setText(mapPanel.getMouseCoordinatesAsString());
            }

            @Override
            public synchronized void mousePositionChanged(MapEvent e) {
                jLabelCoords.setText(mapPanel.getMouseCoordinatesAsString());

                // Selection is cleared on every move and refilled only from what lies under the
                // cursor now. So mouseButtonChanged acts only on the item found at the last move,
                // and -1 means nothing was there.
                selectionLayerNo = -1;
                selectionTileNo = -1;
                selectionSpriteNo = -1;

                jLabel3.setForeground(Color.black);
                // The label turns red only when the overlap check returns false. For a single
                // tile, ticking jCheckBoxLayerAllowTileOverlap skips the check. The composite
                // check runs only when no left tile is set.
                if (leftMouseTile != null) {
                    if ((jCheckBoxLayerAllowTileOverlap.isSelected() == false) && (checkTileOverlap(leftMouseTile,
                            e.nearestHotSpot.x, e.nearestHotSpot.y) == false)) {
                        jLabel3.setForeground(Color.red);
                    }
                } else {
                    if ((mCurrentCompositeTile != null) && checkTileOverlap(mCurrentCompositeTile, e.nearestHotSpot.x,
                            e.nearestHotSpot.y) == false) {
                        jLabel3.setForeground(Color.red);
                    }
                }

                // get Tile/Sprite used for Mouse Cursor ---------------------------
                if (inSpriteTab) {
                    ArrayList<Sprite> sprites = mapPanel.getSpritesOnPosition(e.mouseX, e.mouseY);
                    // When sprites overlap, only the first one returned is previewed, highlighted
                    // and selected.
                    if (sprites.size() > 0) {
                        imageComponentUnderCursor.setSequence(new ImageSequence(
                                getImageSequenceDataForSprite(sprites.get(0).data)));
                        imageComponentUnderCursor.setScaled(true, 22, 22);
                        selectionLayerNo = sprites.get(0).layer;
                        selectionSpriteNo = sprites.get(0).spriteInLayer;
                        mapPanel.highliteSprite(selectionLayerNo, selectionSpriteNo);
                    } else {
                        imageComponentUnderCursor.setSequence(null);
                        // Passing -1/-1 removes any previous highlight.
                        mapPanel.highliteSprite(-1, -1);
                    }

                } // end of in Sprite Tab
                else {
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
                    // While a sprite is selected, its position fields and coordinates are left
                    // unchanged on mouse moves.
                    if (mapPanel.isSpriteSelected()) { // handling MapListener in mouseButtonChanged
                        return;
                    }

                    // The mClassSetting increment and decrement enclose the programmatic field
                    // updates. An exception between them would leave the counter raised.
                    mClassSetting++;
                    // Map position is the map offset plus the unscaled mouse position. For
                    // example, offset 100 plus an unscaled 40 gives 140.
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
                    // Erase mode, or Ctrl held, takes precedence over every mouse button in the
                    // sprite tab.
                    if (jToggleButtonSetErase.isSelected() || e.orgMouseEvent.isControlDown()) {
                        if (selectionLayerNo == -1) {
                            return;
                        }
                        mapPanel.deleteSprite(selectionLayerNo, selectionSpriteNo);
                        selectionLayerNo = -1;
                        return;
                    }
                    if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) {
                        if (mCurrentSprite == null) {
                            return;
                        }
                        if (mapPanel.isSpriteSelected()) {
                            mapPanel.selectSprite(-1, -1);
                            // The panel is read before the field is nulled, so selectSprite
                            // receives the previous panel while the field is already empty.
                            JPanel panel = currentSelectedSpriteImagePanel;
                            currentSelectedSpriteImagePanel = null;
                            selectSprite(panel);
                            return;
                        }
                        // A left click with no sprite selected places mCurrentSprite at the
                        // current position.
                        addSprite(mCurrentSprite);
                        mapPanel.updateNeeded(true);
                        return;
                    }
                    // A right click loads the sprite under the cursor into the editor fields.
                    if (e.orgMouseEvent.getButton() == MouseEvent.BUTTON3) {
                        if (selectionLayerNo == -1) {
                            return;
                        }
                        if (selectionSpriteNo == -1) {
                            return;
                        }

                        mapPanel.setMouseGrabSprite(null);
                        if (mCurrentSprite != null) {

                        }
                        Sprite sprite = mapPanel.selectSprite(selectionLayerNo, selectionSpriteNo);

                        jTextFieldSpriteFile.setText(sprite.data.getPoolName());
                        loadSpriteCollection();
                        jComboBoxSpriteKlasse.setSelectedItem(sprite.data.getCClass());

                        mapPanel.setMouseGrabSprite(null);
                        // The grab is cleared and the selection reapplied after
                        // loadSpriteCollection and the class combo change.
                        mapPanel.selectSprite(selectionLayerNo, selectionSpriteNo);

                        mCurrentSprite = sprite;
                        setCurrentSpriteInfo();

                        String action = mCurrentSprite.getActiveAction();
                        String direction = mCurrentSprite.getActiveDirection();
                        Layer layer = currentMap.getLayer(selectionLayerNo);
                        // These combo and text updates are enclosed in the same counter as the
                        // other programmatic updates.
                        mClassSetting++;

                        jComboBoxAction.setSelectedItem(action);
                        jComboBoxActionSpriteDirection.setSelectedItem(direction);

                        // Position fields show the sprite's start coordinates stored in the layer,
                        // not the cursor position.
                        jTextFieldSpriteX.setText("" + layer.getSpriteStartX(selectionSpriteNo));
                        jTextFieldSpriteY.setText("" + layer.getSpriteStartY(selectionSpriteNo));
                        jComboBoxCoordinator.setSelectedItem(layer.getCoordinatorName(selectionSpriteNo));
                        mClassSetting--;
                        jButtonSpriteChanges.setEnabled(true);
                        fillExample();

                        return;
                    }
                }

                // Tiles ----------------------------
                if (e.orgMouseEvent.isAltDown()) {
                    if (selectionLayerNo == -1) {
                        return;
                    }
                    Layer layer = currentMap.mLayers.get(selectionLayerNo);
                    Tile tile = layer.mTiles.get(selectionTileNo);
                    jTextFieldTileFile.setText(tile.getData().getTileSetFileName());
                    jTextFieldTileFileActionPerformed(null);
                    jComboBoxTileKlasse.setSelectedItem(tile.getData().getCClass());
                    resetActiveTileList(tile.getData().mName);
                    return;
                }

                // Fog lifting applies only when the current layer's purpose type is exactly "FOG".
                // A left click or a drag lifts fog around the nearest hot spot.
                if (jCheckBoxlightOnClick.isSelected()
                        && currentMap.getCurrentLayer().getData().mpurposeTyp.equals("FOG")) {
                    if ((e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) || (e.draging)) {
                        int radius = UtilityString.IntX(jTextFieldRadius.getText(), 2);
                        mapPanel.liftFog(e.nearestHotSpot.x, e.nearestHotSpot.y, radius);
                        return;
                    }
                }

                // Erase mode, or Ctrl held, deletes the highlighted tile. The tile list and layer
                // size are then refreshed to match.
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
                // Selection is cleared before placing, so a later button event cannot delete or
                // pick the previous item.
                selectionLayerNo = -1;
                selectionTileNo = -1;

                // A drag paints like a left click. Shift switches each button to its shifted tile.
                if ((e.orgMouseEvent.getButton() == MouseEvent.BUTTON1) || (e.draging)) {
                    if (e.orgMouseEvent.isShiftDown()) {
                        if (sleftMouseTile == null) {
                            return;
                        }
                        addTile(sleftMouseTile, e.nearestHotSpot.x, e.nearestHotSpot.y);
                        mapPanel.updateNeeded(true);
                    } else {
                        // With no left tile set, the left button places the current composite
                        // tile, if there is one.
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

                // The tile list window is refreshed after every button event that reaches this
                // point.
                if (mTileListForm != null) {
                    mTileListForm.updateTileList();
                }
            }
        });

        // Pool files are resolved under "Maps" relative to the working directory.
        mMapDataPool = new MapDataPool("Maps" + File.separator + "MapData.xml");
        resetMapConfigPool();

        // Aktuelles Kartenobjekt ----------------------------------------------------
        currentMap = new TMap();
        mMapData = currentMap.getData();
        mLayerDataPool = currentMap.getLayerPool();
        mapPanel.setMap(currentMap);

        // GridSettingsData ----------------------------
        mGridSettingsDataPool = new GridSettingsDataPool("Maps" + File.separator + "GridSettingsData.xml");
        resetGridConfigPool();

        // LayerTable
        MouseAdapter ma = null;
        jTableLayer.removeMouseListener(ma);
        ma = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Layer table presses are handled on press rather than click.
                mousePressedOnTable(e);
            }
        };
        jTableLayer.addMouseListener(ma);

        // ausfuehren
        initLayersFromMap();
    }

    // Karten-Combobox aus dem MapData-Pool fuellen
    private void resetMapConfigPool() {
        // The counter encloses the removeAllItems/addItem calls, which are programmatic changes.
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
        // An index of -1 leaves the combo box empty of selection until the user chooses.
        jComboBoxMapName.setSelectedIndex(-1);
        mClassSetting--;
    }

    // Kartenobjekt Layer-Collection initialisieren
    void initLayersFromMap() {
        // A blank or whitespace-only name gives a fresh empty map attached to the panel.
        if (jTextFieldMapName.getText().trim().length() == 0) {
            currentMap = new TMap();
            mMapData = currentMap.getData();
            mLayerDataPool = currentMap.getLayerPool();
            mapPanel.setMap(currentMap);
            clearAllLayerData();
            resetLayerConfigPool();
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

    void initLayerTable() {
        // The model reads currentMap on every call, so it follows map replacement without being
        // rebuilt.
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
                return currentMap.getCurrentLayers().size();
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return ((Layer) currentMap.getCurrentLayers().get(row)).getData().mLayerNumber;
                }

                if (col == 1) {
                    return ((Layer) currentMap.getCurrentLayers().get(row)).getData().mLayerName;
                }

                if (col == 2) {
                    return ((Layer) currentMap.getCurrentLayers().get(row)).getData().misVisible;
                }

                if (col == 3) {
                    // Active is true only for the row of the current layer.
                    return ((row) == currentMap.getCurrentLayerNo());
                }

                return "";
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                if (col == 2) {
                    return true;
                }
                return false;
            }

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

            @Override
            public void setValueAt(Object value, int row, int col) {
                if (value == null) {
                    return;
                }
                Boolean b = (Boolean) value;
                // Visibility changes to the current layer are ignored, so the current layer keeps
                // its visibility.
                if (currentMap.getCurrentLayerNo() == row) {
                    return;
                }
                ((Layer) currentMap.getCurrentLayers().get(row)).getData().misVisible = b.booleanValue();
                // The panel is told about the change before the cell repaints.
                mapPanel.visibilityChanged();
                this.fireTableCellUpdated(row, col);
            }
        };

        jTableLayer.setModel(lModel);
        new DefaultTableCellRenderer() {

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
        };

    }

    /**
     * This releases the image components and the map panel. It is called from closing().
     */
    public void deinit() {
        imageComponentLeft.deinit();
        imageComponentRight.deinit();
        imageComponentSLeft.deinit();
        imageComponentSRight.deinit();
        mapPanel.deinit();
    }

}
