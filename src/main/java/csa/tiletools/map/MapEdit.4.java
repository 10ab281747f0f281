package csa.tiletools.map;

import csa.Global;
import csa.config.Configuration;
import csa.gui.CSAMainFrame;
import csa.gui.ImageCache;
import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;
import csa.gui.Windowable;
import csa.gui.components.ModalInternalFrame;
import csa.gui.dialogs.InternalFrameFileChoser;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.MustSaveAsOneDialog;
import csa.tiletools.script.ExportFrame;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityImage;
import csa.util.UtilityString;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MapEdit extends JPanel implements Windowable {
    private GridSettingsData mGridSettingsData=new GridSettingsData();

    private TMap currentMap = null;
    
    private LayerDataPool mLayerDataPool;
    
    /**
     * Re-entry counter. Handlers that return when it is above zero stay quiet while code updates
     * combo boxes, sliders or the layer table. Every increment must be paired with a decrement, or
     * those handlers stop working.
     */
    private int mClassSetting = 0;
	
    private TileData leftMouseTile = null;
    private TileData sleftMouseTile = null;
    final TimingTriggerer timer = TimingTriggerer.getTimer();
    private TileDataPool mCompositeTileDataPool = null;
    private ImageComponent imageComponentLeft;
    private ImageComponent imageComponentSLeft;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBoxConsidderWrapping;
    private JCheckBox jCheckBoxGridEnable;
    private JCheckBox jCheckBoxLayerAllowTileOverlap;
    private JCheckBox jCheckBoxLayerOnlyOnePosition;
    private JCheckBox jCheckBoxLayerWrapHorizontal;
    private JCheckBox jCheckBoxLayerWrapVertical;
    private JCheckBox jCheckBoxSnapToGrid;
    private JComboBox jComboBoxTileKlasse1;
    private JLabel jLabel2;
    private JLabel jLabelOffset;
    private JSlider jSlider1;
    private JTable jTableLayer;
    private JTextField jTextField10;
    private JTextField jTextField7;
    private JTextField jTextField8;
    private JTextField jTextField9;
    private JTextField jTextFieldCompositeClass;
    private JTextField jTextFieldCompositeName;
    private JTextField jTextFieldMapName;
    private JTextField jTextFieldTileFile1;
    private JToggleButton jToggleButtonSetErase;
    private MapPanel mapPanel;

   /**
    * Erase mode paints with empty tiles. Leaving it restores the remembered left and shift-left
    * tiles.
    */
   private void jToggleButtonSetEraseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jToggleButtonSetEraseActionPerformed
       if (jToggleButtonSetErase.isSelected()) {
           jToggleButtonSetErase.setText("Delete Tile");
           jToggleButtonSetErase.setForeground(Color.red);
           mapPanel.setMouseGrabTile(new Tile(null), new Tile(null));
       } else {
           jToggleButtonSetErase.setText("Set Tile");
           jToggleButtonSetErase.setForeground(Color.black);
           mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
       }

   }//GEN-LAST:event_jToggleButtonSetEraseActionPerformed

   /**
    * Export needs a non-empty map name.
    */
   private void jButtonExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
       String name = jTextFieldMapName.getText().trim();
       if (name.length() == 0) {
           return;
       }
       ExportFrame exportFrame = new ExportFrame(currentMap);
       exportFrame.setVisible(true);
   }//GEN-LAST:event_jButtonExportActionPerformed

   /**
    * Shared by all grid input fields to re-read the grid settings. Without a grid name nothing
    * changes. With an empty grid class the grid is hidden, but snap stays enabled.
    */
   private void jCheckBoxGridEnableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxGridEnableActionPerformed
       if(mClassSetting>0) return;
       if (jCheckBoxGridEnable.isSelected()) {
           readGridAllToCurrent();
           if(mGridSettingsData.mName==null) return;
           if(mGridSettingsData.mName.length()==0) return;
           jCheckBoxSnapToGrid.setEnabled(true);
           if(mGridSettingsData.getCClass().length()==0) {
               mapPanel.setGrid(null, false);
           } else {
               mapPanel.setGrid(mGridSettingsData, true);
           }
       } else {
           mapPanel.setGrid(null, false);
           jCheckBoxSnapToGrid.setEnabled(false);
       }
   }//GEN-LAST:event_jCheckBoxGridEnableActionPerformed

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

   private void jCheckBoxSnapToGridActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxSnapToGridActionPerformed
       
       mapPanel.setSnap(jCheckBoxSnapToGrid.isSelected());
   }//GEN-LAST:event_jCheckBoxSnapToGridActionPerformed

   /**
    * Maps the slider value to a zoom percent: 0 gives 100%, positive values add to 100 (50 gives
    * 150%), and negative values shrink toward zero (-100 gives -100/-200*100 = 50%, -300 gives
    * 25%). Returns early while mClassSetting is raised, so values set from code do not re-apply a
    * scale.
    */
   private void jSlider1StateChanged(ChangeEvent evt) {
       if(mClassSetting>0)return;
       int value = jSlider1.getValue();
       int scalePercent = 100;
       if (value > 0) {
           scalePercent = value + 100;
       }
       if (value < 0) {
           scalePercent = (int) (-100 / (value - 100.0) * 100.0);
       }
       jLabel2.setText("" + scalePercent + "%");
       mapPanel.setScalingPercent(scalePercent);
   }

   private void jButton2ActionPerformed(ActionEvent evt) {
       Configuration C = Configuration.getConfiguration();
       if(C.getMainFrame()==null) return;
       MustSaveAsOneDialog ac = new MustSaveAsOneDialog();
       ModalInternalFrame modal = new ModalInternalFrame("Save as new image!", C.getMainFrame().getRootPane(), C.getMainFrame(), ac);
       ac.setDialog(modal);
       modal.setVisible(true);
       String filename = ac.getFilename();
       if(filename.length()==0) return;
       // The image is written to the "images" directory relative to the working directory, with
       // ".png" appended to the entered name. An empty name writes nothing.
       filename = "images" + File.separator + filename + ".png";
       Image img;
       img = mapPanel.getImage();
       try {
           File outputfile = new File(filename);
           ImageIO.write(UtilityImage.toBufferedImage(img), "png", outputfile);
       } catch (IOException e) {
       }
   }

   /**
    * Also forgets the remembered tiles, so leaving erase mode afterwards still paints empty tiles.
    */
   private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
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
    * Runs once per timer trigger and schedules itself again at the end, so the map keeps scrolling
    * every movementDelay ms until changeMoving removes it. Each direction reads its own step
    * field, and the decreasing directions negate that step.
    */
   TriggerCallback movementCallback = new TriggerCallback() {
       @Override
       public void doIt(int lastdt, Object o) {
           if (movementXInc) {
               mapPanel.offsetXInc(UtilityString.Int0(jTextField10.getText()), jCheckBox4.isSelected());
           }
           if (movementYInc) {
               mapPanel.offsetYInc(UtilityString.Int0(jTextField8.getText()), jCheckBox4.isSelected());
           }
           if (movementXDec) {
               mapPanel.offsetXInc(-UtilityString.Int0(jTextField9.getText()), jCheckBox4.isSelected());
           }
           if (movementYDec) {
               mapPanel.offsetYInc(-UtilityString.Int0(jTextField7.getText()), jCheckBox4.isSelected());
           }
           jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
           timer.addTrigger(movementCallback, movementDelay, 0, null);
       }
   };
   boolean movementXInc = false;
   boolean movementYInc = false;
   boolean movementXDec = false;
   boolean movementYDec = false;
   boolean movementActive = false;
   int movementDelay=50;

   /**
    * Adds or removes the timer trigger only when the any-direction state flips. Pressing a second
    * arrow while one is held does not schedule a second callback.
    */
   private void changeMoving() {
       boolean oldActive=movementActive;
       movementActive=movementXInc || movementYInc || movementXDec || movementYDec;
       if(oldActive==movementActive) return;
       if(!movementActive) {
           timer.removeTrigger(movementCallback);
       } else {
           timer.addTrigger(movementCallback,movementDelay,0,null);
       }
   }
   private void jButtonOffsetRightMousePressed(java.awt.event.MouseEvent evt) {
       movementXInc = true;
       changeMoving();
   }

   private void jButtonOffsetRightMouseReleased(java.awt.event.MouseEvent evt) {
       // With jCheckBox5 selected, releasing the button leaves the direction flag set, so
       // scrolling keeps going after the mouse is released.
       if (jCheckBox5.isSelected()) {
           return;
       }
       movementXInc = false;
       changeMoving();
   }

    /**
     * Up scrolls by decreasing Y and down by increasing Y.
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
    * Clearing jCheckBox5 drops every direction flag, which stops any scrolling that was left
    * running.
    */
   private void jCheckBox5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox5ActionPerformed
       if(jCheckBox5.isSelected()) return;
       movementYInc = false;
       movementXInc = false;
       movementYDec = false;
       movementXDec = false;
       changeMoving();
   }//GEN-LAST:event_jCheckBox5ActionPerformed

   private void jButton9ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
       mapPanel.setOffsetX(0, jCheckBox4.isSelected());
       mapPanel.setOffsetY(0, jCheckBox4.isSelected());
       jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
   }//GEN-LAST:event_jButton9ActionPerformed

    /**
     * The image cache is off while the slider is dragged and back on when it is released.
     */
    private void jSlider1MousePressed(MouseEvent evt) {
        ImageCache.getImageCache().setCacheActive(false);
    }

    private void jSlider1MouseReleased(MouseEvent evt) {
        ImageCache.getImageCache().setCacheActive(true);
    }

    /**
     * Regular layers always pass. For any other layer, the warning dialog's result decides.
     */
    boolean checkLayer(Layer layer) {
        boolean b = layer.isRegular();
        if (b) {
            return(b);
        }
        b = LayerWarningDialog.doWarning(layer);
        return(b);
    }

    private void jButtonInsertTransitionTilesActionPerformed(java.awt.event.ActionEvent evt) {
       // Irregular layers go through LayerWarningDialog, and its answer decides whether to
       // continue.
       if (!checkLayer(currentMap.getCurrentLayer())) {
            return;
        }

        // The transitions go into a new layer inserted directly above the current one, so the
        // source layer is left unchanged.
        Layer newLayer = new Layer();
        mapPanel.buildTransitions(currentMap.getCurrentLayer(), newLayer, jCheckBoxConsidderWrapping.isSelected());
        currentMap.addLayer(newLayer, currentMap.getCurrentLayerNo() + 1);
        String name = "Transition layer";
        newLayer.getData().mLayerName = name;
        newLayer.getData().mName = name;
        // Makes the name unique in mLayerData. On a clash the index is appended and the scan
        // restarts from 0 (i=-1 before i++). For example, a clash at index 2 gives "Transition
        // layer_2", which is then checked again. Only the entry added to mLayerData gets the
        // suffix. The layer's own mName and mLayerName keep the name set above.
        for(int i=0;i<currentMap.getData().mLayerData.size();i++) {
            if(currentMap.getData().mLayerData.elementAt(i).equals(name)) {
                name=name+"_"+i;
                i=-1;
            }
        }
        currentMap.getData().mLayerData.add(currentMap.getCurrentLayerNo() + 1, name);

        jTableLayer.tableChanged(null);
    }

    private void jCheckBoxLayerAllowTileOverlapActionPerformed(java.awt.event.ActionEvent evt) {
       mapPanel.setMultiTile(jCheckBoxLayerAllowTileOverlap.isSelected());
    }

    private void jButtonLayerFromImage1ActionPerformed(java.awt.event.ActionEvent evt) {
       Layer newLayer = new Layer();
       String name = "Algorythm layer";
       newLayer.getData().mLayerName = name;
       newLayer.getData().mName = name;
       CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
       BuildLayerFromAlgorythmPanel c = new BuildLayerFromAlgorythmPanel(newLayer, this);
       frame.addPanel(c);
       frame.setMainPanel(c);
       frame.windowMe(c, 1018, 680, "Algorythm to Layer Conversion");
    }

    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {
       currentMap.getCurrentLayer().makeRegular();
       mapPanel.setMapChanged(true, true);
       mapPanel.updateNeeded(true);
       updateLayerSize();
    }

    private void jButtonLayerFromImage2ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Counts up on each use so that every grow layer gets a distinct name.
     */
    public int growLayer=0;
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

     private void jCheckBoxLayerOnlyOnePositionActionPerformed(java.awt.event.ActionEvent evt) {
       mapPanel.setOnlyOneOnPosition(jCheckBoxLayerOnlyOnePosition.isSelected());
    }

    /**
     * Both wrap flags are written from both boxes, so the layer data always matches both check
     * boxes.
     */
    private void jCheckBoxLayerWrapHorizontalActionPerformed(java.awt.event.ActionEvent evt) {
        LayerData data = currentMap.getCurrentLayer().getData();
        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, false);
    }

    private void jCheckBoxLayerWrapVerticalActionPerformed(java.awt.event.ActionEvent evt) {
        LayerData data = currentMap.getCurrentLayer().getData();
        data.mWrapHorizontal = jCheckBoxLayerWrapHorizontal.isSelected();
        data.mWrapVertical = jCheckBoxLayerWrapVertical.isSelected();
        mapPanel.updateNeeded(true);
        mapPanel.setMapChanged(true, false);
    }

    private void jButton12ActionPerformed(java.awt.event.ActionEvent evt) {
       // Turns the selected view rows into model indices for joinLayers. A selected row beyond the
       // last layer is passed as -1.
       int selectRows[] = jTableLayer.getSelectedRows();
       int rowConvert[] = new int[selectRows.length];
       for(int rc=rowConvert.length-1;rc>=0;rc--) {
           int r = selectRows[rc];
           rowConvert[rc]=-1;
           if(r<=currentMap.mLayers.size()-1) {
               int row=jTableLayer.convertRowIndexToModel(r);
               rowConvert[rc]=row;
           }
       }
       currentMap.joinLayers(rowConvert);
       mLayerDataPool = currentMap.getLayerPool();
       // Rebuilding the pool, the selection and the table fires component handlers. They are
       // suppressed here, and the view is then reset to offset 0/0 at 100%.
       mClassSetting++;
       resetLayerConfigPool();
       setSelectedLayer("", currentMap.getCurrentLayerNo());
       initLayerTable();
       mapPanel.setOffsetX(0, jCheckBox4.isSelected());
       mapPanel.setOffsetY(0, jCheckBox4.isSelected());
       jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
       mapPanel.setScalingPercent(100);
       mapPanel.initBackground();
       mapPanel.setMapChanged(true, false);
       mapPanel.updateNeeded(true);
       mClassSetting--;

    }

    /**
     * Leaving the field applies its text the same way as pressing Enter.
     */
    private void jTextFieldTileFile1FocusLost(FocusEvent evt) {
        jTextFieldTileFile1ActionPerformed(null);
    }

   private void jButtonFileSelect2ActionPerformed(java.awt.event.ActionEvent evt) {
       InternalFrameFileChoser fc = new InternalFrameFileChoser();
       fc.setCurrentDirectory(new File("xml" + File.separator + "Tile"));
       javax.swing.filechooser.FileNameExtensionFilter filter = new FileNameExtensionFilter("xml", "xml");
       fc.setFileFilter(filter);
       int r = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());
       if (r != JFileChooser.APPROVE_OPTION) {
           return;
       }
       // Only the bare file name is kept, without its directory. The text field holds it without
       // ".xml".
       String name = fc.getSelectedFile().getName();
       jTextFieldTileFile1.setText(UtilityString.replace(name, ".xml", ""));
       jTextFieldTileFile1ActionPerformed(null);
   }//GEN-LAST:event_jButtonFileSelect2ActionPerformed

   /**
    * The guard stops handlers fired during resetCompositeTileConfigPool from re-entering.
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

   private void jButtonMapDelete1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMapDelete1ActionPerformed
       
   }//GEN-LAST:event_jButtonMapDelete1ActionPerformed

   private void jButtonMapSave1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMapSave1ActionPerformed
       String filename = jTextFieldTileFile1.getText().trim();
       String className = jTextFieldCompositeClass.getText();
       String name = jTextFieldCompositeName.getText();
       if (filename.length() == 0) {
           return;
       }
       if (className.trim().length() == 0) {
           return;
       }
       if (name.trim().length() == 0) {
           return;
       }
       if (mCompositeTileDataPool == null) {
           return;
       }
       // Works on a clone, so the names set below do not rename the layer shown on the map.
       Layer l = currentMap.getCurrentLayer();
       l = l.cloneLayer();
       CompositeTile ctile = new CompositeTile();
       // The composite layer's file, class and name are the tile's values with "CompositeData"
       // appended, e.g. class "Wall" gives "WallCompositeData".
       String layerFileName = filename + "CompositeData";
       String layerClassName = className + "CompositeData";
       String layerName = name + "CompositeData";
       ctile.getData().setTileSetFileName(filename);
       ctile.getData().setCClass(className);
       ctile.getData().setName(name);
       l.getData().mName = layerName;
       l.getData().mLayerName = layerName;
       l.getData().mClass = layerClassName;
       boolean success = l.saveAsCompositeTileLayer(layerFileName, layerClassName, layerName);
       if (!success) {
           return;
       }
       // The tile is linked to the layer data only after the layer was saved. A failed save leaves
       // the pool untouched.
       ctile.getData().setCompositeFile(layerFileName);
       ctile.getData().setCompositeClass(layerClassName);
       ctile.getData().setCompositeName(layerName);
       if (mCompositeTileDataPool == null) {
           return;
       }
       mCompositeTileDataPool.put(ctile.getData());
       mCompositeTileDataPool.save();
       // Reloads the pool view with the saved class and name selected.
       resetCompositeTileConfigPool(true, className, name);
   }//GEN-LAST:event_jButtonMapSave1ActionPerformed

    private void jButtonScaleToFitActionPerformed(java.awt.event.ActionEvent evt) {
        int scale = mapPanel.scaleToFit();
        if (scale != -1) {
            jLabel2.setText("" + scale + "%");
        }
        jLabelOffset.setText("" + mapPanel.getOffsetX(jCheckBox4.isSelected()) + "/" + mapPanel.getOffsetY(jCheckBox4.isSelected()));
        // The slider is moved from code here, so mClassSetting is raised to keep
        // jSlider1StateChanged from overriding the scale that scaleToFit already set.
        mClassSetting++;
        if (scale >= 100) {
            jSlider1.setValue(scale - 100);
        } else {
            // Below 100% the slider value uses integer division, e.g. scale 30 gives 100/30 = 3
            // and a slider value of -300.
            int v = 100 / scale;
            v *= -100;
            jSlider1.setValue(v);
        }
        mClassSetting--;
    }

   private void jTextFieldCompositeClassActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldCompositeClassActionPerformed
       
   }//GEN-LAST:event_jTextFieldCompositeClassActionPerformed

   private void jTextFieldCompositeClassFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldCompositeClassFocusLost
       
   }//GEN-LAST:event_jTextFieldCompositeClassFocusLost

}
