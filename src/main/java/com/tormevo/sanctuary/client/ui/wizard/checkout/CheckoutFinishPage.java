/*
 * Finish page of the checkout wizard: it passes its localized title to the base finish page as the
 * wizard name, which fills the page title and the success message.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkout;

import com.tormevo.sanctuary.client.ui.wizard.nlicense.BaseNetworkedLicenseFinishPage;

import org.eclipse.ui.IWorkbench;

public class CheckoutFinishPage extends BaseNetworkedLicenseFinishPage {
   static final String pageTitle = Messages.CheckoutFinishPage_finishCheckoutPageTitle;

   public CheckoutFinishPage(IWorkbench workbench) {
      super(workbench,pageTitle);
   }
}
