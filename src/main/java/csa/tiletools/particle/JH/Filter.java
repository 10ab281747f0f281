/*
 * Action whose apply takes separate input and output byte arrays; it overloads rather than
 * overrides Action.apply, and its body is empty.
 */
package csa.tiletools.particle.JH;

public class Filter extends Action
{
	public void apply ( byte [] in, byte [] out, int width, int height )
	{
		
	}
}
