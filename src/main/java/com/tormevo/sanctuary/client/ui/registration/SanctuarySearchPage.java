/*
 * Builds a scrolled page that starts a license update search. It shows an instruction line, the
 * package name when one is known, and the login credential, or a field to type one, when no
 * license server is used. It also shows a checkbox for searching in the background. Each edit of
 * the login field calls validate, which passes the trimmed login to the controller and sets the
 * error message and the LICENSE_ID button through uiLogger and stateManager. Toggling the checkbox
 * goes straight to controller.setSearchableInBackground. Building the contents also sets the
 * controller's current action to the search state.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.wizard.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class SanctuarySearchPage extends BaseLicenseWizardPage {

	// Constraints
    private static final int LOGIN_LENGTH = 25;
    /**
     * Key under which each listened widget stores its group id via setData; the modify listener
     * reads it back from the event source.
     */
    private final static String TYPE_KEY = "type-key";

	public static final int LOGIN_TEXT_ID = 1;

	// Data objects
	private ISanctUiLogger uiLogger;
	private IUiStateManager stateManager;

	// UI Components.
	private Composite pageComposite;
	private Text loginText;
	private ModifyListener modifyListener;
	private Button bgCheckBox;
	private SelectionAdapter selectionAdapter;

	private final static String SEARCH_INSTRUCTION_LABEL = Messages.SanctuarySearchPage_SEARCH_FOR_UPDATES ;
	private static final MessageFormat MF_PACKAGE_DESC = new MessageFormat(Messages.SanctuarySearchPage_PRODUCT_NAME);
	private static final MessageFormat MF_USER_DESC = new MessageFormat(Messages.SanctuarySearchPage_CG_DN_LOGIN);
	private final static String SEARCH_IN_BACKGROUND = Messages.SanctuarySearchPage_AUTOMATICALLY_FIND_UPDATES ;


	public SanctuarySearchPage(String pagename,
			ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager stateManager) {
		super(pagename, controller);
		this.uiLogger = uiLogger;
		this.stateManager = stateManager;
	}

    public void createContents(Composite parent) {
    	String packageName = controller.getRegistrationStateManager().getPackageName();

		final ScrolledComposite sc = createScrolledComposite(parent);
		// getControl returns this composite, so it is null until createContents has run.
		pageComposite = createComposite(sc, 1, 1, true);
		sc.setContent(pageComposite);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		Composite descComposite = createComposite(pageComposite, 1, 1, true);
		createLabel(descComposite, SEARCH_INSTRUCTION_LABEL, 1);

		Composite c = createComposite(pageComposite, 2, 1, false);
		// package
		if (packageName != null) {
			createLabel(c, MF_PACKAGE_DESC.format(new Object[]{packageName}), 2,
					DEFAULT_INDENT);

		}
		// login
		if (!controller.usingLicenseServer()) {

			String userName = controller.getLoginCredential();
			// A stored non-empty credential is shown read-only across both columns. Otherwise the
			// label takes one column and a text field the other, and this is the only place
			// loginText is created.
			if (userName != null && !"".equals(userName)) {
				createLabel(c, MF_USER_DESC.format(new Object[]{userName}), 2,
						DEFAULT_INDENT);
			}
			else {
				createLabel(c, MF_USER_DESC.format(new Object[]{""}), 1,
						DEFAULT_INDENT);
		        loginText = createText(c, "", 1);
			}
		}

		// seperator
		createSeperator(pageComposite, 2);

		// background search
		bgCheckBox = createCheckBoxButton(pageComposite, SEARCH_IN_BACKGROUND, 2, false);
		// Group id 4 is stored on the checkbox, but its selection handler does not read it.
		this.addButtonControlListener(bgCheckBox, 4);

		// The minimum size is computed after all children exist, so the scrolled composite shows
		// scrollbars when its viewport is smaller than the page.
		Point size = pageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sc.setMinSize(size);

		// The listener is attached only when the login field was created.
		if (loginText != null) {
			addTextControlListener(loginText, 4);
		}
		initializeControls();
    }

    /**
     * Both arguments are ignored. Without a login field the error is cleared and LICENSE_ID is
     * enabled. With one, an entry such as "  bob " sends "bob" to the controller and enables the
     * button, while an all-blank entry sets the error and disables it.
     */
    public void validate(int groupId, int typeText) {
    	boolean ok = true;
    	if (loginText != null) {
        	String login = loginText.getText().trim();
        	if (login != null && !"".equals(login.trim())) {
        		setLoginCredential(login);
        		ok = true;
        	}
        	else {
        		uiLogger.setErrorMessage(Messages.SanctuaryRegistrationPage_VALID_CG_ACCOUNT_ERROR );
        		stateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, false);
        		ok = false;
        	}
    	}
    	if (ok) {
    		uiLogger.setErrorMessage(null);
    		stateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, true);
    	}
    }

    private void setLoginCredential(String login) {
    	// The credential is only pushed to the controller when no license server is used, the same
    	// condition that decides whether the login row appears.
    	if (login != null && controller != null && !controller.usingLicenseServer()) {
    		controller.setLoginCredential(login);
    	}
    }

	public Control getControl() {
		return pageComposite;
	}

	// 3: search for update action
	private void initializeControls() {
		controller.setCurrentAction(IUiStateManager.BTN_STATE_SEARCH);
	}


	private void addTextControlListener(Text t, final int groupId) {
		if (t != null && !t.isDisposed()) {
			// Any earlier listener is removed before a new one replaces it, so a repeated call
			// does not make one edit validate twice.
			if (modifyListener != null) {
				t.removeModifyListener(modifyListener);
			}
	        t.setData(TYPE_KEY, new Integer(groupId));
	        modifyListener = new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					Text eventText = (Text)e.getSource();
					if (eventText != null && !eventText.isDisposed()) {
						// The group id stored under TYPE_KEY becomes groupId; -1 is passed as
						// typeText.
						int type = ((Integer)(eventText.getData(TYPE_KEY))).intValue();
						validate(type, -1);
					}
				}
	         };
			 t.addModifyListener(modifyListener);
		}
     }
	private void addButtonControlListener(Button b, final int groupId) {
		if (b != null && !b.isDisposed()) {
			// As with the text listener, the previous adapter is removed so a repeated call leaves
			// one handler.
			if (selectionAdapter != null) {
			    b.removeSelectionListener(selectionAdapter);
			}
		   	b.setData(TYPE_KEY, new Integer(groupId));
		    selectionAdapter = new SelectionAdapter() {

		    	public void widgetSelected(SelectionEvent e) {
		    		Button eventCheck = (Button)e.getSource();
		    		if (eventCheck != null) {
		    			controller.setSearchableInBackground(eventCheck.getSelection());
		    		}
		        }
		    };
		    b.addSelectionListener(selectionAdapter);
		}
	}


}
