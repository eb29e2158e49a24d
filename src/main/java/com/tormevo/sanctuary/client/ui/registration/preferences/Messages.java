/*
 * Holds the preference page's localized strings; when the class loads, NLS.initializeMessages
 * fills each public static field from the key of the same name in the messages bundle.
 */
package com.tormevo.sanctuary.client.ui.registration.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.registration.preferences.messages"; //$NON-NLS-1$

	/**
	 * DAY and DAYS serve as MessageFormat patterns for interval labels, with DAY used only for an
	 * interval of exactly "1".
	 */
	public static String LicenseWizardPreferencePage_DAY;
    public static String LicenseWizardPreferencePage_DAYS;
    public static String LicenseWizardPreferencePage_ENABLE_LICENSE_UPDATES;
    public static String LicenseWizardPreferencePage_LAST_LICENSE_ATTEMPT;
    public static String LicenseWizardPreferencePage_LICENSE_UPDATES;
    public static String LicenseWizardPreferencePage_UPDATE_ON_SCHEDULE;
    public static String LicenseWizardPreferencePage_UPDATE_ON_STARTUP;

    
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
