/* Stand-in for the absent licensing layer: what offers to save license-manager changes. */
package com.tormevo.sanctuary.client.gateway;

public interface ISanctLicenseSaveProvider {
	/**
	 * There are unsaved license-manager changes.
	 */
	void enableSave();

	/**
	 * The changes were saved.
	 */
	void disableSave();
}
