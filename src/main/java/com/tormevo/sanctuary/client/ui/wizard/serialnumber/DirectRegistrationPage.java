/*
 * Shows the registration data as read-only text before direct registration starts. The summary is
 * fetched from the wizard's shared state each time the page becomes visible, so changes made on
 * earlier pages appear here. Next leads to the connection page, which starts registration when
 * shown, and Next is enabled at all times.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * This class is the summary page shown before direct registration
 * 
 */
public class DirectRegistrationPage extends SanctuaryWizardBasePage {
    
    static final String pageTitle = Messages.DirectRegistrationPage_direct_reg_title;
    static final String pageDesc  = Messages.DirectRegistrationPage_SummaryPage;
    static final String pageMsg =  Messages.DirectRegistrationPage_SummaryText;
    private Text txtSummary;
    
    public DirectRegistrationPage(IWorkbench workbench) {
        super("DirectRegistrationPage", workbench); //$NON-NLS-1$
        setTitle(pageTitle);
        setDescription(pageDesc);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible)
        {
            // Fetching on each showing, not in createContents, keeps the text current after the
            // user goes back and edits.
            setSummary();
        }
    }

    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        int maxWidth = this.convertWidthInCharsToPixels(80);
        createMessage(parent, pageMsg, 1, maxWidth);
        txtSummary = createTextBlock(parent, "", 1);
        // Read-only, so the summary cannot be edited here.
        txtSummary.setEditable(false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        return ((RegistrationWizard)wizard).directRegistrationConnectionPage;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        return true;
    }
    
    protected void setSummary() {
        // The summary is asked for with RegistrationWizard.REGISTER_BY_INTERNET and false, and it
        // replaces the whole text block.
        txtSummary.setText(((RegistrationWizard)wizard).state.getSummary(RegistrationWizard.REGISTER_BY_INTERNET, false));
    }
}
