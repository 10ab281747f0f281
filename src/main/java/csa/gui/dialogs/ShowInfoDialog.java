package csa.gui.dialogs;

import csa.config.Configuration;

import javax.swing.JOptionPane;

/**
 * An information message over the main frame.
 */
public class ShowInfoDialog
{
    public static void showInfoDialog(String text)
    {
        JOptionPane.showMessageDialog(Configuration.getConfiguration().getMainFrame(), text, "Info", JOptionPane.INFORMATION_MESSAGE);
    }
}
