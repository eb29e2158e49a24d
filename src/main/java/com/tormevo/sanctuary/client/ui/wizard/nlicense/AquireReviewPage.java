/*
 * Second step of the acquire wizard: it lists the licenses ticked on the welcome page and acquires
 * them when Next is pressed. setFocus runs on each show and also from the welcome page's
 * getNextPage. Each run disposes the previous review composite and rebuilds it from the welcome
 * page's buttons into a new NetworkedLicenseList. getNextPage sends that list to an
 * AquireLicenseEvent and moves to the finish page only when no errors are reported.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.actions.AquireLicenseEvent;
import com.tormevo.sanctuary.client.ui.wizard.AquireLicenseWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class AquireReviewPage extends NetworkedLicenseWizardPage {

   static final String pageTitle = Messages.AquireReviewPage_aquireReviewPageTitle;
   static final String pageDesc = Messages.AquireReviewPage_aquireReviewPageDesc;
   static final String pageMsgOne = Messages.AquireReviewPage_aquireReviewPageMsgOne;
   static final String pageMsgTwo = Messages.AquireReviewPage_aquireReviewPageMsgTwo;

   private Label lblMsg, lblMsg2;
   private Composite c;
   private Composite reviewCmp;
   /**
    * Recreated on each setFocus and passed to AquireLicenseEvent. It is null until setFocus first
    * runs.
    */
   private NetworkedLicenseList snll;

   public AquireReviewPage(IWorkbench workbench) {
      super(Messages.AquireReviewPage_REVIEW,workbench);
      setTitle(pageTitle);
      setDescription(pageDesc);
   }

   @Override
public void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible) setFocus();
   }

   protected void setFocus() {
      lblMsg.setText(pageMsgOne);
      lblMsg2.setText(pageMsgTwo);

      // checking boxes changes the checked-out count label
      // dipose of old one before creating new one
      snll = new NetworkedLicenseList();

      int maxWidth = convertWidthInCharsToPixels(80);
      Font f = JFaceResources.getFontRegistry().getBold("Arial"); //$NON-NLS-1$

      // original set of checked items
      if ( reviewCmp != null ) reviewCmp.dispose();

      Button[] buttons = ((AquireLicenseWizard)wizard).aqWelcomePage.buttons;
      // Passes null as the message, whereas the checkout review passes its own review text; here
      // the two wrapping labels set above carry the page's text.
      reviewCmp = createLicenseReviewLabels(c,buttons,null,f,maxWidth,snll);

   }

   @Override
public void createContents(Composite parent) {
      int maxWidth = convertWidthInCharsToPixels(80);

      c = createComposite(parent,1,1,false);
      lblMsg = createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$
      lblMsg2 = createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$

      createSeperator(c,1);
   }


   /**
    * Next performs the acquire. If errors exist, the first message, if any, is shown, and null
    * keeps the wizard here.
    */
   public IWizardPage getNextPage() {
      AquireLicenseEvent event = new AquireLicenseEvent(snll);
      event.run();
      if ( event.errorsExist() ) {
         List errorMessages = event.getErrorMessages();
         if ( errorMessages != null && errorMessages.size() > 0 )
            setErrorMessage((String)errorMessages.get(0));
         return null;
      }
      return ((AquireLicenseWizard)wizard).aqFinishPage;
   }

   @Override
public IWizardPage getPreviousPage() {
      return ((AquireLicenseWizard)wizard).aqWelcomePage;
   }

   /**
    * Next is always enabled on this page; a ticked box is required only on the welcome page.
    */
   public boolean canFlipToNextPage() {

      return true;
   }

}
