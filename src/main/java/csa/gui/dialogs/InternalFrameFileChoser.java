package csa.gui.dialogs;

import javax.swing.JFileChooser;

/**
 * The file chooser of the tools.
 */
public class InternalFrameFileChoser extends JFileChooser
{
}
