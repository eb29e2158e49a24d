/*
 * Builds a three-page wizard for acquiring a license: a welcome page, then review, then finish. An
 * optional product and SKU chosen by the caller are passed to the welcome page as filters. Finish
 * is allowed only on the finish page, and cancel is refused there, using the base class page
 * checks.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.client.ui.wizard.nlicense.AquireFinishPage;
import com.tormevo.sanctuary.client.ui.wizard.nlicense.AquireReviewPage;
import com.tormevo.sanctuary.client.ui.wizard.nlicense.AquireWelcomePage;

/**
 *	This class is responsible to provide Aquire License wizard
 */
public class AquireLicenseWizard extends BaseNetworkedLicenseWizard {
	private static final String wizardTitle = Messages.AquireLicenseWizard_FinishPageTitle;

	// Pages
	public AquireWelcomePage aqWelcomePage;
	public AquireReviewPage aqReviewPage;
	public AquireFinishPage aqFinishPage;
	/**
	 * The default of 0 means no product filter, because addPages applies the filter only when the
	 * value is greater than 0.
	 */
	private int selProductId = 0;
	/**
	 * The default of -1 means no SKU filter, since a SKU of 0 is still applied.
	 */
	private int selSku = -1;	

	public AquireLicenseWizard() {
	}
	
	public AquireLicenseWizard( int selProductId, int selSku ) {
		this.selProductId = selProductId;
		this.selSku = selSku;
	}	
	public void init() {
		super.init(wizardTitle);
	}
	@Override
	public void addPages() {
		
		aqWelcomePage = new AquireWelcomePage(workbench);
		if ( selProductId > 0 ){
			aqWelcomePage.setProductFilter( selProductId );
		}
		if ( selSku >= 0 ){
			aqWelcomePage.setSkuFilter( selSku );
		}		
		addPage(aqWelcomePage);		

		aqReviewPage = new AquireReviewPage(workbench);
		addPage(aqReviewPage);

		aqFinishPage = new AquireFinishPage(workbench);
		addPage(aqFinishPage);		
	}

	@Override
	protected void removeAllListeners() {
		// This is called from the base performFinish and performCancel, which may run before
		// addPages has created the page.
		if (aqWelcomePage != null) {
			aqWelcomePage.removeListeners();
		}		
	}

	public boolean canFinish() {
		return super.canFinish(aqFinishPage);
	}

	@Override
	public boolean canCancel() {
		return super.canCancel(aqFinishPage);
	}

}
