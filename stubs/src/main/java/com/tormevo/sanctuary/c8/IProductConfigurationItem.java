/* Stand-in for the absent licensing layer: a feature item a product configures for license selection. */
package com.tormevo.sanctuary.c8;

/**
 * A feature of a product, present in a license when the license has the named custom attribute.
 * No product of the stand-in configures any (see ProductConfiguration.getConfigurations).
 */
public interface IProductConfigurationItem {
	String getCustomAttributeName();

	String getDisplayName();

	boolean isMandatory();
}
