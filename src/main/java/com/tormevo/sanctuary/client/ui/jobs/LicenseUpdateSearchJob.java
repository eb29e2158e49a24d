/*
 * Searches for license updates as an Eclipse background job and reports what it found, either by
 * opening the update dialog or by showing or logging the errors. run asks the controller's update
 * manager for updates on the current license suites and stores the response on the controller as
 * the update session, which LicenseUpdateLicenseJob reads when it is constructed. start builds a
 * web registration address, attaches a one-shot listener and schedules the job. When the job is
 * done, an action on the UI thread picks a dialog from the status code and the standard or
 * enterprise type carried in LicenseStatus.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.registration.BaseLicenseWizardPage;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;
import com.tormevo.sanctuary.client.ui.registration.UpdateLicenseDialog;
import com.tormevo.sanctuary.client.ui.toolkit.LicensingToolkit;
import com.tormevo.sanctuary.util.Transformer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LicenseUpdateSearchJob extends Job {
    
    private ILicenseWizardController controller;
    /**
     * Holds the last search response, which is also handed to the controller as the session the
     * update job uses.
     */
    private ILicenseUpdateResponse response;

    public LicenseUpdateSearchJob(ILicenseWizardController controller) {
        super(Messages.LicenseUpdateSearchJob_LICENSING_UPDATE_SEARCH);
        this.controller = controller;
    }
    
    public static final String UNKNOWN_ERROR = Messages.LicenseUpdateSearchJob_UNKNOWN_ERROR;
    public static final String GENERAL_ERROR_MESSAGE = Messages.LicenseUpdateSearchJob_UPDATE_WARNING;
    public static final String DETAIL_ERROR_MESSAGE = Messages.LicenseUpdateSearchJob_NO_UPDATES_FOUND;
    public static final String UPDATE_MESSAGE = Messages.LicenseUpdateSearchJob_CLICK_UPDATE_ACTION;
    public static final String FAILURE_MESSAGE = Messages.LicenseUpdateSearchJob_FAILED_CONNECTION;
    public static final String LICENSE_ACTION_TITLE = Messages.LicenseUpdateSearchJob_LICENSE_CONFIG_UPDATE_SEARCH;
    public static final String LICENSE_SEARCH_ERROR_2 = Messages.LicenseUpdateSearchJob_TORMEVO_WEB_REG_LINK;
    /**
     * Type values stored in LicenseStatus; ENTERPRISE is set only for a global error with code 4,
     * and the completion action uses the type to choose between the browser dialog and the
     * network-license text.
     */
    private static final int TYPE_ERROR_ENTERPRISE = 1;
    private static final int TYPE_ERROR_STANDARD = 0;
    

    /**
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(IProgressMonitor monitor) {
        try {
            // Progress is indeterminate; the finally block closes the monitor on every return,
            // including the cancel returns.
            monitor.beginTask(UpdateLicenseDialog.SEARCH_MONITOR, IProgressMonitor.UNKNOWN);
            ILicenseUpdateManager launcher = controller.getClientUpdateManager();
            if (launcher != null) {
                // Cancellation is checked before the request and again after it, so a cancel
                // during the blocking call still lets the response reach the controller.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
                response  = launcher.checkForUpdates(controller.getLicenseManager(),
                        controller.getLicenseSuiteIdentifiers());
                // Stored before any error checks, so the controller holds this response even when
                // the search ends with errors.
                controller.setLicenseUpdateSession(response);
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
                ILicenseUpdateSession[] sessions = response.getSessions();
                // Any session in the response counts as found updates: an OK LicenseStatus with
                // the update prompt, which the completion action turns into the update dialog when
                // its code is OK.
                if (sessions.length > 0) {
                    return new LicenseStatus(IStatus.OK, SanctUiPlugin.getDefault()
                            .getBundle().getSymbolicName(), UPDATE_MESSAGE, 0);
                }
                // An error stored under the key "global" covers the whole request and is checked
                // before any per-license errors.
                ILicenseUpdateError error = response.getError("global"); //$NON-NLS-1$
                int errorCode = -1;
                if (error != null) {
                    int requestType = TYPE_ERROR_STANDARD;
                    // Code 4 is marked ENTERPRISE only when some suite identifier gives a positive
                    // number from Transformer.parseInt; every other global error stays STANDARD.
                    if (error.getLastErrorCode() == 4
                            && containsEnterpriseLicense(controller.getLicenseSuiteIdentifiers()))
                        requestType = TYPE_ERROR_ENTERPRISE;
                    String msg = error.getLastErrorMessage();
                    // The error's own code is kept in the status so the completion action can
                    // branch on it, and a null message becomes UNKNOWN_ERROR.
                    String detail = msg != null ? msg : UNKNOWN_ERROR;
                    return new LicenseStatus(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                            .getSymbolicName(), error.getLastErrorCode(), detail, null, requestType);
                }
                ILicenseUpdateError[] errors = response.getErrors();
                String msg = DETAIL_ERROR_MESSAGE;
                // Fallback result for a response with neither sessions nor errors: WARNING, code
                // -1, UNKNOWN_ERROR.
                Status child = new LicenseStatus(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                        .getSymbolicName(), errorCode, UNKNOWN_ERROR, null, TYPE_ERROR_STANDARD);
                // One error, or several that share a code, are reported as a single status with
                // only the first error's message and code; for example, three errors all with code
                // 4 give one code-4 STANDARD warning, so the action still offers the browser
                // dialog.
                if (errors.length == 1 || errorsCombinable(errors)) {
                    int requestType = TYPE_ERROR_STANDARD;
                    ILicenseUpdateError licenseError = errors[0];
                    String detail = licenseError.getLastErrorMessage();
                    errorCode = licenseError.getLastErrorCode();
                    child = new LicenseStatus(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                            .getSymbolicName(), errorCode, detail, null, requestType);
                    
                    return child;
                } else if (errors.length > 1) {
                    MultiStatus s = new MultiStatus(SanctUiPlugin.getDefault().getBundle()
                            .getSymbolicName(), -1, msg, null);
                    for (ILicenseUpdateError licenseError : errors) {
                        // A null message becomes the text "null" instead of throwing.
                        String detail = licenseError.getLastErrorMessage()
                            + "(" + licenseError.getLicenseIdentifier() //$NON-NLS-1$
                            + ")"; //$NON-NLS-1$
                        SanctUiPlugin.error(detail);
                        errorCode = licenseError.getLastErrorCode();
                        child = new LicenseStatus(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                                .getSymbolicName(), errorCode, detail, null, TYPE_ERROR_STANDARD);
                        s.add(child);
                    }
                    return s;
                }
                return child;
            }
            // With no update manager the result is a plain Status, not a LicenseStatus, with code
            // 4, so the action shows a warning dialog instead of the browser dialog.
            return new Status(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                    .getSymbolicName(), 4, FAILURE_MESSAGE, null);
        } finally {
            monitor.done();
        }
    }
    
    /**
     * True for exactly one error, or when every error carries the first one's code; null or empty
     * gives false, which sends an empty error list to the code -1 fallback.
     */
    private boolean errorsCombinable(ILicenseUpdateError[] errors) {
        if (errors == null || errors.length < 1)
            return false;
        if (errors.length == 1)
            return true;
        int code = errors[0].getLastErrorCode();
        for (ILicenseUpdateError error : errors) {
            if (error.getLastErrorCode() != code)
                return false;
        }
        return true;
    }
    
    /**
     * Reports whether any identifier gives a positive number from Transformer.parseInt; null or
     * empty arrays give false.
     */
    private boolean containsEnterpriseLicense(String[] licenses) {
        if (licenses == null || licenses.length < 1)
            return false;
        for (String license : licenses) {
            if (Transformer.parseInt(license) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules this job and reports its result once it is done.
     * @param shell The shell used for result dialogs.
     */
    public void start(final Shell shell) {
        // Built before scheduling and captured by the listener, so the completion action can offer
        // it from the browser dialog.
        final StringBuffer url = new StringBuffer();
        SanctLicenseManager manager = controller.getLicenseManager();
        // Without a license manager the no-serial registration address is used.
        if (manager != null) {
            String serialNumber = ""; //$NON-NLS-1$
            String[] identifiers = controller.getLicenseSuiteIdentifiers();
            // The serial is filled in only when there is exactly one suite identifier; for
            // example, {"A1"} with session id S gives WEB_REG_URL?serial=A1+1+S, while two
            // identifiers leave the serial empty.
            if (identifiers != null && identifiers.length == 1) {
                serialNumber = identifiers[0];
            }
            url.append(SanctuaryRegistrationPage.WEB_REG_URL).append("?") //$NON-NLS-1$
                    .append("serial=").append(serialNumber) //$NON-NLS-1$
                    .append("+1+") //$NON-NLS-1$
                    .append(manager.getSessionId());
        } else {
            url.append(SanctuaryRegistrationPage.NO_SERIAL_WEB_REG_URL);
        }
        addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                // Reacts only to this job's completion and removes itself first, so each start
                // reports once.
                if (event.getJob() == LicenseUpdateSearchJob.this) {
                    removeJobChangeListener(this);
                    getJobManager().cancel(this);
                    // isUser() is read when the job ends and passed along, and the action decides
                    // between dialogs and log output partly from it.
                    getSearchCompletedAction(shell, event.getResult(), url.toString(),
                            isUser()).run();
                }
            }
        });
        schedule();
    }
    
    
    /**
     * Creates an action that reports <code>status</code> to the user or the log.
     * @param fShell The shell this operation is invoked in.
     * @param status The status.
     * @return The action.
     */
    protected Action getSearchCompletedAction(final Shell fShell,
            final IStatus status, final String url, final boolean isUserJob) {
        return new Action(LICENSE_ACTION_TITLE) {
            @Override
            public void run() {
                Display display = WorkbenchUtil.getActiveDisplay();
                // Without a live display the result is dropped, and the handler is not cancelled.
                if (display == null || display.isDisposed()) {
                    return;
                }
                try {
                    // done() arrives on a worker thread, so the result is shown through asyncExec;
                    // anything thrown while posting the runnable is logged instead of reaching the
                    // job listener.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            Shell shell = fShell != null && !fShell.isDisposed() ? fShell : WorkbenchUtil.getActiveShell();
                            boolean ok = false;
                            // Success opens the update dialog, built with the status message and
                            // with the controller's action set to update.
                            if (status.isOK() && status.getCode() == IStatus.OK) {
                                UpdateLicenseDialog u = newUpdateLicenseDialog(shell, status);
                                u.open();
                                ok = true;
                            }
                            if (!ok) {
                                    // This isUser() is the job's own flag, read when the runnable
                                    // runs, not the isUserJob argument; non-user runs only log a
                                    // warning.
                                    if (!isUser()) {
                                        SanctUiPlugin.warning(status.getMessage());                                   
                                    } else {
                                        // Cancelled runs show nothing but still reach the handler
                                        // cancel below.
                                        if (status.getSeverity() != IStatus.CANCEL) {
                                            if (status instanceof MultiStatus) {
                                                ErrorDialog d = new ErrorDialog(shell, LICENSE_ACTION_TITLE,
                                                        GENERAL_ERROR_MESSAGE, status, IStatus.WARNING);
                                                d.open();
                                            } else {
                                                LicenseStatus ls = null;
                                                if (status instanceof LicenseStatus) {
                                                    ls = (LicenseStatus)status;
                                                }
                                                // Codes 25 and 22 cancel the handler and return
                                                // without any dialog.
                                                if (status.getCode() == 25 || status.getCode() == 22) {
                                                    if (controller.getHandler() != null) {
                                                        controller.getHandler().cancel();
                                                    }
                                                    return;
                                                }
                                                String error = status.getMessage();
                                                boolean displayed = false;
                                                // Code 4 on a STANDARD LicenseStatus opens the
                                                // browser error dialog and launches the registration
                                                // address if the user accepts; ENTERPRISE appends
                                                // the network-license text and falls through to the
                                                // warning dialog, as code 4 on a plain Status does.
                                                if (status.getCode() == 4) {
                                                    if (ls != null) {
                                                        if  (ls.getType() == TYPE_ERROR_STANDARD) {
                                                            boolean launch = BaseLicenseWizardPage.showErrorBrowserDialog(shell,
                                                                    error, LICENSE_SEARCH_ERROR_2, url);
                                                            displayed = true;
                                                            if (launch) {
                                                                LicensingToolkit.launchBrowser(url);
                                                            }
                                                        } else {
                                                            error += "\r\n" //$NON-NLS-1$
                                                                    + Messages.LicenseUpdateSearchJob_NETWORK_LICENSE_CONNECTION_FAILURE;
                                                        }
                                                    }
                                                } else if (status.getCode() == 18) {
                                                    // Code 18 is shown as information instead of a
                                                    // warning.
                                                    MessageDialog.openInformation(shell, LICENSE_ACTION_TITLE, error);
                                                    displayed = true;
                                                }
                                                // Every case that has not shown a dialog yet ends in
                                                // a warning dialog with the message, extended for
                                                // enterprise errors.
                                                if (!displayed) {
                                                    MessageDialog.openWarning(shell, LICENSE_ACTION_TITLE, error);
                                                }
                                            }
                                        }
                                    // Reached after the warning log, a cancelled run or any
                                    // dialog, so every non-success that did not return early
                                    // cancels the controller's handler.
                                    if (controller.getHandler() != null) {
                                        controller.getHandler().cancel();
                                    }
                                }
                            }
                        }
                    });
                } catch (Throwable ex) {
                    SanctUiPlugin.error("License configuration update error.", ex); //$NON-NLS-1$
                }
            }
        };
    }
    
    /**
     * Builds a TYPE_UPDATE dialog and calls create() before returning, so the button label,
     * enablement and message are set on the created dialog and the caller only needs open().
     */
    private UpdateLicenseDialog newUpdateLicenseDialog(Shell s, IStatus status) {
        UpdateLicenseDialog u = new UpdateLicenseDialog(s, controller,
                UpdateLicenseDialog.UPDATE_PAGE_NAME, ILicenseWizardController.TYPE_UPDATE);
        u.create();
        u.setButtonText(ILicenseWizardController.LICENSE_ID, UpdateLicenseDialog.UPDATE_LABEL);
        u.setButtonEnablement(ILicenseWizardController.LICENSE_ID, true);
        u.setMessage(status.getMessage());
        // Sets the controller's current action to update, as the page type passed to the dialog.
        controller.setCurrentAction(IUiStateManager.BTN_STATE_UPDATE);
        return u;
    }
}
