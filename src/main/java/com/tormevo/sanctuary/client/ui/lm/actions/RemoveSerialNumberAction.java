package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;

import org.eclipse.swt.widgets.Display;

/**
 * This action will remove a single license key serial number from the license manager register.
 * The manager is found through the license model that owns the key's set.
 * 
 */
public class RemoveSerialNumberAction extends LicenseActionAdapter {

    private SanctLicenseController controller;

    //the selected leaf key
    private ILicenseKey element;

    private boolean removed;

    private String errorMessage;

    private ILicenseRequestorEventHandler handler;

    /**
     * At most 1, since only one serial is removed per pass.
     */
    private int totalFailures;

    /**
     * 
     * @param controller
     * @param element
     * @param handler
     */
    public RemoveSerialNumberAction(SanctLicenseController controller, ILicenseKey element,
            ILicenseRequestorEventHandler handler) {
        this.controller = controller;
        this.element = element;
        this.handler = handler;
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#isLicensed()
     */
    public boolean isLicensed() {
        return true;
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#errorExists()
     */
    public boolean errorExists() {
        // The work runs later on the UI thread. Right after run() returns, this still reflects the
        // previous pass, or true if no pass has run yet.
        return !removed;
    }

    /**
     * This returns an error if it exists for this action
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Launches the removal process for the selected serial number.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        launchAction();
    }

    /**
     * Remove the serial using the UI thread, so that the UI gets to passively listen to the event.
     */
    private void launchAction() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                internalRemoveSerialNumber();
            }
        });
    }

    /**
     * Removes the serial number of the element if it is a product-less key inside a key set of a
     * license model, and reports the outcome.
     */
    private void internalRemoveSerialNumber() {

        // Starting as removed means a null controller returns quietly, with no error and no
        // handler notified.
        removed = true;
        totalFailures = 0;
        if (controller == null)
            return;

        if (element != null && element.getParent() != null
                && element.getParent() instanceof ILicenseKeySet && element.getProduct()==null) {

            // Only a key with no product, inside a key set owned by a license model, is removed.
            // Any other element leaves totalFailures at 0 and is reported as success.
            ILicenseKeySet set = (ILicenseKeySet) element.getParent();
            //a single provider mapped to the set
            if (set.getParent() instanceof ILicenseModel) {
                ILicenseModel model = (ILicenseModel) set.getParent();
                SlmKey key = model.getSlmKey();
                if (key != null) {
                    SanctLicenseManager manager = controller.getManager(key);
                    deleteSerial(manager, element);
                }
            }
        }

        // Example: a failed removal formats MF_FAILURE_MESSAGE with 1 failure out of 1 serial.
        if (totalFailures > 0) {
            removed = false;
            setErrorMessage(LicensingUiConstants.MF_FAILURE_MESSAGE.format(new Object[] {
                new Integer(totalFailures), new Integer(1) }));
        } else {
            setSuccessMessage(LicensingUiConstants.SUCCESS);
            // Unlike the remove-all action, the global handler here is told to finish without
            // requesting a restart.
            finish();
        }
    }

    /**
     * Notifies the global license request handler, if any, without requesting a restart.
     */
    private void finish() {
        LicenseStateChangeManager stateManager = LicenseStateChangeManager.getInstance();
        ILicenseRequestorEventHandler globalHandler = stateManager.getGlobalLicenseRequestHandler();
        if (globalHandler != null)
            globalHandler.finishWithoutRequestingRestart();
    }

    /**
     * @param manager
     * @param element
     */
    private void deleteSerial(SanctLicenseManager manager, ILicenseKey element) {

        boolean success = manager.removeSerial(element.getSerialNumber(), true, true);
        if (!success)
            totalFailures++;

        /*
         * Synch only if the removal succeeded.
         */
        if (totalFailures == 0)
            try {
                // The manager is synched only after a successful removal.
                manager.synch();
            } catch (Throwable t) {
            }
    }

    /**
     * @param message
     */
    private void setErrorMessage(String message) {
        errorMessage = message;
        if (handler != null)
            handler.error(message);
    }

    /**
     * @param message
     */
    private void setSuccessMessage(String message) {
        if (handler != null)
            handler.finish();
        errorMessage = null;
    }
}
