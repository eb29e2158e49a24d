/* Stand-in for the absent licensing layer: the license managers and their models. */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.InternalLicenseStateManager;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.LmEventHandler;
import com.tormevo.sanctuary.client.gateway.SlmKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open license managers (one per SlmKey, opened by the licensing clients) and one license model
 * for each, which the License Manager view shows; the licensing preferences and the internal state
 * manager.
 */
public class SanctLicenseController {
	private static final SanctLicenseController INSTANCE = new SanctLicenseController();

	private final Map<SlmKey, SanctLicenseManager> managers = new LinkedHashMap<SlmKey, SanctLicenseManager>();
	private final Map<SlmKey, LicenseModel> models = new LinkedHashMap<SlmKey, LicenseModel>();
	private final List<LmEventHandler> handlers = new CopyOnWriteArrayList<LmEventHandler>();
	private final InternalLicenseStateManager stateManager = new InternalLicenseStateManager();
	private final LicensePreferences preferences = new LicensePreferences();

	private SanctLicenseController() {
	}

	public static SanctLicenseController getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the license manager of a key, if it is not open yet, and makes its model. When a manager
	 * is opened, the LM event handlers get handleStartup().
	 * 
	 * @param productName names the model; may be null
	 * @throws SanctException if the manager's serial file cannot be read
	 */
	public SanctLicenseManager loadManager(SlmKey key, String productName) throws SanctException {
		SanctLicenseManager manager;
		synchronized (this) {
			manager = managers.get(key);
			if (manager != null)
				return manager;
			manager = new SanctLicenseManager(key);
			managers.put(key, manager);
			String dir = key.getInfoDir().getPath();
			LicenseModel model = new LicenseModel(key, productName != null ? productName + " - " + dir : dir);
			model.rebuild(manager.getUnregisteredSerialSet());
			models.put(key, model);
		}
		for (LmEventHandler handler : handlers)
			handler.handleStartup();
		stateManager.fireStateChanged(2);
		return manager;
	}

	/**
	 * The models of the open managers; empty until a client opens one.
	 */
	public synchronized ILicenseModel[] getModels() {
		return models.values().toArray(new ILicenseModel[models.size()]);
	}

	/**
	 * The open managers; never null.
	 */
	public synchronized SanctLicenseManager[] getManagers() {
		return managers.values().toArray(new SanctLicenseManager[managers.size()]);
	}

	/**
	 * The open manager of the key, or null.
	 */
	public synchronized SanctLicenseManager getManager(SlmKey key) {
		return managers.get(key);
	}

	/**
	 * Rebuilds every model from its manager.
	 */
	public synchronized void refreshAll() {
		for (Map.Entry<SlmKey, LicenseModel> entry : models.entrySet())
			entry.getValue().rebuild(managers.get(entry.getKey()).getUnregisteredSerialSet());
	}

	public void addEventHandler(LmEventHandler handler) {
		handlers.add(handler);
	}

	public InternalLicenseStateManager getStateManager() {
		return stateManager;
	}

	public LicensePreferences getPreferences() {
		return preferences;
	}

	/**
	 * Null: the stand-in has no registration properties (such as "TrialLink"), so the UI uses its
	 * own defaults.
	 */
	public String getLicenseRegstrationProperty(String key) {
		return null;
	}

	/**
	 * The licenses of all managers by product id, each passing the filter of the product's license
	 * selection (ProductConfiguration.setLicenseFilter). Empty: the stores hold no licenses.
	 */
	public Map<Integer, List<Product>> getFilteredLicenses() {
		Map<Integer, List<Product>> result = new HashMap<Integer, List<Product>>();
		for (SanctLicenseManager manager : getManagers()) {
			for (Product p : manager.getProductInfoSet()) {
				ILicenseFilter filter = ProductConfiguration.getInstance().getLicenseFilter(p.getProductId());
				if (filter == null || filter.accept(p)) {
					List<Product> licenses = result.get(Integer.valueOf(p.getProductId()));
					if (licenses == null) {
						licenses = new ArrayList<Product>();
						result.put(Integer.valueOf(p.getProductId()), licenses);
					}
					licenses.add(p);
				}
			}
		}
		return result;
	}

	/**
	 * The add-on licenses of a product in all managers. Empty: the stores hold no licenses.
	 */
	public List<Product> getAdditionalLicenses(int productId) {
		List<Product> result = new ArrayList<Product>();
		for (SanctLicenseManager manager : getManagers())
			result.addAll(Arrays.asList(manager.getAddOnProductInfoSet(productId, -1, false)));
		return result;
	}

	/**
	 * Tells the LM event handlers that the managers are closed (called when the bundle stops).
	 */
	public void shutdown() {
		for (LmEventHandler handler : handlers)
			handler.handleFinish();
	}
}
