package csa.tiletools.map;

import csa.config.Configuration;

import javax.swing.JOptionPane;

/**
 * Asks before a map with very many tiles is saved as text.
 */
public class ToManyTilesWarningDialog
{
    /** True when the user answers yes. */
    public static boolean doWarning()
    {
        int answer = JOptionPane.showConfirmDialog(Configuration.getConfiguration().getMainFrame(),
                "The map has more than 10000 tiles. Saving may take long. Save anyway?", "Many tiles",
                JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }
}
