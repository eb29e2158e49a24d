package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.ui.wizard.checkin.CheckinFinishPage;
import com.tormevo.sanctuary.client.ui.wizard.checkin.CheckinReviewPage;
import com.tormevo.sanctuary.client.ui.wizard.checkin.CheckinWelcomePage;

import java.util.Collection;

/**
 	This class is responsible to provide Checkin wizard
 */
public class CheckinWizard extends BaseNetworkedLicenseWizard {
	// Finish page text title
	private static final String wizardTitle = Messages.CheckinWizard_FinishPageTitle;
	
	//Welcome page member
	public CheckinWelcomePage ciWelcomePage;
	//Review Page 
	public CheckinReviewPage ciReviewPage;
	//Finish Page	
	public CheckinFinishPage ciFinishPage;
	//Licese selection List
	private Collection<Product> licSelectionList;	
	/**
	 * This method is responsible to initialize the Checkin wizard
	 */
	public void init() {
		super.init(wizardTitle);
	}
	/**
	 * This method is responsible to add the Checkin wizard pages
	 */
	@Override
	public void addPages() {
		// welcome page
		ciWelcomePage = new CheckinWelcomePage(workbench);
		// setLicSelectionList must be called before addPages. Otherwise the welcome page gets
		// null, and a later call does not update the page that was already created.
		ciWelcomePage.setLicSelectionList( licSelectionList );
		addPage(ciWelcomePage);
		// review page
		ciReviewPage = new CheckinReviewPage(workbench);
		addPage(ciReviewPage);
		// finish page
		ciFinishPage = new CheckinFinishPage(workbench);
		addPage(ciFinishPage);
	}
	/**
	 * This method is responsible to remove all listeners from the ciWelcomePage
	 */
	@Override
	protected void removeAllListeners() {
		// This is null until addPages has run.
		if (ciWelcomePage != null) {
			ciWelcomePage.removeListeners();
		}	
	}
	/**
	 *	This method is responsible to can finish
	 */
	public boolean canFinish() {
		// Finish is enabled only while ciFinishPage is the current page.
		return super.canFinish(ciFinishPage);
	}
	/**
	 * Cancel is allowed unless ciFinishPage is the current page
	 */
	@Override
	public boolean canCancel() {
		return super.canCancel(ciFinishPage);
	}

	public Collection<Product> getLicSelectionList() {
		return licSelectionList;
	}

	/**
	 * This takes effect only if called before addPages.
	 */
	public void setLicSelectionList(Collection<Product> licSelectionList) {
		this.licSelectionList = licSelectionList;
	}
}
