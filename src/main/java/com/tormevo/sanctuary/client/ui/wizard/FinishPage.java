package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * Last page of the registration wizard; shows whether registration completed.
 */
public class FinishPage extends SanctuaryWizardBasePage {

	static final String pageTitle = Messages.FinishPage_finish_registration;
	static final String pageDesc = Messages.FinishPage_thank_you;
	static final String pageMsgOne = Messages.FinishPage_RegistrationCompleteMessage;
	static final String pageMsgTwo = Messages.FinishPage_PartialRegComplete;

	private Label lblMsg;
	/**
	 * This method is responsible to initialize the page
	 * @param workbench
	 */
	public FinishPage(IWorkbench workbench) {
		super("FinishPage", workbench);
		setTitle(pageTitle);
		setDescription(pageDesc);
	}
	/**
	 * Refreshes the message each time the page becomes visible
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// This runs each time the page is shown, so the message reflects the registration state at
		// that moment.
		if (visible) {
			setFocus();
		}		
	}
	/**
	 * Marks the data to be saved and shows the matching registration message
	 */
	protected void setFocus() {	

		// The cast fails unless this page belongs to a RegistrationWizard.
		RegistrationWizard rWizard = (RegistrationWizard) wizard;		
		// Reaching this page flags the state to be saved whether or not registration succeeded.
		rWizard.state.setSaveData(true);

		if (rWizard.state.getRegistered())
		{
			// lblMsg is created in createContents, which must have run before the page becomes
			// visible.
			lblMsg.setText(pageMsgOne);
		}
		else
		{
			lblMsg.setText(pageMsgTwo);
		}
		this.redraw();
	}

	/**
	 * This method is responsible to create contents
	 * @param parent
	 */
	@Override
	public void createContents(Composite parent) {

		int maxWidth = convertWidthInCharsToPixels(80);

		Composite c = createComposite(parent, 1, 1, false);

		lblMsg = createWrappingLabel(c, "", 1, maxWidth); //$NON-NLS-1$
	}
	/**
	 * This is the last page, so there is no next page.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		
		IWizardPage wizardPage = super.getPreviousPage();
		
		// If the previous page implements the marker interface, Back is disabled from this page.
		if(wizardPage instanceof IDisabledPreviousWizardPage ) {
			return null;
		}
		
		return wizardPage;
	}	
	/**
	 * Next is always disabled here.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}	
}
