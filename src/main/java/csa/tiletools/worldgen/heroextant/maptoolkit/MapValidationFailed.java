/*
 * Subclass of AssertionError, so it is unchecked; it can be built with nothing, a message, or a
 * cause.
 */
package csa.tiletools.worldgen.heroextant.maptoolkit;

public class MapValidationFailed extends AssertionError {
	public MapValidationFailed() {
	}

	public MapValidationFailed(final String message) {
		super(message);
	}

	public MapValidationFailed(Throwable cause) {
		super(cause);
	}
}
