package csa;

import java.awt.Component;
import java.io.File;
import java.util.Random;

/**
 * Values shared by all parts of the program: the data root, the main window and one random source.
 */
public class Global
{
    /** Root of all data files, relative to the working directory; pools append their names to it. */
    public static String mBaseDir = "xml" + File.separator;

    /** The main window (the CSAMainFrame), set by main. */
    public static Component mMainWindow = null;

    private static Random mRand = new Random();

    public static Random getRand()
    {
        return mRand;
    }
}
