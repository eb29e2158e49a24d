/*
 * Closing page of the check-in wizard, reached once the review page's check-in succeeds; it only
 * passes its localized title upward.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkin;

import com.tormevo.sanctuary.client.ui.wizard.nlicense.BaseNetworkedLicenseFinishPage;

import org.eclipse.ui.IWorkbench;

public class CheckinFinishPage extends BaseNetworkedLicenseFinishPage {
	
	final static String pageTitle = Messages.CheckinFinishPage_checkinFinishTitle;

	public CheckinFinishPage(IWorkbench workbench) {
		super(workbench, pageTitle );
	}
}
