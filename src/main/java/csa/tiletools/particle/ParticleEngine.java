/*
 * Runs a particle simulation on a timer and renders it into alternating offscreen images. start
 * allocates the buffers and schedules a callback that calls update and, when anything changed,
 * notifies listeners. update advances every particle, lets emitters insert new ones and hands
 * inactive ones to the emitter cache. It also sets needsRender, which render consumes, so render
 * draws only after a change and then swaps the drawn image to the front for getCurrentImage. stop
 * cancels the callback and drops particles and buffers.
 */
package csa.tiletools.particle;

import csa.gui.TimingTriggerer;
import csa.gui.TriggerCallback;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class ParticleEngine {

  public static int PE_FIX_SIZE_MODE = 1;
  public static int PE_CALS_SIZE_MODE = 2;

  public static int PE_UPDATE_MODE_TIMER = 0;
  public static int PE_UPDATE_MODE_MANUAL = 1;

  public static int PARTICLE_TEXTURE = 0;

  ParticleEngineData config;

  Color background = Color.black;
  int width;
  int height;
  boolean needsRender=true;



  int mode = PE_FIX_SIZE_MODE;


  TriggerCallback tt;
  boolean started = false;

  TimingTriggerer timer = TimingTriggerer.getTimer();


  /**
   * Slots 0 and 1 alternate as front and work image, with currentImage naming the front; slot 2 is
   * the additive plane, which is composited onto the work image when any particle is additive.
   */
  BufferedImage image[] = new BufferedImage[3]; // double buffer + additiveplane
  int currentImage = 0;

  private Vector<ParticleEngineListener> mParticleEngineListener = new Vector<ParticleEngineListener>();
  /**
   * Removing first keeps a listener from being registered twice.
   */
  public void addParticleEngineListener(ParticleEngineListener listener) {
    mParticleEngineListener.removeElement(listener);
    mParticleEngineListener.addElement(listener);
  }
  public void removeParticleEngineListener(ParticleEngineListener listener) {
    mParticleEngineListener.removeElement(listener);
  }
  public void fireParticleEngineUpdated() {
    for (int i=0; i<mParticleEngineListener.size(); i++) {
      mParticleEngineListener.elementAt(i).updated(this);
    }
  }

  Vector<Particle> particles = new Vector<Particle>();


  private ParticleEngine() {
  }

  public ParticleEngine(ParticleEngineData c, ParticleEngineListener listener) {
    config = c;
    width=config.mWidth;
    height=config.mHeight;
    addParticleEngineListener(listener);
  }

  public void start() {
    image[0] = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    image[1] = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    image[2] = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    started = true;
    timer.setResolution(10);
    // Any earlier callback is removed so that a second start does not leave two callbacks
    // rescheduling themselves.
    if (tt!=null) {
      timer.removeTrigger(tt);
      tt=null;
    }
    // The callback re-adds itself after each run only while started is true, so stop ends the
    // cycle by clearing that flag and removing the trigger.
    tt = new TriggerCallback() {
      public void doIt(int state, Object data) {
        if (update()) fireParticleEngineUpdated();

        // reschedule
        if (started)
          timer.addTrigger(tt,config.mTickResolution,0,null);
      }
    };
    timer.addTrigger(tt,config.mTickResolution,0,null);
  }

  public void stop() {
    timer.removeTrigger(tt);
    tt=null;
    started = false;
    // Particles are dropped without going to the emitter cache; with the buffers nulled,
    // getCurrentImage returns null until start runs again.
    particles.clear();
    image[0] = null;
    image[1] = null;
    image[2] = null;
  }

  public void addParticle(Particle p) {
    particles.insertElementAt(p,0);
  }

  /**
   * Updates all particles.
   * @return true if something changed
   */
  public boolean update() {
    if (!started) return false;

    // update all particles : recycle if they don't exist any more
    boolean updated=false;
    // Runs from the end because addParticle inserts at index 0 and a removal shifts only later
    // elements.
    for (int i=particles.size()-1; i>=0; i--) {
      Particle p = particles.elementAt(i);
      // update is called on its own line so that the OR below never short-circuits it away.
      boolean updatedThis = p.update();
      updated = updated || updatedThis;
      // emitter - since new ones can be added, increase loop
      if (p instanceof ParticleEmitter) {
        // Trace: with [A, E, B], E at index 1 adds P, giving [P, A, E, B]; resetting i to 2 makes
        // the next steps visit A and then P, whereas keeping i at 1 would move on to index 0 and
        // skip A this tick.
        i=particles.indexOf(p);
      }
      if (!p.isActive()) {
        particles.remove(p);
        ParticleEmitter.cacheParticle(p);
      }
    }
    if (updated) needsRender = true;
    return updated;
  }

  public BufferedImage getCurrentImage() {
    return image[currentImage];
  }

  public boolean render() {
    if (!started) return false;
    if (!needsRender) {
      return false;
    }
    boolean changed = false;
    // FIXED MODE
    if (mode == PE_FIX_SIZE_MODE) {
      // are there any particles we need an additive buffer for?
      boolean hasAdditiveRendering = false;
      // A single additive particle switches the whole frame to drawing through the additive plane.
      for (int i=particles.size()-1; i>=0; i--) {
        Particle p = particles.elementAt(i);
        if (p.config.mcolorAdditive) {
          hasAdditiveRendering=true;
        }
      }

      // clear the canvas
      resetRendererFM(hasAdditiveRendering);
      // render existing particles
      // Swap Images and render
      for (int i=particles.size()-1; i>=0; i--) {
        Particle p = particles.elementAt(i);

        // Emitters are not drawn. Index 0 holds the newest particle and is drawn last, so newer
        // particles land on top.
        if (!(p instanceof ParticleEmitter)) {
          boolean rendered=false;
          if (hasAdditiveRendering) {
            rendered = renderOneParticleFMAdditive(p);
          } else {
            rendered = renderOneParticleFM(p);
          }

          changed = changed || rendered;
        }
      }
      // if it rendered something, put to plane
      if (changed) {
        if (hasAdditiveRendering) {
          // add backbuffer
          BufferedImage work = image[(currentImage+1)%2];

          Graphics2D g2 = (Graphics2D)work.getGraphics();
          g2.drawImage(image[2],0,0,null);
        }
      }
      // swap workplane to front, also when nothing was drawn, so the cleared canvas replaces the
      // last particles
      currentImage =  (currentImage + 1) % 2;
      changed = true;

    }
    // In a mode other than PE_FIX_SIZE_MODE nothing is drawn and false is returned, yet
    // needsRender is still cleared.
    needsRender=false;
    return changed;
  }

  void resetRendererFM(boolean hasAdditiveRendering) {
    // clear the canvas
    BufferedImage work = image[(currentImage+1)%2];

    Graphics2D graphics = (Graphics2D)work.getGraphics();
    graphics.setColor(background);
    graphics.fillRect(0,0,width,height);

    // clear additive plane?
    if (hasAdditiveRendering) {
      BufferedImage addplane = image[2];
      Graphics2D g2 = (Graphics2D)addplane.getGraphics();
      // The Clear composite makes every pixel fully transparent whatever colour is set, so the
      // plane contributes nothing where no particle lands.
      g2.setComposite(AlphaComposite.Clear);
      g2.setColor(background);
      g2.fillRect(0,0,width,height);
      g2.setComposite(AlphaComposite.SrcOver);
    }
  }

  /**
   * Renders on the last image plane
   * @param p
   * @return
   */
  boolean renderOneParticleFM(Particle p) {
    // check if we have to render it at all(oob)
    if (oob(p)) {
      return false;
    }

    // render last image plane
    BufferedImage work = image[(currentImage+1)%2];

    Graphics2D g2 = (Graphics2D)work.getGraphics();
    g2.drawImage(p.getCurrentRendering(),(int)p.xD,(int)p.yD,null);

    return true;
  }

  boolean renderOneParticleFMAdditive(Particle p) {
    if (oob(p)) {
        return false;
    }
    BufferedImage addplane = image[2];
    BufferedImage addImage = p.getCurrentRendering();
    // Non-additive particles are drawn over the plane normally, in a frame that uses the additive
    // plane.
    if (!p.config.mcolorAdditive) {
      Graphics2D g2 = (Graphics2D)addplane.getGraphics();
      g2.drawImage(p.getCurrentRendering(),(int)p.xD,(int)p.yD,null);
      return true;
    }
    for (int y=0; y<p.height; y++) {
      int yy = (int)p.yD+y;
      if (yy<0 || yy>=height) continue;
      for (int x=0; x<p.width; x++) {
        int xx = (int)p.xD+x;
        if (xx<0 || xx>=width) continue;
        int addy = addImage.getRGB(x,y);

        // FIXME: see below - if there is no black, transparency is reset?
        if ((addy&0xff000000) == 0) continue;
        // Pixels with zero alpha (checked above) or pure black colour add nothing to the sum and
        // are skipped.
        if ((addy&0x00ffffff) == 0) continue;
        // color already there, add!, render
        int source = addplane.getRGB(xx,yy);
        // An opaque white destination pixel is already saturated and is left unchanged.
        if (source!=0xffffffff) {
          // color fill
          int a = ((source>>24)&0xff) + ((addy>>24)&0xff);
          int r = ((source>>16)&0xff) + ((addy>>16)&0xff);
          int g = ((source>>8)&0xff) + ((addy>>8)&0xff);
          int b = ((source)&0xff) + ((addy)&0xff);

                // determine max(r,g,b) and correct if >255 !
          int max = r;
          if (g>max) max = g;
          if (b>max) max = b;
          // correct ... hmm, correct r,g,b or a? - increase alpha?
          if (a<255) {
            // Example: red 200+150=350, green 100+50=150, alpha 100+100=200; max is 350, f is
            // about 0.729, and the compound assignments truncate to r=255 and g=109, keeping the
            // hue.
            if (max>255) {
              // correct rgb values proportionally
              float f = 255.0f / max;
              r*=f;g*=f;b*=f;
            }
          } else {
            // Once alpha saturates, colour is scaled against alpha when alpha is larger, so a=300
            // and r=150 give f=0.85 and r=127; otherwise the channels are simply capped at 255.
            if (max<a) {max=a;
              // correct rgb values proportionally
              float f = 255.0f / max;
              r*=f;g*=f;b*=f;
            }
            // fix alpha
            a=255;
            if (r>255) r=255;
            if (g>255) g=255;
            if (b>255) b=255;
          }

          // Repacks into ARGB; at this point every component lies within 0 to 255.
          int c = (b) | (g<<8) | (r<<16) | (a<<24);
          addplane.setRGB(xx,yy,c);
        }

      }
    }




    return true;
  }

  boolean oob(Particle p) {
    int x = (int)p.xD;
    int y = (int)p.yD;
    // A particle counts as out of bounds only when it lies wholly outside the canvas.
    if (x>width) return true;
    if (y>height) return true;
    // With x=-20 and width 16 the right edge is at -4, so the particle is skipped.
    if (x+p.width<0) return true;
    if (y+p.height<0) return true;
    return false;
  }
}
