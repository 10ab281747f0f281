package csa.tiletools.worldgen.mapgen.miny.render.BB;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

/** Simple rectangle used to return the bounding box extends
 */
public class BBRect {
    /** BBRect's fields
     */
    public int left, top, right, bottom;

    /** BBRect's constructor
     */
    public BBRect(int left, int top, int right, int bottom) {
        // Integer values are stored unchanged.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** BBRect's constructor
     */
    public BBRect(float left, float top, float right, float bottom) {
        // Rounds outward like AABB, e.g. (0.5, 1.5, 2.1, 3.0) gives 0, 1, 3, 3.
        this.left = CSAProcessing.floor(left);
        this.top = CSAProcessing.floor(top);
        this.right = CSAProcessing.ceil(right);
        this.bottom = CSAProcessing.ceil(bottom);
    }
}
