package csa.tiletools.worldgen.heroextant.maptoolkit.math.graph;

/**
 * An edge of a Graph between nodes of type N, carrying a value of type E.
 */
public class Edge<N, E> {
}
