/*
 * Gives the map generator static access to Processing's colour, noise, random and math functions.
 * The colour, noise and random calls go through the shared instance. After randomSeed or
 * noiseSeed, their results repeat only if later calls come in the same order. The math helpers
 * call PApplet's static methods directly.
 */
package csa.tiletools.worldgen.mapgen.processing;

import processing.core.PApplet;

/**
 * Static versions of the Processing functions the generator calls. They all hand on to one
 * PApplet that is never started, so no window is opened; its random and noise generators are
 * shared by every caller.
 */
public class CSAProcessing
{
    /**
     * Its state lives as long as the class, shared by every caller in the process.
     */
    static PApplet applet = new PApplet();

    public static int color(float gray)
    {
        // With no started sketch, PApplet clamps the grey level to 0..255 and returns an opaque
        // colour; for example, 128 gives 0xFF808080.
        return applet.color(gray);
    }

    public static int color(int gray, int alpha)
    {
        return applet.color(gray, alpha);
    }

    /**
     * Opaque colour.
     */
    public static int color(int r, int g, int b)
    {
        return applet.color(r, g, b);
    }

    public static float noise(float x, float y)
    {
        return applet.noise(x, y);
    }

    public static float noise(float x, float y, float z)
    {
        return applet.noise(x, y, z);
    }

    public static void noiseDetail(int octaves)
    {
        applet.noiseDetail(octaves);
    }

    public static void noiseSeed(long seed)
    {
        applet.noiseSeed(seed);
    }

    public static float random(float high)
    {
        // The result lies in [0, high).
        return applet.random(high);
    }

    public static float random(float low, float high)
    {
        return applet.random(low, high);
    }

    public static void randomSeed(long seed)
    {
        applet.randomSeed(seed);
    }

    public static float sqrt(float n)
    {
        return PApplet.sqrt(n);
    }

    public static float pow(float n, float e)
    {
        return PApplet.pow(n, e);
    }

    /**
     * Unlike Math.floor and Math.ceil, these return int.
     */
    public static int floor(float n)
    {
        return PApplet.floor(n);
    }

    public static int ceil(float n)
    {
        return PApplet.ceil(n);
    }

    public static int constrain(int amt, int low, int high)
    {
        // Clamps amt into low..high; for example, constrain(300, 0, 255) is 255.
        return PApplet.constrain(amt, low, high);
    }

    public static float constrain(float amt, float low, float high)
    {
        return PApplet.constrain(amt, low, high);
    }

    /**
     * The overload is picked by argument types: min(3, 2.5f) uses the float version and returns
     * 2.5.
     */
    public static int min(int a, int b)
    {
        return PApplet.min(a, b);
    }

    public static float min(float a, float b)
    {
        return PApplet.min(a, b);
    }

    public static int max(int a, int b)
    {
        return PApplet.max(a, b);
    }

    public static float max(float a, float b)
    {
        return PApplet.max(a, b);
    }

    public static float abs(float n)
    {
        return PApplet.abs(n);
    }

    public static float dist(float x1, float y1, float x2, float y2)
    {
        return PApplet.dist(x1, y1, x2, y2);
    }

    public static float atan2(float y, float x)
    {
        return PApplet.atan2(y, x);
    }

    public static float sin(float angle)
    {
        return PApplet.sin(angle);
    }

    public static float cos(float angle)
    {
        return PApplet.cos(angle);
    }

    public static int blendColor(int c1, int c2, int mode)
    {
        return PApplet.blendColor(c1, c2, mode);
    }
}
