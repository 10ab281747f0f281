/*
 * Draws a tile chosen by a string key; TILE_SIZE is a shared size constant of 32.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit;

import csa.tiletools.worldgen.heroextant.framework.uilayer.scene.GraphicsOperations;

public interface Tileset {
	int TILE_SIZE = 32;

	void drawTile(GraphicsOperations gfx, final String tileKey);
}
