/*
 * Holds the localized strings for the activation-file page: the static block has NLS fill each
 * public static String field from the bundle named by BUNDLE_NAME, matching keys to field names.
 * This is why the fields are public, static and not final.
 */
package com.tormevo.sanctuary.client.ui.wizard.activationfile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.activationfile.messages"; //$NON-NLS-1$
	public static String ImportLicensePage_browse_lbl;
	public static String ImportLicensePage_import_activation_file_title;
	public static String ImportLicensePage_import_activation_title;
	public static String ImportLicensePage_import_location_desc;
	public static String ImportLicensePage_import_message;
	public static String ImportLicensePage_ImportFailedWrongFile;
	public static String ImportLicensePage_ImportFailedCantRead;
	public static String ImportLicensePage_path_lbl;
	public static String ImportLicensePage_ThisProduct;
	public static String ImportLicensePage_ImportMismatchMessage;
	public static String ImportLicensePage_ImportFailed;
	public static String ImportLicensePage_ImportFailedCorruptedLicenseKey;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated and its fields are read only statically.
	 */
	private Messages() {
	}
}
