/*
 * Tests the two windows that build a map layer, one from a generated image and one from an image
 * file, both opened from the map editor's buttons. setUp starts the main frame once if none
 * exists, points Global.mBaseDir at a temporary directory, and writes a tile collection "Test"
 * with tiles "Water" and "Land" plus two colour tile maps: "Island" maps OCEAN and LAND to those
 * tiles, while "Broken" names a tile "Nope" that is not in the collection. Helpers find components
 * by class and text, type into fields, click buttons on the event thread and read layer names from
 * the editor's table. tearDown closes leftover build windows, closes the editor and sets the base
 * directory back to "xml/".
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.tiletools.tiles.TileData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The "layer from algorithm" and "layer from image" windows, opened from the map editor. */
class BuildLayerPanelTest
{
    /**
     * Two opaque colours; both colour tile maps turn OCEAN into "Water", and the expected tile of
     * each cell is decided by comparing pixels against these two.
     */
    static final int OCEAN = 0xFF44447A, LAND = 0xFF88AA55;
    @TempDir
    Path dir;
    MapEdit edit;

    @BeforeEach
    void setUp() throws Exception
    {
        // The main frame stays in Global.mMainWindow across tests, so it is started only once; the
        // empty invokeAndWait returns only after events already queued by main have run.
        if (Global.mMainWindow == null)
        {
            CSAMainFrame.main(new String[0]);
            SwingUtilities.invokeAndWait(() -> {});
        }
        Global.mBaseDir = dir.toString() + File.separator;
        // Tile collections are saved under Tile; the color tile map file and the map data go under
        // Maps.
        new File(dir.toFile(), "Tile").mkdir();
        new File(dir.toFile(), "Maps").mkdir();
        // Saved as "Tile/Test.xml", while the colour tile maps refer to the collection as "Test".
        TileData.saveCollectionAsXML("Tile" + File.separator + "Test.xml", List.of(tile("Water"), tile("Land")));
        ColorTileMap.saveCollectionAsXML(BuildLayerFromImagePanel.COLOR_TILE_MAP_FILE,
            List.of(colorTileMap("Island", "Land"), colorTileMap("Broken", "Nope")));
        // Built on the event thread; the field is assigned inside the lambda and read after
        // invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> edit = new MapEdit());
    }

