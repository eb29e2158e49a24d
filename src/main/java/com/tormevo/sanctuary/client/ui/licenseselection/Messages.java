/*
 * Holds the localized strings for the license selection dialog and the restart prompt as public
 * static fields. The static initializer passes this class to NLS.initializeMessages, which loads
 * the properties bundle named by BUNDLE_NAME and sets each field to the value of the key with the
 * same name. Code in the package, such as LicenseSelectionUtil.promptToRestartWorkbench, reads the
 * fields directly.
 */
package com.tormevo.sanctuary.client.ui.licenseselection;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Must match the location of the properties file in this package, or the fields will not
	 * receive the bundle's text.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.licenseselection.messages"; //$NON-NLS-1$
	/**
	 * Field names are the bundle keys, so renaming a field requires renaming its key in the
	 * properties bundle as well.
	 */
	public static String LicenseSelectionDialog_ADDITIONAL_LICENSES;
	public static String LicenseSelectionDialog_ADDON_LICENSES;
	public static String LicenseSelectionDialog_BACK;
	public static String LicenseSelectionDialog_BORROW_TIME;
	public static String LicenseSelectionDialog_CHANGE_SEL;
	public static String LicenseSelectionDialog_CHECKIN_OFFLINE;
	public static String LicenseSelectionDialog_CLOSE;
	public static String LicenseSelectionDialog_LICENSE_FEATURES;
	public static String LicenseSelectionDialog_MESSAGE_3;
	public static String LicenseSelectionDialog_NETWORKED_ERROR_WARNING;
	public static String LicenseSelectionDialog_OK;
	public static String LicenseSelectionDialog_CANCEL;
	public static String LicenseSelectionDialog_BACKUP_SERVER;
	public static String LicenseSelectionDialog_CERT_NUMBER;
	public static String LicenseSelectionDialog_TrialAdditionalFormat;
	public static String LicenseSelectionDialog_DONT_ASK;
	public static String LicenseSelectionDialog_EXP_DATE;
	public static String LicenseSelectionDialog_LIC_ERROR;
	public static String LicenseSelectionDialog_LICENSE_TYPE;
	public static String LicenseSelectionDialog_MESSAGE_1;
	public static String LicenseSelectionDialog_MESSAGE_2;
	public static String LicenseSelectionDialog_NO_LICENSE_FOUND_DESC;
	public static String LicenseSelectionDialog_NONE;
	public static String LicenseSelectionDialog_NOTE;
	/**
	 * Labels for the platform options, one field per platform name.
	 */
	public static String LicenseSelectionDialog_Platform_CrossPlatform;
	public static String LicenseSelectionDialog_Platform_DB2;
	public static String LicenseSelectionDialog_Platform_InterBase;
	public static String LicenseSelectionDialog_Platform_MySql;
	public static String LicenseSelectionDialog_Platform_ODBC;
	public static String LicenseSelectionDialog_Platform_Oracle;
	public static String LicenseSelectionDialog_Platform_SQLServer;
	public static String LicenseSelectionDialog_Platform_Sybase;
	public static String LicenseSelectionDialog_Platform_zOsDB2;
	public static String LicenseSelectionDialog_SHOW_STARTUP;
	public static String LicenseSelectionDialog_SELECT;
	public static String LicenseSelectionDialog_SERIAL_NUMBER;
	public static String LicenseSelectionDialog_SERVER;
	public static String LicenseSelectionDialog_SERVER_TYPE;
	public static String LicenseSelectionDialog_TITLE;
	public static String LicenseSelectionDialog_UNLIMITED;
	/**
	 * Title and body of the restart question shown by
	 * LicenseSelectionUtil.promptToRestartWorkbench.
	 */
	public static String LicenseSelectionUtil_RESTART_REQUIRED_MESSAGE;
	public static String LicenseSelectionUtil_RESTART_REQUIRED_TITLE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
