/*
 * Lets the user register by e-mail. The page shows the registration address as a clickable mailto
 * link, a read-only text block holding the data to send, and a button that copies that text to the
 * clipboard. The text is built again each time the page becomes visible, from the shared state's
 * data block for method "E" passed through smtpBreakup. Next clears the wizard's error flag and
 * goes to the finish page, and it is enabled at all times.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * This class is the class for registration by e-mail
 * 
 */
public class EmailRegistrationPage extends SanctuaryWizardBasePage implements Listener{
    
    /**
     * Method code passed to getDataBlock when building the text to e-mail.
     */
    public static final String REGMETHOD_EMAIL = "E"; //$NON-NLS-1$
    
    static final String pageTitle = Messages.EmailRegistrationPage_EmailPageTitle;
    static final String pageDesc  = Messages.EmailRegistrationPage_SummaryPage;
    static final String lblInstructions1 = Messages.EmailRegistrationPage_EmailInstr1;
    static final String lblInstructions2 = Messages.EmailRegistrationPage_EmailInstr2;
    static final String lblCopyButton = Messages.EmailRegistrationPage_CopyButton;
    private Text txtSummary;
    
    /**
     * Constructor for EmailRegistrationpage.
     * @param workbench
     */
    public EmailRegistrationPage(IWorkbench workbench) {
        super("EmailRegistrationPage", workbench); //$NON-NLS-1$
        setTitle(pageTitle);
        setDescription(pageDesc);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible)
        {
            setSummary();        
        }
    }
    
    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        int maxWidth = this.convertWidthInCharsToPixels(80);
        createMessage(parent, lblInstructions1, 1, maxWidth);         
        // The link text uses the address read once here, while the click handler reads it again at
        // click time.
        Link link = createLink(parent, 
                       "<a href=\" mailto:" + ((RegistrationWizard)wizard).state.getEmailAddress() + "\">" + //$NON-NLS-1$ //$NON-NLS-2$
                       ((RegistrationWizard)wizard).state.getEmailAddress() + "</a>", 1); //$NON-NLS-1$
        // A click opens a mailto URL through the workbench's external browser; a failure only
        // prints a stack trace and leaves the page as it is.
        link.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                IWorkbench workbench = PlatformUI.getWorkbench();
                try {
                    workbench.getBrowserSupport().getExternalBrowser().openURL(new URL("mailto:"+  ((RegistrationWizard)wizard).state.getEmailAddress())); //$NON-NLS-1$
                } catch (PartInitException e) {
                    e.printStackTrace();
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
        createMessage(parent, lblInstructions2, 1, maxWidth);
        txtSummary = createTextBlock(parent, "", 1);
        txtSummary.setEditable(false);
        Button b = createPushButton(parent, lblCopyButton, 1);
        b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// With an empty text block nothing is copied and the clipboard is left unchanged.
				if (txtSummary.getText().length() != 0) {
					// A clipboard is created for each click and disposed right after setting its
					// contents, because it holds native resources.
					Clipboard c = new Clipboard(txtSummary.getShell().getDisplay());
					TextTransfer textTransfer = TextTransfer.getInstance();
					// The text is placed on the clipboard as plain text only.
					c.setContents(new Object[]{txtSummary.getText()}, new Transfer[]{textTransfer});
					c.dispose();
				}
			}
		});
        
        addListeners();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
    	((RegistrationWizard)wizard).setErrorOccurred(false);
        return ((RegistrationWizard)wizard).finishPage;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        return true;
    }

    private void addListeners() {
    }

    private void setSummary() {
        // Rebuilt on each showing, so the text follows the current registration data.
        String datablock = ((RegistrationWizard)wizard).state.getDataBlock(REGMETHOD_EMAIL);
        // smtpBreakup is applied before display, so the copied text matches what is shown.
        txtSummary.setText(((RegistrationWizard)wizard).state.smtpBreakup(datablock));
    }

}
