/*
 * Drives the map editor through its own Swing widgets, reached by reflection on MapEdit's private
 * fields, and checks the effects on the current map and on the XML files written under a temporary
 * base directory. Each test starts with open, which points Global.mBaseDir at the temp folder. It
 * may then write map, layer and tile-set files with the map, layer and tileSet helpers, and open
 * the editor from the main window's Tools menu with start. Widget actions run on the event thread
 * through edt, which waits for them, so a following assertion sees their result. answer instead
 * posts its click and polls for the modal option pane the click opens.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.tiletools.tiles.TileData;
import csa.tiletools.script.ExportFrame;
import csa.tiletools.tiles.TileDataPool;
import csa.util.UtilityImage;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map, layer and grid jobs of the map editor, opened from the main window's Tools menu. */
class MapEditJobsTest
{
    /**
     * JUnit gives each test a new folder. open makes it the base directory, so the relative paths
     * below, such as Maps/MapData.xml, end up inside it.
     */
    @TempDir
    Path dir;
    /**
     * Set only by start. Tests that build layers directly leave it null, and close then has
     * nothing to close.
     */
    MapEdit edit;
    /**
     * Read when JUnit creates the instance for a test, which is before open changes the global.
     * restore can therefore put the value back.
     */
    String oldBase = Global.mBaseDir;

    @AfterEach
    void restore()
    {
        Global.mBaseDir = oldBase;
    }

