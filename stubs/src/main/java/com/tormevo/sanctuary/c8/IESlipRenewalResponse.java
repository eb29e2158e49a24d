/* Stand-in for the absent licensing layer: the answer of the e-slip renewal service. */
package com.tormevo.sanctuary.c8;

import java.util.Collection;

public interface IESlipRenewalResponse {
	/**
	 * Empty when the renewal went through.
	 */
	Collection<IESlipRenewalError> getErrors();

	/**
	 * The licenses renewed; empty when the renewal failed.
	 */
	Collection<IESlipRenewalLicense> getLicenses();

	/**
	 * The request sent, or null if none was.
	 */
	IESlipRenewalRequest getRequest();
}
