/*
 * Holds the localized strings of the checkout wizard pages. The static block has Eclipse NLS fill
 * each public static String field from the key of the same name in this package's messages bundle,
 * so renaming a field means renaming its key.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkout;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
   private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.checkout.messages"; //$NON-NLS-1$
   public static String CheckoutWelcomePage_welcomeCheckoutPageTitle;
   public static String CheckoutWelcomePage_welcomeCheckoutPageDesc;
   public static String CheckoutWelcomePage_welcomeCheckoutPageMsg;
   public static String CheckoutWelcomePage_welcomeCheckoutChoiceText2;
   public static String CheckoutWelcomePage_welcomeCheckoutChoiceText3;
   public static String CheckoutWelcomePage_welcomeCheckoutChoiceText4;
   public static String CheckoutWelcomePage_welcomeTitle;
   public static String CheckoutFinishPage_finishCheckoutPageTitle;
   public static String CheckoutDurationPage_durationCheckoutPageTitle;
   public static String CheckoutDurationPage_durationCheckoutPageDesc;
   public static String CheckoutDurationPage_durationCheckoutPageMsg;
   public static String CheckoutDurationPage_durationCheckoutPageReviewMsg;
   static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME,Messages.class);
   }

   /**
    * Private constructor: the class is only a holder for static fields.
    */
   private Messages() {
   }
}
