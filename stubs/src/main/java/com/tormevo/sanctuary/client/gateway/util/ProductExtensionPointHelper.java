/* Stand-in for the absent licensing layer: the licensed products that are installed. */
package com.tormevo.sanctuary.client.gateway.util;

import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProductExtensionPointHelper {

	/**
	 * The product ids of the registered licensing clients.
	 */
	public Set<Integer> getRegisteredProductIds() {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (ILicenseable client : LicenseClientRegistry.getInstance().getAllClients())
			ids.add(Integer.valueOf(client.getCallerProduct()));
		return ids;
	}
}
