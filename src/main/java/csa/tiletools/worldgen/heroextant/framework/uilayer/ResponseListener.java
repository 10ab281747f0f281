/*
 * Callback that receives a single value of type T.
 */
package csa.tiletools.worldgen.heroextant.framework.uilayer;

public interface ResponseListener<T> {
	void response(T responseValue);
}
