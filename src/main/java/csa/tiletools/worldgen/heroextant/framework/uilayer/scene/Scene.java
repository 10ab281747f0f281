package csa.tiletools.worldgen.heroextant.framework.uilayer.scene;

/**
 * The widgets a SceneCreator constructs.
 */
public class Scene {
}
