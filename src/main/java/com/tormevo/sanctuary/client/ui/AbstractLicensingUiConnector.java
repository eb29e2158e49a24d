/*
 * Provides a base connector that holds a BaseLicenseClient and answers each UI notification
 * (borrow in or out, checkin, checkout, error, connect, product or serial update) with an empty
 * body. Subclasses therefore override only the events they react to. Only the two
 * refreshLicensingUi variants are abstract, and isListening is the one concrete query.
 */
package com.tormevo.sanctuary.client.ui;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.BaseLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ILicensingUiConnector;
import com.tormevo.sanctuary.client.gateway.SlmKey;

public abstract class AbstractLicensingUiConnector implements ILicensingUiConnector {
	/**
	 * Set once by the constructor; the shown subclasses only read it, calling init, isAvailable,
	 * getClient and the id getters on it.
	 */
	protected BaseLicenseClient licenseClient;

	public AbstractLicensingUiConnector(BaseLicenseClient licenseClient) {
		this.licenseClient = licenseClient;
	}

	public abstract void refreshLicensingUi(LicenseStateChangeListener ls);

	public abstract void refreshLicensingUi();

	public void refreshUiOnBorrowOut(NetworkedLicense borrowedLicense) {
		// do nothing
	}

	public void refreshUiOnBorrowIn(NetworkedLicense borrowedLicense) {
		// do nothing
	}

	public void refreshUiOnCheckin() {
		// do nothing
	}

	public void refreshUiOnCheckout() {
		// do nothing
	}

	public void refreshUiOnError(NetworkedLicense license, ServerHeartbeat response, boolean disableAfterGrace) {
		// do nothing
	}
	
	public void refreshUiOnConnect(NetworkedLicense license, ServerHeartbeat response) {
		// do nothing
	}

	public void refreshUiOnProductUpdate(int productId, Product product, SlmKey slmKey) {
		// do nothing
	}

	public void refreshUiOnSerialUpdate(int skuId, SerialNumber serialNumber, SlmKey slmKey) {
		// do nothing
	}

	public void removeListeners(BaseLicenseStateChangeListener ls) {
		// do nothing
	}

	public boolean isListening() {
		// The result may be null, so with no client the connector reports that it is not listening
		// instead of failing.
		ILicenseable client = licenseClient.getClient(false);
		if (client != null)
			return client.isListening();
		return false;
	}

	public void disable() {
		// do nothing
	}

	public void enable() {
		// do nothing
	}

	public void initialize() {
		// do nothing
	}

	
	public void dispose() {
		// do nothing
	}
}
