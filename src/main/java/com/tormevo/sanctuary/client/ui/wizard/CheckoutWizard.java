package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.client.ui.wizard.checkout.CheckoutDurationPage;
import com.tormevo.sanctuary.client.ui.wizard.checkout.CheckoutFinishPage;
import com.tormevo.sanctuary.client.ui.wizard.checkout.CheckoutWelcomePage;

/**
 *	This class provide checkout wizard services.
 */
public class CheckoutWizard extends BaseNetworkedLicenseWizard {
	// Finish page title
	private static final String wizardTitle = Messages.CheckoutWizard_FinishPageTitle;
	// Welcome page 
	public CheckoutWelcomePage coWelcomePage;
	// Durtion page
	public CheckoutDurationPage coDurationPage;
	// Finish page
	public CheckoutFinishPage coFinishPage;
	/**
	 *	This method is responsible to initialise CheckoutWizard class
	 */
	public void init() {
		super.init(wizardTitle);
	}
	/**
	 * This method is responsible to add pages
	 */
	@Override
	public void addPages() {
		// Create welcome page
		coWelcomePage = new CheckoutWelcomePage(workbench);
		// Pages run in order: welcome, duration, finish. canFinish and canCancel key on
		// coFinishPage, so it must stay the last page.
		addPage(coWelcomePage);
		//Create duration page
		coDurationPage = new CheckoutDurationPage(workbench);
		addPage(coDurationPage);
		// Finish page
		coFinishPage = new CheckoutFinishPage(workbench);
		addPage(coFinishPage);
	}
	/**
	 * This method is perform to can finish
	 */
	public boolean canFinish() {
		// Finish is enabled only while coFinishPage is showing.
		return super.canFinish(coFinishPage);
	}
	/**
	 * Cancel is allowed unless coFinishPage is the current page
	 */

	@Override
	public boolean canCancel() {
		return super.canCancel(coFinishPage);
	}
	/**
	 *	This method is responsible to remove all listeners from the coWelcomePage
	 */
	@Override
	protected void removeAllListeners() {
		// This is null until addPages has run.
		if (coWelcomePage != null) {
			coWelcomePage.removeListeners();
		}		
		
	}
}
