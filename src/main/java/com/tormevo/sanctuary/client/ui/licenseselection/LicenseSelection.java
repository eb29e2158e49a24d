/*
 * Opens the license selection dialog on behalf of the gateway's ILicenseSelection interface. Both
 * selectLicense overloads run the dialog through syncExec on the plugin's standard display, so the
 * calling thread blocks until the dialog is closed.
 */
package com.tormevo.sanctuary.client.ui.licenseselection;

import com.tormevo.sanctuary.client.gateway.ILicenseSelection;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LicenseSelection implements ILicenseSelection {

	public void selectLicense(final SanctLicenseController controller, final String msgError, final Integer productId) {
		launchBlockingDialog(controller, msgError, productId);
	}
	
	/**
	 * Opens the dialog with no networked error message and no current product id.
	 */
	public void selectLicense(SanctLicenseController controller) {
		selectLicense(controller, null, null);
	}
	
	private void launchBlockingDialog(final SanctLicenseController controller, final String msgError, final Integer productId) {
		Display d = SanctUiPlugin.getStandardDisplay();
		// When there is no standard display, nothing is shown and the call returns at once.
		if (d != null)
			d.syncExec(new Runnable() {
				public void run() {
					launchDialogAction(controller, msgError, productId).run();
				}
			});
	}
	
	private Action launchDialogAction(final SanctLicenseController controller, final String msgError, final Integer productId) {
		return new Action("Show License Selection") { //$NON-NLS-1$
			public void run() {
				// Prefers the workbench shell and falls back to the active shell when it is
				// missing or already disposed.
				Shell shell = WorkbenchUtil.getWorkbenchShell();
				if (shell == null || shell.isDisposed())
					shell = WorkbenchUtil.getActiveShell();
				
				LicenseSelectionDialog d = new LicenseSelectionDialog(shell, 
						SanctuaryWizardFactory.isRestartRequired());
				// Both values may be null, as the one-argument overload passes them.
				d.setNetworkedErrorMessage(msgError);
				d.setCurrentProductId(productId);
				d.init(controller);
				d.open();
			}
		};
	}
}
