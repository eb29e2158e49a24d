/*
 * Holds the localized strings used by the acquire, release and shared finish pages of this
 * package. The static block has Eclipse NLS fill each public static String field from the key of
 * the same name in this package's messages bundle when the class is first loaded. Every field name
 * must therefore match a key in that bundle, and renaming a field means renaming its key too. Some
 * values are MessageFormat patterns, which the finish page formats with the wizard name as the
 * single argument.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
   private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.ui.wizard.nlicense.messages"; //$NON-NLS-1$
   public static String AquireReviewPage_REVIEW;
   public static String ReleaseFinishPage_offline_product_desc;
   public static String ReleaseReviewPage_releaseReviewPageTitle;
   public static String ReleaseReviewPage_releaseReviewPageDesc;
   public static String ReleaseReviewPage_releaseReviewPageMsgOne;
   public static String ReleaseReviewPage_releaseReviewPageMsgMulti;
   public static String AquireFinishPage_aquireFinishPageTitle;
   public static String BaseNetworkedLicenseFinishPage_finishedCheckin;
   public static String BaseNetworkedLicenseFinishPage_thanksMsg;
   public static String BaseNetworkedLicenseFinishPage_releaseSuccessMessage;
   public static String AquireReviewPage_aquireReviewPageTitle;
   public static String AquireReviewPage_aquireReviewPageDesc;
   public static String AquireReviewPage_aquireReviewPageMsgOne;
   public static String AquireReviewPage_aquireReviewPageMsgTwo;
   public static String ReleaseFinishPage_releaseFinishPageTitle;
   public static String ReleaseReviewPage_REVIEW;
   public static String ReleaseWelcomePage_relPageTitle;
   public static String ReleaseWelcomePage_relPageDesc;
   public static String ReleaseWelcomePage_relChoiceText1;
   public static String ReleaseWelcomePage_relChoiceText2;
   public static String ReleaseWelcomePage_relChoiceText3;
   public static String ReleaseWelcomePage_relChoiceText4;
   public static String ReleaseWelcomePage_aquire;
   public static String AquireWelcomePage_aquireWelcomePageTitle;
   public static String AquireWelcomePage_aquireWelcomePageDesc;
   public static String AquireWelcomePage_aquireWelcomePageMsg;
   public static String AquireWelcomePage_aquireWelcomePrdMsgOne;
   public static String AquireWelcomePage_aquireWelcomePrdMsgMulti;
   public static String AquireWelcomePage_aquireWelcomeSelectGrp;
   public static String AquireWelcomePage_aquireWelcome;
   static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME,Messages.class);
   }

   /**
    * Private constructor: only the static fields are used.
    */
   private Messages() {
   }
}
