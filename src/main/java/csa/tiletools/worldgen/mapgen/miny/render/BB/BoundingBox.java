package csa.tiletools.worldgen.mapgen.miny.render.BB;

/** Interface for a generic bounding box
 */
public interface BoundingBox {
    /** Test if a certain rectangle overlaps the bounding box
     */
    public boolean overlap(int x0, int y0, int x1, int y1);

    /** Return boundingbox extends as a rect
     */
    public BBRect getExtends();
}
