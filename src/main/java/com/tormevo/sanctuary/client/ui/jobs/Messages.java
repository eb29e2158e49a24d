/*
 * Holds the localized message strings for the license job and registration UI classes as public
 * static fields, filled in once when the class is first loaded. The static initializer hands this
 * class to NLS.initializeMessages, which reads the properties bundle named by BUNDLE_NAME and
 * assigns each field the value whose key matches the field's name. Callers then read the fields
 * directly, such as Messages.LicenseRenewalRunnable_LAUNCH_WEB_REG.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as a resource in this package; moving or
	 * renaming the properties file requires changing this string to match.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.jobs.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle exactly, since NLS binds by name; the prefix
	 * before the underscore groups the strings by the class that uses them.
	 */
	public static String LicenseRegistrationImportRunnable_ACTIVATE_ESLIP;
	public static String LicenseRegistrationImportRunnable_IMPORTING;
	public static String LicenseRenewalRunnable_ACTIVATE_ESLIPS;
	public static String LicenseRenewalRunnable_COMPLETE_WITH_ERRORS;
	public static String LicenseRenewalRunnable_ERROR_DLG_TITLE;
	public static String LicenseRenewalRunnable_FAILED_ACTIVATION;
	public static String LicenseRenewalRunnable_INVALID_ACTIVATION_FILE;
	public static String LicenseRenewalRunnable_LAUNCH_WEB_REG;
	public static String LicenseRenewalRunnable_MULTIPLE_ERRORS_OCCURED;
	public static String LicenseRenewalRunnable_RENEWAL_FAILED;
	public static String LicenseRenewalRunnable_RENEWAL_TITLE;
	public static String LicenseRenewalRunnable_UNKNOWN_ERROR;
	public static String LicenseUpdateLicenseJob_CONNECTION_FAILURE;
	public static String LicenseUpdateLicenseJob_ERRORS_OCCURRED_UPDATE;
	public static String LicenseUpdateLicenseJob_LICENSE_CONFIG_UPDATES;
	public static String LicenseUpdateLicenseJob_LICENSING_UPDATE;
	public static String LicenseUpdateLicenseJob_RETRIEVING_UPDATES;
	public static String LicenseUpdateLicenseJob_UNKNOWN_ERROR;
	public static String LicenseUpdateLicenseJob_UPDATE_ERRORS;
	public static String LicenseUpdateLicenseJob_UPDATES_COMPLETE;
	public static String LicenseUpdateLicenseJob_UPDATES_SUCCESSFUL;
	public static String LicenseUpdateLicenseJob_WEB_REGISTRATION;
	public static String LicenseUpdateSearchJob_CLICK_UPDATE_ACTION;
	public static String LicenseUpdateSearchJob_TORMEVO_WEB_REG_LINK;
	public static String LicenseUpdateSearchJob_FAILED_CONNECTION;
	public static String LicenseUpdateSearchJob_LICENSE_CONFIG_UPDATE_SEARCH;
	public static String LicenseUpdateSearchJob_LICENSING_UPDATE_SEARCH;
	public static String LicenseUpdateSearchJob_NETWORK_LICENSE_CONNECTION_FAILURE;
	public static String LicenseUpdateSearchJob_NO_UPDATES_FOUND;
	public static String LicenseUpdateSearchJob_UNKNOWN_ERROR;
	public static String LicenseUpdateSearchJob_UPDATE_WARNING;
	public static String RegistrationUiController_ACT_IMPORT_FAILURE;
	public static String RegistrationUiController_INVALID_ACT_FILE;
	public static String RegistrationUiController_REGISTER_FINISH;
	public static String RegistrationUiController_SELECTED_ACTIVATION_FILE_DNM_PROD;
	public static String RegistrationUiController_SUCCESS_IMPORTING_FILE;
	public static String RegistrationUiController_THIS_PRODUCT;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields and is never instantiated.
	 */
	private Messages() {
	}
}
