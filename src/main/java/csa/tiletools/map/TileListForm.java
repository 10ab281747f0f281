package csa.tiletools.map;

import csa.tiletools.tiles.Tile;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A window listing the tiles of the current layer of the map that the MapPanel shows: name, x and y.
 */
@SuppressWarnings("serial")
public class TileListForm extends JFrame
{
    private MapPanel mPanel = null;
    private AbstractTableModel mModel;

    public TileListForm()
    {
        super("Tile list");
        mModel = new AbstractTableModel()
        {
            @Override
            public String getColumnName(int col)
            {
                return new String[] {"Name", "X", "Y"}[col];
            }

            @Override
            public int getRowCount()
            {
                if ((mPanel == null) || (mPanel.map.getCurrentLayer() == null)) return 0;
                return mPanel.map.getCurrentLayer().mTiles.size();
            }

            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public Object getValueAt(int row, int col)
            {
                Tile tile = mPanel.map.getCurrentLayer().mTiles.get(row);
                if (col == 0) return tile.getData().mName;
                if (col == 1) return tile.getX();
                return tile.getY();
            }
        };
        getContentPane().add(new JScrollPane(new JTable(mModel)));
        setSize(300, 400);
    }

    /** The list follows the current layer of the map that the panel shows; the editor is not needed. */
    public void setMap(TMap map, MapPanel panel, MapEdit edit)
    {
        mPanel = panel;
        updateTileList();
    }

    /** Re-reads the tiles of the current layer. */
    public void updateTileList()
    {
        mModel.fireTableDataChanged();
    }

    /** The current layer has changed. */
    public void updateMap()
    {
        updateTileList();
    }
}
