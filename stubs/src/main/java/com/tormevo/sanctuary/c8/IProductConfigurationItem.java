/* Stand-in for the absent licensing layer: a feature item a product configures for licence selection. */
package com.tormevo.sanctuary.c8;

/**
 * A feature of a product, present in a licence when the licence has the named custom attribute.
 * No product of the stand-in configures any (see ProductConfiguration.getConfigurations).
 */
public interface IProductConfigurationItem {
	String getCustomAttributeName();

	String getDisplayName();

	boolean isMandatory();
}
