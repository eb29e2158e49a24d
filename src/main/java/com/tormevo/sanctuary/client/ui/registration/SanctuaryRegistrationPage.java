package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.wizard.ExternalMessages;
import com.tormevo.sanctuary.client.ui.wizard.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Registration wizard page.  Offers two ways of registering:
 * 1.  Register online using a serial number, registration code and developer network account.
 * 2.  Import an activation file.
 */
public class SanctuaryRegistrationPage extends BaseLicenseWizardPage {
	
	/**
	 * Query parameter name for the caller ids in the no-serial registration URL.
	 */
	private static final String callerPid = "callerpid=";
	
	/** Page title */
	public static final String pageTitle = Messages.WelcomePage_welome_title;
	
	/** Page description */
	public static final String pageDesc = Messages.WelcomePage_select_reg_method_desc;

	/** Initial page message text */
	public static final String pageMsg = Messages.WelcomePage_ChoiceText1;
	
	/** Text used for a single product */
	public static final String productMsgOne = Messages.WelcomePage_ChoiceText2;
	
	/** Text used for multiple products */
	public static final String productMsgMulti = Messages.WelcomePage_ChoiceText3;
	
	/** The NLS version of the ChoiceText4 string */
	public static final String lblSelectionGroup = Messages.WelcomePage_ChoiceText4;
	
	/** The NLS version of the serial number label */
	public static final String lblSerial = Messages.WelcomePage_have_serial_number_label;
	
	/** The NLS version of the activation file label */
	public static final String lblLicense = Messages.WelcomePage_have_activation_file;
	
	/** The NLS version of the register later label */
	public static final String lblLater = Messages.WelcomePage_register_later;
	
	/** The NLS version of the have serial comment */
	public static final String lblSerialComment = Messages.WelcomePage_labelHaveSerial;
	
	/** The NLS version of the have license comment */
	public static final String lblLicenseComment = Messages.WelcomePage_labelHaveLicense;
	
	/** The NLS version of the register later comment */
	public static final String lblLaterComment = Messages.WelcomePage_labelLater;
	
	/** The NLS version of the registration code */
	public static final String lblRegCode = Messages.SanctuaryRegistrationPage_REG_CODE ;
	
	/** The URL used for creating an EDN account */
	public static final String ACCOUNT_CREATE_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_ACCOUNT_CREATE_URL"); //$NON-NLS-1$

	/** The URL used for finding and e-mailing an EDN account password */
	public static final String PASSWORD_FIND_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_PASSWORD_FIND_URL"); //$NON-NLS-1$

	/** The URL used to request a serial trial online */
	public static final String TRIAL_SERIAL_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_TRIAL_SERIAL_URL"); //$NON-NLS-1$
	
	/** The URL used to redirect the user to a web browser for web/reg code registration */
	public static final String WEB_REG_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_WEB_REG_URL"); //$NON-NLS-1$

	/** The URL used for no-serial registration */
	public static final String NO_SERIAL_WEB_REG_URL = ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_NO_SERIAL_WEB_REG_URL"); //$NON-NLS-1$

	/** URL query delimiter */
	public static final String WEB_QUERY_DELIM = "?";
	
	/** URL query parameter delimiter */
	public static final String WEB_QUERY_PARAM_DELIM = "&";
	
	/** Serial number URL parameter */
	public static final String WEB_REG_PARAM = "serial=";	
	
	/** Serial number details URL parameter */
	public static final String SERIAL_DETAILS_PARAM = "viewType";
	
	/** The NLS version of the dialog title that appears when a user selects "Browse"
	 *  to pick an activation file. */
	public static final String dlgTitle = Messages.SanctuaryRegistrationPage_IMPORT_ACTIVATION_FILE;

	/** Variables used for the activation file selection dialog */
	public static final String[] dlgFilterExts = {"*.slip;*.txt;*.eml", "*.*"};

	/** Activation file types string */
	public static final String TORMEVO_ACTIVATION_FILE_STRING = Messages.SanctuaryRegistrationPage_TORMEVO_ACTIVATION_FILES;	
	
	/** All files label string */
	public static final String ALL_FILES_STR = Messages.SanctuaryRegistrationPage_ALL_FILES;
	
	/**  The NLS version of the dialog filter names that appears when a user selects "Browse"
     *   to pick an activation file. */
	public static final String[] dlgFilterNames = {TORMEVO_ACTIVATION_FILE_STRING + " (*.slip, *.txt, *.eml)", ALL_FILES_STR};
	
