/*
 * Supplies a collection of Map subclass types.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit.util;

import csa.tiletools.worldgen.heroextant.maptoolkit.Map;

import java.util.Collection;

public interface MapList {
	Collection<Class<? extends Map>> get();
}
