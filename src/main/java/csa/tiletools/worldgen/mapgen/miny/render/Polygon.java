/*
 * Drawable for a filled polygon. Pixels inside the outline take the full color, and pixels outside
 * fade out over fallout units from the nearest edge, which gives a soft border. Bounding-box
 * caching and duplicate-point handling work as in PolyLine.
 */
package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.miny.render.BB.AABB;
import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

import java.util.ArrayList;

public class Polygon extends Drawable implements MultiPoints
{

  ArrayList<Float> px;
  ArrayList<Float> py;
  float fallout;
  int c;
  AABB bb;
  boolean recomputeBB;

  public Polygon(float fallout, int c)
  {
    this.fallout = fallout;
    this.c = c;
    recomputeBB = true;

    px = new ArrayList<Float>();
    py = new ArrayList<Float>();
  }

  public void addPoint(float x, float y)
  {
    if (!px.isEmpty() && !py.isEmpty() && x == px.get(px.size()-1) && y == py.get(py.size()-1))
    {
      // Avoid duplicate points
      return;
    }

    px.add(x);
    py.add(y);

    recomputeBB = true;
  }

  public BoundingBox getBoundingBox()
  {
    if (recomputeBB || bb == null)
    {
      if (px.isEmpty() || py.isEmpty())
      {
        return new AABB(0, 0, 0, 0);
      }

      float minx = px.get(0), maxx = minx, miny = py.get(0), maxy = miny;

      int s = CSAProcessing.min(px.size(), py.size());
      for (int i = 1; i < s; ++i)
      {
        float px = this.px.get(i);
        float py = this.py.get(i);
        if (px < minx)
        {
          minx = px;
        }
        if (px > maxx)
        {
          maxx = px;
        }
        if (py < miny)
        {
          miny = py;
        }
        if (py > maxy)
        {
          maxy = py;
        }

      }

      // Only fallout widens the box, because the fill itself ends at the outline.
      bb = new AABB(minx-fallout, miny-fallout, maxx+fallout, maxy+fallout);
      recomputeBB = false;
    }

    return bb;
  }

  public int getColor(float x, float y)
  {
    int s = CSAProcessing.min(px.size(), py.size());
    // At least three vertices are needed to enclose an area.
    if (s < 3)
    {
      return CSAProcessing.color(0, 0);
    }

    // pointInPolygon uses the even-odd rule, so areas of a self-overlapping outline that are
    // covered an even number of times count as outside.
    boolean inPolygon = RenderUtils.pointInPolygon(
        x, y, 
        px.toArray(new Float[px.size()]), 
        py.toArray(new Float[py.size()])
        );

    if (inPolygon)
    {
      return c;
    }
    else
    {

      float d = 10000000000f;
      // The modulo closes the outline, joining the last vertex back to the first.
      for (int i = 0; i < s; i++)
      {
        int j = (i+1)%s;

        float d1 = RenderUtils.distanceToLine(
            x, y, 
            px.get(i), py.get(i),
            px.get(j), py.get(j));

        d = d1 < d?d1:d;
      }

      // Distance 0 from an edge keeps full alpha, and a distance of fallout or more gives zero.
      // For example, fallout 1 and distance 0.5 give smoothstep 0.5 and so half alpha.
      return RenderUtils.multAlpha(c, 1.f-RenderUtils.smoothstep(d, 0, fallout));

    }

  }


}
