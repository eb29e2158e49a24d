package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.Registrant;
import com.tormevo.sanctuary.c8.SanctEclipseLoader;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.SanctStateController;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.ISanctUiLogger;
import com.tormevo.sanctuary.client.ui.IUiStateManager;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.jobs.LicenseRegistrationConnectingRunnable;
import com.tormevo.sanctuary.client.ui.jobs.LicenseRegistrationImportRunnable;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateLicenseJob;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateSearchJob;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class acts as the backend to the licensing wizard pages, holding the
 * registration state, license manager and user input for registration actions.
 */
public class LicenseWizardController implements ILicenseWizardController {

  // registration state
  private SanctLicenseState state;
  // registration manager
  private SanctLicenseManager manager;
  // the actual registration controller
  private SanctStateController controller;
  
  // current event handler
  private ILicenseRequestorEventHandler handler;
  // current manager key
  private SlmKey key;
  // licensing informationm
  private String[] suiteIdentifiers;
  // user information
  private String password;
  // license update services
  private ILicenseUpdateManager updateManager;
  // license update session
  private ILicenseUpdateResponse session;
  // the registration method
  private int registrationMethod;
  // the registration file
  private String  actFilePath;
  // true if this instance is registration only
  private boolean registerOnly;
  // true if the user may not continue until action is taken
  private boolean block;
  // used to keep the current action
  private int btnState;
  // the products this caller is handling
  private int[] productIds;
  // the primary product identifier for this caller
  private int productId;
  // the SKU variation of the primary product
  private int skuId;
  
  // Tracks whether the wizard is allowed to finish.
  private boolean canFinish = false;

  /**
   * Internal constructor to create new UI controller
   * @param productIds
   * @param productId
   * @param skuId
   * @param registerOnly
   * @param isUpdate
   */
  private LicenseWizardController(int[] productIds, int productId, int skuId, boolean registerOnly,
      boolean isUpdate) {
    // The constructor must run before init, since initSanctController passes along the productIds
    // that only the constructor sets.
    this.registerOnly = registerOnly;
    this.productId = productId;
    this.skuId = skuId;
    this.productIds = productIds;
    // If the factory throws, updateManager stays null, so getClientUpdateManager returns null for
    // this controller.
    loadUpdateStrategy(isUpdate);
  }
  
  /**
   * Creates the license update manager when update behavior is requested.
   * @param isUpdate if the behavior is a search/update
   */
  public void loadUpdateStrategy(boolean isUpdate) {
    // Only update mode creates an update manager; otherwise updateManager keeps its current value,
    // null on construction.
    if (isUpdate) {
      try {
        // A SanctException here is swallowed, so update mode can still end with no update manager.
        updateManager = ILicenseUpdateManager.LicenseUpdateManagerFactory.newLicenseUpdateManager();
      } catch (SanctException e) {
      }
    }
  }
  
  /**
   * Create and initialize a new UI controller.
   * @param callerIds      the products that are invoking this controller
   * @param callerId       the client product that is invoking this controller
   * @param callerSku      the key SKU variation
   * @param callerRootDir  the caller individual configuration directory (defaulted from host)
   * @param defaultDir     the host installation directory
   * @param registerOnly   mark if registation only is requested
   * @param licenses       any required application license strings
   * @param key            the key that specifies the product variation
   * @param handler        the callback for managing finish or cancel operations
   * @param isUpdate       flag that sets update behavior
   * @param block          flag that prevents the user from continuing until actio is taken
   */
  public static ILicenseWizardController newUiController(int[] callerIds, int callerId, int callerSku, File callerRootDir,
      File defaultDir, boolean registerOnly, String[] licenses, SlmKey key, ILicenseRequestorEventHandler handler, boolean isUpdate,
      boolean block) {
    // The update strategy is loaded before init, so the update manager exists even when the state
    // controller fails to initialize.
    LicenseWizardController instance = new LicenseWizardController(callerIds, callerId, callerSku, registerOnly, isUpdate);
    instance.init(callerId, callerSku, callerRootDir, defaultDir, licenses, key, handler, block);
    return instance;
  }
  
