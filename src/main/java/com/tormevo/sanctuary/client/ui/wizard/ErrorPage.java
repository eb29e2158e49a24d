package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard page shown when registration fails; lets the user try again or stop.
 */
public class ErrorPage extends SanctuaryWizardBasePage implements Listener {

	// Page labels
	static final String pageTitle = Messages.ErrorPage_error_page_title;
	static final String pageDesc = Messages.ErrorPage_error_page_desc;
	static final String pageMsg = Messages.ErrorPage_error_page_message;
	static final String lblTryAgain = Messages.ErrorPage_error_try_again;
	static final String lblTryLater = Messages.ErrorPage_error_reg_later;
	static final String lblTryAgainComment = Messages.ErrorPage_error_try_comment;
	static final String lblTryLaterComment = Messages.ErrorPage_error_exit;	
	
	/**
	 * Index 0 is try again and index 1 is stop, matching the label order in createContents.
	 */
	private Button[] buttons;
	/**
	 * This method is initialize the page
	 * @param workbench
	 */
	public ErrorPage(IWorkbench workbench) {
		super("ErrorPage", workbench);
		setTitle(pageTitle);
		setDescription(pageDesc);
	}
	/**
	 * This method is responsible to create contents 
	 * @param parent
	 */
	@Override
	public void createContents(Composite parent){
		
		// This is the pixel width of 80 average characters, used as the message wrapping width.
		int maxWidth = convertWidthInCharsToPixels(80);

		createMessage(parent, pageMsg, 1, maxWidth);
		
		// This page listens to both radio buttons, so any selection change re-evaluates the Next
		// button.
		buttons = createRadioBoxGroup(
				parent, 
				this, 
				"", //$NON-NLS-1$
				1, 
				new String[]{lblTryAgain, lblTryLater},
				new String[]{lblTryAgainComment, lblTryLaterComment});
	}
	/**
	 * This method is responsible to return get next page 
	 * @return the page to retry from, or null
	 */
	public IWizardPage getNextPage() {
		// The cast fails unless this page belongs to a RegistrationWizard.
		RegistrationWizard rWizard = (RegistrationWizard) wizard;
		
		if(tryAgain())
		{
			// In register-only mode a retry restarts at the registration method page; otherwise it
			// restarts at the welcome page.
			if(rWizard.isRegisterOnly())
				return rWizard.selectRegistrationMethodPage;
			else
				return rWizard.welcomePage;
		}
		else
		{
			// Null means there is no next page when the user chooses to stop.
			return null;
		}
	}
	/**
	 * This method is responsible to implements can flip to next page
	 */
	public boolean canFlipToNextPage() {
		return tryAgain();
	}
	/**
	 * This method is implements handle event
	 * @param event
	 */
	public void handleEvent(Event event) {
		wizard.getContainer().updateButtons();		
	}
	/**
	 *	This method allows to try again
	 */
	public boolean tryAgain() {
		// buttons is null before createContents has run; in that case no retry is offered.
		if(buttons != null)
		{
			if(buttons[0].getSelection())
			{
				return true;
			}
		}
		return false;
	}
}
