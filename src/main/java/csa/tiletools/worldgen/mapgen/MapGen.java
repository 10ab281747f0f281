/*
 * Singleton that holds the map-generation settings, builds a Map from them and turns the result
 * into an image. doGenerate copies the public settings onto a new Map, runs its creation steps and
 * clears the renderer. getMapImage then calls renderMap when no renderer exists, which fills a
 * Renderer with face fills, coastlines, lake shores, rivers and a noise overlay before rendering
 * it. getBiome maps elevation, moisture and water flags to integer biome ids, and renderMap uses a
 * face's biome as an index into map.biomesColor. State is shared through the static MG instance,
 * which NoiseImage also reads for its size.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.miny.render.Line;
import csa.tiletools.worldgen.mapgen.miny.render.MultiPoints;
import csa.tiletools.worldgen.mapgen.miny.render.PolyLine;
import csa.tiletools.worldgen.mapgen.miny.render.Polygon;
import csa.tiletools.worldgen.mapgen.miny.render.Renderer;
import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;
import csa.tiletools.worldgen.mapgen.processing.CSAVector;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import processing.core.PConstants;

public class MapGen {

    /*
     A singleton class
     */
    private MapGen() {

    }
    /**
     * The one shared instance. A reference taken before reset keeps pointing at the old instance
     * and its map.
     */
    public static MapGen MG = new MapGen();

    /**
     * Replaces the instance with one that holds the default settings and has no map or renderer.
     */
    public static void reset() {
        MG = new MapGen();
    }

    boolean showSteps = false;
    public boolean createNoisyEdges = true;

    boolean customRender = true;

    int showData = 0;
    public long seed = 26004L;
    public int width = 600, height = 600;
    public int pointsToGenerate = 2000;
    public boolean coastline = true;
    public boolean smoothColors = true;
    public float landMassFractionMin = 0.3f;
    public float landMassFractionMax = 0.7f;
    public float riversFraction = 0.15f;
    public float lakeThreshold = 0.3f;

    public Map map;
    public Renderer renderer;

    /**
     * Builds a fresh Map from the current settings, which are copied onto it before createMap and
     * fullCreation run. Clearing renderer makes the next getMapImage rebuild the render list for
     * the new map instead of reusing the old one. The return value is map.ok as the Map reports it
     * after creation.
     */
    public boolean doGenerate() {
        map = new Map(width, height);
        map.nbPoints = pointsToGenerate;
        map.createNoisyEdges = createNoisyEdges;
        map.landMassFractionMin = landMassFractionMin;
        map.landMassFractionMax = landMassFractionMax;
        map.riversFraction = riversFraction;
        map.lakeThreshold = lakeThreshold;

        map.createMap(seed);
        map.fullCreation();
        renderer = null;
        return map.ok;
    }

    /**
     * Reads the seed stored on the Map, not the seed field. map is null until doGenerate has run,
     * so call doGenerate first.
     */
    public long getSeed() {
        return map.mapSeed;
    }

    /**
     * Appends every point of the path to the shape, in order.
     */
    void drawPathForwards(ArrayList<CSAVector> path, MultiPoints shape) {
        for (int j = 0; j < path.size(); j++) {
            shape.addPoint(path.get(j).x, path.get(j).y);
        }
    }

    /**
     * Appends the path from its last point down to index 1. The point at index 0 is never added.
     */
    void drawPathBackwards(ArrayList<CSAVector> path, MultiPoints shape) {
        for (int j = path.size() - 1; j > 0; j--) {
            shape.addPoint(path.get(j).x, path.get(j).y);
        }
    }

    /**
     * Adds the outline of one face's wedge along edge e: the face centre, then the edge endpoints
     * with the noisy path between them. For face f1 the walk is p1, noisy1 forwards, noisy2
     * backwards, then p2. For the other face it is p2, noisy2 forwards, noisy1 backwards, then p1,
     * so the two faces trace the same noisy points in opposite order. Without both noisy paths the
     * wedge is just the triangle of centre, p1 and p2.
     */
    void drawEdge(Map.Edge e, Map.Face f, MultiPoints shape) {
        shape.addPoint(f.pos.x, f.pos.y);
        if (e.f1 == f) {
            shape.addPoint(e.p1.pos.x, e.p1.pos.y);
            if (e.noisy1 != null && e.noisy2 != null) {
                drawPathForwards(e.noisy1, shape);
                drawPathBackwards(e.noisy2, shape);
            }
            shape.addPoint(e.p2.pos.x, e.p2.pos.y);
        } else {
            shape.addPoint(e.p2.pos.x, e.p2.pos.y);
            if (e.noisy1 != null && e.noisy2 != null) {
                drawPathForwards(e.noisy2, shape);
                drawPathBackwards(e.noisy1, shape);
            }
            shape.addPoint(e.p1.pos.x, e.p1.pos.y);
        }
    }

    /**
     * Builds the render list for the current map. Drawables are added in this order: per-edge face
     * wedges, coastlines, lake shores and rivers, and finally a noise overlay. With no facesList
     * it returns before a Renderer is created, so renderer stays null.
     */
    void renderMap() {
        if (map.facesList == null) {
            return;
        }
        renderer = new Renderer(width, height);
        // The background uses biomesColor[1], the id that getBiome returns for ocean.
        renderer.setBackground(map.biomesColor[1]);
        for (Map.Face f : map.facesList) {
            for (Map.Edge e : f.edges) {

                // Land wedges that touch neither a coast nor a shore become BiomeTriangle
                // instances, built from the face centre and both edge endpoints with their
                // elevation and moisture. Every other wedge becomes a flat Polygon in the face's
                // biome color.
                if (smoothColors && !f.water && !e.coast && !e.shore) {
                    BiomeTriangle tri
                            = new BiomeTriangle(
                                    1.0f,
                                    f.pos,
                                    e.p1.pos,
                                    e.p2.pos,
                                    f.elevation,
                                    e.p1.elevation,
                                    e.p2.elevation,
                                    f.moisture,
                                    e.p1.moisture,
                                    e.p2.moisture,
                                    f.water,
                                    f.ocean,
                                    f.coast,
                                    e.p1.coast,
                                    e.p2.coast,
                                    0.3f,
                                    0.1f
                            );
                    renderer.add(tri);

                } else {
                    Polygon poly
                            = new Polygon(
                                    1.0f,
                                    map.biomesColor[f.biome]
                            );

                    drawEdge(e, f, poly);

                    renderer.add(poly);
                }
            }
        }

        // Each coast edge that lies between two faces gets a line of weight 2, which PolyLine and
        // Line halve to a core half-width of 1, plus 1 unit of fade. The noisy path is used when
        // both of its halves exist; otherwise a straight Line runs from p1 to p2.
        if (coastline) {
            for (Map.Edge e : map.edgesList) {
                if (e.f2 == null) {
                    continue;
                }
                if (!e.coast) {
                    continue;
                }
                if (e.noisy1 != null && e.noisy2 != null) {
                    PolyLine line = new PolyLine(2.f, 1.0f, map.colorCoast, false);
                    drawPathForwards(e.noisy1, line);  // path forwards
                    drawPathBackwards(e.noisy2, line); // path backwards
                    renderer.add(line);
                } else {
                    renderer.add(
                            new Line(e.p1.pos.x, e.p1.pos.y, e.p2.pos.x, e.p2.pos.y, 2.f, 1.0f, map.colorCoast)
                    );

                }

            }
        }

        // This second pass covers the non-coast edges between two faces. Shore edges are drawn
        // only when coastline is on, and rivers are drawn in either case.
        for (Map.Edge e : map.edgesList) {
            if (e.f2 == null) {
                continue;
            }
            if (e.coast) {
                continue;
            }
            if (e.shore && !coastline) {
                continue;
            }
            // A shore edge where neither face has biome 3 (the id getBiome gives water above
            // elevation 0.8) is drawn in the river color with weight 1. A shore edge that touches
            // a biome 3 face falls through to the river branch below.
            if (e.shore && e.f1.biome != 3 && e.f2.biome != 3) {
                // Lake shores
                PolyLine line = new PolyLine(1.f, 1.0f, map.colorRiver, false);
                line.addPoint(e.p1.pos.x, e.p1.pos.y);

                if (e.noisy1 != null && e.noisy2 != null) {
                    drawPathForwards(e.noisy1, line);  // path forwards
                    drawPathBackwards(e.noisy2, line); // path backwards
                }
                line.addPoint(e.p2.pos.x, e.p2.pos.y);
                renderer.add(line);
            } else {
                if (e.f1.water || e.f2.water) {
                    continue;
                } // skip water faces
                // Width grows with the square root of the flow. River 4 gives weight 2, a
                // half-width of 1 once PolyLine halves it, and river 9 gives weight 3.
                if (e.river > 0) {
                    PolyLine line;
                    line = new PolyLine(CSAProcessing.sqrt(e.river), 1.0f, map.colorRiver, false);
                    line.addPoint(e.p1.pos.x, e.p1.pos.y);

                    if (e.noisy1 != null && e.noisy2 != null) {
                        drawPathForwards(e.noisy1, line);  // path forwards
                        drawPathBackwards(e.noisy2, line); // path backwards
                    }
                    line.addPoint(e.p2.pos.x, e.p2.pos.y);
                    renderer.add(line);
                }
            }
        }

        // The overlay seed is taken from the shared random generator, and the NoiseImage
        // constructor then reseeds that generator with it. Its values lie between 123 and 133, and
        // it is given the HARD_LIGHT blend mode.
        NoiseImage ni = new NoiseImage(
                CSAProcessing.floor(CSAProcessing.random(1000)),
                123,
                133
        );
        ni.blendMode = PConstants.HARD_LIGHT;
        renderer.add(ni);
    }

    /**
     * Returns null until a map has been created. The render list is built once per map, but renderAll
     * runs again on every call.
     */
    public BufferedImage getMapImage() {
        if (map != null && map.created) {
            if (renderer == null) {
                renderMap();
            }
            renderer.renderAll();
            return renderer.getImage();
        }
        return null;
    }

    /*

     Biome classification

     */
    public static int getBiome(float elevation, float moisture, boolean water, boolean ocean, boolean coast) {
        // Checks run in priority order: ocean, then other water, then coast, then land by
        // elevation band from the highest down, with each band split by moisture. All comparisons
        // are strict, so an elevation of exactly 0.8 falls into the 0.6 band. For example,
        // elevation 0.5 with moisture 0.9 misses the 0.8 and 0.6 bands, enters the 0.3 band and
        // returns 13.
        if (ocean) {
            return 1;
        }
        if (water) {
            // Non-ocean water gives 2 below 0.1, 3 above 0.8 and 4 for anything in between.
            if (elevation < 0.1) {
                return 2;
            }
            if (elevation > 0.8) {
                return 3;
            }
            return 4;
        }
        if (coast) {
            return 5;
        }

        if (elevation > 0.8) {
            if (moisture > 0.50) {
                return 6;
            } else if (moisture > 0.33) {
                return 7;
            } else if (moisture > 0.16) {
                return 8;
            } else {
                return 9;
            }
        }

        if (elevation > 0.6) {
            if (moisture > 0.66) {
                return 10;
            } else if (moisture > 0.33) {
                return 11;
            } else {
                return 12;
            }
        }

        if (elevation > 0.3) {
            if (moisture > 0.83) {
                return 13;
            } else if (moisture > 0.50) {
                return 14;
            } else if (moisture > 0.16) {
                return 15;
            } else {
                // Some ids come from more than one band. 12 covers elevation in (0.6, 0.8] with
                // moisture up to 0.33 and elevation in (0.3, 0.6] with moisture up to 0.16. 15
                // covers moisture in (0.16, 0.5] above 0.3 and moisture in (0.16, 0.33] at or
                // below 0.3.
                return 12;
            }
        }

        // This is the lowest land, with elevation at or below 0.3.
        if (moisture > 0.66) {
            return 16;
        } else if (moisture > 0.33) {
            return 17;
        } else if (moisture > 0.16) {
            return 15;
        } else {
            return 18;
        }
    }

}
