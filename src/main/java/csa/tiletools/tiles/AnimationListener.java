/*
 * Callback that Paintable.fireAnimationStateChanged invokes on each registered listener.
 */
package csa.tiletools.tiles;

public interface AnimationListener {
	public void animationStateChanged();
}
