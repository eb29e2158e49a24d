/*
 * Last page, shared by the checkout, acquire and release finish pages: it formats the wizard name
 * into a title and a success message. The message is shown in lblMsg each time the page becomes
 * visible, which requires createContents to have run. Back and Next are both disabled.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * Finish page of the various LicenseableWizard derivatives
 *
 */
public class BaseNetworkedLicenseFinishPage extends NetworkedLicenseWizardPage {
   static final MessageFormat PAGE_TITLE_MF  = new MessageFormat(Messages.BaseNetworkedLicenseFinishPage_finishedCheckin);
   private String pageTitle;
   static final String pageDesc = Messages.BaseNetworkedLicenseFinishPage_thanksMsg;
   static final MessageFormat PAGE_MSG_ONE_MF = new MessageFormat(Messages.BaseNetworkedLicenseFinishPage_releaseSuccessMessage);
   private String pageMsgOne;

   private Label lblMsg;

   public BaseNetworkedLicenseFinishPage(IWorkbench workbench,String wizardName) {
      super(wizardName,workbench);
      // setWizardName must run before setTitle, because pageTitle is null until it is formatted
      // there.
      setWizardName(wizardName);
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
      lblMsg.setText(pageMsgOne);
   }

   @Override
   public void createContents(Composite parent) {
      int maxWidth = convertWidthInCharsToPixels(80);
      Composite c = createComposite(parent,1,1,false);
      lblMsg = createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$

   }

   /**
    * Builds the page title and the success message for the given wizard.
    *
    * @param wizardName name of the wizard shown in the title and message
    */
   public void setWizardName(String wizardName) {

      // Both patterns receive the same single argument. Calling this again after construction
      // changes the message shown on the next visit, but not the title already set.
      pageTitle = PAGE_TITLE_MF.format(new Object[]{wizardName});
      pageMsgOne = PAGE_MSG_ONE_MF.format(new Object[]{wizardName});

   }


   @Override
   public IWizardPage getNextPage() {
      return null;
   }

   @Override
   public IWizardPage getPreviousPage() {
      return null;
   }

   public boolean canFlipToNextPage() {
      return false;
   }


}
