/* Stand-in for the absent licensing layer: its own handler of licence requests. */
package com.tormevo.sanctuary.client.gateway;

/**
 * Told how licence requests and licence-manager edits end. When licences may have changed, every
 * client's connectors re-evaluate the licence; the stand-in never needs a restart.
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
