/* Stand-in for the absent licensing layer: one license key of a license manager. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;

/**
 * A serial number, or a license, in a key set; with the details the License Manager view shows.
 * The texts are never null unless said so.
 */
public interface ILicenseKey extends IModelElement {
	/**
	 * The license, or null for a bare serial number.
	 */
	Product getProduct();

	String getSerialNumber();

	String getProductTitle();

	String getSku();

	/**
	 * May be null.
	 */
	String getPlatformName();

	/**
	 * May be null.
	 */
	String getNonCommercialLabel();

	/**
	 * "Yes", "No", or "" if unknown.
	 */
	String getIsTrial();

	String getTermTypeLabel();

	String getUpdateLevel();

	boolean isEnterpriseInfo();

	String getServerType();

	String getServerAddress();

	String getCertificateNumber();

	boolean isBorrowing();

	String getBorrowedTimeLeft();

	boolean isTerm();

	boolean isTrial();

	/**
	 * The days left, or "" for none.
	 */
	String getDaysLeft();
}
