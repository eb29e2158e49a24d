/* Stand-in for the absent licensing layer: what delivers license events to a UI connector. */
package com.tormevo.sanctuary.client;

/**
 * The object through which license events reach a UI connector. The layer passes it to
 * ILicensingUiConnector.refreshLicensingUi(ls); the connector hands it to
 * BaseLicenseClient.isAvailable(ls), which attaches it to the client, and later detaches it with
 * ILicenseable.remove*Listener(ls). The layer's implementation is BaseLicenseStateChangeListener.
 */
public interface LicenseStateChangeListener {
}
