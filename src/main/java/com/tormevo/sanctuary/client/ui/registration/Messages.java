/*
 * Localized strings for the registration UI. When the class is first loaded, NLS fills each public
 * static String field from the properties bundle named by BUNDLE_NAME. Each field is matched to a
 * bundle key by its exact name.
 */
package com.tormevo.sanctuary.client.ui.registration;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.registration.messages"; //$NON-NLS-1$
  /**
   * A field can only be renamed together with its key in the bundle, or it no longer matches.
   */
  public static String BaseLicenseDialog_LICENSE_UPDATE;
  public static String LaunchBrowserDialog_TORMEVO_PROD_REG;
  public static String LaunchBrowserDialog_COPY_URL;
  public static String LaunchBrowserDialog_LAUNCH;
  public static String LicenseUpdateSelectionDialog_TORMEVO_LICENSE_UPDATE_SELECTION;
  public static String LicenseUpdateSelectionDialog_NETWORK_LICENSE;
  public static String LicenseUpdateSelectionDialog_SELECT_A_LICENSE_MSG;
  public static String RegistrationUiController_X_DAYS_TO_REGISTER;
  public static String SanctuaryUpdatePage_AVAILABLE_LICENSE_UPDATES;
  public static String UpdateLicenseDialog_TORMEVO_LICENSE_UPDATE;
  public static String UpdateLicenseDialog_FINISH;
  public static String UpdateLicenseDialog_LICENSE_UPDATE;
  public static String UpdateLicenseDialog_SEARCH;
  public static String UpdateLicenseDialog_SEARCHING_FOR_UPDATES;
  public static String UpdateLicenseDialog_UPDATE;
  public static String UpdateLicenseDialog_UPDATING_LICENSES;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so that no instances are made; callers read the static fields.
   */
  private Messages() {
  }
}
