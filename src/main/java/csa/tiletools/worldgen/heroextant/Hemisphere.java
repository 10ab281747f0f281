/*
 * Three constants with no fields or methods attached.
 */
package csa.tiletools.worldgen.heroextant;

public enum Hemisphere {
	North,
	Equator,
	South
}
