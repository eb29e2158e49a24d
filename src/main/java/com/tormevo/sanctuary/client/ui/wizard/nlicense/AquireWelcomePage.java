/*
 * First step of the acquire wizard: it lists concurrent networked licenses as check boxes and lets
 * the user pick which ones to acquire. createContents imports the licenses and keeps only Product
 * entries that are neither licensed nor still borrowing. It can narrow them further by product id
 * and sku, then builds the buttons that the review page later reads. The filters must be set
 * through setProductFilter and setSkuFilter before createContents runs, because the list is built
 * only there. Next needs a ticked box and refreshes the review page before returning it.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;
import com.tormevo.sanctuary.client.ui.wizard.AquireLicenseWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class AquireWelcomePage extends NetworkedLicenseWizardPage {

   static final String pageTitle = Messages.AquireWelcomePage_aquireWelcomePageTitle;
   static final String pageDesc = Messages.AquireWelcomePage_aquireWelcomePageDesc;
   static final String pageMsg = Messages.AquireWelcomePage_aquireWelcomePageMsg;
   static final String productMsgOne = Messages.AquireWelcomePage_aquireWelcomePrdMsgOne;
   static final String productMsgMulti = Messages.AquireWelcomePage_aquireWelcomePrdMsgMulti;
   static final String lblSelectionGroup = Messages.AquireWelcomePage_aquireWelcomeSelectGrp;

   protected Button[] buttons;
   /**
    * Product id filter; a value of 0 or below means no product filter is applied.
    */
   private int selProductId;
   /**
    * Sku filter. Any negative value turns it off, which is why it starts at -1: a value of 0 or
    * more, including 0, turns it on.
    */
   private int selSku;

   public AquireWelcomePage(IWorkbench workbench) {
      super(Messages.AquireWelcomePage_aquireWelcome,workbench);
      setTitle(pageTitle);
      setDescription(pageDesc);
      selProductId = 0;
      selSku = -1;
   }

   /**
    * Constructor to allow override of the standard Wizard Page Description
    * @param workbench
    */
   public AquireWelcomePage(IWorkbench workbench,String desc) {
      super(Messages.AquireWelcomePage_aquireWelcome,workbench);
      setTitle(pageTitle);
      setDescription(desc);

      selProductId = 0;
      selSku = -1;
   }

   /**
    * Takes effect only if called before createContents, which reads the filter once while building
    * the list; a value of 0 or less disables it.
    */
   public void setProductFilter(int productId) {
      selProductId =productId;
   }

   /**
    * Also read only in createContents; pass a negative id to match every sku.
    */
   public void setSkuFilter(int skuId) {
      selSku =skuId;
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

      // create the set of selectable items for Aquire; we elect to provide
      // a listing of only those products that are neither licensed nor
      // being borrowed, optionally narrowed by product and sku.
      NetworkedLicenseList infos = new NetworkedLicenseList();
      infos.importConcurrentNetworkedLicenses();

      // Keeps Product entries that are not licensed and have no borrowing time left. With both
      // filters set, for example product 5 and sku 2, only product 5 with sku 2 passes. With only
      // product 5 set, any sku of product 5 passes. With only sku 2 set, sku 2 of any product
      // passes.
      infos.applySelectionFilter( new IFilter() {

         public boolean accept(Object obj) {
            if ( !(obj instanceof Product )) return false;
            Product info = (Product)obj;
            if ( info != null ) {
               LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
               ILicenseable client = registry.getLicensableClient(info.getProductId(), info.getSkuId());
               // Borrowing counts only when a registered client exists and reports more than zero
               // left.
               boolean borrowing = (client != null) && client.getBorrowingLeft() > 0l;

                  if (selProductId > 0 && selSku >= 0) {
                     if ( ! client.isLicensed()
                           && ! borrowing
                           && selProductId == info.getProductId()
                           && selSku == info.getSkuId()) {
                        return true;
                    }
                    return false;
                 } else if (selProductId >0 ) {
                     if ( ! client.isLicensed()
                           && ! borrowing
                           && selProductId == info.getProductId() ) { return true; }
                    return false;
                 } else if (selSku >=0 ) {
                     if ( ! client.isLicensed()
                           && ! borrowing
                           && selSku == info.getSkuId() ) { return true; }
                    return false;
                 } else if ( ! client.isLicensed() && ! borrowing ) {
                    return true;
               }
               return false;

            }
            return false;
         }
      });


      Composite c = createComposite(parent,1,2,true);

      // Uses the plural wording when more than one license survives the filter, and the singular
      // wording for one or none.
      String prdMsg = infos.size() > 1 ? productMsgMulti:productMsgOne;

      buttons = createLicensedCheckBoxGroup(c,
                                            maxWidth,
                                            lblSelectionGroup,
                                            prdMsg,
                                            infos);
   }

   public IWizardPage getNextPage() {
      ((AquireLicenseWizard)wizard).aqReviewPage.setFocus();
      return ((AquireLicenseWizard)wizard).aqReviewPage;

   }

   @Override
public IWizardPage getPreviousPage() {
      return null;
   }

   public boolean canFlipToNextPage() {

      return isSelectionMade();
   }

   private boolean isSelectionMade() {
      // to flip to next page, one of the buttons selected is required
      if (buttons != null)
         for (int i = 0; i < buttons.length; i++) {
            Button b = buttons[i];
            if ( b.getSelection() ) return true;
         }

      return false;
   }

   public void removeListeners() {
      super.removeListeners(buttons);
   }

}
