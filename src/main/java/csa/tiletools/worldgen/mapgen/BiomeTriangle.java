/*
 * Colours points by biome over one triangle whose corners carry elevation, moisture and a coast
 * flag. The constructor precomputes edge vectors and their dot products for barycentric solving,
 * plus a bounding box widened by fallout. getColor takes the point's barycentric weights or,
 * outside the triangle, the weights of the nearest edge point and its distance. It interpolates
 * the corner values, perturbs them with noise, picks a biome colour through MapGen, and fades
 * alpha over the fallout margin. The bary fields are scratch state, so concurrent getColor calls
 * on one instance would mix results.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.miny.render.BB.AABB;
import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.miny.render.Drawable;
import csa.tiletools.worldgen.mapgen.miny.render.RenderUtils;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;
import csa.tiletools.worldgen.mapgen.processing.CSAVector;

public class BiomeTriangle extends Drawable
{
  
  float fallout;
  AABB bb;
  CSAVector p0, p1, p2;
  CSAVector u, v;  
  /**
   * bary0..2 are written by getBarycentricCoordinates or distanceFromEdges and read by
   * interpolate; uu, vv, uv and den are fixed at construction.
   */
  float bary0, bary1, bary2, uv, uu, vv, den;
  /**
   * c0..c2 hold the coast flags as 1 or 0 so they can be interpolated like elevation and moisture.
   */
  float e0, e1, e2, m0, m1, m2, c0, c1, c2;
  boolean water, ocean;
  
  // The height at which the biome distribution
  // starts breaking around the coast line.
  float noiseDist;
  
  // 1 / (Distance at which one coherent noise
  // pattern ends)
  float noiseScale;


  // Object for keeping the data
  // required to compute the biome and color at any
  // point inside it.
  public BiomeTriangle(
    float fallout,

    CSAVector p0,
    CSAVector p1,
    CSAVector p2,

    float e0,
    float e1,
    float e2,
    float m0,
    float m1,
    float m2,

    boolean water,
    boolean ocean,

    boolean c0,
    boolean c1,
    boolean c2,

    float noiseDist,
    float noiseScale
  )
  {
    this.fallout = fallout;
  
    this.p0 = p0;
    this.p1 = p1;
    this.p2 = p2;
  
    this.e0 = e0;
    this.e1 = e1;
    this.e2 = e2;

    this.m0 = m0;
    this.m1 = m1;
    this.m2 = m2;

    this.water = water;
    this.ocean = ocean;
    
    this.c0 = c0 ? 1f : 0f;
    this.c1 = c1 ? 1f : 0f;
    this.c2 = c2 ? 1f : 0f;
    
    this.noiseDist = noiseDist;
    this.noiseScale = noiseScale;
    
    float xmin = p0.x;
    float xmax = p0.x;
    float ymin = p0.y;
    float ymax = p0.y;
    
    if (p1.x < xmin) 
      xmin = p1.x;
    if (p1.x > xmax) 
      xmax = p1.x;
    if (p1.y < ymin) 
      ymin = p1.y;
    if (p1.y > ymax) 
      ymax = p1.y;      
    
    if (p2.x < xmin) 
      xmin = p2.x;
    if (p2.x > xmax) 
      xmax = p2.x;
    if (p2.y < ymin) 
      ymin = p2.y;
    if (p2.y > ymax) 
      ymax = p2.y;      
    
    // Widening by fallout on each side keeps points in the fade margin outside the triangle inside
    // the box.
    bb = new AABB(xmin - fallout, 
                  ymin - fallout, 
                  xmax + fallout,
                  ymax + fallout);
    
    u = CSAVector.sub(p1, p0);
    v = CSAVector.sub(p2, p0);
    uu = u.dot(u);
    vv = v.dot(v);
    uv = u.dot(v);
    // For p0 = (0,0), p1 = (1,0), p2 = (0,1): uu = 1, vv = 1, uv = 0, so den = -1; den is zero
    // when the corners are collinear.
    den = uv * uv - uu * vv;
  }
  
  @Override
  public BoundingBox getBoundingBox() 
  {
    return bb;
  }

  boolean getBarycentricCoordinates(CSAVector p)
  {
    // Unstable
    if (CSAProcessing.abs(den) < 1e-10)
      return false;

    CSAVector w = CSAVector.sub(p, p0);
    float wu = w.dot(u);
    float wv = w.dot(v);
    // With the unit triangle above and p = (0.25, 0.5): wu = 0.25, wv = 0.5, bary2 = 0.5, bary1 =
    // 0.25, bary0 = 0.25, which rebuilds p.
    bary2 = (uv * wu - uu * wv) / den;
    if (bary2 < 0 || bary2 > 1) 
      return false;
    bary1 = (uv * wv - vv * wu) / den;
    if (bary1 < 0 || bary2 + bary1 > 1) 
      return false;
    bary0 = (float)(1.0 - bary2 - bary1);
      
    return true;
  }  
  
  /**
   * Projects p onto each edge, clamped to the segment, and keeps the nearest; the weights place
   * that nearest point on its edge. For the unit triangle and p = (0.5, -1), the first edge wins
   * with d = 1 and weights 0.5, 0.5, 0.
   */
  float distanceFromEdges(CSAVector p)
  {
    // Distance with the first edge segment.
    CSAVector ve = CSAVector.sub(p1, p0);
    CSAVector vp = CSAVector.sub(p, p0);
    float r = ve.dot(vp) / ve.dot(ve);
    r = CSAProcessing.constrain(r, 0f, 1f);
    CSAVector tp = CSAVector.add(p0, CSAVector.mult(ve, r));
    float d = CSAVector.sub(tp, p).mag();
    
    bary0 = 1 - r;
    bary1 = r;
    bary2 = 0;
    
    // Distance with second edge segment.
    ve = CSAVector.sub(p2, p0);
    r = ve.dot(vp) / ve.dot(ve);
    r = CSAProcessing.constrain(r, 0f, 1f);
    tp = CSAVector.add(p0, CSAVector.mult(ve, r));
    float td = CSAVector.sub(tp, p).mag();
    // The strict comparison keeps the earlier edge on ties.
    if (td < d)
    {
      d = td;
      
      bary0 = 1 - r;
      bary1 = 0;
      bary2 = r;      
    }    
    
    // Distance with third edge segment.
    ve = CSAVector.sub(p2, p1);
    vp = CSAVector.sub(p, p1);    
    r = ve.dot(vp) / ve.dot(ve);
    r = CSAProcessing.constrain(r, 0f, 1f);
    tp = CSAVector.add(p1, CSAVector.mult(ve, r));
    td = CSAVector.sub(tp, p).mag();
    if (td < d)
    {
      d = td;
      
      bary0 = 0;
      bary1 = 1 - r;
      bary2 = r;     
    }
    
    return d;
  }

  float interpolate(float v0, float v1, float v2)
  {
    return v0 * bary0 + v1 * bary1 + v2 * bary2;
  }

  @Override
  public int getColor(float x, float y)
  {
    CSAVector p = new CSAVector(x, y);
    // d stays 0 for points inside the triangle.
    float d = 0;
    if (!getBarycentricCoordinates(p))
      d = distanceFromEdges(p);
    
    float elevation = interpolate(e0, e1, e2);
    float moisture = interpolate(m0, m1, m2);
    float coast = interpolate(c0, c1, c2);

    // Apply coherent noise to obtain irregular biome boundaries.
    elevation += noiseDist * (CSAProcessing.noise(0f, y * noiseScale, x * noiseScale) * 2f - 1f);
    moisture += noiseDist * (CSAProcessing.noise(x * noiseScale, 0f, y * noiseScale) * 2f - 1f);
    coast += noiseDist * (CSAProcessing.noise(x * noiseScale, y * noiseScale, 0f) * 2f - 1f);

    // coast counts only above 0.7; with two coast corners at the centroid the interpolated value
    // is 2/3 ≈ 0.67, so it depends on the noise.
    int c =
    MapGen.MG.map.biomesColor
    [
      MapGen.getBiome(elevation, moisture, water, ocean, coast > 0.7)
    ];

    // Alpha is scaled by one minus a smoothstep of the edge distance over 0..fallout, matching the
    // margin added to the bounding box.
    return RenderUtils.multAlpha(c, 1f - RenderUtils.smoothstep(d, 0f, fallout));
  }  
}
