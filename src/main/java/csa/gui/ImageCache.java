package csa.gui;

import csa.Global;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Image files under the data root, read once and kept while the cache is active.
 */
public class ImageCache
{
    private static ImageCache mImageCache = null;
    private HashMap<String, BufferedImage> mImages = new HashMap<String, BufferedImage>();
    private boolean mCacheActive = true;

    public static ImageCache getImageCache()
    {
        if (mImageCache == null)
        {
            mImageCache = new ImageCache();
        }
        return mImageCache;
    }

    /** An inactive cache reads every image anew and forgets what it held. */
    public void setCacheActive(boolean active)
    {
        mCacheActive = active;
        if (!active) mImages.clear();
    }

    /** The image file Global.mBaseDir + name, or null when it can't be read. */
    public BufferedImage getImage(String name)
    {
        BufferedImage image = mImages.get(name);
        if (image != null) return image;
        try
        {
            image = ImageIO.read(new File(Global.mBaseDir + name));
        }
        catch (Exception e)
        {
            return null;
        }
        if ((mCacheActive) && (image != null)) mImages.put(name, image);
        return image;
    }
}
