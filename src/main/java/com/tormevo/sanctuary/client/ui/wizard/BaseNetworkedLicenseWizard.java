package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 *	Base class for the networked license wizards
 */
public abstract class BaseNetworkedLicenseWizard extends SanctuaryWizard {

	// IWorkbench member
	protected IWorkbench workbench = PlatformUI.getWorkbench();
	/**
	 * 	This method is responsible for perform finish the BaseNetworkedLicenseWizard
	 */
	@Override
	public boolean performFinish() {
		// Listeners are removed on both finish and cancel. Both return true, so the dialog always
		// closes.
		removeAllListeners();
		return true;
	}
	/**
	 * This method is responsible to cancel related BaseNetworkedLicenseWizard
	 */
	public boolean performCancel() {
		removeAllListeners();
		return true;
	}

	/**
	 * This method is responsible to initialize related BaseNetworkedLicenseWizard
	 * @param wizardTitle
	 */
	public void init(String wizardTitle) {
		// The icon path is looked up inside the plug-in whose id is given here.
		super.init(wizardTitle, "com.tormevo.sanctuary.client.ui", "icons/SanctuaryWizard.jpg");
	}

	/**
	 * Does nothing; initialization is done by init(String).
	 * @param workbench
	 * @param selection
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	/**
	 * This method is responsible to add pages
	 */

	public abstract void addPages();

	/**
	 * This method is responsible to remove all listeners from BaseNetworkedLicenseWizard
	 */

	protected abstract void removeAllListeners();

	/**
	 * Returns true only when the given page is the current page
	 * @param page
	 */
	public boolean canFinish(SanctuaryWizardBasePage page) {

		// The container is only set once the wizard is inside a dialog, so this must not be called
		// before then.
		IWizardPage currentPage = this.getContainer().getCurrentPage();

		// If there is no current page or no given page, the result is false, so Finish stays
		// disabled.
		if ((currentPage != null) && (page != null)) {
			if (page.equals(currentPage)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * This method is responsible for can cancel
	 */
	public abstract boolean canCancel();
	/**
	 * Returns false only when the given page is the current page
	 * @param page
	 */
	public boolean canCancel(SanctuaryWizardBasePage page) {

		IWizardPage currentPage = this.getContainer().getCurrentPage();
		// This is the inverse of canFinish: cancel stays allowed unless the given page is showing,
		// including when either value is null.
		if ((currentPage != null) && (page != null)) {
			if (page.equals(currentPage)) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

}
