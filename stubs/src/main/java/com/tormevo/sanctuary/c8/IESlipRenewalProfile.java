/* Stand-in for the absent licensing layer: one e-slip license to renew. */
package com.tormevo.sanctuary.c8;

public interface IESlipRenewalProfile {
	/**
	 * The serial of the license, or null.
	 */
	String getSuiteIdentifier();

	String getContactId();

	boolean isTemporary();
}
