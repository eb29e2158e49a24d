/*
 * A wizard page for creating a new account: a login name, an email, a password entered twice, an
 * email sign-up checkbox and a button that opens a local privacy file in the external browser.
 * Edits to the text fields clear the error and refresh the buttons. canFlipToNextPage only checks
 * that each field is filled and long enough; getNextPage does the real validation. setFocus loads
 * the registrant from the wizard state when the page is shown. recordState writes back into that
 * same object, so setFocus must run before getNextPage.
 */
package com.tormevo.sanctuary.client.ui.wizard.bdn;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NewAccountInfoPage extends SanctuaryWizardBasePage implements Listener {
	static final String pageTitle = Messages.NewAccountInfoPage_NewAccountTitle;
	static final String pageDesc = Messages.NewAccountInfoPage_provide_bdn_info_desc;
	static final String pageMsg = Messages.NewAccountInfoPage_NewAccountInstructions;

	static final String lblLoginName = Messages.NewAccountInfoPage_login_name;
	static final String lblEmail = Messages.NewAccountInfoPage_email_address;
	static final String lblPassword = Messages.NewAccountInfoPage_password;
	static final String lblPasswordVerify = Messages.NewAccountInfoPage_PasswordVerifyField;
	static final String lblPrivacyButton = Messages.NewAccountInfoPage_PrivacyPolicyButton;
	static final String lblEmailSignUp = Messages.NewContactInfoPage_email_sign_up;

	private Button privacyButton;
	/**
	 * Fetched in setFocus and reused by recordState.
	 */
	Registrant userInfo;
	public Text txtLoginName;
	public Text txtEmail;
	public Text txtPassword;
	public Text txtPasswordVerify;
	/**
	 * Built with one label, so index 0 is the email sign-up box.
	 */
	private Button[] checkboxes;

	public NewAccountInfoPage(IWorkbench workbench) {
		super("NewAccountInfoPage", workbench);
		this.setTitle(pageTitle);
		this.setDescription(pageDesc);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	private boolean recordState() {
		userInfo.setValue("uid", txtLoginName.getText());
		userInfo.setValue("em", txtEmail.getText());
		userInfo.setValue("pw", txtPassword.getText());
		// Stores the checkbox state as a boolean under cbe.
		userInfo.setValue("cbe", checkboxes[0].getSelection());
		((RegistrationWizard) wizard).state.setUserInfo(userInfo);
		return true;
	}

	protected void setFocus() {
		userInfo = ((RegistrationWizard) wizard).state.getUserInfo();
		String userId = userInfo.getUserId();
		String email = userInfo.getEmail();
		// Nulls become empty strings because SWT's Text.setText rejects null.
		if (userId == null)
			userId = "";
		if (email == null)
			email = "";
		txtLoginName.setText(userId);
		txtEmail.setText(email);
		txtLoginName.setFocus();
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		// Only privacyButton sends Selection; getUrl runs twice, and each call checks again that
		// the privacy file exists.
		case SWT.Selection:
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				 try {
 					if (getUrl() != null){
                      workbench.getBrowserSupport().getExternalBrowser()
                              .openURL(getUrl());
					}
                  } catch (PartInitException e) {
 					// A browser failure is only printed, and the page shows no error for it.
 					e.printStackTrace();
                  }
                 break;
 			}
		default:
			// Modify events from the four text fields land here.
			setErrorMessage(null);
			wizard.getContainer().updateButtons();
			break;
		}
	}

	public boolean canFlipToNextPage() {
		String password = txtPassword.getText().trim();
		String password2 = txtPasswordVerify.getText().trim();
		// Uses trimmed text and does not compare the two passwords; for example, "ab  " trims to
		// length 2 and blocks Next.
		if (!txtLoginName.getText().trim().equals("") && password.length() >= 4 && password2.length() >= 4 && !txtEmail.getText().trim().equals(""))
			return true;
		else
			return false;
	}

	public void createContents(Composite parent) {
		int maxWidth = convertWidthInCharsToPixels(80);
        createMessage(parent, pageMsg, 1, maxWidth);

		Composite c = createComposite(parent, 4, 1, true);

		createLabel(c, lblLoginName, 1);
		txtLoginName = createText(c, "", 3);

		createLabel(c, lblEmail, 1);
		txtEmail = createText(c, "", 3);

		createLabel(c, lblPassword, 1);
		txtPassword = createPasswordText(c, "", 3);

		createLabel(c, lblPasswordVerify, 1);
		txtPasswordVerify = createPasswordText(c, "", 3);

		checkboxes = createCheckBoxGroup(parent, "", 4, new String[] { lblEmailSignUp }, new String[] { "" });
		privacyButton = createPushButton(parent, lblPrivacyButton, 4);
		addListeners();
	}

	public IWizardPage getNextPage() {
		// The raw text is checked here, unlike in canFlipToNextPage: " abcd" trims to length 4 and
		// enables Next, passes the length check with 5 characters, then fails the space check.
		String password1 = txtPassword.getText();
		String password2 = txtPasswordVerify.getText();
		if (!password1.equals(password2)) {
			// The fields are cleared before the error is set, because clearing fires Modify events
			// whose handler clears the error message.
			txtPassword.setText("");
			txtPasswordVerify.setText("");
			setErrorMessage(Messages.NewAccountInfoPage_ErrorPasswordsDoNotMatchMessage);
			txtPassword.setFocus();
			return null;
		}
		if (password1.length() < 4) {
			txtPassword.setText("");
			txtPasswordVerify.setText("");
			setErrorMessage(Messages.NewAccountInfoPage_ErrorPasswordTooShort);
			txtPassword.setFocus();
			return null;
		}
		if (password1.indexOf(" ") != -1) {
			txtPassword.setText("");
			txtPasswordVerify.setText("");
			setErrorMessage(Messages.NewAccountInfoPage_spaces_are_invalid_error);
			txtPassword.setFocus();
			return null;
		}
		// The email check comes last and leaves all fields intact.
		if (!((RegistrationWizard) wizard).state.isValidEmailFormat(txtEmail.getText())) {
			setErrorMessage(Messages.NewAccountInfoPage_ErrorInvalidEmail);
			txtEmail.setFocus();
			return null;
		}
		setErrorMessage(null);
		// The entries are written back only after every check passes.
		recordState();
		return ((RegistrationWizard) wizard).enterProxyInfoPage;
	}

	private URL getUrl() {
		// A missing file sets the error message and returns null. A failing getCanonicalPath also
		// returns null, but silently. Otherwise the result is a file URL with an empty host, such
		// as file:/opt/x/privacy.html.
		File privacyFile = ((RegistrationWizard) this.wizard).state.getPrivacyFile();
        if (! privacyFile.exists()) {
        	setErrorMessage(Messages.NewAccountInfoPage_NoPrivacyMessage);
        	return null;
        }
        try {
			return new URL("file", "", privacyFile.getCanonicalPath());
		} catch (IOException e) {
		}
        return null;
	}

	private void addListeners() {
		txtLoginName.addListener(SWT.Modify, this);
		txtEmail.addListener(SWT.Modify, this);
		txtPassword.addListener(SWT.Modify, this);
		txtPasswordVerify.addListener(SWT.Modify, this);
		// The button sends Selection events and the text fields send Modify events, which
		// handleEvent tells apart.
		privacyButton.addListener(SWT.Selection, this);
	}
}
