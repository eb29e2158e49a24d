/*
 * Runs a license registration dialog on top of BaseLicenseDialog. It supplies a
 * SanctuaryRegistrationPage, a default action button and a register-later button, and titles the
 * dialog with the package name from the controller's registration state manager. Pressing the
 * action button checks the button's current state and then runs a registration or import operation
 * with progress, or finishes directly. After an operation, the dialog finishes if the controller
 * reports it can. State logging starts in the constructor when a state controller exists, and is
 * stopped on finish, on cancel and on register later.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.wizard.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RegistrationLicenseDialog extends BaseLicenseDialog {

	private final static String REGISTRATION_PAGE_NAME = Messages.RegistrationLicenseDialog_TORMEVO_LICENSE_REGISTRATION;
	private final static String REGISTER_LABEL = Messages.RegistrationDialog_REGISTER ;
	private final static String REGISTER_LATER_LABEL = Messages.RegistrationDialog_REGISTER_LATER ;
	private static final MessageFormat MF_DIALOG_TITLE = new MessageFormat(Messages.RegistrationLicenseDialog_LICENSE_REGISTRATION_TITLE);

	Button registerLaterBtn;


	public RegistrationLicenseDialog(Shell parentShell,
			ILicenseWizardController controller, String title) {
		super(parentShell, controller, title, true);


		// The state controller may be absent, so logging only starts when it exists; each
		// stopLogging call below uses the same guard.
		if (controller.getStateController() != null) {
			controller.getStateController().getState().startLogging();
		}
	}


	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);

		String packageName = controller.getRegistrationStateManager().getPackageName();
		// MessageFormat would print a null argument as the text "null", so a missing package name
		// becomes an empty string and the title just omits it.
		if (packageName == null) {
			packageName = "";
		}
		setTitle(MF_DIALOG_TITLE.format(new Object[] {packageName}));
		return c;
	}


	/**
	 * Only the action and cancel buttons go into the button bar; the register-later button is
	 * created in createDeferredRegistrationControl instead.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		actionBtn = newLicenseButton(parent);
		cancelBtn = createCancelButton(parent);
	}


	protected BaseLicenseWizardPage newDialogPage(ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager uiStateManager) {
		return new SanctuaryRegistrationPage(REGISTRATION_PAGE_NAME,controller, uiLogger, uiStateManager);
	}

	// 1000: register button id
	protected Button newLicenseButton(Composite parent) {
		return createButton(parent, ILicenseWizardController.LICENSE_ID, REGISTER_LABEL, true);
	}

	// 1001: register later button id
	protected Button newRegisterLaterButton(Composite parent) {
		return createButton(parent, ILicenseWizardController.REG_LATER_ID, REGISTER_LATER_LABEL, true);
	}

	/**
	 * Always true, so this dialog reports deferred registration as available.
	 */
	protected boolean isDeferredRegistrationAvailable() {
		return true;
	}

	protected void createDeferredRegistrationControl(Composite parent) {
		super.createDeferredRegistrationControl(parent);
		// The button is kept in a field so registerLaterPressed can disable it while operations
		// are still running.
		registerLaterBtn = newRegisterLaterButton(parent);
	}

	// Button states: 0 = register, 1 = import, 2 = finish
	protected void buttonPressed(int buttonId) {
		// The base handling runs before this class checks the button state.
		super.buttonPressed(buttonId);

		if (buttonId == ILicenseWizardController.LICENSE_ID) {
			if (this.getCurrentState(ILicenseWizardController.LICENSE_ID) == BTN_STATE_REGISTER) {
				// Preferences are saved before the registration runnable is built and run.
				controller.savePreferences();
				IRunnableWithProgress op = super.controller.newRegistrationRunnable(this, this);
				try {
					run(true, true, op);
				} catch (InvocationTargetException ex) {
					// Failures are logged through SanctUiPlugin.error and not rethrown. The dialog
					// stays open and control still reaches the getCanFinish check.
					SanctUiPlugin.error(ex.getMessage(), ex);
				}catch (Exception ex) {
					SanctUiPlugin.error(ex.getMessage(), ex);
				}
				// The dialog closes only if the controller reports it can finish; otherwise it
				// stays open for another attempt.
				if (controller.getCanFinish()) {
					finish();
				}
			}
			else if (this.getCurrentState(ILicenseWizardController.LICENSE_ID) == BTN_STATE_IMPORT)
			{
				IRunnableWithProgress op = controller.newImportRunnable(this, this);
				try {
					run(true, true, op);
				} catch (InvocationTargetException ex) {
					SanctUiPlugin.error(ex.getMessage(), ex);
				}catch (Exception ex) {
					SanctUiPlugin.error(ex.getMessage(), ex);
				}
				if (controller.getCanFinish()) {
					finish();
				}

			}
			else if (this.getCurrentState(ILicenseWizardController.LICENSE_ID) == BTN_STATE_FINISH)
			{
				// In the finish state no operation runs; the dialog just completes.
				finish();
			}

		}
		else if (buttonId == ILicenseWizardController.REG_LATER_ID) {
			registerLaterPressed();
		}

	}

	/**
	 * Logging stops even when the dialog cannot close yet. With any running operation counted, the
	 * button is only disabled and the dialog stays open.
	 */
	protected void registerLaterPressed() {
		// stop the logging
		if (controller.getStateController() != null) {
			controller.getStateController().getState().stopLogging();
		}
		// Zero or a negative count both count as idle.
		if (super.activeRunningOperations <= 0) {
			controller.handleRegisterLater();
			this.close();
		}
		else {
			registerLaterBtn.setEnabled(false);
		}
	}

	protected void cancelPressed() {
		if (controller.getStateController() != null) {
			controller.getStateController().getState().stopLogging();
		}
		super.cancelPressed();
	}

	/**
	 * The controller handles the finish before the dialog closes.
	 */
	public void finish() { // call this finish if the controller is done
		if (controller.getStateController() != null) {
			controller.getStateController().getState().stopLogging();
		}
		controller.handleFinish();
		close();
	}


}
