/*
 * A JFace action that, when run, asks the licensable client registered under each selected
 * networked concurrent license's product and SKU ids to acquire a lease. A failure on one license
 * does not stop the loop. Each exception, and each nonzero license error code, becomes a "message
 * (code)" string in a lazily created list, which callers read after run() through getErrorMessages
 * or errorsExist. A missing license list records one error with code -1.
 */
package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * <code>AquireLicenseEvent</code> aquires a lease for a list of
 * <code>NetworkedLicense</code>s.
 */
public class AquireLicenseEvent extends Action {

	private NetworkedLicenseList pInfos;
	/**
	 * Stays null until the first error is recorded, so getErrorMessages returns null rather than
	 * an empty list when nothing failed; it is never cleared, so repeated runs accumulate errors.
	 */
	private List errorList;

	/**
	 * Creates an instance of <code>AquireLicenseEvent</code>.
	 * 
	 * @param info
	 */
	public AquireLicenseEvent(NetworkedLicenseList info) {
		super(Messages.AquireLicenseEvent_AQUIRE);
		pInfos = info;
	}

	/**
	 * Renders an error as its message followed by the code in parentheses, e.g. message "Timeout"
	 * with code -1 gives "Timeout (-1)".
	 */
	private static final MessageFormat MF_ERROR_MESSAGE = new MessageFormat("{0} ({1})"); //$NON-NLS-1$

	private void setErrorMessage(String errorMessage) {
		if (errorList == null) {
			errorList = new ArrayList(5);
		}
		errorList.add(errorMessage);
	}

	/**
	 * Error messages.
	 * 
	 * @return a list of errors or null
	 */
	public List getErrorMessages() {
		return errorList;
	}

	/**
	 * <code>true</code> if any errors exist
	 * 
	 * @return <code>true</code> if any errors exist
	 */
	public boolean errorsExist() {
		if (errorList != null && errorList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Aquire licenses
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		if (pInfos == null) {
			// Code -1 marks errors that have no license error code of their own.
			setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { Messages.AquireLicenseEvent_NO_LICENSES_AVAILABLE, new Integer(-1)}));
			return;
		}
		NetworkedLicense nLicenses[] = pInfos.getSelectedNetworkedConcurrent();
		for (int i = 0; nLicenses != null && i < nLicenses.length; i++) {
			NetworkedLicense nLicense = nLicenses[i];
			try {
				LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
				// Any exception from the registry lookup or the acquire call is caught below, so
				// the remaining licenses are still processed.
				ILicenseable client = registry.getLicensableClient(nLicense.getProductInfo().getProductId(), nLicense.getProductInfo().getSkuId());
				client.aquire(null, true);
			} catch (Exception ex) {
				SanctUiPlugin.error(Messages.AquireLicenseEvent_ERRORS_AQUIRING_LICENSE, ex);
				setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { ex.getLocalizedMessage(), new Integer(-1)}));
			}
			// Checked even after an exception, so a single license can add two entries to the
			// list.
			if (nLicense.getErrorCode() != 0) {
				setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { nLicense.getErrorMessage(), new Integer(nLicense.getErrorCode())}));
			}
		}
	}
}
