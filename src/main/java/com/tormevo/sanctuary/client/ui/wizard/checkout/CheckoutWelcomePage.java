/*
 * First step of the checkout wizard: it lists the licenses available for checkout as a group of
 * check boxes and lets the user tick one or more. createContents loads the list once. The duration
 * page later reads the resulting buttons through the wizard to build its review. Next is enabled
 * only while at least one box is ticked, and getNextPage refreshes the duration page before
 * returning it.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkout;

import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.wizard.CheckoutWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * UI displaying purpose of the wizard
 *
 */
public class CheckoutWelcomePage extends NetworkedLicenseWizardPage {

   static final String pageTitle = Messages.CheckoutWelcomePage_welcomeCheckoutPageTitle;
   static final String pageDesc = Messages.CheckoutWelcomePage_welcomeCheckoutPageDesc;
   static final String pageMsg = Messages.CheckoutWelcomePage_welcomeCheckoutPageMsg;
   static final String productMsgOne = Messages.CheckoutWelcomePage_welcomeCheckoutChoiceText2;
   static final String productMsgMulti = Messages.CheckoutWelcomePage_welcomeCheckoutChoiceText3;
   static final String lblSelectionGroup = Messages.CheckoutWelcomePage_welcomeCheckoutChoiceText4;

   /**
    * Check boxes built in createContents. The duration page reads their selection through the
    * wizard, so they must exist before that page is shown.
    */
   protected Button[] buttons;

   public CheckoutWelcomePage(IWorkbench workbench) {
      super(Messages.CheckoutWelcomePage_welcomeTitle,workbench);
      setTitle(pageTitle);
      setDescription(pageDesc);
   }

   @Override
public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible)
         setFocus();
   }

   protected void setFocus() {
   }

   @Override
public void createContents(Composite parent) {
      int maxWidth = convertWidthInCharsToPixels(80);

      createMessage(parent,pageMsg,1,maxWidth);

      // create the set of selectable items for Checkout
      NetworkedLicenseList infos = new NetworkedLicenseList();
      infos.importBlsLicenses(false);

      Composite c = createComposite(parent,1,2,true);

      // Picks the singular or plural wording: two or more licenses use productMsgMulti, while zero
      // or one use productMsgOne.
      String prdMsg = infos.size() > 1 ? productMsgMulti:productMsgOne;

      buttons = createLicensedCheckBoxGroup(c,
                                            maxWidth,
                                            lblSelectionGroup,
                                            prdMsg,
                                            infos);
   }

   /**
    * Rebuilds the duration page's review labels from the current ticks before the wizard moves
    * there, so changes made after going Back are picked up.
    */
   public IWizardPage getNextPage() {
      ((CheckoutWizard)wizard).coDurationPage.setFocus();
      return ((CheckoutWizard)wizard).coDurationPage;

   }

   @Override
public IWizardPage getPreviousPage() {
      // There is no page before this one, so Back stays disabled.
      return null;
   }

   public boolean canFlipToNextPage() {

      return isSelectionMade();
   }

   private boolean isSelectionMade() {
      // to flip to next page, one of the buttons selected is required
      if (buttons != null) {
         for (int i = 0; i < buttons.length; i++) {
            Button b = buttons[i];
            if (b.getSelection() ) return true;
         }
      }


      return false;
   }

   public void removeListeners() {
      super.removeListeners(buttons);
   }

}
