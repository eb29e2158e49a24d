/* Stand-in for the absent licensing layer: a product's hook for the check-in policy. */
package com.tormevo.sanctuary.client;

public interface ICheckinPolicyActionProvider {
	/**
	 * Shuts the product down in an orderly way after its network license was revoked.
	 */
	void shutdown(int productId);
}