	/** The warning that is visible when no grace period is left for the entered serial number */
	public static final String REGISTRATION_NO_GRACE_WARNING =  Messages.SanctuaryRegistrationPage_REGISTER_TO_ACTIVATE_WARNING;

	/** The button label for the snDetails button **/
	public static final String SERIAL_DETAILS_BTN_LABEL = Messages.SanctuaryRegistrationPage_Details;
	
	/** The page title for the serial number details page. */
	public static final String SERIAL_DETAILS_PAGE = Messages.SanctuaryRegistrationPage_ViewSerialNumberDetails;
	
	/** The page description for the serial number details page. */
	public static final String SERIAL_DETAILS_DESC = Messages.SanctuaryRegistrationPage_SerialNumberDetails;
	
	/** Maximum lengths of the password and login name fields. **/ 
	private static final int PASSWORD_LENGTH = 50;
	private static final int LOGIN_LENGTH = 50;
	
	/**
	 * Text limit of the activation file path field.
	 */
	private static final int FILE_LENGTH = 1000;
	
	/** The length of a serial number. */
	private static final int SERIAL_NUMBER_LENGTH = 23;
	
	/** Total number of available registration options available. */
	public static final int TOTAL_REGISTRATION_OPTIONS = 2;

	/**
	 * Platform line separator, used to split the grace period message over two lines.
	 */
	private static String newLine = System.getProperty("line.separator");
	
	/** The Grace Period status message label, used in 2 places */
	private static final MessageFormat MF_GRACE_PERIOD = new MessageFormat(Messages.SanctuaryRegistrationPage_REG_LATER +
			Messages.SanctuaryRegistrationPage_DAYS_LEFT_MSG
			+ newLine + Messages.SanctuaryRegistrationPage_DAYS_LEFT_2);

	private Text		serialText;
	private Text		loginText;
	private Text		passwordText;
	private Text		activationFileText;
	private Text		regKeyText;

	private Label		serialLabel;
	private Label		loginLabel;
	private Label		passwordLabel;
	private Label		activationFileLabel;
	private Label		gracePeriodLabel;
	private Label		tormevoAccountLabel;
	private Label		regKeyLabel;

	private Button		browseBtn;
	private Button		onlineRadio;
	private Button		actFileRadio;
	private Button		snDetailsBtn;

	private Link		createAccountLink;
	private Link		emailPasswordLink;
	private Link		webRegistrationLink;
	private Link 		supportLink;
	private Link		privacyLink;
	private Link		trialSerialLink;	
	
	private Listener	webRegistrationListener;
		
	private Composite   pageComposite;
	private String      trialURL;
	
	private ISanctUiLogger uiLogger;
	
	private IUiStateManager uiStateManager;
	
	// Keys to look for on the controls to determine what type of
	// control has been sent into the event handler
	private static final String TYPE_KEY = "type-key"; //$NON-NLS-1$
	/**
	 * Key for the validation type stored on text fields: 1 validates the serial or file, 2 only
	 * the account fields.
	 */
	private static final String VALIDATION_KEY = "text-key"; //$NON-NLS-1$
	/**
	 * Button kinds stored under TYPE_KEY; they share TYPE_KEY with group ids but are read only by
	 * the button listener.
	 */
	private static final int DETAILS_BTN_TYPE = 1;
	private static final int BROWSE_BTN_TYPE = 2;
	
	/** Initial path used to look for an activation file.  Starts out as null
	 *  and gets updated to be whatever the last path was that the user visited. */
	private String lastPath;

	/**
	 * Joins the dialog's directory and file name into the activation file path.
	 */
	private String fileSep =System.getProperty("file.separator"); //$NON-NLS-1$
	
