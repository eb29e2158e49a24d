/*
 * Decides whether a license wizard should be shown for a JFace wizard, and launches it.
 * refreshLicensingUi initializes the client once and resets both wizard flags. It sets the
 * networked flag after a manual checkin; when no license is available, it sets the networked or
 * the local flag depending on whether the client uses a license server. shouldShowLicenseWizard
 * reports whether either flag is set, and launchWizard opens the matching wizard, so a refresh
 * must run before a launch for it to do anything.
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
import com.tormevo.sanctuary.client.ui.wizard.LicenseUIRequestor;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardFactory;

import org.eclipse.jface.wizard.IWizard;

public class BaseWizardLicensingUiConnector extends AbstractLicensingUiConnector {
	private boolean isVerified = false;
	private boolean shouldShowNetworkedLicenseWizard = false;
	private boolean shouldShowLocalLicenseWizard = false;
	private LicenseStateChangeListener licenseState;
	private IWizard wizard;
	public LicensingToolkit lt;

	public BaseWizardLicensingUiConnector(BaseLicenseClient client, IWizard wizard) {
		super(client);
		this.wizard = wizard;
	}

	/**
	 * Concatenates product id, SKU id, lock type, info directory and wizard window title.
	 */
	public int hashCode() {
		StringBuffer buff = new StringBuffer();
		buff.append(licenseClient.getProductId()).append(licenseClient.getSkuId()).append(licenseClient.getLockType())
				.append(licenseClient.getInfoDir()).append(wizard.getWindowTitle());
		return buff.toString().hashCode();
	}

	/**
	 * Equality is decided by comparing hashCode values alone.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof BaseWizardLicensingUiConnector) {
			BaseWizardLicensingUiConnector connector = (BaseWizardLicensingUiConnector) obj;
			if (connector.hashCode() == hashCode())
				return true;
			else
				return false;
		}
		return false;
	}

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

		// Both flags are cleared on every refresh that passes verification, so a result from an
		// earlier refresh cannot trigger a launch.
		shouldShowNetworkedLicenseWizard = false;
		this.shouldShowLocalLicenseWizard = false;
		
		if (ls != null && !isListening()) {
			licenseState = ls;
		}

		boolean isLicAvail = false;
		ILicenseable client = licenseClient.getClient(false);
		if (client != null) {
			// After a manual checkin the method returns at once, skipping the availability check
			// and dispose.
			if (client.manualCheckinOccurred()) {
				shouldShowNetworkedLicenseWizard = true;
				return;
			}
		}

		if (ls != null && !isListening()) {
			isLicAvail = licenseClient.isAvailable(ls);
		} else {
			isLicAvail = licenseClient.isAvailable();
		}

		dispose();
				
		if(!isLicAvail) {
			removeListeners(licenseState);
			// With no client neither flag is set, so no wizard is shown even though no license is
			// available.
			if (client != null) {
				if (client.usingLicenseServer())
					shouldShowNetworkedLicenseWizard = true;
				else
					shouldShowLocalLicenseWizard = true;
			}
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

	private boolean shouldShowNetworkedLicenseWizard() {
		return shouldShowNetworkedLicenseWizard;
	}
	
	private boolean shouldShowLocalLicenseWizard() {
		return shouldShowLocalLicenseWizard;
	}

	public boolean shouldShowLicenseWizard() {
		if (!shouldShowLocalLicenseWizard && !shouldShowNetworkedLicenseWizard)
			return false;
		return true;
	}

	/**
	 * Launch the wizard.
	 */
	public void launchWizard() {
		// A refresh sets at most one flag, so only one branch can apply.
		if (shouldShowNetworkedLicenseWizard()) {
			// Opens a blocking acquire wizard, given the product and SKU ids boxed as Integer
			// objects.
			SanctuaryWizardFactory.showNewBlockingWizard(
					SanctuaryWizardFactory.WIZARD_TYPE_AQUIRE, new Object[] { new Integer(licenseClient.getProductId()), 
					new Integer(licenseClient.getSkuId()) });
		} else if(shouldShowLocalLicenseWizard()){
			LicenseUIRequestor requestor = new LicenseUIRequestor();
			// Requests a local license for this product and SKU, passing the client's root and
			// license directories and an SlmKey built from its lock type and info directory.
			requestor.requestLicense(licenseClient.getProductId(), licenseClient.getSkuId(),
					-1, licenseClient.getRootDir(), 
					licenseClient.getLicenseDir(), null, false, null,
					new SlmKey(licenseClient.getLockType(), null, licenseClient.getInfoDir()), null,
					1);
		}
	}
}