  /**
  * Create and initialize a new UI controller without a primary product or SKU
  * and without update behavior.
  * @param callerIds      the products that are invoking this controller
  * @param callerRootDir  the caller individual configuration directory (defaulted from host)
  * @param defaultDir     the host installation directory
  * @param registerOnly   mark if registation only is requested
  * @param licenses       any required application license strings
  * @param key            the key that specifies the product variation
  * @param handler        the callback for managing finish or cancel operations
  * @param block          flag that prevents the user from continuing until actio is taken
  */
 public static ILicenseWizardController newUiController(int[] callerIds, File callerRootDir,
     File defaultDir, boolean registerOnly, String[] licenses, SlmKey key, ILicenseRequestorEventHandler handler, boolean block) {
   // Passing -1 for product and SKU makes usingLicenseServer and getGracePeriod(int, int) skip the
   // registry lookup, and makes getActiveGracePeriod search all clients.
   return newUiController(callerIds, -1, -1, callerRootDir, defaultDir, registerOnly, licenses, key, handler, false, block);
 }

  public int getProductId() {
    return productId;
  }

  public int getSkuId() {
    return skuId;
  }
  
  public void setSkuId(int skuId) {
    this.skuId = skuId;
  }

  /**
   * Requires a successful init: state comes from the state controller and is dereferenced without
   * a null check.
   */
  public IRunnableWithProgress newRegistrationRunnable(IUiStateManager manager, ISanctUiLogger logger) {
    SanctLicenseState state = getRegistrationStateManager();
    SanctLicenseManager licenseManager = getLicenseManager();
    Registrant r = state.getUserInfo();
    // The same login credential is stored under both the "uid" and the "em" keys.
    r.setValue("uid", getLoginCredential());
    r.setValue("em", getLoginCredential());
    r.setValue("pw", getPassword());
    state.setUserInfo(r);
    // The state is filled in completely before the connecting runnable is created, because the
    // runnable receives this state.
    state.setExistingMember(true);
    state.setRegistrationMethod(1);
    // The serial is resolved from the current identifiers or manager when the runnable is created,
    // not when it runs.
    state.setUnregisteredSerial(getFirstUnregisteredSerial());
    return new LicenseRegistrationConnectingRunnable(WorkbenchUtil.getWorkbench().getDisplay(), manager, logger, state, licenseManager, this);
  }

  /**
   * Returns the serial matching the host-product id if there is one, otherwise the first
   * parsable serial of the license identifiers, or an unregistered serial of the manager.
   * @return String
   */
  public String getFirstUnregisteredSerial() {
    // Once suite identifiers are set, the manager's unregistered set is never consulted, even if
    // none of them parse.
    String[] licenses = getLicenseSuiteIdentifiers();
    if (licenses != null) {
      String serial = getSerialForProduct(licenses, productId);
      if (serial != null) {
        return serial;
      }
      // Fallback: take the first identifier that parses, whatever its host product.
      for (String license : licenses) {
        try {
          SerialNumber serialNumber = SanctEclipseLoader.newSerialNumber(license);
          return serialNumber.getSerial();
        } catch (Exception ex) {
          // ignored
        }
      }
      // Non-null identifiers with nothing parsable give null here.
      return null;
    }
    if (manager != null) {
      SerialNumber[] serials = manager.getUnregisteredSerialSet();
      // From the manager's set only a serial with a matching host product is returned; there is no
      // first-entry fallback.
      return getSerialForProduct(serials, productId);
    }
    return null;
  }

  /**
   * Method that returns the serial number whose host product id matches the given id.
   * @param licenses
   * @param id
   * @return
   */
  private String getSerialForProduct(String[] licenses, int id) {
    if (licenses == null || licenses.length == 0) {
      return null;
    }
    for (String license : licenses) {
      try {
        // A string that fails to parse is skipped rather than ending the search.
        SerialNumber serialNumber = SanctEclipseLoader.newSerialNumber(license);
        if (serialNumber.getHostProductId() != id) {
          continue;
        }
        // The first match wins; later serials for the same host product are ignored.
        return serialNumber.getSerial();
      } catch (Exception ex) {
        // ignored
      }
    }
    return null;
  }

  /**
   * Method that returns the serial number whose host product id matches the given id.
   * @param licenses
   * @param id
   * @return
   */
  private String getSerialForProduct(SerialNumber[] licenses, int id) {
    if (licenses == null || licenses.length == 0) {
      return null;
    }
    for (SerialNumber license : licenses) {
      try {
        // Any exception from one entry, including a null entry, skips only that entry.
        if (license.getHostProductId() != id) {
          continue;
        }
        return license.getSerial();
      } catch (Exception ex) {
        // ignored
      }
    }
    return null;
  }
  
  public IRunnableWithProgress newImportRunnable(IUiStateManager manager, ISanctUiLogger logger) {
    SanctLicenseState state = getRegistrationStateManager();
    return new LicenseRegistrationImportRunnable(WorkbenchUtil.getWorkbench().getDisplay(), manager, logger, state, this);
  }

