/*
 * Asks, with two radio buttons, whether the user is already a community member, and routes the
 * registration wizard from that answer. createContents builds the instructions and the radio
 * group, the first button meaning member and the second not a member. getNextPage first writes the
 * answer into the wizard's shared state through recordState, then returns the login page for
 * members and the new user info page for everyone else. Next is enabled at all times.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * This class is the class for selecting if user is currently a community member or not
 * 
 */
public class BDNMemberShipPage extends SanctuaryWizardBasePage implements Listener {
    static final String pageTitle = Messages.BDNMemberShipPage_MemberCheckTitle;
    static final String pageDesc  = Messages.BDNMemberShipPage_account_status;
    static final String pageMsg = Messages.BDNMemberShipPage_CheckCommunityMemberInstructions2;
    static final String lblAccount = Messages.BDNMemberShipPage_buttonMember;
    static final String lblNoAccount = Messages.BDNMemberShipPage_buttonNotMember;    
    /**
     * Index 0 is the member button and index 1 the non-member button, in the order the labels are
     * passed in createContents.
     */
    private Button[] buttons;
    
    /**
     * Constructor for BDNMemberShipPage.
     * @param workbench
     */
    public BDNMemberShipPage(IWorkbench workbench) {
        super("BDNMemberShipPage", workbench); //$NON-NLS-1$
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

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
    }
        
    /**
     * Stores the answer in the wizard's shared state; the true it returns is ignored by
     * getNextPage.
     */
    private boolean recordState() {
        ((RegistrationWizard)wizard).state.setExistingMember(hasBDNAccount());
        return true;
    }
    
    
    protected void setFocus() {
    }
            
    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        int maxWidth = this.convertWidthInCharsToPixels(80);
        this.createMessage(parent, pageMsg, 1, maxWidth);       
        
        // The order of the label array fixes which index means member; this page is passed as the
        // listener, and its handleEvent does nothing.
        buttons = this.createRadioBoxGroup(parent, this, "", 1, new String[] {lblAccount, lblNoAccount}, null); //$NON-NLS-1$
        
        this.addListeners();
    }
    
    /**
	 * @return true if the "member" radio button is selected
	 */
	public boolean hasBDNAccount() {
	    // Only the first button is read, so when neither button is selected the user is treated as
	    // not a member; createContents must have run first.
	    return buttons[0].getSelection();
	}
	
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // The answer is recorded before routing, so the shared state matches the page that is
        // chosen, even after the user goes back and changes it.
        recordState();
        if(hasBDNAccount()) {
            return ((RegistrationWizard)wizard).loginPage;
        } else {
            return ((RegistrationWizard)wizard).newUserInfoPage;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        // Next is enabled even with no choice made; in that case the user goes to the new user
        // info page.
        return true;
    }

    private void addListeners() {
    }
}
