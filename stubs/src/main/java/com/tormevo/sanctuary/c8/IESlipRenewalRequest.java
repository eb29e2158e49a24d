/* Stand-in for the absent licensing layer: a request sent to the e-slip renewal service. */
package com.tormevo.sanctuary.c8;

public interface IESlipRenewalRequest {
	/**
	 * May be null or empty.
	 */
	IESlipRenewalProfile[] getProfiles();

	String getHostName();

	String getOsUserName();
}
