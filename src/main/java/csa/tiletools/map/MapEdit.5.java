package csa.tiletools.map;

import csa.Global;
import csa.config.Configuration;
import csa.gui.CSAMainFrame;
import csa.gui.Windowable;
import csa.gui.components.CSAInternalFrame;
import csa.gui.dialogs.InternalFrameFileChoser;
import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Gui-Part for Map Editor.
 */
public class MapEdit extends javax.swing.JPanel implements Windowable {

    private TMap currentMap = null;
    private TileData mCurrentTile = null;
    /**
     * Re-entrancy counter for the combo handlers. Guarded handlers return at once while it is
     * above zero, so combo changes made from code (setModel, setSelectedIndex) do not run them
     * again. Every increment must be matched by a decrement on every exit path, or those handlers
     * stay silent for good.
     */
    private int mClassSetting = 0;
    private TileDataPool mCompositeTileDataPool = null;

    private void jTextFieldTileFile1ActionPerformed(java.awt.event.ActionEvent evt) {
        String file = jTextFieldTileFile1.getText().trim();
        String klasse = "";
        if (jComboBoxTileKlasse1.getSelectedIndex() != -1) {
            klasse = jComboBoxTileKlasse1.getSelectedItem().toString().trim();
        }
        if (file.length() == 0) {
            return;
        }
        // The pool is read from "Tile" + separator + name + ".xml". For example, "grass" becomes
        // "Tile/grass.xml" on Unix. The class filter is the trimmed combo text, or "" when nothing
        // is selected.
        mCompositeTileDataPool = new TileDataPool("Tile" + File.separator + file + ".xml");
        if (mCompositeTileDataPool == null) {
            return;
        }
        resetCompositeTileConfigPool(true, klasse, "");
    }

