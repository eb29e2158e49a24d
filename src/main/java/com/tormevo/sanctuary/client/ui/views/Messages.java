/*
 * Holds localized view strings that NLS fills from the package's messages bundle when the class
 * first loads.
 */
package com.tormevo.sanctuary.client.ui.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.views.messages"; //$NON-NLS-1$
	public static String SanctLicenseManagerViewExample_4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
