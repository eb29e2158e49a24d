/*
 * Returns the selected networked concurrent licenses to the gateway by borrowing each one for zero
 * milliseconds. A license whose error code is nonzero afterwards adds a "message (code)" entry to
 * a lazily created error list. Otherwise, if any license manager exists, the license's borrowing
 * info is reset and the first manager saves the borrower for its product info. Callers run the
 * action and then query getErrorMessages or errorsExist.
 */
package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * <code>CheckinLicenseEvent</code> checks the licenses into the gateway
 */
public class CheckinLicenseEvent extends Action {

	private NetworkedLicenseList pInfos;
	/**
	 * Null until the first error, never cleared, so errors from repeated runs accumulate.
	 */
	private List errorList;

	/**
	 * Creates an instance of <code>CheckinLicenseEvent</code>.
	 * 
	 * @param info
	 */
	public CheckinLicenseEvent(NetworkedLicenseList info) {
		super(Messages.CheckinLicenseEvent_CHECKIN_EVENT);
		pInfos = info;
	}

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
	 * @return list of errors or null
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
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		if (pInfos == null) {
			// Code -1 marks an error that has no license error code.
			setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { Messages.CheckinLicenseEvent_NO_PRODUCTS_AVAILABLE, new Integer(-1)}));
			return;
		}
		NetworkedLicense nLicenses[] = pInfos.getSelectedNetworkedConcurrent();
		for (int i = 0; nLicenses != null && i < nLicenses.length; i++) {
			NetworkedLicense nLicense = nLicenses[i];
			// A zero-length borrow serves as the check-in; its result is read back from the
			// license's error code, not from an exception.
			nLicense.borrow(0l);
			if(nLicense.getErrorCode() != 0) {
				setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { nLicense.getErrorMessage(), new Integer(nLicense.getErrorCode())}));
			}
			else {
				// Only the first manager records the borrower; with no managers the local
				// borrowing info is left unchanged.
				SanctLicenseManager[] managers = SanctLicenseController.getInstance().getManagers();
				if (managers != null && managers.length > 0) {
					nLicense.resetBorrowingInfo();
					managers[0].saveBorrower(nLicense.getProductInfo());
				}
			}
		}
	}
}
