/*
 * Builds a height field by recursive midpoint displacement, then zeroes the border and clamps
 * every cell to 0..1. execute calls divideWorld once over the whole grid. Each call sets its
 * rectangle's edge midpoints to the mean of that edge's corners, and its centre to the mean of all
 * four corners plus a random offset. It then recurses into four quadrants that share those
 * midlines. Unwritten cells read with a 0.0 default, and the static knobs are read at each
 * execute.
 */
package csa.tiletools.worldgen.heroextant;

import csa.tiletools.worldgen.heroextant.maptoolkit.MapGenerationPhase;
import csa.tiletools.worldgen.heroextant.maptoolkit.data.MapData;
import csa.tiletools.worldgen.heroextant.maptoolkit.util.Random;

public class ElevationGenerationPhase implements MapGenerationPhase {
	private final Random r;
	private final int w;
	private final int h;
	private final MapData<Double> elevation; // 0 - 1.0

	public static double roughnessD = 5.0;
	public static double elevationD = 0.5;

	public ElevationGenerationPhase(Random r, MapData<Double> elevation) {
		this.r = r;
		this.elevation = elevation;
		w = elevation.getWidth();
		h = elevation.getHeight();
	}

	@Override
	public void execute() {
		divideWorld(0, 0, w - 1, h - 1, roughnessD, elevationD);

		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (x == 0)
					setElevation(x, y, 0);
				if (y == 0)
					setElevation(x, y, 0);
				if (x == w - 1)
					setElevation(x, y, 0);
				if (y == h - 1)
					setElevation(x, y, 0);
				if (getElevation(x, y) > 1)
					setElevation(x, y, 1);
				if (getElevation(x, y) < 0)
					setElevation(x, y, 0);
			}
		}
	}

	private void divideWorld(int x1, int y1, int x2, int y2, double roughness, double midinit) {
		int w = x2 - x1;
		int h = y2 - y1;
		int midx = (x1 + x2) / 2;
		int midy = (y1 + y2) / 2;
		// The offset scale shrinks with rectangle size: on a 65 by 65 grid the first call gives 64
		// / 130 ≈ 0.49, before the random factor and roughness.
		double d = ((w + h) / 2.0) / (this.w + this.h);
		d *= (r.nextDouble() * 2.0 - 1.0) * roughness;

		if (w > 1 || h > 1) {
			setElevation(midx, y1, (getElevation(x1, y1) + getElevation(x2, y1)) / 2);
			setElevation(midx, y2, (getElevation(x1, y2) + getElevation(x2, y2)) / 2);
			setElevation(x1, midy, (getElevation(x1, y1) + getElevation(x1, y2)) / 2);
			setElevation(x2, midy, (getElevation(x2, y1) + getElevation(x2, y2)) / 2);
			setElevation(midx, midy, d + (
					getElevation(x1, y1) + getElevation(x1, y2) +
							getElevation(x2, y1) + getElevation(x2, y2)) / 4);
			// Only the top call passes midinit, so the map centre is pinned to elevationD;
			// recursive calls pass -1 and keep the displaced value.
			if (midinit > -1) {
				setElevation(midx, midy, midinit);
			}
			divideWorld(x1, y1, midx, midy, roughness, -1);
			divideWorld(midx, y1, x2, midy, roughness, -1);
			divideWorld(x1, midy, midx, y2, roughness, -1);
			divideWorld(midx, midy, x2, y2, roughness, -1);
		}
	}

	private void setElevation(int x, int y, double v) {
		elevation.setData(x, y, v);
	}

	private double getElevation(int x, int y) {
		return elevation.getData(x, y, 0.0);
	}
}
