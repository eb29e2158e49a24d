/* Stand-in for the absent licensing layer: one e-slip licence to renew. */
package com.tormevo.sanctuary.c8;

public interface IESlipRenewalProfile {
	/**
	 * The serial of the licence, or null.
	 */
	String getSuiteIdentifier();

	String getContactId();

	boolean isTemporary();
}
