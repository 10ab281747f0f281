package csa.tiletools.particle;

import csa.gui.ImageCache;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Random;

public class Particle {
	/**
	 * particle config (a clone of the given one)
	 */
	ParticleData config;
	/**
	 * rendered images per emitter id, keyed by fade/color/rotation state
	 */
	public static HashMap<String,HashMap> cachePerId = new HashMap<String,HashMap>();
	int drawMode = ParticleEngine.PARTICLE_TEXTURE;
	int height; // texture size
	int width; // texture size
	float xD, yD; // for the counters
	/**
	 * for the lifeTime counter
	 */
	float lifeNow;
	/**
	 * counter [0..255] transparency (fade out)
	 */
	float alphaFadeNow;
	/**
	 * current rotate angle
	 */
	float rotateAngleNow;
	/**
	 * current tint color 
	 */
	int colorNow;
	/**
	 * original texture used for the particle rendering
	 */
	private BufferedImage orgTexture;
	private String currentKey;
	HashMap<String, BufferedImage> cache;
	
	public static void resetCache() {
		cachePerId.clear();
	}

	/**
	 * Particles that still hold this map see it emptied.
	 */
	public static void resetCache(String id) {
		HashMap<String, BufferedImage> cache = cachePerId.get(id);
		if (cache != null)
			cache.clear();
		cachePerId.remove(id);
	}
	
	public Particle(ParticleData c) {
		config = cloneConfig(c);
		init();
	}
	
	public boolean isActive() {
		if (lifeNow <= 0)
			return false;
		return true;
	}

	public boolean update() {
		yD -= config.mStartVelocity1;
		float opacity = 1;
				
		// Only a finished fade ends the particle here. A step of 51 gives opacity 0.8 after one
		// update and ends the particle after five. Without a fade, lifeNow stays as init set it.
		if (config.mFade > 0.0f) {
			alphaFadeNow = alphaFadeNow + config.mFade;
			if (alphaFadeNow > 255)
				alphaFadeNow = 255; 
			if (alphaFadeNow == 255) {
				opacity = 0;
				lifeNow = 0;
			} else {
				opacity = (255-alphaFadeNow) / 255;
			}
		}
		
		// rotate
		rotateAngleNow = (rotateAngleNow + config.mRotate) % 360; 

		// PROCESS IMAGE
		currentKey = "" + (int)alphaFadeNow + "_" + colorNow + "_" + (int)rotateAngleNow;
		// Without a texture there is nothing to render; getCurrentRendering then gives null.
		if (orgTexture == null || cache.containsKey(currentKey)) return true;
		
		BufferedImage usedTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D)usedTexture.getGraphics();
		
