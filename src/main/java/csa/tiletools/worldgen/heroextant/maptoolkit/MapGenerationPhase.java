/*
 * One step with no inputs or result, run through execute; ElevationGenerationPhase is one such
 * step.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit;

public interface MapGenerationPhase {
	void execute();
}
