package csa.tiletools.sprites;

import static org.junit.jupiter.api.Assertions.*;

import csa.Global;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpriteTest
{
    static String sequence(String name, int x)
    {
        return "<ImageSequenceData><Name>" + name + "</Name><Delay>-1</Delay><Frames><Frame><File>Graphics/sp.png</File><X>"
            + x + "</X><Y>0</Y><Width>8</Width><Height>8</Height><OX>0</OX><OY>0</OY></Frame></Frames></ImageSequenceData>";
    }

    static SpriteData sprite(String name, boolean shadow)
    {
        SpriteData d = new SpriteData();
        d.mName = name;
        d.mActionString = new Vector<String>(List.of("Walk", "Stand"));
        d.mImageSetName = new Vector<String>(List.of("sp", "sp", "sp"));
        d.mActionDirectionImageName = new Vector<String>(List.of("walk_n_Walk_n", "walk_s_Walk_s", "stand_Stand_n"));
        d.mBackShadow = shadow;
        d.mBackThickness = 1;
        d.mBack_R = 255;
        return d;
    }

    @Test
    void spriteFromFileHasActionsDirectionsImagesAndShadow(@TempDir Path dir) throws Exception
    {
        Global.mBaseDir = dir + File.separator;
        Files.createDirectories(dir.resolve("Graphics"));
        Files.createDirectories(dir.resolve("Sprite"));
        // three 8x8 frames, each a 4x4 square in the middle: green, blue, white
        BufferedImage png = new BufferedImage(24, 8, BufferedImage.TYPE_INT_ARGB);
        int[] colour = {0xff00ff00, 0xff0000ff, 0xffffffff};
        for (int f = 0; f < 3; f++)
            for (int x = 2; x < 6; x++)
                for (int y = 2; y < 6; y++) png.setRGB(f * 8 + x, y, colour[f]);
        ImageIO.write(png, "png", dir.resolve("Graphics/sp.png").toFile());
        Files.writeString(dir.resolve("Graphics/sp.xml"), "<AllImageSequenceData>" + sequence("walk_n", 0)
            + sequence("walk_s", 8) + sequence("stand", 16) + "</AllImageSequenceData>");
        SpriteData.saveCollectionAsXML("Sprite" + File.separator + "hero.xml", List.of(sprite("hero", false), sprite("ghost", true)));

        Sprite hero = Sprite.buildSprite("hero", "hero");
        assertEquals(List.of("Walk", "Stand"), hero.getActions());
        assertEquals(List.of("n", "s"), hero.getDirections("Walk"));
        hero.setActiveAction("Walk");
        hero.setActiveDirection("s");
        assertEquals(0xff0000ff, hero.getImage().getRGB(3, 3));
        assertEquals(0, hero.getImage().getRGB(1, 3));

        Sprite ghost = Sprite.buildSprite("hero", "ghost");
        ghost.setActiveActionDirection("Stand", "n");
        assertEquals(0xffffffff, ghost.getImage().getRGB(3, 3));
        assertEquals(0xffff0000, ghost.getImage().getRGB(1, 3));
        assertEquals(0, ghost.getImage().getRGB(0, 3));
    }
}
