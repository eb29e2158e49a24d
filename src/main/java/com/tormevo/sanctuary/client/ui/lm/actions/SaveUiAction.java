package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * This action is for the Save button. Its purpose is to just do a manager.synch operation on all
 * managers hanging off this controller...
 * 
 */
public class SaveUiAction extends Action {

    //the controller
    SanctLicenseController controller;

    ISanctLicenseSaveProvider saveProvider;

    /**
     * Constructor.
     * 
     * @param controller
     */
    public SaveUiAction(SanctLicenseController controller, ISanctLicenseSaveProvider saveProvider) {

        this.controller = controller;
        this.saveProvider = saveProvider;

        this.setText(Messages.SaveUiAction_MenuSave);
        this.setToolTipText(Messages.SaveUiAction_SaveChangesPrompt);
        this.setImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_ETOOL_SAVE"));
        this.setDisabledImageDescriptor(SanctuaryImages
                .getImageDescriptor("IMG_DTOOL_SAVE"));
    }

    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {

        // Queued on the UI thread, so run returns before any manager is synched.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (controller == null)
                    return;

                SanctLicenseManager managers[] = controller.getManagers();
                boolean saved = true;
                for (int i = 0; i < managers.length; i++) {
                    SanctLicenseManager manager = managers[i];
                    // Null entries in the manager array are skipped.
                    if (manager != null) {

                        try {
                            manager.synch();
                        } catch (SanctException ex) {
                            saved = false;
                            SanctUiPlugin.error("Exception occurred...", ex);
                        }
                    }
                }
                // Save is disabled only when every manager synched, so a failed one can be saved again.
                if (saved) {
                    saveProvider.disableSave();
                }

            }
        });
    }

}
