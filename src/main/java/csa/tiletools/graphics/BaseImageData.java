package csa.tiletools.graphics;

import csa.gui.ImageCache;
import csa.util.UtilityImage;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * One converted frame of an image sequence: the image and the offset it is drawn at. The static
 * conversions read the frames of an ImageSequenceData through the ImageCache and scale them by a
 * factor or percent, optionally to a forced size and with a shadow outline.
 */
public class BaseImageData
{
    public BufferedImage image = null;
    public int ox = 0;
    public int oy = 0;

    /** Shadow outline: width in pixels and colour, used by the conversions with shadow. */
    public static int _thickness = 1;
    public static int _antialiaseCount = 0;
    public static int _shadow_r = 0;
    public static int _shadow_g = 0;
    public static int _shadow_b = 0;

    public static Vector<BaseImageData> toBase(ImageSequenceData d)
    {
        return convert(d, 1.0, 0, 0, false);
    }

    public static Vector<BaseImageData> toBase(ImageSequenceData d, double factor)
    {
        return convert(d, factor, 0, 0, false);
    }

    public static Vector<BaseImageData> toBase(ImageSequenceData d, double factor, boolean shadow)
    {
        return convert(d, factor, 0, 0, shadow);
    }

    public static Vector<BaseImageData> toBase(ImageSequenceData d, float factor, int w, int h)
    {
        return convert(d, factor, w, h, false);
    }

    public static Vector<BaseImageData> toBase(ImageSequenceData d, float factor, int w, int h, boolean shadow)
    {
        return convert(d, factor, w, h, shadow);
    }

    public static Vector<BaseImageData> toBasePercent(ImageSequenceData d, int percent)
    {
        return convert(d, percent / 100.0, 0, 0, false);
    }

    public static Vector<BaseImageData> toBasePercent(ImageSequenceData d, int percent, boolean shadow)
    {
        return convert(d, percent / 100.0, 0, 0, shadow);
    }

    public static Vector<BaseImageData> toBasePercent(ImageSequenceData d, int percent, int w, int h)
    {
        return convert(d, percent / 100.0, w, h, false);
    }

    public static Vector<BaseImageData> toBasePercent(ImageSequenceData d, int percent, int w, int h, boolean shadow)
    {
        return convert(d, percent / 100.0, w, h, shadow);
    }

    /**
     * The largest frame width and height as given in the data, offsets not counted; 0,0 for null.
     */
    public static Dimension getUnscaledMaxDimensions(ImageSequenceData d)
    {
        Dimension dim = new Dimension(0, 0);
        if (d == null) return dim;
        for (int i = 0; i < d.mWidth.size(); i++)
        {
            dim.width = Math.max(dim.width, d.mWidth.elementAt(i));
            dim.height = Math.max(dim.height, d.mHeight.elementAt(i));
        }
        return dim;
    }

    /**
     * Each frame is cut from its image file and scaled by factor; with a forced size (w and h above
     * 0) the frame is first stretched to w x h and its offset with it. Frames that can't be read are
     * left out; null when none can be read.
     */
    private static Vector<BaseImageData> convert(ImageSequenceData d, double factor, int w, int h, boolean shadow)
    {
        if (d == null) return null;
        Vector<BaseImageData> ret = new Vector<BaseImageData>();
        for (int i = 0; i < d.mFile.size(); i++)
        {
            BufferedImage source = ImageCache.getImageCache().getImage(d.mFile.elementAt(i));
            if (source == null) continue;
            int fw = d.mWidth.elementAt(i);
            int fh = d.mHeight.elementAt(i);
            BufferedImage frame;
            try
            {
                frame = source.getSubimage(d.mX.elementAt(i), d.mY.elementAt(i), fw, fh);
            }
            catch (Exception e)
            {
                continue;
            }
            double fx = factor;
            double fy = factor;
            if ((w > 0) && (h > 0))
            {
                fx = factor * w / fw;
                fy = factor * h / fh;
            }
            BaseImageData b = new BaseImageData();
            b.image = UtilityImage.imageScale(frame, (int) (fw * fx), (int) (fh * fy));
            b.ox = (int) (d.mOX.elementAt(i) * fx);
            b.oy = (int) (d.mOY.elementAt(i) * fy);
            if (shadow) addShadow(b.image);
            ret.addElement(b);
        }
        if (ret.size() == 0) return null;
        return ret;
    }

    /**
     * Paints every transparent pixel within _thickness pixels of an opaque one in the shadow
     * colour, so the opaque shape gets an outline inside the frame.
     */
    private static void addShadow(BufferedImage image)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        boolean[] opaque = new boolean[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                opaque[y * w + x] = (image.getRGB(x, y) >>> 24) != 0;
            }
        }
        int rgb = 0xff000000 | (_shadow_r << 16) | (_shadow_g << 8) | _shadow_b;
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                if (opaque[y * w + x]) continue;
                search:
                for (int sy = Math.max(0, y - _thickness); sy <= Math.min(h - 1, y + _thickness); sy++)
                {
                    for (int sx = Math.max(0, x - _thickness); sx <= Math.min(w - 1, x + _thickness); sx++)
                    {
                        if (opaque[sy * w + sx])
                        {
                            image.setRGB(x, y, rgb);
                            break search;
                        }
                    }
                }
            }
        }
    }
}
