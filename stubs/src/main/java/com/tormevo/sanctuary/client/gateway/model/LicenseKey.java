/* Stand-in for the absent licensing layer: a key of the license model. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;

/**
 * A bare serial number, or a license (a Product), in a key set. The stand-in's store holds only
 * serials; a license key exists only if the UI adds a product to the model.
 */
class LicenseKey implements ILicenseKey {
	private final LicenseKeySet parent;
	private final SerialNumber serial;
	private final Product product;

	LicenseKey(LicenseKeySet parent, SerialNumber serial) {
		this.parent = parent;
		this.serial = serial;
		this.product = null;
	}

	LicenseKey(LicenseKeySet parent, Product product) {
		this.parent = parent;
		this.serial = null;
		this.product = product;
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return new Object[0];
	}

	public String getDescription() {
		return product == null ? serial.getSerial() : getProductTitle();
	}

	public Product getProduct() {
		return product;
	}

	public String getSerialNumber() {
		if (product == null)
			return serial.getSerial();
		return product.getSerialNo() != null ? product.getSerialNo() : "";
	}

	public String getProductTitle() {
		if (product == null)
			return "Unregistered serial number";
		return product.getTitle() != null ? product.getTitle() : product.getProductIdLabel() + " " + product.getSkuLabel();
	}

	public String getSku() {
		return product == null ? "" : product.getSkuLabel();
	}

	public String getPlatformName() {
		return null;
	}

	public String getNonCommercialLabel() {
		return null;
	}

	public String getIsTrial() {
		if (product == null)
			return "";
		return product.isTrial() ? "Yes" : "No";
	}

	public String getTermTypeLabel() {
		if (product == null)
			return "Not registered";
		return product.isTemporary() ? "Temporary" : "";
	}

	public String getUpdateLevel() {
		return "";
	}

	public boolean isEnterpriseInfo() {
		return product != null && product.isEnterpriseInfo();
	}

	public String getServerType() {
		return "";
	}

	public String getServerAddress() {
		return "";
	}

	public String getCertificateNumber() {
		return "";
	}

	public boolean isBorrowing() {
		return false;
	}

	public String getBorrowedTimeLeft() {
		return "";
	}

	public boolean isTerm() {
		return false;
	}

	public boolean isTrial() {
		return product != null && product.isTrial();
	}

	public String getDaysLeft() {
		return product != null && product.getDaysLeft() > 0 ? String.valueOf(product.getDaysLeft()) : "";
	}

	SerialNumber getSerial() {
		return serial;
	}
}
