package csa.gui.bitmapfont;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BitmapFontTest
{
    /** A w x 20 glyph, opaque except for `margin` transparent columns on each side. */
    static BufferedImage glyph(int w, int margin)
    {
        BufferedImage b = new BufferedImage(w, 20, BufferedImage.TYPE_INT_ARGB);
        for (int x = margin; x < w - margin; x++)
            for (int y = 0; y < 20; y++) b.setRGB(x, y, 0xffffffff);
        return b;
    }

    @Test
    void drawTextFollowsGlyphsKerningAndDerivatHeight()
    {
        BitmapFont font = new BitmapFont();
        font.addChar("A", glyph(10, 0), 0);
        font.addChar("B", glyph(8, 1), 0);
        font.addChar(" ", glyph(4, 2), 0);
        font.setKerningPercent(10); // 2 pixels at height 20

        assertEquals(10 + 2 + 8, font.drawText("AB", 500).getWidth());
        // '?' has no glyph and advances as the space
        assertEquals(10 + 2 + 4 + 2 + 10, font.drawText("A?A", 500).getWidth());
        font.setSpecialKerning(true);
        assertEquals(10 + 2 + 6, font.drawText("AB", 500).getWidth());
        // too wide for one line: the second word goes to the next one
        BufferedImage two = font.drawText("AB AB", 30);
        assertEquals(40, two.getHeight());
        assertEquals(18, two.getWidth());

        BufferedImage small = font.getDerivat(10).drawText("A", 500);
        assertEquals(10, small.getHeight());
        assertEquals(5, small.getWidth());
    }
}
