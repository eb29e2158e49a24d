/*
 * Shows instructions with the session code, and a button that opens the system's external browser
 * at a registration address. The address is built from the wizard state's web registration URL,
 * the serial number from the welcome page and the session code. The page ends its path through the
 * wizard: it returns no next page and never enables Next.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class WebRegistrationPage extends SanctuaryWizardBasePage {
    
	// Assign labels from the message bundle.
	static final String	pageTitle			= Messages.WebRegistrationPage_WebPage;
	static final String	pageDesc			= Messages.WebRegistrationPage_register_online_desc;
	static final String	lblInstructions1	= Messages.WebRegistrationPage_WebPageInstructions1;

	static final String	lblInstructions2	= Messages.WebRegistrationPage_WebPageInstructions2;

	static final String	lblInstructions3	= Messages.WebRegistrationPage_WebPageInstructions3;

	static final String	lblLaunchWebReg		= Messages.WebRegistrationPage_LaunchWebRegBtnCaption;

	
	// Constructor
	public WebRegistrationPage(IWorkbench workbench) {
		super("WebRegistrationPage", workbench); //$NON-NLS-1$
		setTitle(pageTitle);
		setDescription(pageDesc);
	}

	/**
	 * Arguments: {0} the base URL, {1} the serial number, {2} the session code; serial S and code
	 * 42 give a query of serial=S+1+42 after the fixed path.
	 */
	private static final MessageFormat MF_WEB_REG_URL = new MessageFormat("{0}/srs6/verify_email.jsp?serial={1}+1+{2}");  //$NON-NLS-1$
	
	//////////////////////
	// Create the form
	//////////////////////

	public void createContents(Composite parent) {
		int _widthInChars = 80;
		int _width = convertWidthInCharsToPixels(_widthInChars);

		createMessage(parent, lblInstructions1, 1, _width);
		// The int session code is concatenated as decimal directly after the second instruction
		// string.
		createMessage(parent, lblInstructions2 + ((RegistrationWizard)wizard).state.getSessionCode(), 1, _width);
		createMessage(parent, lblInstructions3, 1, _width);
		Button theButton = createPushButton(parent, lblLaunchWebReg, 1);
		theButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Read at click time, so the serial currently entered on the welcome page is used.
				String sSerialNumber = ((RegistrationWizard)wizard).welcomePage.getSerialNumber();
				int regKey = ((RegistrationWizard)wizard).state.getSessionCode();
				// The code is passed as a string because MessageFormat would format an Integer
				// argument with locale grouping, turning 12345 into 12,345.
				String rUrl = MF_WEB_REG_URL.format(new Object[] {((RegistrationWizard)wizard).state.getWebRegUrl(), sSerialNumber, Integer.toString(regKey, 10)});
				IWorkbench workbench = PlatformUI.getWorkbench(); 
				try {
					if (workbench!=null) {
						workbench.getBrowserSupport().getExternalBrowser().openURL(new URL(rUrl));
					}
				} catch (PartInitException ex) {
					// Failures to open the browser or build the URL are only printed; nothing is
					// shown in the page.
					ex.printStackTrace();
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}
			}// widgetSelected()
		});

	}

	//////////////////////
	// Determine next wizard page
	//////////////////////

	public IWizardPage getNextPage() {
		return null;
	}

	//////////////////////
	// Can we advance?
	//////////////////////
	public boolean canFlipToNextPage() {
		return false;
	}
}
