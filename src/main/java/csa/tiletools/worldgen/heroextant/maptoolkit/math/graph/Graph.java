/*
 * Gives, for a node, an immutable set of edges typed by node and edge types.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit.math.graph;

import com.google.common.collect.ImmutableSet;

public interface Graph<N,E> {
	ImmutableSet<Edge<N, E>> getEdges(N n);
}
