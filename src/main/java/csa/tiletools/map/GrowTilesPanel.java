package csa.tiletools.map;

import csa.Global;
import csa.gui.Windowable;
import csa.gui.components.CSAView;
import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.tiles.Tile;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Grows tiles around the tiles of a source layer into a new layer, after a record of
 * Maps/TileGrowthData.xml. The panel stays open after a run; MapEdit hands it a fresh layer.
 */
@SuppressWarnings("serial")
public class GrowTilesPanel extends JPanel implements Windowable
{
	private CSAView mParent = null;
	private JMenuItem mParentMenuItem = null;

	private Layer mNewLayer;
	private MapEdit mMapEdit;
	private Layer mSource;

	/**
	 * True when the last run placed at least one tile.
	 */
	private boolean mSuccessfull = false;

	public GrowTilesPanel(Layer newLayer, MapEdit mapEdit, Layer source)
	{
		mNewLayer = newLayer;
		mMapEdit = mapEdit;
		mSource = source;
		initComponents();

		Iterator<TileGrowthData> iter = TileGrowthData.getHashMapFromXML("Maps" + File.separator + "TileGrowthData.xml").values().iterator();
		while (iter.hasNext())
		{
			jComboBoxGrowth.addItem(iter.next());
		}
	}

	public void closing()
	{
	}

	public void setParentWindow(CSAView jpv)
	{
		mParent = jpv;
	}

	public void setMenuItem(JMenuItem item)
	{
		mParentMenuItem = item;
		mParentMenuItem.setText("Grow Tiles");
	}

	public JMenuItem getMenuItem()
	{
		return mParentMenuItem;
	}

	public JPanel getPanel()
	{
		return this;
	}

	public void setLayer(Layer newLayer)
	{
		mNewLayer = newLayer;
	}

	public boolean successfull()
	{
		return mSuccessfull;
	}

	private void initComponents()
	{
		jComboBoxGrowth = new JComboBox<TileGrowthData>();
		jButtonGrow = new JButton("Grow");
		jButtonGrow.addActionListener(evt -> jButtonGrowActionPerformed(evt));
		jButtonExit = new JButton("Exit");
		jButtonExit.addActionListener(evt -> jButtonExitActionPerformed(evt));

		add(new JLabel("Growth"));
		add(jComboBoxGrowth);
		add(jButtonGrow);
		add(jButtonExit);
	}

	/**
	 * Each source tile of a type to grow from puts a tile, picked at random among the record's
	 * tiles of a type to grow, on every free position of its eight neighbours. The tile's own size
	 * is the step; a position is free when neither layer has a tile there.
	 */
	private void jButtonGrowActionPerformed(ActionEvent evt)
	{
		mSuccessfull = false;
		TileGrowthData growth = (TileGrowthData) jComboBoxGrowth.getSelectedItem();
		if (growth == null)
		{
			ShowInfoDialog.showInfoDialog("No growth record chosen!");
			return;
		}

		// The record names its tiles by pairs of tile set file and class.
		Vector<TileData> toGrow = new Vector<TileData>();
		for (int i = 0; i < growth.getTileCollectionFilename().size(); i++)
		{
			String file = growth.getTileCollectionFilename().elementAt(i);
			TileDataPool pool = new TileDataPool("Tile" + File.separator + file + ".xml");
			Iterator<TileData> iter = pool.getMapForKlasse(growth.getTileCollectionClass().elementAt(i)).values().iterator();
			while (iter.hasNext())
			{
				TileData data = iter.next();
				if (growth.getTypesToGrow().contains("" + data.getType()))
				{
					// The layer saves the tile set by this name, as MapEdit does for painted tiles.
					data.setTileSetFileName(file);
					toGrow.add(data);
				}
			}
		}

		for (int t = 0; t < mSource.mTiles.size() && !toGrow.isEmpty(); t++)
		{
			Tile tile = mSource.mTiles.get(t);
			if (!growth.getTypesToGrowFrom().contains("" + tile.getData().getType()))
				continue;
			int w = tile.getMaxWidthUnscaled();
			int h = tile.getMaxHeightUnscaled();
			for (int dy = -1; dy <= 1; dy++)
			{
				for (int dx = -1; dx <= 1; dx++)
				{
					int x = tile.getX() + dx * w;
					int y = tile.getY() + dy * h;
					if (mSource.isTileOnPosition(x, y) != null || mNewLayer.isTileOnPosition(x, y) != null)
						continue;
					mNewLayer.addTile(toGrow.elementAt(Global.getRand().nextInt(toGrow.size())), x, y, true);
					mSuccessfull = true;
				}
			}
		}

		mMapEdit.growTilesDone(this, mNewLayer);
	}

	private void jButtonExitActionPerformed(ActionEvent evt)
	{
		mMapEdit.growTilesExit(this);
	}

	private JComboBox<TileGrowthData> jComboBoxGrowth;
	private JButton jButtonGrow;
	private JButton jButtonExit;
}
