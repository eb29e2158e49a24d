/* Stand-in for the absent licensing layer: the registry of the products' licensing clients. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ILicenseable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licensing clients of the running products, in the order they registered.
 */
public class LicenseClientRegistry {
	private static final LicenseClientRegistry INSTANCE = new LicenseClientRegistry();

	private final List<BaseLicenseClient> clients = new CopyOnWriteArrayList<BaseLicenseClient>();

	private LicenseClientRegistry() {
	}

	public static LicenseClientRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a client and its listener (called by the BaseLicenseClient constructor).
	 */
	public void register(BaseLicenseClient client) {
		clients.add(client);
		LicenseStateChangeManager.getInstance().addListener(client.getLicenseStateChangeListener());
	}

	/**
	 * The first client registered for the product and SKU, or null.
	 */
	public ILicenseable getLicensableClient(int productId, int skuId) {
		for (BaseLicenseClient client : clients) {
			if (client.getProductId() == productId && client.getSkuId() == skuId)
				return client;
		}
		return null;
	}

	/**
	 * All clients; never null.
	 */
	public ILicenseable[] getAllClients() {
		return clients.toArray(new ILicenseable[0]);
	}
}
