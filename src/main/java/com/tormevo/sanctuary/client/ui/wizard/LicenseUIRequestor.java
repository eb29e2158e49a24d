/*
 * Turns license requests into Eclipse UI work. Both requestLicense overloads and
 * globalUpdateLicense funnel into the twelve-argument requestLicense. That method builds one
 * ILicenseWizardController and hands it either to the update path (filterUpdateUi, then a
 * LicenseUpdateSearchJob) or to a registration dialog opened on the SWT display thread. The int
 * options bitmask is shared across these methods: bit 2 selects the update path and bit 4 makes
 * the search job a user job. requestLicenseRenewal is a separate path that drives an ESlipRenewal
 * and reports whether it ended without errors.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.IESlipRenewalError;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.ui.ESlipRenewal;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateSearchJob;
import com.tormevo.sanctuary.client.ui.registration.BaseLicenseDialog;
import com.tormevo.sanctuary.client.ui.registration.LicenseUpdateSelectionDialog;
import com.tormevo.sanctuary.client.ui.registration.LicenseWizardController;
import com.tormevo.sanctuary.client.ui.registration.RegistrationLicenseDialog;
import com.tormevo.sanctuary.client.ui.registration.UpdateLicenseDialog;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps no fields; each request carries its state in the controller or ESlipRenewal built for that
 * call.
 */
public class LicenseUIRequestor implements ILicenseRequestor
{
    public LicenseUIRequestor()
    {
    }

    /**
     * Always takes the update path and never blocks, because it sets bit 2 and passes null
     * analytics and blocking false.
     */
    public void globalUpdateLicense(int nProductId, int nSkuId, int nLicenseId, 
                                    File licenseFile, File licenseeDataDir, 
                                    File vendorLicenseFile, boolean reRegister, 
                                    SlmKey key, 
                                    ILicenseRequestorEventHandler handler, 
                                    boolean showProgress)
    {
        // bit 2: update, bit 4: run the update search as a user job
        int options = 2;
        // Example: showProgress true gives 6 (2|4), so requestLicense sees the update bit and also
        // runs the search as a user job; false gives 2, so the job is not marked as a user job.
        if (showProgress)
            options = 6;
        requestLicense(nProductId,
                      nSkuId,
                      nLicenseId,
                      licenseFile,
                      licenseeDataDir,
                      vendorLicenseFile,
                      reRegister,
                      null,
                      key,
                      handler,
                      false,
                      options);
    }

    /**
     * Non-blocking shortcut that forwards everything with blocking false, so a registration dialog
     * is queued with asyncExec and this returns at once.
     */
    public void requestLicense(int nProductId, int nSkuId, int nLicenseId, 
                               File licenseFile, File licenseeDataDir, 
                               File vendorLicenseFile, boolean reRegister, 
                               String[] analytics, SlmKey key, 
                               ILicenseRequestorEventHandler handler, 
                               int options)
    {
        requestLicense(nProductId,
                      nSkuId,
                      nLicenseId,
                      licenseFile,
                      licenseeDataDir,
                      vendorLicenseFile,
                      reRegister,
                      analytics,
                      key,
                      handler,
                      false,
                      options);
    }

    public void requestLicense(int nProductId, int nSkuId, int nLicenseId, 
                               File licenseFile, File licenseeDataDir, 
                               File vendorLicenseFile, boolean reRegister, 
                               String[] analytics, SlmKey key, 
                               ILicenseRequestorEventHandler handler, 
                               boolean blocking,
                               int options)
    {
        // Example: options 6 gives 6 & 2 = 2, so this is an update; options 4 gives 4 & 2 = 0, so
        // a registration dialog opens even though bit 4 is set.
        boolean bUpdate = (options & 2) == 2;
        // One controller per request. The same instance goes to filterUpdateUi, the search job or
        // the dialog, so anything they record on it, such as suite identifiers or a cancel, is
        // seen by the next step.
        ILicenseWizardController controller = LicenseWizardController.newUiController(null,
                                                             nProductId, 
                                                             nSkuId, 
                                                             licenseFile, 
                                                             licenseeDataDir, 
                                                             reRegister,
                                                             analytics,
                                                             key,
                                                             handler,
                                                             bUpdate,
                                                             blocking);
        if (bUpdate)
        {
            // A false result ends the request here; filterUpdateUi has already shown any error or
            // selection dialog itself.
            if (!filterUpdateUi(controller, key))
                return;
        }
        if (bUpdate)
        {
            // reset the prefs update time
            LicensePreferences.resetLastUpdateTimestamp();
            boolean bAsUser = (options & 4) == 4;
            LicenseUpdateSearchJob job = new LicenseUpdateSearchJob(controller);
            job.setUser(bAsUser);
            // The job is started against the workbench shell, falling back to the active shell
            // when the workbench one is missing or disposed; the fallback may itself be null.
            Shell shell = WorkbenchUtil.getWorkbenchShell();
            if (shell == null || shell.isDisposed())
            {
                shell = WorkbenchUtil.getActiveShell();
            }
            job.start(shell);
        }
        else
        {
            // Blocking chooses syncExec over asyncExec, so the caller waits until the dialog's
            // open call has returned.
            if (blocking)
            {
                launchBlockingWizard(controller, options);
            }
            else
            {
                launchWizard(controller, options);
            }
        }
    }
    /**
     * Queues the dialog on the UI thread and returns immediately. When getStandardDisplay returns
     * null nothing is shown and the controller is not told.
     */
    private static void launchWizard(final ILicenseWizardController controller, final int options)
    {
        Display d = SanctUiPlugin.getStandardDisplay();
        if (d != null)
        {
            d.asyncExec(new Runnable() {
                public void run()
                {
                    launchWizardAction(controller, options).run();
                }
            });
        }
    }
    /**
     * Works like launchWizard but uses syncExec, so the calling thread waits for the runnable;
     * when called on the UI thread, SWT runs it directly.
     */
    private static void launchBlockingWizard(final ILicenseWizardController controller, final int options)
    {
        Display d = SanctUiPlugin.getStandardDisplay();
        if (d != null)
        {
            d.syncExec(new Runnable() {
                public void run()
                {
                    launchWizardAction(controller, options).run();
                }
            });
        }
    }
    /**
     * isUpdate picks UpdateLicenseDialog when bit 2 is set and RegistrationLicenseDialog
     * otherwise. Both are parented on the active workbench shell looked up when run() executes,
     * not when the Action is built.
     */
    private static Action launchWizardAction(final ILicenseWizardController controller, final int options)
    {
        final boolean isUpdate = (options & 2) == 2;
        return new Action(Messages.LicenseUIRequestor_LICENSE_REGISTRATION) {
            public void run()
            {
                BaseLicenseDialog d = null;
                if (isUpdate)
                {
                   d = new UpdateLicenseDialog(SanctUiPlugin.getActiveWorkbenchShell(),  controller, Messages.LicenseUIRequestor_TORMEVO_LICENSE_UPDATE);
                }
                else
                {
                   d = new RegistrationLicenseDialog(SanctUiPlugin.getActiveWorkbenchShell(), controller, Messages.LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION);
                }
                try
                {
                    if (d != null)
                    {
                        d.create();
                        d.open();
                    }
                }
                catch (Exception ex)
                {
                    // If create or open throws, the controller is cancelled so its handler still
                    // learns the request ended; the exception itself only goes to the debug log.
                    controller.handleCancel();
                    SanctUiPlugin.debug(ex);
                }
            }
        };
    }

