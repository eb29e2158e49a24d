/*
 * Holds the localized strings for this package's actions, loaded through Eclipse NLS. The static
 * initializer calls NLS.initializeMessages with the bundle base name, which fills each public
 * static String field from the properties key of the same name. A field with no matching key
 * receives a missing-message placeholder rather than null. Other classes read the fields directly,
 * for example Messages.RefreshUiAction_refresh_text.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name resolved on the classpath as messages.properties in this package, with locale
	 * variants such as messages_de.properties picked by the current locale.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.lm.actions.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a bundle key exactly; renaming a field without renaming its key
	 * leaves it holding the placeholder.
	 */
	public static String AddSerialNumberAction_success;
	public static String LaunchImportLicenseDialogAction_MenuImport;
	public static String LaunchImportLicenseDialogAction_ImportActivationData;
	public static String AddSerialNumberAction_SerialExistsMessage;
	public static String AddSerialNumberAction_InvalidSerialMessage;
	public static String FilterElementsNotForActiveProductAction_Text;
	public static String FilterElementsNotForActiveProductAction_ToolTip;
	public static String RefreshUiAction_refresh_text;
	public static String RefreshUiAction_refresh_tooltip;
	public static String RegisterAllSerialNumbersUiAction_register_all;
	public static String RegisterAllSerialNumbersUiAction_register_all_serial_numbers;
	public static String RegisterSerialNumberAction_TORMEVO_LICENSE_REGISTRATION;
	public static String RegisterSerialNumberUiAction_MenuRegister;
	public static String RegisterSerialNumberUiAction_register_serial_number;
	public static String RemoveAllSerialNumbersUiAction_remove_all;
	public static String RemoveAllSerialNumbersUiAction_REMOVE_ALL_SN;
	public static String RemoveAllSerialNumbersUiAction_REMOVE_ALL_DESC;
	public static String RemoveAllSerialNumbersUiAction_remove_all_serial_numbers_tooltip;
	public static String RemoveSerialNumberUiAction_MenuRemove;
	public static String LaunchAddSerialNumberDialogAction_MenuAdd;
	public static String LaunchAddSerialNumberDialogAction_AddSerialTitle;
	public static String RemoveSerialNumberUiAction_REMOVE;
	public static String RemoveSerialNumberUiAction_REMOVE_ALL;
	public static String RemoveSerialNumberUiAction_remove_serial_number_tooltip;
	public static String SaveUiAction_MenuSave;
	public static String SaveUiAction_SaveChangesPrompt;
	public static String ValidateSerialNumberAction_VALID_SERIAL_NUMBER;
	public static String ViewSerialDetailsUiAction_ERROR_LAUNCHING_DIALOG;
	public static String ViewSerialDetailsUiAction_ERROR_TITLE;
	public static String ViewSerialDetailsUiAction_SERIAL_DETAILS_ACTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}
