package csa.tiletools.map;
import csa.config.Configuration;
import csa.gui.Windowable;
import csa.gui.dialogs.InternalFrameFileChoser;
import csa.tiletools.graphics.BaseImageData;
import csa.tiletools.graphics.ImageComponent;
import csa.tiletools.graphics.ImageSequence;
import csa.tiletools.graphics.ImageSequenceData;
import csa.tiletools.graphics.ImageSequenceDataPool;
import csa.tiletools.tiles.CompositeTile;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Map editor panel. It holds the current map data, the tile pools loaded from the Tile directory,
 * and a palette of tile previews used to pick the tile placed on the map panel.
 */
public class MapEdit 
extends JPanel implements Windowable
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Attributes
    //
    ///////////////////////////////////////////////////////////////////////////

    private MapData mMapData = new MapData();

    private MapDataPool mMapDataPool;

    private TMap currentMap = null;

    private TileData mCurrentTile = null;

    /**
     * Tiles of the selected class, sorted by name. Rebuilt by resetActiveTileList and read by the
     * palette layout, whose selection index refers to this order.
     */
    private Vector<TileData> mCurrentDisplayedTileList 
            = new Vector<TileData>();

    private Vector<CompositeTile> mCurrentDisplayedCompositeTileList 
            = new Vector<CompositeTile>();

    /**
     * Re-entry counter for programmatic updates. While it is above zero, handlers that check it,
     * such as the map name combo handler, ignore the events fired by code filling or selecting
     * combo boxes. Every increment needs a matching decrement, or those handlers stay muted for
     * good.
     */
    private int mClassSetting = 0;

    /**
     * Clone of the selected tile handed to the map panel; set only when the palette builds the
     * selected tile's panel.
     */
    private TileData leftMouseTile = null;
    private TileData sleftMouseTile = null;

	private TileDataPool mTileDataPool = null;
	private TileDataPool mCompositeTileDataPool = null;

    private ImageComponent imageComponentLeft;
    private JButton jButtonSpriteChanges;
    private JComboBox jComboBoxMapName;
    private JComboBox jComboBoxTileKlasse;
    private JComboBox jComboBoxTileKlasse1;
    private JPanel jPanelIMageCollection1;
    private JTextField jTextFieldTileFile;
    private MapPanel mapPanel;

    private void jButtonFileSelect1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonFileSelect1ActionPerformed

        InternalFrameFileChoser fc = new InternalFrameFileChoser();

        fc.setCurrentDirectory(new File("xml"+File.separator+"Tile"));

        FileNameExtensionFilter filter = new FileNameExtensionFilter(        
        "xml", "xml");        
        fc.setFileFilter(filter);

        int result = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());

        if ( result != JFileChooser.APPROVE_OPTION ) return;

        // Only the file name is kept, without its directory. Loading always looks for
        // Tile/<name>.xml, so a file picked from another directory is looked up under that name
        // there.
        String name = fc.getSelectedFile().getName();

        jTextFieldTileFile.setText(UtilityString.replace(name,".xml",""));

        // Loads the chosen file right away, the same as confirming the text field.
        jTextFieldTileFileActionPerformed(null);

}//GEN-LAST:event_jButtonFileSelect1ActionPerformed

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

    private void resetTileConfigPool(boolean select, String klasseToSet, String tileToSet){

        // The counter is raised around removeAllItems so that emptying the combo box does not run
        // its selection handler. When the pool is null, the combo box is left empty.
        mClassSetting++;
        jComboBoxTileKlasse.removeAllItems();
        mClassSetting--;

        if ( mTileDataPool == null ) return;

        mClassSetting++;

        Collection<String> collectionKlasse = mTileDataPool.getKlassenHashMap().values();
        Iterator<String> iterKlasse = collectionKlasse.iterator();

        int i = 0;
        String klasse = "";

        while ( iterKlasse.hasNext() ){

            String item = iterKlasse.next();
            jComboBoxTileKlasse.addItem(item);

            if ( select ){
                // With no requested class the first item is chosen. Otherwise the class is matched
                // ignoring case. The order follows the values() iteration of the pool's class map.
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

        // Fallback to the first class when the requested class is not in this pool.
        if ( ( select ) && ( klasse.length() == 0 ) && ( jComboBoxTileKlasse.getItemCount() > 0 ) ){
            jComboBoxTileKlasse.setSelectedIndex(0);
        }

        // With select false nothing is selected, so getTileClass returns "" for the following list
        // rebuild.
        if ( !select ) jComboBoxTileKlasse.setSelectedIndex(-1);
        
        mClassSetting--;

        // Called after the counter has been lowered, so the tile list is rebuilt for the class
        // that ended up selected.
        resetActiveTileList(tileToSet);

    }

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

        resetActiveCompositeTileList(tileToSet);

    }

	/**
	 * Returns "" when nothing is selected, which is the case after resetTileConfigPool(false,
	 * ...).
	 */
	String getTileClass(){
		String klasseName = "";
        if ( jComboBoxTileKlasse.getSelectedIndex() != -1 ){
           klasseName = jComboBoxTileKlasse.getSelectedItem().toString().trim();
        }
		return klasseName;
	}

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

    void resetActiveTileList(String selectName){

			// The old list is dropped before the pool check. With no pool the list is empty, but
			// the palette panel is not redrawn and keeps its previous tiles.
			mCurrentDisplayedTileList = new Vector<TileData>();
			String klasseName = getTileClass();
			TileDataPool pool = getTilePool();
            if ( pool == null ) return;

            Collection<TileData> colDk = pool.getMapForKlasse(klasseName).values();
            Iterator<TileData> iterDk = colDk.iterator();

            Vector<String> names = new Vector<String>();

            while (iterDk.hasNext() == true) {

                 TileData deck = iterDk.next();
                 
                 // Composite tiles are left out here; they are listed by
                 // resetActiveCompositeTileList.
                 if ( deck.getIsCompositeTile() == true ) continue;

                 mCurrentDisplayedTileList.addElement(deck);
                 names.addElement(deck.mName);

            }

            Collections.sort(names,new Comparator<String>(){
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            // Case-sensitive String order, so upper-case names come before lower-case ones. The
            // layout and the selection index both depend on this order.
            Collections.sort(mCurrentDisplayedTileList,new Comparator<TileData>(){
                public int compare(TileData s1, TileData s2) {
                    return s1.mName.compareTo(s2.mName);
                }
            });

            setAllActiveTiles(selectName);

    }

    JPanel currentSelectedTileImagePanel = null;
    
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

                 // Only composite tiles, each wrapped in a new CompositeTile, so the two lists
                 // never share an entry.
                 if ( deck.getIsCompositeTile() == false ) continue;

                 mCurrentDisplayedCompositeTileList.addElement(new CompositeTile(deck));
                 names.addElement(deck.mName);

            }

            Collections.sort(names,new Comparator<String>(){
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            Collections.sort(mCurrentDisplayedCompositeTileList,new Comparator<CompositeTile>(){
                public int compare(CompositeTile s1, CompositeTile s2) {
                    return s1.getData().mName.compareTo(s2.getData().mName);
                }
            });

            setAllActiveCompositeTiles(selectName);

    }

    void setAllActiveTiles(String selectName){

        jPanelIMageCollection1.removeAll();
        // Reset before the rebuild. If the list is empty it stays null and mCurrentTile keeps its
        // previous value.
        currentSelectedTileImagePanel = null;

        // Stays 0 when no tile has the given name, including an empty name, so the first tile is
        // selected by default.
        int selected = 0;

        for ( int t = 0; t < mCurrentDisplayedTileList.size(); t++){
            final TileData tileData = mCurrentDisplayedTileList.elementAt(t);
            if ( tileData.mName.equals(selectName) == true ){
                selected = t;
                break;
            }
        }

        // Tiles are placed in columns of three, each slot 52 pixels plus a 5 pixel gap, so one
        // step is 57. The first two tiles of a column move y down by 57 each, the third leaves y
        // alone, and after a full column y drops back by 114 and x moves right by 57. Example:
        // tiles 0 to 2 sit at y 5, 62 and 119, and tile 3 starts a new column at x 62, y 5. If the
        // last column has fewer than three tiles, y is not reset and x is not advanced.
        int x = 5;
        int y = 5;

        // Tiles are laid out in columns of three
          for ( int t = 0; t < mCurrentDisplayedTileList.size(); t++){

            TileData tileData = mCurrentDisplayedTileList.elementAt(t);
            ImageSequenceData iSData = getImageSequenceDataForTile(tileData);
            String name =  tileData.mName;
            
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

                        // A sequence that yields no base images gets no panel and does not move y,
                        // so the next tile takes over its slot in the column.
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
                            // A clone of the selected tile, tagged with the current tile set file
                            // name, becomes the left mouse tile and is passed to the map panel as
                            // the grab tile. The clone keeps later edits to the palette entry from
                            // reaching the tile being placed.
                            mClassSetting++; setCurrentTileInfo(); leftMouseTile = Tile.cloneTileData(mCurrentTile);
                            if ( leftMouseTile != null ) {
                                // The tile set file name is the untrimmed text of the field.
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

            // The for loop handles three tiles per pass: this increment, the one further down and
            // the loop's own t++ step together move on by three.
            t++;

            if ( t < mCurrentDisplayedTileList.size() ){

				tileData = mCurrentDisplayedTileList.elementAt(t);
				iSData = getImageSequenceDataForTile(tileData);
				name =  tileData.mName;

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

				t++;

				if ( t < mCurrentDisplayedTileList.size() ){

								tileData = mCurrentDisplayedTileList.elementAt(t);
								iSData = getImageSequenceDataForTile(tileData);
								name =  tileData.mName;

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

								y-= 52; y-= 5;
								y-= 52; y-= 5;
								x+= 52; x+= 5;

				}
            }

       }

       // One more column step gives the width of the last column. With two tiles this is 5 + 57 =
       // 62.
       x += 52; x+= 5;

       jPanelIMageCollection1.setBounds(0,0,x,y);
       jPanelIMageCollection1.setPreferredSize(new Dimension(x,y));

       // Children were removed and added, so the panel is revalidated and repainted before the new
       // palette shows.
       jPanelIMageCollection1.invalidate();
       jPanelIMageCollection1.validate();
       jPanelIMageCollection1.repaint();
       repaint();
    }

    ImageSequenceData getImageSequenceDataForTile(TileData tileData
    ){
        if ( tileData == null ) return null;
        if ( tileData.getImageDataFile().trim().length() == 0 ) return null;
        final String imageFilename = "Graphics"+File.separator+tileData.getImageDataFile()+".xml";
        ImageSequenceDataPool imagePool = new ImageSequenceDataPool(imageFilename);
        if ( imagePool == null ) return null;
        final String nameToSet = tileData.getImageDataName();
        return imagePool.get(nameToSet);
    }


    private void jTextFieldTileFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextFieldTileFileActionPerformed

        String file = jTextFieldTileFile.getText().trim();
        // The current class is read before the pool is replaced, so the same class is selected
        // again if the new tile file has it, ignoring case, and the first class otherwise.
        String klasseName = "";
        if ( jComboBoxTileKlasse.getSelectedIndex() != -1 ){
           klasseName = jComboBoxTileKlasse.getSelectedItem().toString().trim();
        }

        // An empty field leaves the loaded pool and the combo boxes as they are.
        if ( file.length() == 0 ) return;

        mTileDataPool = new TileDataPool(
                        "Tile"+File.separator
                        +file+".xml");
        
        if ( mTileDataPool == null ) return;

        resetTileConfigPool(true, klasseName, "");

    }//GEN-LAST:event_jTextFieldTileFileActionPerformed

    private void jTextFieldTileFileFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextFieldTileFileFocusLost
         // Losing focus applies the field like pressing Enter, so a typed file name is loaded even
         // without confirming it.
         jTextFieldTileFileActionPerformed(null);
}//GEN-LAST:event_jTextFieldTileFileFocusLost

    private void jCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBox1ActionPerformed
// TODO add your handling code here:
}//GEN-LAST:event_jCheckBox1ActionPerformed

    private void jCheckBoxTileScaleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTileScaleActionPerformed

        setCurrentTileInfo();

}//GEN-LAST:event_jCheckBoxTileScaleActionPerformed


    private void jComboBoxMapNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBoxMapNameActionPerformed

        // Selection changes made by code while the counter is raised are ignored here, so filling
        // the combo box does not replace mMapData.
        if ( mClassSetting > 0 ) return;
        
        String key = jComboBoxMapName.getSelectedItem().toString();

        // mMapData now refers to the pool's entry for this key.
        mMapData = mMapDataPool.get(key);

        setAllMapFromCurrent();

        // A freshly loaded map starts with no pending sprite changes.
        jButtonSpriteChanges.setEnabled(false);


    }//GEN-LAST:event_jComboBoxMapNameActionPerformed

    private void jButtonMapNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMapNewActionPerformed

        ////////////////////////////////////////////////////////////////////////
        // Sperren
        ////////////////////////////////////////////////////////////////////////

        mClassSetting++;

        ////////////////////////////////////////////////////////////////////////
        // Zurücksetzen
        ////////////////////////////////////////////////////////////////////////

        currentMap = new TMap(); mMapData = currentMap.getData();
        
        clearAll();
        
        ////////////////////////////////////////////////////////////////////////
        // Entsperren
        ////////////////////////////////////////////////////////////////////////

        mClassSetting--;

    }//GEN-LAST:event_jButtonMapNewActionPerformed

}
