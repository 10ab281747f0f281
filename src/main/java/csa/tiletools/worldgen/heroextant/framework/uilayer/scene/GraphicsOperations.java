/*
 * Drawing primitives a scene is rendered through: rectangles, ovals and lines with an int colour,
 * text with a Font, named images mapped from a source rectangle to a destination rectangle, and an
 * integer translate.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.scene;

import csa.tiletools.worldgen.heroextant.framework.uilayer.Font;

public interface GraphicsOperations {
	void drawRect(final int x, final int y, final int w, final int h, final int color);

	/**
	 * Text takes float coordinates, unlike the integer positions of the shape and image calls.
	 */
	void drawText(final String text, final float relativeX, final float relativeY, final Font font, final int color);

	void translate(final int x, final int y);

	void drawLine(final int x1, final int y1, final int x2, final int y2, int color);

	void drawOval(final int x, final int y, final int w, final int h, final int color);

	void drawImage(final String imageName, final int destX, final int destY, final int destW, final int destH,
	               final int srcX, final int srcY, final int srcW, final int srcH);
}
