package com.tormevo.sanctuary.client.ui.wizard.checkin;

import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.ui.actions.CheckinLicenseEvent;
import com.tormevo.sanctuary.client.ui.wizard.CheckinWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * Lists the licenses ticked on the welcome page; pressing Next performs the check-in.
 */
public class CheckinReviewPage extends NetworkedLicenseWizardPage {
	// page title
	final static String pageTitle = Messages.CheckinReviewPage_reviewCheckinTitle;

	// page description 
	final static String pageDesc = Messages.CheckinReviewPage_reviewCheckinDesc;

	// lable for review information
	final static String pageMsgOne = Messages.CheckinReviewPage_reviewCheckinMessage;
	
	// lable for advisory and instructions
	final static String pageMsgTwo = Messages.CheckinReviewPage_reviewCheckinTwoVerifyMessage;
	
	private Label lblMsg;
	private Label lblMsg2;

	private Composite c;
	
	private Composite reviewCmp;
	
	private NetworkedLicenseList snll;
	
	/**
	 * @param workbench
	 */
	public CheckinReviewPage(IWorkbench workbench) {
		super("VerifyPage", workbench); //$NON-NLS-1$
		setTitle(pageTitle); 
		setDescription(pageDesc);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) setFocus();
	}

	/**
	 * Runs on every showing, so changed selections on the welcome page are reflected. snll is
	 * replaced each time and filled through createLicenseReviewLabels for getNextPage to check in.
	 */
	protected void setFocus()
	{
		lblMsg.setText(pageMsgOne);
		lblMsg2.setText(pageMsgTwo);
		snll = new NetworkedLicenseList();
		
		int maxWidth = convertWidthInCharsToPixels(80);
		//Create style for review text
        FontRegistry registry = JFaceResources.getFontRegistry();
        Font f = registry.getBold("Arial");
		
		// Dispose the previous review labels before recreating them
		if ( reviewCmp != null )
			reviewCmp.dispose();

		reviewCmp = createLicenseReviewLabels(c,((CheckinWizard)wizard).ciWelcomePage.buttons,null,f,maxWidth,snll);
	}
	
	public void createContents(Composite parent) 
	{
		// SETUP
		// Compute a width for the labels that makes them line up nicely.
		int maxWidth = convertWidthInCharsToPixels(80);
		c = this.createComposite(parent, 1, 1, false);

		lblMsg = this.createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$
		
		lblMsg2 = this.createWrappingLabel(c,"",1,maxWidth); //$NON-NLS-1$

		this.createSeperator(c, 1);
	}
	
	/**
	 * The check-in runs on each Next press. On errors the page stays and shows the first message.
	 * A null or empty error list leaves the current message unchanged.
	 */
	public IWizardPage getNextPage()
	{
		CheckinLicenseEvent event = new CheckinLicenseEvent( snll );
		event.run();
		if ( event.errorsExist() )
		{
			List errorMessages = event.getErrorMessages();
			// show the *first* error
			if ( ( errorMessages != null ) && ( errorMessages.size() > 0 ) )
				this.setErrorMessage((String)errorMessages.get(0));

			return null;
		}
		return ((CheckinWizard)wizard).ciFinishPage;
	}
	
	public IWizardPage getPreviousPage() {
		return ((CheckinWizard)wizard).ciWelcomePage;
	}
	
	/**
	 * Determines whether or not the wizard can advance to the next
	 * page in the sequence based on what the user has input
	 * @return boolean - true if the 'Next' button should be enabled; false otherwise.
	 */
	public boolean canFlipToNextPage() 
	{

		// Next is always enabled; failures surface from getNextPage instead.
		return true;
	}
}
