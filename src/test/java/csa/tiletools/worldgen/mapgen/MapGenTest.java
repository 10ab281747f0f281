package csa.tiletools.worldgen.mapgen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class MapGenTest {
	static BufferedImage generate(long seed) {
		MapGen.MG.seed = seed;
		assertTrue(MapGen.MG.doGenerate());
		return MapGen.MG.getMapImage();
	}

	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** True when each channel is within 16 of the colour (the noise overlay shifts it a little). */
	static boolean near(int rgb, int color) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((rgb >> shift & 0xFF) - (color >> shift & 0xFF)) > 16) return false;
		}
		return true;
	}

	/** Fresh settings for a 200x150 map of 300 points. */
	static void smallMap() {
		MapGen.reset();
		MapGen.MG.width = 200;
		MapGen.MG.height = 150;
		MapGen.MG.pointsToGenerate = 300;
	}

	@Test
	void generatedIslandHasSizeOceanBorderAndFollowsSeed() {
		smallMap();
		BufferedImage first = generate(1);
		assertEquals(200, first.getWidth());
		assertEquals(150, first.getHeight());
		int ocean = MapGen.MG.map.biomesColor[1];
		assertTrue(near(first.getRGB(0, 0), ocean) && near(first.getRGB(199, 149), ocean), "ocean at the border");
		assertFalse(near(first.getRGB(100, 75), ocean), "land inside");
		// A second generation on MG must render the new map, not return the first picture.
		BufferedImage other = generate(2);
		assertFalse(java.util.Arrays.equals(pixels(first), pixels(other)));
		assertArrayEquals(pixels(first), pixels(generate(1)));
	}

	@Test
	void mapImageIsNullBeforeAnyGeneration() {
		MapGen.reset();
		assertNull(MapGen.MG.getMapImage());
	}

	@Test
	void riverFlowReachesEveryPointDownstream() {
		smallMap();
		generate(1);
		int rivers = 0;
		for (Map.Edge e : MapGen.MG.map.edgesList) {
			if (e.river > 0) {
				rivers++;
				assertTrue(e.p1.river > 0 && e.p2.river > 0, "both ends of a river edge carry flow");
			}
		}
		assertTrue(rivers > 0);
	}
}
