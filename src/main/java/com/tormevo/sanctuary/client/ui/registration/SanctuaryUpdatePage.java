/*
 * Shows the license updates the controller found. Each non-null session's update preview is
 * numbered into one text block, and that block is shown as a label in a scrolled two-column page.
 * validate has no input to check; it always clears the error and enables the LICENSE_ID button.
 * Building the contents ends by setting the controller's current action to the search state.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SanctuaryUpdatePage extends BaseLicenseWizardPage {

	public static final int LOGIN_TEXT_ID = 1;
	// Data objects
	private ISanctUiLogger uiLogger;
	private IUiStateManager stateManager;

	// UI Components.
	private Composite pageComposite;

	private final static String SEARCH_INSTRUCTION_LABEL = Messages.SanctuaryUpdatePage_AVAILABLE_LICENSE_UPDATES ;
	/**
	 * The "{0}" pattern formats the buffer through its toString.
	 */
	private final static MessageFormat MF_PREVIEW_DESC = new MessageFormat("{0}");


	public SanctuaryUpdatePage(String pagename,
			ILicenseWizardController controller, ISanctUiLogger uiLogger, IUiStateManager stateManager) {
		super(pagename, controller);
		this.uiLogger = uiLogger;
		this.stateManager = stateManager;
	}

    public void createContents(Composite parent) {
    	 ILicenseUpdateResponse response = controller.getLicenseUpdateSession();
    	 StringBuffer preview = new StringBuffer();
    	 ILicenseUpdateSession[] sessions = response.getSessions();
    	 // Numbering counts only non-null sessions. For sessions [a, null, b], the preview reads
    	 // "1. " plus a's preview and then "2. " plus b's preview, each line ending in CRLF.
    	 int index = 1;
		for ( ILicenseUpdateSession session : sessions) {
			if (session != null) {
				preview.append(index).append(". ").append(session.getUpdatePreview()).append("\r\n");
				index++;
			}
		}

		ScrolledComposite sc = createScrolledComposite(parent);
		// The page has two columns; the description and preview composites each span both.
		pageComposite = createComposite(sc, 2, 1, true);
		sc.setContent(pageComposite);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);

		Composite descComposite = createComposite(pageComposite, 1, 2, true);
		createLabel(descComposite, SEARCH_INSTRUCTION_LABEL, 1);

		if (preview != null) {
			Composite c = createComposite(pageComposite, 2 , 2, false);
			// update previews
			if (preview != null) {
				createLabel(c, MF_PREVIEW_DESC.format(new Object[]{preview}), 2,
						DEFAULT_INDENT);
			}
		}
		// The minimum size is taken after the contents exist, so scrolling covers the whole
		// preview.
		Point size = pageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		sc.setMinSize(size);
		initializeControls();
    }

    public void validate(int groupId, int typeText) {
    	uiLogger.setErrorMessage(null);
		stateManager.setButtonEnablement(ILicenseWizardController.LICENSE_ID, true);
    }

	public Control getControl() {
		return pageComposite;
	}

	// 3: search for update action
	private void initializeControls() {
		controller.setCurrentAction(IUiStateManager.BTN_STATE_SEARCH);
	}

}
