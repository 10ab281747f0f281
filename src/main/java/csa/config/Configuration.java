package csa.config;

import javax.swing.JFrame;

/**
 * Settings of the running program; holds the main frame that dialogs open over.
 */
public class Configuration
{
    private static Configuration mConfiguration = null;
    private JFrame mMainFrame = null;

    public static Configuration getConfiguration()
    {
        if (mConfiguration == null)
        {
            mConfiguration = new Configuration();
        }
        return mConfiguration;
    }

    public JFrame getMainFrame()
    {
        return mMainFrame;
    }

    public void setMainFrame(JFrame frame)
    {
        mMainFrame = frame;
    }
}
