/*
 * Runs the elevation phase on a 23 by 17 grid with seed 42. It checks that border cells are 0.0,
 * that every cell lies in [0,1], that the grid is not all zero, and that a second run with the
 * same seed gives identical cells. Only the int-coordinate accessors of Grid store or read cells;
 * the Point forms and debug methods return null or 0, or do nothing.
 */
package csa.tiletools.worldgen.heroextant;

import static org.junit.jupiter.api.Assertions.*;

import csa.tiletools.worldgen.heroextant.maptoolkit.data.MapData;
import csa.tiletools.worldgen.heroextant.maptoolkit.util.Point;
import csa.tiletools.worldgen.heroextant.maptoolkit.util.Random;
import org.junit.jupiter.api.Test;

class ElevationGenerationPhaseTest {
	/** A plain grid of cells for the phase to fill. */
	static class Grid implements MapData<Double> {
		/**
		 * Indexed [x][y], so width is the outer length (23) and height the inner one (17).
		 */
		final Double[][] mCells = new Double[23][17];
		public Double getData(Point point) { return null; }
		public Double getData(int x, int y) { return mCells[x][y]; }
		public Double getData(int x, int y, Double defaultValue) { return mCells[x][y] == null ? defaultValue : mCells[x][y]; }
		public int getWidth() { return mCells.length; }
		public int getHeight() { return mCells[0].length; }
		public String debugGetName() { return null; }
		public String debugGetText(int x, int y) { return null; }
		public double debugGetTint(int x, int y) { return 0; }
		public void setData(Point point, Double value) { }
		public void setData(int x, int y, Double value) { mCells[x][y] = value; }
		public void setData(Point origin, int w, int h, Double value) { }
	}

	static Grid generate(long seed) {
		Grid grid = new Grid();
		new ElevationGenerationPhase(new Random(seed), grid).execute();
		return grid;
	}

	@Test
	void elevationIsZeroAtBorderWithinRangeAndRepeatsForSeed() {
		Grid grid = generate(42);
		int w = grid.getWidth(), h = grid.getHeight();
		double sum = 0;
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Unboxing a cell the phase never set would throw NullPointerException, so this
				// also checks that every cell is filled.
				double v = grid.getData(x, y);
				if (x == 0 || y == 0 || x == w - 1 || y == h - 1)
					assertEquals(0.0, v);
				assertTrue(v >= 0 && v <= 1, x + "," + y + "=" + v);
				sum += v;
			}
		}
		// Rules out an all-zero grid, which would pass the range checks.
		assertTrue(sum > 0);
		// Compares the nested Double arrays element by element.
		assertArrayEquals(grid.mCells, generate(42).mCells);
	}
}
