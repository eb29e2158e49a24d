/* Stand-in for the absent licensing layer: a listener for the license managers' life cycle. */
package com.tormevo.sanctuary.client.gateway;

public interface LmEventHandler {
	/**
	 * The license managers are loaded: called when the first one is opened and again whenever a new
	 * client's manager is opened.
	 */
	void handleStartup();

	/**
	 * The license managers are closed (the layer's bundle stops).
	 */
	void handleFinish();
}
