/*
 * Collects optional proxy host and port, plus optional proxy user name and password, for the
 * registration wizard, and copies them into the wizard's shared state when the next page is
 * requested. The proxy checkbox enables the host, port and authentication controls, and the
 * authentication checkbox enables the credential fields. Turning either checkbox off clears the
 * fields it governs. Edits to the checkboxes and to host, port and user name call update, which
 * makes the wizard container re-query canFlipToNextPage. createContents must run before the page
 * is shown, since setFocus and canFlipToNextPage read the controls it creates.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class EnterProxyInfoPage extends SanctuaryWizardBasePage implements Listener {

	// Assign labels from the message bundle.
	static final String	pageTitle			= Messages.EnterProxyInfoPage_ProxySettingsTitle;
	static final String	pageDesc			= Messages.EnterProxyInfoPage_enter_proxy_info;
	static final String	pageMsg				= Messages.EnterProxyInfoPage_ProxySettingsInstructions;
	static final String	lblUseProxy			= Messages.EnterProxyInfoPage_UseProxyCheckBox;
	static final String	lblHostTxt			= Messages.EnterProxyInfoPage_host;
	static final String	lblPortTxt			= Messages.EnterProxyInfoPage_port;
	static final String	lblAuthentication	= Messages.EnterProxyInfoPage_ProxyRequiresAuthenticationCheckbox;
	static final String	lblUserNameTxt		= Messages.EnterProxyInfoPage_UserNameField;
	static final String	lblPasswordTxt		= Messages.EnterProxyInfoPage_password;
	// declare form controls
	private Label		lblHost, lblPort, lblUserName, lblPassword;
	private Text		txtHost, txtPort, txtUserName, txtPassword;
	private Button		chkUseProxy, chkUseAuthentication;

	// constructor
	public EnterProxyInfoPage(IWorkbench workbench) {
		super("EnterProxyInfoPage", workbench); //$NON-NLS-1$
		setTitle(pageTitle);
		setDescription(pageDesc);
	}

	/**
	 * Needed to satisfy Listener; the page reacts to input through the anonymous listeners added
	 * in addListeners instead.
	 */
	@Override
	public void handleEvent(Event event) {
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (visible)
			setFocus();
	}

	protected void setFocus() {
		// set state of Proxy Host controls
		setUseProxyState(chkUseProxy.getSelection());
		setUseAuthenticationState(chkUseAuthentication.getSelection());
		// The boolean result is discarded here; what the call contributes is unchecking the
		// authentication box when the proxy box is off.
		canFlipToNextPage();
	}

	//////////////////////
	// create form
	//////////////////////

	public void createContents(Composite parent) {
		// The instruction message is given a width equal to 80 average characters, converted to
		// pixels.
		int _widthInChars = 80;
		int _width = convertWidthInCharsToPixels(_widthInChars);
		Composite g;
		Group oGroup;

		createMessage(parent, pageMsg, 1, _width);
		// Four columns: checkboxes span all four, and in each group a label takes one column and
		// its field three, so every row fills the grid.
		g = createComposite(parent, 4, 1, false);

		chkUseProxy = createCheckBoxButton(g, lblUseProxy, 4, false);
		oGroup = createGroup(g, "", 4, 4, true);//$NON-NLS-1$
		lblHost = createLabel(oGroup, lblHostTxt, 1);
		txtHost = createText(oGroup, "", 3);//$NON-NLS-1$
		lblPort = createLabel(oGroup, lblPortTxt, 1);
		txtPort = createText(oGroup, "", 3);//$NON-NLS-1$
		// Placed in the outer composite, not in the proxy group, so it sits between the two
		// groups.
		chkUseAuthentication = createCheckBoxButton(g, lblAuthentication, 4, false);
		oGroup = createGroup(g, "", 4, 4, true);//$NON-NLS-1$
		lblUserName = createLabel(oGroup, lblUserNameTxt, 1);
		txtUserName = createText(oGroup, "", 3);//$NON-NLS-1$

		lblPassword = createLabel(oGroup, lblPasswordTxt, 1);
		// The password field gets no Modify listener in addListeners, since no check in
		// canFlipToNextPage reads it.
		txtPassword = createPasswordText(oGroup, "", 3);//$NON-NLS-1$

		addListeners();
	}

	//////////////////////
	// Determine next page
	//////////////////////

	@Override
	public IWizardPage getNextPage() {
		// Each call copies the current field values into the shared state, so the state matches
		// the page as it was when the wizard moved on.
		recordState();
		return ((RegistrationWizard)wizard).directRegistrationPage;
	}

	//////////////////////
	// Can we advance?
	//////////////////////
	public boolean canFlipToNextPage() {
		// Trace: proxy on, host filled and port empty gives false at the next check; proxy on with
		// host and port, authentication on and user name empty gives false; proxy off gives true
		// whatever the fields hold.
		if (!chkUseProxy.getSelection())
			chkUseAuthentication.setSelection(false);
		if (chkUseProxy.getSelection() && (txtHost.getText().equals("") || txtPort.getText().equals(""))) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		if (chkUseProxy.getSelection() && chkUseAuthentication.getSelection() && txtUserName.getText().equals("")) //$NON-NLS-1$
			return false;
		return true;
	}

	//////////////////////////
	// Update the "Next" button
	//////////////////////////

	private void update() {
		// updateButtons makes the container ask the current page's canFlipToNextPage again,
		// enabling or disabling Next.
		wizard.getContainer().updateButtons();
	}

	//////////////////////////
	// Add various Listeners to form field items
	//////////////////////////

	private void addListeners() {
		chkUseProxy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Enable states and any clearing happen before update, so the check sees the
				// fields as they now are.
				setUseProxyState(chkUseProxy.getSelection());
				update();
			}
		});
		chkUseAuthentication.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setUseAuthenticationState(chkUseAuthentication.getSelection());
				update();
			}
		});

		txtHost.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event evt) {
				update();
			}
		});

		txtPort.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event evt) {
				update();
			}
		});

		txtUserName.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event evt) {
				update();
			}
		});

	}

	//////////////////////////
	// Record the state of this page
	//////////////////////////

	private boolean recordState() {
		// With the proxy off, only host and port are reset to empty; this branch writes no user
		// name or password to the state.
		if (chkUseProxy.getSelection()) {
			((RegistrationWizard)wizard).state.setProxyHost(txtHost.getText());
			((RegistrationWizard)wizard).state.setProxyPort(txtPort.getText());
			if (chkUseAuthentication.getSelection()) {
				((RegistrationWizard)wizard).state.setProxyUserName(txtUserName.getText());
				((RegistrationWizard)wizard).state.setProxyPassword(txtPassword.getText());
			}
			else {
				((RegistrationWizard)wizard).state.setProxyUserName(""); //$NON-NLS-1$
				((RegistrationWizard)wizard).state.setProxyPassword(""); //$NON-NLS-1$
			}
		}
		else {
			((RegistrationWizard)wizard).state.setProxyHost(""); //$NON-NLS-1$
			((RegistrationWizard)wizard).state.setProxyPort(""); //$NON-NLS-1$
		}
		// Always true; getNextPage ignores the result.
		return true;
	}

	//////////////////////////
	// Various private helper methods
	//////////////////////////

	private void setUseProxyState(boolean isEnabled) {
		lblHost.setEnabled(isEnabled);
		txtHost.setEnabled(isEnabled);
		lblPort.setEnabled(isEnabled);
		txtPort.setEnabled(isEnabled);
		chkUseAuthentication.setEnabled(isEnabled);
		// Credential fields stay enabled only when the proxy is on and the authentication box is
		// checked.
		setUseAuthenticationState(isEnabled && chkUseAuthentication.getSelection());
		if (!isEnabled) {
			// SWT raises Modify on setText, so the host and port listeners call update as the
			// fields are cleared.
			txtHost.setText(""); //$NON-NLS-1$
			txtPort.setText(""); //$NON-NLS-1$
		}
	}

	private void setUseAuthenticationState(boolean isEnabled) {
		lblUserName.setEnabled(isEnabled);
		txtUserName.setEnabled(isEnabled);
		lblPassword.setEnabled(isEnabled);
		txtPassword.setEnabled(isEnabled);
		if (!isEnabled) {
			txtUserName.setText(""); //$NON-NLS-1$
			txtPassword.setText(""); //$NON-NLS-1$
		}
	}
}
