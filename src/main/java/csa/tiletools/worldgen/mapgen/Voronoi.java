/*
 * Turns a point set into Voronoi cells using JTS. setBoundaries must be called first to give the
 * clip rectangle. computeVoronoi then fills sites with one corner list per polygon cell and sets
 * ok on success. Each call starts fresh and drops the previous cells.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.processing.CSAVector;

import java.util.ArrayList;
import java.util.Vector;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.triangulate.VoronoiDiagramBuilder;

/**
 * Voronoi cells of a set of points, clipped to the boundaries; JTS does the work.
 */
public class Voronoi
{
    /**
     * One cell: its corners in ring order, without repeating the first.
     */
    class Site
    {
        ArrayList<CSAVector> points = new ArrayList<CSAVector>();
    }

    boolean ok = false;
    ArrayList<Site> sites = new ArrayList<Site>();
    Envelope boundaries;

    void setBoundaries(float x0, float y0, float x1, float y1)
    {
        // A JTS Envelope takes both x values before both y values, and sorts each pair into min
        // and max.
        boundaries = new Envelope(x0, x1, y0, y1);
    }

    /**
     * ok stays false when JTS fails on the points.
     */
    void computeVoronoi(Vector<CSAVector> points)
    {
        ok = false;
        sites = new ArrayList<Site>();
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        for (CSAVector p : points)
        {
            coords.add(new Coordinate(p.x, p.y));
        }
        try
        {
            VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
            builder.setSites(coords);
            builder.setClipEnvelope(boundaries);
            Geometry diagram = builder.getDiagram(new GeometryFactory());
            for (int i = 0; i < diagram.getNumGeometries(); i++)
            {
                Geometry cell = diagram.getGeometryN(i);
                // Only polygon cells become sites; other geometry types are skipped.
                if (!(cell instanceof Polygon))
                {
                    continue;
                }
                Coordinate[] ring = ((Polygon) cell).getExteriorRing().getCoordinates();
                Site site = new Site();
                // A JTS ring repeats its first coordinate at the end, so a square's five
                // coordinates give four corners.
                for (int j = 0; j < ring.length-1; j++)
                {
                    site.points.add(new CSAVector((float) ring[j].x, (float) ring[j].y));
                }
                sites.add(site);
            }
            ok = true;
        }
        catch (RuntimeException e)
        {
            // Cells added before the failure stay in sites; only ok tells whether the list is
            // complete.
            System.out.println("Voronoi failed: "+e);
        }
    }
}
