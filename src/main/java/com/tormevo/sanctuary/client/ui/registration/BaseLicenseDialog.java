package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the registration and update dialogs. It hosts one BaseLicenseWizardPage, runs the
 * controller's runnables with their progress shown in the dialog, and is the logger and the
 * button and link state manager that the page and the runnables are given.
 */
public abstract class BaseLicenseDialog extends TitleAreaDialog implements IRunnableContext, ISanctUiLogger, IUiStateManager {

	protected ILicenseWizardController controller;
	protected Button actionBtn;
	protected Button cancelBtn;
	/**
	 * Runnables in progress. While one runs the buttons are disabled and the dialog does not close.
	 */
	protected int activeRunningOperations = 0;

	private String title;
	/**
	 * True for the registration dialog, which shows the support and privacy policy links.
	 */
	private boolean registration;
	private BaseLicenseWizardPage page;
	private Composite pageContainer;
	private ProgressMonitorPart progressMonitorPart;
	/**
	 * Enablement of the buttons to restore after a run; null when nothing runs.
	 */
	private Map<Integer, Boolean> savedEnablement;

	public BaseLicenseDialog(Shell parentShell, ILicenseWizardController controller, String title, boolean registration) {
		super(parentShell);
		this.controller = controller;
		this.title = title;
		this.registration = registration;
	}

	protected abstract BaseLicenseWizardPage newDialogPage(ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager uiStateManager);

	protected abstract Button newLicenseButton(Composite parent);

	public abstract void finish();

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		pageContainer = new Composite(area, SWT.NONE);
		pageContainer.setLayout(new FillLayout());
		pageContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (registration) {
			new PrivacySupportLinkPart(area).constructLinks();
		}
		progressMonitorPart = new ProgressMonitorPart(area, new GridLayout(), false);
		progressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressMonitorPart.setVisible(false);
		return area;
	}

	/**
	 * The page is built after the buttons, so that it can set their state while it fills itself.
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		page = newDialogPage(controller, this, this);
		page.createControl(pageContainer);
		return contents;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		actionBtn = newLicenseButton(parent);
		cancelBtn = createCancelButton(parent);
	}

	protected Button createCancelButton(Composite parent) {
		return createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Control createButtonBar(Composite parent) {
		Composite bar = (Composite) super.createButtonBar(parent);
		if (isDeferredRegistrationAvailable()) {
			createDeferredRegistrationControl(bar);
		}
		return bar;
	}

	protected boolean isDeferredRegistrationAvailable() {
		return false;
	}

	/**
	 * Subclasses that offer registering later add their control to the button bar given here.
	 */
	protected void createDeferredRegistrationControl(Composite parent) {
	}

	/**
	 * A cancel while a runnable runs cancels the runnable; otherwise the controller is told and
	 * the dialog closes.
	 */
	protected void cancelPressed() {
		if (activeRunningOperations > 0) {
			progressMonitorPart.setCanceled(true);
			cancelBtn.setEnabled(false);
			return;
		}
		controller.handleCancel();
		super.cancelPressed();
	}

	protected void handleShellCloseEvent() {
		cancelPressed();
	}

	/**
	 * Runs the runnable with its progress shown in the dialog. The buttons are disabled meanwhile
	 * (but for cancel when it is cancelable), and when the controller can finish afterwards the
	 * action button's state becomes finish.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		int[] ids = { ILicenseWizardController.LICENSE_ID, ILicenseWizardController.REG_LATER_ID, ILicenseWizardController.CANCEL_ID };
		Map<Integer, Boolean> saved = new HashMap<Integer, Boolean>();
		for (int i = 0; i < ids.length; i++) {
			saved.put(ids[i], getButtonEnablement(ids[i]));
			setButtonEnablement(ids[i], cancelable && ids[i] == ILicenseWizardController.CANCEL_ID);
		}
		savedEnablement = saved;
		activeRunningOperations++;
		progressMonitorPart.setCanceled(false);
		progressMonitorPart.setVisible(true);
		try {
			ModalContext.run(runnable, fork, progressMonitorPart, getShell().getDisplay());
		} finally {
			activeRunningOperations--;
			savedEnablement = null;
			progressMonitorPart.setVisible(false);
			for (Map.Entry<Integer, Boolean> entry : saved.entrySet()) {
				setButtonEnablement(entry.getKey(), entry.getValue());
			}
			if (controller.getCanFinish()) {
				controller.setCurrentAction(BTN_STATE_FINISH);
			}
		}
	}

	/**
	 * While a runnable runs, the enablement is kept and applied when it ends.
	 */
	public void setButtonEnablement(int buttonId, boolean enablement) {
		if (savedEnablement != null && buttonId != ILicenseWizardController.CANCEL_ID) {
			savedEnablement.put(buttonId, enablement);
			return;
		}
		Button b = getButton(buttonId);
		if (b != null && !b.isDisposed()) {
			b.setEnabled(enablement);
		}
	}

	public boolean getButtonEnablement(int buttonId) {
		Button b = getButton(buttonId);
		return b != null && !b.isDisposed() && b.isEnabled();
	}

	public void setButtonText(int buttonId, String text) {
		Button b = getButton(buttonId);
		if (b != null && !b.isDisposed()) {
			b.setText(text);
			setButtonLayoutData(b);
			b.getParent().layout();
		}
	}

	/**
	 * The state of every button is the controller's current action.
	 */
	public int getCurrentState(int buttonId) {
		return controller.getCurrentAction();
	}

	public void setLinkVisibility(int linkId, boolean visible) {
		Link link = page.getLink(linkId);
		if (link != null && !link.isDisposed()) {
			link.setVisible(visible);
		}
	}

	public void updateLink(String url) {
		page.updateLinkControlListener(url);
	}
}
