/* Stand-in for the absent licensing layer: a licensed product at run time. */
package com.tormevo.sanctuary.client;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;

/**
 * One licensed product as the UI sees it. Implemented by BaseLicenseClient.
 */
public interface ILicenseable {
	String getProductName();

	/**
	 * The product id of the calling (host) product.
	 */
	int getCallerProduct();

	/**
	 * What the layer knows about the product; may be null.
	 */
	Product getProductInfo();

	/**
	 * The license manager holding the product's licenses.
	 */
	SanctLicenseManager getSlipManager();

	boolean isLicensed();

	/**
	 * Whether a license-state listener is attached to the client (see
	 * BaseLicenseClient.isAvailable(LicenseStateChangeListener)).
	 */
	boolean isListening();

	/**
	 * Detaches a listener; null is ignored.
	 */
	void removeNetworkedLicenseChangeListener(LicenseStateChangeListener listener);

	/**
	 * Detaches a listener; null is ignored.
	 */
	void removeProductChangeListener(LicenseStateChangeListener listener);

	/**
	 * Starts the request for a license: the registration dialog.
	 * 
	 * @param handler told how the request ends; null for the layer's global handler
	 * @param blocking whether the call waits until the dialog is closed
	 */
	void requestLicenseInformation(ILicenseRequestorEventHandler handler, boolean blocking);

	/**
	 * Days left on a trial, term or nagging license.
	 */
	int getDaysLeft();

	/**
	 * Days left to register in a grace period.
	 */
	int getGracePeriod();

	/**
	 * Whether the license comes from a network license server.
	 */
	boolean usingLicenseServer();

	/**
	 * Whether the user checked the network license back in by hand.
	 */
	boolean manualCheckinOccurred();

	/**
	 * Time left on a license borrowed for offline use, in ms.
	 */
	long getBorrowingLeft();

	/**
	 * Acquires a concurrent license from the network license server.
	 * 
	 * @param handler told how the request ends; may be null
	 * @param blocking whether the call waits for the server
	 * @throws SanctException if the license cannot be acquired
	 */
	void aquire(ILicenseRequestorEventHandler handler, boolean blocking) throws SanctException;

	/**
	 * Makes the current license unusable after a network license ran out of grace.
	 */
	void invalidateLicense();
}
