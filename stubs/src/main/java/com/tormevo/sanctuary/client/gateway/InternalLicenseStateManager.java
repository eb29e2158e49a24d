/* Stand-in for the absent licensing layer: tells listeners of every change of license state. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternalLicenseStateManager {
	private final List<InternalLicenseStateChangeListener> listeners = new CopyOnWriteArrayList<InternalLicenseStateChangeListener>();

	public void addListener(InternalLicenseStateChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param event see InternalLicenseStateChangeListener.stateChanged
	 */
	public void fireStateChanged(int event) {
		for (InternalLicenseStateChangeListener listener : listeners)
			listener.stateChanged(event);
	}
}
