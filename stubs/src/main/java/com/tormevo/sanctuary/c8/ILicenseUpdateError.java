/* Stand-in for the absent licensing layer: an error of the license update service. */
package com.tormevo.sanctuary.c8;

/**
 * Codes: 4 connection failure, 18 information only, 22 and 25 cancel quietly.
 */
public interface ILicenseUpdateError {
	int getLastErrorCode();

	/**
	 * May be null.
	 */
	String getLastErrorMessage();

	/**
	 * The license the error concerns, or null for the whole request.
	 */
	String getLicenseIdentifier();
}
