/* Stand-in for the absent licensing layer: sets up the state of a registration. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the license manager of a registration and builds its SanctLicenseState.
 */
public class SanctStateController {
	private SanctLicenseManager manager;
	private SanctLicenseState state;

	/**
	 * Finds the manager of the key (without a key, the manager whose directory is one of the given
	 * ones) and builds the registration state for the calling products. Without a manager, the
	 * controller stays uninitialized.
	 * 
	 * @param productIds the products to register; null for the caller, or without a caller for the
	 *        clients of the manager
	 * @param callerId the calling product, or -1
	 * @param callerSku its SKU, or -1
	 * @param serials the serials to offer; null for the manager's unregistered serials
	 */
	public void init(int[] productIds, int callerId, int callerSku, File callerRootDir, File defaultDir, SlmKey key,
			SerialNumber[] serials) {
		manager = key != null ? SanctLicenseController.getInstance().getManager(key) : findManager(callerRootDir,
				defaultDir);
		if (manager == null)
			return;
		List<ILicenseable> callers = new ArrayList<ILicenseable>();
		for (ILicenseable client : LicenseClientRegistry.getInstance().getAllClients()) {
			boolean caller = productIds != null ? contains(productIds, client.getCallerProduct())
					: callerId > 0 ? client.getCallerProduct() == callerId : client.getSlipManager() == manager;
			if (caller)
				callers.add(client);
		}
		int[] callerIds = productIds;
		if (callerIds == null) {
			callerIds = new int[callers.size()];
			for (int i = 0; i < callerIds.length; i++)
				callerIds[i] = callers.get(i).getCallerProduct();
		}
		List<String> names = new ArrayList<String>();
		for (ILicenseable client : callers) {
			if (client.getProductName() != null && !names.contains(client.getProductName()))
				names.add(client.getProductName());
		}
		ILicenseable host = LicenseClientRegistry.getInstance().getLicensableClient(callerId, callerSku);
		if (host == null && !callers.isEmpty())
			host = callers.get(0);
		state = new SanctLicenseState(manager, callerIds, names, host != null ? host.getProductName() : null,
				serials != null ? serials : manager.getUnregisteredSerialSet());
	}

	public boolean isInitialized() {
		return state != null;
	}

	public SanctLicenseManager getManager() {
		return manager;
	}

	public SanctLicenseState getState() {
		return state;
	}

	private static SanctLicenseManager findManager(File rootDir, File defaultDir) {
		for (SanctLicenseManager m : SanctLicenseController.getInstance().getManagers()) {
			File dir = m.getRootDir();
			if (dir.equals(absolute(rootDir)) || dir.equals(absolute(defaultDir)))
				return m;
		}
		return null;
	}

	private static File absolute(File file) {
		return file != null ? file.getAbsoluteFile() : null;
	}

	private static boolean contains(int[] ids, int id) {
		for (int i : ids) {
			if (i == id)
				return true;
		}
		return false;
	}
}
