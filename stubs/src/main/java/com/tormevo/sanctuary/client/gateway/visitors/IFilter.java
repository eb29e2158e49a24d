/* Stand-in for the absent licensing layer: a predicate over the entries of a NetworkedLicenseList. */
package com.tormevo.sanctuary.client.gateway.visitors;

public interface IFilter {
	boolean accept(Object obj);
}
