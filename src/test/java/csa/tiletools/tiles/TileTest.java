/*
 * Checks that tiles load frame images from a tile pool that is saved to and reloaded from a
 * temporary base directory, that they scale images and offsets, and that they animate while
 * displayed. It also checks that shallow clones follow a parent's new scale and that saves which
 * cannot be written report false. Global.mBaseDir is static shared state, so each test points it
 * at its own location, and the AfterEach hook puts back the value captured when the instance was
 * created.
 */
package csa.tiletools.tiles;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileTest
{
    /**
     * JUnit builds a new instance for each test, so this is read before that test overwrites the
     * base directory.
     */
    String oldBase = Global.mBaseDir;

    @AfterEach
    void restore()
    {
        Global.mBaseDir = oldBase;
    }

    /**
     * Describes one 32x32 region of Graphics/tt.png that starts at column x, with draw offsets ox
     * and oy.
     */
    static String frame(int x, int ox, int oy)
    {
        return "<Frame><File>Graphics/tt.png</File><X>" + x + "</X><Y>0</Y><Width>32</Width><Height>32</Height><OX>"
            + ox + "</OX><OY>" + oy + "</OY></Frame>";
    }

    /**
     * The sequence name equals the tile name, so tile "still" shows the sequence "still" from data
     * file "tt".
     */
    static TileData tile(String name)
    {
        TileData d = new TileData();
        d.mName = name;
        d.mClass = "Ground";
        d.mImageDataFile = "tt";
        d.mImageDataName = name;
        return d;
    }

    @Test
    void tileSetGivesFrameImagesScaledWithOffsetsAndAnimates(@TempDir Path dir) throws Exception
    {
        // Relative paths in the frame data, such as Graphics/tt.png, are meant to land inside the
        // temp directory, so the base ends in a separator.
        Global.mBaseDir = dir + File.separator;
        Files.createDirectories(dir.resolve("Graphics"));
        Files.createDirectories(dir.resolve("Tile"));
        BufferedImage png = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        // The left half is opaque red and the right half opaque blue, so pixel (5,5) shows which
        // frame of "anim" is current.
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 32; y++) png.setRGB(x, y, x < 32 ? 0xffff0000 : 0xff0000ff);
        ImageIO.write(png, "png", dir.resolve("Graphics/tt.png").toFile());
        Files.writeString(dir.resolve("Graphics/tt.xml"), "<AllImageSequenceData>"
            + "<ImageSequenceData><Name>still</Name><Delay>-1</Delay><Frames>" + frame(0, 4, 2) + "</Frames></ImageSequenceData>"
            + "<ImageSequenceData><Name>anim</Name><Delay>20</Delay><Frames>" + frame(0, 0, 0) + frame(32, 0, 0)
            + "</Frames></ImageSequenceData></AllImageSequenceData>");
        TileDataPool pool = new TileDataPool("Tile" + File.separator + "tt.xml");
        pool.put(tile("still"));
        pool.put(tile("anim"));
        pool.save();

        // A fresh pool reads the data back from disk, so the saved XML is what gets tested.
        pool = new TileDataPool("Tile" + File.separator + "tt.xml");
        Tile still = new Tile(pool.get("still"));
        assertEquals(32, still.getImage().getWidth());
        assertEquals(4, still.getCurrentOffsetX());
        assertEquals(2, still.getCurrentOffsetY());
        // 36 is the frame width 32 plus the X offset 4.
        assertEquals(36, still.getMaxWidth());
        // At 50% the image halves to 16 and the offset to 2, while the unscaled maximum stays 36.
        still.setScalePercent(50);
        assertEquals(16, still.getImage().getWidth());
        assertEquals(2, still.getCurrentOffsetX());
        assertEquals(36, still.getMaxWidthUnscaled());

        Tile anim = new Tile(pool.get("anim"));
        assertEquals(0xffff0000, anim.getImage().getRGB(5, 5));
        anim.setDisplayed(true);
        // Polls for up to 3 seconds for the second frame to appear; on timeout the loop ends and
        // the assertion below fails.
        long end = System.currentTimeMillis() + 3000;
        while (anim.getImage().getRGB(5, 5) != 0xff0000ff && System.currentTimeMillis() < end) Thread.sleep(10);
        anim.setDisplayed(false);
        // Turning display off leaves the current frame in place.
        assertEquals(0xff0000ff, anim.getImage().getRGB(5, 5));
    }

    /** Two wrapped copies of one tile both take a new scale: the second, whose parent is already
     *  scaled, still takes the parent's new position, sizes and frame offsets. */
    @Test
    void secondShallowTileOfAParentTakesTheNewScale(@TempDir Path dir) throws Exception
    {
        Global.mBaseDir = dir + File.separator;
        Files.createDirectories(dir.resolve("Graphics"));
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("Graphics/st.png").toFile());
        Files.writeString(dir.resolve("Graphics/st.xml"), "<AllImageSequenceData><ImageSequenceData><Name>still</Name>"
            + "<Delay>-1</Delay><Frames><Frame><File>Graphics/st.png</File><X>0</X><Y>0</Y><Width>32</Width>"
            + "<Height>32</Height><OX>4</OX><OY>2</OY></Frame></Frames></ImageSequenceData></AllImageSequenceData>");
        TileData d = tile("still");
        d.mImageDataFile = "st";
        Tile parent = new Tile(d);
        // Worked numbers at 50%: max width (32+4)/2 = 18, and paint X 64/2 + 4/2 = 34.
        parent.setX(64);
        ShallowTile a = parent.buildShallowClone();
        ShallowTile b = parent.buildShallowClone();
        assertTrue(a.setScalePercent(50));
        assertTrue(b.setScalePercent(50));
        assertEquals(50, b.getScalePercent());
        assertEquals(18, b.getMaxWidth());
        assertEquals(34, b.getPaintXScaled());
        // Asking for the scale it already has reports no change.
        assertFalse(b.setScalePercent(50));
    }

    /** A save whose writes fail (the device is full) reports false. */
    @Test
    void savesOnAFullDeviceReportFailure()
    {
        Global.mBaseDir = "/dev/";
        // Each static collection save must return false rather than throw.
        assertFalse(AttributeBundleData.saveCollectionAsXML("full", List.of(new AttributeBundleData())));
        assertFalse(TileData.saveCollectionAsXML("full", List.of(tile("still"))));
    }
}
