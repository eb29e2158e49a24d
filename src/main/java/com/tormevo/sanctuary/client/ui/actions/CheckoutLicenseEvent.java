package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * <code>CheckoutLicenseEvent</code> checks the license out of the gateway for offline access.
 */
public class CheckoutLicenseEvent extends Action {

	private NetworkedLicenseList pInfos;
	/**
	 * errorList stays null until the first error is recorded.
	 */
	private List errorList;
	private int hours;
	/**
	 * One hour is 3,600,000 ms. A long keeps hours * TO_MILLIS out of int overflow: 1000 hours is
	 * 3,600,000,000 ms.
	 */
	private static final long TO_MILLIS = 60 * 60 * 1000;

	/**
	 * Creates an new instance of <code>CheckoutLicenseEvent</code>.
	 * 
	 * @param info
	 * @param duration
	 */
	public CheckoutLicenseEvent(NetworkedLicenseList info, int duration) {
		super(Messages.CheckoutLicenseEvent_CHECKOUT_EVENT);
		pInfos = info;
		hours = duration;
	}

	/**
	 * run always passes two arguments to this pattern: a message, then an error code, or -1 when
	 * there is none.
	 */
	private static final MessageFormat MF_ERROR_MESSAGE = new MessageFormat(Messages.CheckoutLicenseEvent_1);

	private void setErrorMessage(String errorMessage) {
		if (errorList == null) {
			errorList = new ArrayList(5);
		}
		errorList.add(errorMessage);
	}
	
	/**
	 * Error messages.
	 * 
	 * @return error list or null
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
	 * Checkout the licenses
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		if (pInfos == null) {
			setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { Messages.CheckoutLicenseEvent_NO_PRODUCTS_AVAILABLE_FOR_OFFLINE, new Integer(-1)}));
			return;
		}
		NetworkedLicense nLicenses[] = pInfos.getSelectedNetworkedConcurrent();
		for (int i = 0; nLicenses != null && i < nLicenses.length; i++) {
			NetworkedLicense nLicense = nLicenses[i];
			nLicense.borrow(hours * TO_MILLIS);
			if (nLicense.getErrorCode() != 0) {
				setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { nLicense.getErrorMessage(), new Integer(nLicense.getErrorCode())}));
			} else if (nLicense.getBorrowingLeft() <= 0) {
				setErrorMessage(MF_ERROR_MESSAGE.format(new Object[] { Messages.CheckoutLicenseEvent_ERROR_CHECKING_OUT_LICENSE, new Integer(-1)}));
			}
		}
	}
}
