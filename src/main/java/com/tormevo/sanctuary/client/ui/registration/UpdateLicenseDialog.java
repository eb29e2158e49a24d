/*
 * Opens a dialog for license updates. Depending on pageType it shows either SanctuarySearchPage or
 * SanctuaryUpdatePage, with a single action button labelled for search. When that button is
 * pressed, the dialog checks the button's state and then closes. It then starts either a search
 * job or an update job, marked as a user job and parented to the first live shell. The search path
 * also saves preferences first. finish is empty here, so further work continues in the started
 * jobs and not in the dialog.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateLicenseJob;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateSearchJob;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UpdateLicenseDialog extends BaseLicenseDialog {

	public final static String UPDATE_PAGE_NAME = Messages.UpdateLicenseDialog_TORMEVO_LICENSE_UPDATE ;
	public final static MessageFormat MF_DIALOG_TITLE = new MessageFormat(Messages.UpdateLicenseDialog_LICENSE_UPDATE);
	public final static String SEARCH_LABEL = Messages.UpdateLicenseDialog_SEARCH ;
	public final static String UPDATE_LABEL = Messages.UpdateLicenseDialog_UPDATE ;
	public final static String FINISH_LABEL = Messages.UpdateLicenseDialog_FINISH ;
	public final static String SEARCH_MONITOR = Messages.UpdateLicenseDialog_SEARCHING_FOR_UPDATES ;
	public final static String UPDATE_MONITOR = Messages.UpdateLicenseDialog_UPDATING_LICENSES ;

	// 3: search page, otherwise update page
	private int pageType = ILicenseWizardController.TYPE_SEARCH;


	public UpdateLicenseDialog(Shell parentShell,
			ILicenseWizardController controller, String title) {
		super(parentShell, controller, title, false);
	}


	public UpdateLicenseDialog(Shell parentShell,
			ILicenseWizardController controller, String title, int pageType) {
		super(parentShell, controller, title, false);

		// Any value other than TYPE_SEARCH selects the update page.
		this.pageType = pageType;

	}



	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);

		String packageName = controller.getRegistrationStateManager().getPackageName();
		if (packageName == null) {
			packageName = "";
		}
		setTitle(MF_DIALOG_TITLE.format(new Object[] {packageName}));
		return c;
	}


	protected BaseLicenseWizardPage newDialogPage(ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager uiStateManager) {
		if (pageType == ILicenseWizardController.TYPE_SEARCH) {
			return new SanctuarySearchPage(UPDATE_PAGE_NAME,controller, uiLogger, uiStateManager);
		}
		else {
			return new SanctuaryUpdatePage(UPDATE_PAGE_NAME,controller, uiLogger, uiStateManager);
		}
	}

	protected Button newLicenseButton(Composite parent) {
		return createButton(parent, ILicenseWizardController.LICENSE_ID, SEARCH_LABEL, true);
	}


	// Button states: 3 = search for update, 4 = update
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);

		if (buttonId == ILicenseWizardController.LICENSE_ID) {
			if (this.getCurrentState(ILicenseWizardController.LICENSE_ID) == BTN_STATE_SEARCH) {
				controller.savePreferences();
				// The dialog is closed before the job starts, which is why getCurrentShell falls
				// back when the dialog's own shell is already disposed.
				close();
				// The cast needs the controller to return a LicenseUpdateSearchJob; any other type
				// would throw ClassCastException.
				LicenseUpdateSearchJob job = (LicenseUpdateSearchJob)controller.newLicenseUpdateSearchJob();
				job.setUser(true);
				job.start(this.getCurrentShell());
			}
			else if (this.getCurrentState(ILicenseWizardController.LICENSE_ID) == BTN_STATE_UPDATE)
			{
				close();
				// The update job is started the same way, but no preferences are saved first.
				LicenseUpdateLicenseJob job = (LicenseUpdateLicenseJob)controller.newLicenseUpdateLicenseJob();
				job.setUser(true);
				job.start(this.getCurrentShell());
			}

		}

	}

    /**
     * Tries the dialog shell, then the parent shell, then WorkbenchUtil's active shell, skipping
     * any that are null or disposed. The last result is returned as is.
     */
    private Shell getCurrentShell() {
        Shell s = getShell();
        if ((s == null) || s.isDisposed()) {
            s = getParentShell();
        }
        if ((s == null) || s.isDisposed()) {
            s = WorkbenchUtil.getActiveShell();
        }
        return s;
    }

	/**
	 * Left empty: this dialog ends by closing in buttonPressed, not through finish.
	 */
	public void finish() {
	}
}
