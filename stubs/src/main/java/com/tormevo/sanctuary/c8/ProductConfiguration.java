/* Stand-in for the absent licensing layer: the license-selection settings of the products. */
package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per product id, which license (slip random key) the user selected and whether the selection
 * dialog shows at start-up, kept in the layer's Eclipse preferences; and the license filter of the
 * selection, kept for the session. No product of the stand-in configures feature items or is
 * "skuless".
 */
public class ProductConfiguration {
	private static final ProductConfiguration INSTANCE = new ProductConfiguration();
	private static final String RND_KEY = "selection.rndKey.";
	private static final String SHOW_AT_STARTUP = "selection.showAtStartup.";

	private final Map<Integer, ILicenseFilter> filters = new ConcurrentHashMap<Integer, ILicenseFilter>();

	private ProductConfiguration() {
	}

	public static ProductConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * Empty: no product configures feature items.
	 */
	public Map<Integer, List<IProductConfigurationItem>> getConfigurations() {
		return Collections.emptyMap();
	}

	/**
	 * False: no product is configured as skuless.
	 */
	public boolean isSkuless(int productId) {
		return false;
	}

	/**
	 * True when some product id has active licenses from more than one slip, so the user must
	 * choose one.
	 * 
	 * @param activeLicenses active licenses by product id; null when there are no managers
	 * @param unselectedOnly whether only product ids with no stored selection count
	 */
	public boolean shouldDisplayLicenseSelection(Map<Integer, List<Product>> activeLicenses, boolean unselectedOnly) {
		if (activeLicenses == null)
			return false;
		for (Map.Entry<Integer, List<Product>> entry : activeLicenses.entrySet()) {
			Set<String> slips = new HashSet<String>();
			for (Product p : entry.getValue()) {
				if (p.getRandomKey() != null)
					slips.add(p.getRandomKey());
			}
			if (slips.size() > 1 && (!unselectedOnly || getStoredRndKey(entry.getKey().intValue()) == null))
				return true;
		}
		return false;
	}

	public void setLicenseFilter(int productId, ILicenseFilter filter) {
		if (filter == null)
			filters.remove(Integer.valueOf(productId));
		else
			filters.put(Integer.valueOf(productId), filter);
	}

	/**
	 * The filter of the product's license selection, or null (read by
	 * SanctLicenseController.getFilteredLicenses).
	 */
	public ILicenseFilter getLicenseFilter(int productId) {
		return filters.get(Integer.valueOf(productId));
	}

	/**
	 * True when the start-up flag is stored as true for every one of the ids (and there is one).
	 */
	public static boolean shouldShowAtStartup(Integer[] productIds) {
		if (productIds == null || productIds.length == 0)
			return false;
		for (Integer id : productIds) {
			if (!SanctGatewayPlugin.getPreferences().getBoolean(SHOW_AT_STARTUP + id, false))
				return false;
		}
		return true;
	}

	/**
	 * Forgets the stored key, the start-up flag and the filter of the product id.
	 */
	public static void clearPreviousSelection(int productId) {
		SanctGatewayPlugin.getPreferences().remove(RND_KEY + productId);
		SanctGatewayPlugin.getPreferences().remove(SHOW_AT_STARTUP + productId);
		INSTANCE.filters.remove(Integer.valueOf(productId));
		SanctGatewayPlugin.flushPreferences();
	}

	public static void storeStartupShow(boolean show, int productId) {
		SanctGatewayPlugin.getPreferences().putBoolean(SHOW_AT_STARTUP + productId, show);
		SanctGatewayPlugin.flushPreferences();
	}

	/**
	 * @param rndKey the selected slip's random key; null forgets the selection
	 */
	public static void storeRndKey(int productId, String rndKey) {
		if (rndKey == null)
			SanctGatewayPlugin.getPreferences().remove(RND_KEY + productId);
		else
			SanctGatewayPlugin.getPreferences().put(RND_KEY + productId, rndKey);
		SanctGatewayPlugin.flushPreferences();
	}

	/**
	 * The selected slip's random key, or null if none is stored.
	 */
	public static String getStoredRndKey(int productId) {
		return SanctGatewayPlugin.getPreferences().get(RND_KEY + productId, null);
	}
}
