/*
 * Runs direct registration on a background thread when the page is shown and reports its progress
 * through a label and a progress bar. setVisible starts a ConnectingAction, which moves the status
 * through begin and registering with 1.5 second pauses, calls doRegister on the wizard's shared
 * state, and ends in success, failure or missing data. Every widget change is sent through
 * display.syncExec, so updateStatus runs on the UI thread. updateStatus stores the status, updates
 * the widgets and the wizard's registered and error flags, and refreshes the buttons. getNextPage,
 * getPreviousPage and canFlipToNextPage read that status.
 */
package com.tormevo.sanctuary.client.ui.wizard.serialnumber;

import com.tormevo.sanctuary.client.ui.wizard.IDisabledPreviousWizardPage;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * This class is the page that performs the direct registration and shows its progress
 * 
 */
public class DirectRegistrationConnectionPage extends SanctuaryWizardBasePage implements IDisabledPreviousWizardPage {
	
	/**
	 * These codes are compared with state.getLastErrorCode() in ConnectingAction; only codes 3,
	 * 10, 11, 14, 15 and 16 get their own handling, and every other code is reported as a plain
	 * failure.
	 */
	public static final int ERROR_NONE = 0;
	// Connection errors
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_DEBUG = 2;
	public static final int ERROR_REQUIRED_DATA_MISSING = 3;
	public static final int ERROR_CANT_CONNECT = 4;
	public static final int ERROR_STREAMING_ERROR = 5;
	public static final int ERROR_NO_INTERNET = 6;
	public static final int ERROR_CANT_FIND_SERVER = 7;
	public static final int ERROR_CONNECTION_DROPPED = 8;
	public static final int ERROR_COMMUNITY_SITE_DOWN = 9;
	// Reg errors
	public static final int ERROR_INVALID_COMMUNITY_MEMBER = 10;
	public static final int ERROR_INVALID_REQUEST_KEYPAIR = 11;
	public static final int ERROR_REQUEST_KEYPAIR_USAGE_EXCEEDED = 12;
	public static final int ERROR_REQUEST_KEYPAIR_IN_USE_BY_OTHER = 13;
	public static final int ERROR_NEWMEMBER_USERNAME_IN_USE = 14;
	public static final int ERROR_NEWMEMBER_EMAIL_IN_USE = 15;
	public static final int ERROR_NEWMEMBER_DATA_MISSING = 16;
	public static final int ERROR_UPGRADE_FAILED = 17;

	// Error codes
    public final static int ERROR_WRONG_LICENSE     = 101;
	
	// Progress states
	public static final int PROGRESS_BEGIN = 0;
	/**
	 * Values held in status; the three final states are 2, 3 and 4, and each of them enables Next.
	 */
	public static final int PROGRESS_REGISTERING = 1;
	public static final int PROGRESS_REG_SUCCESS = 2;
	public static final int PROGRESS_REG_FAILED = 3;
	public static final int PROGRESS_DATA_MISSING = 4;
	
	private static final String REG_SUCCESS = Messages.DirectRegistrationConnectionPage_RegistrationSuccessfulMessage;
    
    static final String pageTitle = Messages.DirectRegistrationConnectionPage_direct_registration_title;
    static final String pageDesc  = Messages.DirectRegistrationConnectionPage_SummaryPage;
    static final String pageMsg = Messages.DirectRegistrationConnectionPage_PleaseWaitInstructions;
    static final String settingUpConnection = Messages.DirectRegistrationConnectionPage_SettingUpConnection;
    static final String registeringProductState = Messages.DirectRegistrationConnectionPage_RegisteringProductState;
    static final String registrationCompleteState = Messages.DirectRegistrationConnectionPage_RegistrationCompletedState;
    /**
     * Written only by updateStatus; it starts at 0, which equals PROGRESS_BEGIN, so the first
     * begin update on a new page changes no widgets and leaves the label text set in
     * createContents.
     */
    public int status;
    
	/**
	 * A new thread is stored on every showing.
	 */
	private Thread thread;
	private Label statusLbl;
	private ProgressBar progressBar;