    /** Runs c on the event thread and gives its result. */
    static <T> T edt(Callable<T> c) throws Exception
    {
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // result out of the event-thread runnable.
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                r[0] = c.call();
            }
            catch (Exception e)
            {
                // The checked exception is wrapped. invokeAndWait then throws
                // InvocationTargetException on the calling thread, so the failure reaches the
                // test.
                throw new RuntimeException(e);
            }
        });
        // The cast is unchecked, so a wrong T only fails where the caller uses the value.
        return (T) r[0];
    }

    /** A field of the editor, by name. */
    <T> T f(String name) throws Exception
    {
        // getDeclaredField sees only fields declared on MapEdit itself, not inherited ones.
        // setAccessible opens the private ones.
        Field fd = MapEdit.class.getDeclaredField(name);
        fd.setAccessible(true);
        return (T) fd.get(edit);
    }

    void click(String button) throws Exception
    {
        AbstractButton b = f(button);
        // doClick runs the button's action listeners on the event thread, as a user click would.
        edt(() -> { b.doClick(); return null; });
    }

    void type(String field, String text) throws Exception
    {
        JTextField t = f(field);
        // setText fires document events but no action event. Handlers bound to Enter do not run;
        // the editor picks up the text at its next button click.
        edt(() -> { t.setText(text); return null; });
    }

    /** Types into the field and leaves it. */
    void leave(String field, String text) throws Exception
    {
        JTextField t = f(field);
        edt(() -> {
            t.setText(text);
            // The focus listeners are called directly, so commit-on-leave handlers run without a
            // real focus change. For example, 18, 52 and 86 typed into R, G and B become 0x12,
            // 0x34 and 0x56, giving the colour 0x123456.
            for (FocusListener l : t.getFocusListeners()) l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
            return null;
        });
    }

    void select(String combo, Object item) throws Exception
    {
        JComboBox c = f(combo);
        // A changed selection fires the combo's listeners, so the editor loads the chosen map or
        // grid as if a user had picked it.
        edt(() -> { c.setSelectedItem(item); return null; });
    }

    /** Clicks the button, then answers the option dialog it opens. */
    void answer(String button, String answer) throws Exception
    {
        AbstractButton b = f(button);
        // invokeLater, not invokeAndWait, is used because the click opens a modal dialog that
        // blocks the event thread until it is answered. Waiting for it here would never return.
        SwingUtilities.invokeLater(() -> b.doClick());
        // Polls every 20 ms for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        JOptionPane pane = null;
        while (pane == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            pane = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                return null;
            });
        }
        assertNotNull(pane, "no dialog");
        JOptionPane p = pane;
        // Presses the dialog button whose text equals answer, for example "No".
        edt(() -> { click(p, answer); return null; });
        // An empty round trip on the event thread waits until the work queued after the dialog
        // closes, such as the rest of the save handler, has finished.
        edt(() -> null);
    }

    /**
     * Searches depth-first for the first button whose text equals text, clicks it, and reports
     * whether one was found.
     */
    static boolean click(java.awt.Container c, String text)
    {
        for (java.awt.Component k : c.getComponents())
        {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
            {
                ((AbstractButton) k).doClick();
                return true;
            }
            if (k instanceof java.awt.Container && click((java.awt.Container) k, text)) return true;
        }
        return false;
    }

    /**
     * Every tile of set T is a Ground tile drawn from sequence g of Graphics/T.xml. They differ
     * only by name.
     */
    static TileData tile(String name)
    {
        TileData d = new TileData();
        d.setName(name);
        d.setCClass("Ground");
        d.setImageDataFile("T");
        d.setImageDataName("g");
        d.setTileSetFileName("T");
        return d;
    }

    /** Tile set "T": grass, sand (a top-down transition source) and its 20 children, all 32x32. */
    void tileSet() throws Exception
    {
        // Makes the one picture, a black 32x32 PNG, and a one-frame sequence g over all of it.
        // Every tile of the set draws that sequence.
        Files.createDirectories(dir.resolve("Graphics"));
        Files.createDirectories(dir.resolve("Tile"));
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("Graphics/T.png").toFile());
        Files.writeString(dir.resolve("Graphics/T.xml"), "<AllImageSequenceData><ImageSequenceData><Name>g</Name>"
            + "<Delay>-1</Delay><Frames><Frame><File>Graphics/T.png</File><X>0</X><Y>0</Y><Width>32</Width>"
            + "<Height>32</Height><OX>0</OX><OY>0</OY></Frame></Frames></ImageSequenceData></AllImageSequenceData>");
        // The path is relative, so it relies on the base directory that open has already set.
        TileDataPool pool = new TileDataPool("Tile" + File.separator + "T.xml");
        pool.put(tile("grass"));
        TileData sand = tile("sand");
        sand.setIsTransitionSource(true);
        sand.setTransitionPriority(1);
        sand.setTransitionType(2);
        Vector<String> children = new Vector<String>();
        for (int i = 0; i < 20; i++)
        {
            children.add("c" + i);
            pool.put(tile("c" + i));
        }
        // Each child name c0 to c19 is also put into the pool as a tile, so a lookup of a
        // transition child by name finds a tile.
        sand.setTransitionChildrenNames(children);
        pool.put(sand);
        pool.save();
    }

    /** A layer of the named tiles ("EMPTY:32x32" entries need no tile set) at x,y pairs. */
    static LayerData layer(String name, int number, String collection, String tile, int... xy)
    {
        // Name and layer name are the same, and this is the key that map lists and that
        // LayerData.getHashMapFromXML returns later.
        LayerData d = new LayerData();
        d.mName = name;
        d.mLayerName = name;
        d.mClass = "ALL";
        d.mLayerNumber = number;
        d.misVisible = true;
        // xy is read in x,y pairs. An odd length throws ArrayIndexOutOfBoundsException on the last
        // x.
        for (int i = 0; i < xy.length; i += 2)
        {
            // The four lists are parallel: index i of each describes the same tile.
            d.mtileName.add(tile);
            d.musedTileCollection.add(collection);
            d.mtileX.add(xy[i]);
            d.mtileY.add(xy[i + 1]);
        }
        return d;
    }

    /** Saves a map of these layers as the editor would. */
    static void map(String name, LayerData... layers)
    {
        MapData m = new MapData();
        m.mName = name;
        m.mClass = "ALL";
        // The map names its layers in argument order, which becomes the order of the editor's
        // layer list.
        for (LayerData l : layers) m.mLayerData.add(l.mName);
        // The file names match what the editor's own save writes, Maps/MapData.xml and
        // Maps/<map>LayerData.xml, so the editor loads these maps when one is picked in its combo.
        MapData.saveCollectionAsXML("Maps" + File.separator + "MapData.xml", List.of(m));
        LayerData.saveCollectionAsXML("Maps" + File.separator + name + "LayerData.xml", List.of(layers), 0);
    }

    @BeforeEach
    void open() throws Exception
    {
        // The main window is created once and reused by later tests and classes. The empty
        // invokeAndWait waits for the events that main queued.
        if (Global.mMainWindow == null)
        {
            CSAMainFrame.main(new String[0]);
            SwingUtilities.invokeAndWait(() -> {});
        }
        // A separator is appended because paths are joined onto the base directory as text.
        Global.mBaseDir = dir + File.separator;
        // Maps must exist before map() or the editor writes into it.
        Files.createDirectories(dir.resolve("Maps"));
    }

    /** Opens the editor from Tools, "Map Resourcer". */
    void start() throws Exception
    {
        CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
        edit = edt(() -> {
            // Menu 0 of the menu bar is taken as Tools.
            JMenu tools = frame.getJMenuBar().getMenu(0);
            for (int i = 0; i < tools.getItemCount(); i++)
                if (tools.getItem(i).getText().equals("Map Resourcer")) tools.getItem(i).doClick();
            // The entry selects the new internal frame, and that frame's content pane is the
            // editor.
            return (MapEdit) ((JDesktopPane) frame.getContentPane()).getSelectedFrame().getContentPane();
        });
    }

    @AfterEach
    void close() throws Exception
    {
        // Closes through the main window's own handler, so a later start begins with a fresh
        // editor.
        if (edit != null) edt(() -> { ((CSAMainFrame) Global.mMainWindow).closeMyWindow(edit); return null; });
    }

    TMap map() throws Exception
    {
        return f("currentMap");
    }

    static Map<String, MapData> maps()
    {
        // Read from disk on each call, so each assertion sees what the last save wrote.
        return MapData.getHashMapFromXML("Maps" + File.separator + "MapData.xml");
    }

    @Test
    void mapsNewSaveSaveAsNewOpenDelete() throws Exception
    {
        start();
        type("jTextFieldMapName", "Town");
        // Saving a new map writes its entry with one layer named "0" and its layer file.
        click("jButtonMapSave");
        assertEquals(Set.of("Town"), maps().keySet());
        assertEquals(List.of("0"), maps().get("Town").mLayerData);
        assertTrue(Files.exists(dir.resolve("Maps/TownLayerData.xml")));

        type("jTextFieldMapName", "Village");
        // Save as new keeps Town and adds Village, and the map combo then lists both.
        click("jButtonMapSaveAsNew");
        assertEquals(Set.of("Town", "Village"), maps().keySet());
        assertTrue(Files.exists(dir.resolve("Maps/VillageLayerData.xml")));
        assertEquals(2, ((JComboBox) f("jComboBoxMapName")).getItemCount());

        click("jButtonMapNew");
        assertEquals("", ((JTextField) f("jTextFieldMapName")).getText());
        // Picking Town loads it into the name field and as the current map.
        select("jComboBoxMapName", "Town");
        assertEquals("Town", ((JTextField) f("jTextFieldMapName")).getText());
        assertEquals("Town", map().getData().mName);
        click("jButtonExport"); // a named map opens the export window
        Window export = null;
        // The showing ExportFrame, if any, is found among all windows.
        for (Window w : Window.getWindows()) if (w instanceof ExportFrame && w.isShowing()) export = w;
        assertEquals("Export Town", ((ExportFrame) export).getTitle());
        export.dispose();

        // Delete removes Town from MapData.xml and clears the name field.
        click("jButtonMapDelete");
        assertEquals(Set.of("Village"), maps().keySet());
        assertEquals("", ((JTextField) f("jTextFieldMapName")).getText());

        // Export refuses a map without a name.
        click("jButtonExport");
        // No showing ExportFrame may exist after the click.
        for (Window w : Window.getWindows()) assertFalse(w instanceof ExportFrame && w.isShowing());
    }

    /** Declining the question of a map of over 10000 tiles saves nothing and keeps the map listed. */
    @Test
    void decliningTheManyTilesQuestionKeepsTheMap() throws Exception
    {
        // 10001 tiles, one more than 10000, laid out 100 per row: tile i sits at x = 32·(i % 100),
        // y = 32·(i / 100). The last one, i = 10000, is at 0/3200.
        int[] xy = new int[2 * 10001];
        for (int i = 0; i < 10001; i++)
        {
            xy[2 * i] = 32 * (i % 100);
            xy[2 * i + 1] = 32 * (i / 100);
        }
        map("Town", layer("L", 0, "EMPTY:32x32", "e", xy));
        start();
        select("jComboBoxMapName", "Town");
        type("jTextFieldMapName", "Renamed");
        // Answering "No" to the question asked on save.
        answer("jButtonMapSave", "No");
        click("jButtonMapNew");
        type("jTextFieldMapName", "Other");
        click("jButtonMapSave");
        // Saving another map rewrites MapData.xml. Town must still be listed, and no "Renamed"
        // entry may exist.
        assertEquals(Set.of("Town", "Other"), maps().keySet());
    }

    String current() throws Exception
    {
        // Name of the editor's current layer.
        return map().getCurrentLayer().getData().mName;
    }

    List<String> layers() throws Exception
    {
        List<String> names = new ArrayList<String>();
        // Layer names in the map's order, index 0 first.
        for (Layer l : map().mLayers) names.add(l.getData().mName);
        return names;
    }

    void rows(int... rows) throws Exception
    {
        JTable t = f("jTableLayer");
        edt(() -> {
            // The table selection is replaced, not extended, before the given rows are added.
            t.clearSelection();
            for (int r : rows) t.addRowSelectionInterval(r, r);
            return null;
        });
    }

    @Test
    void layersSelectFlagsSaveTransitionsNewMoveDeleteJoinRegularToZero() throws Exception
    {
        tileSet();
        // A has two empty tiles at y 50. B has two sand tiles of set T at y 82, right below them.
        map("Town", layer("A", 0, "EMPTY:32x32", "e", 100, 50, 132, 50), layer("B", 1, "T", "sand", 100, 82, 132, 82));
        start();
        select("jComboBoxMapName", "Town");
        assertEquals(List.of("A", "B"), layers());

        // A double click on a row selects the layer; its row is marked.
        JTable t = f("jTableLayer");
        edt(() -> {
            Rectangle r = t.getCellRect(1, 1, true);
            // A press with click count 2 at row 1, column 1 is dispatched straight to the table.
            // The table's mouse listener treats it as a double click.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("B", current());
        assertEquals(Color.lightGray, edt(() -> t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getBackground()));
        // Column 2 holds the visibility flag, so unticking it hides layer A.
        edt(() -> { t.setValueAt(false, 0, 2); return null; });
        assertFalse(map().getLayer(0).getData().misVisible);

        // Each flag starts off, so one click turns it on. The saved layer B below has all six set.
        for (String b : new String[] {"jCheckBoxLayerAllowTileOverlap", "jCheckBoxLayerOnlyOnePosition",
            "jCheckBoxLayerWrapHorizontal", "jCheckBoxLayerWrapVertical", "jCheckBoxISOAssumed", "jCheckBoxLayerIsBackground"})
            click(b);
        leave("jTextFieldColorR", "18");
        leave("jTextFieldColorG", "52");
        leave("jTextFieldColorB", "86");
        assertEquals(0x123456, map().getCurrentLayer().getData().mbackgroundColor);
        // One of these flags also switches the map panel to multi-tile mode.
        assertTrue(((MapPanel) f("mapPanel")).multiTile);
        click("jButtonLayerSave");
        LayerData b = LayerData.getHashMapFromXML("Maps" + File.separator + "TownLayerData.xml").get("B");
        assertTrue(b.mallowTileOverlap && b.monlyOneTileOnOnePosition && b.mWrapHorizontal && b.mWrapVertical
            && b.mISOBlockWrap && b.misBackground);
        assertEquals(0x123456, b.mbackgroundColor);
        // ISO and both wraps are turned off again on B before transitions are inserted.
        click("jCheckBoxISOAssumed");
        click("jCheckBoxLayerWrapHorizontal");
        click("jCheckBoxLayerWrapVertical");

        // Transitions of the sand tiles go to a new layer above; a second one gets its own name.
        click("jButtonInsertTransitionTiles");
        // Each insert puts a new layer directly above B and pushes the earlier one up. The second
        // one gets the suffix _1, giving A, B, "Transition layer_1", "Transition layer".
        click("jButtonInsertTransitionTiles");
        assertEquals(List.of("A", "B", "Transition layer_1", "Transition layer"), layers());
        // The map's stored name list follows the layer list in the same order.
        assertEquals(layers(), map().getData().mLayerData);
        assertTrue(map().getLayer(3).getTileCount() > 0);

        // The new layer is appended at index 4, named "4", and made current.
        click("jButtonLayerNew");
        assertEquals("4", current());
        rows(4);
        // Down moves the selected layer to the next lower index, here from 4 to 3. Up below moves
        // it back from 3 to 4.
        click("jButtonLayerDown");
        assertEquals(List.of("A", "B", "Transition layer_1", "4", "Transition layer"), layers());
        rows(3);
        click("jButtonLayerUp");
        assertEquals("4", map().getLayer(4).getData().mName);
        rows(2, 4);
        // Rows 2 and 4 now hold "Transition layer_1" and "4", so both go and A, B, "Transition
        // layer" are left.
        click("jButtonLayerDelete");
        assertEquals(List.of("A", "B", "Transition layer"), layers());

        rows(0, 1);
        click("jButton12");
        // Joining rows 0 and 1 merges A and B into JoinedLayer_0, which becomes current. It holds
        // 2 + 2 = 4 tiles.
        assertEquals(List.of("JoinedLayer_0", "Transition layer"), layers());
        assertEquals(4, map().getCurrentLayer().getTileCount());
        click("jButton11");
        assertEquals("yes", ((JTextField) f("jTextFieldTileRegular")).getText());
        click("jButton10");
        assertEquals("yes", ((JTextField) f("jTextFieldTileComplete")).getText());

        // The joined tiles move so the map's minimum x and y become 0. Tiles at x 100 and 132 go
        // to 0 and 32, and two 32-wide tiles make the width 64.
        click("jButton5");
        assertEquals(0, map().getMinX());
        assertEquals(0, map().getMinY());
        assertEquals("64", ((JTextField) f("jTextFieldLayerWidth")).getText());
    }


    /** Pixels of the grid colour in a picture of the map panel. */
    static int green(MapPanel mp) throws Exception
    {
        // The picture is taken on the event thread, and only exact opaque pure green, 0xff00ff00,
        // is counted. That is the grid colour the grid test sets with G = 255.
        BufferedImage img = UtilityImage.toBufferedImage(edt(() -> mp.getImage()));
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if (img.getRGB(x, y) == 0xff00ff00) n++;
        return n;
    }

    @Test
    void gridNewSaveSelectShowEachDrawTypeSnap() throws Exception
    {
        start();
        click("jButtonGridNew");
        type("jTextFieldGridName", "G");
        // Comma lists are parsed into one integer per entry, so "32, 32" is saved as [32, 32].
        type("jTextFieldGridEveryX", "32, 32");
        type("jTextFieldGridEveryY", "32");
        type("jTextFieldGridOffsetX1", "8, 0");
        type("jTextFieldGridOffsetY1", "0");
        // Only G is typed, so the saved colour is 0x00ff00.
        type("jTextFieldColorGGrid", "255");
        select("jComboBoxDrawType", "Squares");
        click("jButtonGridSave");
        GridSettingsData g = GridSettingsData.getHashMapFromXML("Maps" + File.separator + "GridSettingsData.xml").get("G");
        assertEquals(1, g.mDrawTyp);
        assertEquals(List.of(32, 32), g.meveryX);
        assertEquals(0x00ff00, g.mGridColor);
        // Saving the grid also records its name on the current map.
        assertEquals("G", map().getData().mGridSettings);

        click("jButtonGridNew");
        assertEquals("", ((JTextField) f("jTextFieldGridName")).getText());
        select("jComboBoxGridNameCombo", "G");
        // Picking the saved grid brings back the text exactly as typed.
        assertEquals("32, 32", ((JTextField) f("jTextFieldGridEveryX")).getText());

        MapPanel mp = f("mapPanel");
        // While the grid is disabled, no grid pixels are drawn.
        assertEquals(0, green(mp));
        click("jCheckBoxGridEnable");
        Set<Integer> drawn = new HashSet<Integer>();
        // Draw types 0 to 3 are chosen by index. Four distinct counts, none of them zero, show
        // that each type draws and that each draws differently.
        for (int type = 0; type < 4; type++)
        {
            JComboBox c = f("jComboBoxDrawType");
            int t = type;
            edt(() -> { c.setSelectedIndex(t); return null; });
            assertEquals(type, mp.grid.mDrawTyp);
            drawn.add(green(mp));
        }
        assertEquals(4, drawn.size());
        assertFalse(drawn.contains(0));

        // With snap a move reports the hot spot of the square under the cursor.
        select("jComboBoxDrawType", "Squares");
        java.awt.Point[] spot = new java.awt.Point[1];
        mp.addMapListerner(new MapListener()
        {
            public void mapOffsetChanged(MapEvent e) { }
            // Keeps the last hot spot the panel reports for a mouse move.
            public void mousePositionChanged(MapEvent e) { spot[0] = e.nearestHotSpot; }
            public void mouseButtonChanged(MapEvent e) { }
        });
        Runnable move = () -> mp.dispatchEvent(new MouseEvent(mp, MouseEvent.MOUSE_MOVED, 0, 0, 45, 20, 0, false));
        edt(() -> { move.run(); return null; });
        // Without snap the reported hot spot is the cursor itself.
        assertEquals(new java.awt.Point(45, 20), spot[0]);
        click("jCheckBoxSnapToGrid");
        edt(() -> { move.run(); return null; });
        // With snap the move at 45/20 reports 0/0.
        assertEquals(new java.awt.Point(0, 0), spot[0]);
    }

    /** Scale to fit below 100% sets the slider where its own mapping gives that scale; a huge map gets 1%. */
    @Test
    void scaleToFitSetsTheSliderToTheScale() throws Exception
    {
        // Two tiles 900 pixels apart make a map wider than the panel, so fitting scales it below
        // 100%.
        map("Wide", layer("L", 0, "EMPTY:32x32", "e", 0, 0, 900, 0));
        start();
        select("jComboBoxMapName", "Wide");
        MapPanel mp = f("mapPanel");
        JSlider slider = f("jSlider1");
        click("jButtonScaleToFit");
        int scale = mp.scale;
        assertTrue(scale < 100);
        // Moving the slider up one step and back makes the slider's own mapping set the scale. It
        // must land within 1 of the fitted value.
        edt(() -> { slider.setValue(slider.getValue() + 1); slider.setValue(slider.getValue() - 1); return null; });
        assertEquals(scale, mp.scale, 1);

        // A map 400000 pixels wide would need a fit below 1%, and the label shows 1%.
        map("Huge", layer("L", 0, "EMPTY:32x32", "e", 0, 0, 400000, 0));
        start();
        select("jComboBoxMapName", "Huge");
        click("jButtonScaleToFit");
        assertEquals("1%", ((JLabel) f("jLabel2")).getText());
    }

    /** "x/y" of each tile of the layer, in list order. */
    static List<String> at(Layer l)
    {
        List<String> p = new ArrayList<String>();
        // Positions in list order, so a comparison also catches reordering.
        for (csa.tiletools.tiles.Tile t : l.mTiles) p.add(t.getX() + "/" + t.getY());
        return p;
    }

    /** Ordered layers of equal tiles with gaps find their first tile, and tiles off multiples of the tile size. */
    @Test
    void anOrderedLayerWithGapsFindsItsTiles()
    {
        // Tiles at 0 and 64 leave a gap at 32. The point 5/5 must still find the first tile.
        Layer l = new Layer(layer("L", 0, "EMPTY:32x32", "e", 0, 0, 64, 0));
        assertSame(l.mTiles.get(0), l.isTileOnPosition(5, 5));
        // Tiles start at 10, 74 and 138, not at multiples of 32. The point 80/5 lies in 74 to 106,
        // so it belongs to the second tile.
        l = new Layer(layer("L", 0, "EMPTY:32x32", "e", 10, 0, 74, 0, 138, 0));
        assertSame(l.mTiles.get(1), l.isTileOnPosition(80, 5));
    }

    /** makeRegular and a replace renumber the tiles; an iso layer loads sparse and replaces a tile with removeAll. */
    @Test
    void layersRenumberAndIsoLayersLoadAndReplace()
    {
        // The tiles are given right to left. After makeRegular, the tile at index 0 has
        // tileInLayer 0.
        Layer l = new Layer(layer("L", 0, "EMPTY:32x32", "e", 32, 0, 0, 0));
        l.makeRegular();
        assertEquals(0, l.mTiles.get(0).tileInLayer);
        csa.tiletools.tiles.Tile t = new csa.tiletools.tiles.EmptyTile(32, 32);
        // A replacement takes over the index of the tile it replaces, here 1.
        l.replaceTileAt(l.mTiles.get(1), t);
        assertEquals(1, t.tileInLayer);

        // Two 64x32 iso tiles with the slot at 64 empty load as just those two tiles, so the layer
        // stays sparse.
        LayerData d = layer("Iso", 0, "EMPTY:64x32", "e", 0, 0, 128, 0);
        d.mISOBlockWrap = true;
        assertEquals(2, new Layer(d).getTileCount());
        // Nine iso tiles: three at y 0, two at y 16 shifted by half a tile, and three at y 32.
        d = layer("Iso", 0, "EMPTY:64x32", "e", 0, 0, 64, 0, 128, 0, 32, 16, 96, 16, 0, 32, 64, 32, 128, 32);
        d.mISOBlockWrap = true;
        Layer iso = new Layer(d);
        List<String> before = at(iso);
        for (int i : new int[] {0, 4})
        {
            // Replacing tiles 0 and 4 with the flags false and true must leave every position and
            // the list order unchanged.
            iso.replaceTileAt(iso.mTiles.get(i), new csa.tiletools.tiles.EmptyTile(64, 32), false, true);
            assertEquals(before, at(iso));
        }
    }

    /** The map's name list names the fog layer as the layer list does. */
    @Test
    void theFogLayerIsListedByItsName() throws Exception
    {
        tileSet();
        map("Town", layer("A", 0, "T", "grass", 0, 0, 32, 0));
        start();
        select("jComboBoxMapName", "Town");
        TileData sand = new TileDataPool("Tile" + File.separator + "T.xml").get("sand");
        // The pool's sand has its size set to 32x32 before it is used as the fog tile.
        sand.setWidth(32);
        sand.setHeight(32);
        edt(() -> map().buildFogLayer(sand));
        // The fog layer appears in the map's name list as FogOfWar, after A.
        assertEquals(List.of("A", "FogOfWar"), map().getData().mLayerData);
    }
}