  public Job newLicenseUpdateSearchJob() {
    return new LicenseUpdateSearchJob(this);
  }
  
  public Job newLicenseUpdateLicenseJob() {
    return new LicenseUpdateLicenseJob(this);
  }

  public boolean usingLicenseServer() {
    boolean usingLicenseServer = false;
    // Both ids must be set; the -1 defaults return false without a registry lookup.
    if (productId > 0 && skuId > -1) {
      ILicenseable client = LicenseClientRegistry.getInstance().getLicensableClient(productId, skuId);
      usingLicenseServer = client.usingLicenseServer();
    }
    return usingLicenseServer;
  }
 
  public int getActiveGracePeriod() {
    int grace = 0;
    // A non-positive productId means there is no primary product, so every registered client
    // counts.
    boolean searchAll = productId <= 0;
    ILicenseable[] clients = LicenseClientRegistry.getInstance().getAllClients();
    if (clients != null) {
      for (ILicenseable client : clients) {
        if (searchAll || productId == client.getCallerProduct()) {
          // The first matching client with a positive grace wins, so registry order decides among
          // several.
          grace = client.getGracePeriod();
          if (grace > 0) {
            return grace;
          }
        }
      }
      // If no matching client has a positive grace, the value of the last matching client is
      // returned, which is 0 or less.
      return grace;
    }
    return grace;
  }

  public int getGracePeriod() {
    int grace = 0;
    ILicenseable[] clients = LicenseClientRegistry.getInstance().getAllClients();
    if (clients != null) {
      for (ILicenseable client : clients) {
        // First pass: a positive grace reported directly by any client.
        grace = client.getGracePeriod();
        if (grace > 0) {
          return grace;
        }
      }
      // Second pass: fall back to the days left on the manager's temporary products for each
      // client's product.
      for (ILicenseable client : clients) {
        grace = getGracePeriod(client.getCallerProduct());
        if (grace > 0) {
          return grace;
        }
      }
      // With no positive value, the result of the last lookup is returned.
      return grace;
    }
    return grace;
  }
   
  public int getGracePeriod(int productId, int skuId) {
    int grace = 0;
    if (productId > 0 && skuId > -1) {
      ILicenseable client = LicenseClientRegistry.getInstance().getLicensableClient(productId, skuId);
      if (client != null) {
        grace = client.getGracePeriod();
        if (grace > 0) {
          return grace;
        }
      }
    }
    return grace;
  }

  private int getGracePeriod(int productId) {
    // Uses manager without a null check, so this needs a successful init.
    Product[] products = manager.getProductInfoSet(productId, true);
    int grace = 0;
    for (int i = 0; i < products.length; i++) {
      Product product = products[i];
      // A temporary product counts if it is active or has never been used (first-used not
      // positive).
      if (product.isTemporary() && (manager.isActive(product) || product.getFirstUsed() <= 0)) {
        grace = product.getDaysLeft();
        if (grace > 0) {
          return grace;
        }
      }
    }
    return grace;
  }

  public boolean isGracePeriodEnabled() {
    if (manager == null) {
      return false;
    }
    Product[] products = manager.getProductInfoSet(productId, true);
    // This check runs first, so a fully licensed product overrides any active temporary one.
    for (Product product : products) {
      if (!product.isTemporary() && manager.isActive(product)) {
        // if any of the products are actively licensed, there is no grace period
        return false;
      }
    }
    for (int i = 0; i < products.length; i++) {
      Product product = products[i];
      if (product.isTemporary() && manager.isActive(product)) {
        // a temporary product is active, so the grace period is in effect
        return true;
      }
    }
    return false;
  }

  public int getGracePeriod(String serial) {
    // -1 means no grace applies: no manager, an active full license, or an unparsable serial.
    if (manager == null) {
      return -1;
    }
    Product[] products = manager.getProductInfoSet(productId, true);
    for (Product product : products) {
      if (!product.isTemporary() && manager.isActive(product)) {
        return -1;
      }
    }
    int gracePeriod = 0;
    SerialNumber aSerial = null;
    // A null or empty serial leaves aSerial null, which gives 0 rather than -1.
    if (serial != null && !serial.equals("")) {
      try {
        aSerial = SanctEclipseLoader.newSerialNumber(serial);
      } catch (Exception ex) {
        return -1;
      }
    }
    // Only a non-trial serial picks up the general grace period; a trial serial gives 0.
    if (aSerial != null && !aSerial.isTrial()) {
      gracePeriod = getGracePeriod();
    }
    return gracePeriod;
  }
  
