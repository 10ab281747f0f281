/*
 * Starts the real program once through CSAMainFrame.main and checks its main window: the menu bar
 * and the close action. It also checks how a Windowable panel gets an internal window and a
 * Windows menu entry that disappears when the window closes. Swing work runs through invokeAndWait
 * so the checks see the finished state.
 */
package csa.gui;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;
import csa.config.Configuration;
import csa.gui.components.CSAView;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CSAMainFrameTest
{
    /** Starts the program once for all tests that need the main window. */
    static CSAMainFrame start() throws Exception
    {
        if (Global.mMainWindow == null)
        {
            CSAMainFrame.main(new String[0]);
            // An empty task queued after main's work returns only once the events queued before it
            // have run.
            SwingUtilities.invokeAndWait(() -> {});
        }
        return (CSAMainFrame) Global.mMainWindow;
    }

    static String[] menuNames(JMenuBar bar)
    {
        String[] names = new String[bar.getMenuCount()];
        for (int i = 0; i < names.length; i++) names[i] = bar.getMenu(i).getText();
        return names;
    }

    @Test
    void mainOpensTheWindowWithToolsAndWindows() throws Exception
    {
        CSAMainFrame frame = start();
        assertTrue(frame.isShowing());
        assertSame(frame, Configuration.getConfiguration().getMainFrame());
        assertEquals(Arrays.asList("Tools", "Windows"), Arrays.asList(menuNames(frame.getJMenuBar())));
        assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
    }

    /**
     * A minimal Windowable that counts closing calls and names its menu item, so the test can find
     * it.
     */
    static class Panel extends JPanel implements Windowable
    {
        int closed = 0;
        JMenuItem item;
        public void closing() { closed++; }
        public void setParentWindow(CSAView jpv) { }
        public void setMenuItem(JMenuItem item) { this.item = item; item.setText("Test panel"); }
        public JMenuItem getMenuItem() { return item; }
        public JPanel getPanel() { return this; }
    }

    @Test
    void aWindowIsListedUntilItIsClosed() throws Exception
    {
        CSAMainFrame frame = start();
        Panel p = new Panel();
        SwingUtilities.invokeAndWait(() -> {
            frame.addPanel(p);
            frame.setMainPanel(p);
            frame.windowMe(p, 300, 200, "Test");
        });
        JMenuBar bar = frame.getJMenuBar();
        // The panel's entry is the last item of the second menu, Windows.
        assertEquals("Test panel", bar.getMenu(1).getItem(bar.getMenu(1).getItemCount() - 1).getText());
        assertEquals(300, SwingUtilities.getAncestorOfClass(javax.swing.JInternalFrame.class, p).getWidth());
        // Runs the menu item's first action, as a click would.
        SwingUtilities.invokeAndWait(() -> p.item.getActionListeners()[0].actionPerformed(new ActionEvent(p.item, 0, "")));
        SwingUtilities.invokeAndWait(() -> frame.closeMyWindow(p));
        assertEquals(1, p.closed);
        // No item left in Windows may be the panel's item.
        for (int i = 0; i < bar.getMenu(1).getItemCount(); i++) assertNotSame(p.item, bar.getMenu(1).getItem(i));
    }
}
