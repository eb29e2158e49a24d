/* Stand-in for the absent licensing layer: the licenses of the network license servers. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.visitors.BlsNetworkedLicenseFilter;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Products licensed by network license servers, and the ones selected to act on. There is no
 * license server here, so the imports find none.
 */
public class NetworkedLicenseList extends ArrayList<Product> {
	private static final long serialVersionUID = 1L;

	private final Map<Product, NetworkedLicense> selected = new LinkedHashMap<Product, NetworkedLicense>();

	/**
	 * Adds the licenses the servers offer for borrowing: none.
	 * 
	 * @param all also those already borrowed
	 */
	public void importBlsLicenses(boolean all) {
	}

	/**
	 * Adds the concurrent licenses the servers offer: none.
	 */
	public void importConcurrentNetworkedLicenses() {
	}

	public boolean blsLicenseExists() {
		return licenseExists(new BlsNetworkedLicenseFilter());
	}

	public boolean licenseExists(IFilter filter) {
		for (Product p : this) {
			if (filter.accept(p))
				return true;
		}
		return false;
	}

	/**
	 * Keeps only the products the filter accepts.
	 */
	public void applySelectionFilter(IFilter filter) {
		for (Iterator<Product> i = iterator(); i.hasNext();) {
			if (!filter.accept(i.next()))
				i.remove();
		}
	}

	public void addLicenseSelectionList(Collection<Product> products) {
		addAll(products);
	}

	/**
	 * Selects a product's concurrent license.
	 * 
	 * @param license the license object to act on; null for a new one
	 */
	public void addNetworkedConcurrentLicense(Product product, NetworkedLicense license) {
		selected.put(product, license != null ? license : new NetworkedLicense(product));
	}

	/**
	 * The selected licenses; never null.
	 */
	public NetworkedLicense[] getSelectedNetworkedConcurrent() {
		return selected.values().toArray(new NetworkedLicense[selected.size()]);
	}
}
