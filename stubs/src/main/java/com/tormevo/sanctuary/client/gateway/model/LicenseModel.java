/* Stand-in for the absent licensing layer: the license model of one license manager. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.SlmKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LicenseModel implements ILicenseModel {
	private static final String UNREGISTERED = "Unregistered serial numbers";

	private final SlmKey key;
	private final String description;
	private final List<LicenseKeySet> sets = new CopyOnWriteArrayList<LicenseKeySet>();

	LicenseModel(SlmKey key, String description) {
		this.key = key;
		this.description = description;
	}

	public SlmKey getSlmKey() {
		return key;
	}

	public Object getParent() {
		return null;
	}

	public Object[] getChildren() {
		return sets.toArray();
	}

	public String getDescription() {
		return description;
	}

	public ILicenseKeySet[] get(int category) {
		List<ILicenseKeySet> result = new ArrayList<ILicenseKeySet>();
		for (LicenseKeySet set : sets) {
			if (set.getCategory() == category)
				result.add(set);
		}
		return result.toArray(new ILicenseKeySet[result.size()]);
	}

	public ILicenseKeySet[] get(String searchTerm, boolean enterprise) {
		List<ILicenseKeySet> result = new ArrayList<ILicenseKeySet>();
		for (LicenseKeySet set : sets) {
			if (set.holdsLicense(searchTerm, enterprise))
				result.add(set);
		}
		return result.toArray(new ILicenseKeySet[result.size()]);
	}

	public void remove(ILicenseKeySet set) {
		sets.remove(set);
	}

	public void add(SerialNumber[] serials) {
		LicenseKeySet set = new LicenseKeySet(this, UNREGISTERED, 1);
		for (SerialNumber serial : serials)
			set.add(serial);
		sets.add(set);
	}

	public ILicenseKeySet add(Product[] products, String description, int category) {
		LicenseKeySet set = new LicenseKeySet(this, description, category);
		for (Product product : products)
			set.add(product);
		sets.add(set);
		return set;
	}

	/**
	 * Rebuilds the sets from the manager's serials: the store holds nothing else.
	 */
	void rebuild(SerialNumber[] serials) {
		sets.clear();
		if (serials.length > 0)
			add(serials);
	}
}
