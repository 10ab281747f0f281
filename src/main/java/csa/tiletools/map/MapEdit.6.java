package csa.tiletools.map;
import csa.gui.Windowable;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.ImageSequence;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.sprites.Sprite;
import csa.tiletools.sprites.SpriteData;
import csa.tiletools.sprites.SpriteDataPool;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class MapEdit extends javax.swing.JPanel implements Windowable
{

    private MapData mMapData = new MapData();

    private TileListForm mTileListForm = null;

    private TMap currentMap = null;
    private TileData mCurrentTile = null;
    private CompositeTile mCurrentCompositeTile = null;

    private LayerDataPool mLayerDataPool;
    private Vector<TileData> mCurrentDisplayedTileList = new Vector<TileData>();
    private Vector<CompositeTile> mCurrentDisplayedCompositeTileList = new Vector<CompositeTile>();
    private int mClassSetting = 0;

    private ImageComponent imageComponentLeft;
    private ImageComponent imageComponentMiddle;
    private ImageComponent imageComponentRight;
    private ImageComponent imageComponentSLeft;
    private ImageComponent imageComponentSMiddle;
    private ImageComponent imageComponentSRight;
    private JButton jButtonSpriteChanges;
    private JCheckBox jCheckBoxLayerAllowTileOverlap;
    private JCheckBox jCheckBoxLayerIsBackground;
    private JCheckBox jCheckBoxLayerOnlyOnePosition;
    private JCheckBox jCheckBoxReplaceTile;
    private JCheckBox jCheckBoxTileScale;
    private JComboBox jComboBoxSpriteKlasse;
    private JLabel jLabelTileSize;
    private JLabel jLabelTileSize1;
    private JPanel jPanelIMageCollection2;
    private JPanel jPanelTileView;
    private JTable jTableLayer;
    private JTextField jTextFieldColorB;
    private JTextField jTextFieldColorG;
    private JTextField jTextFieldColorR;
    private JTextField jTextFieldCompositeClass;
    private JTextField jTextFieldCompositeName;
    private JTextField jTextFieldHeight;
    private JTextField jTextFieldLayerHeight;
    private JTextField jTextFieldLayerName;
    private JTextField jTextFieldLayerWidth;
    private JTextField jTextFieldMapWidth;
    private JTextField jTextFieldSpriteFile;
    private JTextField jTextFieldTileComplete;
    private JTextField jTextFieldTileCount;
    private JTextField jTextFieldTileCountMap;
    private JTextField jTextFieldTileFile;
    private JTextField jTextFieldTileRegular;
    private MapPanel mapPanel;

    void layerBuildDone(Layer newLayer)
    {
        currentMap.addLayer(newLayer, currentMap.getCurrentLayerNo() + 1);
        newLayer.getData().misLayerOrdered = true;
        // make the layer name unique, rescanning from the start after each rename
        for(int i = 0; i < currentMap.getData().mLayerData.size(); i++)
        {
            if(currentMap.getData().mLayerData.elementAt(i).equals(newLayer.getData().mLayerName))
            {
                newLayer.getData().mLayerName = newLayer.getData().mLayerName + "_" + i;
                newLayer.getData().mName = newLayer.getData().mLayerName + "_" + i;
                // Setting i to -1 makes the loop's i++ restart the scan at 0, so a new name that
                // clashes with an earlier entry is caught too.
                i = -1;
            }
        }
        // The name goes in at the same getCurrentLayerNo() + 1 position used for addLayer above,
        // so mLayerData lists names in the same order as the layers.
        currentMap.getData().mLayerData.add(currentMap.getCurrentLayerNo() + 1, newLayer.getData().mLayerName);
        mapPanel.visibilityChanged();
        // Passing null to JTable.tableChanged makes the table treat the whole model as changed: it
        // clears the selection and re-reads every row, so row count and order follow the new layer
        // list.
        jTableLayer.tableChanged(null);

    }

    void backgroundChanged()
    {
        LayerData data = currentMap.getCurrentLayer().getData();

        data.misBackground = jCheckBoxLayerIsBackground.isSelected();
        // Packs the three fields as 0xRRGGBB, e.g. R=255, G=128, B=0 gives 255*65536 + 128*256 + 0
        // = 16744448 (0xFF8000). Nothing limits a field to 0..255, so a value above 255 carries
        // into the next channel.
        int r = UtilityString.Int0(jTextFieldColorR.getText()) * 256 * 256;
        int g = UtilityString.Int0(jTextFieldColorG.getText()) * 256;
        int b = UtilityString.Int0(jTextFieldColorB.getText());
        int rgb = r + g + b;

        data.mbackgroundColor = rgb;
        mapPanel.visibilityChanged();
    }

    private TileData leftMouseTile = null;
    private TileData rightMouseTile = null;
    private TileData sleftMouseTile = null;
    private TileData srightMouseTile = null;
    private TileData middleMouseTile = null;
    private TileData smiddleMouseTile = null;

    void setMouseTile(TileData tileData, ImageComponent work)
    {
        // A null tile clears the preview and returns without changing its visibility.
        if(tileData == null)
        {
            work.setSequence(null);
            return;
        }
        // The preview is hidden while its sequence is swapped and shown again once delay and
        // scaling are set.
        work.setVisible(false);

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

        work.setSequence(new ImageSequence(mData));

        // Button previews are always drawn at 22x22 whatever the tile size.
        work.setScaled(true, 22, 22);        
        work.setDelay(mData.getDelay());
        work.setVisible(true);
    }

    /**
     * Returns true when placement is allowed. With overlap allowed and "only one position" off,
     * anything goes. With "only one position" on, the exact x/y must be free whatever the overlap
     * box says. Otherwise the tile's area must not overlap an existing tile.
     */
    private boolean checkTileOverlap(TileData tile, int x, int y)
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
    
    private void addSprite(Sprite sprite)
    {
        currentMap.addSprite(sprite);
        mapPanel.selectSprite(selectionLayerNo, -1);
        mapPanel.setMapChanged(true, true);
        // Adding a sprite disables the sprite-changes button.
        jButtonSpriteChanges.setEnabled(false);
    }        
    
    private void addTile(TileData tile, int x,int y)
    {
        // Ticking "replace tile" skips the overlap rules, and the same flag tells the map to
        // replace what is already there.
        if((!checkTileOverlap(tile, x, y)) && (!jCheckBoxReplaceTile.isSelected()))
            return;
            
        currentMap.addTile(tile, x, y, true, mTileDataPool, jCheckBoxReplaceTile.isSelected());
        mapPanel.setMapChanged(true, true);      
        
        updateLayerSize();
        
    }
    
    private void addTile(CompositeTile tile, int x,int y)
    {
        // The composite version has no replace bypass, so the overlap rules always apply.
        if(!checkTileOverlap(tile, x, y))
            return;
        currentMap.addTile(tile, x, y, true);
        mapPanel.setMapChanged(true, true);  

        updateLayerSize();        
    }

    JPanel currentSelectedTileImagePanel = null;

    private void jPanelMouseTileClickedImage(MouseEvent evt)
    {
        // The event comes from the image inside the tile panel. The parent panel carries the tile
        // name used for the lookup below.
        JComponent c = (JComponent) evt.getSource();
        c = (JComponent) c.getParent();
        JPanel newSelectedImagePanel = (JPanel) c;
        if (currentSelectedTileImagePanel != null)
        {
            currentSelectedTileImagePanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        }
        currentSelectedTileImagePanel = newSelectedImagePanel;
        currentSelectedTileImagePanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
        String name = currentSelectedTileImagePanel.getName();
        // If no displayed tile has that name, mCurrentTile stays as it was and the button slots
        // below copy the previous selection.
        for(int t = 0; t < mCurrentDisplayedTileList.size(); t++)
        {
            TileData tile = mCurrentDisplayedTileList.elementAt(t);
            if(tile.mName.equals(name))
            {
                mCurrentTile = tile;
                mCurrentCompositeTile = null;
                setCurrentTileInfo();
                break;
            }
        }

        if(evt.getButton() == evt.BUTTON1)
        {
            if(evt.isShiftDown())
            {
                sleftMouseTile = (TileData) Tile.cloneTileData(mCurrentTile);
                // The slot is overwritten before this check, so a null result leaves the slot
                // empty while its preview keeps the old image.
                if(sleftMouseTile == null)
                    return;
                
                sleftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                // The map panel gets both the plain and the shift left-button tiles, so it always
                // receives the current left pair. Right and middle buttons only update their
                // preview.
                mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
                setMouseTile(sleftMouseTile, imageComponentSLeft);
            }
            else
            {

                leftMouseTile = (TileData) Tile.cloneTileData(mCurrentTile);
                if(leftMouseTile == null)
                    return;

                leftMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                mapPanel.setMouseGrabTile(new Tile(leftMouseTile), new Tile(sleftMouseTile));
                setMouseTile(leftMouseTile, imageComponentLeft);
                
                
            }
        }
        if(evt.getButton() == evt.BUTTON3)
        {            
            if(evt.isShiftDown())
            {
                srightMouseTile = (TileData) Tile.cloneTileData(mCurrentTile);
                if(srightMouseTile == null)
                    return;
                
               srightMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                setMouseTile(srightMouseTile, imageComponentSRight);
            }
            else
            {
                rightMouseTile = (TileData) Tile.cloneTileData(mCurrentTile);
                if(rightMouseTile == null)
                    return;
                
                rightMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                setMouseTile(rightMouseTile, imageComponentRight);
            }
        }
        if(evt.getButton() == evt.BUTTON2)
        {           
            if(evt.isShiftDown())
            {
                smiddleMouseTile  = (TileData) Tile.cloneTileData(mCurrentTile);
                if(smiddleMouseTile == null)
                    return;
                
                smiddleMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                
                setMouseTile(smiddleMouseTile, imageComponentSMiddle);
            }
            else
            {
                middleMouseTile  = (TileData) Tile.cloneTileData(mCurrentTile);
                if(middleMouseTile == null)
                    return;
                middleMouseTile.setTileSetFileName(jTextFieldTileFile.getText());
                setMouseTile(middleMouseTile, imageComponentMiddle);
            }
        }
    }

    
    void setCurrentTileInfo()
    {
        jPanelTileView.removeAll();

        // The view is cleared first, so a null tile leaves it empty.
        if(mCurrentTile == null)
            return;

        ImageSequenceData tileImageData = getImageSequenceDataForTile(mCurrentTile);


        ImageComponent oneTile = new ImageComponent();
        oneTile.setToolTipText(mCurrentTile.mName);
        oneTile.setSequence(new ImageSequence(tileImageData));

        // Size comes from the forced tile size if set, otherwise from the first frame of the image
        // sequence. With neither, the bounds stay at their defaults.
        if(mCurrentTile.getForceTileSize())
            oneTile.setBounds(2, 2, mCurrentTile.getWidth(), mCurrentTile.getHeight());
        else if((tileImageData != null)&&(tileImageData.getHeight().size() > 0))
            oneTile.setBounds(2, 2, ((Integer) tileImageData.getWidth().elementAt(0)).intValue(),
                    ((Integer) tileImageData.getHeight().elementAt(0)).intValue());
        if(tileImageData != null)
        {
            oneTile.setDelay(tileImageData.getDelay());
            if(mCurrentTile.getForceTileSize())
                oneTile.setScaled(true, mCurrentTile.getHeight(), mCurrentTile.getWidth());
        }

        // With scaling on, the tile fills the view minus a 2-pixel margin on each side.
        if(jCheckBoxTileScale.isSelected())
            oneTile.setScaled(true, jPanelTileView.getHeight() - 4, jPanelTileView.getWidth() - 4);

        // Clamps to the view minus 4, e.g. a 120x50 tile in a 100x80 view becomes 96x50 at (2,2).
        if(oneTile.getWidth() > (jPanelTileView.getWidth()  - 4))
            oneTile.setBounds(2, 2, jPanelTileView.getWidth() - 4, oneTile.getHeight());
        if(oneTile.getHeight() > (jPanelTileView.getHeight()  - 4))
            oneTile.setBounds(2, 2, oneTile.getWidth(), jPanelTileView.getHeight() - 4);



        jPanelTileView.add(oneTile);
        oneTile.setVisible(true);
        jPanelTileView.repaint();
        jLabelTileSize.setText("" + mCurrentTile.getWidth() + "x" + mCurrentTile.getHeight());


    }    

    private TileDataPool mTileDataPool = null;
        
    private void initMapPanel()
    {
        // Same guard as elsewhere: mClassSetting is nonzero while setMap runs.
        mClassSetting++;
        mapPanel.setMap(currentMap);
        mClassSetting--;
    }    

    void saveAllLayers()
    {
        if(currentMap.getCurrentLayer() == null)
            return;
        if(jTextFieldLayerName.getText().trim().length() == 0)
            return;
        String name = jTextFieldLayerName.getText();

        // Layers saved here always get the class "ALL". The name is stored untrimmed, although a
        // blank name is rejected above.
        currentMap.getCurrentLayer().getData().mClass = "ALL";
        currentMap.getCurrentLayer().getData().mName = name;
        currentMap.getCurrentLayer().getData().mLayerName = name;
        currentMap.getCurrentLayer().isInMap = true;

        // The layer index is captured before the pool is rebuilt, so the same position can be
        // selected again afterwards.
        int d = currentMap.getCurrentLayerNo();


        readLayerToCurrent();



        // The pool is rebuilt and then filled with every current layer before saving, so the saved
        // file holds exactly the layers now in the map.
        currentMap.reInitLayerPool();
        mLayerDataPool = currentMap.getLayerPool();


        for(int l = 0; l < (int) currentMap.getCurrentLayers().size(); l++)
            mLayerDataPool.put((((Layer) currentMap.getCurrentLayers().get(l)).getData()));
        mLayerDataPool.save(mMapData.mLayerSaveTyp);
        currentMap.updateMapLayerData();

        // Raised while the layer widgets are refilled by code and lowered afterwards. It is a
        // counter, so nested guarded sections restore the right level.
        mClassSetting++;
        resetLayerConfigPool();
        setSelectedLayer(name, d);
        initLayerTable();
        mClassSetting--;
    }
    
    private int selectionLayerNo = -1;
    
    public void mousePressedOnTable(java.awt.event.MouseEvent evt)
    {
        // Only a double click selects a layer. A single click does nothing here.
        if(evt.getClickCount() == 2)
        {
            JTable table = (JTable) evt.getSource();
            int mRow = table.convertRowIndexToModel(table.rowAtPoint(evt.getPoint()));
            if(mRow < 0)
                return;
            // The model row is used directly as the layer index, so table rows must stay in
            // getCurrentLayers() order.
            int d = mRow;
            if(d >= 0)
                setSelectedLayer("", d);
            // Selecting a hidden layer by double click makes it visible again.
            if(!((Layer) currentMap.getCurrentLayers().get(d)).getData().misVisible)
            {
                ((Layer) currentMap.getCurrentLayers().get(d)).getData().misVisible = true;
                mapPanel.visibilityChanged();
            }            
            jTableLayer.tableChanged(null);
            if(mTileListForm != null)
                mTileListForm.updateMap();
            updateLayerSize();           
            
        }
    }

    /**
     * Needs a current layer, and every field is refilled from it. The map totals are refreshed at
     * the end.
     */
    public void updateLayerSize()
    {
        jTextFieldLayerWidth.setText("" + currentMap.getCurrentLayer().getLayerWidth());
        jTextFieldLayerHeight.setText("" + currentMap.getCurrentLayer().getLayerHeight());
        jTextFieldTileCount.setText("" + currentMap.getCurrentLayer().getTileCount());
        if(currentMap.getCurrentLayer().isRegular())
            jTextFieldTileRegular.setText("yes");
        else
            jTextFieldTileRegular.setText("no");
        if(currentMap.getCurrentLayer().isCompletlyOrdered())
            jTextFieldTileComplete.setText("yes");
        else
            jTextFieldTileComplete.setText("no");
        updateMapSize();        
    }

    public void updateMapSize()
    {
        jTextFieldMapWidth.setText("" + currentMap.getMapWidth());
        jTextFieldHeight.setText("" + currentMap.getMapHeight());
        jTextFieldTileCountMap.setText("" + currentMap.getTileCount());
    }
    
    void setCurrentCompositeTileInfo()
    {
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
            jLabelTileSize1.setText("" +mCurrentCompositeTile.getMaxWidthUnscaled() + "x" + mCurrentCompositeTile.getMaxHeightUnscaled());
        }
    }
    
    private void jPanelMouseCompositeTileClickedImage(MouseEvent evt)
    {
        JComponent c = (JComponent) evt.getSource();
        c = (JComponent) c.getParent();
        JPanel newSelectedImagePanel = (JPanel) c;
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
                // Picking a composite tile clears the single-tile selection and the left-button
                // tile.
                mCurrentCompositeTile = ctile;                
                mCurrentTile = null;
                leftMouseTile = null;
                setCurrentCompositeTileInfo();
                break;
            }
        }

        // Only the left button hands the composite tile to the map panel for placing.
        if(evt.getButton() == evt.BUTTON1)
            mapPanel.setMouseGrabCompositeTile(mCurrentCompositeTile);
    }

    JPanel currentSelectedCompositeTileImagePanel = null;
    
    void setAllActiveCompositeTiles(String selectName)
    {
        jPanelIMageCollection2.removeAll();
        currentSelectedCompositeTileImagePanel = null;
        
        // If no tile has selectName, the first tile is selected. An empty list selects nothing.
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

        
        int x = 5;
        int y = 5;
        for(int t = 0; t < mCurrentDisplayedCompositeTileList.size(); t++)
        {
            CompositeTile ctile = mCurrentDisplayedCompositeTileList.elementAt(t);
            // Thumbnails are 150x150 inside 152x152 panels, leaving room for the 1-pixel border.
            BufferedImage bimg = ctile.getImage(150, 150);            
            String name = ctile.getData().mName;
            JPanel ipanel = new JPanel();
            if(t == selected)
            {
                currentSelectedCompositeTileImagePanel = ipanel;                
                ipanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
                mCurrentCompositeTile = ctile;
                mCurrentTile = ctile.getData();
                mClassSetting++;
                setCurrentCompositeTileInfo();
                mClassSetting--;
            }
            else
                ipanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
            // The panel name is what the click handler compares with mName, so it must equal the
            // tile name.
            ipanel.setName("" + name);
            ipanel.setPreferredSize(new java.awt.Dimension(152, 152));
            ipanel.setLayout(new BorderLayout());
            
            JLabel mip = new JLabel();
            ipanel.add(mip, BorderLayout.CENTER);
            mip.setIcon(new ImageIcon(bimg));
            // The listener sits on the label, which is why the click handler steps up to the
            // parent panel.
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

            // Each tile takes 152 plus a 5-pixel gap. For 3 tiles x ends at 5 + 3*157 = 476, and
            // the step after the loop adds another 157, giving 633.
            x += 152;
            x += 5;
        }
        x += 152;
        x += 5;
        jPanelIMageCollection2.setBounds(0, 0, x, y);
        jPanelIMageCollection2.setPreferredSize(new Dimension(x, y));
        jPanelIMageCollection2.invalidate();
        jPanelIMageCollection2.validate();
        jPanelIMageCollection2.repaint();
        repaint();
    }