    public DirectRegistrationConnectionPage(IWorkbench workbench) {
        super("DirectRegistrationConnectionPage", workbench); //$NON-NLS-1$
        setTitle(pageTitle);
        setDescription(pageDesc);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible)
        {
			// Each time the page becomes visible a new attempt starts; for example, going back
			// after missing data and returning runs doRegister again.
			thread = new Thread(new ConnectingAction(workbench.getDisplay()));
			thread.start();
        }
    }
    
    /*(non-Javadoc)
     * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public void createContents(Composite parent) {
        int maxWidth = this.convertWidthInCharsToPixels(80);
        Composite c = createComposite(parent, 1, 1, false);
 
        createWrappingLabel(c,pageMsg, 1, maxWidth);
        
		// updateStatus moves this bar to 0, 1 or 2 as registration proceeds.
		progressBar = createProgressBar(c, 2, 1);

        // The first label text is the same one that the begin state sets.
        statusLbl = createWrappingLabel(c, settingUpConnection, 1, maxWidth);
    }

	/**
	 * Returns null when the last error index is outside the serial set; for example, index 3 with
	 * three serials, or -1, gives null and removes nothing.
	 */
	private String getInvalidSerial() {
		String serial = null;
		int lastIndex = ((RegistrationWizard) wizard).state.getLastErrorIndex();
		if (lastIndex >= 0 && lastIndex < ((RegistrationWizard) wizard).state.getSerialSet().length) {
			// We have a pointer to the bad serial number. Parse it out- if we ever need it again.
			serial = ((RegistrationWizard) wizard).state.getSerialSet()[lastIndex].getSerial();

			// Let's also go ahead and remove it now from the list to make things a bit more convenient later on.
			if (serial != null) {
			    ((RegistrationWizard) wizard).state.removeSerial(serial);
			}
		}
		return serial;
	}
    
    /**
     * Runs off the UI thread; it touches widgets only inside syncExec calls.
     */
    class ConnectingAction implements Runnable {
		private Display display;
		
		public ConnectingAction(Display display) {
			// The workbench display, used for syncExec so that updates reach the UI thread.
			this.display = display;
		}

		public void run() {
			// First - display the "setting up the connection" state
    		display.syncExec(new Runnable() {
    			public void run() {
    				updateStatus(PROGRESS_BEGIN, null);
    			}
    		});
    		
    		// Let's have a little delay here as well to allow the user to figure out what's going on
    		try {
    			// An interrupt only cuts the pause short; the sequence continues.
    			Thread.sleep(1500);
    		} catch (InterruptedException e1) {
    		}
    		
    		// Now, register and update the status
    		display.syncExec(new Runnable() {
    			public void run() {
    				updateStatus(PROGRESS_REGISTERING, null);
    			}
    		});

    		// Let's have a little delay here as well to allow the user to figure out what's going on
    		try {
    			Thread.sleep(1500);
    		} catch (InterruptedException e1) {
    		}

    		// Attempt to register.
			String statusMsg;
    		// doRegister runs on the worker thread, so only this thread waits for it while the UI
    		// stays responsive.
    		if (!((RegistrationWizard)wizard).state.doRegister()) {
    			// Failed! Generate an error message dump
    			statusMsg = MessageFormat.format(Messages.DirectRegistrationConnectionPage_ErrorNotification,((RegistrationWizard)wizard).state.getLastError());
    			int errorCode = ((RegistrationWizard)wizard).state.getLastErrorCode();
    			switch (errorCode) {
    			case DirectRegistrationConnectionPage.ERROR_INVALID_COMMUNITY_MEMBER:
    			case DirectRegistrationConnectionPage.ERROR_REQUIRED_DATA_MISSING:
				case DirectRegistrationConnectionPage.ERROR_NEWMEMBER_USERNAME_IN_USE:
				case DirectRegistrationConnectionPage.ERROR_NEWMEMBER_EMAIL_IN_USE:
				case DirectRegistrationConnectionPage.ERROR_NEWMEMBER_DATA_MISSING:	    			
	    			// These five codes end in the missing data state, which is the only state that
	    			// re-enables Back so the user can correct the entered details.
	    			statusMsg = MessageFormat.format(Messages.DirectRegistrationConnectionPage_ErrorNotification1,((RegistrationWizard)wizard).state.getLastError());
	    				
	        		final String missingStatus = statusMsg;
	        		display.syncExec(new Runnable() {
	        			public void run() {
	        				updateStatus(PROGRESS_DATA_MISSING, missingStatus);
	        			}
	        		});
	    			break;
    				
    			case DirectRegistrationConnectionPage.ERROR_INVALID_REQUEST_KEYPAIR:
        			String serNum = getInvalidSerial();
        			if (serNum != null) {
        				// When no serial could be found, the generic failure text from above is
        				// kept.
        				statusMsg = MessageFormat.format(Messages.DirectRegistrationConnectionPage_ErrorNotification2,((RegistrationWizard)wizard).state.getLastError(), serNum);
        			}
        			// Falls through to report the failure
					
				default:
	        		// Copied to a final local so the anonymous Runnable can capture it.
	        		final String status = statusMsg;
	        		display.syncExec(new Runnable() {
	        			public void run() {
	        				updateStatus(PROGRESS_REG_FAILED, status);
	        			}
	        		});
	        		break;
    			}
    		}
    		else {
    			// Success! Append the imported slips to the message
    			statusMsg = REG_SUCCESS;
    			// Each imported slip is appended with a newline after it; for example, slips A and
    			// B give the success text followed by "A\nB\n", with no separator before A.
    			for (int i=0; i < ((RegistrationWizard)wizard).state.getImportedSlips().size(); i++) {
    				statusMsg = statusMsg + ((RegistrationWizard)wizard).state.getImportedSlips().elementAt(i) + '\n';
    			}
        		final String status = statusMsg;
        		display.syncExec(new Runnable() {
        			public void run() {
        				updateStatus(PROGRESS_REG_SUCCESS, status);
        			}
        		});
    		}
		}
    }
        
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
    	RegistrationWizard rWizard = (RegistrationWizard) wizard;
        // Every other status, failure and missing data included, leads to the error page.
        if (status == PROGRESS_REG_SUCCESS) {
        	return rWizard.finishPage;
        }
        
        return rWizard.errorPage;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
    	if (status == PROGRESS_DATA_MISSING) {
	        // Only after missing data does the wizard's own previous page become reachable.
	        return ((RegistrationWizard) wizard).getPreviousPage(this);
    	}
    	
    	// Disable the back button for all error cases except a missing data error.
    	return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
        // While the worker is still in the begin or registering state, Next stays disabled.
        if (status == PROGRESS_REG_SUCCESS || status == PROGRESS_DATA_MISSING || status == PROGRESS_REG_FAILED) {
        	return true;
        }
			
		return false;
    }
	
	/**
	 * Widgets and flags change only when the status differs from the stored one; the redraw and
	 * button refresh at the end happen on every call.
	 */
	public void updateStatus(int status, String msg) {
		if (this.status != status) {
			this.status = status;
			
			switch (status) {
			case PROGRESS_BEGIN:
					progressBar.setSelection(0);
					statusLbl.setText(settingUpConnection);
					break;
					
				case PROGRESS_REGISTERING:
					progressBar.setSelection(1);
					statusLbl.setText(registeringProductState);
					break;
					
				// Success and both failure states move the bar to 2 and also set the wizard's
				// registered and error flags.
				case PROGRESS_REG_SUCCESS:
					progressBar.setSelection(2);
					statusLbl.setText(msg);
			        ((RegistrationWizard)wizard).state.setRegistered(true);
			        ((RegistrationWizard)wizard).setErrorOccurred(false);
					break;
			        
				case PROGRESS_REG_FAILED:
				case PROGRESS_DATA_MISSING:
					progressBar.setSelection(2);
					statusLbl.setText(msg);
			        ((RegistrationWizard) wizard).state.setRegistered(false);
			        ((RegistrationWizard) wizard).setErrorOccurred(true);
					break;
			}
		}
		

		// updateButtons makes the container ask canFlipToNextPage and getPreviousPage again, so
		// Next and Back follow the new status.
		redraw();
	    ((RegistrationWizard) wizard).getContainer().updateButtons();
	}

}
