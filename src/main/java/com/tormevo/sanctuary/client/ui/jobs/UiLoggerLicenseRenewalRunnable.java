/*
 * Reports license renewal problems through an optional UI logger on top of LicenseRenewalRunnable.
 * Every logger update and status report is routed through the inherited display. It uses syncExec
 * when the runnable was built as blocking, so the caller waits, and asyncExec otherwise.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.registration.LaunchBrowserDialog;

import org.eclipse.swt.widgets.Display;

public class UiLoggerLicenseRenewalRunnable extends LicenseRenewalRunnable {
	
	private ISanctUiLogger uiLogger;

	public UiLoggerLicenseRenewalRunnable(ILicenseRenewalState renewalState, ISanctUiLogger uiLogger, 
					Display display, boolean isBlocking) {
		super(renewalState, display, isBlocking);
		this.uiLogger = uiLogger;
	}
	
	/**
	 * Overrides the parent's error display so that error text goes to the UI logger.
	 */
	protected void showErrorMessage(String errorMsg)
	{
		setUiLoggerMessage(errorMsg);
	}

	private void setUiLoggerMessage(String error) {
		// With no logger the message is dropped without any other output.
		if(uiLogger != null)
		{
			Runnable runnable = getErrorMessageRunnable(error);
			if (isBlocking)
				display.syncExec(runnable);
			else
				display.asyncExec(runnable);
		}
	}
	
	private Runnable getErrorMessageRunnable(final String status) {
		return new Runnable() {
			public void run() {
				uiLogger.setErrorMessage(status);
			}
		};
	}

	/**
	 * Runs reportStatus on the UI thread with the same blocking choice used for error messages.
	 */
	public void doReportStatus() {
		if (isBlocking) {
			display.syncExec(new Runnable() {
				public void run() {
					reportStatus();
				}
			});
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					reportStatus();
				}
			});
		}
	}
	
	/**
	 * A connection failure is both logged and shown in a browser-launch error dialog on the active
	 * shell that points at getWebRegistrationUrl.
	 */
	@Override
	protected void handleConnectionError(String errorMsg)
	{
		setUiLoggerMessage(errorMsg);
        LaunchBrowserDialog.showErrorBrowserDialog(WorkbenchUtil.getActiveShell(), 
        		Messages.LicenseRenewalRunnable_LAUNCH_WEB_REG,
        			"", //$NON-NLS-1$
        			getWebRegistrationUrl());
	}
}
