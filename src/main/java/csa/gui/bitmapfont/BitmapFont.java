package csa.gui.bitmapfont;

import csa.util.UtilityImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * A font of glyph images, one a character. drawText puts the glyphs side by side; the gap between
 * two glyphs is the kerning percent of the glyph height. With special kerning each glyph takes only
 * the width of its opaque columns.
 */
public class BitmapFont
{
    private HashMap<String, BufferedImage> mGlyphs = new HashMap<String, BufferedImage>();
    private HashMap<String, Integer> mOffsets = new HashMap<String, Integer>();
    private int mKerningPercent = 0;
    private boolean mSpecialKerning = false;

    /** offsetY moves the glyph down when drawn. */
    public void addChar(String letter, BufferedImage glyph, int offsetY)
    {
        mGlyphs.put(letter, glyph);
        mOffsets.put(letter, offsetY);
    }

    public void setKerningPercent(int percent)
    {
        mKerningPercent = percent;
    }

    public void setSpecialKerning(boolean b)
    {
        mSpecialKerning = b;
    }

    /** A copy with every glyph scaled to the given height, its width in proportion. */
    public BitmapFont getDerivat(int height)
    {
        BitmapFont f = new BitmapFont();
        f.mKerningPercent = mKerningPercent;
        f.mSpecialKerning = mSpecialKerning;
        for (String letter : mGlyphs.keySet())
        {
            BufferedImage glyph = mGlyphs.get(letter);
            int w = Math.max(1, glyph.getWidth() * height / glyph.getHeight());
            f.addChar(letter, UtilityImage.imageScale(glyph, w, height), mOffsets.get(letter) * height / glyph.getHeight());
        }
        return f;
    }

    /**
     * The text as one ARGB image, wrapped before a word (or a glyph, if the word alone is wider)
     * that would pass maxWidth. A character with no glyph advances as a space.
     */
    public BufferedImage drawText(String text, int maxWidth)
    {
        int lineHeight = 1;
        for (BufferedImage glyph : mGlyphs.values()) lineHeight = Math.max(lineHeight, glyph.getHeight());
        int gap = lineHeight * mKerningPercent / 100;

        // first pass: the x and line of each character
        int[] xs = new int[text.length()];
        int[] lines = new int[text.length()];
        int x = 0;
        int line = 0;
        int width = 1;
        int wordStart = 0;
        for (int i = 0; i < text.length(); i++)
        {
            String c = text.substring(i, i + 1);
            if (c.equals(" ")) wordStart = i + 1;
            int[] cols = columns(c, lineHeight);
            int advance = cols[1] - cols[0];
            if ((x > 0) && (x + advance > maxWidth))
            {
                // move the begun word to the next line when it started on this one
                int from = ((wordStart > 0) && (wordStart < i) && (lines[wordStart] == line)) ? wordStart : i;
                line++;
                x = 0;
                for (int j = from; j < i; j++)
                {
                    int[] jc = columns(text.substring(j, j + 1), lineHeight);
                    xs[j] = x;
                    lines[j] = line;
                    x += jc[1] - jc[0] + gap;
                }
            }
            xs[i] = x;
            lines[i] = line;
            x += advance + gap;
        }
        // a space at the end of a line takes no width
        for (int i = 0; i < text.length(); i++)
        {
            String c = text.substring(i, i + 1);
            int[] cols = columns(c, lineHeight);
            if (!c.equals(" ")) width = Math.max(width, xs[i] + cols[1] - cols[0]);
        }

        BufferedImage image = new BufferedImage(width, lineHeight * (line + 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < text.length(); i++)
        {
            String c = text.substring(i, i + 1);
            BufferedImage glyph = mGlyphs.get(c);
            if (glyph == null) continue;
            int[] cols = columns(c, lineHeight);
            g.drawImage(glyph, xs[i] - cols[0], lines[i] * lineHeight + mOffsets.get(c), null);
        }
        g.dispose();
        return image;
    }

    /**
     * The first and the end column of the glyph that count for its width: all of it, or with
     * special kerning its opaque columns. A missing glyph takes the width of the space glyph, or a
     * third of the line height.
     */
    private int[] columns(String c, int lineHeight)
    {
        BufferedImage glyph = mGlyphs.get(c);
        if (glyph == null)
        {
            BufferedImage space = mGlyphs.get(" ");
            return new int[] {0, (space != null) ? space.getWidth() : lineHeight / 3};
        }
        int first = 0;
        int end = glyph.getWidth();
        if (mSpecialKerning)
        {
            while ((first < end) && transparentColumn(glyph, first)) first++;
            while ((end > first) && transparentColumn(glyph, end - 1)) end--;
            // a glyph without ink, like the space, keeps its width
            if (first == end) return new int[] {0, glyph.getWidth()};
        }
        return new int[] {first, end};
    }

    private static boolean transparentColumn(BufferedImage glyph, int x)
    {
        for (int y = 0; y < glyph.getHeight(); y++)
        {
            if ((glyph.getRGB(x, y) >>> 24) != 0) return false;
        }
        return true;
    }
}
