package com.tormevo.sanctuary.client.ui;

import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.SanctStateController;
import com.tormevo.sanctuary.client.gateway.SlmKey;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Interface defines methods expected of classes performing registration operations
 * for Sanctuary Rich Client licensing.  Implementors of this interface direct the
 * actions of the registration UIs and ensure that the requests being submitted are
 * valid and the responses being rendered to UI are applicable to the request they
 * came from.  This class is considered to be a "Headless" UI class meaning the client
 * can use any UI framework to define user interaction.
 */
public interface ILicenseWizardController {

    /**
     * Registration paths accepted by setRegistrationMethod and returned by getRegistrationMethod.
     */
    public static final int METHOD_REGISTER_NOW = 0;
    public static final int METHOD_IMPORT = 1;

    /**
     * Operation types numbered from 1, unlike the METHOD_ values, which start at 0.
     */
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_IMPORT = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_UPDATE = 4;
    /**Confirmation button on UI*/
    static final int LICENSE_ID = 1000;
    /**Register Later button on UI*/
    static final int REG_LATER_ID = 1001;
    /**
     * Button id for Cancel, a small value outside the 1000-based range of LICENSE_ID and
     * REG_LATER_ID.
     */
    static final int CANCEL_ID = 1;
    /**Value indicating there is no error condition present - success.*/
    int ERROR_NONE = 0;
    /**Value indicating some unknown error occurred*/

    int ERROR_UNKNOWN = 1;
    /**Value indicating an error occurred with no message text*/
    int ERROR_DEBUG = 2;
    /**Value indicating an expected piece of data is missing for some reason*/
    int ERROR_REQUIRED_DATA_MISSING = 3;

    /**
     * Codes 4 to 9 cover failures to reach or stay connected to a server.
     */
    int ERROR_CANT_CONNECT = 4;

    int ERROR_STREAMING_ERROR = 5;

    int ERROR_NO_INTERNET = 6;

    int ERROR_CANT_FIND_SERVER = 7;

    int ERROR_CONNECTION_DROPPED = 8;

    int ERROR_COMMUNITY_SITE_DOWN = 9;

    /**
     * Codes 10 to 16 report rejections of the submitted member, key pair or new member data.
     */
    int ERROR_INVALID_COMMUNITY_MEMBER = 10;

    int ERROR_INVALID_REQUEST_KEYPAIR = 11;

    int ERROR_REQUEST_KEYPAIR_USAGE_EXCEEDED = 12;

    int ERROR_REQUEST_KEYPAIR_IN_USE_BY_OTHER = 13;

    int ERROR_NEWMEMBER_USERNAME_IN_USE = 14;

    int ERROR_NEWMEMBER_EMAIL_IN_USE = 15;

    int ERROR_NEWMEMBER_DATA_MISSING = 16;

    int ERROR_UPGRADE_FAILED = 17;

    /**
     * ERROR_EXPIRED and ERROR_WRONG_LICENSE lie outside the consecutive 0 to 17 range, so code
     * that maps errors by range or array index must handle them on their own.
     */
    int ERROR_EXPIRED = 301;

    int ERROR_WRONG_LICENSE = 101;

    /**Progress indicator associated with the beginning state of the wizard*/
    public static final int PROGRESS_BEGIN = 0;
    /**Progress indicator associated with the licensing server registering state*/
    public static final int PROGRESS_REGISTERING = 1;
    /**Progress indicator associated with the success state after registering has completed*/
    public static final int PROGRESS_REG_SUCCESS = 2;
    /**Progress indicator associated with the failure state after registering has completed*/
    public static final int PROGRESS_REG_FAILED = 3;
    /**Progress indicator associated with the state of missing required data*/
    public static final int PROGRESS_DATA_MISSING = 4;
    /**Message logged to progress logger when registration successful. Message defined here
     * is shared among UI components which display progress logs associated with the
     * given wizard.*/
    public static final String REG_SUCCESS = Messages.RegistrationUiController_REG_COMPLETED_SUCCESSFULLY;

    /**Instructs controller to construct, via the {@link com.tormevo.sanctuary.c8.SanctLicenseManager},
     * the status information needed for the wizard to proceed.
     */
    void loadUpdateStrategy(boolean checkInBackground);

    /**Constructs a runnable instance used to complete the registration process with
     * the remote registration server.
     */
    IRunnableWithProgress newRegistrationRunnable(
            IUiStateManager buttonStateManager,
            ISanctUiLogger logger);

    /**
     * Counterpart of newRegistrationRunnable for the import path, taking the same button state
     * manager and logger.
     */
    IRunnableWithProgress newImportRunnable(IUiStateManager buttonStateManager,
            ISanctUiLogger logger);

