/*
 * Shared sink for outline points, so MapGen can fill polygons and polylines alike.
 */
package csa.tiletools.worldgen.mapgen.miny.render;

public interface MultiPoints
{
  
  public void addPoint(float x, float y);

}
