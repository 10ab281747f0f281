/*
 * Builds a random island map on a width by height canvas in a fixed order of stages, driven by
 * mapGenerationStep. Poisson-disc sites are turned into a Voronoi graph of corners (Point), cell
 * sides (Edge) and cells (Face). The Point, Edge and Face lists are shared by every later stage,
 * and each stage reads the flags and values set by the ones before it. Corners are relaxed, shaped
 * into land and water, flood-filled into ocean and lakes, then given elevation, rivers and
 * moisture before each cell gets a biome and noisy border lines. createMap seeds the random and
 * noise generators and rewinds the stage counter, so a seed gives a reproducible map only if it is
 * called before the first step.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;
import csa.tiletools.worldgen.mapgen.processing.CSAVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class Map
{
    /**
     * Target site count; createPoints uses it to pick the sample spacing, and computeMoisture uses
     * it to scale the moisture decay.
     */
    int nbPoints=1000;
    float relaxEdgesAmount = 0.5f;
    float noiseScale = 3;
    /**
     * Distance from the canvas edge within which a Point counts as a border corner.
     */
    final float epsilon = 0.1f;
    /**
     * Share of corners kept as land by createIslandForm; createMap overwrites it with a random
     * value between the min and max below.
     */
    float landMassFraction = 0.5f;
    float landMassFractionMin = 0.3f;
    float landMassFractionMax = 0.7f;
    float riversFraction = 0.15f;
    /**
     * Fraction of a cell's corners that must be water for the cell to be water, e.g. 2 of 6
     * corners is enough because 2 >= 6*0.3 = 1.8.
     */
    float lakeThreshold = 0.3f;
    boolean createNoisyEdges = true;

    // Points and Graph
    int width=0;
    int height=0;

    ArrayList<Point> pointsList;
    ArrayList<Edge> edgesList;
    ArrayList<Face> facesList;

    Vector<CSAVector> voronoiPoints;

    // creation step
    boolean created=false;
    int creationStep=0;
    long mapSeed;
    /**
     * Number of rivers still to place; createRivers counts it down.
     */
    int nbRivers;

    // For display
    int[] biomesColor =
    {
        CSAProcessing.color(0,0,0), // blank
        CSAProcessing.color(0x44,0x44,0x7a), // OCEAN,
        CSAProcessing.color(0x2f,0x66,0x66), // LAKE,
        CSAProcessing.color(0x99,0xff,0xff), // ICE,
        CSAProcessing.color(0x33,0x66,0x99), // MARSH,
        CSAProcessing.color(0xa0,0x90,0x77), // BEACH,
        CSAProcessing.color(0xff,0xff,0xff), // SNOW,
        CSAProcessing.color(0xbb,0xbb,0xaa), // TUNDRA,
        CSAProcessing.color(0x88,0x88,0x88), // BARE,
        CSAProcessing.color(0x55,0x55,0x55), // SCORCHED,
        CSAProcessing.color(0x99,0xaa,0x77), // TAIGA,
        CSAProcessing.color(0x88,0x99,0x77), // SHRUBLAND,
        CSAProcessing.color(0xc9,0xd2,0x9b), // TEMPERATE_DESERT,
        CSAProcessing.color(0x44,0x88,0x55), // TEMPERATE_RAIN_FOREST,
        CSAProcessing.color(0x67,0x94,0x59), // TEMPERATE_DECIDUOUS_FOREST,
        CSAProcessing.color(0x88,0xaa,0x55), // GRASSLAND,
        CSAProcessing.color(0x33,0x77,0x55), // TROPICAL_RAIN_FOREST,
        CSAProcessing.color(0x55,0x99,0x44), // TROPICAL_SEASONAL_FOREST,
        CSAProcessing.color(0xd2,0xb9,0x8b)  // SUBTROPICAL_DESERT
    };
    final int colorRiver = CSAProcessing.color(0x22,0x55,0x88);
    final int colorCoast = CSAProcessing.color(0x33,0x33,0x5a);
    
    /**
     * Voronoi corner; corners are shared by the cells, sides and neighbouring corners that touch
     * them.
     */
    class Point
    {
        int index;

        CSAVector pos;
        boolean water;
        boolean ocean;
        boolean coast;
        boolean border;
        float elevation;
        float moisture;
        /**
         * Accumulated flow: each river passing through adds its upstream count here.
         */
        int river;

        /**
         * Lowest neighbouring corner, or the point itself when no neighbour is as low or lower.
         */
        Point downslope;

        ArrayList<Face> faces;
        ArrayList<Edge> edges;
        ArrayList<Point> neighbours;

        Point(CSAVector tpos)
        {
            pos=tpos.get();
            faces = new ArrayList<Face>();
            edges = new ArrayList<Edge>();
            neighbours = new ArrayList<Point>();
            coast = false;
            ocean = false;
            water = false;
            // Uses width and height, so the Map must already have its size when corners are built.
            border = (pos.x<=epsilon || pos.y<=epsilon ||
                 pos.x>=width-epsilon || pos.y>=height-epsilon);
            moisture=0;
            elevation=0;
            river=0;
        }

    }

    /**
     * Cell side between two corners; f1 is the first cell that reached it in createGraph and f2
     * the second, and f2 stays null for sides that only one cell reaches.
     */
    class Edge
    {
        int index;
        Face f1;
        Face f2;
        Point p1;
        Point p2;

        boolean coast;
        /**
         * coast is true when exactly one side is ocean; shore is true when exactly one side is
         * water.
         */
        boolean shore;

        /**
         * Randomised polylines from p1 (noisy1) and from p2 (noisy2) that both end at the side's
         * midpoint.
         */
        ArrayList<CSAVector> noisy1;
        ArrayList<CSAVector> noisy2;

        int river=0;

        Edge()
        {
            shore=false;
            coast=false;
        }

        boolean contains(Point p)
        {
            return p1==p || p2==p;
        }
    }

    /**
     * Voronoi cell; pos holds its centroid, and points keeps its corners in a consistent winding
     * once createGraph has run.
     */
    class Face
    {
        int index;
        CSAVector pos;
        boolean water;
        boolean ocean;
        boolean coast;
        boolean border;

        float elevation=0;
        float moisture=0;
        int biome=0;

        java.util.ArrayList<Face> neighbours = new java.util.ArrayList<Face>();
        java.util.ArrayList<Edge> edges = new java.util.ArrayList<Edge>();
        java.util.ArrayList<Point> points = new java.util.ArrayList<Point>();

        Face()
        {
        }

        /**
         * Shoelace sum with the previous vertex paired with the current one; it returns twice the
         * signed area. For the square (0,0),(1,0),(1,1),(0,1) it gives -2, so createGraph would
         * reverse that order.
         */
        float getArea()
        {
            float area=0;
            int nb=points.size();
            CSAVector p2=points.get(nb-1).pos;
            for(Point p: points)
            {
                area+=p.pos.x*p2.y-p2.x*p.pos.y;
                p2=p.pos;
            }
            return area;
        }

        /**
         * Polygon centroid: each term is weighted by its cross product, and the total is divided
         * by 3 times the doubled area. The sign cancels, so either winding works. The square above
         * gives (-3,-3) / (3*-2) = (0.5,0.5).
         */
        CSAVector getCentroid()
        {
            CSAVector centroid = new CSAVector();
            float area = 0;
            int nb=points.size();
            CSAVector p2=points.get(nb-1).pos;
            for(Point p: points)
            {
                float a=p.pos.x*p2.y-p2.x*p.pos.y;
                area+=a;
                centroid.add(CSAVector.mult(CSAVector.add(p.pos, p2), a));
                p2=p.pos;
            }
            centroid.mult(1.0f/(3.0f*area));
            return centroid;
        } 

        /**
         * Builds a new reversed list instead of changing the old one in place.
         */
        void flipVertexOrder()
        {
            ArrayList<Point> old = points;
            points = new ArrayList<Point>();
            for(int i=old.size()-1; i>=0; i--)
                points.add(old.get(i));
        }
    }

    /**
     * Noise detail is fixed here, before any noise is sampled.
     */
    Map(int w, int h)
    {
        width = w;
        height = h;
        CSAProcessing.noiseDetail(8);
    }

    // Creation of random points 
    // They are based on a Poisson-disc sampling algorithm
    // This is then used for Voronoi tesselation
    void createPoints()
    {
        PoissonDistribution distrib = new PoissonDistribution();
        
        // Pick a small radius in order to get 1000 sites
        // 0.61 value is used to take into account the boudaries of the space
        // We want to create sites inside and outside the bounding box in order to remove edge effects during Voronoi computation
        float d=CSAProcessing.sqrt((float) (width*height*0.61/nbPoints));
        // The spacing d comes from the area per site times 0.61, e.g. 1000x1000 with 1000 sites
        // gives sqrt(610), about 24.7.
        voronoiPoints = distrib.generate(0, 0, width, height, d, 20);
    }

    /**
     * Skips null and already present objects; contains is a linear scan.
     */
    void addToList(java.util.ArrayList list, Object obj)
    {
        if(obj!=null && !list.contains(obj)) list.add(obj);
    }

    /**
     * Returns the single Edge for an unordered pair of corners, creating it and wiring both
     * corners' edge and neighbour lists on the first request. Calling it again for the same pair
     * adds no duplicate.
     */
    Edge getEdge(Point pt1, Point pt2)
    {
        // Get Edge of p1.edges that points to p2
        for(Edge e : pt1.edges)
        {
            if(e.contains(pt2)) return e;
        }

        //Check the other way too
        for(Edge e : pt2.edges)
        {
            if(e.contains(pt1)) return e;
        }
        
        // Else create
        Edge e = new Edge();
        // The index equals the list position at the moment of insertion.
        e.index=edgesList.size();
        e.p1=pt1;
        e.p2=pt2;
        edgesList.add(e);
        pt1.edges.add(e);
        pt1.neighbours.add(pt2);
        pt2.edges.add(e);
        pt2.neighbours.add(pt1);
        return e;
    }

    /**
     * Set to false when the Voronoi computation fails; nothing in this class sets it back to true.
     */
    public boolean ok=true;

    void createGraph()
    {
        // This should build a graph of centroids and polygons
        // We use a Voronoi class that ends up returning a triangle soup of polygons.
        // We have to dedupe the points and create a graph for the neighbourhood
        // of each face and centroid
        pointsList = new ArrayList<Point>();
        edgesList = new ArrayList<Edge>();
        facesList = new ArrayList<Face>();
        Voronoi voronoi = new Voronoi();
        voronoi.setBoundaries(0,0,width,height);
        voronoi.computeVoronoi(voronoiPoints);

        if(!voronoi.ok)
        {
            System.out.println("Error, stoping creation");
            ok=false;
            return;
        }

        //Dictionnary to hold the points
        HashMap<CSAVector,Point> pointsLookup = new HashMap<CSAVector,Point>();

        // Corners from different sites are merged only when their CSAVector keys match as HashMap
        // keys.
        for(Voronoi.Site site: voronoi.sites) // hold the triangle soup in sites
        {
            // Sites with less than 3 verticies are probably screwed up
            // and mean that two sites are pretty close to each other 
            if(site.points.size()<3)
            {
                // Sites with fewer than three corners make no face, so face indices stay
                // contiguous.
                continue;
            }

            Face f = new Face();
            f.index=facesList.size();
            facesList.add(f);

            // Dedupe points and create point associations
            // with the face
            for(CSAVector p:site.points)
            {
                Point pt = pointsLookup.get(p);
                if(pt==null)
                {
                    pt=new Point(p);
                    pointsList.add(pt);
                    pointsLookup.put(p,pt);
                }

                // Before the flip check below, the corner order comes from the site; a negative
                // getArea then triggers flipVertexOrder before the centroid is taken.
                addToList(f.points,pt);
                addToList(pt.faces,f);
            }

            // Ensure we have a counterclockwise. If not
            // flip the order.
            if(f.getArea()<0)
                f.flipVertexOrder();
            
            // Find centroid of face
            f.pos = f.getCentroid();

            // Build neighbourhood and edges for the site/centroid
            int nb = f.points.size();
            // Walks consecutive corner pairs, wrapping the last corner back to the first, so a
            // cell with n corners gets n sides.
            for (int j=0; j<nb; j++)
            {
                final Point pt1 = f.points.get(j);
                final Point pt2 = f.points.get((j+1)%nb);

                // Get or create edge belonging to the two points
                final Edge e=getEdge(pt1,pt2);
                
                // associate edgs through f1 and f2
                if(e.f1==null)
                {
                    // The first cell to reach a side only claims it; the cell links to its
                    // neighbour when a second cell reaches the same side.
                    e.f1=f;
                }
                else if (e.f2==null)
                {
                    // A third cell reaching a side would still list the side but would not link to
                    // its neighbours.
                    e.f2=f;
                    f.neighbours.add(e.f1);
                    e.f1.neighbours.add(f);
                }
                f.edges.add(e);
            }             
        }
        
        // no longer need voronoi
        voronoiPoints = null;
    } 

    /**
     * Linear interpolation: amt 0 gives v1, 1 gives v2, 0.5 gives the midpoint.
     */
    CSAVector lerpVector(CSAVector v1, CSAVector v2,  float amt)
    {
        return new CSAVector(v1.x+(v2.x-v1.x)*amt,
                            v1.y+(v2.y-v1.y)*amt);
    }
    
    /**
     * Moves each non-border corner toward the mean of its cells' centroids. Face.pos is not
     * recomputed here.
     */
    void relaxEdges()
    {
        ArrayList<CSAVector> tempPos = new ArrayList<CSAVector>();

        // All targets are computed before any corner moves, so every average uses the old
        // positions; the indexes of tempPos match pointsList.
        for(int i=0; i<pointsList.size(); i++)
        {
            Point pt = pointsList.get(i);

            // Border corners keep their position, so the map outline stays on the canvas edge.
            if(pt.border)
            {
                tempPos.add(pt.pos);
            }
            else
            {
                CSAVector p = new CSAVector(0,0);
                for (Face f: pt.faces)
                {
                    p.add(f.pos);
                }
                p.mult(1.0f/pt.faces.size());
                tempPos.add(p);
            }
        }

        for(int i=0; i<tempPos.size(); i++)
        {
            pointsList.get(i).pos=
                lerpVector(pointsList.get(i).pos, tempPos.get(i), relaxEdgesAmount);
        }
    }


    /**
     * Maps the position to -1..1 on each axis and subtracts a radial falloff from the noise.
     * Inside a squared radius of 0.5 there is no penalty. At (1,0) the penalty is 0.5*(2*1-1)^2 =
     * 0.5, and at a corner it is 0.5*(2*2-1)^2 = 4.5.
     */
    float getNoiseValue(CSAVector v)
    {
        final float tx= 2*v.x/width-1;
        final float ty= 2*v.y/height-1;

        float d=tx*tx+ty*ty;

        if(d<0.5)
        {
            d=0;
        }
        else
        {
            d=CSAProcessing.pow(d*2-1,2);
        }

        return (float) (CSAProcessing.noise(tx*noiseScale+1000, ty*noiseScale+1000) -0.5*d);
    }

    // Get points with the highest noise value
    // as long as the land mas fraction is holding
    // The resooling values are set to water otherwise land
    void createIslandForm()
    {
        ArrayList<Float> noiseValues = new ArrayList<Float>();

        for(Point p: pointsList)
        {
            noiseValues.add(getNoiseValue(p.pos));
        }

        // Sorted from highest to lowest, so the entry at the threshold index is the lowest value
        // still kept as land.
        Collections.sort(noiseValues, java.util.Collections.reverseOrder());

        final int nb=noiseValues.size();
        // With 1000 corners and a fraction of 0.5 the index is 500, so about 501 corners reach the
        // threshold, ties aside; clamping keeps the index inside the list.
        final int thresholdIndex=CSAProcessing.constrain(CSAProcessing.floor(nb*landMassFraction),0,nb-1);

        final float noiseThreshold = noiseValues.isEmpty()? 0: noiseValues.get(thresholdIndex);

        for(Point p: pointsList)
        {
            // The value is sampled again with the same input, and strictly lower values become
            // water.
            p.water = getNoiseValue(p.pos)<noiseThreshold;
        }
    }

    // Determines if facees are land, water, coastal or shore.
    // Uses flood filling to expand it through the mapp.
    void assignWater()
    {
        Queue<Face> queue = new LinkedList<Face>();

        for(Point p: pointsList)
        {
            // Border corners are forced to water, and every cell touching them is seeded as ocean
            // for the flood fill.
            if(p.border)
            {
                p.water=true;

                for(Face f : p.faces)
                {
                    f.border=true;
                    f.ocean=true;
                    f.water=true;
                    queue.offer(f);
                }
            }
        }

        // Ways to to to be water
        // 1. It is a border.
        // 2. It is ocean and it touches border
        // 3. It has more than 30% of its corners touching water

        for(Face f: facesList)
        {
            // Cells already seeded as ocean keep water=true; only the others are judged by corner
            // count.
            if(f.ocean) continue;
            int nbWater=0;
            for(Point p : f.points)
            {
                if(p.water)
                    nbWater++;
            }
            f.water = nbWater >= f.points.size()*lakeThreshold;
        }

        // Breadth-first fill: ocean spreads only through water cells, so water cells it never
        // reaches stay lakes (water but not ocean).
        while(queue.peek()!=null)
        {
            Face f = queue.poll();

            for(Face n: f.neighbours)
            {
                if(n.water && !n.ocean)
                {
                    n.ocean=true;
                    queue.offer(n);
                }
            }
        }

        // Figure which side of the edges of the trianlge
        // is a coast
        // And a coast can be any water that is not ocean 
        // Scand any land.
        for(Face f: facesList)
        {
            int nbOcean=0;
            int nbLand=0;

            for(Face n: f.neighbours)
            {
                if(n.ocean)
                    nbOcean++;
                if(!n.water)
                    nbLand++;
            }

            // A coast cell needs at least one ocean neighbour and at least one land neighbour;
            // lake neighbours count as neither.
            f.coast = nbOcean>0 && nbLand>0;
        }

        // If all faces are ocean then fac is ocoean
        // it f has ocoean and land its coast. 
        // Any corner in land OR water is water
        for(Point p: pointsList)
        {
            int nbOcean=0;
            int nbLand=0;

            for(Face f: p.faces)
            {
                if(f.ocean)
                {
                    nbOcean++;
                }
                if(!f.water)
                {
                    nbLand++;
                }
            }

            // A corner is ocean only when all its cells are ocean, and coast when it touches both
            // ocean and land cells.
            p.ocean = (nbOcean==p.faces.size());
            p.coast = nbOcean>0 && nbLand>0;
            // A corner is water when it is on the border, or when it touches a non-land cell and
            // is not coast.
            p.water = p.border || (nbLand!=p.faces.size() && !p.coast);
        }

        for(Edge e : edgesList)
        {
            // Sides with a single cell have nothing to compare, so their coast and shore stay
            // false.
            if(e.f2==null) continue;

            e.coast= e.f1.ocean!=e.f2.ocean;
            e.shore= e.f1.water!=e.f2.water;
        }
    }

    void computeElevation()
    {
        // function from edges to ocean
        // and from ocean to coast

        Queue<Point> queue = new LinkedList<Point>();

        // Border corners start at 0 and all others at a large sentinel, so any reachable path
        // lowers them.
        for(Point p: pointsList)
        {
            if(p.border)
            {
                p.elevation=0;
                queue.offer(p);
            }
            else
            {
                p.elevation=1E10f;
            }
        }

        // Use Dijkstra and set max value.
        while(queue.peek()!=null)
        {
            // A FIFO queue with re-queuing whenever a value drops; it settles on the shortest
            // weighted distance from the border.
            Point p=queue.poll();

            for(Point n: p.neighbours)
            {
                // The step cost is the straight-line distance between corners.
                float ne=p.elevation+CSAVector.sub(p.pos,n.pos).mag();

                // if both are water, prefer shallower 
                // water to deep water
                if(p.water && n.water)
                {
                    // Between two water corners a step costs only 0.001, so whole water bodies sit
                    // almost flat near the height of their shore.
                    ne = (float) (p.elevation+0.001);
                }

                if(ne<n.elevation)
                {
                    n.elevation=ne;
                    queue.offer(n);
                }
            }
        }

        // Largest distance found, used below to normalise land heights to 0..1.
        float highest=0;

        for(Point p: pointsList)
        {
            if(p.elevation>highest)
            {
                highest=p.elevation;
            }
        }

        // Land elevation
        final float heightScaling=2f;

        final class PointComparator implements Comparator<Point>
        {
            public int compare(Point p1, Point p2)
            {
                return p1.elevation<p2.elevation?-1:p1.elevation==p2.elevation?0:1;
            }
        };

        ArrayList<Point> landPoints = new ArrayList<Point>();

        for(Point p: pointsList)
        {
            // Ocean and coast corners are left out of the ranking; lake corners are kept.
            if(!p.ocean && !p.coast)
            {
                landPoints.add(p);
            }
        }

        Collections.sort(landPoints, new PointComparator());

        int l=landPoints.size();
        for(int i=0; i<l; i++)
        {
            Point p = landPoints.get(i);
            float frac=p.elevation/highest;
            // Maps frac to sqrt(2)-sqrt(2*(1-frac)): 0 gives 0, 0.5 gives about 0.414, and any
            // frac above about 0.914 goes past 1 and is clipped.
            float e=CSAProcessing.sqrt(heightScaling)-CSAProcessing.sqrt(heightScaling*(1-frac));
            if(e>1.0)e=1;

            final float v=p.elevation;
            p.elevation=e;

            int j=0;
            // Later corners whose raw distance is within 1 unit of this one share its height, plus
            // 1E-5 per step (the first gets exactly e). They skip their own mapping, and the sort
            // keeps this stepping in ascending order.
            while(i+1<l && landPoints.get(i+1).elevation<v+1)
            {
                landPoints.get(i+1).elevation= (float) (e+j*1E-5);
                i++;
                j++;
            }
        }

        for(Point p: pointsList)
        {
            // Ocean and coast corners are reset to sea level after the land mapping.
            if(p.ocean || p.coast)
            {
                p.elevation=0;
            }
        }

        // Compute average elevation for the face
        for(Face f: facesList)
        {
            // Cell elevation is the plain mean of its corners.
            float sum=0;
            for(Point p: f.points)
            {
                sum+=p.elevation;
            }
            f.elevation=sum/f.points.size();
        }
    }

    void createRivers()
    {
        // Each point has a downslope
        for(Point p: pointsList)
        {
            // Keeps the last neighbour whose height is less than or equal to the current best, so
            // ties move to the later neighbour; a point with no such neighbour keeps itself.
            Point o=p;

            for(Point n: p.neighbours)
            {
                if(n.elevation<=o.elevation)
                    o=n;
            }

            p.downslope=o;
        }

        // Pick some points to be the river origins
        LinkedList<Point> riverPoints = new LinkedList<Point>();

        for(Point p: pointsList)
        {
            // Candidate sources are non-ocean corners whose height is from 0.3 to 0.9 inclusive.
            if(!p.ocean && p.elevation >=0.3 && p.elevation<=0.9)
            {
                riverPoints.add(p);
            }
        }

        final class PointComparator implements Comparator<Point>
        {
            public int compare(Point p1, Point p2)
            {
                return p1.elevation<p2.elevation?-1:p1.elevation==p2.elevation?0:1;
            }
        };

        Collections.sort(riverPoints,new PointComparator());

        // Rounded up, e.g. 200 candidates give 30 rivers, and any non-empty list gives at least
        // one.
        nbRivers=CSAProcessing.ceil(riversFraction*riverPoints.size());

        // create rivers untill n is done or no more points
        while(nbRivers>0 && riverPoints.size()>0)
        {
            // The floor of a random value below the list size is used as a list index; the chosen
            // corner is removed so it is not drawn twice.
            Point pStart = riverPoints.get(CSAProcessing.floor(CSAProcessing.random(riverPoints.size())));

            riverPoints.remove(pStart);

            Point p=pStart;
            int l=0;

            // go down
            while(!p.coast)
            {
                // A corner that is its own downslope ends the descent, since the walk would
                // otherwise loop.
                if(p==p.downslope)
                {
                    System.out.println("no downslope !");
                    break;
                }
                p=p.downslope;
                l++;
            }

            //not long enough of a run
            if(l<3)
                continue;

            // Runs of fewer than 3 steps are dropped before this point, and they do not use up a
            // river from nbRivers.
            p=pStart;
            pStart.river++;

            while(!p.coast && p!=p.downslope)
            {
                Edge e=getEdge(p,p.downslope);
                e.river++;
                // Adds the current flow to the next corner, so below a junction the counts add up:
                // a corner already carrying 2 receives 1 from the new branch and passes 3 on.
                p.downslope.river+=p.river;
                p=p.downslope;

                // A candidate that the river passes over is removed from the candidates and counts
                // as one of the rivers.
                if(riverPoints.remove(p))
                    nbRivers--;
            }

            nbRivers--;
        }
    }

    void computeMoisture()
    {
        Queue<Point> queue = new LinkedList<Point>();

        for(Point p: pointsList)
        {
            if(!p.ocean && (p.water || p.river>0))
            {
                // River corners start at sqrt(flow) capped at 3 (flow 4 gives 2, flow 16 or more
                // gives 3), and lake corners start at 1.
                p.moisture=p.river>0?CSAProcessing.min(3.0f,CSAProcessing.sqrt(p.river)):1f;
                queue.offer(p);
            }
        }

        float factor= 0.9f;
        // The decay per hop is 0.9^sqrt(2000/nbPoints); with 1000 sites that is 0.9^1.414, about
        // 0.862, so denser maps decay more slowly per hop.
        factor=CSAProcessing.pow(factor,CSAProcessing.sqrt(2000.0f/nbPoints));

        while(queue.peek()!=null)
        {
            Point p=queue.poll();
            final float m=p.moisture*factor;

            for(Point n: p.neighbours)
            {
                // A neighbour takes and re-queues the decayed value only when it is higher, so
                // each corner ends with its best value over all sources.
                if(m>n.moisture)
                {
                    n.moisture=m;
                    queue.offer(n);
                }
            }
        }

        final class PointComparator implements Comparator<Point>
        {
            public int compare(Point p1, Point p2)
            {
                return p1.moisture<p2.moisture?-1:p1.moisture==p2.moisture?0:1;
            }
        };

        ArrayList<Point> landPoints = new ArrayList<Point>();

        for(Point p: pointsList)
        {
            // Only dry land corners are ranked; water, coast and ocean corners keep their spread
            // values until the clamp.
            if(!p.ocean && !p.coast && !p.water)
            {
                landPoints.add(p);
            }
        }

        Collections.sort(landPoints, new PointComparator());

        int l=landPoints.size();
        for(int i=0; i<l; i++)
        {
            Point p = landPoints.get(i);
            // Rank-based redistribution: 5 land corners get 0, 0.25, 0.5, 0.75 and 1. There must
            // be at least two land corners for l-1 to be nonzero.
            p.moisture=(float)i/(l-1);
        }

        for(Point p: pointsList)
        {
            // Clamping caps the spread values on water corners, which can reach 3, to the 0..1
            // range.
            p.moisture=CSAProcessing.constrain(p.moisture,0,1);
        }

        for(Face f: facesList)
        {
            float sum=0;
            for(Point p: f.points)
            {
                sum+=p.moisture;
            }
            // Cell moisture is the plain mean of its corners.
            f.moisture=sum/f.points.size();
        }
    }

    void assignBiomes()
    {
        for(Face f: facesList)
        {
            // Needs elevation, moisture and the water flags from the earlier steps.
            f.biome = MapGen.getBiome(f.elevation, f.moisture
                                        , f.water, f.ocean, f.coast);
        }
    }

    void buildNoisyEdges()
    {
        final float f=0.5f;

        for(Edge e:edgesList)
        {
            if(e.f2==null) continue;

            // m is the side's midpoint; t, q, r and s lie halfway from each corner toward the two
            // cell centres. They form the quads p1-t-m-q and p2-s-m-r that each noisy half must
            // stay inside.
            CSAVector m = lerpVector(e.p1.pos, e.p2.pos, 0.5f);
            CSAVector t = lerpVector(e.p1.pos, e.f1.pos, f);
            CSAVector q = lerpVector(e.p1.pos, e.f2.pos, f);
            CSAVector r = lerpVector(e.p2.pos, e.f1.pos, f);
            CSAVector s = lerpVector(e.p2.pos, e.f2.pos, f);

            int minLength = 10;

            // Later checks override earlier ones: river sides get 3, then ocean/land sides 2, then
            // open ocean 100, then a biome change 3, otherwise 10. Smaller values allow finer
            // subdivision.
            if(e.f1.biome!=e.f2.biome)
            {
                minLength=3;
            }
            if(e.f1.ocean && e.f2.ocean)
            {
                minLength=100;
            }
            if(e.f1.ocean!=e.f2.ocean)
            {
                minLength=2;
            }
            if(e.river>0)
            {
                minLength=3;
            }

            // Both halves end at m, so noisy1 and noisy2 meet in the middle of the side.
            e.noisy1=buildNoisyLineSegments(e.p1.pos, t, m, q, minLength);
            e.noisy2=buildNoisyLineSegments(e.p2.pos, s, m, r, minLength);
        }
    }

    void subdivideNoisyLineSegment(ArrayList<CSAVector> pts, CSAVector A, CSAVector B,
                                                    CSAVector C, CSAVector D, int minLength)
    {
        // Recursion stops once either diagonal of the quad is shorter than minLength.
        if(CSAVector.sub(A,C).mag()< minLength || CSAVector.sub(B,D).mag()<minLength)
            return;

        // Subdivise the quadrilateral
        final float p=CSAProcessing.random(0.2f, 0.8f); // vertical (along A-D and B-C)
        final float q=CSAProcessing.random(0.2f, 0.8f); // horizontal (along A-B and D-C)

        CSAVector E = lerpVector(A,D,p); // middle left
        CSAVector F = lerpVector(B,C,p); // middle right
        CSAVector G = lerpVector(A,B,q); // middle top
        CSAVector I = lerpVector(D,C,q); // middle buttom
        CSAVector H = lerpVector(E,F,q);

        // Recurse into the two quads the line passes through
        subdivideNoisyLineSegment(pts,A,G,H,E,minLength);
        // H lies inside the quad and is appended between the two recursive halves, so points come
        // out in order from A toward C.
        pts.add(H);
        subdivideNoisyLineSegment(pts,H,F,C,I,minLength);
    }

    ArrayList<CSAVector> buildNoisyLineSegments(CSAVector A, CSAVector B,
                                                    CSAVector C, CSAVector D, int minLength)
    {
        ArrayList<CSAVector> pts = new ArrayList<CSAVector>();
        // The list always starts with A and ends with C, even when no subdivision happens.
        pts.add(A.get());
        subdivideNoisyLineSegment(pts,A,B,C,D,minLength);
        pts.add(C.get());
        return pts;
    }

    // Do one step of the map creation
    void mapGenerationStep()
    {
        if(created) return;

        // Each call runs one stage, and the order matters because every stage reads what earlier
        // stages wrote.
        switch(creationStep)
        {
            case 0:
            createPoints();
            break;
            case 1:
            createGraph();
            break;
            case 2:
            relaxEdges();
            break;
            case 3:
            createIslandForm();
            break;
            case 4:
            assignWater();
            break;
            case 5:
            computeElevation();
            break;
            case 6:
            createRivers();
            break;
            case 7:
            computeMoisture();
            break;
            case 8:
            assignBiomes();
            break;
            case 9:
            // Stage 9 has no break, so it falls into default and marks the map created in the same
            // call; creationStep then stays at 9.
            if(createNoisyEdges)
            {
                 buildNoisyEdges();
            }
            
            default:
            created=true;
            break;
        }

        if(!created)
            creationStep++;
    }

    void fullCreation()
    {
        // Runs the remaining stages in one go; it returns at once when created is already true.
        while(!created)
            mapGenerationStep();
    }

    void createMap(long seed)
    {
        mapSeed=seed;
        // Both generators are seeded before landMassFraction is drawn, so the fraction and all
        // later random and noise use follow from the seed.
        CSAProcessing.randomSeed(seed);
        CSAProcessing.noiseSeed(seed);
        created=false;
        creationStep=0;

        // The land share is drawn uniformly between the min and max, 0.3 to 0.7 by default.
        landMassFraction = CSAProcessing.random(landMassFractionMin, landMassFractionMax);
    }
}
