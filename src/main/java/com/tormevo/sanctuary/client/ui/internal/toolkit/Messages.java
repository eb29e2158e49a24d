/*
 * Supplies the localized texts for the licensing panels and dialogs: NLS fills each public static
 * String from the same-named key of this package's messages bundle when the class loads.
 */
package com.tormevo.sanctuary.client.ui.internal.toolkit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.internal.toolkit.messages"; //$NON-NLS-1$
	public static String LicensingUiImpl_NO;
	public static String LicensingUiImpl_OK;
	public static String LicensingUiImpl_trialLicense;
	public static String LicensingUiImpl_termLicense;
	public static String LicensingUiImpl_naggyLicense;
	public static String LicensingUiImpl_TEMP_LICENSE_EXPIRED;
	public static String LicensingUiImpl_YES;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
