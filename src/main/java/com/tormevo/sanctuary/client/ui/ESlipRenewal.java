/*
 * Runs eSlip license renewal for a renewal state on the workbench display. renew posts runRenewal
 * synchronously or asynchronously, depending on blocking. runRenewal returns without doing
 * anything when there are no renewal profiles. Otherwise it runs LicenseRenewalRunnable inside a
 * progress dialog and, when blocking, reports status and stores the response that
 * getRenewalResponse returns.
 */
package com.tormevo.sanctuary.client.ui;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.ui.jobs.LicenseRenewalRunnable;

import java.util.Collection;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ESlipRenewal {
	private ILicenseRenewalState renewalState;
	private Display display;
	private IESlipRenewalResponse renewalResponse;

	public ESlipRenewal(ILicenseRenewalState renewalState) {
		this.renewalState = renewalState;
		this.display = WorkbenchUtil.getActiveDisplay();
		// Stays null unless a blocking renewal completes, so it is null after non-blocking runs or
		// when there were no profiles.
		this.renewalResponse = null;
	}

	public IESlipRenewalResponse getRenewalResponse() {
		return renewalResponse;
	}

	public void renew(final boolean progressUi, final boolean blocking) throws SanctException {
		Runnable renewalRunnable = new Runnable() {
			public void run() {
				runRenewal(blocking);
			}
		};
		
		if(blocking) {
			display.syncExec(renewalRunnable);
		} else {
			display.asyncExec(renewalRunnable);
		}
	}
	
	private void runRenewal(final boolean blocking) {
		Collection<IESlipRenewalProfile> eslipRenewalProfiles = renewalState.getLicenseRenewalProfiles();
		if (eslipRenewalProfiles.size() <= 0) {
			return;
		}
		Shell shell = WorkbenchUtil.getWorkbenchShell();
		// Falls back to the active shell when the workbench shell is missing or disposed.
		if (shell == null || shell.isDisposed()) {
			shell = WorkbenchUtil.getActiveShell();
		}
		final Display display = WorkbenchUtil.getActiveDisplay();

		try {
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
			final LicenseRenewalRunnable renewalRunnable = new LicenseRenewalRunnable(renewalState, display, blocking);
			// Forks the runnable while the dialog shows progress, with cancellation turned off.
			dlg.run(true, false, renewalRunnable);
			display.update();
			if(blocking) {
				display.syncExec(new Runnable() {
					public void run() {
						renewalRunnable.reportStatus();
					}
				});
				renewalResponse = renewalRunnable.getResponse();
			}
		} catch (Exception e) {
			SanctUiPlugin.debug(e);
		}
	}
}
