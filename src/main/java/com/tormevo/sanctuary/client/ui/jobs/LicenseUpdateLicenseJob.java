/*
 * Runs the license update as an Eclipse background job and reports the outcome to the user or to
 * the log. The constructor captures whatever update session the controller holds at that moment,
 * such as the response stored by LicenseUpdateSearchJob. start builds a web registration address,
 * attaches a one-shot listener and schedules the job. run calls the controller's update manager
 * and folds the response's errors into one status, which the listener passes to an action that
 * shows a dialog or writes the log on the UI thread.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateLicense;
import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;
import com.tormevo.sanctuary.client.ui.registration.UpdateLicenseDialog;

import java.util.ArrayList;
import java.util.List;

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

public class LicenseUpdateLicenseJob extends Job {

    private ILicenseWizardController controller;
    /**
     * Read once from the controller in the constructor, so later changes to the controller's
     * session are not seen by this job.
     */
    private ILicenseUpdateResponse session;

    public LicenseUpdateLicenseJob(ILicenseWizardController controller) {
        super(Messages.LicenseUpdateLicenseJob_LICENSING_UPDATE);
        this.controller = controller;
        this.session = this.controller.getLicenseUpdateSession();
    }

    private final String UNKNOWN_ERROR = Messages.LicenseUpdateLicenseJob_UNKNOWN_ERROR;
    private static final String SUCCESS = Messages.LicenseUpdateLicenseJob_UPDATES_SUCCESSFUL;
    private static final String SUCCESS_WITH_ERRORS = Messages.LicenseUpdateLicenseJob_UPDATES_COMPLETE;
    private static final String ALL_ERRORS = Messages.LicenseUpdateLicenseJob_UPDATE_ERRORS;
    private static final String FAILURE = Messages.LicenseUpdateLicenseJob_CONNECTION_FAILURE;
    private static final String UPDATE_ACTION_TITLE = Messages.LicenseUpdateLicenseJob_RETRIEVING_UPDATES;
    private static final String DIALOG_TITLE = Messages.LicenseUpdateLicenseJob_LICENSE_CONFIG_UPDATES;
    private static final String LICENSE_SEARCH_ERROR_2 = Messages.LicenseUpdateLicenseJob_WEB_REGISTRATION;
    private static final String GENERAL_ERROR_MESSAGE = Messages.LicenseUpdateLicenseJob_ERRORS_OCCURRED_UPDATE;
    private static final int TYPE_ERROR_ENTERPRISE = 1;
    private static final int TYPE_ERROR_STANDARD = 0;

    /**
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            // The work is UNKNOWN, so the monitor shows activity without a percentage; the finally
            // block calls done() on every return path.
            monitor.beginTask(UpdateLicenseDialog.UPDATE_MONITOR, IProgressMonitor.UNKNOWN);
            // A cancel requested before the work starts returns CANCEL_STATUS, which the
            // completion action does not report because its severity is CANCEL.
            if (monitor.isCanceled())
                return Status.CANCEL_STATUS;
            // With a null update manager there is nothing to call, so the job ends with a WARNING
            // status carrying code 4 and the connection-failure message.
            ILicenseUpdateManager launcher = controller.getClientUpdateManager();
            if (launcher != null) {
                // Blocks this worker thread until the update manager answers; session is the
                // response captured at construction, not a fresh read from the controller.
                ILicenseUpdateResponse response = doUpdate(monitor, launcher, session,
                        controller);
                ILicenseUpdateError[] errors = response.getErrors();
                if (errors.length > 0) {
                    List<IStatus> statusList = new ArrayList<IStatus>(errors.length);
                    // A single error becomes a plain WARNING with only its message, without the
                    // license identifier and without logging, so the completion action shows it in
                    // a simple error dialog.
                    if (errors.length == 1) {
                        return new Status(IStatus.WARNING, SanctUiPlugin.getDefault()
                                .getBundle().getSymbolicName(), errors[0].getLastErrorMessage());
                    }
                    // With two or more errors, each one is logged as "<message> - <identifier>"
                    // and becomes a WARNING child; for example, three failures give a MultiStatus
                    // with three children.
                    for (ILicenseUpdateError error : errors) {
                        String msg = error.getLastErrorMessage()
                                + " - " + error.getLicenseIdentifier();
                        SanctUiPlugin.error(msg);
                        Status child = new Status(IStatus.WARNING, SanctUiPlugin.getDefault()
                                .getBundle().getSymbolicName(), msg);
                        statusList.add(child);
                    }
                    ILicenseUpdateLicense[] licenses = response.getLicenses();
                    // The MultiStatus text separates partial success from total failure: if any
                    // license came back, some updates succeeded despite the errors.
                    if (licenses.length > 0) {
                        return new MultiStatus(SanctUiPlugin.getDefault().getBundle()
                                .getSymbolicName(), -1,
                                statusList.toArray(new IStatus[statusList.size()]),
                                SUCCESS_WITH_ERRORS, null);
                    }
                    return new MultiStatus(SanctUiPlugin.getDefault().getBundle()
                            .getSymbolicName(), -1,
                            statusList.toArray(new IStatus[statusList.size()]), ALL_ERRORS, null);
                }
                // No errors at all gives an OK status with code OK, the only result the completion
                // action treats as success and follows with controller.handleFinish().
                return new Status(IStatus.OK, SanctUiPlugin.getDefault().getBundle()
                        .getSymbolicName(), SUCCESS);
            }
            return new Status(IStatus.WARNING, SanctUiPlugin.getDefault().getBundle()
                    .getSymbolicName(), 4, FAILURE, null);
        } finally {
            monitor.done();
        }
    }

    private ILicenseUpdateResponse doUpdate(IProgressMonitor monitor, ILicenseUpdateManager launcher,
            ILicenseUpdateResponse session, ILicenseWizardController wizardController) {
        try {
            // Labels the current step; the update call itself reports no progress.
            monitor.subTask(UPDATE_ACTION_TITLE);
            return launcher.update(session, wizardController.getLicenseManager());
        } finally {
            monitor.done();
        }
    }

    /**
     * Schedules this job and reports its result once it is done.
     * @param shell The shell used for result dialogs.
     */
    public void start(final Shell shell) {
        // Built before scheduling and captured by the listener, which hands it to the completion
        // action together with the job result.
        final StringBuffer url = new StringBuffer();
        SanctLicenseManager manager = controller.getLicenseManager();
        String[] identifiers = controller.getLicenseSuiteIdentifiers();
        // With both a license manager and suite identifiers, the address carries an empty serial
        // and then the session id, as in WEB_REG_URL?serial=+1+<session id>; otherwise the
        // no-serial address is used.
        if (manager != null && identifiers != null) {
            url.append(SanctuaryRegistrationPage.WEB_REG_URL).append("?") //$NON-NLS-1$
                    .append("serial=") //$NON-NLS-1$
                    .append("+1+") //$NON-NLS-1$
                    .append(manager.getSessionId());
        } else {
            url.append(SanctuaryRegistrationPage.NO_SERIAL_WEB_REG_URL);
        }
        addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                // Reacts only to this job's own completion and removes itself first, so each start
                // reports once.
                if (event.getJob() == LicenseUpdateLicenseJob.this) {
                    removeJobChangeListener(this);
                    getJobManager().cancel(this);
                    // done() arrives on a job worker thread, so the action moves the dialog work
                    // to the UI thread; isUser() is read at this point and decides between dialogs
                    // and log output.
                    getUpdateCompletedAction(shell, event.getResult(), url.toString(),
                            isUser()).run();
                }
            }
        });
        schedule();
    }

    /**
     * Tells the global license request handler that the request is finished; when no handler is
     * registered it does nothing.
     */
    private void finish() {
        LicenseStateChangeManager manager = LicenseStateChangeManager.getInstance();
        ILicenseRequestorEventHandler handler = manager.getGlobalLicenseRequestHandler();
        if (handler != null) {
            handler.finish();
        }
    }

    /**
     * Creates an action that reports <code>status</code> to the user or the log.
     * @param shell The shell this operation is invoked in.
     * @param status The status.
     * @return The action.
     */
    protected Action getUpdateCompletedAction(final Shell shell,
            final IStatus status, final String url, final boolean isUserJob) {
        return new Action(UPDATE_ACTION_TITLE) {
            @Override
            public void run() {
                // Without a live display there is nowhere to show the result, so the outcome is
                // dropped without logging.
                Display display = WorkbenchUtil.getActiveDisplay();
                if (display == null || display.isDisposed()) {
                    return;
                }
                display.asyncExec(new Runnable() {
                    public void run() {
                        // Falls back to the active shell when the caller's shell is null or was
                        // disposed while the job ran.
                        Shell s = shell != null && !shell.isDisposed() ? shell : WorkbenchUtil.getActiveShell();
                        boolean ok = false;
                        // Success needs both OK severity and code OK; a MultiStatus built by run
                        // has code -1, so it never counts as success here.
                        if (status.isOK() && status.getCode() == IStatus.OK) {
                            if (!isUserJob) {
                                SanctUiPlugin.info(status.getMessage());
                            } else {
                                MessageDialog.openInformation(s, UpdateLicenseDialog.UPDATE_PAGE_NAME, status.getMessage());
                            }
                            ok = true;
                            controller.handleFinish();
                        }
                        // Cancelled runs are reported nowhere; every other non-success uses
                        // UNKNOWN_ERROR when the status has no message.
                        if (!ok && status.getSeverity() != IStatus.CANCEL) {
                            String error = status.getMessage() != null ? status.getMessage() : UNKNOWN_ERROR;
                            if (!isUserJob) {
                                SanctUiPlugin.info(error);
                            } else {
                                // A MultiStatus opens an ErrorDialog whose details list the
                                // WARNING children, one per failed license, while a single status
                                // gets a plain error dialog.
                                if (status instanceof MultiStatus) {
                                    ErrorDialog d = new ErrorDialog(s, DIALOG_TITLE,
                                            GENERAL_ERROR_MESSAGE, status, IStatus.WARNING);
                                    d.open();
                                } else {
                                    MessageDialog.openError(s, UpdateLicenseDialog.UPDATE_PAGE_NAME, error);
                                }
                            }
                        }
                    }
                });
            }
        };
    }
}
