/*
 * Callback with one method, positionChanged, that takes no arguments and returns nothing.
 */
package csa.tiletools.sprites;

public interface PositionListener
{
	public void positionChanged();
}
