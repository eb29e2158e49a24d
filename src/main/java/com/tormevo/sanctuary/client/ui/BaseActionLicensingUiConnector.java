/*
 * Ties the enabled state of a JFace action to license availability. refreshLicensingUi initializes
 * the license client once, shows an acquire-license dialog after a manual checkin, and then
 * enables the action only when a license is available. shouldRun reports the outcome of the last
 * refresh to callers. Product and serial updates simply rerun the refresh.
 */
package com.tormevo.sanctuary.client.ui;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.ui.toolkit.LicensingToolkit;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public abstract class BaseActionLicensingUiConnector extends AbstractLicensingUiConnector {
	/**
	 * Becomes true after the first successful licenseClient.init(), so later refreshes skip init;
	 * a failed init leaves it false and the next refresh retries.
	 */
	private boolean isVerified = false;
	/**
	 * Set true once verification passes, then cleared again if the acquire dialog is not confirmed
	 * or no license is available.
	 */
	private boolean shouldRun = false;
	private LicenseStateChangeListener licenseState;
	public IAction action;
	public LicensingToolkit lt;

	public BaseActionLicensingUiConnector(BaseLicenseClient client, IAction action) {
		super(client);
		this.action = action;
	}

	/**
	 * Concatenates product id, SKU id, lock type, info directory and action description, so
	 * connectors with equal values in all five hash alike.
	 */
	public int hashCode() {
		StringBuffer buff = new StringBuffer();
		buff.append(licenseClient.getProductId()).append(licenseClient.getSkuId()).append(licenseClient.getLockType())
				.append(licenseClient.getInfoDir()).append(action.getDescription());
		return buff.toString().hashCode();
	}

	/**
	 * Refresh the UI for the action
	 * 
	 * @param ls
	 */
	public void refreshLicensingUi(LicenseStateChangeListener ls) {
		if (!isVerified) {
			try {
				licenseClient.init();
				isVerified = true;
			} catch (SanctException ex) {
				disable();
				return;
			}
		}

		shouldRun = true;

		// The listener is stored only while the client is not already listening, so
		// removeListeners later detaches the one actually registered.
		if (ls != null && !isListening()) {
			licenseState = ls;
		}

		boolean isLicAvail = false;
		ILicenseable client = licenseClient.getClient(false);
		if (client != null) {
			if (client.manualCheckinOccurred()) {
				int aquireResult = openAquireLicenseDialog(client);
				// Any result other than Window.OK stops the refresh before availability is
				// checked, leaving the action's enabled state as it was.
				if (aquireResult != Window.OK) {
					shouldRun = false;
					return;
				}
			}
		}
		if (ls != null && !isListening())
			isLicAvail = licenseClient.isAvailable(ls);
		else
			isLicAvail = licenseClient.isAvailable();

		dispose();

		// isVerified is always true at this point, because a failed init returned early.
		if (this.action != null)
			action.setEnabled(isLicAvail && isVerified);

		if (!isLicAvail) {
			// licenseState stays null here if no listener was ever stored.
			removeListeners(licenseState);
			shouldRun = false;
		}
	}

	public void refreshLicensingUi() {
		refreshLicensingUi(null);
	}

	public void refreshUiOnSerialUpdate(int skuId, SerialNumber serialNumber, SlmKey slmKey) {
		refreshLicensingUi();
	}

	public void refreshUiOnProductUpdate(int productId, Product product, SlmKey slmKey) {
		refreshLicensingUi();
	}

	public void removeListeners(LicenseStateChangeListener licenseState) {
		ILicenseable client = licenseClient.getClient(false);
		if (client != null) {
			client.removeNetworkedLicenseChangeListener(licenseState);
			client.removeProductChangeListener(licenseState);
		}
	}

	public boolean shouldRun() {
		return shouldRun;
	}

	private int openAquireLicenseDialog(ILicenseable client) {
		String productName = client.getProductName();
		// The toolkit is created on the first dialog and reused afterwards.
		if (lt == null) {
			lt = new LicensingToolkit(PlatformUI.getWorkbench().getDisplay());
		}
		return lt.newAquireLicenseDialog(null, productName).open();
	}
}
