package csa.tiletools.worldgen.heroextant.framework.uilayer;

import csa.tiletools.worldgen.heroextant.framework.uilayer.scene.Scene;

/**
 * Each getScene call constructs and returns the widgets for a scene.
 */
public interface SceneCreator {
	/**
	 * Construct the widgets for this scene.
	 * @return the constructed scene
	 */
	Scene getScene();
}
