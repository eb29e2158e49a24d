package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.client.gateway.ILicenseSelection;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.gateway.util.ProductExtensionPointHelper;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Handles importing of the Activation file to load required data.
 * 
 */
public class LicenseRegistrationImportRunnable implements IRunnableWithProgress {

    private Display display;
    private ISanctUiLogger logger;
    private ILicenseWizardController registrationManager;
    private SanctLicenseState state;

    /**
     * Creates the import runnable.
     * 
     * @param uiManager not used
     */
    public LicenseRegistrationImportRunnable(Display display, IUiStateManager uiManager, ISanctUiLogger logger, 
            SanctLicenseState state, ILicenseWizardController registrationManager) {
        super();
        this.display = display;
        this.logger = logger;
        this.state = state;
        this.registrationManager = registrationManager;            
    }


    @SuppressWarnings("deprecation")
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        // This flag becomes true only after every step passes. The finally block re-enables finish
        // only when it is true, so any early return or exception leaves finish disabled.
        boolean registrationSuccessful = false;

        // Disable the finish button while importing
        registrationManager.setCanFinish(false);

        try {

            // The success path reports 100+100+100+100+200+100 = 700 units. Each early exit adds a
            // lump of work so the bar moves on before done().
            monitor.beginTask(Messages.LicenseRegistrationImportRunnable_IMPORTING, 700);

            try {

                monitor.worked(100);

                // 1. Import the Activation/Renewal file and retrieve imported products
                Collection<Product> importedProducts = state.importSlipAndGetImportedProducts(registrationManager.getActivationFile());

                monitor.worked(100);

                // 2. Get the renewal state for the eslip products
                ILicenseRenewalState renewalState = getRenewalState(importedProducts);
                // An empty profile collection means no eslip renewal is needed, and step 3 is
                // skipped.
                Collection<IESlipRenewalProfile> renewalProfiles = renewalState.getLicenseRenewalProfiles();
                monitor.worked(100);
                
                // 3. Handle renewal profiles for eslips if any
                if (renewalProfiles.size() > 0) {
                    monitor.subTask(Messages.LicenseRegistrationImportRunnable_ACTIVATE_ESLIP);
                    LicenseRenewalRunnable r = new UiLoggerLicenseRenewalRunnable(renewalState, logger, 
                            display, registrationManager.isBlocking());
                    // The sub monitor gets 0 ticks, so the renewal's own 300 units take none of
                    // this task's 700. The renewal may rename the task, which is why the name is
                    // reset afterwards.
                    r.run(new SubProgressMonitor(monitor, 0));

                    // Reset monitor name in case it changed
                    monitor.setTaskName(Messages.LicenseRegistrationImportRunnable_IMPORTING);

                    // Check if renewal failed
                    if (r.getResponse().getLicenses().isEmpty()) {
                        // Failed to register the imported product
                    	monitor.worked(400);
                        registrationSuccessful = false;
                        // The flag is still false here, so the finally block keeps finish
                        // disabled.
                        return;
                    }
                }
                
                // 4. Prompt for license selection if the product configuration requires it
                Map<Integer,List<Product>> activeLicenses = LicenseRegistrationUtils.getActiveLicenses();
                // activeLicenses is null when no license managers exist, and it is passed on as
                // is.
                if (ProductConfiguration.getInstance().shouldDisplayLicenseSelection(activeLicenses, true)) {
                    
                    // prompt selection page
                    try {
                        monitor.worked(100);
                        ILicenseSelection s = ILicenseSelection.Utility.createLicenseRequestor();
                        s.selectLicense(SanctLicenseController.getInstance());
                    } catch (CoreException e) {
                        // A selection failure is only printed, and the import goes on to the
                        // activation check in step 5.
                        e.printStackTrace();
                    }
                    
                } else {
                    monitor.worked(100);
                }

                // 5. Ensure activation preformed correctly
                // if successful the one of the product families are now unlocked and ready for use
                if (!state.isRegisteredProductInFamily()) {
                    // none of the products of this family was activated by the imported file
                    monitor.worked(100);

                    // retrieve product names
                    String hostProduct = state.getHostProductName();
                    // A null or empty host name falls back to the generic product text.
                    if(hostProduct == null || hostProduct.equals("")) //$NON-NLS-1$
                        hostProduct = Messages.RegistrationUiController_THIS_PRODUCT;
                    
                    // report specific error for product activation version
                    String error = MessageFormat.format(Messages.RegistrationUiController_SELECTED_ACTIVATION_FILE_DNM_PROD, hostProduct);
                    Runnable runnable = getErrorMessageRunnable(error);
                    // In blocking mode the UI thread shows the message before this method returns;
                    // otherwise the message is queued.
                    if (registrationManager.isBlocking())
                        display.syncExec(runnable);
                    else
                        display.asyncExec(runnable);
                    monitor.worked(100);
                    return;
                }
                monitor.worked(200);

            } catch (SanctException e) {
                // Failed to import activation file
                String error = Messages.RegistrationUiController_ACT_IMPORT_FAILURE;
                // The message is the failure prefix followed by the exception text, or by the
                // invalid-file text when the exception has none.
                error += (e.getMessage() != null ? e.getMessage() : Messages.RegistrationUiController_INVALID_ACT_FILE);

                // display error to screen
                Runnable runnable = getErrorMessageRunnable(error);
                if (registrationManager.isBlocking())
                    display.syncExec(runnable);
                else
                    display.asyncExec(runnable);
                monitor.worked(300);
                return;
            }

            registrationSuccessful = true;
            monitor.worked(100);

        } finally {

            // This runs on every return and exception, so the monitor is always closed.
            monitor.done();

            if (registrationSuccessful)
                registrationManager.setCanFinish(true);
        }
    }


    /**
     * Get the ILicenseRenewalState for the given imported products
     * @param importedProducts
     * @return
     */
    private ILicenseRenewalState getRenewalState(Collection<Product> importedProducts) throws SanctException {

        // The renewal state covers all registered product ids, while its selection is limited to
        // the imported products.
        Set<Integer> productIds = new ProductExtensionPointHelper().getRegisteredProductIds();
        ILicenseRenewalState renewalState = ILicenseRenewalState.Utility.newLicenseRenewalState(registrationManager.getLicenseManager(), productIds);
        renewalState.setSelectedProductInfos(importedProducts);
        return renewalState;
    }


    /**
     * Get a runnable which displays the error in the import page
     * @param status
     * @return
     */
    private Runnable getErrorMessageRunnable(final String status) {
        // The message is captured now, but the logger call happens only when the display runs this
        // runnable.
        return new Runnable() {
            public void run() {
                logger.setErrorMessage(status);
            }
        };
    }
}
