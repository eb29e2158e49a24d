/*
 * Checks in each networked concurrent license selected in the given list, and records a formatted
 * message for each failure instead of throwing. run() takes the selected licenses from the list
 * and calls checkin on each one. A thrown exception or a nonzero return code adds a message
 * through setErrorMessage. Callers run the action, then use errorsExist and getErrorMessages. No
 * code here clears the list, so messages pile up over repeated runs.
 */
package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

public class ReleaseLicenseEvent extends Action {
	private NetworkedLicenseList pInfos;

	public ReleaseLicenseEvent(NetworkedLicenseList pInfos) {
		super(Messages.ReleaseLicenseEvent_RELEASE_LICENSE);
		this.pInfos = pInfos;
	}

	private static final MessageFormat MF_ERROR_MESSAGE = new MessageFormat(Messages.ReleaseLicenseEvent_1);
	
	/**
	 * Creates the list on first use, so it stays null until the first failure.
	 */
	private void setErrorMessage(String error) {
		if (errorList == null)
			errorList = new ArrayList(5);
		errorList.add(error);
	}
	private List errorList;
	
	/**
	 * One or more errors may occur while releasing the selected licenses.
	 * Each message is formatted with the reason and the error code.
	 * 
	 * @return the collected error messages, or <code>null</code> if no error occurred
	 */
	public List getErrorMessages() {
		return errorList;
	}
	
	/**
	 * True only after at least one message is recorded; errorList may still be null.
	 */
	public boolean errorsExist() {
		if (errorList != null && errorList.size() > 0) {
			return true;
		}
		return false;
	}

	// IAction
	public void run() {
		
		// With no list, one message with code -1 is recorded and nothing is checked in.
		if (this.pInfos == null) {
			this.setErrorMessage(MF_ERROR_MESSAGE.format(new Object[]{Messages.ReleaseLicenseEvent_NO_PRODUCT_LICENSES_ARE_AVAILABLE, new Integer(-1)}));
			return;
		}
		NetworkedLicense[] nLicenses = this.pInfos.getSelectedNetworkedConcurrent();
		int rc;
		// A null selection runs no iterations and records nothing.
		for(int i=0; nLicenses != null && i < nLicenses.length; i++) {
			// Reset for each license, so a checkin that throws leaves rc at 0 and records only the
			// exception's message, not a second message with a code.
			rc = 0;
			NetworkedLicense nLicense = nLicenses[i];
			try {
				rc = nLicense.checkin();
			}
			catch (Exception ex) {
				SanctUiPlugin.error(LicensingUiConstants.CONNECTION_ERROR, ex);
				this.setErrorMessage(MF_ERROR_MESSAGE.format(new Object[]{ex.getLocalizedMessage(), new Integer(-1)}));
			}
			if (rc != 0) {
				this.setErrorMessage(MF_ERROR_MESSAGE.format(new Object[]{LicensingUiConstants.CONNECTION_ERROR, new Integer(rc)}));
			}
		}
	}
}
