/* Stand-in for the absent licensing layer: the callback of a license request. */
package com.tormevo.sanctuary.client.gateway;

public interface ILicenseRequestorEventHandler {
	/**
	 * The request was cancelled.
	 */
	void cancel();

	/**
	 * The request failed; a null message means the error is gone.
	 */
	void error(String message);

	/**
	 * The request ended and licenses may have changed.
	 */
	void finish();

	void finish(String message);

	/**
	 * The request ended with a change that needs no restart.
	 */
	void finishWithoutRequestingRestart();

	/**
	 * The user chose to register later.
	 */
	void registerLater();
}
