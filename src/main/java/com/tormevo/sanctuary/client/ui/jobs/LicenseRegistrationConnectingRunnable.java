/*
 * Runs the registration step of the license wizard under a progress monitor and sends its outcome
 * to the UI thread. It first blocks the wizard's finish action. On success it walks the imported
 * slips and may open license selection; on failure it maps the last error code of the shared state
 * to an error message, adding a web registration link or turning off the register-later button for
 * some codes. UI work goes through the display, synchronously when the controller is blocking and
 * asynchronously otherwise. Finishing is re-enabled only when the success path completes.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.client.gateway.ILicenseSelection;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class LicenseRegistrationConnectingRunnable implements IRunnableWithProgress {

	private Display display;
	private IUiStateManager manager;
	private ISanctUiLogger logger;
	/**
	 * Shared wizard state: it decides success or failure and supplies the slips, the last error
	 * text and the last error code.
	 */
	private SanctLicenseState state;
	private SanctLicenseManager licenseManager;
	private ILicenseWizardController registrationManager;
	
	public LicenseRegistrationConnectingRunnable(Display display, IUiStateManager manager, ISanctUiLogger logger, SanctLicenseState state, SanctLicenseManager licenseManager, ILicenseWizardController registrationManager) {
		this.display = display;
		this.manager = manager;
		this.logger = logger;
		this.state = state;
		this.licenseManager = licenseManager;
		this.registrationManager = registrationManager;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		boolean registrationSuccessful = false;
		String success = ILicenseWizardController.REG_SUCCESS;
		// Disabled before any work so the wizard cannot finish while this runs; only the success
		// path turns it back on, in the finally block.
		registrationManager.setCanFinish(false);
		try {
			monitor.beginTask("Registration:", 1700); //$NON-NLS-1$
			monitor.worked(100);

			if(state.doRegister()) {
				monitor.worked(800);

				SubProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 800);
				// Two ticks per slip, one after each one-second pause, so three slips take about
				// six seconds and six units.
				subProgressMonitor.beginTask("Importing Licenses", state.getImportedSlips().size() * 2); //$NON-NLS-1$
				try {
					for (int i = 0; i < state.getImportedSlips().size(); i++) {
	
						// simulate long running task
						Thread.sleep(1000);
						subProgressMonitor.worked(1);
	
						Thread.sleep(1000);
						success += state.getImportedSlips().elementAt(i) + "\n"; //$NON-NLS-1$
						subProgressMonitor.worked(1);
					}
				} finally {
					subProgressMonitor.done();
				}
				Map<Integer, List<Product>> activeLicenses = LicenseRegistrationUtils.getActiveLicenses();
				// License selection opens only when the product configuration asks for it, given
				// the active licenses; a CoreException there is printed and still counts as
				// success.
				if(ProductConfiguration.getInstance().shouldDisplayLicenseSelection(activeLicenses,true)){
					try {
						monitor.worked(400);
						monitor.done();
						ILicenseSelection s = ILicenseSelection.Utility.createLicenseRequestor();
						s.selectLicense(SanctLicenseController.getInstance());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				// Set before returning so that the finally block re-enables finishing.
				registrationSuccessful = true;
				return;
			} else {
				monitor.worked(800);
				
				// The default error text is the state's last error, passed through the "{0}"
				// pattern.
				String mainError = MessageFormat.format("{0}", new Object[] //$NON-NLS-1$
					{
						state.getLastError(),
					}
				
				);
				
				Runnable runnable = null;
				Runnable linkRunnable = null;
				// Cases that return do their own UI update; cases that break fall through to the
				// shared error report after the switch.
				switch(state.getLastErrorCode())
				{
				case ILicenseWizardController.ERROR_REQUIRED_DATA_MISSING:
				case ILicenseWizardController.ERROR_INVALID_COMMUNITY_MEMBER:
				case ILicenseWizardController.ERROR_NEWMEMBER_USERNAME_IN_USE:
				case ILicenseWizardController.ERROR_NEWMEMBER_EMAIL_IN_USE:
				case ILicenseWizardController.ERROR_NEWMEMBER_DATA_MISSING:
					mainError = MessageFormat.format("{0}", new Object[] //$NON-NLS-1$
						{
							state.getLastError(),
						}
					
					);
					runnable = getErrorMessageRunnable(mainError);
					
					// A blocking controller waits for the UI thread to show the message; otherwise
					// the update is queued.
					if(registrationManager.isBlocking())
						display.syncExec(runnable);
					else
						display.asyncExec(runnable);
					monitor.worked(400);
					return;
					
				case ILicenseWizardController.ERROR_CANT_CONNECT:
				case ILicenseWizardController.ERROR_STREAMING_ERROR:
				case ILicenseWizardController.ERROR_NO_INTERNET:
				case ILicenseWizardController.ERROR_CANT_FIND_SERVER:
					
					mainError = MessageFormat.format("{0}", new Object[] //$NON-NLS-1$
							{
								state.getLastError(),
							}
						
						);
					// Show the error together with a link to the web registration page
					StringBuffer webRegUrl = new StringBuffer(SanctuaryRegistrationPage.WEB_REG_URL);
					String serial = null;
					// Uses the first suite identifier, or an empty serial when there is none.
					String[] serials = registrationManager.getLicenseSuiteIdentifiers();
					if(null != serials && serials.length > 0){
						serial = serials[0];
					} else {
						serial = "";
					}
					// The query joins the serial, a literal 1, the license manager's session id
					// and the caller ids with plus signs.
					webRegUrl.append("?").append("serial=").append(serial).append("+1+").append(licenseManager.getSessionId()).append("+").//$NON-NLS-1$ //$NON-NLS-2$
								append(registrationManager.getStateController().getState().getCallerIdsAsString());
					linkRunnable = getLinkUpdateRunnable(mainError, webRegUrl.toString());
					if(registrationManager.isBlocking())
						display.syncExec(linkRunnable);
					else
						display.asyncExec(linkRunnable);
					monitor.worked(400);
					return;
					
				// These codes keep the plain last error and are reported only by the shared
				// message after the switch.
				case ILicenseWizardController.ERROR_COMMUNITY_SITE_DOWN:
				case ILicenseWizardController.ERROR_REQUEST_KEYPAIR_USAGE_EXCEEDED:
				case ILicenseWizardController.ERROR_REQUEST_KEYPAIR_IN_USE_BY_OTHER:
				case ILicenseWizardController.ERROR_UPGRADE_FAILED:
				case ILicenseWizardController.ERROR_WRONG_LICENSE:
					break;
					
				case ILicenseWizardController.ERROR_INVALID_REQUEST_KEYPAIR:
					String failedSerial = registrationManager.getFailedRegistrationSerial();
					// The message is reformatted only when the controller reports a failed serial.
					if(failedSerial != null){
						mainError = MessageFormat.format("{0}", new Object[] //$NON-NLS-1$
								{
									state.getLastError(), failedSerial,
								}
							
							);
					}
					monitor.worked(400);
					break;
					
				case 301:
					String failedSerial301 = registrationManager.getFailedRegistrationSerial();
					// The failed serial is flagged with this code on the license manager, which is
					// then synchronized, and the register-later button is turned off; a sync
					// failure is printed and does not stop the error report.
					if(failedSerial301 != null){
						mainError = MessageFormat.format("{0}", new Object[] //$NON-NLS-1$
								{
									state.getLastError(), failedSerial301,
								}
							);
						// mark the serial as failed and synchronize the license manager
						registrationManager.getLicenseManager().setSerialError(failedSerial301, 301);

						try {
							registrationManager.getLicenseManager().synch();
						} catch (SanctException e) {
							e.printStackTrace();
						}
						
						Runnable exec = getRegisterLaterEnablementRunnable(false);
						if(registrationManager.isBlocking()) {
							display.syncExec(exec);
						} else {
							display.asyncExec(exec);
						}
					}
					monitor.worked(400);
					break;
				
				default:
					monitor.worked(400);
				}
				
				// Shared error report for every case that breaks out of the switch.
				runnable = getErrorMessageRunnable(mainError);
				
				if(registrationManager.isBlocking())
					display.syncExec(runnable);
				else
					display.asyncExec(runnable);
				monitor.worked(400);
				return;
			}
		} finally {
			// Runs on every return, so the monitor is always closed.
			monitor.done();
			if(registrationSuccessful){
				registrationManager.setCanFinish(true);
			}
		}	
	}

	/**
	 * Returns a task for the UI thread that sets the register-later button's enablement to the
	 * given value.
	 */
	private Runnable getRegisterLaterEnablementRunnable(final boolean active){
		return new Runnable(){

			public void run() {
				manager.setButtonEnablement(ILicenseWizardController.REG_LATER_ID, active);
			}
			
		};
	}
	
	/**
	 * Returns a task that shows the status through the logger on the UI thread.
	 */
	private Runnable getErrorMessageRunnable(final String status){
		return new Runnable(){

			public void run() {
				logger.setErrorMessage(status);
			}
			
		};
	}

	/**
	 * Returns a task that shows the message, reveals the web registration link and points it at
	 * the given URL, in that order.
	 */
	private Runnable getLinkUpdateRunnable(final String status, final String url){
		return new Runnable(){

			public void run() {
				logger.setErrorMessage(status);
				manager.setLinkVisibility(LicensingUiConstants.WEB_REGISTRATION_LINK_ID, true);
				manager.updateLink(url);
			}
			
			};
		}


}
