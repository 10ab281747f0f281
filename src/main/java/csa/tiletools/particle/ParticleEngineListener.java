/*
 * Callback receiving the ParticleEngine that was updated.
 */
package csa.tiletools.particle;

public interface ParticleEngineListener
{
   public void  updated(ParticleEngine eng);
}
