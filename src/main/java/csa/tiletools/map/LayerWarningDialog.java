package csa.tiletools.map;

import csa.config.Configuration;

import javax.swing.JOptionPane;

/**
 * Asks before a layer that is not regular is worked on.
 */
public class LayerWarningDialog
{
    /** True when the user answers yes. */
    public static boolean doWarning(Layer layer)
    {
        int answer = JOptionPane.showConfirmDialog(Configuration.getConfiguration().getMainFrame(),
                "Layer \"" + layer.getData().mLayerName + "\" is not regular. Continue anyway?", "Layer not regular",
                JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }
}
