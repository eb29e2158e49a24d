/*
 * Offers a confirmed command that deletes the one serial number of the selected license key. run
 * records the selected key, then gives WorkbenchUtil.safeUiExec a runnable that asks for
 * confirmation and, on yes, starts a RemoveSerialNumberAction with this object as its handler. The
 * action calls error(String) when the manager refuses the removal and finish() otherwise, and
 * finish queues enabling of the save provider.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * This action removes a single license key for the SCC viewer. It acts on the selected leaf key
 * of a particular model.
 */
public class RemoveSerialNumberUiAction extends Action implements ILicenseRequestorEventHandler {

    /**
     * Passed to the removal action, which looks up the key's manager through the SlmKey of the
     * model owning the key's set.
     */
    SanctLicenseController controller;

    /**
     * Source of the key read in run; when null the key stays null.
     */
    ISelectionProvider provider;

    //the selected leaf key
    ILicenseKey key;

    /**
     * Must be non-null when a removal reports success, since finish calls enableSave on it.
     */
    ISanctLicenseSaveProvider saveProvider;

    /**
     * Constructor. Sets the action text and the tool tip text
     */
    public RemoveSerialNumberUiAction(SanctLicenseController controller,
            ISelectionProvider provider, ISanctLicenseSaveProvider saveProvider) {

        this.controller = controller;
        this.provider = provider;
        this.saveProvider = saveProvider;

        this.setText(Messages.RemoveSerialNumberUiAction_MenuRemove);
        this.setToolTipText(Messages.RemoveSerialNumberUiAction_remove_serial_number_tooltip);

        // Uses the workbench shared delete images.
        this.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_TOOL_DELETE));

        this.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
    }

    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        // Stored in a field that the confirmation runnable reads, so the key chosen at click time
        // is the one removed.
        key = getSelectedKey();
        Runnable runnable = getRunnable();
        WorkbenchUtil.safeUiExec(null, runnable);
    }

    /**
     * Returns the selected key
     * 
     * @return ILicenseKey the selected key, or null
     */
    private ILicenseKey getSelectedKey() {

        if (provider != null && provider.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) provider.getSelection();
            // Only the first selected element is used, so a multi-selection removes at most one
            // serial.
            Object obj = selection.getFirstElement();
            ILicenseKey key = null;
            // A selected key set or any other object yields null; the removal action then removes
            // nothing and still reports success through finish.
            if (obj instanceof ILicenseKey)
                key = (ILicenseKey) obj;
            return key;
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
        // Shows the failure message, which the action builds from one failure out of one serial.
        SanctUiPlugin.error(message);
    }

    /**
     * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler#finish(java.lang.String)
     */
    public void finish(final String message) {

        // Queued on the display, so the message and save state change after the current UI event
        // completes.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (message != null)
                    SanctUiPlugin.info(message);
                saveProvider.enableSave();
            }
        });
    }

    /**
     * Returns the runnable
     * 
     * @return Runnable
     */
    private Runnable getRunnable() {

        return new Runnable() {
            public void run() {

                // The dialog is parented on the active workbench window's shell; choosing No
                // leaves the key untouched.
                if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell(), Messages.RemoveSerialNumberUiAction_REMOVE,
                    Messages.RemoveSerialNumberUiAction_REMOVE_ALL)) {

                    RemoveSerialNumberAction action = new RemoveSerialNumberAction(controller, key,
                            RemoveSerialNumberUiAction.this);
                    // Returns at once; the removal itself runs later on the display thread.
                    action.run();
                }
            }
        };
    }

    public void registerLater() {
        // Behaves as a finish with no message, enabling save.
        finish(null);
    }
}
