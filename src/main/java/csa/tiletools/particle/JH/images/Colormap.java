/*
 * Maps a float parameter to an int colour value through getColor.
 */
package csa.tiletools.particle.JH.images;

public interface Colormap {
    public int getColor(float p);
}
