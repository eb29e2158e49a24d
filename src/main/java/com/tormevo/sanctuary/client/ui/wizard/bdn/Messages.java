/*
 * Holds the localized strings for the pages in this package. NLS binds each public static field to
 * the bundle key of the same name, so declaration order and grouping do not matter. A field with
 * no matching key receives a missing-message notice instead of staying null. The name prefixes
 * follow page class names such as LoginPage and NewAccountInfoPage. Those pages read their titles,
 * labels, instructions and error texts from these fields.
 */
package com.tormevo.sanctuary.client.ui.wizard.bdn;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle's property keys must match the field names below exactly; renaming a field
	 * without its key breaks the binding.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.bdn.messages"; //$NON-NLS-1$
	/**
	 * Read by LoginPage for its field labels; its title, instructions and invalid-email text are
	 * declared further down.
	 */
	public static String LoginPage_email_address;
	public static String LoginPage_login_name;
	public static String LoginPage_password;
	public static String LoginPage_provide_bdn_info;
	/**
	 * NewAccountInfoPage reads these, and it also takes NewContactInfoPage_email_sign_up as its
	 * checkbox label, so a prefix does not confine a string to one page.
	 */
	public static String NewAccountInfoPage_email_address;
	public static String NewAccountInfoPage_login_name;
	public static String NewAccountInfoPage_password;
	public static String NewAccountInfoPage_provide_bdn_info_desc;
	/**
	 * Shown by NewAccountInfoPage when the password contains a space.
	 */
	public static String NewAccountInfoPage_spaces_are_invalid_error;
	public static String NewContactInfoPage_bdn_news;
	public static String NewContactInfoPage_ContactPrefsTitle;
	public static String NewContactInfoPage_Contacters;
	public static String NewContactInfoPage_ContactPrefsInstructions;
	public static String NewContactInfoPage_email;
	public static String NewContactInfoPage_email_bdn_sign_up;
	public static String NewContactInfoPage_email_sign_up;
	public static String NewContactInfoPage_fax;
	public static String NewContactInfoPage_fax_sign_up;
	public static String NewContactInfoPage_postal_mail;
	public static String NewContactInfoPage_postal_mail_sign_up;
	public static String NewContactInfoPage_telephone;
	public static String NewContactInfoPage_telephone_sign_up;
	public static String NewExtraInfoPage_city;
	public static String NewExtraInfoPage_country;
	public static String NewExtraInfoPage_fax;
	public static String NewExtraInfoPage_invalid_fax_number;
	public static String NewExtraInfoPage_invalid_telephone_number;
	public static String NewExtraInfoPage_invalid_zip;
	public static String NewExtraInfoPage_invalid_zip_characters;
	public static String NewExtraInfoPage_job_title;
	public static String NewExtraInfoPage_OptionalInfoTitle;
	public static String NewExtraInfoPage_PleaseSelect;
	public static String NewExtraInfoPage_postal_code;
	public static String NewExtraInfoPage_provide_bdn_info;
	public static String NewExtraInfoPage_region;
	public static String NewExtraInfoPage_required_fields_description;
	public static String NewExtraInfoPage_SanctuaryNA;
	public static String NewExtraInfoPage_OptionalInfoInstructions;
	public static String NewAccountInfoPage_NewAccountTitle;
	public static String NewAccountInfoPage_NewAccountInstructions;
	public static String NewAccountInfoPage_PasswordVerifyField;
	public static String NewAccountInfoPage_PrivacyPolicyButton;
	/**
	 * Error texts that NewAccountInfoPage shows for mismatched passwords, a password that is too
	 * short, a bad email format and a missing privacy file.
	 */
	public static String NewAccountInfoPage_ErrorPasswordsDoNotMatchMessage;
	public static String NewAccountInfoPage_ErrorPasswordTooShort;
	public static String NewAccountInfoPage_ErrorInvalidEmail;
	public static String NewAccountInfoPage_NoPrivacyMessage;
	/**
	 * These LoginPage entries sit apart from the earlier ones; NLS binds them by name, not
	 * position.
	 */
	public static String LoginPage_MemberRegistrationTitle;
	public static String LoginPage_CustomerIdentityInstructions3;
	public static String LoginPage_ErrorInvalidEmail;
	public static String NewExtraInfoPage_state;
	public static String NewExtraInfoPage_street_address;
	public static String NewExtraInfoPage_telephone;
	public static String NewUserInfoPage_company;
	public static String NewUserInfoPage_family_name;
	public static String NewUserInfoPage_first_name;
	public static String NewUserInfoPage_provide_bdn_info;
	public static String NewUserInfoPage_UserInfoPage;
	public static String NewUserInfoPage_UserPageInstruction;
	public static String NewUserInfoPage_PrivacyPolicyButton;
	public static String NewUserInfoPage_EnterNameMessage;
	public static String NewUserInfoPage_EnterLastNameMessage;
	public static String NewUserInfoPage_NoPrivacyMessage;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated.
	 */
	private Messages() {
	}
}
