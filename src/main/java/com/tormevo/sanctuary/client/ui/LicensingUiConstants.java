/*
 * Shared UI strings, message formats, link ids and input limits for the licensing dialogs. Most
 * values are read from Messages, so first use of this interface triggers the Messages bundle load.
 * The MessageFormat constants are built once from those localized patterns and are then shared by
 * every caller.
 */
package com.tormevo.sanctuary.client.ui;

import java.text.MessageFormat;

public interface LicensingUiConstants {
    /**Company name used in the Rich Client rendering process.*/
    public static final String BORLAND = Messages.LicensingUiConstants_TORMEVO_NAME;

    /**
     * One shared MessageFormat instance. The JDK documents MessageFormat as unsynchronized, so
     * callers formatting from several threads need their own copy or a lock.
     */
    public static final MessageFormat AQUIRE_LICENSE_MF = new MessageFormat(
            Messages.LicensingUiConstants_aquireLicenseMsg);

    public static final String AQUIRE_LICENSE_TITLE = Messages.LicensingUiConstants_aquireLicenseTitle;

    public static final String YES_LABEL = Messages.LicensingUiConstants_YesLabel;

    public static final String NO_LABEL = Messages.LicensingUiConstants_NoLabel;

    public static final MessageFormat CLOSE_VIEW_MF = new MessageFormat(
            Messages.LicensingUiConstants_closeViewMsg);

    public static final String CLOSE_VIEW_TITLE = Messages.LicensingUiConstants_closeViewTitle;

    public static final MessageFormat MF_PRODUCT_NAME = new MessageFormat(
            Messages.LicensingUiConstants_disableLicense);

    public static final String REGISTER_LICENSE_LABEL = Messages.LicensingUiConstants_aquireLicense;

    public static final MessageFormat MF_PRODUCT_NAME_LSERVER = new MessageFormat(
            Messages.LicensingUiConstants_LICENSE_SERVER_ATTEMPT);

    public static final String CONNECT_TO_LSERVER_LABEL = Messages.LicensingUiConstants_reconnectMessage;

    /**Message displayed to user when unknown error occurs when trying to check out license.
     */
    public static final String ERROR_UNKNOWN = Messages.LicensingUiConstants_unknownErrorMsg;

    public static final String AQUIRE_LICENSE_IN_NEW_WIZARD = Messages.LicensingUiConstants_REGISTER_NEED;

    public static final MessageFormat MF_HEARTBEAT_ERROR = new MessageFormat(
            Messages.LicensingUiConstants_heartbeatError);

    public static final String NETWORKED_LICENSE_WARNING_TITLE = Messages.LicensingUiConstants_TORMEVO_LICENSING_WARNING;

    public static final String NETWORKED_LICENSE_WARNING_MESSAGE = Messages.LicensingUiConstants_LICENSED_VIEW_DISABLEMENT_MESSAGE;

    /**
     * Built from the field declared just above. That field reads a Messages value, so it is not a
     * compile-time constant and is initialized in textual order. Moving this line above it would
     * hand MessageFormat a null pattern and make interface initialization fail.
     */
    public static final MessageFormat NETWORKED_LICENSE_WARNING_MF = new MessageFormat(
            LicensingUiConstants.NETWORKED_LICENSE_WARNING_MESSAGE);

    public static final String CONNECTION_ERROR = Messages.LicensingUiConstants_ERROR_CONNECTING_TO_SERVER;

    public static final String NO_UNREGISTERED_SERIAL = Messages.LicensingUiConstants_NO_UNREGISTERED_SERIALS_FOUND;

    public static final MessageFormat MF_FAILURE_MESSAGE = new MessageFormat(
            Messages.LicensingUiConstants_FAILED_TO_REMOVE_X_SERIAL_NUMBER);

    public static final String SUCCESS = Messages.LicensingUiConstants_SUCCESS;

    /**
     * Property name string carried by the serial-number removal event; listeners compare against
     * this exact value.
     */
    public static final String EVENT_FIRE_PROPERTY = "REMOVE_SERIAL_NUMBER"; //$NON-NLS-1$

    /**
     * The link ids run from 1 to 6, and each one is distinct. A new link should take 7 to stay
     * unique.
     */
    public static final int WEB_REGISTRATION_LINK_ID = 1;

    public static final int CREATE_ACCOUNT_LINK_ID = 2;

    public static final int EMAIL_PASSWORD_LINK_ID = 3;

    public static final int PRIVACY_LINK_ID = 4;

    public static final int SUPPORT_LINK_ID = 5;

    public static final int TRIAL_SERIAL_ID = 6;
    /**File extension for activation file slips*/
    public static final String SLIP_EXT = ".slip";
    /**
     * Prefix for activation file names, used together with ACT_FILE_EXT below.
     */
    public static final String ACT_FILE_PREF = "reg";
    /**Extension for activation files*/
    public static final String ACT_FILE_EXT = ".txt";

    /**Maximum serial length allowed in serial number control.  This value is used to
     * set the max length of input control.*/
    public static final int MAX_SERIAL_LENGTH = 23;
    /**Maximum keycode length for the activation key control.*/
    public static final int MAX_KEY_LENGTH = 7;

}
