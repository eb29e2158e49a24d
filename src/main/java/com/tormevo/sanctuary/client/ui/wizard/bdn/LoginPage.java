/*
 * A wizard page for an existing member, who gives a login name or an email, plus a password. Every
 * Modify event runs update. update caches the trimmed values, allows only one identifier field to
 * be edited and refreshes the buttons. canFlipToNextPage decides from those cached values.
 * setFocus prefills from the wizard state when the page appears. getNextPage optionally checks the
 * email format, writes the entries into the state's registrant, marks the user as an existing
 * member and moves on to the proxy page.
 */
package com.tormevo.sanctuary.client.ui.wizard.bdn;

import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class LoginPage extends SanctuaryWizardBasePage implements Listener {
	static final String pageTitle = Messages.LoginPage_MemberRegistrationTitle;
	static final String pageDesc = Messages.LoginPage_provide_bdn_info;
	static final String pageMsg = Messages.LoginPage_CustomerIdentityInstructions3;

	static final String lblName = Messages.LoginPage_login_name;
	static final String lblEmail = Messages.LoginPage_email_address;
	static final String lblPassword = Messages.LoginPage_password;
	public Text txtName;
	public Text txtEmail;
	public Text txtPassword;
	/**
	 * Trimmed copies set by update and setFocus; canFlipToNextPage reads these rather than the
	 * widgets.
	 */
	private String userId;
	private String email;
	private String password;

	public LoginPage(IWorkbench workbench) {
		super("LoginPage", workbench);
		this.setTitle(pageTitle);
		this.setDescription(pageDesc);
	}

	public void handleEvent(Event event) {
		update();
	}

	public void update() {
		setErrorMessage(null);
		userId = txtName.getText().trim();
		email = txtEmail.getText().trim();
		password = txtPassword.getText().trim();
		// Text in one identifier disables the other; clearing both re-enables both.
		txtEmail.setEnabled(userId.equals(""));
		txtName.setEnabled(email.equals(""));
		wizard.getContainer().updateButtons();
	}

	public boolean canFlipToNextPage() {
		if (userId.equals("") && email.equals(""))
			return false;
		// The trimmed password needs at least four characters, so "abc" or "  abc " keeps Next
		// disabled.
		if (password.equals("") || password.length() < 4)
			return false;
		return true;
	}

	public void createContents(Composite parent) {
		int maxWidth = convertWidthInCharsToPixels(80);
		createMessage(parent, pageMsg, 1, maxWidth);

		Composite c = createComposite(parent, 4, 1, true);

		createLabel(c, lblName, 1);
		txtName = createText(c, "", 3);

		createLabel(c, lblEmail, 1);
		txtEmail = createText(c, "", 3);

		createLabel(c, lblPassword, 1);
		txtPassword = createPasswordText(c, "", 3);
		addListeners();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			setFocus();
	}

	private boolean recordState() {
		Registrant r = ((RegistrationWizard) this.wizard).state.getUserInfo();
		// The raw, untrimmed texts are stored under the keys uid, em and pw.
		r.setValue("uid", txtName.getText());
		r.setValue("em", txtEmail.getText());
		r.setValue("pw", txtPassword.getText());
		((RegistrationWizard) this.wizard).state.setUserInfo(r);
		((RegistrationWizard) this.wizard).state.setExistingMember(true);
		return true;
	}

	protected void setFocus() {
		userId = ((RegistrationWizard) this.wizard).state.getUserInfo().getUserId();
		email = ((RegistrationWizard) this.wizard).state.getUserInfo().getEmail();
		// The user id wins; the email is prefilled only when the state has no user id.
		if (userId != null) {
			txtName.setText(userId);
		} else if (email != null) {
			txtEmail.setText(email);
		}
		// With no identifier, focus goes to the name; otherwise straight to the password.
		if (txtName.getText().equals("") && txtEmail.getText().equals(""))
			txtName.setFocus();
		else
			txtPassword.setFocus();
		// Recomputes the cached values and enable states after the prefill, which may bypass a
		// Modify event when the text is unchanged.
		update();
	}

	public IWizardPage getNextPage() {
		// The format check runs only when an email was typed, so a login-name-only entry goes
		// straight through.
		if (!txtEmail.getText().equals("")) {
			if (!((RegistrationWizard) this.wizard).state.isValidEmailFormat(txtEmail.getText())) {
				setErrorMessage(Messages.LoginPage_ErrorInvalidEmail);
				txtEmail.setFocus();
				return null;
			}
		}
		setErrorMessage(null);
		recordState();
		return ((RegistrationWizard) this.wizard).enterProxyInfoPage;
	}

	private void addListeners() {
		txtName.addListener(SWT.Modify, this);
		txtEmail.addListener(SWT.Modify, this);
		txtPassword.addListener(SWT.Modify, this);
	}
}
