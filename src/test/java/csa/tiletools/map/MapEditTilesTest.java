/*
 * Drives a MapEdit panel placed in the main window, sending mouse events straight to its map panel
 * and palettes, and checks tiles, composites, sprites, fog, zoom, scrolling, navigator and picture
 * saving. start runs once for the class. It builds a base folder with a 192x32 picture of six
 * coloured 32-pixel squares, image sequences over that picture, tile set Terrain and sprite set
 * Heroes. open gives each test a new editor, and close removes it. Most steps run inside one edt
 * block, so events and assertions happen in order on the event thread; later and await handle
 * steps that open modal windows.
 */
package csa.tiletools.map;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.tiletools.tiles.TileData;
import csa.tiletools.tiles.TileDataPool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tile, composite, sprite, fog and view jobs of the map editor, opened as the Tools entry
 * opens it, on a tile set of coloured squares and a sprite set made here.
 */
class MapEditTilesTest
{
    /**
     * Static so one folder serves all tests and the fixtures from start. Files written by one test
     * stay for the next.
     */
    @TempDir
    static Path dir;
    static CSAMainFrame frame;
    static String oldBase;
    MapEdit m;
    MapPanel panel;

    /**
     * Unlike Runnable, a step may throw checked exceptions.
     */
    interface Step { void run() throws Exception; }

    static void edt(Step s) throws Exception
    {
        // The exception is caught on the event thread and rethrown here unwrapped, so assertion
        // failures keep their own type.
        Exception[] e = {null};
        SwingUtilities.invokeAndWait(() -> { try { s.run(); } catch (Exception x) { e[0] = x; } });
        if (e[0] != null) throw e[0];
    }

    static void write(String name, String text) throws Exception
    {
        Files.writeString(dir.resolve(name), text);
    }

    /** A Graphics sequence of one frame of a w x h rectangle at x of the named image. */
    static String seq(String name, String file, int x, int w, int h)
    {
        // The frame's top edge is always y 0, so only x selects a square of the picture.
        return "<ImageSequenceData><Name>" + name + "</Name><Delay>-1</Delay><Frames><Frame><File>Graphics/" + file
            + "</File><X>" + x + "</X><Y>0</Y><Width>" + w + "</Width><Height>" + h + "</Height><OX>0</OX><OY>0</OY></Frame></Frames></ImageSequenceData>";
    }

    /**
     * Each tile draws the Colors sequence of its own name. The fog flag makes it a transition
     * source.
     */
    static TileData tile(String klasse, String name, boolean fog)
    {
        TileData t = new TileData();
        t.setCClass(klasse);
        t.setName(name);
        t.setWidth(32);
        t.setHeight(32);
        t.setImageDataFile("Colors");
        t.setImageDataName(name);
        t.setIsTransitionSource(fog);
        t.setTileSetFileName("Terrain");
        return t;
    }

    static String sprite(String name, String... actionDirs)
    {
        // A 16x16 sprite of class People in pool Heroes. Each extra argument adds one entry from
        // image set Hero. For example, HeroN_Walk_n is the entry the tests select as action Walk
        // facing n.
        String s = "<SpriteData><Class>People</Class><Name>" + name + "</Name><WIDTH>16</WIDTH><HEIGHT>16</HEIGHT><PoolName>Heroes</PoolName>";
        for (String a : actionDirs) s += "<ImageSetName>Hero</ImageSetName><ActionDirectionImageName>" + a + "</ActionDirectionImageName>";
        return s + "</SpriteData>";
    }

