/*
 * Builds an evenly spread random point set inside a rectangle. A background grid finds nearby
 * points quickly, and an active list holds the points that may still get neighbours. generate
 * starts from one random point and grows outward until no active point can place another.
 */
package csa.tiletools.worldgen.mapgen;

import csa.tiletools.worldgen.mapgen.processing.CSAProcessing;
import csa.tiletools.worldgen.mapgen.processing.CSAVector;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Poisson-disc sampling: points no closer than minDist to each other. Draws from the seeded
 * CSAProcessing random, so one seed gives one point set.
 */
public class PoissonDistribution
{
    /**
     * Each active point gets up to tries candidates in the ring minDist..2*minDist around it.
     */
    Vector<CSAVector> generate(float xmin, float ymin, float xmax, float ymax, float minDist, int tries)
    {
        Vector<CSAVector> points = new Vector<CSAVector>();
        // A cell of side minDist/sqrt(2) holds at most one point.
        float cellSize = minDist/CSAProcessing.sqrt(2);
        // Example: an area 100 wide with minDist 10 gives cellSize about 7.07, so ceil(14.14) = 15
        // columns.
        int cols = CSAProcessing.ceil((xmax-xmin)/cellSize);
        int rows = CSAProcessing.ceil((ymax-ymin)/cellSize);
        CSAVector[][] grid = new CSAVector[cols][rows];
        ArrayList<CSAVector> active = new ArrayList<CSAVector>();

        CSAVector first = new CSAVector(CSAProcessing.random(xmin, xmax), CSAProcessing.random(ymin, ymax));
        points.add(first);
        active.add(first);
        grid[(int) ((first.x-xmin)/cellSize)][(int) ((first.y-ymin)/cellSize)] = first;

        while (!active.isEmpty())
        {
            // random(size) lies in [0, size), so the floor is always a valid index.
            int index = CSAProcessing.floor(CSAProcessing.random(active.size()));
            CSAVector p = active.get(index);
            boolean found = false;
            for (int t = 0; t < tries; t++)
            {
                float angle = CSAProcessing.random(2*(float) Math.PI);
                float r = CSAProcessing.random(minDist, 2*minDist);
                CSAVector q = new CSAVector(p.x+r*CSAProcessing.cos(angle), p.y+r*CSAProcessing.sin(angle));
                // Candidates outside the half-open rectangle are dropped, but they still use up a
                // try.
                if (q.x < xmin || q.x >= xmax || q.y < ymin || q.y >= ymax)
                {
                    continue;
                }
                int gx = (int) ((q.x-xmin)/cellSize);
                int gy = (int) ((q.y-ymin)/cellSize);
                boolean free = true;
                // minDist is about 1.41 cells, so a point closer than minDist lies at most two
                // cells away in each direction, and this 5×5 block, clipped to the grid, checks
                // all of them. The inner break ends only the inner loop; the free test stops the
                // outer one.
                for (int i = CSAProcessing.max(0, gx-2); i <= CSAProcessing.min(cols-1, gx+2) && free; i++)
                {
                    for (int j = CSAProcessing.max(0, gy-2); j <= CSAProcessing.min(rows-1, gy+2); j++)
                    {
                        if (grid[i][j] != null && CSAVector.sub(grid[i][j], q).mag() < minDist)
                        {
                            free = false;
                            break;
                        }
                    }
                }
                if (free)
                {
                    points.add(q);
                    active.add(q);
                    grid[gx][gy] = q;
                    found = true;
                    break;
                }
            }
            // A point whose tries all fail is retired, so the loop ends once every point has been
            // retired.
            if (!found)
            {
                active.remove(index);
            }
        }
        return points;
    }
}
