/*
 * Tests the grow-tiles window, which fills a new layer with tiles of one type placed around tiles
 * of another type in a source layer, as a TileGrowthData record directs. data() writes, under a
 * temporary base directory, a 32x16 image with its image sequence XML, a tile collection "Set" of
 * class "C" holding "tree" (type 0) and "grass" (type 2), and a record "Meadow" growing type 2
 * from type 0, then builds a MapEdit. open() places a GrowTilesPanel in the main window as MapEdit
 * does, and buttons are found by their text and clicked on the event thread.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.tiletools.tiles.TileData;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grow tiles: a tile set of 32x16 "tree" (type 0) and "grass" (type 2), a record growing grass from trees. */
class GrowTilesPanelTest
{
    @TempDir
    Path dir;
    String oldBase;
    TileData tree;
    /**
     * A fresh source layer for each test, since JUnit creates a new instance per test.
     */
    Layer source = new Layer();
    MapEdit edit;

    @BeforeEach
    void data() throws Exception
    {
        // The main frame is started only once, as Global.mMainWindow stays set across tests.
        if (Global.mMainWindow == null)
            CSAMainFrame.main(new String[0]);
        oldBase = Global.mBaseDir;
        Global.mBaseDir = dir.toString() + File.separator;
        for (String d : List.of("Graphics", "Tile", "Maps")) new File(dir.toFile(), d).mkdir();
        // Sequence "g" in "Graphics/t.xml" has one 32x16 frame from t.png; the tiles refer to it
        // by file "t" and name "g".
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("Graphics/t.png").toFile());
        Files.writeString(dir.resolve("Graphics/t.xml"), "<AllImageSequenceData><ImageSequenceData><Name>g</Name><Delay>-1</Delay>"
            + "<Frames><Frame><File>Graphics/t.png</File><Width>32</Width><Height>16</Height></Frame></Frames></ImageSequenceData></AllImageSequenceData>");
        tree = tile("tree", 0);
        TileData.saveCollectionAsXML("Tile/Set.xml", List.of(tree, tile("grass", 2)));
        TileGrowthData g = new TileGrowthData();
        g.setName("Meadow");
        // The record names the collection "Set", class "C" and the types as text: grow "2" from
        // "0".
        g.setTileCollectionFilename(new Vector<String>(List.of("Set")));
        g.setTileCollectionClass(new Vector<String>(List.of("C")));
        g.setTypesToGrowFrom(new Vector<String>(List.of("0")));
        g.setTypesToGrow(new Vector<String>(List.of("2")));
        TileGrowthData.saveCollectionAsXML("Maps/TileGrowthData.xml", List.of(g));
        SwingUtilities.invokeAndWait(() -> edit = new MapEdit());
    }

    @AfterEach
    void restore()
    {
        Global.mBaseDir = oldBase;
    }

    static TileData tile(String name, int type)
    {
        TileData t = new TileData();
        t.setName(name);
        t.setCClass("C");
        t.setType(type);
        t.setImageDataFile("t");
        t.setImageDataName("g");
        return t;
    }

    /** Opens the panel in the main window as MapEdit does. */
    GrowTilesPanel open(Layer newLayer) throws Exception
    {
        GrowTilesPanel[] p = new GrowTilesPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            // Given the layer to fill, the editor that gets the result and the layer to grow from.
            p[0] = new GrowTilesPanel(newLayer, edit, source);
            CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
            frame.addPanel(p[0]);
            frame.windowMe(p[0], 600, 400, "Grow Tiles");
        });
        return p[0];
    }

    static AbstractButton button(Container c, String text)
    {
        // Searches only the direct children of the container.
        for (Component k : c.getComponents())
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
                return (AbstractButton) k;
        return null;
    }

    /**
     * Both name fields hold the same text; the editor's table shows it in column 1.
     */
    static Layer named(String name)
    {
        Layer l = new Layer();
        l.getData().mLayerName = name;
        l.getData().mName = name;
        return l;
    }

    @Test
    void growFillsTheFreeNeighboursAndStaysOpenForTheNextRun() throws Exception
    {
        // Trees at (0, 0) and (32, 0) cover two adjacent 32x16 cells.
        source.addTile(tree, 0, 0, true);
        source.addTile(tree, 32, 0, true);
        Layer first = named("Grow layer_0");
        GrowTilesPanel p = open(first);
        SwingUtilities.invokeAndWait(button(p, "Grow")::doClick);
        // the 4x3 block around the two trees, less the trees
        assertEquals(10, first.mTiles.size());
        for (int i = 0; i < first.mTiles.size(); i++)
        {
            assertEquals("grass", first.mTiles.get(i).getData().getName());
            assertNull(source.isTileOnPosition(first.mTiles.get(i).getX(), first.mTiles.get(i).getY()));
        }
        assertEquals("Set", first.getData().getusedTileCollection().get(0));
        JTable table = (JTable) find(edit, JTable.class::isInstance);
        // The editor's initial layer plus the grown one.
        assertEquals(2, table.getRowCount());
        assertEquals("Grow layer_0", table.getValueAt(1, 1));
        SwingUtilities.invokeAndWait(button(p, "Grow")::doClick);
        // A second run leaves the first layer at 10 tiles and adds a third row, while the window
        // stays open.
        assertEquals(10, first.mTiles.size());
        assertEquals(3, table.getRowCount());
        assertTrue(p.isShowing());
        SwingUtilities.invokeAndWait(button(p, "Exit")::doClick);
        assertFalse(p.isShowing());
    }

    @Test
    void aRunPlacingNothingAddsNoLayer() throws Exception
    {
        // the editor's new map has one empty layer
        SwingUtilities.invokeAndWait(((AbstractButton) find(edit, k -> k instanceof AbstractButton && "Grow tiles".equals(((AbstractButton) k).getText())))::doClick);
        // Takes the grow panel that is showing in the main frame's content pane.
        GrowTilesPanel p = (GrowTilesPanel) find(((CSAMainFrame) Global.mMainWindow).getContentPane(), k -> k instanceof GrowTilesPanel && k.isShowing());
        SwingUtilities.invokeAndWait(button(p, "Grow")::doClick);
        assertFalse(p.successfull());
        assertEquals(1, ((JTable) find(edit, JTable.class::isInstance)).getRowCount());
        SwingUtilities.invokeAndWait(button(p, "Exit")::doClick);
    }

    /**
     * Depth-first search, matching a component before its children; on a match inside a child it
     * searches that child again to return the hit.
     */
    static Component find(Container c, Predicate<Component> which)
    {
        for (Component k : c.getComponents())
        {
            if (which.test(k)) return k;
            if (k instanceof Container && find((Container) k, which) != null) return find((Container) k, which);
        }
        return null;
    }
}
