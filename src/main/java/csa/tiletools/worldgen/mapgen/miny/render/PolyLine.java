/*
 * Drawable for an open or closed polyline that colors each pixel by its distance to the nearest
 * segment. Points are added one at a time. The bounding box is cached and rebuilt lazily after the
 * point list changes.
 */
package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.miny.render.BB.AABB;
import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

import java.util.ArrayList;

public class PolyLine extends Drawable implements MultiPoints
{

  ArrayList<Float> px;
  ArrayList<Float> py;
  float weight, fallout;
  int c;
  AABB bb;
  boolean recomputeBB, closed;

  public PolyLine(float weight, float fallout, int c, boolean closed)
  {
    // Halved so that weight is a half-width around the path; the constructor argument is the full
    // width.
    this.weight = weight/2;
    this.fallout = fallout;
    this.c = c;
    this.closed = closed;
    recomputeBB = true;

    px = new ArrayList<Float>();
    py = new ArrayList<Float>();
  }

  /**
   * Creates a closed polyline from a filled polygon
   * 
   * @param weight
   * @param fallout
   * @param c
   * @param poly
   */
  public PolyLine(float weight, float fallout, int c, Polygon poly)
  {
    this.weight = weight/2;
    this.fallout = fallout;
    this.c = c;
    this.closed = true;
    recomputeBB = true;

    // Copies the polygon's point lists so that later changes to either shape leave the other
    // alone.
    this.px = (ArrayList<Float>) poly.px.clone();
    this.py = (ArrayList<Float>) poly.py.clone();
  }

  public void addPoint(float x, float y)
  {
    // A point equal to the last one added is skipped, so no zero-length segment is created.
    if (!px.isEmpty() && !py.isEmpty() && x == px.get(px.size()-1) && y == py.get(py.size()-1))
    {
      // Avoid duplicate points
      return;
    }

    px.add(x);
    py.add(y);

    recomputeBB = true;
  }

  public void setPoints(Polygon poly)
  {
    this.px = (ArrayList<Float>) poly.px.clone();
    this.py = (ArrayList<Float>) poly.py.clone();

    recomputeBB = true;
  }

  public BoundingBox getBoundingBox()
  {
    // The box is rebuilt only after a point change. An empty list gets a zero box that is not
    // cached.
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

      // The margin is the half-width plus the fade. For example, weight 2 and fallout 1 widen the
      // box by 2 on each side.
      final float q = weight+fallout;
      
      bb = new AABB(minx-q, miny-q, maxx+q, maxy+q);
      recomputeBB = false;
    }

    return bb;
  }

  public int getColor(float x, float y)
  {
    int s = CSAProcessing.min(px.size(), py.size());
    // With fewer than two points there is no segment, so the pixel gets color(0, 0).
    if (s < 2)
    {
      return CSAProcessing.color(0, 0);
    }

    float d = 10000000000f;
    // An open line checks s-1 segments. A closed one also checks the segment from the last point
    // back to the first, through the modulo below.
    int l = s;
    if (!closed)
    {
      l--;
    }
    for (int i = 0; i < l; i++)
    {
      int j = (i+1)%s;
      
      float d1 = RenderUtils.distanceToLine(
                            x, y, 
                px.get(i), py.get(i),
                px.get(j), py.get(j));

      d = d1 < d? d1 : d;
    }

    // Alpha stays full within the half-width, fades by smoothstep between weight and
    // weight+fallout, and is zero beyond that.
    return RenderUtils.multAlpha(c, 1.f-RenderUtils.smoothstep(d, weight, weight+fallout));
  }

}
