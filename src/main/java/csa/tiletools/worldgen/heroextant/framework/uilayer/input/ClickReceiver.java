/*
 * Receives a click as integer screen x and y coordinates.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.input;

public interface ClickReceiver {
	void click(int screenX, int screenY);
}
