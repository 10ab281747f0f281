/*
 * Receives a key press as an integer key code plus a shift flag.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer.input;

public interface KeyReceiver {
	void key(int keyCode, boolean shift);
}
