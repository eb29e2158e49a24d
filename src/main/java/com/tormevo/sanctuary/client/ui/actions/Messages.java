/*
 * Holds the localized strings for the licensing actions. NLS fills each public static String field
 * from a resource bundle. The static initializer runs once, when the class is first used, and
 * assigns each field the bundle value whose key equals the field's name, so a field name and its
 * key must match exactly.
 */
package com.tormevo.sanctuary.client.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle looked up on the class path; the locale-specific variants
	 * share this name.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.actions.messages"; //$NON-NLS-1$
	public static String AquireLicenseEvent_AQUIRE;
	public static String AquireLicenseEvent_ERRORS_AQUIRING_LICENSE;
	public static String AquireLicenseEvent_NO_LICENSES_AVAILABLE;
	public static String CheckinLicenseEvent_CHECKIN_EVENT;
	public static String CheckinLicenseEvent_NO_PRODUCTS_AVAILABLE;
	public static String CheckoutLicenseEvent_1;
	public static String CheckoutLicenseEvent_CHECKOUT_EVENT;
	public static String CheckoutLicenseEvent_ERROR_CHECKING_OUT_LICENSE;
	public static String CheckoutLicenseEvent_NO_PRODUCTS_AVAILABLE_FOR_OFFLINE;
	public static String LicensePulldownAction_ADDITIONAL_PRODUCT;
	public static String LicensePulldownAction_CHECKIN_LICENSE_FOR_OFFLINE_USE;
	public static String LicensePulldownAction_CHECKIN_OFFLINE_ACTION;
	public static String LicensePulldownAction_CHECKOUT_LICENSE_FOR_OFFLINE_USE;
	public static String LicensePulldownAction_CHECKOUT_OFFLINE_LICENSE;
	public static String LicensePulldownAction_TORMEVO_LICENSING_DEFAULT_MENU;
	public static String LicensePulldownAction_JBUILDER;
	public static String LicensePulldownAction_LICENSE_REGISTRATION;
	public static String LicensePulldownAction_LICENSE_UPDATES;
	public static String LicensePulldownAction_lmTooltip;
	public static String LicensePulldownAction_NO_AVAILABLE_LICENSE;
	public static String LicensePulldownAction_NO_UPDATES_AVAILABLE;
	public static String LicensePulldownAction_REGISTER_YOUR_LICENSE;
	public static String LicensePulldownAction_regTooltip;
	public static String LicensePulldownAction_aquireMessage;
	public static String LicensePulldownAction_aquireTooltip;
	public static String LicensePulldownAction_RELEASE_CONCURRENT_LICENSE;
	public static String LicensePulldownAction_RELEASE_CONCURRENT_LICENSE_TOOLTIP;
	public static String LicensePulldownAction_SEARCH_FOR_UPDATES;
	public static String LicensePulldownAction_SHOW_LICENSING_INFORMATION;
	public static String LicensePulldownAction_REGISTER_LICENSING_INFORMATION;
	public static String ReleaseLicenseEvent_1;
	public static String ReleaseLicenseEvent_NO_PRODUCT_LICENSES_ARE_AVAILABLE;
	public static String ReleaseLicenseEvent_RELEASE_LICENSE;
	public static String ICheckinPolicyAction_ACTIVE;
	public static String ICheckinPolicyAction_REMAINING_MINUTES;
	public static String ICheckinPolicyAction_REMAINING_SECONDS;
	public static String ICheckinPolicyAction_REVOKE;
	public static String ICheckinPolicyAction_TITLE;
	public static String LicenseSelectionAction_TITLE;
	public static String LicenseSelectionAction_TOOLTIP;
	/**
	 * Runs before any field is read, so code such as the static constants of the pulldown action
	 * sees filled-in values as soon as this class loads.
	 */
	static 
	{
		// initialize resource bundle		
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private so that the class serves only as a holder of static fields and is never
	 * instantiated.
	 */
	private Messages()
	{		
	}
}
