/*
 * Static helpers for the drawables: packed ARGB color arithmetic, smoothstep falloff,
 * point-to-segment distance and an even-odd point-in-polygon test.
 */
package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

public class RenderUtils
{

  /**
   * Composites c2 over c1 using only c2's alpha, and the result is always opaque. For example, c2
   * alpha 128 gives each channel (c1*127 + c2*128)/255.
   */
  public static int blend(int c1, int c2)
  {
    int a1 = c2 >> 24 & 0xFF;
    int a2 = 0xFF - a1;
    int r1 = c1 >> 16 & 0xFF;
    int r2 = c2 >> 16 & 0xFF;
    int g1 = c1 >> 8 & 0xFF;
    int g2 = c2 >> 8 & 0xFF;
    int b1 = c1 & 0xFF;
    int b2 = c2 & 0xFF;
    
    int r = (r1 * a2 + r2 * a1) / 255;
    int g = (g1 * a2 + g2 * a1) / 255;
    int b = (b1 * a2 + b2 * a1) / 255;
    
    return 0xFF000000 + (r << 16) + (g << 8) + b;
  }
  
  /**
   * Wraps a hue into 0..359. For example, -30 becomes 330 and 370 becomes 10.
   */
  public static int modH(int h)
  {
    while (h < 0)
    {
      h += 360;
    }
    return h % 360;
  }
  
  /**
   * Scales the alpha channel of a color.
   * 
   * @param c
   * @param m
   * @return
   */
  public static int multAlpha(int c, float m)
  {
    // Keeps the RGB bits and replaces alpha with floor(alpha*m). For example, alpha 255 and m 0.5
    // give 127.
    int a = c >> 24 & 0xFF;
    a = CSAProcessing.floor(a * m);
    c &= 0x00FFFFFF;
    c += (a << 24);
    return c;
  }
  
  
  /**
   * Returns 0 below edge0, 1 at or above edge1, and a cubic ease in between. For example, x 1.5
   * with edges 1 and 2 gives 0.5.
   */
  public static float smoothstep(float x, float edge0, float edge1)
  {
    // Scale, and clamp x to 0..1 range
    if (x < edge0)
    {
      return 0;
    }
    if (x >= edge1)
    {
      return 1;
    }
    x = (x-edge0)/(edge1-edge0);
    // Evaluate polynomial
    return x*x*(3-2*x);
  }

  
  public static float distanceToLine(
                         float x,  float y, 
            float sx, float sy, float ex, float ey)
    {
      final float dx = ex-sx;
      final float dy = ey-sy;
      
      final float prx = x-sx;
      final float pry = y-sy;
      // param is the point's projection onto the segment, as a fraction of the segment's length.
      // Clamping it to 0..1 makes a point beyond either end measure its distance to that endpoint.
      float param = (dx*prx+dy*pry)/(dx*dx+dy*dy);

      // Clamp the projection onto the segment
      param = CSAProcessing.constrain(param, 0f, 1f);
      return CSAProcessing.dist(x, y, 
        sx + param * dx,
        sy + param * dy);
  }
  

  // Even-odd ray casting test
  public static boolean pointInPolygon(float testx, float testy, Float[] vertx, Float[] verty)
  {
    boolean c = false;
    final int nvert = CSAProcessing.min(vertx.length, verty.length);
    // j trails i by one and starts at the last vertex, so every edge, including the closing one,
    // is tested. Each edge that a rightward ray from the test point crosses flips c.
    for (int i = 0, j = nvert-1; i < nvert; j = i++)
    {
      if (((verty[i] > testy) != (verty[j] > testy)) &&
        (testx < (vertx[j]-vertx[i]) * (testy-verty[i]) / (verty[j]-verty[i]) + vertx[i]))
      {
        c = !c;
      }
    }
    return c;
  }
  
  
  
}
