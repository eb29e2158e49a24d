/* Stand-in for the absent licensing layer: a predicate over products. */
package com.tormevo.sanctuary.c8;

public interface ILicenseFilter {
	/**
	 * @param product may be null
	 */
	boolean accept(Product product);
}
