/*
 * Imports a license slip file into a license manager on the SWT UI thread and reports success or
 * failure. run queues internalImportLicense with Display.asyncExec, so errorExists and
 * getErrorMessage only reflect an import once that runnable has run. On success the global handler
 * is finished, the last-update timestamp in LicensePreferences is reset and the per-action handler
 * receives the success text. A SanctException instead records its message and passes it to the
 * handler.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;

import java.io.File;

import org.eclipse.swt.widgets.Display;

public class ImportLicenseAction extends LicenseActionAdapter {

	private SanctLicenseManager manager;
	private File slipFile;
	private boolean imported;
	private String errorMessage;
	private ILicenseRequestorEventHandler handler;
	private static final String SUCCESS = "Success"; //$NON-NLS-1$
	public static final String EVENT_FIRE_PROPERTY = "IMPORT_LICENSE";//$NON-NLS-1$
	
	public ImportLicenseAction(SanctLicenseManager manager, File slipFile, ILicenseRequestorEventHandler handler) {
		this.manager = manager;
		this.slipFile = slipFile;
		imported = true;
		this.handler = handler;
	}
	
	public void run() {
		launchAction();
	}
	
	public boolean errorExists() {
		return !imported;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The message is stored before the handler is called, so the handler can read it back through
	 * getErrorMessage.
	 */
	private void setErrorMessage(String message) {
		this.errorMessage = message;
		if (handler != null)
			handler.error(errorMessage);
	}
	
	/**
	 * Cleared before handler.finish so getErrorMessage returns null during that callback.
	 */
	private void setSuccessMessage(String message) {
		this.errorMessage = null;
		if (handler != null)
			handler.finish(message);
	}

	private void launchAction() {
		Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					internalImportLicense();
				}
		});		
	}
	
	private void internalImportLicense() {
		errorMessage = null;
		imported = true;
		// A null slip file becomes File(""), so importSlip always gets a non-null File;
		// getAbsolutePath also resolves a relative file against the working directory now.
		String path = (slipFile != null) ? slipFile.getAbsolutePath() : ""; //$NON-NLS-1$
		slipFile = new File(path);
		try {
			manager.importSlip(slipFile, false);
			finish();
			setSuccessMessage(SUCCESS);
		} catch (SanctException e) {
			// imported turns false only for a SanctException.
			imported = false;
			setErrorMessage(e.getMessage());
		}
	}
	
	/**
	 * The global handler gets a plain finish, and the stored update timestamp is reset after it.
	 */
	private void finish() {
        LicenseStateChangeManager stateManager = LicenseStateChangeManager.getInstance();
        ILicenseRequestorEventHandler globalHandler = stateManager.getGlobalLicenseRequestHandler();
        if (globalHandler != null)
        	globalHandler.finish();
        LicensePreferences.resetLastUpdateTimestamp();
	}
	
	public boolean isLicensed() {
		return true;
	}
}
