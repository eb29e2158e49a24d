/* Stand-in for the absent licensing layer: an error of the e-slip renewal service. */
package com.tormevo.sanctuary.c8;

/**
 * Codes 4 to 7 are connection failures.
 */
public interface IESlipRenewalError {
	int getLastErrorCode();

	/**
	 * May be null.
	 */
	String getLastErrorMessage();

	String getSingleLineErrorMessage();

	/**
	 * The license the error concerns, or null for the whole request.
	 */
	String getLicenseIdentifier();
}
