/*
 * Second step of the checkout wizard: it shows the licenses ticked on the welcome page and a
 * spinner for the checkout length in hours, and it performs the checkout when Next is pressed.
 * setFocus runs each time the page becomes visible and also from the welcome page's getNextPage.
 * Each run throws away the previous review composite and rebuilds it from the welcome page's
 * buttons into a fresh NetworkedLicenseList. getNextPage hands that list and the spinner value to
 * a CheckoutLicenseEvent. createContents must run before setFocus, since setFocus writes into
 * lblMsg and c.
 */
package com.tormevo.sanctuary.client.ui.wizard.checkout;

import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.actions.CheckoutLicenseEvent;
import com.tormevo.sanctuary.client.ui.wizard.CheckoutWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;

/**
 * UI present to assist user to select the duration
 * of a given concurrent license check out
 */
public class CheckoutDurationPage extends NetworkedLicenseWizardPage {

   static final String pageTitle = Messages.CheckoutDurationPage_durationCheckoutPageTitle;
   static final String pageDesc = Messages.CheckoutDurationPage_durationCheckoutPageDesc;
   static final String pageMsg = Messages.CheckoutDurationPage_durationCheckoutPageMsg;
   static final String reviewMsg= Messages.CheckoutDurationPage_durationCheckoutPageReviewMsg;

   /**
    * 1 month is 720 Hours
    */
   final static int MAX_HOURS = 24 * 30;

   private Label lblMsg;
   private Spinner spinner;
   private Composite c;
   private Composite reviewCmp;
   /**
    * Handed to createLicenseReviewLabels in setFocus and then to CheckoutLicenseEvent in
    * getNextPage. It is null until setFocus first runs, so getNextPage depends on setFocus having
    * run.
    */
   private NetworkedLicenseList snll;

   public CheckoutDurationPage(IWorkbench workbench) {
      super("Set Duration", workbench); //$NON-NLS-1$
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
      lblMsg.setText(pageMsg);

      // checking boxes changes the checked-out count label
      // dipose of old one before creating new one
      if ( snll == null ) snll = new NetworkedLicenseList();
      snll.clear();

      int maxWidth = convertWidthInCharsToPixels(80);
      // Disposing the earlier composite stops repeated visits from stacking a second set of review
      // labels under the first.
      if ( reviewCmp != null ) reviewCmp.dispose();

      snll = new NetworkedLicenseList();
      Font f = JFaceResources.getFontRegistry().getBold("Arial"); //$NON-NLS-1$

      // original set of checked items
      reviewCmp = createLicenseReviewLabels( c,((CheckoutWizard)wizard).coWelcomePage.buttons,reviewMsg,
                                            f,maxWidth,snll);


   }

   @Override
public void createContents(Composite parent) {
      int maxWidth = convertWidthInCharsToPixels(80);
      c = createComposite(parent,1,1,false);
      lblMsg = createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$
      // MAX_HOURS (720) is given to createSpinner, and doNothing is named as the selection
      // callback, so changing the value triggers no work.
      spinner = createSpinner(c,1,1,1,MAX_HOURS,1,1,this,"doNothing"); //$NON-NLS-1$
      createSeperator(c,1);
   }

   private static final MessageFormat MF_ERROR_MESSAGE = new MessageFormat("{0} ({1})"); //$NON-NLS-1$

   public IWizardPage getNextPage() {
      // Pressing Next performs the checkout, using the spinner value as the duration in hours. If
      // errors exist, the first message, if any, is shown, and returning null keeps the wizard on
      // this page; otherwise it moves to the finish page.
      CheckoutLicenseEvent event = new CheckoutLicenseEvent(snll,spinner.getSelection());
      event.run();
      if ( event.errorsExist() ) {
         List errorMessages = event.getErrorMessages();
         if ( errorMessages != null && errorMessages.size() > 0 )
            setErrorMessage((String)errorMessages.get(0));
         return null;
      }
      return ((CheckoutWizard)wizard).coFinishPage;


   }

   @Override
public IWizardPage getPreviousPage() {
      return ((CheckoutWizard)wizard).coWelcomePage;
   }

   /**
    * False until createContents has built the spinner; after that, true whenever the spinner value
    * is above zero.
    */
   public boolean canFlipToNextPage() {
      if ( spinner != null && spinner.getSelection() > 0)
         return true;

      return false;
   }

   /**
    * Spinner control has no action upon selection event
    */
   public void doNothing() {}

}
