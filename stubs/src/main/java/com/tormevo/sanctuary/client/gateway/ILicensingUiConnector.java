/* Stand-in for the absent licensing layer: a piece of UI that shows license state. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;

/**
 * Attached to a client's BaseLicenseStateChangeListener, which calls it on the events of the
 * client's license manager, from any thread.
 */
public interface ILicensingUiConnector {
	/**
	 * Re-evaluate the license and redraw.
	 * 
	 * @param ls the listener that delivers the events
	 */
	void refreshLicensingUi(LicenseStateChangeListener ls);

	void refreshLicensingUi();

	/**
	 * A serial was added (event 1) to or removed (any other event) from the license manager of the
	 * key.
	 */
	void refreshUiOnSerialUpdate(int event, SerialNumber serial, SlmKey key);
}
