package csa.tiletools.worldgen.heroextant.maptoolkit.util;

/**
 * A seeded source of random numbers, so the same seed gives the same map.
 */
public class Random {
	private final java.util.Random mRandom;

	public Random(long seed) {
		mRandom = new java.util.Random(seed);
	}

	public double nextDouble() {
		return mRandom.nextDouble();
	}
}
