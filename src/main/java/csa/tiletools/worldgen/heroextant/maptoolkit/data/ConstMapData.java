/*
 * Read-only grid of T values of a given width and height, read by Point or by x and y, optionally
 * with a fallback value, plus a debug name and per-cell debug text and tint.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit.data;

import csa.tiletools.worldgen.heroextant.maptoolkit.util.Point;

public interface ConstMapData<T> {

	T getData(Point point);

	T getData(int x, int y);

	T getData(int x, int y, T defaultValue);

	int getWidth();

	int getHeight();

	String debugGetName();

	String debugGetText(int x, int y);

	double debugGetTint(int x, int y);
}
