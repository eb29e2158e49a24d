/* Stand-in for the absent licensing layer: questions about license managers. */
package com.tormevo.sanctuary.client.gateway.util;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

public class SanctLicenseUtil {

	private SanctLicenseUtil() {
	}

	/**
	 * Whether the manager of the key holds licenses that can be updated.
	 */
	public static boolean updateableLicenseExists(SlmKey key) {
		SanctLicenseManager manager = SanctLicenseController.getInstance().getManager(key);
		return manager != null && manager.getUpdateableProductInfoSet().length > 0;
	}
}
