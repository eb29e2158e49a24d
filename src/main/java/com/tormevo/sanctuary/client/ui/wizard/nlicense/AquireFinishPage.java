/*
 * Finish page of the acquire wizard, passing its localized title to the base finish page as the
 * wizard name.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import org.eclipse.ui.IWorkbench;

public class AquireFinishPage extends BaseNetworkedLicenseFinishPage {
   static final String pageTitle = Messages.AquireFinishPage_aquireFinishPageTitle;

   public AquireFinishPage(IWorkbench workbench) {
      super(workbench,pageTitle);
   }
}
