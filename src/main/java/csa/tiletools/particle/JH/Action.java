/*
 * Base action whose apply takes one pixel byte array with its width and height; the method body is
 * empty here.
 */
package csa.tiletools.particle.JH;

public class Action extends Thing
{
	public void apply ( byte[] pixels, int width, int height )
	{
		
	}
}
