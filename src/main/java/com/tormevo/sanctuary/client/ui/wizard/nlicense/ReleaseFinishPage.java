/*
 * Finish page of the release wizard: it reuses the base finish page layout and title handling,
 * passes its localized title as the wizard name, and keeps a reference to the parent composite it
 * was built in.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class ReleaseFinishPage extends BaseNetworkedLicenseFinishPage {
   static final String pageTitle = Messages.ReleaseFinishPage_releaseFinishPageTitle;
   private Composite parent;

   public ReleaseFinishPage(IWorkbench workbench) {
      super(workbench,pageTitle);
   }

   @Override
   public void createContents(Composite parent) {
      super.createContents(parent);

      this.parent = parent;
   }

   private static final MessageFormat BORROWING_MF = new MessageFormat(Messages.ReleaseFinishPage_offline_product_desc);
}
