/*
 * Runs the license registration wizard and reports its outcome to a caller's event handler. The
 * eight-argument init stores that handler and the registerOnly flag, then builds a
 * SanctStateController from which the license manager and state are taken. addPages creates every
 * page in a fixed order, and the JFace container then asks canFinish, performCancel and
 * performFinish as the user moves between pages. Finish saves through the manager when the state
 * asks for it, cleans up two pages and then notifies the handler; cancel notifies the handler
 * first and then cleans up. That init has to run before addPages, or the welcome page sees
 * registerOnly as false, and before finish, since performSave reads state and manager.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.SanctStateController;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.ui.wizard.activationfile.ImportLicensePage;
import com.tormevo.sanctuary.client.ui.wizard.bdn.LoginPage;
import com.tormevo.sanctuary.client.ui.wizard.bdn.NewAccountInfoPage;
import com.tormevo.sanctuary.client.ui.wizard.bdn.NewUserInfoPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.BDNMemberShipPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.DirectRegistrationConnectionPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.DirectRegistrationPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.EnterProxyInfoPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.SelectRegistrationMethodPage;
import com.tormevo.sanctuary.client.ui.wizard.serialnumber.WebRegistrationPage;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RegistrationWizard extends SanctuaryWizard {

	// title used for the overall wizard instead of default title of first page
	private static final String wizardTitle = Messages.RegistrationWizard_FinishPageTitle;

	/**
	 * Integer codes for registration methods, kept by setRegistrationType; canFinish compares
	 * REGISTER_LATER against the welcome page's getRegMethod, so the values must stay distinct.
	 */
	public static final int REGISTER_SERIAL = 1;
	public static final int REGISTER_IMPORT = 2;
	public static final int REGISTER_LATER = 3;
	public static final int REGISTER_BY_INTERNET = 4;
	public static final int REGISTER_BY_EMAIL = 5;
	public static final int REGISTER_BY_WEB = 6;
	public static final int REGISTER_BY_PHONE = 7;
	public static final int REGISTER_BY_SLIP = 8;
	public static final int REGISTER_PASTE = 9; // Paste license

	/**
	 * Page fields are assigned only in addPages and are null until it runs, which is why cleanup
	 * checks the two pages it touches for null.
	 */
	public WelcomePage welcomePage;
	public SelectRegistrationMethodPage selectRegistrationMethodPage;

	public BDNMemberShipPage bdnMemberShipPage;
	public LoginPage loginPage;
	public NewUserInfoPage newUserInfoPage;
	public NewAccountInfoPage newAccountInfoPage;
	public EnterProxyInfoPage enterProxyInfoPage;

	public DirectRegistrationPage directRegistrationPage;
	public DirectRegistrationConnectionPage directRegistrationConnectionPage;

	public WebRegistrationPage webRegistrationPage;

	public ImportLicensePage loadLicensePage;

	public FinishPage finishPage;
	public ErrorPage errorPage;

	/**
	 * Taken from PlatformUI in the constructor and handed to every page that addPages creates.
	 */
	protected IWorkbench workbench;
	/**
	 * Held only for the accessors below; nothing else in this class reads it.
	 */
	private int registrationType;

	// license state
	public SanctLicenseState state;

	/**
	 * Filled only when the controller reports itself initialized; performSave depends on both
	 * manager and state being set.
	 */
	private SanctLicenseManager manager;
	private SanctStateController controller;
	/**
	 * Receives cancel or finish from the wizard; may be null, and each call site checks for that.
	 */
	private ILicenseRequestorEventHandler handler;
	/**
	 * Copied into the WelcomePage constructor by addPages, so it must be set through init before
	 * the pages are built.
	 */
	private boolean registerOnly = false;

	/**
	 * Lazily created shared wizard; direct calls to the public constructor produce separate
	 * instances that do not replace it.
	 */
	private static RegistrationWizard instance;

	/**
	 * Set and read through the accessors only; this class never tests it itself.
	 */
	private boolean errorOccurred;

	/**
	 * Get singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized RegistrationWizard getInstance() {
		if (instance == null) {
			instance = new RegistrationWizard();
		}
		return instance;
	}

	
	
	public RegistrationWizard() {
		workbench = PlatformUI.getWorkbench();
	}

	public boolean canFinish() {
		// Pages are matched with ==, by identity, so the name-based equals of the base page class
		// plays no part in this decision.
		IWizardPage currentPage = getContainer().getCurrentPage();

		// Finish is enabled on the finish, error and web pages, and on the welcome page when its
		// method is register later. That welcome case must be tested before the branch below, or Finish could
		// never be enabled on the welcome page.
		if (currentPage == finishPage || currentPage == errorPage
				|| (currentPage == welcomePage && welcomePage.getRegMethod() == REGISTER_LATER)
				|| currentPage == webRegistrationPage
			) {

			return true;
		}

		else if (currentPage == welcomePage
				|| currentPage == selectRegistrationMethodPage
				|| currentPage == directRegistrationPage
				|| currentPage == directRegistrationConnectionPage
				|| currentPage == loginPage || currentPage == loadLicensePage
				|| currentPage == newUserInfoPage
				|| currentPage == newAccountInfoPage
				|| currentPage == enterProxyInfoPage
				|| currentPage == bdnMemberShipPage
			) {

			// Every intermediate page listed here keeps Finish disabled, whatever that page
			// reports about its own completeness.
			return false;
		}

		else {
			// Any page not named in either list falls through to here and enables Finish, so a new
			// page added to addPages has to be listed above to keep Finish disabled on it.
			return true;
		}

	}

	public boolean performCancel() {

		IWizardPage currentPage = getContainer().getCurrentPage();

		// - never cancel when registering automatically
		if (currentPage == directRegistrationConnectionPage
				&& ((DirectRegistrationConnectionPage) currentPage).status < DirectRegistrationConnectionPage.PROGRESS_REG_SUCCESS) {
			// Returning false keeps the dialog open and skips both the handler and cleanup; once
			// status reaches PROGRESS_REG_SUCCESS or higher, cancel goes through normally.
			return false;
		}

		if (handler != null) {
			// The handler hears of the cancel before the pages release their resources.
			handler.cancel();
		}

		cleanup();

		return true;
	}

	public boolean performFinish() {
		// The save runs before cleanup and before the handler's finish call, so the synch attempt
		// has already finished when the handler is told; a failed synch is swallowed in
		// performSave, so finish still returns true and closes the dialog.
		performSave();
		cleanup();
		if (handler != null) {
			handler.finish();
		}
		return true;
	}

	/**
	 * Only these two pages get cleanup; the null checks make it harmless to call before addPages
	 * has run.
	 */
	public void cleanup() {
		if (welcomePage != null) {
			welcomePage.cleanup();
		}
		if (selectRegistrationMethodPage != null) {
			selectRegistrationMethodPage.cleanup();
		}
	}

	public void performSave() {
		// Synchs only when the state asks for local saving; a SanctException is printed and not
		// rethrown, so performFinish carries on.
		if (state.getSaveData()) { // if somebody selected save as local license
			try {
				manager.synch();
			} catch (SanctException e) {
				e.printStackTrace();
			}
		}
	}

	public void addPages() {
		// The order of the addPage calls below is the page list order that JFace's default next
		// and previous navigation follows.
		welcomePage = new WelcomePage(workbench, this.registerOnly);
		addPage(welcomePage);

		selectRegistrationMethodPage = new SelectRegistrationMethodPage(
				workbench);
		addPage(selectRegistrationMethodPage);

		bdnMemberShipPage = new BDNMemberShipPage(workbench);
		addPage(bdnMemberShipPage);

		loginPage = new LoginPage(workbench);
		addPage(loginPage);

		newUserInfoPage = new NewUserInfoPage(workbench);
		addPage(newUserInfoPage);

		newAccountInfoPage = new NewAccountInfoPage(workbench);
		addPage(newAccountInfoPage);

		enterProxyInfoPage = new EnterProxyInfoPage(workbench);
		addPage(enterProxyInfoPage);

		directRegistrationPage = new DirectRegistrationPage(workbench);
		addPage(directRegistrationPage);

		directRegistrationConnectionPage = new DirectRegistrationConnectionPage(
				workbench);
		addPage(directRegistrationConnectionPage);

		webRegistrationPage = new WebRegistrationPage(workbench);
		addPage(webRegistrationPage);

		loadLicensePage = new ImportLicensePage(workbench);
		addPage(loadLicensePage);
		
		finishPage = new FinishPage(workbench);
		addPage(finishPage);

		errorPage = new ErrorPage(workbench);
		addPage(errorPage);
	}

	/**
	 * Empty INewWizard hook; the real setup is done by the eight-argument init below.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void setRegistrationType(int type) {
		this.registrationType = type;
	}

	public int getRegistrationType() {
		return this.registrationType;
	}

	/**
	 * Initialize
	 * 
	 * @param callerId
	 * @param callerSku
	 * @param callerRootDir
	 * @param defaultDir
	 * @param registerOnly
	 * @param sn
	 * @param key
	 * @param handler
	 */
	public void init(int callerId, int callerSku, File callerRootDir,
			File defaultDir, boolean registerOnly, SerialNumber[] sn,
			SlmKey key, ILicenseRequestorEventHandler handler) {

		// Stores the handler, the title and registerOnly before the controller is built;
		// registerOnly only takes effect if this runs before addPages.
		this.handler = handler;
		setWindowTitle(wizardTitle);
		this.registerOnly = registerOnly;

		ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.tormevo.sanctuary.client.ui", "icons/SanctuaryWizard.jpg"); //$NON-NLS-1$ //$NON-NLS-2$
		setDefaultPageImageDescriptor(image);

		// Instantiate controller
		controller = new SanctStateController();
		if (controller != null) {

			// The first argument is passed as null; the other caller identifiers, directories, key
			// and serial numbers go straight to the controller.
			controller.init(null, callerId, callerSku, callerRootDir,
					defaultDir, key, sn);

			// Instantiate manager
			if (controller.isInitialized()) {
				// If the controller is not initialized, manager and state are not overwritten and
				// keep whatever they held before, which is null on a fresh instance.
				this.manager = controller.getManager();
				this.state = controller.getState();
			}
		}
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}
	
	public boolean isRegisterOnly() {
		return this.registerOnly;
	}
}
