/*
 * Lists the networked licenses that can be released as check boxes and enables Next only while at
 * least one is checked. createContents imports the concurrent networked licenses, applies a filter
 * that accepts only Product entries whose registered client is licensed and has no borrowing left,
 * and builds the check box group from the resulting list. The buttons are kept in a protected
 * field that ReleaseReviewPage reads to build its review. getNextPage makes the review page
 * rebuild itself before returning it, and as the first page it offers no previous page.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;
import com.tormevo.sanctuary.client.ui.wizard.ReleaseLicenseWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * This is to support release of floating license. It creates a list of products that user can choose
 * from in order to release it.
 * 
 */
public class ReleaseWelcomePage extends NetworkedLicenseWizardPage {
    static final String pageTitle = Messages.ReleaseWelcomePage_relPageTitle;
    static final String pageDesc  = Messages.ReleaseWelcomePage_relPageDesc;
    static final String pageMsg  = Messages.ReleaseWelcomePage_relChoiceText1;
    static final String productMsgOne  = Messages.ReleaseWelcomePage_relChoiceText2;
    static final String productMsgMulti  = Messages.ReleaseWelcomePage_relChoiceText3;
    static final String lblSelectionGroup = Messages.ReleaseWelcomePage_relChoiceText4;
    
    /**
     * Set by createContents and null before it runs; read by ReleaseReviewPage and by
     * isSelectionMade.
     */
    protected Button[] buttons;
  
    public ReleaseWelcomePage(IWorkbench workbench) {
        super(Messages.ReleaseWelcomePage_aquire, workbench);
        setTitle(pageTitle);
        setDescription(pageDesc);
    }
        
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible)
        {
            setFocus();
        }
    }
        
    /**
     * Empty, so showing this page changes nothing; the check boxes keep their state between
     * visits.
     */
    protected void setFocus() {
    }
        
    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        // Wrap width of 80 average characters converted to pixels, used for the message and the
        // check box group.
        int maxWidth = this.convertWidthInCharsToPixels(80);
        this.createMessage(parent, pageMsg, 1, maxWidth);
        
        // Keep only the products whose client is licensed and not currently borrowing
        final NetworkedLicenseList infos = new NetworkedLicenseList();
        // The licenses must be imported before the filter is applied, since the filter decides on
        // the imported entries.
        infos.importConcurrentNetworkedLicenses();
        infos.applySelectionFilter(new IFilter() {
			public boolean accept(Object obj) {
				// Entries that are not Product objects are rejected outright.
				if (!(obj instanceof Product)) {
					return false;
				}
				
				Product info = (Product) obj;
		        if (info != null) {
		        	LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
		            // The client is looked up by product id and sku id; if the registry has none,
		            // the entry is rejected.
		            ILicenseable client = registry.getLicensableClient(info.getProductId(), info.getSkuId());
		            // A client counts as borrowing when getBorrowingLeft() is above zero; for
		            // example one reporting 3 is excluded, while one reporting 0 is kept if it is
		            // licensed.
		            boolean borrowing = client != null && client.getBorrowingLeft() > 0;
		            if (client != null && client.isLicensed() && !borrowing) {
		            	return true;
		            }
		        }	        
				return false;
			}
		});
  
        Composite c = createComposite(parent, 1, 2, true);
        // More than one entry in infos picks the plural text; one or none picks the singular text.
        String prdMsg = infos.size() > 1 ? productMsgMulti : productMsgOne;
        // The returned buttons are stored so that canFlipToNextPage and the review page can read
        // their selection.
        buttons = createLicensedCheckBoxGroup(c, maxWidth, lblSelectionGroup, prdMsg, infos);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        ((ReleaseLicenseWizard)wizard).relReviewPage.setFocus();
        
        // setFocus runs here so the review is built from the current selection before the page is
        // returned; the review page's setVisible then rebuilds it once more.
        return ((ReleaseLicenseWizard)wizard).relReviewPage;  
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
    	// At the first page. So don't need to return any pages.
        return null;
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        // Next is enabled only when some check box is selected.
        return this.isSelectionMade();
    }
	

	//*********************
    // Private Methods
    //*********************    
    private boolean isSelectionMade() {
        // Flip through the buttons to see if anything is selected then return true, otherwise false.
        boolean isSelectionMade = false;
        // Before createContents has run there are no buttons, so the result is false.
        if(buttons != null) {
            for(int i = 0 ; i < buttons.length ; i++) {
                Button b = buttons[i];
                if(b.getSelection())
                {
                    isSelectionMade = true;
                    // The loop stops at the first checked box, since one is enough.
                    break;
                }
            }
        }            

        return isSelectionMade;
    }
    
    public void removeListeners() {
        // Hands this page's check boxes to the base class's removeListeners.
        super.removeListeners(buttons);
    }

}
