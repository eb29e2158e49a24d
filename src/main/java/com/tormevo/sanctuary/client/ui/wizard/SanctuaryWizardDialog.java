/*
 * Wizard dialog that, after the standard button refresh, enables or disables Cancel from canCancel
 * when the wizard is a BaseNetworkedLicenseWizard; other wizards keep the default behaviour.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Customized wizard dialog
 *
 */
public class SanctuaryWizardDialog extends WizardDialog {

	/**
	 * Construct
	 * @param parentShell
	 * @param newWizard
	 */
	public SanctuaryWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	public void updateButtons() {
		// Running the default refresh first makes the canCancel result the last setting applied to
		// Cancel.
		super.updateButtons();

		IWizard wizard = this.getWizard();
		if (wizard instanceof BaseNetworkedLicenseWizard) {

			BaseNetworkedLicenseWizard nlWizard = (BaseNetworkedLicenseWizard) wizard;

			Button b = getButton(IDialogConstants.CANCEL_ID);
			// getButton gives null before the button bar exists, and a disposed button cannot be
			// changed, so both cases are skipped.
			if (b != null && !b.isDisposed()) {
				b.setEnabled(nlWizard.canCancel());
			}
		}
	}

}
