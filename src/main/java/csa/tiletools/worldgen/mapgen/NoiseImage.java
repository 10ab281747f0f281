/*
 * Full-map noise layer whose color ignores position. Each getColor call draws a fresh value
 * between low and high from the shared CSAProcessing generator, which the constructor reseeds with
 * seed.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.miny.render.BB.AABB;
import csa.tiletools.worldgen.mapgen.miny.render.BB.BoundingBox;
import csa.tiletools.worldgen.mapgen.miny.render.Drawable;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;

public class NoiseImage extends Drawable{

    AABB bb;
    int seed;
    int low, high;

    public NoiseImage(int seed, int low, int high) {
        this.seed = seed;
        this.low = low;
        this.high = high;
        // The box covers the whole map as sized by the MapGen.MG singleton.
        this.bb = new AABB(0, 0, MapGen.MG.width-1, MapGen.MG.height-1);
        CSAProcessing.randomSeed(seed);
    }


    public BoundingBox getBoundingBox() {
        return bb;
    }

    public int getColor(float x, float y) {
        return CSAProcessing.color(CSAProcessing.random(low,high));
    }

}
