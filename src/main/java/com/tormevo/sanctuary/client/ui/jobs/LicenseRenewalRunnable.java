package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.IESlipRenewalClient;
import com.tormevo.sanctuary.c8.IESlipRenewalError;
import com.tormevo.sanctuary.c8.IESlipRenewalLicense;
import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalRequest;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.registration.LaunchBrowserDialog;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;
import com.tormevo.sanctuary.util.UrlParamEncoder;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Job which takes the set of data for a ESlip Renewal and proceeds to call out
 * to any TMS to renew products.
 * 
 */
public class LicenseRenewalRunnable implements IRunnableWithProgress {
    /**
     * CRLF separates the fields written into the eslip URL parameter.
     */
    private static final String EOL = "\r\n"; //$NON-NLS-1$

	protected ILicenseRenewalState renewalState;
	protected Display display;
	protected boolean isBlocking;
	private IESlipRenewalResponse response;

	/**
	 * @param renewalState
	 * @param display
	 * @param isBlocking
	 *            if true this job is being driven from the UI, and should wait
	 *            for feedback before processing any expired messages on
	 *            completion.
	 */
	public LicenseRenewalRunnable(ILicenseRenewalState renewalState,
			Display display, boolean isBlocking) {
		this.renewalState = renewalState;
		this.isBlocking = isBlocking;
		this.display = display;
	}

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// 100 units are reported after the client is created and 200 after renew. A failure
		// reports all 300 at once.
		monitor.beginTask(Messages.LicenseRenewalRunnable_ACTIVATE_ESLIPS, 300);
		if (monitor.isCanceled())
			return;

		IESlipRenewalClient renewalClient = null;
		try {

			renewalClient = IESlipRenewalClient.ESlipRenewalClientFactory.newESlipRenewalClient();
			monitor.worked(100);
			// lock on the state while renewing
			synchronized(ILicenseRenewalState.Utility.getLicenseRenewalLock()) {
			    // The lock comes from Utility rather than this instance, so renewals from separate
			    // runnables run one at a time.
			    response = renewalClient.renew(renewalState);
			}
			monitor.worked(200);

		} catch (SanctException e) {
			// Failed to register
			String error = Messages.LicenseRenewalRunnable_FAILED_ACTIVATION;
			error += (e.getMessage() != null ? e.getMessage() : Messages.LicenseRenewalRunnable_INVALID_ACTIVATION_FILE);

			// display error to screen
			showErrorMessage(error);
			monitor.worked(300);
			return;
		} finally {
			// This runs before doReportStatus and also on the failure return, so the monitor is
			// closed before any report.
			monitor.done();
		}

