/*
 * Drawable for a straight line segment whose coverage fades with a pixel's distance from the
 * segment.
 */
package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.miny.render.BB.LineBB;

public class Line extends Drawable
{

  float px1, px2, py1, py2, weight, fallout;
  int c;
  LineBB bb;

  public Line(float px1, float py1, float px2, float py2, float weight, float fallout, int c)
  {
    this.px1 = px1;
    this.py1 = py1;
    this.px2 = px2;
    this.py2 = py2;
    // The stored weight is a half-width. Pixels within it keep full alpha, and alpha then falls by
    // smoothstep to zero over the next fallout units. That same sum of half-width and fallout is
    // the margin of the bounding box.
    this.weight = weight/2;
    this.fallout = fallout;
    this.c = c;
    bb = new LineBB(this.px1, this.py1, this.px2, this.py2, this.weight+this.fallout);

  }

  public int getColor(float x, float y)
  {
    float d = RenderUtils.distanceToLine(x, y, px1, py1, px2, py2);
    return RenderUtils.multAlpha(c, 1.f-RenderUtils.smoothstep(d, weight, weight+fallout));
  }

  public BoundingBox getBoundingBox()
  {
    return bb;
  }

}
