package csa.tiletools.map;
import csa.gui.Windowable;
import csa.util.UtilityString;
import java.util.Collection;
import java.util.Iterator;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Edits maps, their layers and grid settings, keeping the form fields, the current TMap and the
 * data pools in step. mClassSetting is a nesting counter: while it is above zero, the combo box
 * handlers return at once, so filling the form from code does not reload data.
 */
public class MapEdit extends JPanel implements Windowable
{
    private MapPanel mapPanel;
    private GridSettingsDataPool mGridSettingsDataPool;
    private GridSettingsData mGridSettingsData = new GridSettingsData();

    private MapData mMapData = new MapData();
    private TMap currentMap = null;

    /**
     * Every method raises this on entry and lowers it on exit, so the pairs nest. A missed
     * decrement leaves every guarded combo handler silent.
     */
    private int mClassSetting = 0;

    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBoxISOAssumed;
    private JCheckBox jCheckBoxLayerAllowTileOverlap;
    private JCheckBox jCheckBoxLayerBinary;
    private JCheckBox jCheckBoxLayerIsBackground;
    private JCheckBox jCheckBoxLayerOnlyOnePosition;
    private JCheckBox jCheckBoxLayerWrapHorizontal;
    private JCheckBox jCheckBoxLayerWrapVertical;
    private JCheckBox jCheckBoxSHowHotsspot;
    private JCheckBox jCheckBoxXAltertating;
    private JCheckBox jCheckBoxYAltertating;
    private JComboBox jComboBoxDrawType;
    private JComboBox jComboBoxGridNameCombo;
    private JComboBox jComboBoxMapName;
    private JComboBox jComboBoxTileKlasse;
    private JLabel jLabelOffset;
    private JTable jTableLayer;
    private JTextField jTextFieldColorB;
    private JTextField jTextFieldColorBGrid;
    private JTextField jTextFieldColorG;
    private JTextField jTextFieldColorGGrid;
    private JTextField jTextFieldColorR;
    private JTextField jTextFieldColorRGrid;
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
    private JTextField jTextFieldTileComplete;
    private JTextField jTextFieldTileCount;
    private JTextField jTextFieldTileRegular;
    
    
    private void clearAll()
    {
        // Resets the map and layer fields under the guard and pushes currentMap to the panel. The
        // table is told to refresh its whole content.
        mClassSetting++;

        jTextFieldMapName.setText("");
        jTextFieldMapWidth.setText("");
        jCheckBoxLayerBinary.setSelected(false);
        jTextFieldHeight.setText("");
        jTextFieldGridName.setText("");

        jComboBoxGridNameCombo.setSelectedIndex(-1);

        initLayersFromMap();

        mapPanel.setMap(currentMap);

        jTableLayer.tableChanged(null);

        mClassSetting--;
    }

    private void jButtonMapSaveActionPerformed(java.awt.event.ActionEvent evt)
    {// save Map
        // The entry is removed before the form is read, so a map saved under a changed name no
        // longer stays under its old entry. It is put back under the new name below.
        mMapDataPool.remove(mMapData);

        readAllMapToCurrent();
        // The tile-count warning applies only when layers are not saved as binary (mLayerSaveTyp
        // 1). The threshold is the sum of tiles over all current layers.
        if(currentMap.getData().mLayerSaveTyp != 1)
        {
            int tileSize = 0;
            for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
            {
                Layer layer = (Layer) currentMap.getCurrentLayers().get(l);
                tileSize += layer.mTiles.size();
            }
            if (tileSize > 10000)
            {
                boolean cont = false;
                cont = ToManyTilesWarningDialog.doWarning();
                if (!cont)
                {
                    return;
                }
            }
        }

        saveAllLayers();
        mMapData.mClass = "ALL";
        mMapDataPool.put(mMapData);
        mMapDataPool.save();

        String name = mMapData.mName;
        // The combo is rebuilt and reselected under the guard, so selecting the saved name does
        // not reload the map.
        mClassSetting++;
        resetMapConfigPool();
        jComboBoxMapName.setSelectedItem(name);
        mClassSetting--;

    }

