/* Stand-in for the absent licensing layer: the answer of the license update service. */
package com.tormevo.sanctuary.c8;

public interface ILicenseUpdateResponse {
	/**
	 * The updates found; never null.
	 */
	ILicenseUpdateSession[] getSessions();

	/**
	 * The error for one license identifier, or for "global" the error of the whole request; null if
	 * there is none.
	 */
	ILicenseUpdateError getError(String id);

	/**
	 * All errors; never null.
	 */
	ILicenseUpdateError[] getErrors();

	/**
	 * The licenses updated; never null.
	 */
	ILicenseUpdateLicense[] getLicenses();
}
