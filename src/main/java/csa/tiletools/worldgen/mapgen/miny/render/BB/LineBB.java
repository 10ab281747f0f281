package csa.tiletools.worldgen.mapgen.miny.render.BB;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

/** Bounding box of a line segment with a given width
 */
public class LineBB implements BoundingBox {
    /** Line's fields
     */
    private float ca, sa, lw, w, lx, ly, l, t, r, b;

    /** Line's constructor
     */
    public LineBB(float x1, float y1, float x2, float y2, float width) {
        w = width;
        // Half the segment length, measured from the midpoint (lx, ly).
        lw = CSAProcessing.dist(x1, y1, x2, y2) / 2;
        lx = (x1 + x2) / 2;
        ly = (y1 + y2) / 2;

        float angle = CSAProcessing.atan2(y2 - y1, x2 - x1);
        ca = CSAProcessing.cos(angle);
        sa = CSAProcessing.sin(angle);

        // Loose axis-aligned box padded by width on every side, so it encloses the line at any
        // angle.
        l = CSAProcessing.min(x1, x2) - width;
        r = CSAProcessing.max(x1, x2) + width;
        t = CSAProcessing.min(y1, y2) - width;
        b = CSAProcessing.max(y1, y2) + width;
    }

    /** Test if the rectangle lies in the bounding box
     */
    public boolean overlap(int x0, int y0, int x1, int y1) {
        // Integer division happens first. For the one-pixel test, cx = x, cy = y and pad is 0.
        float cx = (x0 + x1) / 2, 
            cy = (y0 + y1) / 2, 
            pad = CSAProcessing.max(x1 - cx, y1 - cy) * 1.414214f;
        
        // u runs along the line and v across it. E.g. (0,0)-(10,0) with width 2: pixel (12, 1)
        // gives u = 7, v = 1, which is inside.
        float u = ( cx - lx) * ca + (cy - ly) * sa;
        float v = -(cx - lx) * sa + (cy - ly) * ca;

        return u >= -lw - w - pad && u <= lw + w + pad && 
               v >= -w - pad && v <= w + pad;
    }

    /** Return boundingbox extends as a rect
     */
    public BBRect getExtends() {
        return new BBRect(l, t, r, b);
    }
}
