/* Stand-in for the absent licensing layer: the licenses of one license manager, as a tree. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.SlmKey;

/**
 * The key sets of one license manager. Categories: 1 unregistered serial numbers; for licenses 0
 * nagging, 2 regular, 3 trial, 4 enterprise (network).
 */
public interface ILicenseModel extends IModelElement {
	/**
	 * The description of a key set made as a placeholder.
	 */
	String TEMPORARY = "Temporary";

	SlmKey getSlmKey();

	/**
	 * The key sets of a category; never null.
	 */
	ILicenseKeySet[] get(int category);

	/**
	 * The key sets holding a license with this serial number (for enterprise licenses, this "crtd"
	 * attribute); never null.
	 */
	ILicenseKeySet[] get(String searchTerm, boolean enterprise);

	void remove(ILicenseKeySet set);

	/**
	 * Adds a set of category 1 holding these serials.
	 */
	void add(SerialNumber[] serials);

	/**
	 * Adds a set of licenses.
	 * 
	 * @return the new set
	 */
	ILicenseKeySet add(Product[] products, String description, int category);
}
