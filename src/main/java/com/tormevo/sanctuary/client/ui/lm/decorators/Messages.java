/*
 * Holds the decorator's translated text: when the class loads, NLS fills each public static field
 * from the package's messages bundle by field name.
 */
package com.tormevo.sanctuary.client.ui.lm.decorators;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.lm.decorators.messages"; //$NON-NLS-1$

	public static String SanctLicenseLightweightDecorator_BORROWING;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