    @AfterEach
    void tearDown() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
            // The algorithm panel is a subclass of BuildLayerFromImagePanel, so this loop closes
            // windows of both kinds.
            for (BuildLayerFromImagePanel p : all(frame, BuildLayerFromImagePanel.class)) frame.closeMyWindow(p);
            edit.closing();
        });
        Global.mBaseDir = "xml" + File.separator;
    }

    /**
     * 16x16 tiles: the tests turn tile coordinates back into cells by dividing by 16.
     */
    static TileData tile(String name)
    {
        TileData t = new TileData();
        t.setName(name);
        t.setWidth(16);
        t.setHeight(16);
        return t;
    }

    static ColorTileMap colorTileMap(String name, String land)
    {
        ColorTileMap m = new ColorTileMap();
        m.setName(name);
        m.setColor(new Vector<Integer>(List.of(OCEAN, LAND)));
        m.setTileFile(new Vector<String>(List.of("Test", "Test")));
        m.setTileName(new Vector<String>(List.of("Water", land)));
        return m;
    }

    /** Every component of that class under root, in tree order. */
    static <T extends Component> List<T> all(Container root, Class<T> k)
    {
        // Depth-first: a component is added before the matches found among its children.
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (k.isInstance(c)) found.add(k.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, k));
        }
        return found;
    }

    /** The first button or label under root with that text. */
    static <T extends Component> T find(Container root, Class<T> k, String text)
    {
        for (T c : all(root, k))
        {
            // Only JLabel or AbstractButton classes work here; any other component fails the cast.
            // A null text never matches.
            String t = (c instanceof JLabel) ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
            if (text.equals(t)) return c;
        }
        return null;
    }

    /** The text field right after the label. */
    static void set(Container root, String label, String value)
    {
        // The text field is expected directly after its label in the parent's z-order, e.g. label
        // at index 3, field at index 4.
        JLabel l = find(root, JLabel.class, label);
        ((JTextField) l.getParent().getComponent(l.getParent().getComponentZOrder(l) + 1)).setText(value);
    }

    static void click(Container root, String button) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> find(root, AbstractButton.class, button).doClick());
    }

    /** Opens a panel from the editor's button and gives it. */
    <T extends BuildLayerFromImagePanel> T open(String button, Class<T> k) throws Exception
    {
        // The build windows are added to the main frame, not to the editor, so the search starts
        // at Global.mMainWindow and takes the first match.
        click(edit, button);
        return all((Container) Global.mMainWindow, k).get(0);
    }

    /** The names of the layer table of the editor. */
    Vector<Object> layerNames()
    {
        // The layer table is the editor's JTable with four columns, and column 1 holds the layer
        // name; the editor must contain such a table.
        JTable table = null;
        for (JTable t : all(edit, JTable.class)) if (t.getColumnCount() == 4) table = t;
        Vector<Object> names = new Vector<Object>();
        for (int i = 0; i < table.getRowCount(); i++) names.add(table.getValueAt(i, 1));
        return names;
    }

    /** Closes the next message dialog from another thread and gives its text. */
    static CompletableFuture<String> closeDialog()
    {
        // Runs on a pool thread because the message dialog is modal: the click's invokeAndWait
        // does not return until the dialog is gone. It polls every 50 ms and disposes the dialog
        // on the event thread.
        return CompletableFuture.supplyAsync(() -> {
            while (true)
            {
                for (Window w : Window.getWindows())
                {
                    if (w instanceof JDialog && w.isShowing())
                    {
                        Object text = all((JDialog) w, JOptionPane.class).get(0).getMessage();
                        SwingUtilities.invokeLater(w::dispose);
                        return "" + text;
                    }
                }
                LockSupport.parkNanos(50_000_000L);
            }
        });
    }

    /**
     * Squared distance over the low three bytes, alpha ignored. Example: OCEAN against LAND gives
     * 68² + 102² + 37² = 4624 + 10404 + 1369 = 16397.
     */
    static int distance(int a, int b)
    {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) d += ((a >> shift & 0xFF) - (b >> shift & 0xFF)) * ((a >> shift & 0xFF) - (b >> shift & 0xFF));
        return d;
    }

    @Test
    void layerFromAlgorithmHasTheTileOfTheNearestColourInEachCell() throws Exception
    {
        // A 200x150 image with step 10 gives 20 x 15 = 300 cells, one tile per cell.
        BuildLayerFromAlgorythmPanel panel = open("Layer from algorithm", BuildLayerFromAlgorythmPanel.class);
        set(panel, "Seed", "1");
        set(panel, "Width", "200");
        set(panel, "Height", "150");
        set(panel, "Points", "300");
        set(panel, "Step", "10");
        click(panel, "Generate");
        // Image and layer are read before Build, because the test needs the exact layer object
        // afterwards.
        BufferedImage image = panel.mImage;
        assertEquals(200, image.getWidth());
        Layer layer = panel.mLayer;
        click(panel, "Build");
        assertTrue(layerNames().contains(layer.getData().mLayerName));
        LayerData data = layer.getData();
        assertEquals(20 * 15, data.mtileName.size());
        for (int i = 0; i < data.mtileName.size(); i++)
        {
            // Tile x/16 gives the cell column and ×10 the pixel in the image, e.g. tile x 32 →
            // cell 2 → pixel 20; a tie in distance counts as Water.
            int rgb = image.getRGB(data.mtileX.get(i) / 16 * 10, data.mtileY.get(i) / 16 * 10);
            assertEquals(distance(rgb, OCEAN) <= distance(rgb, LAND) ? "Water" : "Land", data.mtileName.get(i));
        }
        assertTrue(data.mtileName.contains("Water") && data.mtileName.contains("Land"));
        // The layer records the tile collection "Test" as used.
        assertEquals("Test", data.musedTileCollection.get(0));
    }

    @Test
    void layerFromImageClosesItsWindowAfterBuilding() throws Exception
    {
        // A 4x2 image whose left 2x2 block is OCEAN and whose right block is LAND except for a
        // white pixel at (3, 1).
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 2, 2, new int[] {OCEAN, OCEAN, OCEAN, OCEAN}, 0, 2);
        image.setRGB(2, 0, 2, 2, new int[] {LAND, LAND, LAND, Color.WHITE.getRGB()}, 0, 2);
        File file = dir.resolve("island.png").toFile();
        ImageIO.write(image, "png", file);
        BuildLayerFromImagePanel panel = open("Layer from image", BuildLayerFromImagePanel.class);
        set(panel, "Image", file.getPath());
        set(panel, "Step", "2");
        // Fires the first text field's action, as pressing Enter in it would, before mLayer is
        // read.
        SwingUtilities.invokeAndWait(() -> all(panel, JTextField.class).get(0).postActionEvent());
        Layer layer = panel.mLayer;
        // With step 2 the 4x2 image yields two tiles, Water at x 0 and Land at x 16, and Build
        // hides the window.
        click(panel, "Build");
        assertFalse(panel.isShowing());
        assertTrue(layerNames().contains(layer.getData().mLayerName));
        assertEquals(List.of("Water", "Land"), layer.getData().mtileName);
        assertEquals(List.of(0, 16), layer.getData().mtileX);
    }

    @Test
    void missingTilesOrNoColorTileMapBuildNothing() throws Exception
    {
        BuildLayerFromAlgorythmPanel panel = open("Layer from algorithm", BuildLayerFromAlgorythmPanel.class);
        set(panel, "Width", "60");
        set(panel, "Height", "40");
        set(panel, "Points", "50");
        click(panel, "Generate");
        Vector<Object> before = layerNames();
        JComboBox<?> combo = all(panel, JComboBox.class).get(0);
        // Index -1 clears the selection, so no colour tile map is chosen.
        combo.setSelectedIndex(-1);
        // The closer is started before the click because the click blocks until the dialog is
        // closed.
        CompletableFuture<String> text = closeDialog();
        click(panel, "Build");
        assertEquals("No color tile map chosen!", text.get());
        // "Broken" maps LAND to tile "Nope", which the collection "Test" lacks.
        for (int i = 0; i < combo.getItemCount(); i++) if (combo.getItemAt(i).toString().equals("Broken")) combo.setSelectedIndex(i);
        text = closeDialog();
        click(panel, "Build");
        assertEquals("Tile Nope of Test not found!", text.get());
        // Neither failed Build reports success, adds a row to the layer table or places a tile.
        assertFalse(panel.successfull());
        assertEquals(before, layerNames());
        assertEquals(0, panel.mLayer.getTileCount());
    }
}
