/*
 * Draws content given graphics, font metrics, the parent's width and height, and a relative x and
 * y.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.scene;

public interface ClippedElementDelegate {
	void draw(final GraphicsOperations gfx, final FontMetricsService metrics, int parentWidth,
	          int parentHeight, int relativeX, int relativeY);
}
