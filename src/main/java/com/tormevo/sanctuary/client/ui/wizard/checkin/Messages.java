/*
 * Localized strings for the check-in wizard pages. The static block runs once, when the class is
 * first loaded, and NLS fills each public static field from the bundle key of the same name.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkin;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up on the classpath.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.checkin.messages"; //$NON-NLS-1$

	// CheckinWelcomPage
	public static String CheckinWelcomePage_select_current_offline;
	public static String CheckinWelcomePage_welcome_page;
	public static String CheckinWelcomePage_welcomeCheckinTitle;
	public static String CheckinWelcomePage_welcomeCheckinPageMsg;
	public static String CheckinWelcomePage_welcomeCheckinChoiceText2;
	/**
	 * This field name must match its bundle key exactly, spelling included.
	 */
	public static String CheckinWelcomePage_welcomCheckinChoiceText3;
	public static String CheckinWelcomePage_welcomeCheckinChoiceText4;
	
	// CheckinFinishPage
	public static String CheckinFinishPage_checkinFinishTitle;
	
	// CheckinReviewPage
	public static String CheckinReviewPage_reviewCheckinTitle;
	public static String CheckinReviewPage_reviewCheckinDesc;
	public static String CheckinReviewPage_reviewCheckinMessage;
	public static String CheckinReviewPage_reviewCheckinTwoVerifyMessage;

	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever created.
	 */
	private Messages() {
	}
}
