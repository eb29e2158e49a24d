/*
 * Shows a review of the floating licenses picked on the release welcome page and releases them
 * when the user presses Next. Each time the page becomes visible, setFocus fills the two message
 * labels, creates a new NetworkedLicenseList and rebuilds the review composite under c from the
 * welcome page's check boxes, disposing the previous one first. createContents must have run
 * before setFocus, because it creates c and both labels. getNextPage passes the same list to a
 * ReleaseLicenseEvent and runs it, then moves to the wizard's finish page only when the event
 * reports no errors.
 */
package com.tormevo.sanctuary.client.ui.wizard.nlicense;

import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.actions.ReleaseLicenseEvent;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;
import com.tormevo.sanctuary.client.ui.wizard.ReleaseLicenseWizard;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * This is to create review page supporting release of the floating
 * license.
 * 
 */
public class ReleaseReviewPage extends NetworkedLicenseWizardPage {
    static final String pageTitle = Messages.ReleaseReviewPage_releaseReviewPageTitle;
    static final String pageDesc  = Messages.ReleaseReviewPage_releaseReviewPageDesc;
    static final String pageMsgOne = Messages.ReleaseReviewPage_releaseReviewPageMsgOne;
    static final String pageMsgTwo = Messages.ReleaseReviewPage_releaseReviewPageMsgMulti;
    
    private Label lblMsg;
         
    private Label lblMsg2;

    private Composite c;

	/**
	 * Review composite from the last setFocus call, kept so that the next call can dispose it
	 * before building a new one; without that, every visit would add another review panel below
	 * the old ones.
	 */
	private Composite reviewCmp;

	/**
	 * Assigned only in setFocus; the same list goes to createLicenseReviewLabels and later to the
	 * release event in getNextPage.
	 */
	private NetworkedLicenseList snll;

    public ReleaseReviewPage(IWorkbench workbench) {
        super(Messages.ReleaseReviewPage_REVIEW, workbench);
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
            // The review is rebuilt on every showing, so it reflects whatever is currently checked
            // on the welcome page.
            setFocus();
        }
    }
        
    protected void setFocus() {
        lblMsg.setText(pageMsgOne);
        lblMsg2.setText(pageMsgTwo);
        // A new list on each call, so entries from an earlier visit are not carried into this
        // review.
        snll = new NetworkedLicenseList();   
        
        // Wrap width of 80 average characters in pixels, the same width createContents uses for
        // its labels.
        int maxWidth = this.convertWidthInCharsToPixels(80);
        
        Font f = JFaceResources.getFontRegistry().getBold("Arial"); //$NON-NLS-1$

        // Get the list of products given by the user, filter by the buttons and then show the license review 
        // in the panel created.
        if (reviewCmp != null) {
        	// Disposing removes the old review from c before its replacement is added to the same
        	// parent.
        	reviewCmp.dispose();
        }
        
		// The cast requires this page to belong to a ReleaseLicenseWizard; the check boxes are
		// read straight from the welcome page's protected field in the same package.
		reviewCmp = createLicenseReviewLabels(c, ((ReleaseLicenseWizard)wizard).relWelcomePage.buttons, null, f, maxWidth, snll);
    }
        
    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        int maxWidth = this.convertWidthInCharsToPixels(80);
        // c is kept in a field because setFocus later adds the review composite to it, below the
        // labels and separator created here.
        c = createComposite(parent, 1, 1, false);
        // Created with empty text; setFocus sets the real messages when the page is shown.
        lblMsg = createWrappingLabel(c,"", 1, maxWidth);
        lblMsg2 = createWrappingLabel(c,"", 1, maxWidth);
        createSeperator(c, 1);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
    	ReleaseLicenseEvent event = new ReleaseLicenseEvent(snll);
    	// The release runs when Next is pressed, not when the wizard finishes.
    	event.run();
    	
    	// Error occurred. Show a alert and stay on the same page.
    	if (event.errorsExist()) {
    		List errorMessages = event.getErrorMessages();
    		if (errorMessages != null && errorMessages.size() > 0) {
    			// Only the first message is displayed, even when the event reports several.
    			setErrorMessage((String)errorMessages.get(0));
    		}
    		return null;
    	}
    	
    	return ((ReleaseLicenseWizard)wizard).relFinishPage;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
    	return ((ReleaseLicenseWizard)wizard).relWelcomePage;
    }    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        // Next stays enabled at all times; whether the release succeeded is decided inside
        // getNextPage.
        return true;
    }

}