    /**Constructs the asynchronous operation which searches for license updates.*/
    Job newLicenseUpdateSearchJob();

    /**Constructs the asynchronous operation responsible for performing updates
     * for given licenses.*/
    Job newLicenseUpdateLicenseJob();

    /** Returns the first serial number which is unregistered to the user.
     */
    String getFirstUnregisteredSerial();

    /**Returns the grace period.*/
    int getGracePeriod();

    /**Returns the currently active grace period.*/
    int getActiveGracePeriod();

    /**Returns the grace period associated with the product identifier.*/
    int getGracePeriod(String productIdentifier);

    /**Returns the grace period associated with the product and sku ID.*/
    int getGracePeriod(int productId, int skuId);

    /**
     * Answers whether grace period logic applies, which governs getGracePeriodMessage.
     */
    boolean isGracePeriodEnabled();
    /**Returns the message associated with grace period logic specifying
     * remaining time to register.*/
    String getGracePeriodMessage();

    /**Returns the product identifier value associated with the
     * currently active registration wizard.
     */
    int getProductId();

    /**
     * Paired with getProductId; together they select a grace period through getGracePeriod(int,
     * int).
     */
    int getSkuId();

    void setSkuId(int skuId);

    /** Answers whether or not the controller is configured to use
     * the networked license server invocation or local invocation.
     */
    boolean usingLicenseServer();

    /**
     * Expects METHOD_REGISTER_NOW or METHOD_IMPORT.
     */
    void setRegistrationMethod(int registrationMethod);

    /**
     * @return the registration method, e.g. {@link #METHOD_REGISTER_NOW} or
     * {@link #METHOD_IMPORT}
     */
    int getRegistrationMethod();

    /**
     * Name of the activation file; getActivationFile returns null when no such file is found.
     */
    void setActivationFileName(String regFileName);

    String getActivationFileName();

    /**
     * Serial whose registration last failed, for display after PROGRESS_REG_FAILED.
     */
    String getFailedRegistrationSerial();

    /**Returns the
     * activation file audited at the current time or returns null if no
     * activation file was found.
     */
    File getActivationFile();

    boolean isRegisterOnly();

    ILicenseUpdateManager getClientUpdateManager();

    /**
     * Button handlers called by the UI; the controller decides the outcome, keeping this interface
     * independent of any UI framework.
     */
    public void handleFinish();

    public void handleRegisterLater();

    public void handleCancel();

    public void handleRegister();

    public void handleImport();

    public void setLicenseSuiteIdentifiers(String[] suiteIdentifiers);

    public String[] getLicenseSuiteIdentifiers();

    public void setLoginCredential(String registrationName);

    public String getLoginCredential();

    public void setPassword(String registrationNumber);

    public String getPassword();

    /**
     * The autoload variants pre-fill values, unlike the plain setters, which take user input.
     */
    public void autoloadSerial(String suiteIdentifier);

    public void autoloadLoginCredential(String regName);

    public void autoloadPassword(String regNumber);

    public ILicenseRequestorEventHandler getHandler();

    /**Returns the session stored in this controller.*/
    public ILicenseUpdateResponse getLicenseUpdateSession();

    public void setLicenseUpdateSession(ILicenseUpdateResponse session);

    public SanctLicenseManager getLicenseManager();

    SlmKey getLicenseManagerKey();

    /**Returns whether or not background processes may audit the
     * current session.
     */
    public boolean isSearchableInBackground();

    /**Sets the value which designates whether a background activity should
     * trigger the server for session updates.
     */
    public void setSearchableInBackground(boolean background);

    /**Sets the current action being performed within the controller at the
     * moment.  See {@link #setSearchableInBackground(boolean)} for details on
     * background search.*/
    public void setCurrentAction(int actionID);

    /**Returns the current action being performed by the controller believed to be in
     * progress.
     */
    public int getCurrentAction();

    /**
     * Answers whether the current action must finish before the user can continue.
     */
    public boolean isBlocking();

    /**Provides access to the current state of the registration wizard.*/
    SanctLicenseState getRegistrationStateManager();

    /**Returns the {@link SanctStateController} object associated with this
     * controller so that callers can set the session state.
     */
    SanctStateController getStateController();

    /**
     * Distinct from savePreferences, which persists preferences only.
     */
    void save();

    void savePreferences();

    /**
     * The UI reads getCanFinish to decide whether the finish button is enabled.
     */
    void setCanFinish(boolean canFinish);

    boolean getCanFinish();
}
