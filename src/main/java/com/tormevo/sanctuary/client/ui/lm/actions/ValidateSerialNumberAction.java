package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;

import org.eclipse.swt.widgets.Display;

/**
 * Validates the serial Number
 * 
 */
public class ValidateSerialNumberAction extends LicenseActionAdapter {

    private SanctLicenseManager manager;

    private String serial;

    private boolean imported;

    private String errorMessage;

    private ILicenseRequestorEventHandler handler;

    private static final String SUCCESS = Messages.AddSerialNumberAction_success;

    //fire event mapping to UI for update. The name of the event should match any model that is
    //listening on this specific action class
    public static final String FIRE_EVENT_PROPERTY = "SANCT_ADD_SERIAL"; //$NON-NLS-1$

    /**
     * @param manager
     * @param serial
     * @param handler
     */
    public ValidateSerialNumberAction(SanctLicenseManager manager, String serial,
            ILicenseRequestorEventHandler handler) {
        this.manager = manager;
        this.serial = serial;
        // imported starts true, so errorExists stays false until a pass finds the serial already
        // present.
        this.imported = true;
        this.handler = handler;
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#isLicensed()
     */
    public boolean isLicensed() {
        return true;
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#run()
     */
    @Override
    public void run() {
        launchAction();
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#errorExists()
     */
    public boolean errorExists() {
        // Only a serial already in the manager's set sets this. Other outcomes are read from
        // getErrorMessage.
        return !imported;
    }

    /**
     * This returns an error if it exists for this action
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param message
     */
    private void setErrorMessage(String message) {
        if (handler != null)
            handler.error(message);
        // The handler is notified before errorMessage is stored.
        errorMessage = message;
    }

    /**
     * Validate using the UI thread, so that the UI gets to passively listen to the event.
     */
    private void launchAction() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                internalValidateSerialNumber();
            }
        });
    }

    /**
     * Checks the serial's length, whether it already exists and whether the manager accepts it,
     * and reports the result to the handler (null when valid).
     * 
     */
    private void internalValidateSerialNumber() {

        // Reset on each pass so a previous result does not carry over.
        imported = true;
        errorMessage = null;

        // A null serial, or one shorter than 23 characters, is rejected before the manager is
        // consulted.
        if (serial == null || serial.length() < 23) {
            setErrorMessage(Messages.ValidateSerialNumberAction_VALID_SERIAL_NUMBER);
            return;
        }

        // Duplicates are checked before validity, so a serial already present reports the exists
        // message even if the manager would reject it.
        if (serialExists(serial)) {
            imported = false;
            setErrorMessage(Messages.AddSerialNumberAction_SerialExistsMessage);
            return;
        }
        if (!manager.isSerialValid(serial)) {
            setErrorMessage(Messages.AddSerialNumberAction_InvalidSerialMessage);
            return;
        }
        // Clears the message after a serial passes every check.
        setErrorMessage(null);
    }

    /**
     * Verify if this serial exists.
     * 
     * @param ser
     * @return whether the serial exists
     */
    private boolean serialExists(String ser) {
        // Exact, case-sensitive comparison against each serial in the manager's serial set.
        SerialNumber serials[] = manager.getSerialSet();
        for (int i = 0; i < serials.length; i++) {
            SerialNumber s = serials[i];
            if (s.getSerial().equals(ser))
                return true;
        }
        return false;
    }
}
