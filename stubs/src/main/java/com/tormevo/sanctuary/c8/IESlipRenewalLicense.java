/* Stand-in for the absent licensing layer: a license the e-slip renewal service renewed. */
package com.tormevo.sanctuary.c8;

public interface IESlipRenewalLicense {
	String getSuiteIdentifier();
}