    /**
     * With a known sku, returns true only when LicenseClientRegistry has a client for that product
     * and sku; otherwise it reports an error and finishes the handler. With an unknown sku, it
     * lets the user pick among updateable products and returns true only on OK with at least one
     * suite identifier then on the controller. No updateable products, or Cancel, returns false
     * without notifying the handler.
     */
    private boolean filterUpdateUi(ILicenseWizardController controller, SlmKey key)
    {
        boolean bUpdateUi = false;
        // A sku id of -1 or lower means unknown.
        if (controller.getSkuId() > -1)
        {   // sku known
            int nSkuId = controller.getSkuId();
            int nProductId = controller.getProductId();
            ILicenseable client = LicenseClientRegistry.getInstance().getLicensableClient(nProductId, nSkuId);
            ILicenseRequestorEventHandler handler = controller.getHandler();
            bUpdateUi = client != null;
            if (!bUpdateUi)
            {
                // The error is posted asynchronously when a display is available; with no display,
                // the runnable runs on the current thread.
                Display d = WorkbenchUtil.getActiveDisplay();
                if(d == null)
                {
                    newFilterUpdateUiRunnable(client, handler).run();
                }
                else
                {
                    d.asyncExec(newFilterUpdateUiRunnable(client, handler)); 
                }
            }
        }
        else
        {   // sku unknown, let the user choose among the updateable licenses
            SanctLicenseManager manager = controller.getLicenseManager();
            Product[] updateableLicenses = manager.getUpdateableProductInfoSet();
            if (updateableLicenses.length > 0)
            {   // some updateable
                LicenseUpdateSelectionDialog d = new LicenseUpdateSelectionDialog(SanctUiPlugin.getActiveWorkbenchShell(), 
                                                                                 controller,
                                                                                 updateableLicenses);
                if (d.open() == Window.OK)
                { // some selected
                    if(controller.getLicenseSuiteIdentifiers() != null && controller.getLicenseSuiteIdentifiers().length > 0)
                        bUpdateUi = true;
                    else
                        return false;
                }
            }
        }
        return bUpdateUi;
    }

    /**
     * Always calls finish on the handler, if any, because no update job will follow. The error
     * dialog appears only when client is null, which is the only case the caller builds this
     * runnable for.
     */
    private Runnable newFilterUpdateUiRunnable(final ILicenseable client, final ILicenseRequestorEventHandler handler)
    {
        return new Runnable() {
            public void run()
            {
                if (client == null)
                    MessageDialog.openError(SanctUiPlugin.getActiveWorkbenchShell(), 
                                        Messages.LicenseUIRequestor_TORMEVO_LICENSE_UPDATE,
                                        Messages.LicenseUIRequestor_UPDATE_ERROR_OCCURRED);
                if (handler != null)
                    handler.finish();
            }
        };
    }

    /**
     * Returns true unless a synchronous renewal got a response listing errors. Asynchronous
     * renewals, a null response and a SanctException, which is only logged, all leave ok at true.
     */
    public boolean requestLicenseRenewal(ILicenseRenewalState rs, boolean synch)
    {
        ESlipRenewal eSlipRenewal = new ESlipRenewal(rs);
        boolean ok = true;
        try
        {
            eSlipRenewal.renew(true, synch);
            if (synch)
            {
                IESlipRenewalResponse rr = eSlipRenewal.getRenewalResponse();
                if (rr != null)
                {
                    Collection<IESlipRenewalError> renewalErrors = rr.getErrors();
                    // A null or empty error collection counts as success.
                    ok = renewalErrors == null || renewalErrors.isEmpty();
                }
            }
        } 
        catch (SanctException e)
        {
            SanctUiPlugin.debug(e);
        }
        return ok;
    }
}
