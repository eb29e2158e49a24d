/* Stand-in for the absent licensing layer: the answer of the licence update service. */
package com.tormevo.sanctuary.c8;

public interface ILicenseUpdateResponse {
	/**
	 * The updates found; never null.
	 */
	ILicenseUpdateSession[] getSessions();

	/**
	 * The error for one licence identifier, or for "global" the error of the whole request; null if
	 * there is none.
	 */
	ILicenseUpdateError getError(String id);

	/**
	 * All errors; never null.
	 */
	ILicenseUpdateError[] getErrors();

	/**
	 * The licences updated; never null.
	 */
	ILicenseUpdateLicense[] getLicenses();
}
