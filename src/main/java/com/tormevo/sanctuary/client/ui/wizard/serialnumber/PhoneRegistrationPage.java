/*
 * Lets the user pick a registration phone number from lines read out of a list file, and shows a
 * summary of the registration state each time the page becomes visible. The combo is filled once,
 * in createContents, with a prompt entry first. Next is always allowed and leads to the wizard's
 * finish page, after the wizard's error flag is cleared.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class PhoneRegistrationPage extends SanctuaryWizardBasePage {

	// Assign labels from the message bundle.
	static final String	pageTitle	= Messages.PhoneRegistrationPage_TelephoneRegistrationTitle;
	static final String	pageDesc	= Messages.PhoneRegistrationPage_SelectLocation;
	static final String	pageMsg		= Messages.PhoneRegistrationPage_PhoneRegistrationInstructions;
	static final String	lblSelect	= Messages.PhoneRegistrationPage_SelectLocation;

	/**
	 * Key passed to the wizard state's getListFile to locate the phone number file.
	 */
	static final String	PHONE_LIST		= "phone";//$NON-NLS-1$
	static final String	CONTACTS_SECTION	= "Contacts";//$NON-NLS-1$
	
	// declare form controls
	private Combo		cbPhoneNumber;
	private Text		txtSummary;

	// Constructor
	public PhoneRegistrationPage(IWorkbench workbench) {
		super("PhoneRegistrationPage", workbench); //$NON-NLS-1$
		setTitle(pageTitle);
		setDescription(pageDesc);
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (visible)
			setFocus();
	}

	protected void setFocus() {
		setSummary();
	}

	//////////////////////
	// Create Contents
	//////////////////////

	public void createContents(Composite parent) {
		int _widthInChars = 80;
		int _width = convertWidthInCharsToPixels(_widthInChars);

		createMessage(parent, pageMsg, 1, _width);
		cbPhoneNumber = createCombo(parent, lblSelect, 1);
		txtSummary = createTextBlock(parent, "", 1); //$NON-NLS-1$
		addPhoneNumbers();
	}

	private void addPhoneNumbers() {
		BufferedReader bufferedReader = null;
		File phoneFile = ((RegistrationWizard)wizard).state.getListFile(PHONE_LIST);
		try {
			bufferedReader = new BufferedReader(new FileReader(phoneFile));
			// The prompt is added only after the reader opens, so index 0 is the prompt; a file of
			// three lines yields four entries. If opening fails, the combo holds only the
			// not-available message, and a read failure midway appends that message after the
			// lines already added.
			cbPhoneNumber.add(pageDesc);
			String sNumber = null;
			while ((sNumber = bufferedReader.readLine()) != null) {
				cbPhoneNumber.add(sNumber);
			}
		}
		catch (Exception e) {
			cbPhoneNumber.add(Messages.PhoneRegistrationPage_PhoneListNotAvailable);
		}
		finally{
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Selects the prompt, or the not-available message when the file could not be opened.
		cbPhoneNumber.select(0);
	}

	private void setSummary() {
		// Recomputed on every show, so changes made on other pages appear here.
		txtSummary.setText(((RegistrationWizard)wizard).state.getSummary(RegistrationWizard.REGISTER_BY_PHONE, false));
	}

	//////////////////////
	// Determine the next wizard page
	//////////////////////

	public IWizardPage getNextPage() {
		((RegistrationWizard)wizard).setErrorOccurred(false);
		return ((RegistrationWizard)wizard).finishPage;
	}

	//////////////////////
	// Can we advance?
	//////////////////////
	public boolean canFlipToNextPage() {
		// No number has to be chosen before advancing.
		return true;
	}

}
