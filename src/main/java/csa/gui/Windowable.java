package csa.gui;

import csa.gui.components.CSAView;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * A panel that the main window can put into an internal frame and list in its "Windows" menu.
 */
public interface Windowable
{
    /** Called when the window holding the panel is closed. */
    public void closing();

    public void setParentWindow(CSAView jpv);

    /** The item of the "Windows" menu; the panel sets its text. */
    public void setMenuItem(JMenuItem item);

    public JMenuItem getMenuItem();

    public JPanel getPanel();
}
