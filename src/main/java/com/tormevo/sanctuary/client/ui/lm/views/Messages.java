/*
 * Holds the localized labels for the license manager view: the static block has Eclipse NLS load
 * the views bundle and fill each public static String field whose name matches a bundle key.
 */
package com.tormevo.sanctuary.client.ui.lm.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.lm.views.messages"; //$NON-NLS-1$
    
    /**
     * Each field name must equal a key in the bundle, so renaming a field without renaming its key
     * means NLS no longer fills it from the bundle.
     */
    public static String SanctLicenseManagerView_BORROWED_OFFLINE_FOR_LABEL;
    
    public static String SanctLicenseManagerView_CERTIFICATE_NUMBER;
    
    public static String SanctLicenseManagerView_LICENSE_UPDATE_LEVEL;
    
    public static String SanctLicenseManagerView_NON_COMMERCIAL_USE_ONLY;
    
    public static String SanctLicenseManagerView_PLATFORM;
    
    public static String SanctLicenseManagerView_PRODUCT_DETAILS;
    
    public static String SanctLicenseManagerView_PRODUCT_SKU;
    
    public static String SanctLicenseManagerView_PRODUCT_TITLE;
    
    public static String SanctLicenseManagerView_REMAINING_DAYS_LABEL;
    
    public static String SanctLicenseManagerView_SERIAL_NUMBER;
    
    public static String SanctLicenseManagerView_SERVER_ADDRESS;
    
    public static String SanctLicenseManagerView_SERVER_TYPE;
    
    public static String SanctLicenseManagerView_TERM_TYPE;
    
    public static String SanctLicenseManagerView_TRIAL_LICENSE;
    
    public static String SanctLicenseManagerView_VIEW_DISABLED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private constructor, because the class is used only through its static fields.
     */
    private Messages() {}

}
