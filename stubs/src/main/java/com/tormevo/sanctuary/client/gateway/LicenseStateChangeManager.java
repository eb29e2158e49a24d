/* Stand-in for the absent licensing layer: the registry of license-state listeners. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listener of every licensing client and the layer's global request handler, and passes
 * the license managers' events to the listeners and to the InternalLicenseStateManager.
 */
public class LicenseStateChangeManager {
	private static final LicenseStateChangeManager INSTANCE = new LicenseStateChangeManager();

	private final List<BaseLicenseStateChangeListener> listeners = new CopyOnWriteArrayList<BaseLicenseStateChangeListener>();
	private final ILicenseRequestorEventHandler globalHandler = new GlobalRequestHandler();

	private LicenseStateChangeManager() {
	}

	public static LicenseStateChangeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The layer's own handler, told how license requests and license-manager edits end; never null.
	 */
	public ILicenseRequestorEventHandler getGlobalLicenseRequestHandler() {
		return globalHandler;
	}

	/**
	 * The listeners of all registered clients; never null.
	 */
	public BaseLicenseStateChangeListener[] getListeners() {
		return listeners.toArray(new BaseLicenseStateChangeListener[0]);
	}

	void addListener(BaseLicenseStateChangeListener listener) {
		listeners.add(listener);
		stateChanged(2);
	}

	/**
	 * Tells the listeners that a serial was added (1) to or removed (0) from the license manager of
	 * the key (called by SanctLicenseManager).
	 */
	public void serialUpdated(int event, SerialNumber serial, SlmKey key) {
		for (BaseLicenseStateChangeListener listener : listeners)
			listener.serialUpdated(event, serial, key);
		stateChanged(event);
	}

	/**
	 * Has every listener's connectors re-evaluate the license and redraw.
	 */
	void refreshAll() {
		for (BaseLicenseStateChangeListener listener : listeners)
			listener.refresh();
		stateChanged(2);
	}

	private void stateChanged(int event) {
		SanctLicenseController.getInstance().getStateManager().fireStateChanged(event);
	}
}
