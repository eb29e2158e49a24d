package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;

import org.eclipse.swt.widgets.Display;

/**
 * This action is an implementation class of all serial remove commands. It determines, from the
 * given element, whether the unregistered serials of a single manager or of all managers should
 * be removed.
 *@see com.tormevo.sanctuary.client.ui.lm.actions.RemoveAllSerialNumbersUiAction
 */
public class RemoveAllSerialNumbersAction extends LicenseActionAdapter {

    /**
     * The controller is required: without it a pass returns before doing anything.
     */
    private SanctLicenseController controller;

    //license model set root
    private ILicenseKeySet element;

    /**
     * Set to true at the start of each pass and cleared only when nothing was found or some
     * removal failed. errorExists reports the inverse.
     */
    private boolean removed;

    private String errorMessage;

    private ILicenseRequestorEventHandler handler;

    /**
     * Counts for the current pass. They are summed over every manager visited and reset when the
     * pass starts.
     */
    private int totalFailures, totalSerials;

    /**
     * @param controller
     * @param element
     * @param handler
     */
    public RemoveAllSerialNumbersAction(SanctLicenseController controller, ILicenseKeySet element,
            ILicenseRequestorEventHandler handler) {
        this.controller = controller;
        this.element = element;
        this.handler = handler;
    }

    /**
     * @param controller
     * @param handler
     */
    public RemoveAllSerialNumbersAction(SanctLicenseController controller, ILicenseRequestorEventHandler handler) {
        // With no element, the removal always falls through to every manager of the controller.
        this(controller, null, handler);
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
     * @return String any error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Launches the removal process, for all unregistered serials for all manager instances. Or,
     * removes the unregistered serial numbers of the license manager instance requested for removal.
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        launchAction();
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

    /**
     * Remove serials using the UI thread, so that the UI gets to passively listen to the event.
     */
    private void launchAction() {
        // Queued on the UI thread, so run() returns before any serial is removed.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                internalRemoveAllSerialNumbers();
            }
        });
    }

    /**
     * Removes the unregistered serial numbers of the selected model's manager if a serial key set
     * of a license model was given, otherwise those of all managers, and reports the outcome.
     */
    private void internalRemoveAllSerialNumbers() {

        // Starting as removed means a null controller returns quietly, with no error and no
        // handler notified.
        removed = true;
        totalSerials = 0;
        totalFailures = 0;

        if (controller == null)
            return;

        //a single provider mapped to a model (providers can be singular), but models
        //can be many
        if (element != null && element.getParent() != null
                && element.getParent() instanceof ILicenseModel && element.getCategory()==1) {

            // Only a category 1 key set whose parent is a license model narrows the removal to
            // that model's manager. Any other element removes from all managers.
            ILicenseModel model = (ILicenseModel) element.getParent();
            SlmKey key = model.getSlmKey();
            // A model without a key removes nothing, which is then reported as no unregistered
            // serials.
            if (key != null) {
                SanctLicenseManager manager = controller.getManager(key);
                deleteSerial(manager);
            }
        } else {
            SanctLicenseManager managers[] = controller.getManagers();
            if (managers != null) {
                for (int i = 0; i < managers.length; i++) {
                    SanctLicenseManager manager = managers[i];
                    deleteSerial(manager);
                }
            }
        }

        // Finding no serials is an error, not a success. Example: 3 serials found with 1 failure
        // formats MF_FAILURE_MESSAGE with 1 and 3.
        if (totalSerials <= 0) {
            removed = false;
            setErrorMessage(LicensingUiConstants.NO_UNREGISTERED_SERIAL);
        } else if (totalFailures > 0) {
            removed = false;

            setErrorMessage(LicensingUiConstants.MF_FAILURE_MESSAGE.format(new Object[] {
                new Integer(totalFailures), new Integer(totalSerials) }));

        } else {
            // On success this action's handler is notified first, then the global handler.
            setSuccessMessage(LicensingUiConstants.SUCCESS);
            finish();
        }
    }

    /**
     * Notifies the global license request handler, if any, that the removal finished.
     */
    private void finish() {
        LicenseStateChangeManager stateManager = LicenseStateChangeManager.getInstance();
        ILicenseRequestorEventHandler globalHandler = stateManager.getGlobalLicenseRequestHandler();
        if (globalHandler != null)
            globalHandler.finish();
    }

    /**
     * Will remove individual serial numbers one at a time, counting the failures.
     * 
     * @param manager
     */
    private void deleteSerial(SanctLicenseManager manager) {
        // Counted before removal is tried, so totalSerials includes serials whose removal fails.
        SerialNumber serials[] = manager.getUnregisteredSerialSet();
        if (serials == null || serials.length == 0)
            return;
        totalSerials += serials.length;

        for (int j = 0; j < serials.length; j++) {
            SerialNumber serial = serials[j];
            boolean success = manager.removeSerial(serial.getSerial(), true, true);
            if (!success)
                totalFailures++;
        }

        /*
         * Synch only if no removal has failed so far.
         */
        if (totalFailures == 0)
            try {
                // totalFailures spans all managers, so once any removal fails, no later manager is
                // synched either.
                manager.synch();
            } catch (Throwable t) {
            }
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter#isLicensed()
     */
    public boolean isLicensed() {
        return true;
    }

}
