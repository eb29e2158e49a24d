/*
 * Localized strings for the licensing UI, loaded through Eclipse NLS. When the class loads, the
 * static block fills each public static String field from the messages bundle in this package.
 * LicensingUiConstants and the wizard controller read these fields directly.
 */
package com.tormevo.sanctuary.client.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the bundle; NLS looks up messages.properties and its locale variants in this
     * package.
     */
    private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.messages"; //$NON-NLS-1$
    /**
     * Each field name must match a bundle key exactly. NLS sets any field that has no matching key
     * to a "missing message" text rather than leaving it null.
     */
    public static String BaseViewLicensingUiConnector_OFFLINE_BORROWING_IN_USE;
    public static String LicensingUiConstants_TORMEVO_LICENSING_WARNING;
    public static String LicensingUiConstants_TORMEVO_NAME;
    public static String LicensingUiConstants_ERROR_CONNECTING_TO_SERVER;
    public static String LicensingUiConstants_FAILED_TO_REMOVE_X_SERIAL_NUMBER;
    public static String LicensingUiConstants_LICENSE_SERVER_ATTEMPT;
    public static String LicensingUiConstants_LICENSED_VIEW_DISABLEMENT_MESSAGE;
    public static String LicensingUiConstants_NO_UNREGISTERED_SERIALS_FOUND;
    public static String LicensingUiConstants_REGISTER_NEED;
    public static String LicensingUiConstants_SUCCESS;
    public static String RegistrationUiController_REG_COMPLETED_SUCCESSFULLY;
    public static String WorkbenchUtil_CLOSING_UI;
    public static String WorkbenchUtil_reopenMessage;
    public static String WorkbenchUtil_reopenPerspectiveMsg;
    public static String WorkbenchUtil_closePerspectiveMsg;
    public static String WorkbenchUtil_closeViewMsg;
    public static String WorkbenchUtil_reopenViewMsg;

    public static String LicensingUiConstants_aquireLicenseMsg;


    public static String LicensingUiConstants_aquireLicenseTitle;

    public static String LicensingUiConstants_YesLabel;

    public static String LicensingUiConstants_NoLabel;

    public static String LicensingUiConstants_closeViewMsg;

    public static String LicensingUiConstants_closeViewTitle;

    public static String LicensingUiConstants_disableLicense;

    public static String LicensingUiConstants_aquireLicense;

    public static String LicensingUiConstants_reconnectMessage;

    public static String LicensingUiConstants_unknownErrorMsg;

    public static String LicensingUiConstants_heartbeatError;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor means the class is never instantiated; all of its values are static
     * fields.
     */
    private Messages() {
    }
}
