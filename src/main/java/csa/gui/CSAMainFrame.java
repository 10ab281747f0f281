package csa.gui;

import csa.Global;
import csa.config.Configuration;
import csa.event.EventSupport;
import csa.event.MasterEventListener;
import csa.gui.components.CSAInternalFrame;
import csa.gui.components.CSAView;
import csa.jmom.game.GameMainMenuPanel;
import csa.jmom.game.GamePanel;
import csa.tiletools.map.MapEdit;
import csa.util.KeyboardListener;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The main window: a desktop that holds each tool as an internal frame, the menu "Tools" that opens
 * them and the menu "Windows" that lists the open ones.
 */
public class CSAMainFrame extends JFrame implements CSAView
{
    private JDesktopPane mDesktop = new JDesktopPane();
    private JMenu mToolsMenu = new JMenu("Tools");
    private JMenu mWindowsMenu = new JMenu("Windows");
    private HashMap<Windowable, CSAInternalFrame> mFrames = new HashMap<Windowable, CSAInternalFrame>();
    private JPanel mMainPanel = null;

    public CSAMainFrame()
    {
        super("CSA Tools");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setContentPane(mDesktop);
        JMenuBar bar = new JMenuBar();
        bar.add(mToolsMenu);
        bar.add(mWindowsMenu);
        setJMenuBar(bar);
        setSize(1280, 900);
        addTool("Game main menu", () -> openGamePanel(() -> new GameMainMenuPanel(this), "Game main menu"));
        addTool("Map Resourcer", () -> {
            MapEdit p = new MapEdit();
            addPanel(p);
            setMainPanel(p);
            windowMe(p, 1250, 850, "Map Resourcer");
        });
    }

    public static void main(String[] args)
    {
        Global.mBaseDir = "xml" + File.separator;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyboardListener());
        SwingUtilities.invokeLater(() -> {
            CSAMainFrame frame = new CSAMainFrame();
            Global.mMainWindow = frame;
            Configuration.getConfiguration().setMainFrame(frame);
            frame.setVisible(true);
        });
    }

    /** Gives the panel its item of the "Windows" menu (windowMe lists it there) and makes this its parent. */
    public void addPanel(Windowable w)
    {
        w.setMenuItem(new JMenuItem());
        w.setParentWindow(this);
    }

    /** Remembers the active panel. */
    public void setMainPanel(JPanel panel)
    {
        mMainPanel = panel;
    }

    /** Shows the panel in a new internal frame of that outer size. */
    public CSAInternalFrame windowMe(final Windowable w, int outerW, int outerH, String title)
    {
        final CSAInternalFrame frame = new CSAInternalFrame(title);
        frame.setContentPane(w.getPanel());
        frame.setSize(outerW, outerH);
        frame.setDefaultCloseOperation(CSAInternalFrame.DISPOSE_ON_CLOSE);
        final JMenuItem item = w.getMenuItem();
        item.addActionListener(e -> {
            frame.toFront();
            try
            {
                frame.setIcon(false);
                frame.setSelected(true);
            }
            catch (java.beans.PropertyVetoException ex)
            {
            }
        });
        mWindowsMenu.add(item);
        frame.addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosed(InternalFrameEvent e)
            {
                mFrames.remove(w);
                mWindowsMenu.remove(item);
                if (mMainPanel == w.getPanel()) mMainPanel = null;
                w.closing();
            }
        });
        mFrames.put(w, frame);
        mDesktop.add(frame);
        frame.setVisible(true);
        try
        {
            frame.setSelected(true);
        }
        catch (java.beans.PropertyVetoException e)
        {
        }
        return frame;
    }

    /** Closes the frame of the panel; its closing() runs. */
    public void closeMyWindow(Windowable w)
    {
        CSAInternalFrame frame = mFrames.get(w);
        if (frame != null) frame.dispose();
    }

    /** Outer size less content size of an internal frame. */
    public static Dimension getInternalFrameDifference()
    {
        CSAInternalFrame frame = new CSAInternalFrame("");
        frame.getContentPane().setPreferredSize(new Dimension(100, 100));
        frame.pack();
        return new Dimension(frame.getWidth() - 100, frame.getHeight() - 100);
    }

    public void correctGarbledDisplay()
    {
        mDesktop.repaint();
    }

    /** The content width of an internal frame that fills the desktop. */
    @Override
    public int getUsableFrameWidth()
    {
        return mDesktop.getWidth() - getInternalFrameDifference().width;
    }

    /** The content height of an internal frame that fills the desktop. */
    @Override
    public int getUsableFrameHeight()
    {
        return mDesktop.getHeight() - getInternalFrameDifference().height;
    }

    /**
     * "Start" replaces the game menu by the game screen, "Quit" closes every window (each
     * closing() runs) and the main frame, which ends the program; any other action brings a fresh
     * menu.
     */
    @Override
    public void doGameAction(String action)
    {
        if (action.equals("Quit"))
        {
            for (Windowable w : new Vector<Windowable>(mFrames.keySet())) closeMyWindow(w);
            dispose();
            return;
        }
        for (Windowable w : new Vector<Windowable>(mFrames.keySet()))
        {
            if (w instanceof GameMainMenuPanel) closeMyWindow(w);
        }
        if (action.equals("Start"))
        {
            openGamePanel(() -> new GamePanel(this), "Game");
        }
        else
        {
            openGamePanel(() -> new GameMainMenuPanel(this), "Game main menu");
        }
    }

    /**
     * A game panel in a window over the whole desktop. The key listeners that the panel registers
     * while it is made hear the keys only while its window is the selected one and not minimised.
     */
    private void openGamePanel(Supplier<Windowable> make, String title)
    {
        EventSupport events = EventSupport.getEventSupport();
        Vector<MasterEventListener> before = events.getKeyEventListeners();
        Windowable w = make.get();
        Vector<MasterEventListener> own = events.getKeyEventListeners();
        own.removeAll(before);
        addPanel(w);
        setMainPanel(w.getPanel());
        CSAInternalFrame frame = windowMe(w, mDesktop.getWidth(), mDesktop.getHeight(), title);
        frame.addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameActivated(InternalFrameEvent e)
            {
                hear();
            }

            @Override
            public void internalFrameDeactivated(InternalFrameEvent e)
            {
                hear();
            }

            @Override
            public void internalFrameIconified(InternalFrameEvent e)
            {
                hear();
            }

            @Override
            public void internalFrameDeiconified(InternalFrameEvent e)
            {
                hear();
            }

            /** The panel hears keys pressed from now on while its window is selected and not minimised. */
            private void hear()
            {
                KeyboardListener.forgetPresses();
                for (MasterEventListener l : own) events.removeKeyEventListener(l);
                if (frame.isSelected() && !frame.isIcon()) for (MasterEventListener l : own) events.addKeyEventListener(l);
            }
        });
    }

    /** Adds an entry to the "Tools" menu. */
    private void addTool(String name, Runnable open)
    {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(e -> open.run());
        mToolsMenu.add(item);
    }
}