    private void clearMapAll()
    {
        mClassSetting++;

        this.mMapData = new MapData();

        setAllMapFromCurrent();

        mClassSetting--;
    }

    private void setAllMapFromCurrent()
    {
        mClassSetting++;

        jComboBoxMapName.setSelectedItem(mMapData.mName);
        jTextFieldMapName.setText(mMapData.mName);

        jCheckBoxLayerBinary.setSelected(mMapData.mLayerSaveTyp == 1);

        jTextFieldMapWidth.setText("" + mMapData.mSizeX);
        jTextFieldHeight.setText("" + mMapData.mSizeY);
        jTextFieldGridName.setText(mMapData.mGridSettings);

        initLayersFromMap();
        initMapPanel();
        updateLayerSize();
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));

        mClassSetting--;

        // This runs after the counter is lowered. If no outer caller holds the guard, the grid
        // combo handler reacts to any event this raises and loads the grid named by the map.
        this.jComboBoxGridNameCombo.setSelectedItem(mMapData.mGridSettings);
    }

    private void readAllMapToCurrent()
    {
        mMapData.mName = jTextFieldMapName.getText();
        mMapData.mClass = "ALL";
        mMapData.mSizeX = UtilityString.Int0(jTextFieldMapWidth.getText());
        mMapData.mSizeY = UtilityString.Int0(jTextFieldHeight.getText());
        mMapData.mGridSettings = jTextFieldGridName.getText();
        if (jCheckBoxLayerBinary.isSelected())
        {
            mMapData.mLayerSaveTyp = 1;
        }
        else
        {
            mMapData.mLayerSaveTyp = 0;
        }
    }

    private void jButtonMapSaveAsNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A fresh MapData leaves the stored entry of the previous map untouched. The form values
        // are copied into the new one.
        mMapData = new MapData();

        readAllMapToCurrent();

        TMap newMap = new TMap(mMapData);

        String name = jTextFieldLayerName.getText();

        currentMap.getCurrentLayer().getData().mClass = "ALL";
        currentMap.getCurrentLayer().getData().mName = name;
        currentMap.getCurrentLayer().getData().mLayerName = name;

        currentMap.getCurrentLayer().isInMap = true;

        currentMap.getCurrentLayerNo();

        readLayerToCurrent();

        // Every layer of the old map moves into the new map. After reInitLayerPool, every layer's
        // data is put into the new pool and saved with the map's save type.
        for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
        {
            Layer layer = (Layer) currentMap.getCurrentLayers().get(l);

            newMap.addLayer(layer);
        }

        currentMap = newMap;
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();
        for (int l = 0; l < currentMap.getCurrentLayers().size(); l++)
        {
            mLayerDataPool.put(((Layer) currentMap.getCurrentLayers().get(l)).getData());
        }
        mLayerDataPool.save(mMapData.mLayerSaveTyp);
        currentMap.updateMapLayerData();

        mMapData.mClass = "ALL";
        mMapDataPool.put(mMapData);
        mMapDataPool.save();

        name = mMapData.mName;
        mClassSetting++;
        resetMapConfigPool();
        jComboBoxMapName.setSelectedItem(name);
        mClassSetting--;

        setAllMapFromCurrent();

    }

    private void jButtonMapDeleteActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The form is read first, so the pool entry removed is the one matching the fields as
        // currently shown. Afterwards the form starts over with a new map.
        readAllMapToCurrent();
        mMapDataPool.remove(mMapData);
        mMapDataPool.save();
        resetMapConfigPool();
        jButtonMapNewActionPerformed(null);
    }

    private void jButtonLayerNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        // Fields are cleared before the layer is added. By default the new layer is named after
        // its layer number.
        clearAllLayerData();

        Layer newLayer = new Layer();
        currentMap.addLayer(newLayer);

        jTextFieldLayerName.setText("" + currentMap.getCurrentLayerNo());

        this.setSelectedLayer("" + currentMap.getCurrentLayerNo(),
                currentMap.getCurrentLayerNo());

        mClassSetting--;
    }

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

    private void jButtonLayerDeleteActionPerformed(java.awt.event.ActionEvent evt)
    {
        
        int[] rows = jTableLayer.getSelectedRows();
        // Rows are removed from the highest selected index down, so each removal does not shift
        // the indices of rows still to be removed. Rows past the end of mLayers are skipped.
        for ( int rc = rows.length-1;rc >= 0;rc--)
        {
            int r = rows[rc];
            if (r > currentMap.mLayers.size() - 1)
            {
                continue;
            }
            int row = jTableLayer.convertRowIndexToModel(r);

            currentMap.removeLayer(row);
            currentMap.updateMapLayerData();
        }

        mLayerDataPool = currentMap.getLayerPool();
        mClassSetting++;

        resetLayerConfigPool();
        

        
        setSelectedLayer("", currentMap.getCurrentLayerNo());

        initLayerTable();
        mapPanel.setMapChanged(true,true);
        mapPanel.updateNeeded(true);
        
        mClassSetting--;
    }

    private void readLayerToCurrent()
    {
        LayerData data = currentMap.getCurrentLayer().getData();

        data.mClass = "ALL";
        // The name field supplies both mName and mLayerName.
        data.mName = jTextFieldLayerName.getText();
        data.mLayerName = jTextFieldLayerName.getText();
        data.mallowTileOverlap = jCheckBoxLayerAllowTileOverlap.isSelected();
        data.monlyOneTileOnOnePosition = jCheckBoxLayerOnlyOnePosition.isSelected();
        data.misBackground = jCheckBoxLayerIsBackground.isSelected();

        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        data.mISOBlockWrap = jCheckBoxISOAssumed.isSelected();

        // Packs the three components as r*65536 + g*256 + b. For example, 18, 52, 86 gives 1179648
        // + 13312 + 86 = 1193046. Components are expected in 0..255; a larger value carries into
        // the next component when unpacked.
        int r = UtilityString.Int0(jTextFieldColorR.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorG.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorB.getText());
        int rgb = r + g + b;
        data.mbackgroundColor = rgb;

        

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

    private void jButtonLayerSaveActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Saving needs a current layer and a non-blank name. Otherwise nothing changes.
        if (currentMap.getCurrentLayer() == null)
        {
            return;
        }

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

        // The pool is rebuilt from the map before the edited layer is put and saved.
        // mLayerDataPool is re-pointed, so later calls use the map's pool.
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();
        mLayerDataPool.put(currentMap.getCurrentLayer().getData());
        mLayerDataPool.save(currentMap.getData().mLayerSaveTyp);
        currentMap.updateMapLayerData();

        mClassSetting++;

        resetLayerConfigPool();
        
        
        setSelectedLayer(name, d);

        
        initLayerTable();

        mClassSetting--;
    }

    void setSelectedLayer(String name, int d)
    {
        // A negative layer number selects nothing.
        if (d < 0)
        {
            return;
        }
        
        // A map with no layers gets one created. jButtonLayerNewActionPerformed calls back here
        // with that layer's number.
        if (this.currentMap.getCurrentLayers().isEmpty())
        {
            jButtonLayerNewActionPerformed(null);
            return;
        }
        currentMap.setCurrentLayerNo(d);
        LayerData data = currentMap.getCurrentLayer().getData();
        jTextFieldLayerName.setText(data.mName);
        jCheckBoxLayerAllowTileOverlap.setSelected(data.mallowTileOverlap);
        jCheckBoxLayerOnlyOnePosition.setSelected(data.monlyOneTileOnOnePosition);
        jCheckBoxLayerIsBackground.setSelected(data.misBackground);
        jCheckBoxISOAssumed.setSelected(data.mISOBlockWrap);

        jCheckBoxLayerWrapHorizontal.setSelected(data.mWrapHorizontal);
        jCheckBoxLayerWrapVertical.setSelected(data.mWrapVertical);

        // Unpacks mbackgroundColor in the same layout readLayerToCurrent packs it. For example,
        // 1193046 gives r 18, then (1193046 - 1179648) / 256 = 52, then 86.
        int r = data.mbackgroundColor / (256 * 256);
        int g = (data.mbackgroundColor - r * (256 * 256)) / (256);
        int b = (data.mbackgroundColor - r * (256 * 256) - g * (256)) / 1;

        jTextFieldColorR.setText("" + r);
        jTextFieldColorG.setText("" + g);
        jTextFieldColorB.setText("" + b);

        mapPanel.setSelectedLayer(currentMap.getCurrentLayerNo());

        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
    }

    private void jButtonSaveAsNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        mClassSetting--;
    }

    private void resetGridConfigPool()
    {
        mClassSetting++;

        int i = 0;

        Collection<GridSettingsData> colC = mGridSettingsDataPool.getHashMap().values();
        Iterator<GridSettingsData> iterC = colC.iterator();

        // removeAllItems and addItem can fire combo events. The counter keeps the grid handler
        // from reacting. The combo ends with no selection.
        jComboBoxGridNameCombo.removeAllItems();
        while (iterC.hasNext())
        {
            GridSettingsData item = iterC.next();

            jComboBoxGridNameCombo.addItem(item.mName);

            i++;
        }
        jComboBoxGridNameCombo.setSelectedIndex(-1);

        mClassSetting--;
    }

    void setMapSelectedGrid()
    {
        // The form is cleared first, so a missing map or a blank grid name leaves empty grid
        // fields. A name not in the pool shows default GridSettingsData.
        clearGridAll();

        if (this.currentMap == null)
        {
            return;
        }
        String gridName = currentMap.getData().mGridSettings;
        if (gridName.trim().length() == 0)
        {
            return;
        }
        mGridSettingsData = mGridSettingsDataPool.get(gridName);

        if (mGridSettingsData == null)
        {
            mGridSettingsData = new GridSettingsData();
        }

        setGridAllFromCurrent();

    }

    private void clearGridAll()
    {
        mClassSetting++;

        mGridSettingsData = new GridSettingsData();

        setGridAllFromCurrent();

        mClassSetting--;
    }

    private void setGridAllFromCurrent()
    {
        mClassSetting++;

        jComboBoxGridNameCombo.setSelectedItem(mGridSettingsData.mName);
        jTextFieldGridName.setText(mGridSettingsData.mName);

        String x = "";

        // Each list is shown as its values joined by ", ", for example 16 and 32 give "16, 32".
        // readGridAllToCurrent parses these fields back with intVector.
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

        // Same unpacking as for the layer background colour, applied to the grid colour.
        int r = mGridSettingsData.mGridColor / (256 * 256);
        int g = (mGridSettingsData.mGridColor - r * (256 * 256)) / (256);
        int b = (mGridSettingsData.mGridColor - r * (256 * 256) - g * (256)) / 1;

        jTextFieldColorRGrid.setText("" + r);
        jTextFieldColorGGrid.setText("" + g);
        jTextFieldColorBGrid.setText("" + b);

        jCheckBoxXAltertating.setSelected(mGridSettingsData.mXAlternating);
        jCheckBoxYAltertating.setSelected(mGridSettingsData.mYAlternating);

        mClassSetting--;
    }

    private void readGridAllToCurrent()
    {
        mGridSettingsData.mClass = "ALL";
        mGridSettingsData.mName = jTextFieldGridName.getText();

        mGridSettingsData.meveryX = UtilityString.intVector(jTextFieldGridEveryX.getText());

        mGridSettingsData.meveryY = UtilityString.intVector(jTextFieldGridEveryY.getText());

        mGridSettingsData.mXAlternating = jCheckBoxXAltertating.isSelected();
        mGridSettingsData.mYAlternating = jCheckBoxYAltertating.isSelected();

        mGridSettingsData.mDrawTyp = jComboBoxDrawType.getSelectedIndex();

        mGridSettingsData.mXOffset = UtilityString.intVector(jTextFieldGridOffsetX1.getText());

        mGridSettingsData.mYOffset = UtilityString.intVector(jTextFieldGridOffsetY1.getText());

        // Packed the same way as the layer background, as r*65536 + g*256 + b.
        int r = UtilityString.Int0(jTextFieldColorRGrid.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorGGrid.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorBGrid.getText());
        int rgb = r + g + b;
        mGridSettingsData.mGridColor = rgb;
        mGridSettingsData.mSHowHotSpot = jCheckBoxSHowHotsspot.isSelected();
    }

    private void jButtonGridNewActionPerformed(java.awt.event.ActionEvent evt)
    {
        mClassSetting++;

        mGridSettingsData = new GridSettingsData();

        clearGridAll();

        mClassSetting--;
    }

    private void jButtonGridSaveActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A blank or whitespace-only name cancels the save. The trimmed name becomes the current
        // map's grid setting.
        String name = jTextFieldGridName.getText().trim();
        if (name.length() == 0)
        {
            return;
        }

        readGridAllToCurrent();

        mGridSettingsDataPool.put(mGridSettingsData);
        mGridSettingsDataPool.save();

        mClassSetting++;
        currentMap.getData().mGridSettings = name;
        resetGridConfigPool();

        setGridAllFromCurrent();

        mClassSetting--;
    }

    private void jComboBoxGridNameComboActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Returns while the form is being filled from code. Otherwise it loads the chosen grid and
        // reapplies the grid enable setting.
        if (mClassSetting > 0)
        {
            return;
        }
        String key = jComboBoxGridNameCombo.getSelectedItem().toString();
        mGridSettingsData = mGridSettingsDataPool.get(key);
        setGridAllFromCurrent();
        jCheckBoxGridEnableActionPerformed(null);
    }

    private void jComboBoxTileKlasseActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The handler raises the guard itself, so changes made while reloading the tile list do
        // not re-enter it.
        if (mClassSetting > 0)
        {
            return;
        }

        mClassSetting++;

        String selected = jComboBoxTileKlasse.getSelectedItem().toString();

        resetTileConfigPool(true, selected, "");

        mClassSetting--;
    }

    private void imageComponentLeftMouseClicked(java.awt.event.MouseEvent evt)
    {
    }

    private void jCheckBoxLayerIsBackgroundActionPerformed(java.awt.event.ActionEvent evt)
    {
        backgroundChanged();
    }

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
    private TileListForm mTileListForm = null;

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        // The tile list window is created once and reused. It is rebound to the current map and
        // panel each time it is shown.
        if (mTileListForm == null)
        {
            mTileListForm = new TileListForm();
        }
        mTileListForm.setMap(currentMap, mapPanel, this);
        mTileListForm.setVisible(true);
    }

    /**
     * Moves the selected layer one place down and keeps it selected at its new index. Model row 0
     * cannot move lower.
     */
    private void jButtonLayerDownActionPerformed(java.awt.event.ActionEvent evt)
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
        if (row == 0)
        {
            return;
        }
        mapPanel.downLayer(row);

        jTableLayer.repaint();

        ListSelectionModel selectionModel = jTableLayer.getSelectionModel();
        selectionModel.setSelectionInterval(row - 1, row - 1);

        repaint();
    }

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
        // The last model row is already the top and cannot move higher.
        if (row == currentMap.mLayers.size() - 1)
        {
            return;
        }

        mapPanel.upLayer(row);

        jTableLayer.repaint();

        ListSelectionModel selectionModel = jTableLayer.getSelectionModel();
        selectionModel.setSelectionInterval(row + 1, row + 1);

        repaint();
    }

    private MapDataPool mMapDataPool;


    private LayerDataPool mLayerDataPool;

}
