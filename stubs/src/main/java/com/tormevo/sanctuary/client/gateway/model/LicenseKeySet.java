/* Stand-in for the absent licensing layer: a key set of the license model. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LicenseKeySet implements ILicenseKeySet {
	private final LicenseModel parent;
	private final String description;
	private final int category;
	private final List<LicenseKey> keys = new CopyOnWriteArrayList<LicenseKey>();

	LicenseKeySet(LicenseModel parent, String description, int category) {
		this.parent = parent;
		this.description = description;
		this.category = category;
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return keys.toArray();
	}

	public String getDescription() {
		return description;
	}

	public int getCategory() {
		return category;
	}

	public int getTotalKeys() {
		return keys.size();
	}

	public void add(SerialNumber serial) {
		keys.add(new LicenseKey(this, serial));
	}

	public void add(Product product) {
		keys.add(new LicenseKey(this, product));
	}

	public boolean remove(SerialNumber serial) {
		return remove(serial.getSerial());
	}

	public boolean remove(String serial) {
		LicenseKey key = (LicenseKey) findSerialNumber(serial);
		return key != null && keys.remove(key);
	}

	public boolean remove(Product product) {
		for (LicenseKey key : keys) {
			if (key.getProduct() == product)
				return keys.remove(key);
		}
		return false;
	}

	public ILicenseKey findSerialNumber(String serial) {
		for (LicenseKey key : keys) {
			if (key.getProduct() == null && key.getSerial().getSerial().equals(serial))
				return key;
		}
		return null;
	}

	public ILicenseKey findProduct(int productId, int skuId) {
		for (LicenseKey key : keys) {
			Product p = key.getProduct();
			if (p != null && p.getProductId() == productId && p.getSkuId() == skuId)
				return key;
		}
		return null;
	}

	/**
	 * Whether a license here has this serial number, or for enterprise licenses this "crtd"
	 * attribute.
	 */
	boolean holdsLicense(String searchTerm, boolean enterprise) {
		for (LicenseKey key : keys) {
			Product p = key.getProduct();
			if (p != null && searchTerm != null
					&& searchTerm.equals(enterprise ? p.getCustomAttributeValue("crtd") : p.getSerialNo()))
				return true;
		}
		return false;
	}
}