  /**
   * Built once at class load from the localized pattern and shared by all instances.
   */
  private static MessageFormat mf_grace_message = new MessageFormat(Messages.RegistrationUiController_X_DAYS_TO_REGISTER);

  public String getGracePeriodMessage() {
    int grace = getActiveGracePeriod();
    if (grace > 0) {
      // The grace day count is the only format argument.
      return mf_grace_message.format(new Object[]{new Integer(grace)});
    }
    // Returns an empty string rather than null when there is no positive grace.
    return "";
  }

  public void setActivationFileName(String filePath) {
    actFilePath = filePath;
  }

  public String getActivationFileName() {
    return actFilePath;
  }

  public File getActivationFile() {
    // Returns null both when no path is set and when the path does not exist on disk.
    if (actFilePath != null) {
      File f = new File(actFilePath);
      if (f.exists()) {
        return f;
      }
    }
    return null;
  }

  public boolean isBlocking() {
    return block;
  }

  public void setRegistrationMethod(int method) {
    registrationMethod = method;
  }
    
  public int getRegistrationMethod() {
    return registrationMethod;
  }

  public void autoloadLoginCredential(String loginCredential) {
    setLoginCredential(loginCredential);
  }

  public void autoloadPassword(String password) {
    setPassword(password);
  }

  public void autoloadSerial(String serialNumber) {
    // Replaces all identifiers with a single-element array; a null serial gives an array holding
    // null.
    setLicenseSuiteIdentifiers(new String[] { serialNumber });
  }

  public boolean isRegisterOnly() {
    return registerOnly;
  }

  public ILicenseUpdateResponse getLicenseUpdateSession() {
    return session;
  }

  public void setLicenseUpdateSession(ILicenseUpdateResponse session) {
    this.session = session;
  }

  public ILicenseUpdateManager getClientUpdateManager() {
    return updateManager;
  }

  public int getCurrentAction() {
    return btnState;
  }

  public void setCurrentAction(int state) {
    btnState = state;
  }

  public void handleCancel() {
    if (handler != null) {
      handler.cancel();
    }
  }

  /**
   * Finish, import and register all end in handler.finish, and each resets the last update
   * timestamp even without a handler.
   */
  public void handleFinish() {
    if (handler != null) {
      handler.finish();
    }
    LicensePreferences.resetLastUpdateTimestamp();
  }
  
  public void handleImport() {
    if (handler != null) {
      handler.finish();
    }
    LicensePreferences.resetLastUpdateTimestamp();
  }
  
  public void handleRegister() {
    if (handler != null) {
      handler.finish();
    }
    LicensePreferences.resetLastUpdateTimestamp();
  }
  
  public void handleRegisterLater() {
    ILicenseable[] clients = LicenseClientRegistry.getInstance().getAllClients();
    if (clients != null) {
      // Needs a non-null manager: each client's products are looked up through it.
      for (ILicenseable client : clients) {
        Product[] products = manager.getProductInfoSet(client.getCallerProduct(), true);
        for (int j = 0; j < products.length; j++) {
          Product product = products[j];
          // Only temporary products with no first-use time are marked; products already used are
          // left as they are.
          if (product.isTemporary() && product.getFirstUsed() <= 0) {
            product.setLastUsed(true);
          }
        }
      }
    }

    // Products are marked before the handler is told, so the handler sees the updated state.
    if (handler != null) {
      handler.registerLater();
    }
    LicensePreferences.resetLastUpdateTimestamp();
  }
 
  public boolean isSearchableInBackground() {
    LicensePreferences prefs = getPreferences();
    if (prefs != null) {
      return prefs.checkRunInBackground();
    }
    return false;
  }

  public void setSearchableInBackground(boolean doSearchInBackground) {
    LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
    IEclipsePreferences eclipsePrefs = prefs.getEclipsePreferences();
    if (eclipsePrefs != null) {
      // This only updates the preference node; nothing here flushes it to storage.
      eclipsePrefs.putBoolean("upbg", doSearchInBackground);
    }
  }

  public void setLoginCredential(String loginCredential) {
    LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
    // A null credential is ignored, so a stored value is never cleared through this method.
    if (loginCredential == null) {
      return;
    }
    IEclipsePreferences eclipsePrefs = prefs.getEclipsePreferences();
    if (eclipsePrefs != null) {
      eclipsePrefs.put("uun", loginCredential);
    }
  }

  public String getLoginCredential() {
    LicensePreferences prefs = getPreferences();
    if (prefs != null) {
      return prefs.getLoginCredential();
    }
    // Returns an empty string rather than null when no preferences are available.
    return "";
  }
  
