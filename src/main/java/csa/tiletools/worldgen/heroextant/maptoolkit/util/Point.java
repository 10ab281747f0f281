package csa.tiletools.worldgen.heroextant.maptoolkit.util;

/**
 * A cell position on a map; only named by the map data interfaces.
 */
public class Point {
}
