package com.tormevo.sanctuary.client.ui.toolkit;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills LicensingToolkit_TORMEVO_WEB_REGISTRATION from its bundle key when the class loads.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.toolkit.messages"; 
	public static String LicensingToolkit_TORMEVO_WEB_REGISTRATION;

    
    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
