/*
 * Exercises the particle engine end to end. A static setup points Global.mBaseDir at a temporary
 * folder and writes two solid 4x4 PNGs there, which particles then load by file name. Each engine
 * test builds emitters or particles from data(), starts the engine on the Swing event thread,
 * waits on the listener, polls the particle list or steps update() by hand, then renders and
 * checks pixels of getCurrentImage(). The two XML tests save ParticleData and ParticleEngineData
 * and load them back. The base directory is static, so it is restored after all tests, and every
 * engine test resets Particle's cache first.
 */
package csa.tiletools.particle;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParticleEngineTest
{
    /**
     * Being static, this folder is created once for the whole class, so the PNGs written in
     * images() are there for every test.
     */
    @TempDir
    static Path mDir;
    /**
     * Base directory in force before these tests, put back by restore() so later test classes see
     * it unchanged.
     */
    static String mOldBaseDir;

    @BeforeAll
    static void images() throws Exception
    {
        mOldBaseDir = Global.mBaseDir;
        // The separator is appended because png() builds its path by plain string concatenation
        // onto mBaseDir.
        Global.mBaseDir = mDir + File.separator;
        png("red.png", 0xffff0000);
        // Alpha 0x80 with red 0x40: the additive test relies on two of these adding up to about
        // 0x7f red.
        png("halfred.png", 0x80400000);
    }

    @AfterAll
    static void restore()
    {
        Global.mBaseDir = mOldBaseDir;
    }

    /**
     * Fills a 4x4 ARGB image with one colour and writes it as PNG under the current base
     * directory.
     */
    static void png(String name, int argb) throws Exception
    {
        BufferedImage i = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) i.setRGB(x, y, argb);
        ImageIO.write(i, "png", new File(Global.mBaseDir + name));
    }

    /**
     * Particle data that emits one particle per tick with life 1; its name p<id> is also the key
     * the XML loader returns it under.
     */
    static ParticleData data(int id, String image, int x, float fade, boolean additive)
    {
        ParticleData d = new ParticleData();
        d.setName("p" + id);
        d.setEmitterID(id);
        d.setParticleImageName(image);
        d.setGenerateEachTick(1);
        d.setLife(1);
        d.setEmitPositionX(x);
        // Y takes x as well, so each particle sits on the diagonal and one pixel check such as
        // (11,11) covers both axes.
        d.setEmitPositionY(x);
        d.setFade(fade);
        d.setcolorAdditive(additive);
        return d;
    }

    /**
     * A 32x32 canvas with tick resolution 10; a test that steps the engine by hand raises this
     * value instead.
     */
    static ParticleEngineData engineData()
    {
        ParticleEngineData e = new ParticleEngineData();
        e.setName("engine");
        e.setWidth(32);
        e.setHeight(32);
        e.setTickResolution(10);
        return e;
    }

    static void onEdt(Runnable r) throws Exception
    {
        // invokeAndWait blocks until the runnable has finished on the event thread and rethrows
        // anything it threw wrapped, so assertions inside still fail the test.
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    void startedEngineTellsListenerAndRendersEmittedParticles() throws Exception
    {
        Particle.resetCache();
        // The count of three means the engine has called back three times before the image is
        // sampled.
        CountDownLatch told = new CountDownLatch(3);
        ParticleEngine engine = new ParticleEngine(engineData(), eng -> told.countDown());
        ParticleEmitter emitter = new ParticleEmitter(data(1, "red.png", 10, 0, false));
        emitter.setParticleEngine(engine);
        engine.addParticle(emitter);
        onEdt(engine::start);
        assertTrue(told.await(5, TimeUnit.SECONDS));
        BufferedImage[] shown = new BufferedImage[1];
        onEdt(() -> { assertTrue(engine.render()); shown[0] = engine.getCurrentImage(); });
        // An emitter at 10 puts red at (11,11), while the corner (0,0) shows the opaque black
        // background.
        assertEquals(0xffff0000, shown[0].getRGB(11, 11));
        assertEquals(0xff000000, shown[0].getRGB(0, 0));
        onEdt(engine::stop);
        // Stopping empties the particle list and drops the current image.
        assertTrue(engine.particles.isEmpty());
        assertNull(engine.getCurrentImage());
    }

    @Test
    void additiveParticlesAddUpAndAFadingParticleDies() throws Exception
    {
        Particle.resetCache();
        // Both caches are cleared so the emitter cache size of 1 asserted below reflects this test
        // alone.
        ParticleEmitter.clearCache();
        ParticleEngine engine = new ParticleEngine(engineData(), eng -> {});
        // Fade 51 makes this particle die during the wait below; the two others use fade 0 and
        // stay.
        Particle fading = new Particle(data(2, "red.png", 20, 51, false));
        engine.addParticle(fading);
        // Two identical additive half-alpha particles at 4 overlap exactly, so their colours add
        // up at (5,5).
        engine.addParticle(new Particle(data(3, "halfred.png", 4, 0, true)));
        engine.addParticle(new Particle(data(3, "halfred.png", 4, 0, true)));
        onEdt(engine::start);
        // Polls every 10 ms, for at most five seconds, until the fading particle has left the
        // list.
        long end = System.currentTimeMillis() + 5000;
        while (engine.particles.contains(fading) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertFalse(engine.particles.contains(fading));
        assertEquals(1, ParticleEmitter.getCacheSize());
        BufferedImage[] shown = new BufferedImage[1];
        onEdt(() -> { engine.render(); shown[0] = engine.getCurrentImage(); });
        int red = (shown[0].getRGB(5, 5) >> 16) & 0xff;
        assertTrue(red >= 0x7c && red <= 0x80, "two half-alpha 0x40 reds add to ~0x7f, got " + red);
        // The spot of the dead particle at 20 is back to the black background.
        assertEquals(0xff000000, shown[0].getRGB(21, 21));
        onEdt(engine::stop);
    }

    @Test
    void particleDataSavesAndLoadsThroughXml()
    {
        // The image name contains an ampersand, which the XML writer must escape and the reader
        // must turn back.
        ParticleData d = data(7, "a&b.png", 3, 0.5f, true);
        d.setstartColor(0xff102030);
        assertTrue(ParticleData.saveCollectionAsXML("pd.xml", List.of(d)));
        // The loaded map is keyed by name, here p7 as set by data().
        ParticleData l = ParticleData.getHashMapFromXML("pd.xml").get("p7");
        assertEquals("a&b.png", l.getParticleImageName());
        assertEquals(0.5f, l.getFade());
        assertTrue(l.getcolorAdditive());
        assertEquals(0xff102030, l.getstartColor());
        assertEquals(7, l.getEmitterID());
    }

    @Test
    void particleEngineDataSavesAndLoadsThroughXml()
    {
        ParticleEngineData e = engineData();
        // Emitter names are stored as a list and must come back in the same order.
        e.setEmitters(new Vector<String>(List.of("fire", "smoke")));
        assertTrue(ParticleEngineData.saveCollectionAsXML("ped.xml", List.of(e)));
        ParticleEngineData l = ParticleEngineData.getHashMapFromXML("ped.xml").get("engine");
        assertEquals(List.of("fire", "smoke"), l.getEmitters());
        assertEquals(32, l.getWidth());
        assertEquals(10, l.getTickResolution());
    }

    /** A particle whose picture is missing is updated without a crash, and once the last particle has
     *  faded out the front image shows the cleared background again. */
    @Test
    void missingPictureAndLastFadedParticleLeaveAClearedCanvas() throws Exception
    {
        Particle.resetCache();
        ParticleEngineData e = engineData();
        e.setTickResolution(60000); // updated and rendered by hand below
        ParticleEngine engine = new ParticleEngine(e, eng -> {});
        // Both particles use fade 128; the second names a picture that was never written, so
        // update and render must cope without it.
        engine.addParticle(new Particle(data(4, "red.png", 10, 128, false)));
        engine.addParticle(new Particle(data(5, "missing.png", 20, 128, false)));
        int[] shown = new int[2];
        onEdt(() -> {
            engine.start();
            try
            {
                // First manual step: the particles are alive, so red shows at (11,11).
                assertTrue(engine.update());
                assertTrue(engine.render());
                shown[0] = engine.getCurrentImage().getRGB(11, 11);
                // The second update leaves no particles, and the render after it must clear the
                // old red.
                assertTrue(engine.update());
                assertTrue(engine.particles.isEmpty());
                assertTrue(engine.render());
                shown[1] = engine.getCurrentImage().getRGB(11, 11);
            }
            finally
            {
                // Stop runs even when an assertion fails, so the engine does not keep running into
                // later tests.
                engine.stop();
            }
        });
        assertNotEquals(0xff000000, shown[0]);
        assertEquals(0xff000000, shown[1]);
    }
}
