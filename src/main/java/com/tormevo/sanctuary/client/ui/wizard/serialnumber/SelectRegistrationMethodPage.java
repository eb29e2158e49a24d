/*
 * Offers two registration methods as radio buttons. When the next page is requested, it reads the
 * selection, stores it in the wizard state and routes to the matching page. The internet choice
 * leads to the wizard's bdnMemberShipPage and the web choice to its webRegistrationPage. regMethod
 * carries the last choice between calls and starts as the internet method.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetail;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetailControl;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

public class SelectRegistrationMethodPage extends SanctuaryWizardBasePage {

	// Assign labels from the message bundle.
	static final String	pageTitle				= Messages.SelectRegistrationMethodPage_reg_method_title;
	static final String	pageDesc				= Messages.SelectRegistrationMethodPage_SelectRegMethodTitle;
	static final String	pageMsg					= Messages.SelectRegistrationMethodPage_PhonePageInstruction;
	static final String	lblDirect				= Messages.SelectRegistrationMethodPage_direct;

	static final String	lblWeb					= Messages.SelectRegistrationMethodPage_web;

	static final String	lblInternetComment		= Messages.SelectRegistrationMethodPage_labelDirect;

	static final String	lblWebComment			= Messages.SelectRegistrationMethodPage_labelWeb;

	// declare form controls
	static final int	TOTAL_REGISTRATION_OPTIONS	= 2;

	private RadioButtonDetailControl[] buttons;

	// 4 = direct registration, 6 = web registration
	private int			regMethod			= RegistrationWizard.REGISTER_BY_INTERNET;

	// Constructor
	public SelectRegistrationMethodPage(IWorkbench workbench) {
		super("SelectRegistrationMethodPage", workbench); //$NON-NLS-1$
		setTitle(pageTitle);
		setDescription(pageDesc);
	}

	//////////////////////
	// Create form
	//////////////////////

	public void createContents(Composite parent) {
		int _widthInChars = 80;
		int _width = convertWidthInCharsToPixels(_widthInChars);

		createMessage(parent, pageMsg, 1, _width);

		RadioButtonDetail[] button_detail = new RadioButtonDetail[TOTAL_REGISTRATION_OPTIONS];
		button_detail[0] = new RadioButtonDetail(lblDirect, lblInternetComment, 2, true);
		button_detail[1] = new RadioButtonDetail(lblWeb, lblWebComment, 2, false);

		// setRegMethod treats buttons[0] as the internet option and buttons[1] as web, the order
		// used in button_detail.
		buttons = createRadioBoxGroup(parent, null, "", 2, 2, button_detail); //$NON-NLS-1$

	}

	//////////////////////
	// Clean up
	//////////////////////
	public void cleanup() {
		// The null check covers cleanup being called before createContents built the buttons.
		if (buttons != null && buttons.length > 0) {
			for (int i = 0; i < buttons.length; ++i) {
				RadioButtonDetailControl oButton = buttons[i];
				oButton.dispose();
			}
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
	}

	//////////////////////
	// Save the state of this page
	//////////////////////
	private boolean recordState() {
		((RegistrationWizard)wizard).state.setRegistrationMethod(regMethod);
		return true;
	}

	private void setRegMethod() {
		// If neither radio is selected, regMethod keeps its previous value.
		if (buttons[0].getRadioControl().getSelection()) {
			regMethod = RegistrationWizard.REGISTER_BY_INTERNET;
		}
		else if (buttons[1].getRadioControl().getSelection()) {
			regMethod = RegistrationWizard.REGISTER_BY_WEB;
		}
	}

	//////////////////////
	// Determine next wizard page
	//////////////////////

	public IWizardPage getNextPage() {
		// The selection is read before recordState, so the state receives the current choice, not
		// the previous one.
		setRegMethod();
		recordState();
		switch (regMethod) {
			case RegistrationWizard.REGISTER_BY_INTERNET:
				return ((RegistrationWizard)wizard).bdnMemberShipPage;
			case RegistrationWizard.REGISTER_BY_WEB:
				return ((RegistrationWizard)wizard).webRegistrationPage;
		}
		// regMethod is only ever assigned one of the two cased constants, so this is a fallback
		// for any other value.
		return null;
	}

	//////////////////////
	// Can we advance?
	//////////////////////

	public boolean canFlipToNextPage() {
		// Next is always allowed; regMethod falls back to its stored value when no radio is
		// selected.
		return true;
	}
}
