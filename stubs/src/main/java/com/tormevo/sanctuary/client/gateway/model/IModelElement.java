/* Stand-in for the absent licensing layer: an element of the license model tree. */
package com.tormevo.sanctuary.client.gateway.model;

/**
 * The tree the License Manager view shows: models (one per license manager) hold key sets, key sets
 * hold keys.
 */
public interface IModelElement {
	/**
	 * The model of a key set, the key set of a key; null for a model.
	 */
	Object getParent();

	/**
	 * Never null; empty for a key.
	 */
	Object[] getChildren();

	/**
	 * The label; never null.
	 */
	String getDescription();
}