	/**
	 * @param pagename
	 */
	public SanctuaryRegistrationPage(String pagename, ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager uiStateManager) {
		super(pagename, controller);
		this.uiLogger = uiLogger;
		this.uiStateManager = uiStateManager;
	}

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.ui.registration.BaseLicenseWizardPage#getControl()
	 */
	public Control getControl() {
		return pageComposite;
	}

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.ui.registration.BaseLicenseWizardPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public void createContents(Composite parent) {
        SerialNumber[] set = controller.getRegistrationStateManager().getSerialSet();
        String[] serials = null;
        List l = null;
        if(set != null) {
        	l = new ArrayList(3);
        	for (int i=0; i < set.length; i++) {
                l.add(set[i].getSerial());
			}
        }
        if(l != null)
            serials = (String[])l.toArray(new String[l.size()]);
      
		ScrolledComposite sc = createScrolledComposite(parent);
		
		pageComposite = createComposite (sc, 2 , 1, true);

		sc.setContent(pageComposite);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		
		// Add a simple label informing the user they need to select a registration option
		createLabel(pageComposite, Messages.SanctuaryRegistrationPage_SELECT_ONE_OF_FOLLOWING, 1);		
		
		Group onlineGroup = createGroup(pageComposite, "", 1, 2, true);
		// The two radios sit in different groups, so SWT does not make them exclusive by itself;
		// the radio listener sets both selections explicitly.
		onlineRadio = createRadioButton(onlineGroup, Messages.SanctuaryRegistrationPage_REGISTER_NOW, 1, true);
		
		// Create the contents of the online group 
		final int colspan = 4;
		Composite snComposite = createComposite(onlineGroup, colspan, 1, false);
		int indent = DEFAULT_INDENT;
		serialLabel = createLabel(snComposite, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER, 1, indent);
		// The text spans colspan - 2 so that label (1), text (2) and details button (1) together
		// fill the four columns of snComposite.
		serialText = createText(snComposite, "", colspan - 2, indent);
		serialText.setTextLimit(SERIAL_NUMBER_LENGTH);
		serialText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Upper-cases every insertion, typed or pasted, before it reaches the field, so
				// serial lookups and the built URLs always see upper case.
				e.text = e.text.toUpperCase();
			}
		});
		snDetailsBtn = createPushButton(snComposite, SERIAL_DETAILS_BTN_LABEL, 1);
		regKeyLabel = createLabel(snComposite, lblRegCode, 1, indent);
		// The registration code shown here is the license manager's session id; the same id is
		// appended to every web registration URL built on this page.
		String regKey = Integer.toString(controller.getLicenseManager().getSessionId());
		regKeyText = createText(snComposite, regKey, colspan - 1, indent);
        regKeyText.setEditable(false);
		// A non-empty "TrialLink" property overrides the trial link; a null or empty one falls
		// back to TRIAL_SERIAL_URL.
		trialURL =  SanctLicenseController.getInstance().getLicenseRegstrationProperty("TrialLink");
		if(trialURL == null || trialURL.equals("")) {
			trialURL = TRIAL_SERIAL_URL;
		}
		trialSerialLink = createHtmlLink(snComposite, trialURL, Messages.SanctuaryRegistrationPage_TRIAL_SERIAL_NUMBER, colspan, SWT.BEGINNING);
        // The label is created with a zero-day text, then setGracePeriodLabelText replaces or
        // hides it; it must run after serialText exists because it reads that field.
        gracePeriodLabel = createLabel(snComposite, MF_GRACE_PERIOD.format(new Object[] { Integer.valueOf(0) }), colspan, indent);
        setGracePeriodLabelText();
		createSeperator(snComposite, colspan);
		createSeperatorLine(snComposite, colspan);
		tormevoAccountLabel = createLabel(snComposite, Messages.SanctuaryRegistrationPage_TORMEVO_DEV_NETWORK_ACCOUNT, colspan, indent);
		loginLabel = createLabel(snComposite, Messages.SanctuaryRegistrationPage_LOGIN_NAME, 1, indent);
		loginText = createText(snComposite, "", colspan - 1, indent);
		loginText.setTextLimit(LOGIN_LENGTH);
		passwordLabel = createLabel(snComposite, Messages.SanctuaryRegistrationPage_PASSWORD, 1, indent);
		passwordText = createPasswordText(snComposite, "", colspan - 1, indent);
		passwordText.setTextLimit(PASSWORD_LENGTH);
		createAccountLink = createHtmlLink(snComposite, ACCOUNT_CREATE_URL, Messages.SanctuaryRegistrationPage_NEW_ACCOUNT_LABEL, colspan, SWT.END);
		emailPasswordLink = createHtmlLink(snComposite, PASSWORD_FIND_URL, Messages.SanctuaryRegistrationPage_FORGOT_PWD_LABEL,  colspan, SWT.END);
		
		webRegistrationLink = createHtmlLink(snComposite, ExternalMessages.getLicensingUrl("SanctuaryRegistrationPage_WEB_REGISTRATION_URL"), Messages.SanctuaryRegistrationPage_WEB_REGISTRATION_LINK, colspan, SWT.END); 
 

		// Create the contents of the activation file group
		Group activationGroup = createGroup(pageComposite, "", 1, 2, true);
		actFileRadio = createRadioButton(activationGroup, Messages.SanctuaryRegistrationPage_ACT_RADIO_LABEL, 1, false);
		Composite actComposite = createComposite(activationGroup, colspan, 1, false);
		activationFileLabel = createLabel(actComposite, Messages.SanctuaryRegistrationPage_ACT_FILE_PATH_LABEL, colspan, indent);
		activationFileText = createText(actComposite, "", colspan - 1, indent);
		activationFileText.setTextLimit(FILE_LENGTH);
		browseBtn = createPushButton(actComposite, Messages.SanctuaryRegistrationPage_BROWSE, 1);

		// Measured only after every child exists, so the scrolled composite's minimum size covers
		// the whole page and scroll bars appear below it.
		Point size = pageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sc.setMinSize(size);
		
		// Add in the controls
		addRadioControlListener(onlineRadio, 1);	
		addRadioControlListener(actFileRadio, 2);

		addLinkControlListener(trialSerialLink, "Need a Trial serial number?", trialURL, false);
		addLinkControlListener(emailPasswordLink, "Acme email password website", PASSWORD_FIND_URL, false);
		addLinkControlListener(createAccountLink, "Acme account creation website", ACCOUNT_CREATE_URL, false);
		initializeWebRegLink();
		
        addTextControlListener(serialText, 1, 1);
        addTextControlListener(loginText, 1, 2);
        addTextControlListener(passwordText, 1, 2);
        addTextControlListener(activationFileText, 2, 1);
		
        // Tag the buttons so that the shared listener can tell them apart on selection
        browseBtn.setData(TYPE_KEY, Integer.valueOf(BROWSE_BTN_TYPE));
        addButtonControlListener(browseBtn); 
        
        snDetailsBtn.setData(TYPE_KEY, Integer.valueOf(DETAILS_BTN_TYPE));
        addButtonControlListener(snDetailsBtn); 
		// Must run after the text listeners are added: its setText calls fire modify events, so a
		// prefilled login or serial is validated at once.
		initializeControls();
	}

    private void setGracePeriodLabelText() {
    	// Also called from validate, which can run while the page is being torn down, so disposed
    	// widgets end the update quietly.
    	if(gracePeriodLabel.isDisposed() || serialText.isDisposed())
    		return;
        // Show how many days are left in the grace period, or a warning
        // when none are left for the entered serial number
        if (controller.isGracePeriodEnabled()) {
            int gracePeriod = controller.getActiveGracePeriod();
            gracePeriodLabel.setText(MF_GRACE_PERIOD.format(new Object[] { Integer.valueOf(gracePeriod) }));
            gracePeriodLabel.setVisible(true);
        } else {
        	int gracePeriod = controller.getGracePeriod(serialText.getText());
            // With no active grace period: an empty serial or a negative count hides the label,
            // zero shows the no-grace warning, and a positive count shows the days left.
            if (gracePeriod < 0 ||  serialText.getText().equals("")) {
                gracePeriodLabel.setText("");
                gracePeriodLabel.setVisible(false);
            } else if (gracePeriod > 0) {
                gracePeriodLabel.setText(MF_GRACE_PERIOD.format(new Object[] { Integer.valueOf(gracePeriod) }));
                gracePeriodLabel.setVisible(true);
            } else {
                gracePeriodLabel.setText(REGISTRATION_NO_GRACE_WARNING);
                gracePeriodLabel.setVisible(true);
            }
        }
        // Label text and visibility change its size, so the page is laid out again.
        if(!pageComposite.isDisposed())
        	pageComposite.layout();
    }

    /**
     * Points the web registration link at the no-serial registration URL,
     * carrying the session id and caller ids.
     */
    private void initializeWebRegLink() {
    	if(controller == null)
    		return;
    	// The session id is appended straight to NO_SERIAL_WEB_REG_URL, so that URL must end where
    	// the id belongs; caller ids follow as "&callerpid=<ids>".
    	StringBuffer url = new StringBuffer(NO_SERIAL_WEB_REG_URL).append(controller.getLicenseManager().getSessionId());
		url.append(WEB_QUERY_PARAM_DELIM).append(callerPid).append(controller.getStateController().getState().getCallerIdsAsString());
        updateLinkControlListener(url.toString());
    }
    
    /**
     * Set up the initial state of the controls 
     */
    private void initializeControls() {
    	final boolean enabled = true;
    	final boolean selected = true;

    	// Prefill the login name
    	String loginName = controller.getLoginCredential();
    	if(loginName != null)
    		loginText.setText(loginName);
    	
    	serialLabel.setEnabled(enabled);
    	serialText.setEnabled(enabled);
    	serialText.setFocus();
    	// The details button starts disabled and is enabled below only when a serial is prefilled.
    	snDetailsBtn.setEnabled(!enabled);
    	loginLabel.setEnabled(enabled);
    	loginText.setEnabled(enabled);
    	passwordLabel.setEnabled(enabled);
    	passwordText.setEnabled(enabled);
    	activationFileLabel.setEnabled(!enabled);
    	activationFileText.setEnabled(!enabled);
    	browseBtn.setEnabled(!enabled);
    	actFileRadio.setSelection(!selected);
    	onlineRadio.setSelection(selected);
    	webRegistrationLink.setVisible(true);
		
        // Attempt to fill in the serial number in the sn field
		String[] serials = controller.getLicenseSuiteIdentifiers();
        String sn = null;
        if (serials != null && serials.length > 0)
            sn = serials[0];
        else
        	sn = controller.getFirstUnregisteredSerial();

    	if(sn != null && !"".equals(sn) && (sn.length() == SERIAL_NUMBER_LENGTH)) {
    		serialText.setText(sn);
    		snDetailsBtn.setEnabled(enabled);
    	} else {
    		// No serial to validate yet: the buttons start as for a short serial, without its message.
    		uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
    		uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, controller.isGracePeriodEnabled());
    	}
    	// Action 0 matches the online default; selecting the activation file radio switches it to
    	// 1.
    	controller.setCurrentAction(IUiStateManager.BTN_STATE_REGISTER);
    }
    
    /**
     * A helper method for adding controls events to buttons.
     * 
     */
    private void addButtonControlListener(final Button b) {
        if (b != null && !b.isDisposed()) {
            SelectionAdapter l = new SelectionAdapter() {
            	public void widgetSelected(SelectionEvent e) {
                	Shell s = null;
                	try {
						// Any failure getting the shell, or a null shell, ends the handler with no
						// action.
						s = getShell();
					} catch (Throwable e1) {
					}
					
					if(s==null) {
						return;
					}
            		
            		int type = ((Integer) b.getData(TYPE_KEY)).intValue();
            		if (type == BROWSE_BTN_TYPE) {
            			FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
            			if (lastPath != null) {
            				fd.setFilterPath(lastPath);
            			}
            			fd.setText(dlgTitle);
            			fd.setFilterExtensions(dlgFilterExts);
            			fd.setFilterNames(dlgFilterNames);

            			// pull the file path out, if selected
            			if (fd.open() != null) {
            				// The chosen path is rebuilt as directory + separator + name, and the
            				// directory is remembered so the next dialog opens there.
            				activationFileText.setText(fd.getFilterPath() + fileSep + fd.getFileName());
            				lastPath = fd.getFilterPath();
            			} 
            		} else if (type == DETAILS_BTN_TYPE){
            			// Builds WEB_REG_URL?serial=<serial>+1+<session id>+<caller
            			// ids>&viewType=1; for session 4711 and caller ids X the query is
            			// "?serial=<serial>+1+4711+X&viewType=1".
            			StringBuffer webRegUrl = new StringBuffer(WEB_REG_URL);
            			webRegUrl.append(WEB_QUERY_DELIM);
            			webRegUrl.append(WEB_REG_PARAM).append(serialText.getText()).append("+1+");
            			webRegUrl.append(controller.getLicenseManager().getSessionId());
           				webRegUrl.append("+").append(controller.getStateController().getState().getCallerIdsAsString());
        				webRegUrl.append(WEB_QUERY_PARAM_DELIM).append(SERIAL_DETAILS_PARAM).append("=").append("1");
        				LaunchBrowserDialog.showLaunchBrowserDialog(s, SanctuaryRegistrationPage.SERIAL_DETAILS_DESC, webRegUrl.toString());
            		}   		
            		
            	}
            };
            b.addSelectionListener(l);
        }
    }
    
    /**
     * A helper method for adding controls events to text fileds.
     * 
     */
    private void addTextControlListener(final Text t, int groupId, int validationType) {
        if (t != null && !t.isDisposed()) {
            // The group id and validation type travel on the widget and are read back on every
            // change, so each field needs both keys set here.
            t.setData(TYPE_KEY, Integer.valueOf(groupId));
            t.setData(VALIDATION_KEY, Integer.valueOf(validationType));

            ModifyListener l = new ModifyListener() {
            	public void modifyText(ModifyEvent e) {
            		Text eventText = (Text) e.getSource();
            		if (eventText != null && !eventText.isDisposed()) {
            			int type = ((Integer) eventText.getData(TYPE_KEY)).intValue();
            			int textType = ((Integer) eventText.getData(VALIDATION_KEY)).intValue();
            			validate(type, textType);
            		}
            	}
            };
            t.addModifyListener(l);
        }
    }
    
    /**
     * A helper method that gets the enablement state of the register later button
     * @return true if enabled, false otherwise
     */
    private boolean getRegisterLaterEnablementState(int errorCode) {
        // Any status other than 301 (the expired-serial case in validate) allows button 1001.
        if (errorCode != 301)
            return true;
        return false;
    }

    /**
     * Button 1000 is allowed on an error status only for 301.
     */
    private boolean getRegisterEnablementState(int errorCode) {
        if (errorCode == 301)
            return true;
        return false;
    }

    /**
     * Validates the user's input, whether entered via the GUI (serial number, login, password) or
     * an imported activation file.  Error messages are reported through the page's UI logger and
     * the finish and register later buttons are enabled accordingly.
     * 
     * @param groupId - 1 for the online registration controls, 2 for the activation file controls.
     * @param validationType - 1 to validate the serial number (or the activation file), 2 to validate
     *                         only the account login and password.
     */
    public void validate(int groupId, int validationType) {
        // validate against the GUI
        if (groupId == 1) { 
            // get the values
            String s = serialText.getText().trim();
            String login = loginText.getText().trim();
            String password = passwordText.getText().trim();

            // validate the serial number, if necessary
            if (validationType == 1) {
                // Anything under 23 characters after trimming is rejected: the accepted
                // identifiers are cleared, which also blocks the account check, and the details
                // button is disabled.
                if (s == null || (s.length() < SERIAL_NUMBER_LENGTH )) {
                    uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_SERIAL_NUMBER_ERROR);
                    uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
                    uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, controller.isGracePeriodEnabled());
                    setGracePeriodLabelText();
                    controller.setLicenseSuiteIdentifiers(null);
                    snDetailsBtn.setEnabled(false);
                    return;
                } else {
                	int statusCode = 0;
                	String errorMsg = null;
                	// 0 is the only accepted status; 301, 5, 7 and 8 have their own messages and
                	// any other code reports an internal error.
                	statusCode = controller.getRegistrationStateManager().getSerialStatus(s);
                    switch (statusCode) {
                    	case 0:
                    		// valid serial
                    		errorMsg = null;
                    		break;
                    	case 301:
                    		errorMsg = Messages.SanctuaryRegistrationPage_ExpiredSerial;
                    		break;
                    	case 5:
                    		errorMsg = Messages.EnterSerialPage_InvalidSerial;
                    		break;
                    	case 7:
                    		errorMsg = Messages.EnterSerialPage_ExistingSerial;
                    		break;
                    	case 8:
                    		errorMsg = Messages.EnterSerialPage_MissingSerial;
                    		break;
                    	default: 
                    		errorMsg = Messages.EnterSerialPage_InternalError;
                            break;
                    }
                    // On any serial error the identifiers are cleared and the method returns, so
                    // the account fields are not checked until the serial passes.
                    if (errorMsg != null) {
                        uiLogger.setErrorMessage(errorMsg);
                        uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, getRegisterEnablementState(statusCode));
                        if (controller.isGracePeriodEnabled()) {
                            uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, getRegisterLaterEnablementState(statusCode));
                            setGracePeriodLabelText();
                        } else
                            uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, false);
                        controller.setLicenseSuiteIdentifiers(null);
                        snDetailsBtn.setEnabled(false);
                        return;
                    }
                    
                    // enable the details button
                    snDetailsBtn.setEnabled(true);
                    
                    // serial is valid, so check the grace period
                    if (!controller.isGracePeriodEnabled() && controller.getGracePeriod(serialText.getText()) <= 0)
                        uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, false);
                    else {
                        // Without an active grace period, button 1001 needs a positive grace count
                        // for this serial; otherwise it follows the status code.
                        uiStateManager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, getRegisterLaterEnablementState(statusCode));
                    }
                    setGracePeriodLabelText();
                    
                    // Update the web link with the serial number information
                    StringBuffer webRegUrl = new StringBuffer();
                    
                    if(s == null || "".equals(s.trim())) {
            			initializeWebRegLink();
                    } else {
                        // Same format as the details URL but without "&viewType=1":
                        // WEB_REG_URL?serial=<serial>+1+<session id>+<caller ids>.
                        webRegUrl.append(WEB_REG_URL).append(WEB_QUERY_DELIM);
                    	webRegUrl.append(WEB_REG_PARAM).append(s).append("+1+");
                    	webRegUrl.append(controller.getLicenseManager().getSessionId());
           				webRegUrl.append("+").append(controller.getStateController().getState().getCallerIdsAsString());
                        updateLinkControlListener(webRegUrl.toString());
                    }
                    
                    String[] serials = { s };
                    // Storing the serial here is what lets isUserAccountValid run; while no
                    // identifiers are stored, the account check never passes.
                    controller.setLicenseSuiteIdentifiers(serials);
                }
            }
            
            // validate the developer network account
			if (isUserAccountValid(groupId, login, password)) {
                // Only a full pass clears the error, enables button 1000 and stores the
                // credentials; on failure isUserAccountValid has already set the message.
                uiLogger.setErrorMessage(null);
                uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, true);
                controller.setLoginCredential(login);
                controller.setPassword(password);
            }
        }
        // validate the activation file group
        else if (groupId == 2) { 
            // Get the values and verify that they aren't null or empty strings
            String filePath = activationFileText.getText().trim();
            if (filePath == null || "".equals(filePath)) {
                uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_SPECIFY_VALID_FILE);
                uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
            } else {
                File f = new File(filePath);
                // Button 1000 needs an existing file; the name check below may disable it again.
                uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, f.exists());
            	if (!f.exists()) {
                    uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_FILE_DNE);
                    controller.setActivationFileName(null);
                } else {
                	// verify that the file is a .slip file or a reg*.txt file
                	if(f.getName().endsWith(".slip") ||
                		(f.getName().startsWith("reg") && f.getName().endsWith(".txt"))) {
                      	// clear the error message
                        uiLogger.setErrorMessage(null);
                        // The name check is case sensitive: "x.slip" and "reg01.txt" pass,
                        // "X.SLIP" and "notes.txt" do not.
                        controller.setActivationFileName(filePath);
                	} else {
                		// set an error message
                        uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_INVALID_ACT_FILE);
                		controller.setActivationFileName(null);
                		uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
                	}
                }
            }
        }
    }   
    
    /**
     * Determines if the user has specified a valid developer network account and password for registration.
     * 
     * @param groupID
     * @param login
     * @param password
     * @return true if the login is set and the password has at least 4 characters
     */
    private boolean isUserAccountValid(int groupID, String login, String password) {
		boolean valid = false;
		
		// Only checked once a serial number has been accepted
		if (groupID == 1 && controller.getLicenseSuiteIdentifiers() != null) {
			// The password was trimmed by the caller, so it needs at least 4 characters besides
			// surrounding spaces; an empty login is reported before the password.
			if (login == null || "".equals(login)) {
				uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_VALID_CG_ACCOUNT_ERROR);
				uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
			} else if (password == null || "".equals(password) || password.length() < 4) {
				uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_PLEASE_SPECIFY_PWD + Messages.SanctuaryRegistrationPage_DN_PWD_VALIDATION); //$NON-NLS-1$
				uiStateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
			} else
				valid = true;
		}
		
		return valid;
    }    	
    
    /**
     * A helper method for adding controls events to radio buttons.
     * 
     */
    private void addRadioControlListener(Button r, final int controlId) {
        if (r != null && !r.isDisposed()) {
            r.setData(TYPE_KEY, Integer.valueOf(controlId));
            // The state manager is captured once and null-checked before each use in the handler.
            final IUiStateManager mgr = uiStateManager;
            SelectionAdapter sa = new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    Button b = (Button) e.getSource();
                    if (b != null && !b.isDisposed()) {
                        // TYPE_KEY holds 1 for the online radio and 2 for the activation file
                        // radio; every control toggled below is checked for disposal first.
                        int type = ((Integer) b.getData(TYPE_KEY)).intValue();

                        // online
                        if (!serialLabel.isDisposed())
                        	serialLabel.setEnabled(type == 1);
                        if (!serialText.isDisposed())
                        	serialText.setEnabled(type == 1);

                        if (!tormevoAccountLabel.isDisposed())
                        	tormevoAccountLabel.setEnabled(type == 1);
                        if (!loginLabel.isDisposed())
                        	loginLabel.setEnabled(type == 1);
                        if (!loginText.isDisposed())
                        	loginText.setEnabled(type == 1);
                        if (!passwordLabel.isDisposed())
                        	passwordLabel.setEnabled(type == 1);
                        if (!passwordText.isDisposed())
                        	passwordText.setEnabled(type == 1);
                        if (!createAccountLink.isDisposed())
                        	createAccountLink.setEnabled(type == 1);
                        if (!emailPasswordLink.isDisposed())
                        	emailPasswordLink.setEnabled(type == 1);

                        if (!trialSerialLink.isDisposed())
                        	trialSerialLink.setEnabled(type == 1);
                        
                        // activation file
                        if (!activationFileLabel.isDisposed())
                        	activationFileLabel.setEnabled(type == 2);
                        if (!activationFileText.isDisposed())
                        	activationFileText.setEnabled(type == 2);
                        if (!browseBtn.isDisposed())
                        	browseBtn.setEnabled(type == 2);
                        
                        // Both radios are set explicitly because they are in separate groups and
                        // SWT does not clear the other one.
                        if (!actFileRadio.isDisposed())
                        	actFileRadio.setSelection(type == 2);
                        if (!onlineRadio.isDisposed())
                        	onlineRadio.setSelection(type == 1);
                        
                        if (type == 1) {
                        	if (!serialText.isDisposed())
                        		serialText.setFocus();
                            controller.setRegistrationMethod(1);
                            controller.setActivationFileName(null);
                            controller.setCurrentAction(IUiStateManager.BTN_STATE_REGISTER);
                            if (!webRegistrationLink.isDisposed())
                            	webRegistrationLink.setEnabled(true);
                            if (mgr != null)
                                mgr.setButtonText(ILicenseWizardController.LICENSE_ID, Messages.SanctuaryRegistrationPage_REGISTER);
                        } else if (type == 2) {
                        	if (!browseBtn.isDisposed())
                        		browseBtn.setFocus();
                            controller.setRegistrationMethod(2);
                            	// Switching to the activation file drops the serial and
                            	// credentials, so a later switch back must pass validation again
                            	// before they are stored.
                            	controller.setLicenseSuiteIdentifiers(null);
                                controller.setLoginCredential(null);
                                controller.setPassword(null);
                            controller.setCurrentAction(IUiStateManager.BTN_STATE_IMPORT);
                            if (!webRegistrationLink.isDisposed())
                            	webRegistrationLink.setEnabled(false);
                            if (mgr != null)
                                mgr.setButtonText(ILicenseWizardController.LICENSE_ID, Messages.SanctuaryRegistrationPage_IMPORT);
                            uiLogger.setErrorMessage(null);
                        }
                        
                        // Re-validates the newly selected group so the buttons and message match
                        // it right away.
                        validate(type, 1);
                    }
                }
            };
            r.addSelectionListener(sa);
        }
    }
    
	/**
	 * Link ids run 1 to 6; any other id returns null.
	 */
	public Link getLink(int linkId) {
		if (linkId == LicensingUiConstants.WEB_REGISTRATION_LINK_ID)
			return webRegistrationLink;
		if (linkId == LicensingUiConstants.CREATE_ACCOUNT_LINK_ID)
			return createAccountLink;
		if (linkId == LicensingUiConstants.EMAIL_PASSWORD_LINK_ID)
			return emailPasswordLink;
		if (linkId == LicensingUiConstants.PRIVACY_LINK_ID)
			return privacyLink;
		if (linkId == LicensingUiConstants.SUPPORT_LINK_ID)
			return supportLink;
		if (linkId == LicensingUiConstants.TRIAL_SERIAL_ID)
			return trialSerialLink;
		return null;
	}

    public void updateLinkControlListener(String url) {
        // The old listener is removed before a new one is added so a click opens only the latest
        // URL; if the link is disposed the old listener stays and nothing is added.
        if (webRegistrationListener != null && webRegistrationLink != null && !webRegistrationLink.isDisposed()) {
        	webRegistrationLink.removeListener(SWT.Selection, webRegistrationListener);
        	webRegistrationListener = null;
        }
    	if (webRegistrationListener == null)
    		webRegistrationListener = addLinkControlListener(webRegistrationLink, Messages.SanctuaryRegistrationPage_TORMEVO_WEB_REG, url, true);		
    }
}
