/*
 * Binds each public static String field below to the same-named key of this package's messages
 * bundle, which NLS loads once in the static initializer.
 */
package com.tormevo.sanctuary.client.ui.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.core.messages"; //$NON-NLS-1$
	public static String SwtRoleFeedback_TormeVoLicensingAction;
	public static String SwtRoleFeedback_ThemisSlip;
	public static String SwtRoleFeedback_ThemisSlipFilter;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
