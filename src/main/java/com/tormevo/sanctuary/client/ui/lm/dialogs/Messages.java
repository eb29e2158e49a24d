/*
 * Holds the localized strings for the license dialogs: the static block has Eclipse NLS load the
 * named properties bundle and assign each entry to the public static String field with the same
 * name.
 */
package com.tormevo.sanctuary.client.ui.lm.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    /**
     * Base name of the properties bundle, written as a package path followed by the file name
     * without its properties extension.
     */
    private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.lm.dialogs.messages"; //$NON-NLS-1$
    
    public static String AddSerialNumberDialog_labelSerial;
    
    public static String AddSerialNumberDialog_labelKey;
    
    public static String AddSerialNumberDialog_AddSerialTitle;
    
    public static String AddSerialNumberDialog_MissingLicenseMessage;
    
    public static String AddSerialNumberDialog_select_license;
    
    public static String ImportLicenseDialog_browse;
    
    public static String ImportLicenseDialog_FILE_DNE;
    
    public static String ImportLicenseDialog_FILE_DNE2;
    
    public static String ImportLicenseDialog_FILE_MUST_BE_SLIP;
    
    public static String ImportLicenseDialog_import_activation_file;
    
    public static String ImportLicenseDialog_MissingLicenseMessage;
    
    public static String ImportLicenseDialog_path;
    
    public static String ImportLicenseDialog_recieved_activation;
    
    public static String ImportLicenseDialog_select_license;
    
    public static String ImportLicenseDialog_specify_location;    
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private constructor, because the class is used only through its static fields.
     */
    private Messages() {}
    
}
