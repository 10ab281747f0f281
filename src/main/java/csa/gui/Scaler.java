/*
 * Converts sizes and coordinates by percent; the int methods truncate, so 250 at 33 percent gives
 * 82, and unscaling 82 gives 248.
 */
package csa.gui;

/**
 * Percent scaling of sizes and coordinates.
 */
public class Scaler
{
    public static int scalePercentToInt(int value, int percent)
    {
        return value * percent / 100;
    }

    public static int unscalePercentToInt(int value, int percent)
    {
        // A percent of 0 throws ArithmeticException.
        return value * 100 / percent;
    }

    public static double scalePercentToDouble(double value, double percent)
    {
        return value * percent / 100;
    }

    public static double getScaleFactor(int org, int target)
    {
        return (double) target / org;
    }
}
