/*
 * Menu and toolbar action that opens the add-serial-number dialog for the given controller and
 * save provider. Each run builds a new dialog on the workbench display's active shell and stores
 * it in the field, replacing the previous one. create builds the controls before open shows the
 * dialog.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.lm.dialogs.AddSerialNumberDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LaunchAddSerialNumberDialogAction extends Action {
	
	SanctLicenseController controller;
	AddSerialNumberDialog dialog;
	ISanctLicenseSaveProvider saveProvider;
	
	public LaunchAddSerialNumberDialogAction(SanctLicenseController controller,
										   ISanctLicenseSaveProvider saveProvider) {
		this.controller = controller;
		this.saveProvider = saveProvider;
		setText(Messages.LaunchAddSerialNumberDialogAction_MenuAdd);
		setToolTipText(Messages.LaunchAddSerialNumberDialogAction_AddSerialTitle);
		setImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_ETOOL_ADD")); //$NON-NLS-1$
		setDisabledImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_DTOOL_ADD"));//$NON-NLS-1$
	}
	
	public void run() {
		// getActiveShell returns null when no shell of this display is active, and the dialog is
		// then opened without a parent.
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		dialog = new AddSerialNumberDialog(shell, controller, saveProvider);
		dialog.create();
		dialog.open();
	}
}