    private void jCheckBoxISOAssumedActionPerformed(java.awt.event.ActionEvent evt) {
        // Requires a loaded map. The flag is set on the current layer only, and the map is then
        // redrawn and marked changed.
        currentMap.getCurrentLayer().setISOAssumed(jCheckBoxISOAssumed.isSelected());
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, true);
        updateLayerSize();
    }

    private void jButton11ActionPerformed(java.awt.event.ActionEvent evt) {
        currentMap.getCurrentLayer().testRegular();
        updateLayerSize();
    }

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {
        // Applies toZero to the whole map, not just the current layer.
        currentMap.toZero();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, true);
        updateLayerSize();
    }

    Windowable naviPanel = null;
    CSAInternalFrame naviFrame = null;

    private void jButton13ActionPerformed(java.awt.event.ActionEvent evt) {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        // The navi panel is requested as a square of offsetNaviSize pixels. Its frame adds the
        // internal-frame decoration size on top, for example 100 + in.width.
        naviPanel = mapPanel.getNaviPanel(offsetNaviSize, offsetNaviSize);
        if (naviPanel == null) {
            return;
        }
        frame.addPanel(naviPanel);
        frame.setMainPanel((JPanel) naviPanel);
        Dimension in = CSAMainFrame.getInternalFrameDifference();
        naviFrame = frame.windowMe(naviPanel, offsetNaviSize + in.width, offsetNaviSize + in.height, "Navi");
        naviFrame.setResizable(false);
        ComponentAdapter cal = new ComponentAdapter() {
            public void componentResized(ComponentEvent ce) {
            }
        };
        naviFrame.addComponentListener(cal);
        InternalFrameAdapter l = new InternalFrameAdapter() {

            // Keeps a reference to this adapter, so the close handler can unregister itself.
            InternalFrameAdapter ll = this;

            // On close, both listeners are removed and both fields are cleared. The grow and
            // shrink buttons then return early until the navi window is opened again.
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
     * Side length for both navi width and height, changed in steps of 10.
     */
    int offsetNaviSize = 100;

    private void jButton15ActionPerformed(java.awt.event.ActionEvent evt) {
        if (naviPanel == null) {
            return;
        }
        // The loop steps the side length by 10 until the navi panel's preferred area differs from
        // before. One click can therefore apply several steps. For example, 100 -> 110, and if the
        // area is unchanged, 110 -> 120.
        int oldPrefferedSize = ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height;
        do {
            offsetNaviSize += 10;
            mapPanel.resizedNaviWindow(offsetNaviSize, offsetNaviSize);
        } while (oldPrefferedSize == ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height);
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        Dimension in = CSAMainFrame.getInternalFrameDifference();
        // The frame is sized to the panel's new preferred size plus the internal-frame decoration
        // difference.
        naviFrame.setSize(((JPanel) naviPanel).getPreferredSize().width + in.width, ((JPanel) naviPanel).getPreferredSize().height + in.height);
    }

    private void jButton14ActionPerformed(java.awt.event.ActionEvent evt) {
        if (naviPanel == null) {
            return;
        }
        int oldPrefferedSize = ((JPanel) naviPanel).getPreferredSize().width * ((JPanel) naviPanel).getPreferredSize().height;
        do {
            // The side length never drops below 10 here. If it reaches 10 with no change in area,
            // the method returns without resizing the frame.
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

    private void jTextFieldSpriteFileActionPerformed(java.awt.event.ActionEvent evt) {
        loadSpriteCollection();
    }

    private void jTextFieldSpriteFileFocusLost(java.awt.event.FocusEvent evt) {
    }

    private void jComboBoxSpriteKlasseActionPerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        // setSelectedIndex below fires this handler again. The counter makes that nested call
        // return at once.
        mClassSetting++;
        String selected = jComboBoxSpriteKlasse.getSelectedItem().toString();
        int ind = jComboBoxSpriteKlasse.getSelectedIndex();
        jComboBoxSpriteKlasse.setSelectedIndex(ind);
        resetSpriteConfigPool(true, selected, "");
        mClassSetting--;
    }

    private void jButtonSpriteFileSelectActionPerformed(java.awt.event.ActionEvent evt) {
        InternalFrameFileChoser fc = new InternalFrameFileChoser();
        // The dialog starts in xml/Sprite.
        fc.setCurrentDirectory(new File("xml" + File.separator + "Sprite"));
        FileNameExtensionFilter filter = new FileNameExtensionFilter("xml", "xml");
        fc.setFileFilter(filter);
        int r = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());
        if (r != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String name = fc.getSelectedFile().getName();
        // The field holds the file name with ".xml" replaced by "", for example "hero.xml" ->
        // "hero". The load handler then runs as if Enter were pressed.
        jTextFieldSpriteFile.setText(UtilityString.replace(name, ".xml", ""));
        this.jTextFieldSpriteFileActionPerformed(null);
        return;
    }

    private void jComboBoxActionSpritePerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        String action = jComboBoxAction.getSelectedItem().toString();
        mClassSetting++;
        // When the chosen action has no directions, the direction combo keeps its previous model.
        // Otherwise the old index is kept if it is still in range, and index 0 is used when it is
        // not.
        if (mCurrentSprite.getDirections(action).size() > 0) {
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
        // The counter is released before reading the direction, which is then applied to the
        // sprite and the example view.
        mClassSetting--;
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        mCurrentSprite.setActiveActionDirection(action, direction);
        fillExample();
    }

    private void jComboBoxActionSpriteDirectionPerformed(java.awt.event.ActionEvent evt) {
        if (mClassSetting > 0) {
            return;
        }
        String action = jComboBoxAction.getSelectedItem().toString();
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        mCurrentSprite.setActiveActionDirection(action, direction);
        fillExample();
    }

    private void jComboBoxKlasseSpriteCoordinatorPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jTabbedPane2StateChanged(javax.swing.event.ChangeEvent evt) {
        JTabbedPane sourceTabbedPane = (JTabbedPane) evt.getSource();
        int index = sourceTabbedPane.getSelectedIndex();
        System.out.println("Tab changed to: " + sourceTabbedPane.getTitleAt(index));
        // Sprite edit mode depends on the tab title containing "Sprite", matched case-sensitively.
        // Renaming that tab changes the behavior.
        if (sourceTabbedPane.getTitleAt(index).indexOf("Sprite") != -1) {
            inSpriteTab = true;
        } else {
            inSpriteTab = false;
        }
        mapPanel.setSpriteEditMode(inSpriteTab);
    }

    /**
     * Changes a Sprite.
     */
    private void jButtonSpriteChangesActionPerformed(java.awt.event.ActionEvent evt) {
        int spriteSel = mapPanel.getSelectedSpriteNo();
        int layerSel = mapPanel.getSelectedSpriteLayerNo();
        // -1 means no sprite is selected, or no layer is selected. Both are required before
        // writing sprite data.
        if (spriteSel == -1) {
            return;
        }
        if (layerSel == -1) {
            return;
        }
        Layer layer = currentMap.getLayer(layerSel);
        String pool = jTextFieldSpriteFile.getText();
        String name = mCurrentSprite.data.getName();
        String action = jComboBoxAction.getSelectedItem().toString();
        String direction = jComboBoxActionSpriteDirection.getSelectedItem().toString();
        String coordinator = jComboBoxCoordinator.getSelectedItem().toString();
        int x = UtilityString.Int0(jTextFieldSpriteX.getText());
        int y = UtilityString.Int0(jTextFieldSpriteY.getText());
        // The pool is the sprite file field text and the name comes from the current sprite.
        // Action, direction and coordinator are the combo texts, and x/y are parsed from the text
        // fields.
        layer.setSpriteData(spriteSel, action, direction, x, y, coordinator, pool, name);
        mapPanel.reinitSprite(layerSel, spriteSel);
        // The map-side selection is cleared after the sprite is rebuilt.
        mapPanel.selectSprite(-1, -1);
        mapPanel.setMapChanged(true, false);
        JPanel panel = this.currentSelectedSpriteImagePanel;
        // The field is cleared before the call, so selectSprite runs with no panel recorded as
        // current.
        currentSelectedSpriteImagePanel = null;
        selectSprite(panel);
    }

    private void jButtonAddFogOfWarActionPerformed(java.awt.event.ActionEvent evt) {
        TileData fogTile = mCurrentTile;
        if (fogTile == null) {
            ShowInfoDialog.showInfoDialog("No Fog-Tile selected!");
            return;
        }
        if (!fogTile.getIsTransitionSource()) {
            ShowInfoDialog.showInfoDialog("Tile does not support transitions!");
            return;
        }
        // Held above zero for the whole rebuild, so combo events fired while layers are cleared
        // and rebuilt are ignored. The early return below decrements it first for that reason.
        mClassSetting++;
        clearAllLayerData();
        // The map is zeroed through the same handler as the toolbar button. The offsets are then
        // reset to 0/0, so the fog layer is built on a clean, unshifted map.
        jButton5ActionPerformed(null);
        mapPanel.setOffsetX(0, true);
        mapPanel.setOffsetY(0, true);
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
        Layer newLayer = currentMap.buildFogLayer(fogTile);
        if (newLayer == null) {
            mClassSetting--;
            return;
        }
        jTextFieldLayerName.setText(newLayer.getData().getName());
        // The layer number is passed both as a string and as an int.
        setSelectedLayer("" + currentMap.getCurrentLayerNo(), currentMap.getCurrentLayerNo());
        initLayerTable();
        updateLayerSize();
        mClassSetting--;
    }

    private void jCheckBoxReplaceTileActionPerformed(java.awt.event.ActionEvent evt) {
    }

    public int growLayer = 0;

    public void growTilesDone(GrowTilesPanel c, Layer newLayer) {
        // An unsuccessful run leaves the panel and its layer untouched.
        if (!c.successfull()) {
            return;
        }
        layerBuildDone(newLayer);
        // The grow panel stays open and receives a fresh empty layer for the next run. The layer
        // is named from the counter: the first is "Grow layer_0", the next "Grow layer_1".
        Layer nLayer = new Layer();
        String name = "Grow layer_" + growLayer;
        growLayer++;
        nLayer.getData().mLayerName = name;
        nLayer.getData().mName = name;
        c.setLayer(nLayer);
    }

    public void growTilesExit(GrowTilesPanel c) {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        frame.closeMyWindow(c);
    }

    /**
     * The algorithm panel is not closed here, only its layer is taken.
     */
    public void buildAlgorythmLayerDone(BuildLayerFromAlgorythmPanel c, Layer newLayer) {
        if (!c.successfull()) {
            return;
        }
        layerBuildDone(newLayer);
    }

    public void buildImageLayerDone(BuildLayerFromImagePanel c, Layer newLayer) {
        // The image panel is closed before the success check, so it closes on failure too.
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        frame.closeMyWindow(c);
        if (!c.successfull()) {
            return;
        }
        layerBuildDone(newLayer);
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
    private JButton jButtonLayerFromImage1;
    private JButton jButtonLayerFromImage2;
    private JButton jButtonLayerNew;
    private JButton jButtonLayerSave;
    private JButton jButtonLayerUp;
    private JButton jButtonMapDelete;
    private JButton jButtonMapDelete1;
    private JButton jButtonMapNew;
    private JButton jButtonMapSave;
    private JButton jButtonMapSave1;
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

    /**
     * The sprite that the action and direction combos read from and write to.
     */
    Sprite mCurrentSprite = null;
    boolean inSpriteTab = false;
    /**
     * The sprite image panel last selected, passed back to selectSprite after an edit.
     */
    JPanel currentSelectedSpriteImagePanel = null;

    // End of variables declaration
}
