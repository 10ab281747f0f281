/*
 * Named element with an integer position and size, drawn with graphics and font metrics.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.scene;

public interface SceneElement {

	void draw(GraphicsOperations graphicsOperations, FontMetricsService metrics);

	String getName();

	int getWidth();

	int getX();

	int getHeight();

	int getY();
}
