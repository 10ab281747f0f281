/*
 * Package-private mutable holder of one integer x and y.
 */
package csa.tiletools.worldgen.heroextant;

class River {
	int x;
	int y;
}
