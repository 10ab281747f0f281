package csa.tiletools.map;

import csa.Global;
import csa.config.Configuration;
import csa.gui.Windowable;
import csa.gui.components.CSAView;
import csa.gui.dialogs.InternalFrameFileChoser;
import csa.gui.dialogs.ShowInfoDialog;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityString;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Turns an image file into a new layer: a ColorTileMap of Maps/ColorTileMap.xml gives the tile of
 * each colour, and every cell of step pixels becomes the tile of the colour nearest to it. After
 * each build the editor gets the layer through buildImageLayerDone.
 */
@SuppressWarnings("serial")
public class BuildLayerFromImagePanel extends JPanel implements Windowable
{
    public static final String COLOR_TILE_MAP_FILE = "Maps" + File.separator + "ColorTileMap.xml";

    protected CSAView mParent = null;
    protected JMenuItem mParentMenuItem = null;
    protected Layer mLayer;
    protected MapEdit mMapEdit;
    protected BufferedImage mImage = null;
    private boolean mSuccessfull = false;

    @Override
    public void closing()
    {
    }

    @Override
    public void setParentWindow(CSAView jpv)
    {
        mParent = jpv;
    }

    @Override
    public void setMenuItem(JMenuItem item)
    {
        mParentMenuItem = item;
        mParentMenuItem.setText("Image to Layer Conversion");
    }

    @Override
    public JMenuItem getMenuItem()
    {
        return mParentMenuItem;
    }

    @Override
    public JPanel getPanel()
    {
        return this;
    }

    public BuildLayerFromImagePanel(Layer layer, MapEdit mapEdit)
    {
        this(layer, mapEdit, true);
    }

    /**
     * Without the file bar, jPanelSource stays empty for the caller's own controls.
     */
    protected BuildLayerFromImagePanel(Layer layer, MapEdit mapEdit, boolean withFile)
    {
        mLayer = layer;
        mMapEdit = mapEdit;
        initComponents();
        if (withFile)
        {
            jPanelSource.add(new JLabel("Image"));
            jPanelSource.add(jTextFieldFile);
            jPanelSource.add(jButtonFileSelect);
        }
        // A missing file means there is no ColorTileMap yet: the combo stays empty.
        if (new File(Global.mBaseDir + COLOR_TILE_MAP_FILE).exists())
        {
            for (ColorTileMap map : ColorTileMap.getHashMapFromXML(COLOR_TILE_MAP_FILE).values())
            {
                jComboBoxColorTileMap.addItem(map);
            }
        }
    }

    private void initComponents()
    {
        setLayout(new BorderLayout());
        jPanelSource.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(jPanelSource, BorderLayout.NORTH);
        add(new JScrollPane(jLabelImage), BorderLayout.CENTER);
        JPanel buildPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buildPanel.add(new JLabel("Color tile map"));
        buildPanel.add(jComboBoxColorTileMap);
        buildPanel.add(new JLabel("Step"));
        buildPanel.add(jTextFieldStep);
        buildPanel.add(jButtonBuild);
        add(buildPanel, BorderLayout.SOUTH);

        jTextFieldFile.addActionListener(evt -> jTextFieldFileActionPerformed());
        jButtonFileSelect.addActionListener(evt -> jButtonFileSelectActionPerformed());
        jButtonBuild.addActionListener(evt -> jButtonBuildActionPerformed());
    }

    private void jButtonFileSelectActionPerformed()
    {
        InternalFrameFileChoser fc = new InternalFrameFileChoser();
        fc.setCurrentDirectory(new File("xml"));
        int result = fc.showOpenDialog(Configuration.getConfiguration().getMainFrame());
        if (result != JFileChooser.APPROVE_OPTION) return;
        jTextFieldFile.setText(fc.getSelectedFile().getPath());
        jTextFieldFileActionPerformed();
    }

    /** Reads the image of the file field; an unreadable file leaves no image. */
    private void jTextFieldFileActionPerformed()
    {
        try
        {
            setImage(ImageIO.read(new File(jTextFieldFile.getText().trim())));
        }
        catch (Exception e)
        {
            setImage(null);
        }
    }

    protected void setImage(BufferedImage image)
    {
        mImage = image;
        jLabelImage.setIcon(image == null ? null : new ImageIcon(image));
    }

    /**
     * Builds the layer from the image with the chosen ColorTileMap and hands it to the editor,
     * which looks at successfull().
     */
    private void jButtonBuildActionPerformed()
    {
        ColorTileMap map = (ColorTileMap) jComboBoxColorTileMap.getSelectedItem();
        mSuccessfull = false;
        if (map == null)
        {
            ShowInfoDialog.showInfoDialog("No color tile map chosen!");
        }
        else if (mImage == null)
        {
            ShowInfoDialog.showInfoDialog("No image!");
        }
        else
        {
            mSuccessfull = buildLayer(mImage, map, Math.max(1, UtilityString.Int0(jTextFieldStep.getText())), mLayer);
        }
        buildDone();
    }

    protected void buildDone()
    {
        mMapEdit.buildImageLayerDone(this, mLayer);
    }

    /** Whether the last build put the tiles into the layer. */
    public boolean successfull()
    {
        return mSuccessfull;
    }

    /**
     * The conversion of both panels: each cell of step pixels becomes the tile of the map's colour
     * nearest to the cell's top left pixel, placed at the cell's column and row times that tile's
     * width and height. Tiles are found as TileName in Tile/<TileFile>.xml; when one is missing,
     * this says so and adds nothing.
     */
    static boolean buildLayer(BufferedImage image, ColorTileMap map, int step, Layer layer)
    {
        Vector<TileData> tiles = new Vector<TileData>();
        TileDataPool pool = null;
        String poolFile = "";
        for (int i = 0; i < map.getColor().size(); i++)
        {
            String file = map.getTileFile().elementAt(i);
            String name = map.getTileName().elementAt(i);
            // load only if the tile file has changed
            if (pool == null || !poolFile.equals(file))
            {
                pool = new TileDataPool("Tile" + File.separator + file + ".xml");
            }
            poolFile = file;
            TileData data = pool.get(name);
            if (data == null)
            {
                ShowInfoDialog.showInfoDialog("Tile " + name + " of " + file + " not found!");
                return false;
            }
            // the layer saves this as the tile's collection
            data.setTileSetFileName(file);
            tiles.add(data);
        }

        for (int y = 0; y < image.getHeight(); y += step)
        {
            for (int x = 0; x < image.getWidth(); x += step)
            {
                TileData data = tiles.elementAt(nearestColor(map.getColor(), image.getRGB(x, y)));
                layer.addTile(data, x / step * data.getWidth(), y / step * data.getHeight(), true, null, false, false);
            }
        }
        layer.orderTiles();
        return true;
    }

    /** Index of the colour with the least squared RGB distance to rgb. */
    static int nearestColor(Vector<Integer> colors, int rgb)
    {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < colors.size(); i++)
        {
            int c = colors.elementAt(i);
            int r = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            int g = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            int b = (c & 0xFF) - (rgb & 0xFF);
            int distance = r * r + g * g + b * b;
            if (distance < bestDistance)
            {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    protected JPanel jPanelSource = new JPanel();
    private JTextField jTextFieldFile = new JTextField(30);
    private JButton jButtonFileSelect = new JButton("Choose file");
    private JLabel jLabelImage = new JLabel();
    private JComboBox<ColorTileMap> jComboBoxColorTileMap = new JComboBox<ColorTileMap>();
    private JTextField jTextFieldStep = new JTextField("8", 4);
    private JButton jButtonBuild = new JButton("Build");
}
