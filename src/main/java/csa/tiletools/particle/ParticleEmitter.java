/*
 * Emitter particle that adds a new particle to its ParticleEngine once every mGenerateEachTick
 * updates, taking particles from a static pool of recycled particles shared by all emitters.
 */
package csa.tiletools.particle;

import java.awt.Dimension;
import java.util.Vector;

public class ParticleEmitter extends Particle {
  static Vector<Particle> particlesCache = new Vector<Particle>();

  int emitAngle;
  int currentTickCount = 0;
  ParticleEngine engine;

  Dimension getCurrentEmitStartPositon() {
    return null;
  }

  public ParticleEmitter(ParticleData config) {
    super(config);
  }

  public void setParticleEngine(ParticleEngine e) {
    engine=e;
  }

  public static void clearCache() {
    particlesCache.clear();
  }

  public static int getCacheSize() {
    return particlesCache.size();
  }

  /**
   * Reuses the oldest cached particle after re-initialising it with config, or builds a new one
   * when the pool is empty.
   */
  public static Particle getParticle(ParticleData config) {
    if (particlesCache.isEmpty()) {
      return new Particle(config);
    }
    Particle p = particlesCache.remove(0);
    p.init(config);
    return p;
  }

  public static void cacheParticle(Particle p) {
    if (p instanceof ParticleEmitter) return; // do not recycle emitter
    particlesCache.addElement(p);
  }


  /**
   * An emitter never expires.
   */
  public boolean isActive() {
    return true;
  }

  public boolean update() {
    // A zero interval turns emission off and keeps the modulo below from dividing by zero.
    if (config.mGenerateEachTick==0) return false;
    //update current tick (or restart on gen..)
    currentTickCount = (currentTickCount+1) % config.mGenerateEachTick;

    // With an interval of 3 the count runs 1, 2, 0, so a particle is emitted on every third call.
    if (!(currentTickCount==0)) {
      return false;
    }

    // recycle a particle
    Particle p = getParticle(config);

    // setParticleEngine must have been called before the first emission.
    engine.addParticle(p);
    return true;
  }

}