//----Sprite Unit---------------------------------------------------------------

    boolean inConfig = false;
    
    Vector<SpriteData> mAllSpritesInClass = new Vector<SpriteData>();

    Sprite mCurrentSprite = null;

    private SpriteDataPool mSpriteDataPool = null;

    boolean inSpriteTab = false;

    JPanel currentSelectedSpriteImagePanel = null;
 
    public void loadSpriteCollection()
    {
        //sprite class
        String _class = "";
        // An empty class is used when nothing is selected in the combo box.
        if(jComboBoxSpriteKlasse.getSelectedIndex() != -1)
            _class = jComboBoxSpriteKlasse.getSelectedItem().toString().trim();

        //show class sprites for view
        String file = jTextFieldSpriteFile.getText().trim();
        // An empty file name returns early and keeps the previously loaded sprite pool.
        if(file.length() == 0)
            return;

        mSpriteDataPool = new SpriteDataPool("Sprite" + File.separator + file + ".xml");
        if(mSpriteDataPool == null)
            return;
        resetSpriteConfigPool(true, _class, "");
    }
    String getSpriteClass()
    {
        // No selection gives an empty class, the same rule loadSpriteCollection uses.
        if(jComboBoxSpriteKlasse.getSelectedIndex() == -1)
            return "";
        String _class = jComboBoxSpriteKlasse.getSelectedItem().toString().trim();
        return _class;
    }
    
}
