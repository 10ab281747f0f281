/*
 * Ten tile categories, with Undefined first so its ordinal is zero.
 */
package csa.tiletools.worldgen.heroextant;

public enum TileType {
	Undefined,
	Sea,
	Grassland,
	Forest,
	Jungle,
	Desert,
	GreenMountain,
	BarrenMountain,
	Frozen,
	River
}
