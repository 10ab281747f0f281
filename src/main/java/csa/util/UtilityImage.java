/*
 * Converts AWT images to ARGB BufferedImages, either at their own size or scaled to a given size
 * with bilinear filtering.
 */
package csa.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Image conversions.
 */
public class UtilityImage
{
    public static BufferedImage toBufferedImage(Image image)
    {
        // A BufferedImage comes back as the same object, not a copy.
        if (image instanceof BufferedImage) return (BufferedImage) image;
        image = new ImageIcon(image).getImage(); // waits until the image is loaded
        BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return b;
    }

    public static BufferedImage imageScale(Image image, int w, int h)
    {
        // BufferedImage rejects sizes below 1, so a width or height of 0 gives a 1-pixel image.
        BufferedImage b = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return b;
    }
}
