/*
 * Shows license status inside a view's parent composite. Every public refresh entry point posts an
 * action code to the display thread with asyncExec, where newUiAction maps the code to an internal
 * method, so panel changes happen on the SWT thread. internalRefreshLicensingUi initializes the
 * client once, checks availability, disposes the previous panel and builds a nag, trial, term or
 * unlicensed panel in its place. Checkins and fatal errors replace the panel with the unlicensed
 * one. licenseInfoComposite holds the current panel, and isInitialized records whether a licensed
 * panel was set up.
 */
package com.tormevo.sanctuary.client.ui;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.ui.toolkit.LicensingFormToolkit;
import com.tormevo.sanctuary.client.ui.toolkit.LicensingToolkit;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class BaseViewLicensingUiConnector extends AbstractLicensingUiConnector {
	private boolean isInitialized = false;
	private boolean isVerified = false;
	private LicenseStateChangeListener licenseState;
	private Composite parent;
	private String viewId;
	public LicensingToolkit lt;
	public Composite licenseInfoComposite;

	/**
	 * Action codes carried from wrappedAction to the switch in newUiAction.
	 */
	private static final int REFRESH_UI_CHANGE = 1;
	private static final int BORROW_IN_UI_CHANGE = 2;
	private static final int BORROW_OUT_UI_CHANGE = 3;
	private static final int CHECKIN_UI_CHANGE = 4;
	private static final int CHECKOUT_UI_CHANGE = 5;
	private static final int ERROR_UI_CHANGE = 6;

	private static final String OFFLINE_BORROWING_IN_USE = Messages.BaseViewLicensingUiConnector_OFFLINE_BORROWING_IN_USE;

	public BaseViewLicensingUiConnector(BaseLicenseClient client, Composite parent, String viewId) {
		super(client);
		this.parent = parent;
		this.viewId = viewId;
	}

	/**
	 * Refresh the UI for a custom view
	 * @param ls
	 */
	public void refreshLicensingUi(LicenseStateChangeListener ls) {
		wrappedAction(REFRESH_UI_CHANGE, ls);
	}

	public void refreshLicensingUi() {
		refreshLicensingUi(null);
	}

	public void refreshUiOnProductUpdate(int productId, Product product, SlmKey key) {
		refreshLicensingUi();
	}

	public void refreshUiOnSerialUpdate(int skuId, SerialNumber serialNumber, SlmKey key){
		refreshLicensingUi();
	}
		
	public void refreshUiOnCheckout() {
		refreshLicensingUi();
	
	}
	
	public void refreshUiOnError(NetworkedLicense license, ServerHeartbeat heartbeat, boolean disableAfterGrace) {
		// The license is invalidated only when no borrowing time and no grace period remain and
		// disableAfterGrace is set. For example, zero borrowing left, zero grace and
		// disableAfterGrace true lead to invalidation, while any positive grace keeps the current
		// panel.
		boolean isBorrowing = license.getBorrowingLeft() > 0;
		boolean isGrace = heartbeat.getGracePeriodLeft() > 0;

		// Dispose of this UI if it is showing and we are not able to return it
		// to the correct state or borrow
		if (!isBorrowing && !isGrace) {			
			ILicenseable client = licenseClient.getClient(false);
			if(client != null && disableAfterGrace) {
				client.invalidateLicense();
				// Set before the checkin refresh so that internalRefreshUiOnCheckin disposes the
				// current panel when it runs.
				isInitialized = true;
				refreshUiOnCheckin();
			}
		}
	}

	public void refreshUiOnBorrowIn(NetworkedLicense license) {
		wrappedAction(BORROW_IN_UI_CHANGE, null);
	}

	public void refreshUiOnBorrowOut(NetworkedLicense license) {
		wrappedAction(BORROW_OUT_UI_CHANGE, null);
	}

	public void refreshUiOnCheckin() {
		wrappedAction(CHECKIN_UI_CHANGE, null);
	}

	public int hashCode() {
		StringBuffer buff = new StringBuffer();
		buff.append(licenseClient.getProductId()).append(licenseClient.getSkuId()).append(licenseClient.getLockType())
				.append(licenseClient.getInfoDir()).append(viewId);
		return buff.toString().hashCode();
	}

	/**
	 * The work runs later on the display thread; any exception from it is passed to
	 * SanctUiPlugin.debug instead of propagating.
	 */
	private void wrappedAction(final int actionType, final LicenseStateChangeListener ls) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					newUiAction(actionType, ls).run();
				} catch (Exception ex) {
					SanctUiPlugin.debug(ex);
				}
			}
		});
	}

	private Action newUiAction(final int actionType, final LicenseStateChangeListener ls) {
		// An Action with empty text, used only as a runnable; a code with no matching case does
		// nothing.
		return new Action("") { //$NON-NLS-1$
			public void run() {
				switch (actionType) {
				case REFRESH_UI_CHANGE:
					internalRefreshLicensingUi(ls);
					break;
				case BORROW_IN_UI_CHANGE:
					internalRefreshUiOnBorrowIn();
					break;
				case BORROW_OUT_UI_CHANGE:
					internalRefreshUiOnBorrowOut();
					break;
				case CHECKIN_UI_CHANGE:
					internalRefreshUiOnCheckin();
					break;
				}
			}

		};
	}

	private void internalRefreshLicensingUi(LicenseStateChangeListener ls) {
		// Init runs once; on failure the view is disabled and nothing is built, and the next
		// refresh tries init again.
		if (!isVerified) {
			try {
				licenseClient.init();
				isVerified = true;
			} catch (SanctException ex) {
				disable();
				return;
			}
		}

		if (ls != null && !isListening()) {
			licenseState = ls;
		}

		// Children of the parent are stacked vertically; the layout is applied only while the
		// parent is alive.
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		if(!parent.isDisposed() ) {
		    parent.setLayout(fillLayout);
		}
		
		boolean isLicAvail = false;
		if (ls != null && !isListening()) {
			isLicAvail = licenseClient.isAvailable(ls);
		} else {
			isLicAvail = licenseClient.isAvailable();
		}

		// The old panel goes before a new one is created, so the two are not shown side by side in
		// the parent.
		dispose();
		if (isLicAvail) {
			initialize();
			isInitialized = true;
			if (!parent.isDisposed()) {
				// Nagging takes priority over trial, and trial over term; if none holds, no new
				// panel is created.
				if (isNagging()) {
					licenseInfoComposite = newNaggingComposite(parent);
				} else if (isTrial()) {
					licenseInfoComposite = newTrialComposite(parent);
				} else if (isTerm()) {
					licenseInfoComposite = newTermComposite(parent);
				}
			}
		} else {
			// Teardown happens only if a licensed panel was set up earlier, which also detaches
			// the stored listener.
			if (isInitialized) {
				removeListeners(licenseState);
				dispose();
				isInitialized = false;
			}
			licenseInfoComposite = newErrorComposite(parent);
		}
		if (!parent.isDisposed()){
			parent.layout();
		}
	}

	private void internalRefreshUiOnCheckin() {
		// The licensed panel is disposed only if one was set up, and the flag is reset so a later
		// refresh rebuilds it.
		if (isInitialized) {	
			dispose();
			isInitialized = false;
		}

		if (!parent.isDisposed()) {			
			licenseInfoComposite = newErrorComposite(parent);
			parent.layout();
		}
	}

	/**
	 * Disposes the licensing panel on show, so that the next one takes its place.
	 */
	public void dispose() {
		// Guards against a panel that was never created or is already disposed.
		if (licenseInfoComposite != null && !licenseInfoComposite.isDisposed()) {
			licenseInfoComposite.dispose();
		}
	}

	private void internalRefreshUiOnBorrowOut() {
	}

	private void internalRefreshUiOnBorrowIn() {
	}

	public void removeListeners(LicenseStateChangeListener licenseState) {
		ILicenseable client = licenseClient.getClient(false);
		if (client != null) {
			client.removeNetworkedLicenseChangeListener(licenseState);
			client.removeProductChangeListener(licenseState);
		}
	}

	/**
	 * Each panel factory creates the shared LicensingToolkit on first use and a new
	 * LicensingFormToolkit per call, passing the client, which may be null, plus the product and
	 * SKU ids.
	 */
	private Composite newErrorComposite(Composite parent) {
		if (lt == null) {
			lt = new LicensingToolkit(PlatformUI.getWorkbench().getDisplay());
		}
		return lt.newUnlicensedComposite(new LicensingFormToolkit(PlatformUI.getWorkbench().getDisplay()),
				parent, SWT.NONE, licenseClient.getClient(false), licenseClient.getProductId(),
				licenseClient.getSkuId());
	}

	private Composite newNaggingComposite(Composite parent) {
		if (lt == null) {
			lt = new LicensingToolkit(PlatformUI.getWorkbench().getDisplay());
		}
		return lt.newNaggyComposite(new LicensingFormToolkit(PlatformUI.getWorkbench().getDisplay()), parent,
				SWT.NONE, licenseClient.getClient(false), licenseClient.getProductId(), licenseClient.getSkuId());
	}

	private Composite newTrialComposite(Composite parent) {
		if (lt == null) {
			lt = new LicensingToolkit(PlatformUI.getWorkbench().getDisplay());
		}
		return lt.newTrialComposite(new LicensingFormToolkit(PlatformUI.getWorkbench().getDisplay()), parent,
				SWT.NONE, licenseClient.getClient(false), licenseClient.getProductId(), licenseClient.getSkuId());
	}

	private Composite newTermComposite(Composite parent) {
		if (lt == null) {
			lt = new LicensingToolkit(PlatformUI.getWorkbench().getDisplay());
		}
		return lt.newTermComposite(new LicensingFormToolkit(PlatformUI.getWorkbench().getDisplay()), parent,
				SWT.NONE, licenseClient.getClient(false), licenseClient.getProductId(), licenseClient.getSkuId());
	}

	private boolean isTrial() {
		return licenseClient.isTrial();
	}

	private boolean isNagging() {
		return licenseClient.isNagging();
	}

	private boolean isTerm() {
		return licenseClient.isTerm();
	}
}
