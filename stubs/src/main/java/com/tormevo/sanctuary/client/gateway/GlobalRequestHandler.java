/* Stand-in for the absent licensing layer: its own handler of license requests. */
package com.tormevo.sanctuary.client.gateway;

/**
 * Told how license requests and license-manager edits end. When licenses may have changed, every
 * client's connectors re-evaluate the license; the stand-in never needs a restart.
 */
class GlobalRequestHandler implements ILicenseRequestorEventHandler {

	public void finish() {
		LicenseStateChangeManager.getInstance().refreshAll();
	}

	public void finish(String message) {
		LicenseStateChangeManager.getInstance().refreshAll();
	}

	public void finishWithoutRequestingRestart() {
		LicenseStateChangeManager.getInstance().refreshAll();
	}

	/**
	 * Nothing changed.
	 */
	public void cancel() {
	}

	/**
	 * Nothing changed; the requester has shown the error.
	 */
	public void error(String message) {
	}

	/**
	 * Nothing changed: the product goes on unlicensed.
	 */
	public void registerLater() {
	}
}
