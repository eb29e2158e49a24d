/*
 * Holds the localized strings for the serial number registration wizard pages as public static
 * fields, which NLS fills from a properties bundle when the class is first initialized. Each field
 * is matched to a bundle key by its exact name. The page classes copy these strings into their own
 * static final fields, so the bundle is loaded before those pages read them.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import org.eclipse.osgi.util.NLS;

/**
 * class that initializes the messages from the properties file
 */
public class Messages extends NLS
{
	/**
	 * Base name of the bundle; NLS looks up the properties file and its locale variants from this
	 * name on the class path.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.serialnumber.messages"; //$NON-NLS-1$
	
	/**
	 * Field names are the lookup keys, so renaming a field without renaming its key in the
	 * properties file breaks the match.
	 */
	public static String BDNMemberShipPage_account_status;
    
    public static String BDNMemberShipPage_MemberCheckTitle;//$NON-NLS-1$

    public static String BDNMemberShipPage_CheckCommunityMemberInstructions2;//$NON-NLS-1$

    public static String BDNMemberShipPage_buttonMember;//$NON-NLS-1$

    public static String BDNMemberShipPage_buttonNotMember;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_direct_registration_title;//$NON-NLS-1$

    public static String DirectRegistrationPage_direct_reg_title;//$NON-NLS-1$

    public static String EnterProxyInfoPage_enter_proxy_info;//$NON-NLS-1$

    public static String EnterProxyInfoPage_host;//$NON-NLS-1$

    public static String EnterProxyInfoPage_password;//$NON-NLS-1$

    public static String EnterProxyInfoPage_port;//$NON-NLS-1$

    /**
     * SelectRegistrationMethodPage reads the direct, web, labelDirect, labelWeb, reg_method_title,
     * SelectRegMethodTitle and PhonePageInstruction strings into its labels.
     */
    public static String SelectRegistrationMethodPage_direct;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_email;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_phone;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_reg_method_title;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_SelectRegMethodTitle;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_PhonePageInstruction;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_labelDirect;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_labelEmail;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_labelWeb;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_labelPhone;//$NON-NLS-1$

    public static String EmailRegistrationPage_EmailPageTitle;//$NON-NLS-1$

    public static String EmailRegistrationPage_SummaryPage;//$NON-NLS-1$

    public static String EmailRegistrationPage_EmailInstr1;//$NON-NLS-1$

    public static String EmailRegistrationPage_EmailInstr2;//$NON-NLS-1$

    public static String EmailRegistrationPage_CopyButton;//$NON-NLS-1$

    public static String DirectRegistrationPage_SummaryPage;//$NON-NLS-1$

    public static String DirectRegistrationPage_SummaryText;//$NON-NLS-1$

    public static String PhoneRegistrationPage_TelephoneRegistrationTitle;//$NON-NLS-1$

    public static String PhoneRegistrationPage_SelectLocation;//$NON-NLS-1$

    public static String PhoneRegistrationPage_PhoneRegistrationInstructions;//$NON-NLS-1$

    /**
     * Shown by PhoneRegistrationPage as a combo entry when its phone list file cannot be opened or
     * read.
     */
    public static String PhoneRegistrationPage_PhoneListNotAvailable;//$NON-NLS-1$

    /**
     * EnterProxyInfoPage copies these into static final labels, so each is read once, when that
     * page class is initialized.
     */
    public static String EnterProxyInfoPage_ProxySettingsTitle;//$NON-NLS-1$

    public static String EnterProxyInfoPage_ProxySettingsInstructions;//$NON-NLS-1$

    public static String EnterProxyInfoPage_UseProxyCheckBox;//$NON-NLS-1$

    public static String EnterProxyInfoPage_ProxyRequiresAuthenticationCheckbox;//$NON-NLS-1$

    public static String EnterProxyInfoPage_UserNameField;//$NON-NLS-1$

    public static String SelectRegistrationMethodPage_web;//$NON-NLS-1$

    /**
     * WebRegistrationPage appends the session code directly after WebPageInstructions2, so the
     * code follows that text with nothing in between.
     */
    public static String WebRegistrationPage_register_online_desc;//$NON-NLS-1$

    public static String WebRegistrationPage_WebPage;//$NON-NLS-1$

    public static String WebRegistrationPage_WebPageInstructions1;//$NON-NLS-1$

    public static String WebRegistrationPage_WebPageInstructions2;//$NON-NLS-1$

    public static String WebRegistrationPage_WebPageInstructions3;//$NON-NLS-1$

    public static String WebRegistrationPage_LaunchWebRegBtnCaption;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_RegistrationSuccessfulMessage;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_SummaryPage;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_PleaseWaitInstructions;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_SettingUpConnection;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_RegisteringProductState;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_RegistrationCompletedState;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_ErrorNotification;//$NON-NLS-1$
    
    public static String DirectRegistrationConnectionPage_ErrorNotification1;//$NON-NLS-1$

    public static String DirectRegistrationConnectionPage_ErrorNotification2;//$NON-NLS-1$
    
    
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is created.
	 */
	private Messages() {
	}
}
