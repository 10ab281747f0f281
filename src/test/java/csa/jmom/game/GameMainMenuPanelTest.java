/*
 * Drives the game main menu inside a real main frame on the Swing event thread and checks how
 * keys, the mouse and the menu's actions reach the windows on its desktop. Each test gets a fresh
 * CSAMainFrame from start, which saves and later restores Global.mBaseDir and Global.mMainWindow,
 * and stop sends "Quit" to that frame. Helpers run every step through onEdt, so a key fired
 * through EventSupport or a mouse event has been handled before the next assertion. waitFor polls
 * for changes that arrive later, such as a new window after the fade that runs before an action.
 */
package csa.jmom.game;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.event.EventSupport;
import csa.event.MasterEvent;
import csa.gui.CSAMainFrame;
import csa.util.KeyboardListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameMainMenuPanelTest
{
    /**
     * The frame built for the current test; "Quit" disposes it, so no frame is reused between
     * tests.
     */
    CSAMainFrame frame;
    /**
     * Values of the shared globals before the test, put back by stop so other tests see them
     * unchanged.
     */
    String oldBaseDir;
    Component oldMainWindow;

    <T> T onEdt(Callable<T> c) throws Exception
    {
        // A one-slot array carries the result out of the lambda, which may only capture
        // effectively final locals; invokeAndWait blocks until the call has run on the event
        // thread.
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                r[0] = c.call();
            }
            catch (Exception e)
            {
                // A checked exception is rethrown unchecked; invokeAndWait then reports it to the
                // caller as an InvocationTargetException, so the test fails instead of going on.
                throw new RuntimeException(e);
            }
        });
        // Unchecked cast: the caller's target type decides T, and a wrong type fails only where
        // the value is used.
        return (T) r[0];
    }

    /**
     * Polls every 20 ms for up to 5 seconds, each check on the event thread, then asserts once
     * more so a timeout fails the test rather than falling through.
     */
    void waitFor(Callable<Boolean> c) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (!onEdt(c) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(onEdt(c));
    }

    /** The panels in the windows on the desktop. */
    List<Container> panels()
    {
        // The main frame's content pane is a JDesktopPane; each internal frame's content pane is
        // the panel the application put in that window.
        JInternalFrame[] frames = ((JDesktopPane) frame.getContentPane()).getAllFrames();
        return List.of(frames).stream().map(f -> f.getContentPane()).toList();
    }

    GameMainMenuPanel menu() throws Exception
    {
        // Waits until some menu appears, then gives the first one in the desktop's frame order;
        // with two menus open this need not be the newest.
        waitFor(() -> panels().stream().anyMatch(p -> p instanceof GameMainMenuPanel));
        return (GameMainMenuPanel) panels().stream().filter(p -> p instanceof GameMainMenuPanel).findFirst().get();
    }

    /**
     * Fires a MasterEvent with the given code and state straight through the shared EventSupport,
     * bypassing AWT key dispatch; the tests pass 0 or 2 as the state.
     */
    void key(int code, int state) throws Exception
    {
        MasterEvent e = new MasterEvent();
        e.keyCode = code;
        e.keyboardState = state;
        onEdt(() -> {
            EventSupport.getEventSupport().fireKeyEvent(e);
            return null;
        });
    }

    /**
     * Dispatches a synthetic event of the given id at (5, 5) with a click count of 1 directly to
     * the label, so no real pointer is needed.
     */
    void mouse(JLabel b, int id) throws Exception
    {
        onEdt(() -> {
            b.dispatchEvent(new MouseEvent(b, id, 0, 0, 5, 5, 1, false));
            return null;
        });
    }

    /**
     * Clicks the first item of the main frame's first menu, which these tests use to open a new
     * menu window.
     */
    void openFromTools() throws Exception
    {
        onEdt(() -> {
            frame.getJMenuBar().getMenu(0).getItem(0).doClick();
            return null;
        });
    }

    /** A main frame of its own, as "Quit" disposes it. */
    @BeforeEach
    void start() throws Exception
    {
        // Saved before overwriting, since the tests change process-wide statics.
        oldBaseDir = Global.mBaseDir;
        oldMainWindow = Global.mMainWindow;
        Global.mBaseDir = "xml" + File.separator;
        // The new frame becomes Global.mMainWindow so that code looking up the main window reaches
        // this test's frame.
        frame = onEdt(() -> {
            CSAMainFrame f = new CSAMainFrame();
            Global.mMainWindow = f;
            f.setVisible(true);
            return f;
        });
    }

    /**
     * "Quit" closes every window and disposes the frame, as the last test asserts, so the next
     * test starts with none.
     */
    @AfterEach
    void stop() throws Exception
    {
        onEdt(() -> {
            frame.doGameAction("Quit");
            return null;
        });
        Global.mBaseDir = oldBaseDir;
        Global.mMainWindow = oldMainWindow;
    }

    @Test
    void keysReachOnlyTheMenuInTheSelectedWindow() throws Exception
    {
        openFromTools();
        GameMainMenuPanel first = menu();
        openFromTools();
        waitFor(() -> panels().size() == 2);
        GameMainMenuPanel second = (GameMainMenuPanel) panels().stream().filter(p -> p != first).findFirst().get();
        // One Down from the initial selection 0 moves only the second window's menu to 1; the
        // first menu keeps 0.
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(0, first.selected);
        assertEquals(1, second.selected);
    }

    /** Keys typed on the main frame as the keyboard gives them, through the dispatcher main installs. */
    @Test
    void theMenuOpenedFromToolsByEnterShowsTheMenuWithStartSelected() throws Exception
    {
        // Installed as a key event dispatcher for this test only and removed in finally, so it
        // cannot catch keys in later tests.
        KeyboardListener keys = new KeyboardListener();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keys);
        try
        {
            // Press and release pairs for F10, Down and Enter, each dispatched to the root pane as
            // the keyboard would deliver them.
            int[][] typed = {{KeyEvent.VK_F10, KeyEvent.KEY_PRESSED}, {KeyEvent.VK_F10, KeyEvent.KEY_RELEASED},
                {KeyEvent.VK_DOWN, KeyEvent.KEY_PRESSED}, {KeyEvent.VK_DOWN, KeyEvent.KEY_RELEASED},
                {KeyEvent.VK_ENTER, KeyEvent.KEY_PRESSED}, {KeyEvent.VK_ENTER, KeyEvent.KEY_RELEASED}};
            for (int[] k : typed)
                onEdt(() -> {
                    frame.getRootPane().dispatchEvent(new KeyEvent(frame.getRootPane(), k[1], 0, 0, k[0], KeyEvent.CHAR_UNDEFINED));
                    return null;
                });
            GameMainMenuPanel m = menu();
            // After the wait, the opened menu must show Start (index 0) selected and be the only
            // window on the desktop.
            Thread.sleep(1500); // longer than the fade before an action runs
            assertEquals(0, m.selected);
            assertEquals(List.of(m), panels());
        }
        finally
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keys);
        }
    }

    @Test
    void menuFromToolsRunsItsActions() throws Exception
    {
        openFromTools();
        GameMainMenuPanel m = menu();
        // Four entries, one label per entry; the first entry's image is 50 pixels high.
        assertEquals(List.of("Start", "Test", "Config", "Quit"), m.sList);
        assertEquals(4, m.bList.size());
        assertEquals(50, m.iList.get(0).getHeight());

        // keys and the mouse move the selection
        key(KeyEvent.VK_DOWN, 0);
        key(KeyEvent.VK_DOWN, 0);
        key(KeyEvent.VK_UP, 0);
        // Down, Down, Up from 0 gives 0 → 1 → 2 → 1; hovering over label 2 then selects 2.
        assertEquals(1, m.selected);
        mouse(m.bList.get(2), MouseEvent.MOUSE_MOVED);
        assertEquals(2, m.selected);

        // closing the window stops the keys and the pulse
        onEdt(() -> {
            // After closing, an Up key and a 200 ms wait must leave the selection at 2 and the
            // label's background colour unchanged, showing that the key listener and the pulse
            // have both stopped.
            frame.closeMyWindow(m);
            return null;
        });
        Color pulse = m.bList.get(2).getBackground();
        key(KeyEvent.VK_UP, 0);
        Thread.sleep(200);
        assertEquals(2, m.selected);
        assertEquals(pulse, m.bList.get(2).getBackground());

        // Enter on "Config" brings a fresh menu after the fade
        openFromTools();
        GameMainMenuPanel m2 = menu();
        key(KeyEvent.VK_DOWN, 0);
        key(KeyEvent.VK_DOWN, 0);
        // Two Downs select index 2, "Config"; Enter with state 2 runs it, and the wait accepts
        // only a single window holding a menu other than m2.
        key(KeyEvent.VK_ENTER, 2);
        waitFor(() -> panels().size() == 1 && panels().get(0) != m2 && panels().get(0) instanceof GameMainMenuPanel);

        // a click on "Start" opens the game screen in place of the menu
        mouse(menu().bList.get(0), MouseEvent.MOUSE_PRESSED);
        // Pressing on label 0 ("Start") replaces the menu with a GamePanel that has a black
        // background and one child.
        waitFor(() -> panels().size() == 1 && panels().get(0) instanceof GamePanel);
        GamePanel game = (GamePanel) panels().get(0);
        assertEquals(Color.BLACK, game.getBackground());
        assertEquals(1, game.getComponentCount());

        // "Quit" closes every window and the main frame
        openFromTools();
        GameMainMenuPanel m3 = menu();
        // Hovering selects index 3 ("Quit"), and Enter then runs it, so the frame stops being
        // displayable and the desktop is left empty.
        mouse(m3.bList.get(3), MouseEvent.MOUSE_MOVED);
        key(KeyEvent.VK_ENTER, 2);
        waitFor(() -> !frame.isDisplayable());
        assertEquals(0, panels().size());
    }
}
