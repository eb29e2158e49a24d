/* Stand-in for the absent licensing layer: the UI that asks the user for a license. */
package com.tormevo.sanctuary.client.gateway;

import java.io.File;

/**
 * Contributed by the UI to the extension point com.tormevo.sanctuary.client.gateway.licensingUi
 * (element "requestor"); BaseLicenseClient.requestLicenseInformation calls it.
 */
public interface ILicenseRequestor {
	/**
	 * Asks the user for a license: opens the registration dialog, or with option bit 2 searches
	 * for license updates.
	 * 
	 * @param nLicenseId -1
	 * @param licenseFile the caller's root directory
	 * @param licenseeDataDir the license directory
	 * @param vendorLicenseFile null
	 * @param reRegister whether the product is only to be registered
	 * @param analytics serials to offer; may be null
	 * @param key the key of the product's license manager
	 * @param handler told how the request ends
	 * @param blocking whether the call waits until the dialog is closed
	 * @param options bit 2 update, bit 4 run the update search as a user job; 0 registration
	 */
	void requestLicense(int nProductId, int nSkuId, int nLicenseId, File licenseFile, File licenseeDataDir,
			File vendorLicenseFile, boolean reRegister, String[] analytics, SlmKey key,
			ILicenseRequestorEventHandler handler, boolean blocking, int options);
}
