/*
 * Checks sprites built from XML data against a generated sheet. graphics() writes a 24x8 PNG of
 * three 8x8 frames plus an image-sequence XML naming each frame, and sprite() builds SpriteData
 * whose image names point into those sequences. The tests build sprites from saved files or plain
 * data and read back pixels, actions, directions, movement and sizes. One test opens the main
 * window and its map editor, places sprites with synthetic mouse events, changes one through
 * private fields reached by reflection and polls the panel's paint list. Global.mBaseDir and
 * Global.mMainWindow are static, so restore() puts both back after each test.
 */
package csa.tiletools.sprites;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.gui.CSAMainFrame;
import csa.tiletools.map.MapEdit;
import csa.tiletools.map.MapPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpriteTest
{
    /**
     * One-frame sequence: an 8x8 frame of Graphics/sp.png at x and y 0; x is 0, 8 or 16 for the
     * three frames.
     */
    static String sequence(String name, int x)
    {
        return "<ImageSequenceData><Name>" + name + "</Name><Delay>-1</Delay><Frames><Frame><File>Graphics/sp.png</File><X>"
            + x + "</X><Y>0</Y><Width>8</Width><Height>8</Height><OX>0</OX><OY>0</OY></Frame></Frames></ImageSequenceData>";
    }

    /**
     * Entry i of mImageSetName pairs with entry i of mActionDirectionImageName; each image name
     * joins sequence, action and direction with underscores, as the Walk/s and Stand/n checks
     * show.
     */
    static SpriteData sprite(String name, boolean shadow)
    {
        SpriteData d = new SpriteData();
        d.mName = name;
        d.mActionString = new Vector<String>(List.of("Walk", "Stand"));
        d.mImageSetName = new Vector<String>(List.of("sp", "sp", "sp"));
        d.mActionDirectionImageName = new Vector<String>(List.of("walk_n_Walk_n", "walk_s_Walk_s", "stand_Stand_n"));
        // Shadow of thickness 1 with red 255, which the ghost check sees as a red pixel left of
        // the white square.
        d.mBackShadow = shadow;
        d.mBackThickness = 1;
        d.mBack_R = 255;
        return d;
    }

    @Test
    void spriteFromFileHasActionsDirectionsImagesAndShadow(@TempDir Path dir) throws Exception
    {
        // Files go under the temp folder, and the relative names below resolve against it, as the
        // later read of dir.resolve(name) relies on.
        Global.mBaseDir = dir + File.separator;
        graphics(dir);
        SpriteData.saveCollectionAsXML("Sprite" + File.separator + "hero.xml", List.of(sprite("hero", false), sprite("ghost", true)));

        // Loads hero.xml and picks the entry named hero from it.
        Sprite hero = Sprite.buildSprite("hero", "hero");
        assertEquals(List.of("Walk", "Stand"), hero.getActions());
        // Walk has directions n and s from its two image names; Stand has only n.
        assertEquals(List.of("n", "s"), hero.getDirections("Walk"));
        hero.setActiveAction("Walk");
        hero.setActiveDirection("s");
        // The frame at x 8 is blue; (3,3) lies inside its square at 2 to 5, and (1,3) outside it
        // stays transparent since hero has no shadow.
        assertEquals(0xff0000ff, hero.getImage().getRGB(3, 3));
        assertEquals(0, hero.getImage().getRGB(1, 3));

        Sprite ghost = Sprite.buildSprite("hero", "ghost");
        ghost.setActiveActionDirection("Stand", "n");
        // The ghost shadow leaves the white square white, paints the pixel just left of it red and
        // leaves the one beyond transparent.
        assertEquals(0xffffffff, ghost.getImage().getRGB(3, 3));
        assertEquals(0xffff0000, ghost.getImage().getRGB(1, 3));
        assertEquals(0, ghost.getImage().getRGB(0, 3));
    }

    /** Graphics "sp" of three 8x8 frames, each a 4x4 square in the middle: green, blue, white. */
    static void graphics(Path dir) throws Exception
    {
        Files.createDirectories(dir.resolve("Graphics"));
        // The Sprite folder exists before sprite data is saved into it.
        Files.createDirectories(dir.resolve("Sprite"));
        BufferedImage png = new BufferedImage(24, 8, BufferedImage.TYPE_INT_ARGB);
        int[] colour = {0xff00ff00, 0xff0000ff, 0xffffffff};
        // The square covers x and y 2 to 5 inside each frame, offset by 8 per frame: green, blue,
        // white.
        for (int f = 0; f < 3; f++)
            for (int x = 2; x < 6; x++)
                for (int y = 2; y < 6; y++) png.setRGB(f * 8 + x, y, colour[f]);
        ImageIO.write(png, "png", dir.resolve("Graphics/sp.png").toFile());
        Files.writeString(dir.resolve("Graphics/sp.xml"), "<AllImageSequenceData>" + sequence("walk_n", 0)
            + sequence("walk_s", 8) + sequence("stand", 16) + "</AllImageSequenceData>");
    }

    /**
     * Captured when the instance is made; JUnit makes one instance per test, so each test restores
     * what it found.
     */
    String oldBaseDir = Global.mBaseDir;
    Component oldMainWindow = Global.mMainWindow;
    MapEdit edit;
    MapPanel panel;

    /**
     * Like Runnable but allowed to throw, so edt() can carry checked exceptions out of the event
     * thread.
     */
    interface Step { void run() throws Exception; }

    /**
     * Checked exceptions are caught inside the task and rethrown on the calling thread; unchecked
     * ones and assertion errors come out of invokeAndWait wrapped.
     */
    static void edt(Step s) throws Exception
    {
        Exception[] e = {null};
        SwingUtilities.invokeAndWait(() -> { try { s.run(); } catch (Exception x) { e[0] = x; } });
        if (e[0] != null) throw e[0];
    }

    @AfterEach
    void restore() throws Exception
    {
        edt(() -> {
            // The map editor is closed through the main frame first, and the frame itself is
            // disposed only if this test created it.
            if (edit != null) ((CSAMainFrame) Global.mMainWindow).closeMyWindow(edit);
            if (Global.mMainWindow != oldMainWindow) ((CSAMainFrame) Global.mMainWindow).dispose();
        });
        Global.mMainWindow = oldMainWindow;
        Global.mBaseDir = oldBaseDir;
    }

    /**
     * Reads a private field declared directly on the object's class; inherited fields are not
     * found, and the cast to T is unchecked.
     */
    static <T> T get(Object o, String name) throws Exception
    {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The sprites the map panel draws now, as action/direction@x/y. */
    List<String> drawn() throws Exception
    {
        List<String> l = new ArrayList<String>();
        edt(() -> {
            // The panel keeps an array of paint lists and the index of the active one; only Sprite
            // entries of the active list are reported.
            for (Object p : ((ArrayList[]) get(panel, "paintList"))[(int) get(panel, "activePaintList")])
                if (p instanceof Sprite s) l.add(s.getActiveAction() + "/" + s.getActiveDirection() + "@" + s.getX() + "/" + s.getY());
        });
        return l;
    }

    @Test
    void applyChangesInTheMapEditorRedrawsTheSprite(@TempDir Path dir) throws Exception
    {
        // Starts the main frame only when none exists; the empty step then waits until
        // event-thread tasks queued so far have run.
        if (Global.mMainWindow == null) CSAMainFrame.main(new String[0]);
        edt(() -> {});
        Global.mBaseDir = dir + File.separator;
        graphics(dir);
        SpriteData d = sprite("hero", false);
        // Class and pool name are set; the editor's sprite file field is later given people, the
        // name of this file.
        d.mClass = "People";
        d.mPoolName = "people";
        SpriteData.saveCollectionAsXML("Sprite" + File.separator + "people.xml", List.of(d));
        edt(() -> {
            CSAMainFrame frame = (CSAMainFrame) Global.mMainWindow;
            // Menu 0 is searched for the item titled Map Resourcer, which is clicked.
            JMenu tools = frame.getJMenuBar().getMenu(0);
            for (int i = 0; i < tools.getItemCount(); i++)
                if (tools.getItem(i).getText().equals("Map Resourcer")) tools.getItem(i).doClick();
            // The opened editor is the content of the desktop pane's selected internal frame.
            edit = (MapEdit) ((JDesktopPane) frame.getContentPane()).getSelectedFrame().getContentPane();
            panel = get(edit, "mapPanel");
            ((JTabbedPane) get(edit, "jTabbedPane2")).setSelectedIndex(2);
            ((JTextField) get(edit, "jTextFieldSpriteFile")).setText("people");
            ((JTextField) get(edit, "jTextFieldSpriteFile")).postActionEvent();
            ((JComboBox) get(edit, "jComboBoxAction")).setSelectedItem("Stand");
            // place two sprites, then a right click takes the first into the fields
            for (int[] c : new int[][] {{100, 100, MouseEvent.BUTTON1}, {200, 100, MouseEvent.BUTTON1}, {102, 102, MouseEvent.BUTTON3}})
            {
                // The panel is painted before each point so its state is current when the mouse
                // events arrive.
                panel.paintImmediately(panel.getVisibleRect());
                // Move, press and release at the same point; the move carries no button, press and
                // release carry the button from the table.
                for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                    panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, c[0], c[1], 1, false, id == MouseEvent.MOUSE_MOVED ? 0 : c[2]));
            }
        });
        // the window has settled before the change is applied
        Thread.sleep(500);
        edt(() -> {
            ((JComboBox) get(edit, "jComboBoxAction")).setSelectedItem("Walk");
            ((JComboBox) get(edit, "jComboBoxActionSpriteDirection")).setSelectedItem("s");
            ((JTextField) get(edit, "jTextFieldSpriteX")).setText("150");
            ((JTextField) get(edit, "jTextFieldSpriteY")).setText("60");
            ((AbstractButton) get(edit, "jButtonSpriteChanges")).doClick();
        });
        // the panel repaints on its own timer
        List<String> want = List.of("Walk/s@150/60", "Stand/n@200/100");
        // Polls up to 40 times at 50 ms, about two seconds, until the changed sprite shows as
        // Walk/s at 150/60 and the second still as Stand/n at 200/100.
        for (int i = 0; i < 40 && !drawn().equals(want); i++) Thread.sleep(50);
        assertEquals(want, drawn());
    }

    @Test
    void actionSettingsAndStepsSurviveToDataAndAHandFormattedFile(@TempDir Path dir) throws Exception
    {
        Global.mBaseDir = dir + File.separator;
        graphics(dir);
        SpriteData d = sprite("hero", false);
        // Per-action settings by index: Stand at 0 has no subsequent action and no loop, Walk at 1
        // loops and continues with Stand.
        d.mActionString = new Vector<String>(List.of("Stand", "Walk"));
        d.mSubsequentAction = new Vector<String>(List.of("", "Stand"));
        d.mLoopAction = new Vector<Boolean>(List.of(false, true));
        // Step deltas follow the order of mActionDirectionImageName: walk n (1,4), walk s (2,5),
        // stand n (3,6).
        d.mActionDirectionAnimationStepDeltaX = new Vector<Integer>(List.of(1, 2, 3));
        d.mActionDirectionAnimationStepDeltaY = new Vector<Integer>(List.of(4, 5, 6));
        Sprite s = Sprite.buildSprite(d);
        // Writes the sprite back into its data, which is what gets saved next.
        s.toData();
        String name = "Sprite" + File.separator + "steps.xml";
        SpriteData.saveCollectionAsXML(name, List.of(s.data));
        // an empty step and one on a line of its own
        Path file = dir.resolve(name);
        // The first X delta of 1 becomes empty, and the 2 is wrapped in a newline and spaces, as a
        // hand edit might leave it.
        Files.writeString(file, Files.readString(file).replace("X>1<", "X><").replace("X>2<", "X>\n  2\n<"));
        Sprite r = Sprite.buildSprite(SpriteData.getHashMapFromXML(name).get("hero"));
        assertTrue(r.isActionLoop("Walk"));
        assertFalse(r.isActionLoop("Stand"));
        assertEquals("Stand", r.getSubsequentAction("Walk"));
        // The empty X step reads back as 0, while Y keeps 4.
        assertEquals(new Dimension(0, 4), r.getMovement("Walk", "n", 0));
        // The wrapped 2 is read back as 2 despite the surrounding whitespace.
        assertEquals(new Dimension(2, 5), r.getMovement("Walk", "s", 0));
        assertEquals(new Dimension(3, 6), r.getMovement("Stand", "n", 0));
    }

    @Test
    void forcedSizeSpriteAtHalfScaleKeepsItsUnscaledSize(@TempDir Path dir) throws Exception
    {
        Global.mBaseDir = dir + File.separator;
        graphics(dir);
        SpriteData d = sprite("hero", true);
        // Forced size 16x12, larger than the 8x8 frames, with the shadow on.
        d.mForceSpriteSize = true;
        d.mWidth = 16;
        d.mHeight = 12;
        Sprite s = Sprite.buildSprite(d);
        s.setScalePercent(50);
        // Halving the scale leaves the unscaled minimum at the forced size.
        assertEquals(16, s.getMinWidthUnscaled());
        assertEquals(12, s.getMinHeightUnscaled());
    }
}