    @BeforeAll
    static void start() throws Exception
    {
        oldBase = Global.mBaseDir;
        // Reuses a main window that an earlier class created.
        if (Global.mMainWindow == null) CSAMainFrame.main(new String[0]);
        edt(() -> {});
        frame = (CSAMainFrame) Global.mMainWindow;
        Global.mBaseDir = dir + File.separator;
        for (String d : new String[] {"Tile", "Sprite", "Graphics", "Maps"}) Files.createDirectories(dir.resolve(d));
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.GRAY, Color.YELLOW, Color.MAGENTA};
        // Six 32-pixel squares side by side, 192 by 32 pixels, in the order of colors.
        BufferedImage img = new BufferedImage(32 * colors.length, 32, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < colors.length; i++)
            for (int x = 0; x < 32; x++)
                for (int y = 0; y < 32; y++) img.setRGB(32 * i + x, y, colors[i].getRGB());
        ImageIO.write(img, "png", dir.resolve("Graphics/Colors.png").toFile());
        String[] names = {"Red", "Green", "Blue", "Fog", "FogEdge"};
        String g = "<AllImageSequenceData>";
        // Red, Green, Blue, Fog and FogEdge take the squares at x 0, 32, 64, 96 and 128.
        for (int i = 0; i < 5; i++) g += seq(names[i], "Colors.png", 32 * i, 32, 32);
        write("Graphics/Colors.xml", g + "</AllImageSequenceData>");
        // Hero's 16x16 sequences: HeroS at x 128, HeroN at 160 and HeroStand at 0.
        write("Graphics/Hero.xml", "<AllImageSequenceData>" + seq("HeroS", "Colors.png", 128, 16, 16)
            + seq("HeroN", "Colors.png", 160, 16, 16) + seq("HeroStand", "Colors.png", 0, 16, 16) + "</AllImageSequenceData>");
        Vector<TileData> tiles = new Vector<TileData>();
        tiles.add(tile("Ground", "Red", false));
        tiles.add(tile("Ground", "Green", false));
        tiles.add(tile("Ground", "Fog", true));
        // the fog's transition children: one edge tile for every neighbour pattern
        tiles.get(2).setTransitionPriority(1);
        // Fog is tiles.get(2), and each of its 32 children is FogEdge.
        for (int i = 0; i < 32; i++) tiles.get(2).getTransitionChildrenNames().add("FogEdge");
        tiles.add(tile("Water", "FogEdge", false));
        tiles.add(tile("Water", "Blue", false));
        TileData.saveCollectionAsXML("Tile/Terrain.xml", tiles);
        // Hero has three action entries. Maid has only Walk facing n.
        write("Sprite/Heroes.xml", "<AllSpriteData>" + sprite("Hero", "HeroS_Walk_s", "HeroN_Walk_n", "HeroStand_Stand_s")
            + sprite("Maid", "HeroN_Walk_n") + "</AllSpriteData>");
    }

    @AfterAll
    static void restore()
    {
        Global.mBaseDir = oldBase;
    }

    @BeforeEach
    void open() throws Exception
    {
        // Builds and shows the editor the way the Tools entry does. The map panel is taken once
        // the window exists.
        edt(() -> {
            m = new MapEdit();
            frame.addPanel(m);
            frame.setMainPanel(m);
            frame.windowMe(m, 1250, 850, "Map Resourcer");
            panel = get("mapPanel");
        });
    }

    @AfterEach
    void close() throws Exception
    {
        // Each test's editor is closed, so the next open starts with a new map.
        edt(() -> frame.closeMyWindow(m));
    }

    @SuppressWarnings("unchecked")
    <T> T get(String field) throws Exception
    {
        java.lang.reflect.Field f = MapEdit.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(m);
    }

    void click(String button) throws Exception
    {
        ((AbstractButton) get(button)).doClick();
    }

    void enter(String field, String text) throws Exception
    {
        JTextField t = get(field);
        t.setText(text);
        // postActionEvent runs the field's action listeners as Enter would, so the editor loads
        // the named set at once.
        t.postActionEvent();
    }

    static void mouse(Component c, int id, int x, int y, int button, int mods)
    {
        // Sends click count 1, the current time and the given modifiers. The button argument says
        // which button the event is for.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
    }

    /** Moves to x/y on the map and presses (and releases) the button with the modifiers. */
    void press(int x, int y, int button, int mods)
    {
        // The panel is painted first. The move then puts the cursor at x/y before the press and
        // release act there.
        panel.paintImmediately(panel.getVisibleRect());
        mouse(panel, MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON, 0);
        mouse(panel, MouseEvent.MOUSE_PRESSED, x, y, button, mods);
        mouse(panel, MouseEvent.MOUSE_RELEASED, x, y, button, mods);
    }

    /** Presses the palette entry of the named tile in the palette panel. */
    void palette(String palette, String name, int button, int mods) throws Exception
    {
        // Palette entries are matched by component name, and the press goes to the entry's first
        // child at 5/5.
        for (Component c : ((Container) get(palette)).getComponents())
            if (name.equals(c.getName())) mouse(((Container) c).getComponent(0), MouseEvent.MOUSE_PRESSED, 5, 5, button, mods);
    }

    /** Runs the step later on the event thread, where it may open a modal window. */
    static void later(Step s)
    {
        // The step is queued rather than waited for, because a modal window it opens would block
        // until closed.
        SwingUtilities.invokeLater(() -> { try { s.run(); } catch (Exception x) { throw new RuntimeException(x); } });
    }

    static <T> T find(Component c, Class<T> kind)
    {
        // Depth-first search that returns the first showing component of the kind, or null.
        if (kind.isInstance(c) && c.isShowing()) return kind.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                if (find(k, kind) != null) return find(k, kind);
        return null;
    }

    /** Waits for a showing component of the kind in any window. */
    static <T> T await(Class<T> kind) throws Exception
    {
        // Up to 100 tries, 50 ms apart: about five seconds.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (find(w, kind) != null) return find(w, kind);
        throw new AssertionError("no " + kind);
    }

    ArrayList<String> tiles()
    {
        ArrayList<String> l = new ArrayList<String>();
        // Entries read name@x/y, in the current layer's list order.
        for (csa.tiletools.tiles.Tile t : panel.map.getCurrentLayer().mTiles)
            l.add(t.getData().getName() + "@" + t.getX() + "/" + t.getY());
        return l;
    }

    @Test
    void tilesArePickedPaintedErasedAndListed() throws Exception
    {
        // The chooser is modal, so the click is queued and the chooser is awaited from this
        // thread.
        later(() -> click("jButtonFileSelect1"));
        javax.swing.JFileChooser chooser = await(javax.swing.JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(dir.resolve("Tile/Terrain.xml").toFile());
            chooser.approveSelection();
        });
        edt(() -> {
            // The field shows the set name without folder or extension.
            assertEquals("Terrain", ((JTextField) get("jTextFieldTileFile")).getText());
            JComboBox<?> klasse = get("jComboBoxTileKlasse");
            klasse.setSelectedItem("Ground");
            // Ground holds Red, Green and Fog.
            assertEquals(3, ((Container) get("jPanelIMageCollection1")).getComponentCount());
            // Left, right and middle buttons and shift with left each get their own tile: Green,
            // Red, Fog and Red.
            palette("jPanelIMageCollection1", "Green", MouseEvent.BUTTON1, 0);
            palette("jPanelIMageCollection1", "Red", MouseEvent.BUTTON3, 0);
            palette("jPanelIMageCollection1", "Fog", MouseEvent.BUTTON2, 0);
            palette("jPanelIMageCollection1", "Red", MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
            // Each press paints the tile bound to its button and modifier.
            press(0, 0, MouseEvent.BUTTON1, 0);
            press(64, 0, MouseEvent.BUTTON3, 0);
            press(128, 0, MouseEvent.BUTTON2, 0);
            press(0, 64, MouseEvent.BUTTON1, InputEvent.SHIFT_DOWN_MASK);
            // a drag paints with the left tile
            mouse(panel, MouseEvent.MOUSE_PRESSED, 0, 64, MouseEvent.BUTTON1, 0);
            mouse(panel, MouseEvent.MOUSE_DRAGGED, 64, 128, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK);
            mouse(panel, MouseEvent.MOUSE_RELEASED, 64, 128, MouseEvent.BUTTON1, 0);
            // The plain press on the already filled 0/64 adds nothing. Only the drag's end adds
            // Green@64/128.
            assertEquals("[Green@0/0, Red@64/0, Fog@128/0, Red@0/64, Green@64/128]", tiles().toString());
            // overlapping the first tile turns the tile label red
            panel.paintImmediately(panel.getVisibleRect());
            // The cursor at 10/10 lies over Green@0/0.
            mouse(panel, MouseEvent.MOUSE_MOVED, 10, 10, MouseEvent.NOBUTTON, 0);
            assertEquals(Color.red, ((JComponent) get("jLabel3")).getForeground());
            mouse(panel, MouseEvent.MOUSE_MOVED, 300, 300, MouseEvent.NOBUTTON, 0);
            assertEquals(Color.black, ((JComponent) get("jLabel3")).getForeground());
            // the tile list window lists the layer's tiles
            click("jButton1");
            TileListForm list = get("mTileListForm");
            javax.swing.JTable rows = find(list, javax.swing.JTable.class);
            // One row for each of the five tiles.
            assertEquals(5, rows.getRowCount());
            // erase by Ctrl and by the toggle
            press(10, 10, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
            click("jToggleButtonSetErase");
            press(70, 10, MouseEvent.BUTTON1, 0);
            click("jToggleButtonSetErase");
            assertEquals("[Fog@128/0, Red@0/64, Green@64/128]", tiles().toString());
            // The open list drops to three rows along with the layer.
            assertEquals(3, rows.getRowCount());
            // Alt picks the tile under the cursor: class and palette follow, then it paints
            klasse.setSelectedItem("Water");
            // Alt picks the Fog tile at 128/0. The class combo goes back from Water to Ground and
            // Fog becomes the current tile.
            press(130, 10, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK);
            assertEquals("Ground", klasse.getSelectedItem());
            assertEquals("Fog", ((TileData) get("mCurrentTile")).getName());
            press(10, 70, MouseEvent.BUTTON1, InputEvent.ALT_DOWN_MASK);
            assertEquals("Red", ((TileData) get("mCurrentTile")).getName());
            press(200, 200, MouseEvent.BUTTON1, 0);
            // The new Red goes to the end, index 3, after the three tiles left.
            assertEquals("Red@200/200", tiles().get(3));
            // the open list follows a new map and redraws
            int[] redrawn = {0};
            rows.getModel().addTableModelListener(e -> redrawn[0]++);
            click("jButtonMapNew");
            assertEquals(0, rows.getRowCount());
            // A new map empties the list and fires at least one model event.
            assertTrue(redrawn[0] > 0);
            list.dispose();
        });
    }

    @Test
    void aLayerSavedAsCompositeIsPainted() throws Exception
    {
        edt(() -> {
            // Loading Terrain is enough to paint; the two presses put Blue at 0/0 and 32/0.
            enter("jTextFieldTileFile", "Terrain");
            press(0, 0, MouseEvent.BUTTON1, 0);
            press(32, 0, MouseEvent.BUTTON1, 0);
            enter("jTextFieldTileFile1", "Composites");
            ((JTextField) get("jTextFieldCompositeClass")).setText("Houses");
            ((JTextField) get("jTextFieldCompositeName")).setText("Hut");
            // The current layer is saved as composite Hut in the new set Composites. It becomes
            // the only palette entry.
            click("jButtonCompositeSave");
            assertTrue(new TileDataPool("Tile/Composites.xml").get("Hut").getIsCompositeTile());
            assertEquals(1, ((Container) get("jPanelIMageCollection2")).getComponentCount());
            palette("jPanelIMageCollection2", "Hut", MouseEvent.BUTTON1, 0);
            press(200, 100, MouseEvent.BUTTON1, 0);
            // Hut paints both of its parts, 32 apart, from the clicked point: 200/100 and 232/100.
            assertEquals("[Blue@0/0, Blue@32/0, Blue@200/100, Blue@232/100]", tiles().toString());
        });
        // a fresh editor loads the set by name and paints its composite
        close();
        open();
        edt(() -> {
            enter("jTextFieldTileFile1", "Composites");
            palette("jPanelIMageCollection2", "Hut", MouseEvent.BUTTON1, 0);
            press(64, 64, MouseEvent.BUTTON1, 0);
            // Loaded by name alone, Hut paints its parts at 64/64 and 96/64.
            assertEquals("[Blue@64/64, Blue@96/64]", tiles().toString());
        });
    }

    @Test
    void deletingTheCurrentLayerAtDepthZeroMakesTheNextOneCurrent() throws Exception
    {
        edt(() -> {
            enter("jTextFieldTileFile", "Terrain");
            press(0, 0, MouseEvent.BUTTON1, 0);
            click("jButtonLayerNew");
            // The new layer "1" is current, so 32/0 goes there.
            press(32, 0, MouseEvent.BUTTON1, 0);
            javax.swing.JTable t = get("jTableLayer");
            java.awt.Rectangle r = t.getCellRect(0, 1, true);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            assertEquals("0", panel.map.getCurrentLayer().getData().mName);
            t.setRowSelectionInterval(0, 0);
            // Deleting row 0 removes layer "0" while it is current. The next press must land in
            // layer "1".
            click("jButtonLayerDelete");
            press(64, 0, MouseEvent.BUTTON1, 0);
            assertEquals("[Blue@32/0, Blue@64/0]", tiles().toString());
            ((JTextField) get("jTextFieldMapName")).setText("Two");
            click("jButtonMapSave");
        });
        java.util.Map<String, LayerData> saved = LayerData.getHashMapFromXML("Maps" + File.separator + "TwoLayerData.xml");
        assertEquals(java.util.Set.of("1"), saved.keySet());
        // Only layer "1" is saved, with tiles at x 32 and 64.
        assertEquals(java.util.List.of(32, 64), saved.get("1").mtileX);
    }

    @Test
    void spritesArePlacedSelectedChangedAndDeleted() throws Exception
    {
        edt(() -> {
            ((javax.swing.JTabbedPane) get("jTabbedPane2")).setSelectedIndex(2);
            enter("jTextFieldSpriteFile", "Heroes");
            // Loading Heroes selects its only class, People, which lists Hero and Maid.
            assertEquals("People", ((JComboBox<?>) get("jComboBoxSpriteKlasse")).getSelectedItem());
            assertEquals(2, ((Container) get("jPanelSpriteImageCollection")).getComponentCount());
            for (String name : new String[] {"Maid", "Hero"})
                for (Component c : ((Container) get("jPanelSpriteImageCollection")).getComponents())
                    if (name.equals(c.getName())) mouse(((Container) c).getComponent(0), MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1, 0);
            assertEquals("Hero", ((csa.tiletools.sprites.Sprite) get("mCurrentSprite")).data.getName());
            JComboBox<?> action = get("jComboBoxAction");
            JComboBox<?> direction = get("jComboBoxActionSpriteDirection");
            action.setSelectedItem("Walk");
            direction.setSelectedItem("n");
            assertEquals("Walk_n", ((csa.tiletools.sprites.Sprite) get("mCurrentSprite")).getActiveAction() + "_"
                + ((csa.tiletools.sprites.Sprite) get("mCurrentSprite")).getActiveDirection());
            assertNotNull(((csa.tiletools.graphics.ImageComponent) ((Container) get("jPanelExample")).getComponent(0)));
            // The placed sprite records its start action, direction and position.
            press(100, 100, MouseEvent.BUTTON1, 0);
            Layer layer = panel.map.getCurrentLayer();
            assertEquals(1, layer.mSprites.size());
            assertEquals("Walk/n@100/100", layer.getData().mSpriteStartAction.get(0) + "/"
                + layer.getData().mSpriteStartDirection.get(0) + "@" + layer.getSpriteStartX(0) + "/" + layer.getSpriteStartY(0));
            // a right click selects the placed sprite into the fields
            press(105, 105, MouseEvent.BUTTON3, 0);
            assertTrue(((AbstractButton) get("jButtonSpriteChanges")).isEnabled());
            assertEquals("100", ((JTextField) get("jTextFieldSpriteX")).getText());
            action.setSelectedItem("Stand");
            ((JTextField) get("jTextFieldSpriteX")).setText("150");
            click("jButtonSpriteChanges");
            // Hero has Stand only facing s, and that is the direction stored.
            assertEquals("Stand/s@150/100", layer.getData().mSpriteStartAction.get(0) + "/"
                + layer.getData().mSpriteStartDirection.get(0) + "@" + layer.getSpriteStartX(0) + "/" + layer.getSpriteStartY(0));
            // The change also moves the live sprite to x 150.
            assertEquals(150, layer.mSprites.get(0).getX());
            // Ctrl deletes the sprite under the cursor
            press(155, 105, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
            assertEquals(0, layer.mSprites.size());
        });
    }

    @Test
    void fogIsAddedAndLiftedByClick() throws Exception
    {
        edt(() -> {
            enter("jTextFieldTileFile", "Terrain");
            // Fills a 5x5 grid of cells from 0/0 to 128/128.
            for (int i = 0; i < 25; i++) press(32 * (i % 5), 32 * (i / 5), MouseEvent.BUTTON1, 0);
            ((JComboBox<?>) get("jComboBoxTileKlasse")).setSelectedItem("Ground");
            palette("jPanelIMageCollection1", "Fog", MouseEvent.BUTTON1, 0);
            // The fog layer becomes current, marked FOG, with a Fog tile over each of the 25
            // cells.
            click("jButtonAddFogOfWar");
            assertEquals("FOG", panel.map.getCurrentLayer().getData().mpurposeTyp);
            assertEquals(25, tiles().stream().filter(t -> t.startsWith("Fog@")).count());
            ((AbstractButton) get("jCheckBoxlightOnClick")).setSelected(true);
            ((JTextField) get("jTextFieldRadius")).setText("1");
            // With radius 1, a click in cell 0/0 leaves 24 Fog tiles, and the first entry becomes
            // FogEdge@0/0.
            press(5, 5, MouseEvent.BUTTON1, 0);
            assertEquals(24, tiles().stream().filter(t -> t.startsWith("Fog@")).count());
            assertEquals("FogEdge@0/0", tiles().get(0));
            ((JTextField) get("jTextFieldRadius")).setText("2");
            // With radius 2, a click in cell 96/96 lifts 9 more, leaving 15, and the cell under
            // the click holds an empty tile.
            press(100, 100, MouseEvent.BUTTON1, 0);
            assertEquals(15, tiles().stream().filter(t -> t.startsWith("Fog@")).count());
            assertTrue(panel.map.getCurrentLayer().isTileOnPosition(100, 100, false).isEmptyTile());
        });
    }

    @Test
    void theViewZoomsScrollsNavigatesAndSavesAPicture() throws Exception
    {
        JLabel zoom = get("jLabel2");
        edt(() -> {
            enter("jTextFieldTileFile", "Terrain");
            for (int i = 0; i < 16; i++) press(32 * (i % 4), 32 * (i / 4), MouseEvent.BUTTON1, 0);
            JSlider slider = get("jSlider1");
            // Slider 100 gives 200%, and slider -100 gives 50%.
            slider.setValue(100);
            assertEquals("200%", zoom.getText());
            assertEquals(200, panel.scale);
            slider.setValue(-100);
            assertEquals(50, panel.scale);
            click("jButtonScaleToFit");
            // The 4x4 map is 128 pixels square, so the fit is the smaller panel side × 100 / 128,
            // rounded down. A 640-pixel side gives 500%, and the slider then sits at 400.
            int fit = Math.min(panel.getWidth(), panel.getHeight()) * 100 / 128;
            assertEquals(fit + "%", zoom.getText());
            assertEquals(fit, panel.scale);
            assertEquals(fit - 100, slider.getValue());
            // held scroll buttons move the view on the timer until released
            mouse(get("jButtonOffsetRight"), MouseEvent.MOUSE_PRESSED, 1, 1, MouseEvent.BUTTON1, 0);
            mouse(get("jButtonOffsetDown"), MouseEvent.MOUSE_PRESSED, 1, 1, MouseEvent.BUTTON1, 0);
        });
        // The sleep runs off the event thread, so the timer can fire during it.
        Thread.sleep(300);
        edt(() -> {
            mouse(get("jButtonOffsetRight"), MouseEvent.MOUSE_RELEASED, 1, 1, MouseEvent.BUTTON1, 0);
            mouse(get("jButtonOffsetDown"), MouseEvent.MOUSE_RELEASED, 1, 1, MouseEvent.BUTTON1, 0);
            assertTrue(panel.getOffsetX(false) >= 20 && panel.getOffsetY(false) >= 20, panel.getOffsetX(false) + "");
            assertEquals(panel.getOffsetX(false) + "/" + panel.getOffsetY(false), ((JLabel) get("jLabelOffset")).getText());
            // The view's offset goes back to 0/0.
            click("jButton9");
            assertEquals("0/0", ((JLabel) get("jLabelOffset")).getText());
            // the navigator: open, grow, shrink, drag its viewport
            click("jButton13");
            javax.swing.JInternalFrame navi = get("naviFrame");
            int w = navi.getWidth();
            // One button grows the navigator and the other shrinks it.
            click("jButton15");
            assertTrue(navi.getWidth() > w);
            w = navi.getWidth();
            click("jButton14");
            assertTrue(navi.getWidth() < w);
            Component image = ((Container) get("naviPanel")).getComponent(0);
            // A drag to the middle of the navigator picture moves the view to about 63/63, give or
            // take 2.
            mouse(image, MouseEvent.MOUSE_DRAGGED, image.getWidth() / 2, image.getHeight() / 2, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK);
            assertEquals(63, panel.getOffsetX(false), 2);
            assertEquals(63, panel.getOffsetY(false), 2);
            navi.dispose();
        });
        // the map as a picture under images/, named in the modal name dialog
        File png = new File("images", "MapEditTilesTest.png");
        savePicture("MapEditTilesTest");
        // An empty round trip lets the save queued by the dialog finish before the file is read.
        edt(() -> {});
        assertEquals(panel.getWidth(), ImageIO.read(png).getWidth());
        png.delete();
    }

    /** A class of three tiles fits the palette's height. */
    @Test
    void aPaletteOfThreeShowsAll() throws Exception
    {
        edt(() -> {
            enter("jTextFieldTileFile", "Terrain");
            ((JComboBox<?>) get("jComboBoxTileKlasse")).setSelectedItem("Ground");
            Container palette = get("jPanelIMageCollection1");
            for (Component c : palette.getComponents())
                assertTrue(c.getY() + c.getHeight() <= palette.getPreferredSize().height, c.getName());
        });
    }

    /** A sprite without actions is listed with the others and is the current one. */
    @Test
    void aSpriteWithoutActionsIsListed() throws Exception
    {
        // Ghost has no action entries and Wisp has one.
        write("Sprite/Ghosts.xml", "<AllSpriteData>" + sprite("Ghost") + sprite("Wisp", "HeroN_Walk_n") + "</AllSpriteData>");
        edt(() -> {
            ((javax.swing.JTabbedPane) get("jTabbedPane2")).setSelectedIndex(2);
            enter("jTextFieldSpriteFile", "Ghosts");
            assertEquals(2, ((Container) get("jPanelSpriteImageCollection")).getComponentCount());
            // With no actions, the first sprite in the file is still listed and made current.
            assertEquals("Ghost", ((csa.tiletools.sprites.Sprite) get("mCurrentSprite")).data.getName());
        });
    }

    /** Saves the map as a picture under images/, named in the modal name dialog. */
    void savePicture(String name) throws Exception
    {
        // The button opens a modal dialog, so the click is queued and the dialog awaited.
        later(() -> click("jButton2"));
        csa.tiletools.graphics.MustSaveAsOneDialog dialog = await(csa.tiletools.graphics.MustSaveAsOneDialog.class);
        edt(() -> {
            find(dialog, JTextField.class).setText(name);
            // OK is pressed as a real click arrives: at its place in the main window
            java.awt.Point ok = SwingUtilities.convertPoint(((Container) dialog.getComponent(1)).getComponent(0), 5, 5, frame);
            mouse(frame, MouseEvent.MOUSE_PRESSED, ok.x, ok.y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(frame, MouseEvent.MOUSE_RELEASED, ok.x, ok.y, MouseEvent.BUTTON1, 0);
        });
    }

    /** A picture that cannot be written, here into a missing folder, is told to the user. */
    @Test
    void aFailedPictureSaveIsTold() throws Exception
    {
        // images/missing does not exist, so writing fails and an option pane names the path.
        savePicture("missing/MapEditTilesTest");
        javax.swing.JOptionPane told = await(javax.swing.JOptionPane.class);
        assertTrue(told.getMessage().toString().contains("missing"));
        // The message window is closed so it does not block later tests.
        edt(() -> SwingUtilities.getWindowAncestor(told).dispose());
    }

    @Test
    void theNavigatorOnAMapOfZeroHeightKeepsTheViewAndFollowsLaterChanges() throws Exception
    {
        // an isometric tile without ISOHeight is 0 high, so the map has no navigation image
        TileData iso = tile("Iso", "Red", false);
        iso.setType(1);
        iso.setTileSetFileName("Iso");
        // The set is saved under its own file name, Iso.
        TileData.saveCollectionAsXML("Tile/Iso.xml", java.util.List.of(iso));
        edt(() -> {
            enter("jTextFieldTileFile", "Iso");
            press(0, 0, MouseEvent.BUTTON1, 0);
            ((JSlider) get("jSlider1")).setValue(100);
            java.awt.Rectangle bounds = panel.getBounds();
            // On a map with no navigation image, opening the navigator keeps the scale at 200 and
            // the offset at 0, and still turns navigation on.
            click("jButton13");
            assertEquals(200, panel.scale);
            assertEquals(0, panel.getOffsetX(false));
            assertTrue(panel.navigationAcitve);
            // on a new map the navigator draws again; painting it keeps the panel's bounds
            click("jButtonMapNew");
            enter("jTextFieldTileFile", "Terrain");
            press(0, 0, MouseEvent.BUTTON1, 0);
            panel.paintImmediately(panel.getVisibleRect());
            // The navigator picture is read from SingleImagePanel's private mImage. It must exist
            // once the new map has been painted.
            java.lang.reflect.Field image = csa.tiletools.graphics.SingleImagePanel.class.getDeclaredField("mImage");
            image.setAccessible(true);
            assertNotNull(image.get(((Container) get("naviPanel")).getComponent(0)));
            assertEquals(bounds, panel.getBounds());
            ((javax.swing.JInternalFrame) get("naviFrame")).dispose();
        });
    }

    @Test
    void liftingFogPlacesACornerChildWhenTheEdgeChildIsBlank() throws Exception
    {
        // a fog whose edge children (1 to 15) are blank and whose corner children are FogEdge
        Vector<TileData> tiles = new Vector<TileData>();
        tiles.add(tile("Ground", "Red", false));
        tiles.add(tile("Ground", "Fog", true));
        tiles.add(tile("Water", "FogEdge", false));
        tiles.get(1).setTransitionPriority(1);
        // Children 0 to 16 are blank names and 17 to 31 are FogEdge.
        for (int i = 0; i < 32; i++) tiles.get(1).getTransitionChildrenNames().add(i < 17 ? "" : "FogEdge");
        for (TileData t : tiles) t.setTileSetFileName("BlankEdges");
        TileData.saveCollectionAsXML("Tile/BlankEdges.xml", tiles);
        edt(() -> {
            enter("jTextFieldTileFile", "BlankEdges");
            ((JComboBox<?>) get("jComboBoxTileKlasse")).setSelectedItem("Ground");
            // The palette's Red fills all 25 cells before the fog goes on top.
            palette("jPanelIMageCollection1", "Red", MouseEvent.BUTTON1, 0);
            for (int i = 0; i < 25; i++) press(32 * (i % 5), 32 * (i / 5), MouseEvent.BUTTON1, 0);
            palette("jPanelIMageCollection1", "Fog", MouseEvent.BUTTON1, 0);
            click("jButtonAddFogOfWar");
            ((AbstractButton) get("jCheckBoxlightOnClick")).setSelected(true);
            ((JTextField) get("jTextFieldRadius")).setText("1");
            // north and west of the cell 64/64 lifted first: it keeps fog east, south and north-west
            press(69, 37, MouseEvent.BUTTON1, 0);
            press(37, 69, MouseEvent.BUTTON1, 0);
            press(69, 69, MouseEvent.BUTTON1, 0);
            // The cell becomes FogEdge, a corner child, rather than staying blank.
            assertEquals("FogEdge", panel.map.getCurrentLayer().isTileOnPosition(69, 69, false).getData().getName());
        });
    }

    /** Tiles and sprites that no longer load drop out with their saved entries, so deletes remove their own. */
    @Test
    void aLayerWithMissingTilesAndSpritesDeletesItsOwn()
    {
        LayerData d = MapEditJobsTest.layer("L", 0, "Terrain", "Red", 0, 0, 32, 0, 64, 0);
        // The middle tile is renamed to a tile Terrain does not contain, so it cannot load.
        d.mtileName.set(1, "Gone");
        // Sprite Gone is not in Heroes and cannot load. Hero can.
        for (String name : new String[] {"Gone", "Hero"})
        {
            d.mSpriteFilename.add("Heroes");
            d.mSpriteName.add(name);
            d.mSpriteStartX.add(0);
            d.mSpriteStartY.add(0);
            d.mSpriteStartAction.add("Walk");
            d.mSpriteStartDirection.add("s");
            d.mSpriteCoordinator.add("");
        }
        Layer l = new Layer(d);
        // The layer holds only the tiles at x 0 and 64, so index 1 is x 64. The saved lists shrink
        // with it and keep x 0.
        l.deleteTile(1);
        // Index 0 is Hero, the only sprite loaded. Deleting it leaves no sprite names in the data.
        l.deleteSprite(0);
        assertEquals(java.util.List.of(0), d.mtileX);
        assertEquals(java.util.List.of(), d.mSpriteName);
    }
}
