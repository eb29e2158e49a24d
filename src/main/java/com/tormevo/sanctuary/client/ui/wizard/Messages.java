/*
 * Supplies the localized strings for the registration and update wizard UI through the Eclipse NLS
 * mechanism. When the class is first used, its static initializer loads the properties bundle
 * named by BUNDLE_NAME. It then copies each key's text into the public static String field of the
 * same name, so other code reads plain fields such as
 * Messages.LicenseUIRequestor_LICENSE_REGISTRATION. Field names and property keys must match
 * exactly, including case and underscores.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * The fields must stay public static and non-final, because NLS assigns them reflectively at
 * initialization and could not set a final field.
 */
public class Messages extends NLS
{
    /**
     * Resolved like a resource bundle base name: messages.properties in this package, plus any
     * locale-specific variants chosen by the current locale.
     */
    static private final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.messages"; //$NON-NLS-1$
    static {
        // Runs once, before any field can be read; without it every field would stay null.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * The private constructor means the class is never instantiated; it only holds static strings.
     */
    private Messages() {}

    /**
     * The ErrorPage_ fields, like every group below, take their text from keys with the identical
     * name. Renaming a field therefore requires renaming the key in each locale's properties file.
     */
    public static String ErrorPage_error_exit;
    public static String ErrorPage_error_page_desc;
    public static String ErrorPage_error_page_message;
    public static String ErrorPage_error_page_title;
    public static String ErrorPage_error_reg_later;
    public static String ErrorPage_error_try_again;
    public static String ErrorPage_error_try_comment;
    public static String FinishPage_finish_registration;
    public static String FinishPage_thank_you;
    /**
     * LicenseUIRequestor uses this as the title of the RegistrationLicenseDialog it opens for new
     * registrations.
     */
    public static String LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION;
    /**
     * This is the title for both UpdateLicenseDialog and the error box shown when no licensable
     * client matches an update request.
     */
    public static String LicenseUIRequestor_TORMEVO_LICENSE_UPDATE;
    /**
     * This is the label of the Action that LicenseUIRequestor builds to open either dialog.
     */
    public static String LicenseUIRequestor_LICENSE_REGISTRATION;
    /**
     * This is the body text of that update error box, shown when LicenseClientRegistry has no
     * client for the requested product and sku.
     */
    public static String LicenseUIRequestor_UPDATE_ERROR_OCCURRED;
    public static String RegistrationDialog_TORMEVO_PRODUCT_REGISTRATION;
    public static String RegistrationDialog_REGISTER;
    public static String RegistrationDialog_REGISTER_LATER;
    public static String RegistrationDialog_REGISTRATION;
    public static String RegistrationLicenseDialog_TORMEVO_LICENSE_REGISTRATION;
    public static String RegistrationLicenseDialog_LICENSE_REGISTRATION_TITLE;
    public static String ReleaseLicenseWizard_FinishPageTitle;
    public static String CheckoutWizard_FinishPageTitle;
    public static String AquireLicenseWizard_FinishPageTitle;
    public static String RegistrationWizard_FinishPageTitle;
    public static String FinishPage_RegistrationCompleteMessage;
    public static String FinishPage_PartialRegComplete;
    public static String CheckinWizard_FinishPageTitle;
    /**
     * If a key is absent from the bundle, NLS fills the field with a missing-message placeholder
     * and logs a warning instead of leaving it null. A typo therefore shows up as odd text rather
     * than a NullPointerException.
     */
    public static String SanctuaryRegistrationPage_ACT_FILE_PATH_LABEL;
    public static String SanctuaryRegistrationPage_ACT_RADIO_LABEL;
    public static String SanctuaryRegistrationPage_ALL_FILES;
    public static String SanctuaryRegistrationPage_BROWSE;
    public static String SanctuaryRegistrationPage_TORMEVO_ACTIVATION_FILES;
    public static String SanctuaryRegistrationPage_TORMEVO_DEV_NETWORK_ACCOUNT;
    public static String SanctuaryRegistrationPage_TORMEVO_WEB_REG;
    public static String SanctuaryRegistrationPage_DAYS_LEFT_2;
    public static String SanctuaryRegistrationPage_DAYS_LEFT_MSG;
    public static String SanctuaryRegistrationPage_Details;
    public static String SanctuaryRegistrationPage_DN_PWD_VALIDATION;
    public static String SanctuaryRegistrationPage_ExpiredSerial;
    public static String SanctuaryRegistrationPage_FILE_DNE;
    public static String SanctuaryRegistrationPage_FORGOT_PWD_LABEL;
    public static String SanctuaryRegistrationPage_IMPORT;
    public static String SanctuaryRegistrationPage_IMPORT_ACTIVATION_FILE;
    public static String SanctuaryRegistrationPage_INVALID_ACT_FILE;
    public static String SanctuaryRegistrationPage_LOGIN_NAME;
    public static String SanctuaryRegistrationPage_NEW_ACCOUNT_LABEL;
    public static String SanctuaryRegistrationPage_PASSWORD;
    public static String SanctuaryRegistrationPage_PLEASE_SPECIFY_PWD;
    public static String SanctuaryRegistrationPage_PRIVACY_POLICY;
    public static String SanctuaryRegistrationPage_REG_CODE;
    public static String SanctuaryRegistrationPage_REG_LATER;
    public static String SanctuaryRegistrationPage_REGISTER;
    public static String SanctuaryRegistrationPage_REGISTER_NOW;
    public static String SanctuaryRegistrationPage_REGISTER_TO_ACTIVATE_WARNING;
    public static String SanctuaryRegistrationPage_SELECT_ONE_OF_FOLLOWING;
    public static String SanctuaryRegistrationPage_SERIAL_NUMBER;
	public static String SanctuaryRegistrationPage_SERIAL_NUMBER_ERROR;
	public static String SanctuaryRegistrationPage_SerialNumberDetails;
    public static String SanctuaryRegistrationPage_SPECIFY_VALID_FILE;
    public static String SanctuaryRegistrationPage_SUPPORT;
    public static String SanctuaryRegistrationPage_TRIAL_SERIAL_NUMBER;
	public static String SanctuaryRegistrationPage_VALID_CG_ACCOUNT_ERROR;
	public static String SanctuaryRegistrationPage_ViewSerialNumberDetails;
	public static String SanctuaryRegistrationPage_WEB_REGISTRATION_LINK;
    public static String SanctuarySearchPage_AUTOMATICALLY_FIND_UPDATES;
    public static String SanctuarySearchPage_CG_DN_LOGIN;
    public static String SanctuarySearchPage_PRODUCT_NAME;
    public static String SanctuarySearchPage_SEARCH_FOR_UPDATES;
    public static String WelcomePage_ChoiceText1;
    public static String WelcomePage_ChoiceText2;
    public static String WelcomePage_ChoiceText3;
    public static String WelcomePage_ChoiceText4;
    public static String WelcomePage_have_activation_file;
    public static String WelcomePage_have_serial_number_label;
    public static String WelcomePage_labelHaveSerial;
    public static String WelcomePage_labelHaveLicense;
	public static String WelcomePage_labelLater;
    public static String WelcomePage_register_later;
    public static String WelcomePage_select_reg_method_desc;
    public static String WelcomePage_welome_title;
	public static String EnterSerialPage_WrongSerial;
	public static String EnterSerialPage_SerialPage;
	public static String EnterSerialPage_SerialPageInstruction;
	public static String EnterSerialPage_labelSerial;
	public static String EnterSerialPage_labelKey;
	public static String EnterSerialPage_MissingSerial;
	public static String EnterSerialPage_InvalidSerial;
	public static String EnterSerialPage_ExistingSerial;
	public static String EnterSerialPage_InternalError;
	public static String EnterSerialPage_UnregisteredSerial;
	public static String EnterSerialPage_UnregisteredSerialNumbers;
	/**
	 * To add a string, declare a field here and add a matching key to the properties files; NLS
	 * does not depend on the order of declaration.
	 */
	public static String EnterSerialPage_ProceedMulti;

}
