package csa.tiletools.worldgen.heroextant.framework.uilayer;

/**
 * A font handed to text drawing and measuring.
 */
public class Font {
}
