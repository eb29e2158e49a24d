/*
 * Drives the UI for a check-in policy. startCheckinPolicy shows a cancellable progress dialog that
 * counts down the grace period, and finishCheckinPolicy shows a warning that lets the user
 * reacquire the license or shut down. Both first cancel any running countdown on the SWT display
 * thread, then poll every 100 ms on the calling thread until it ends, then queue their own dialog
 * work. Static atomic flags shared by all instances track the countdown and revocation states;
 * cancelling a countdown keeps the license unless a revocation is under way.
 */
package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.CheckinPolicy;
import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;
import com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * <code>CheckinPolicyUIAction</code> is responsible for handling how
 * the user interacts with the <code>CheckinPolicy</code>. A particular
 * <code>ICheckinPolicyActionProvider</code> is hooked into this class.
 *
 */
public final class CheckinPolicyUIAction implements ICheckinPolicyAction {

	/**
	 * Static, so every instance shares one countdown dialog; it is read and replaced only inside
	 * display-thread runnables.
	 */
	private static ProgressMonitorDialog checkinPolicyStartDlg;
	private static MessageDialog checkinPolicyRevokeDlg;
	private ICheckinPolicyActionProvider checkinPolicyProvider;
	/**
	 * True from the moment the countdown runnable starts until its dialog is closed; both wait
	 * loops spin on it.
	 */
	private static AtomicBoolean isCheckinPeriodActive = new AtomicBoolean(false);
	/**
	 * True while a revocation sequence is pending; it decides whether a cancelled countdown keeps
	 * the license.
	 */
	private static AtomicBoolean isRevocationPeriodActive = new AtomicBoolean(false);	

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction#setCheckinPolicyActionProvider(com.tormevo.sanctuary.client.ICheckinPolicyActionProvider)
	 */
	public void setCheckinPolicyActionProvider(ICheckinPolicyActionProvider checkinPolicyProvider) {
		this.checkinPolicyProvider = checkinPolicyProvider;
	}

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction#startCheckinPolicy()
	 */
	public void startCheckinPolicy() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Cancelling the monitor makes the countdown loop exit at its next check; a
				// RuntimeException, such as when the dialog is already gone, is ignored.
				if (isCheckinPeriodActive.get()) {
					try {
						checkinPolicyStartDlg.getProgressMonitor().setCanceled(true);
					} catch (RuntimeException re) {}
				}
			}
		});
		// Blocks the caller in 100 ms steps, so the new countdown is queued only after the
		// previous one has cleared the flag.
		synchronized(this) {
			while (isCheckinPeriodActive.get()) {
				try {
					wait(100);
				} catch (InterruptedException e) {}			
			}
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Set on the display thread before the dialog opens, so a later start or finish
				// waits for this countdown.
				isCheckinPeriodActive.set(true);
				if (checkinPolicyStartDlg != null) {
					checkinPolicyStartDlg.close();
					checkinPolicyStartDlg = null;
				}
				if (checkinPolicyRevokeDlg != null) {
					checkinPolicyRevokeDlg.close();
					checkinPolicyRevokeDlg = null;
				}
				try {
					checkinPolicyStartDlg = new ProgressMonitorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
					// Runs the countdown forked and cancellable; this call returns only when the
					// countdown ends.
					checkinPolicyStartDlg.run(true, true, new GraceCheckinPeriodOperation(CheckinPolicy.getInstance().getCheckinGracePeriod()));
				} catch (InvocationTargetException e) {
				} catch (InterruptedException e) {
					// The operation throws InterruptedException only when the user cancels outside
					// a revocation, which means the license is kept.
					CheckinPolicy.getInstance().keepLicense();			
				} 
				checkinPolicyStartDlg.getProgressMonitor().done();				
				checkinPolicyStartDlg.close();
				checkinPolicyStartDlg = null;
				isCheckinPeriodActive.set(false);
			}
		});
	}

	/**
	 * Counts gracePeriod milliseconds down in progress-monitor work units of one millisecond each.
	 */
	class GraceCheckinPeriodOperation implements IRunnableWithProgress {
		private int increment;
		private long gracePeriod;

		public GraceCheckinPeriodOperation(long gracePeriod) {
			this.gracePeriod = gracePeriod;
		}
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			String mesg = Messages.ICheckinPolicyAction_ACTIVE;
			monitor.beginTask(mesg, (int) gracePeriod);
			for (int total = 0; total < gracePeriod && !monitor.isCanceled(); total += increment) {
				//repaint msec
				increment = (int)((gracePeriod-total) % (5*60*1000D));
				if (increment == 0) {
					increment = 5*60*1000;
				}
				mesg = MessageFormat.format(Messages.ICheckinPolicyAction_REMAINING_MINUTES, new Object[] { new Long((gracePeriod-total)/60/1000)});
				// Under six minutes remaining the step drops to one minute; under two minutes it
				// drops to one second and the message switches to seconds.
				if ((gracePeriod-total) < 60*1000*6) {
					increment = 60*1000;
				}
				if ((gracePeriod-total) < 1000*60*2) {
					increment = 1000;
					mesg = MessageFormat.format(Messages.ICheckinPolicyAction_REMAINING_SECONDS, new Object[] { new Long((gracePeriod-total)/1000)});
				}
				monitor.subTask(mesg);

				//sleep msec
				int sleepTime = Math.min(increment, 2000);
				for (int totalSleepTime = sleepTime; totalSleepTime <= increment && !monitor.isCanceled(); totalSleepTime+=sleepTime) {
					Thread.sleep(sleepTime);		
				}

				//repaint
				monitor.worked(increment);			
			}
			//done
			monitor.done();
			// A cancel during a revocation ends normally, so the caller does not call keepLicense.
			if (monitor.isCanceled()) {
				//user wants to keep the license
				if (!isRevocationPeriodActive.get()) {
					throw new InterruptedException("User chooses to keep the license"); //$NON-NLS-1$
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction#shutdown()
	 */
	public void shutdown() {
		// Prefers the hooked provider, which receives the parent license's product id; otherwise
		// the workbench itself is shut down.
		if (checkinPolicyProvider != null && CheckinPolicy.getInstance().getParentLicense() != null) {
			checkinPolicyProvider.shutdown(CheckinPolicy.getInstance().getParentLicense().getProductId());
		} else {
			WorkbenchUtil.shutdownWorkbench(null);
		}
	}

	/* (non-Javadoc)
	 * @see com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction#finishCheckinPolicy()
	 */
	public void finishCheckinPolicy() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Set before the cancel, so the cancelled grace period does not keep the license.
				isRevocationPeriodActive.set(true);
				if (isCheckinPeriodActive.get()) {
					try {
						checkinPolicyStartDlg.getProgressMonitor().setCanceled(true);
					} catch (RuntimeException re) {}
				}
			}
		});
		// Waits for the cancelled countdown to finish before the revoke dialog is queued.
		synchronized(this) {
			while (isCheckinPeriodActive.get()) {
				try {
					wait(100);
				} catch (InterruptedException e) {}			
			}
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (checkinPolicyRevokeDlg != null) {
					checkinPolicyRevokeDlg.close();
					checkinPolicyRevokeDlg = null;
				}
				// The message is filled with the raw grace-period value from the policy.
				checkinPolicyRevokeDlg = new MessageDialog(Display.getDefault().getActiveShell(), Messages.ICheckinPolicyAction_TITLE, null, MessageFormat.format(Messages.ICheckinPolicyAction_REVOKE, new Object[] { new Long(CheckinPolicy.getInstance().getCheckinGracePeriod())}),
						MessageDialog.WARNING,
						new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0); // OK is the default
				checkinPolicyRevokeDlg.setBlockOnOpen(true);
				// Button 0 (OK) reacquires the license; Cancel shuts down only if no new countdown
				// has started in the meantime.
				if (checkinPolicyRevokeDlg.open() == 0) {
					//reaquire the license
					CheckinPolicy.getInstance().reaquireLicense();
				} else if (!isCheckinPeriodActive.get()){
					//exit the program
					shutdown();
				}
				checkinPolicyRevokeDlg = null;
				// Cleared after the dialog, so cancelling a later countdown keeps the license
				// again.
				isRevocationPeriodActive.set(false);
			}
		});
	}
}
