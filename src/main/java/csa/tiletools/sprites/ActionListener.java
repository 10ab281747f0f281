/*
 * Callback with no arguments, called through actionComplete.
 */
package csa.tiletools.sprites;

public interface ActionListener	
{
	public void actionComplete();
}