  public void setPassword(String password) {
    // The password is held only in this instance, unlike the credential, which goes into
    // preferences.
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setLicenseSuiteIdentifiers(String[] identifiers) {
    // Before the identifiers are replaced, the serial from the last failed registration is
    // restored as the unregistered serial.
    if (state != null) {
      String failedRegistrationSerial = null;
      int lastIndex = state.getLastErrorIndex();
      // The bounds check skips a negative or out-of-range error index.
      if (lastIndex >= 0 && lastIndex < state.getSerialSet().length) {
        failedRegistrationSerial = state.getSerialSet()[lastIndex].getSerial();
      }
      if (failedRegistrationSerial != null) {
        state.setUnregisteredSerial(failedRegistrationSerial);
      }
    }
    suiteIdentifiers = identifiers;
  }
  
  public String[] getLicenseSuiteIdentifiers() {
    return suiteIdentifiers;
  }

  public void save() {
    if (manager != null) {
      try {
        // A sync failure is logged, not thrown, so callers cannot tell it failed.
        manager.synch();
      } catch (SanctException ex) {
        SanctUiPlugin.error(ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * Initialize the wizard controller by creating a new state controller and
   * taking its SanctLicenseState and SanctLicenseManager.
   * @param callerId the client product that is invoking this controller
   * @param callerSku the key SKU variation
   * @param callerRootDir the caller individual configuration directory
   * @param defaultDir the host installation directory
   * @param licenses any required application license strings
   * @param key the key that specifies the product variation
   * @param handler the callback for managing finish or cancel operations
   * @param block whether the user is prevented from continuing until action is taken
   */
  public void init(int callerId, int callerSku, File callerRootDir, File defaultDir,
      String[] licenses, SlmKey key, ILicenseRequestorEventHandler handler, boolean block) {
    // The state controller comes first, because setLicenseSuiteIdentifiers reads state to recover
    // a failed serial.
    initSanctController(callerId, callerSku, callerRootDir, defaultDir, key, handler);
    // Null or empty licenses keep the existing identifiers instead of clearing them.
    if (licenses != null && licenses.length > 0) {
      setLicenseSuiteIdentifiers(licenses);
    }
    this.block = block;
  }

  private void initSanctController(int callerId, int callerSku, File callerRootDir, File defaultDir, SlmKey key,
      ILicenseRequestorEventHandler handler) {
    this.handler = handler;
    this.key = key;
    controller = new SanctStateController();
    if (controller != null) {
      controller.init(productIds, callerId, callerSku, callerRootDir, defaultDir, key, null);
      // If init fails, manager and state stay null.
      if (controller.isInitialized()) {
        manager = controller.getManager();
        state = controller.getState();
        // Copies the register-only flag into the state.
        state.setRegisterOnly(isRegisterOnly());
      }
    }
  }
  
  /**
   * Return the registration state for the corresponding client
   * @return the current registration state; may be null if not yet set
   */
  public SanctLicenseState getRegistrationStateManager() {
    return state;
  }
 
  /**
   * Return the registration manager of the current registration state
   * @return the current registration manager; may be null if not yet set
   */
  public SanctLicenseManager getLicenseManager(){
    return manager;
  }
  
  /**
   * Return the license manager key
   */
  public SlmKey getLicenseManagerKey(){
    return key;
  }
  
  /**
   * Return the state controller
   */
  public SanctStateController getStateController() {
    return controller;
  }
  
  /**
   * Return the currently set handler
   */
  public ILicenseRequestorEventHandler getHandler(){
    return handler;
  }

  public void savePreferences() {
    LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
    prefs.save();
  }

  public String getFailedRegistrationSerial() {
    // Requires a non-null state from a successful init.
    SanctLicenseState state = getRegistrationStateManager();
    String serial = null;
    int lastIndex = state.getLastErrorIndex();
    if (lastIndex >= 0 && lastIndex < state.getSerialSet().length) {
      serial = state.getSerialSet()[lastIndex].getSerial();
      if (serial != null) {
        // Side effect: the failed serial is removed from the state, so the state no longer holds
        // it after this call.
        state.removeSerial(serial);
      }
    }
    return serial;
  }
  
  /**
   * This method returns the licensing preferences for the caller controller
   */
  private LicensePreferences getPreferences() {
    return SanctLicenseController.getInstance().getPreferences();
  }

  /**
   * Sets whether the wizard is allowed to finish.
   * @param value   the new flag value
   */
  public void setCanFinish(boolean value) {
	canFinish = value;
  }
  
  /**
   * Returns whether the wizard is allowed to finish.
   */
  public boolean getCanFinish() {
	  return canFinish;
  }
}
