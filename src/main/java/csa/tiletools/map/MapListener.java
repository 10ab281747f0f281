/*
 * Receives MapEvent callbacks for map offset, mouse position and mouse button changes.
 */
package csa.tiletools.map;

public interface MapListener
{
	public void mapOffsetChanged(MapEvent event);
	public void mousePositionChanged(MapEvent event);
	public void mouseButtonChanged(MapEvent event);
}
