package csa.tiletools.worldgen.mapgen.miny.render.BB;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

/** AABB (Axis Aligned Bounding Box) implementation
 */
public class AABB implements BoundingBox {
    /** AABB's fields
     */
    private int l, t, r, b;

    /** AABB's constructor
     */
    public AABB(float x0, float y0, float x1, float y1) {
        // Rounds outward so a fractional box is fully covered, e.g. (1.2, 0.5, 3.4, 2.0) gives 1,
        // 0, 4, 2.
        l = CSAProcessing.floor(x0);
        t = CSAProcessing.floor(y0);
        r = CSAProcessing.ceil(x1);
        b = CSAProcessing.ceil(y1);
    }

    public boolean overlap(int x0, int y0, int x1, int y1) {
        // Edges are inclusive, so rectangles that merely touch count as overlapping.
        return x0 <= r && y0 <= b && x1 >= l && y1 >= t;
    }

    /** Return boundingbox extends as a rect
     */
    public BBRect getExtends() {
        return new BBRect(l, t, r, b);
    }
}
