/* Stand-in for the absent licensing layer: a group of license keys of a license manager. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;

/**
 * The keys of one category (see ILicenseModel) inside a model.
 */
public interface ILicenseKeySet extends IModelElement {
	int getCategory();

	int getTotalKeys();

	void add(SerialNumber serial);

	void add(Product product);

	/**
	 * @return whether a key was removed
	 */
	boolean remove(SerialNumber serial);

	/**
	 * @return whether a key was removed
	 */
	boolean remove(String serial);

	/**
	 * @return whether a key was removed
	 */
	boolean remove(Product product);

	/**
	 * The key of this serial, or null.
	 */
	ILicenseKey findSerialNumber(String serial);

	/**
	 * The key of a license of this product and SKU, or null.
	 */
	ILicenseKey findProduct(int productId, int skuId);
}
