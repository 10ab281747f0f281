package csa.tiletools.worldgen.heroextant.maptoolkit;

/**
 * The base of the generated maps a MapList names.
 */
public abstract class Map {
}