		// apply the fade
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_ATOP,opacity));
		g2.drawImage(orgTexture,0,0,null);
		g2.setComposite(AlphaComposite.SrcOver);
		// apply the color tint
		if (config.mUseTint) {
			// SrcAtop paints the opaque tint only where the texture already has alpha and keeps
			// that alpha, so the tint replaces the colour rather than blending with it.
			g2.setComposite(AlphaComposite.SrcAtop);
			Color c = new Color(colorNow);
			g2.setColor(c);
			g2.fillRect(0,0,width,height);
			g2.setComposite(AlphaComposite.SrcOver);
		}
		// rotate the image if needed
		if (rotateAngleNow != 0) {
			// The new image keeps width and height, which the engine draws and clips by, and is
			// turned about its own centre. Parts turned outside it are clipped.
			int sizeW = usedTexture.getWidth();
			int sizeH = usedTexture.getHeight();
		    BufferedImage dimg = new BufferedImage(sizeW, sizeH,
		            BufferedImage.TYPE_INT_ARGB);
		    Graphics2D g = dimg.createGraphics();
		    double sw = sizeW;
		    double sh = sizeH;
		    g.rotate(Math.toRadians(rotateAngleNow), sw / 2, sh / 2);
		    g.drawImage(usedTexture, null, 0, 0);
		    usedTexture = dimg;
		}		
		
		// Entries stay until resetCache, one for each distinct key.
		cache.put(currentKey, usedTexture);
		return true;
	}

	/**
	 * Before the first update this returns the "org" entry, and null for a particle without a
	 * texture.
	 */
	public BufferedImage getCurrentRendering() {
		return cache.get(currentKey);
	}
	
	/**
	 * use a clone of the given config for initialization
	 * @param c
	 */
	public void init(ParticleData c) {
		config = cloneConfig(c);
		init();
	}		
	
	private void init() {
		currentKey = "org";
		orgTexture = ImageCache.getImageCache().getImage(config.mParticleImageName);
		if (orgTexture != null) {
			// One map is shared by all particles of an emitter id, and its "org" entry is the
			// texture of the particle that created it.
			cache = cachePerId.get(""+config.mEmitterID);
			if (cache == null) {
				cache = new HashMap<String, BufferedImage>();
				cache.put(currentKey, orgTexture);
				cachePerId.put(""+config.mEmitterID, cache);
			}
			height = orgTexture.getHeight();
			width = orgTexture.getWidth();
		} else {
			// A missing image gives an empty map of its own and no size, so nothing is drawn.
			cache = new HashMap<String, BufferedImage>();
			height = 0;
			width = 0;
		}

		// put entry random else only x
		if (config.mEmitPositionXRandom) {
			Random r = new Random();
			// nextInt needs a positive bound and returns 0..bound-1, so 100 yields 0..99.
			xD = r.nextInt(config.mEmitPositionX);
		} else {
			xD = config.mEmitPositionX;
		}
		// put entry random
		if (config.mEmitPositionYRandom) {
			Random r = new Random();
			yD = r.nextInt(config.mEmitPositionY);
		} else {
			yD = config.mEmitPositionY;
		}
		
		lifeNow = config.mLife;
		alphaFadeNow = 0; // fully opaque at start
		rotateAngleNow = 0;	
		colorNow = config.mstartColor;
	}
	
	/**
	 * Every field must be copied here. A field left out gets its default value in every particle.
	 */
	public static ParticleData cloneConfig(ParticleData c) {
		ParticleData nc = new ParticleData();
		nc.mClass = c.mClass;
		nc.mName = c.mName;
		nc.mEmitterName = c.mEmitterName;
		nc.mEmitterID = c.mEmitterID;
		nc.mGenerateEachTick = c.mGenerateEachTick;
		nc.mFade = c.mFade;
		nc.mRotate = c.mRotate;
		nc.mPositionX = c.mPositionX;
		nc.mPositionY = c.mPositionY;
		nc.mWidth = c.mWidth;
		nc.mHeight = c.mHeight;
		nc.mLife = c.mLife;
		nc.mLifeReduce = c.mLifeReduce;
		nc.mEmitPositionX = c.mEmitPositionX;
		nc.mEmitPositionY = c.mEmitPositionY;
		nc.mEmitPositionXRandom = c.mEmitPositionXRandom;
		nc.mEmitPositionYRandom = c.mEmitPositionYRandom;
		nc.mUseTint = c.mUseTint;
		nc.mstartColor = c.mstartColor;
		nc.mendColor = c.mendColor;
		nc.mcolorAdditive = c.mcolorAdditive;
		nc.mParticleImageName = c.mParticleImageName;
		nc.mParticleEmitterName = c.mParticleEmitterName;
		nc.mStartVelocity1 = c.mStartVelocity1;
		nc.mStartVelocity2 = c.mStartVelocity2;
		nc.mStartAngle1 = c.mStartAngle1;
		nc.mStartAngle2 = c.mStartAngle2;
		nc.mAccelerationX = c.mAccelerationX;
		nc.mAccelerationY = c.mAccelerationY;
		nc.mtangentialAcceleration = c.mtangentialAcceleration;
		nc.mradialAcceleration = c.mradialAcceleration;
		return nc;
	}

}
