package csa.gui.components;

import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * An internal frame shown over its owner; setVisible(true) returns only after it is closed, while
 * events go on being handled.
 */
public class ModalInternalFrame extends JInternalFrame
{
    private SecondaryLoop mLoop = null;
    private JRootPane mRoot;

    public ModalInternalFrame(String title, JRootPane root, Component owner, Component content)
    {
        super(title, false, true);
        mRoot = root;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getContentPane().add(content);
        pack();
        setLocation(Math.max(0, (owner.getWidth() - getWidth()) / 2), Math.max(0, (owner.getHeight() - getHeight()) / 2));
        // the glass pane takes the clicks meant for the owner while the frame is shown; the frame
        // lies on the glass pane, so its own clicks reach it
        JPanel glass = new JPanel(null);
        glass.setOpaque(false);
        glass.addMouseListener(new MouseAdapter() {});
        root.setGlassPane(glass);
        glass.add(this);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (mRoot == null) return; // called by the super constructor
        mRoot.getGlassPane().setVisible(visible);
        if (visible)
        {
            mLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            mLoop.enter();
        }
        else
        {
            ((JPanel) mRoot.getGlassPane()).remove(this);
            mRoot.repaint();
            if (mLoop != null) mLoop.exit();
        }
    }
}
