/*
 * Writable grid: sets one cell by Point or by coordinates, or one value over a w by h area from an
 * origin.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit.data;

import csa.tiletools.worldgen.heroextant.maptoolkit.util.Point;

public interface MapData<T> extends ConstMapData<T> {
	void setData(Point point, T value);

	void setData(int x, int y, T value);

	void setData(final Point origin, int w, int h, T value);
}
