/*
 * Three-page wizard for releasing a networked license, with a welcome, a review and a finish page
 * added in that order. Its title, and the decision to enable Finish and Cancel, are handed to
 * BaseNetworkedLicenseWizard, with the finish page given as the reference page.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.client.ui.wizard.nlicense.ReleaseFinishPage;
import com.tormevo.sanctuary.client.ui.wizard.nlicense.ReleaseReviewPage;
import com.tormevo.sanctuary.client.ui.wizard.nlicense.ReleaseWelcomePage;

public class ReleaseLicenseWizard extends BaseNetworkedLicenseWizard {

	// title used for the overall wizard instead of default title of first page
	private static final String wizardTitle = Messages.ReleaseLicenseWizard_FinishPageTitle;

	// pages
	public ReleaseWelcomePage relWelcomePage;
	public ReleaseReviewPage relReviewPage;
	public ReleaseFinishPage relFinishPage;

	public void init() {
		// Passes only the title; the rest of the setup belongs to the base class.
		super.init(wizardTitle);
	}

	@Override
	public void addPages() {

		relWelcomePage = new ReleaseWelcomePage(workbench);
		addPage(relWelcomePage);

		relReviewPage = new ReleaseReviewPage(workbench);
		addPage(relReviewPage);

		relFinishPage = new ReleaseFinishPage(workbench);
		addPage(relFinishPage);
	}

	/**
	 * Only the welcome page has listeners detached; the null check covers a call made before
	 * addPages has run.
	 */
	protected void removeAllListeners() {
		if (relWelcomePage != null) {
			relWelcomePage.removeListeners();
		}
	}

	public boolean canFinish() {
		// The base class decides, using the finish page as its reference.
		return super.canFinish(relFinishPage);
	}
	
	@Override
	public boolean canCancel() {
		return super.canCancel(relFinishPage);
	}
	
	
}
