/*
 * Offers a confirmed command that strips unregistered serial numbers from license managers and
 * shows the outcome. run records the selected key set and gives WorkbenchUtil.safeUiExec a
 * runnable that asks for confirmation and, on yes, starts a RemoveAllSerialNumbersAction with this
 * object as its handler. The action reports back through error(String), which shows a message, or
 * finish(), which queues enabling of the save provider. A key set of category 1 under a license
 * model limits removal to that model's manager; null or any other set covers every manager.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This is the UI remove all serial numbers action class. It notices selection of the provider and
 * asks for confirmation before removing.
 */
public class RemoveAllSerialNumbersUiAction extends Action implements ILicenseRequestorEventHandler {

    /**
     * Handed unchanged to the removal action; when it is null the action returns before calling
     * any handler method, so neither error nor finish runs.
     */
    SanctLicenseController controller;

    /**
     * With the three-argument constructor this stays null, so the selected set is always null and
     * removal covers all managers.
     */
    ISelectionProvider provider;

    //this is our resource item, and this is a model feed, from whose children
    //the selection is feeding
    ILicenseKeySet element;

    //if fireNotification requested
    boolean fireNotification;

    /**
     * Receives enableSave after a successful removal; it must be non-null by then because finish
     * dereferences it.
     */
    ISanctLicenseSaveProvider saveProvider;

    public static final String EVENT_FIRE_PROPERTY = "REMOVE_ALL_SERIAL_UI"; //$NON-NLS-1$

    /**
     * Constructor. Sets the action text and the tool tip text
     */
    public RemoveAllSerialNumbersUiAction(SanctLicenseController controller,
            ISelectionProvider provider, boolean fireNotification, ISanctLicenseSaveProvider saveProvider) {
        this.controller = controller;
        this.provider = provider;
        this.saveProvider = saveProvider;
        this.fireNotification = fireNotification;
        this.setText(Messages.RemoveAllSerialNumbersUiAction_remove_all);
        this.setToolTipText(Messages.RemoveAllSerialNumbersUiAction_remove_all_serial_numbers_tooltip);
    }

    /**
     * @param controller
     * @param fireNotification
     */
    public RemoveAllSerialNumbersUiAction(SanctLicenseController controller,
            boolean fireNotification, ISanctLicenseSaveProvider saveProvider) {
        this(controller, null, fireNotification, saveProvider);
    }

    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        // The confirmation runnable reads this field, so the scope is fixed by the selection at
        // click time.
        element = getSelectedKeySet();
        Runnable runnable = getRunnable();
        WorkbenchUtil.safeUiExec(null, runnable);
    }

    /**
     * @return the selected key set, or null
     */
    private ILicenseKeySet getSelectedKeySet() {

        if (provider != null && provider.getSelection() instanceof IStructuredSelection) {

            // Only the first element counts; with two sets selected, just the first one decides
            // the scope.
            Object obj = ((IStructuredSelection) provider.getSelection()).getFirstElement();
            ILicenseKeySet set = null;
            // Anything that is not a key set, such as a single key, leaves null and so widens
            // removal to all managers.
            if (obj instanceof ILicenseKeySet)
                set = (ILicenseKeySet) obj;
            return set;
        }

        return null;
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#cancel()
     */
    public void cancel() {

    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#error()
     */
    public void error() {

    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#finish()
     */
    public void finish() {
        finish(null);
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#finishWithoutRequestingRestart()
     */
    public void finishWithoutRequestingRestart() {
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#error(java.lang.String)
     */
    public void error(String message) {
        // Receives either the no-unregistered-serial message or the failure count message, such as
        // 2 failures among 5 serials.
        SanctUiPlugin.error(message);
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#finish(java.lang.String)
     */
    public void finish(final String message) {

        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (message != null)
                    SanctUiPlugin.info(message);
                saveProvider.enableSave();
            }
        });
    }

    /**
     * @return the runnable that confirms and launches the removal
     */
    private Runnable getRunnable() {

        return new Runnable() {
            public void run() {

                // Choosing No ends here and nothing is removed.
                if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell(), Messages.RemoveAllSerialNumbersUiAction_REMOVE_ALL_SN,
                        Messages.RemoveAllSerialNumbersUiAction_REMOVE_ALL_DESC)) {

                    RemoveAllSerialNumbersAction action = new RemoveAllSerialNumbersAction(
                            controller, element, RemoveAllSerialNumbersUiAction.this);
                    // Only queues the removal on the display thread; results arrive later through
                    // error or finish.
                    action.run();
                }
            }
        };
    }

    public void registerLater() {
        // Same as a successful finish with no message, so save is enabled.
        finish(null);
    }

}
