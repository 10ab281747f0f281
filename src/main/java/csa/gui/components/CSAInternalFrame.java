package csa.gui.components;

import javax.swing.JInternalFrame;

/**
 * The internal frame that the main window puts a panel in.
 */
public class CSAInternalFrame extends JInternalFrame
{
    public CSAInternalFrame(String title)
    {
        super(title, true, true, true, true);
    }
}
