/*
 * Adds one serial number to a license manager on the SWT UI thread and reports the outcome. run
 * queues internalAddSerialNumber through Display.asyncExec and returns before any work is done, so
 * errorExists and getErrorMessage describe the last attempt that has finished, not one still
 * queued. An attempt rejects a serial already in the manager's set, then asks the manager to store
 * it and synchronizes. It then notifies the global handler before the per-action handler.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;

import org.eclipse.swt.widgets.Display;

public class AddSerialNumberAction extends LicenseActionAdapter {

	private SanctLicenseManager manager;
	private String serial;
	/**
	 * True unless the last attempt failed; the constructor sets it true so errorExists reports no
	 * error before the first run.
	 */
	private boolean imported;
	private String errorMessage;
	private ILicenseRequestorEventHandler handler;
	private static final String SUCCESS = Messages.AddSerialNumberAction_success;
	public static final String FIRE_EVENT_PROPERTY = "SANCT_ADD_SERIAL"; //$NON-NLS-1$
	
	public AddSerialNumberAction(SanctLicenseManager manager, String serial, ILicenseRequestorEventHandler handler) {
		this.manager = manager;
		this.serial = serial;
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
	 * The handler is called before the field is set, so during the callback getErrorMessage still
	 * returns the null stored at the start of the attempt.
	 */
	private void setErrorMessage(String message) {
		if (handler != null)
			handler.error(message);
		this.errorMessage = message;
	}
	
	/**
	 * The message argument is not forwarded: the handler's no-argument finish is called and the
	 * stored error is cleared.
	 */
	private void setSuccessMessage(String message) {
		if (handler != null)
			handler.finish();
		this.errorMessage = null;
	}

	private void launchAction() {
		Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					internalAddSerialNumber();
				}
		});		
	}
	
	private void internalAddSerialNumber() {
		// Resets both result fields so a reused action does not keep a previous failure.
		imported = true;
		errorMessage = null;
		
		// The duplicate check runs first so putSerial is never called for a serial already
		// present.
		if (serialExists(serial)) {
			imported = false;
			setErrorMessage(Messages.AddSerialNumberAction_SerialExistsMessage);
			return;
		}
		// A null return from putSerial is treated as the serial being invalid.
		SerialNumber serialNumber = manager.putSerial(serial, true);
		
		if (serialNumber == null) {
			imported = false;
			setErrorMessage(Messages.AddSerialNumberAction_InvalidSerialMessage);
			return;
		}
		try {
			manager.synch();
		}
		catch (Throwable t) {
			// a failed sync does not undo the added serial
		}
		// The global handler is told before the per-action handler, and without asking for a
		// restart.
		finish();
		setSuccessMessage(SUCCESS);
	}
	
	private void finish() {
        LicenseStateChangeManager stateManager = LicenseStateChangeManager.getInstance();
        ILicenseRequestorEventHandler globalHandler = stateManager.getGlobalLicenseRequestHandler();
        if (globalHandler != null)
        	globalHandler.finishWithoutRequestingRestart();
	}
	
	/**
	 * Linear scan with exact String.equals, so "ABC" and "abc" count as different serials.
	 */
	private boolean serialExists(String ser) {
		SerialNumber[] serials = manager.getSerialSet();
		for (int i = 0; i < serials.length; i++) {
			SerialNumber s = serials[i];
			if (s.getSerial().equals(ser))
				return true;
		}
		return false;
	}
	
	public boolean isLicensed() {
		return true;
	}
}
