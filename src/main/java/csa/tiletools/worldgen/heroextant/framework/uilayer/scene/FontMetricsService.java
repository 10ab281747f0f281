/*
 * Measures text per Font: ascent, descent and line height, plus the width of a given string, all
 * as floats.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.scene;

import csa.tiletools.worldgen.heroextant.framework.uilayer.Font;

public interface FontMetricsService {
	float getAscent(final Font font);

	float stringWidth(final Font font, final String text);

	float getDescent(final Font font);

	float getLineHeight(final Font font);
}
