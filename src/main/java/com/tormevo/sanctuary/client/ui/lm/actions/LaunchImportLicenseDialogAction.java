/*
 * Menu and toolbar action that opens the import-license dialog for the given controller and save
 * provider. Every run creates a fresh dialog parented to the active shell and overwrites the
 * dialog field. create must precede open so the controls exist when the dialog appears.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.lm.dialogs.ImportLicenseDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LaunchImportLicenseDialogAction extends Action {
	
	SanctLicenseController controller;
	ImportLicenseDialog dialog;
	ISanctLicenseSaveProvider saveProvider;
	
	public LaunchImportLicenseDialogAction(SanctLicenseController controller,
										   ISanctLicenseSaveProvider saveProvider) {
		this.controller = controller;
		this.saveProvider = saveProvider;
		setText(Messages.LaunchImportLicenseDialogAction_MenuImport);
		setToolTipText(Messages.LaunchImportLicenseDialogAction_ImportActivationData);
		setImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_ETOOL_IMPORT")); //$NON-NLS-1$
		setDisabledImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_DTOOL_IMPORT"));//$NON-NLS-1$
	}
	
	public void run() {
		// With no active shell this is null and the dialog opens as a top-level window.
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		dialog = new ImportLicenseDialog(shell, controller, saveProvider);
		dialog.create();
		dialog.open();
	}
}
