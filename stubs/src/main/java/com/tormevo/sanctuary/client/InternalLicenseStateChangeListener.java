/* Stand-in for the absent licensing layer: a listener for any change of license state. */
package com.tormevo.sanctuary.client;

public interface InternalLicenseStateChangeListener {
	/**
	 * Called on every change of license state, from any thread.
	 * 
	 * @param event 1 a serial was added, 0 a serial was removed, 2 licenses or clients may have
	 *        changed otherwise
	 */
	void stateChanged(int event);
}
