package csa.tiletools.worldgen.mapgen.miny.render;

import csa.tiletools.worldgen.mapgen.miny.render.BB.BBRect;
import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Vector;

/** Provide a simple rendering system
 */
public class Renderer {
    /** Image pixel data (packed color)
     */
    public int[] pixels;

    /** Collection of shapes to be rendered
     */
    private Vector<Drawable> shapes;

    /** Counter of completely rendered shapes
     */
    private int totalRender;

    /** Image dimensions
     */
    int width, height;

    /** Renderer's constructor
     */
    public Renderer(int w, int h) {
        this.width = w;
        this.height = h;

        // Row-major buffer: pixel (x, y) lives at index y * width + x.
        this.pixels = new int[width * height];
        this.totalRender = 0;
        this.shapes = new Vector<Drawable>();
    }

    /** Paint image background
     */
    public void setBackground(int color) {
        for(int i = 0; i < width * height; ++i)
            pixels[i] = color;
    }

    /** Generate a BufferedImage from buffer data
     */
    public BufferedImage getImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        WritableRaster wr = image.getRaster();
        // The array must hold width * height entries. The raster is TYPE_INT_RGB, so the top byte
        // of each packed color is ignored.
        wr.setDataElements(0, 0, width, height, pixels);
        return image;
    }

    /** Enlist a drawable
     */
    public void add(Drawable drawable) {
        drawable.setRenderer(this);
        shapes.add(drawable);
    }

    /** Whether or not all shapes have been rendered
     */
    public boolean finished() {
        // True when no shapes are enlisted.
        return totalRender >= shapes.size();
    }

    /** Fraction of completed task
     */
    public float getProgress() {
        // With no shapes this is 0/0 and returns NaN.
        return (float)totalRender / (float)shapes.size();
    }

    /** Render all shapes [WARNING! blocking call]
     */
    public void renderAll() {
        // Resumes at totalRender, so each shape is drawn once and shapes added later are drawn on
        // the next call.
        while(totalRender < shapes.size()) {
            Drawable drawable = shapes.get(totalRender);
            BoundingBox boundingBox = drawable.getBoundingBox();
            BBRect extents = boundingBox.getExtends();
            int blendMode = drawable.blendMode;

            // Clamping keeps the index in range. A box fully off-image gives min > max, and the
            // loops do nothing.
            int minX = CSAProcessing.max(0, extents.left),
                minY = CSAProcessing.max(0, extents.top),
                maxX = CSAProcessing.min(width - 1, extents.right),
                maxY = CSAProcessing.min(height - 1, extents.bottom);

            for(int y = minY; y <= maxY; ++y)
                for(int x = minX; x <= maxX; ++x) {
                    // Tests a one-pixel rectangle at (x, y).
                    if(boundingBox.overlap(x, y, x, y)) {
                        int dst = pixels[y * width + x];
                        // Blends over the current pixel, so later shapes land on top of earlier
                        // ones.
                        int blended = CSAProcessing.blendColor(dst, drawable.getColor(x, y), blendMode);
                        pixels[y * width + x] = blended;
                    }
                }
            ++totalRender;
        }
    }

}
