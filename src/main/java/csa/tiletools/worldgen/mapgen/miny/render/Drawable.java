package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;

import processing.core.PConstants;

/**
 * Provides the base for all objects which can be drawn using a {@link Renderer}
 */

public class Drawable
{
  
  /**
   * Set only through setRenderer and null until then.
   */
  protected Renderer _parent;
  
  /**
   * The blend mode to use when rendering this object.
   */
  public int blendMode = PConstants.BLEND;
  
  /**
   * The renderer provides a reference to the {@link Renderer} for 
   * convenience so that additional objects which hang off this super class 
   * like triangulations can be connected to the current renderer, but it's 
   * not mandatory to use it.
   * 
   * @param renderer
   */
  public void setRenderer(Renderer renderer)
  {
    _parent = renderer;
  }
  
  /**
   * The defaults return colour 0 and a null bounding box; subclasses override both to be drawn.
   */
  public int getColor(float x, float y)
  {
    // Please override me!
    return 0;
  }
  
  
  /**
   * Gets the bounding box.
   * 
   * @return a bounding box or null
   */
  public BoundingBox getBoundingBox()
  {
    // Please override me!
    return null;
  }

  
}