		// This is reached only when renew returned without an exception.
		doReportStatus();
	}

	public void doReportStatus() {
		// A blocking caller shows nothing here; it reads getResponse itself.
		if (!isBlocking) {
			// Display the resulting error status message and be done
			display.asyncExec(new Runnable() {
				public void run() {
					reportStatus();
				}
			});
		} 
		/* If this is a blocking job, the UI consuming it will display the results */
		/* as nessesary. */
	}

	
	/**
	 * This stays null until renew returns.
	 */
	public IESlipRenewalResponse getResponse() {
		return response;
	}

	/*
	 * Display the error message for a single error, and create an error dialog
	 * for multiple errors.
	 */
	public void reportStatus() {       
		// No response means there is nothing to report.
		if(response == null)
			return;
		Collection<IESlipRenewalError> errors = response.getErrors();
		if (errors.size() == 0) {
			StringBuilder sb = new StringBuilder();
			for (IESlipRenewalLicense license : response.getLicenses()) {
				// Every identifier, including the last, is followed by ", ". Two licenses A and B
				// give "A, B, ".
				sb.append(license.getSuiteIdentifier()).append(", "); //$NON-NLS-1$
			}
			SanctUiPlugin.info("Successfully renewed eSlip licenses for identifiers " + sb.toString()); 
		} else {
			// display error to screen
			showErrorMessage(errors);
		}
	}

	/**
	 * Shows an error message dialog with this job's error message.
	 */
	protected void showErrorMessage(String errorMsg) {
		// A null parent shell opens the dialog without an owner window.
		MessageDialog.openError(null,
				Messages.LicenseRenewalRunnable_RENEWAL_TITLE, errorMsg);
	}

	/**
	 * shows up the appropriate dialog based on the number of errors that
	 * occurred.
	 * 
	 * @param errors
	 */
	protected void showErrorMessage(Collection<IESlipRenewalError> errors) {
		if (errors.size() == 0)
			return;
		if (errors.size() == 1) {
			IESlipRenewalError error = errors.iterator().next();
			String errorMsg = (error.getLastErrorMessage() != null ? error
					.getLastErrorMessage()
					: Messages.LicenseRenewalRunnable_UNKNOWN_ERROR);
			// Codes 4, 5, 6 and 7 lead to the web registration dialog; every other code shows the
			// plain message.
			if (error.getLastErrorCode() == 4
					|| error.getLastErrorCode() == 5
					|| error.getLastErrorCode() == 7
					|| error.getLastErrorCode() == 6) {
				// connection related error, offer web registration
				handleConnectionError(errorMsg);
			} else {
				// any other error, just show the error message
				showErrorMessage(errorMsg);
			}
		} else {
			// treat as aggregate error
			openMultipleErrorDetailsDialog(errors);
		}
	}

	protected void handleConnectionError(String errorMsg) {
		LaunchBrowserDialog.showErrorBrowserDialog(WorkbenchUtil.getActiveShell(), 
                Messages.LicenseRenewalRunnable_LAUNCH_WEB_REG, "", getWebRegistrationUrl()); //$NON-NLS-1$
	}


	/**
	 * Get the url to use for web reg when a failed connection occurs.
	 * @return URL as a string
	 */
	String getWebRegistrationUrl() {
		// Only the first profile's suite identifier is used.
		IESlipRenewalProfile[] profiles = (response.getRequest() == null) ? null : response.getRequest().getProfiles();
		String serial = null;
		IESlipRenewalProfile webRegProfile = null;
		if (profiles != null && profiles.length > 0) {
			webRegProfile = profiles[0];
			serial = webRegProfile.getSuiteIdentifier();
		}
		// point to the general registration site with no serial if no suite id set.
		// assumes serial type of 1
		StringBuffer webRegUrl = null;
		if (serial == null) {
			// The session id is appended directly, with no separator added here.
			webRegUrl = new StringBuffer(SanctuaryRegistrationPage.NO_SERIAL_WEB_REG_URL).append(
					renewalState.getLicenseManager().getSessionId());
		} else {
			// Serial S and session X give WEB_REG_URL?serial=S+1+X, plus &e=P when a parameter P
			// exists.
			webRegUrl = new StringBuffer(SanctuaryRegistrationPage.WEB_REG_URL)
				.append("?").append("serial=").append(serial).append("+1+").append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					renewalState.getLicenseManager().getSessionId()); 
			String urlParam = getESlipUrlParam(webRegProfile);
			// The e parameter is left out when there is no request or encoding failed.
			if (urlParam != null) {
				webRegUrl.append("&").append("e=").append(urlParam); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return webRegUrl.toString();
	}

	
	/**
	 * Encode eslip information in url parameter form.
	 * 
	 * Writes the host name, OS user name, contact id and temporary flag
	 * of the request and profile, one per line, and encodes them.
	 * @return the encoded parameter, or null if there is no request or encoding fails
	 */
	private String getESlipUrlParam(IESlipRenewalProfile webRegProfile) {
		IESlipRenewalRequest request = response.getRequest();
		if (request == null) {
			return null;
		}
		
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bytestream, "UTF-8")); //$NON-NLS-1$
			
			// The field order is host, user, contact, flag, with no EOL after the flag. For
			// example: "h\r\nu\r\nc\r\n1".
			writer.write(request.getHostName());
			writer.write(EOL);
			writer.write(request.getOsUserName());
			writer.write(EOL);
			writer.write(webRegProfile.getContactId());
			writer.write(EOL);
			String tempFlag = webRegProfile.isTemporary() ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			writer.write(tempFlag);
			// BufferedWriter holds characters back, so without this flush the byte writer may be
			// incomplete when encoded.
			writer.flush();
			return UrlParamEncoder.encode(bytestream);
		}
		catch(IOException e) {
			SanctUiPlugin.error("Failed to encode eSlip url parameter:" + e.getMessage()); //$NON-NLS-1$ 
		}
		return null;
	}
	

	/**
	 * Opens a detailed dialog on multiple errors
	 * 
	 * @param errors
	 */
	protected void openMultipleErrorDetailsDialog(
			Collection<IESlipRenewalError> errors) {
		
		// Each error is logged and becomes a WARNING child of the aggregate status.
		List<IStatus> statusList  = new ArrayList<IStatus>(errors.size());
		for (IESlipRenewalError error : errors) {
			
			String msg = error.getSingleLineErrorMessage() + " - " + error.getLicenseIdentifier();
			SanctUiPlugin.error(msg);
			Status child = new Status(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle().getSymbolicName(), msg);
			// add to list
			statusList.add(child);
		}

		Collection<IESlipRenewalLicense> licenses = response.getLicenses();
		MultiStatus multiStatus = null;
		// If any license was renewed, the title reports partial completion; otherwise it reports
		// total failure.
		if (licenses.size() > 0) {
			multiStatus = new MultiStatus(SanctUiPlugin.getDefault().getBundle().getSymbolicName(), -1, statusList.toArray(new IStatus[statusList.size()]), 
					Messages.LicenseRenewalRunnable_COMPLETE_WITH_ERRORS, null);
		}
		else {		
			multiStatus = new MultiStatus(SanctUiPlugin.getDefault().getBundle().getSymbolicName(), -1, statusList.toArray(new IStatus[statusList.size()]), 
				Messages.LicenseRenewalRunnable_RENEWAL_FAILED, null);
		}

		// open the dialog
		ErrorDialog d = new ErrorDialog(null, Messages.LicenseRenewalRunnable_ERROR_DLG_TITLE, Messages.LicenseRenewalRunnable_MULTIPLE_ERRORS_OCCURED, 
				multiStatus, IStatus.WARNING);
		// The WARNING mask lets the dialog list the warning children built above.
		d.open();
	}

}
