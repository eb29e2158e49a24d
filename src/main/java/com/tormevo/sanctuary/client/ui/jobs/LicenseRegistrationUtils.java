/*
 * Groups the active products of every license manager held by the controller into lists keyed by
 * product id, for the import job's license-selection check.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LicenseRegistrationUtils {
    private LicenseRegistrationUtils() {
    }

    /**
     * @return The active licenses in a map keyed by their productId. There
     * may be multiple licenses for each productId in the map. Return null if
     * no license managers are available.
     */
    public static Map<Integer, List<Product>> getActiveLicenses() {
        Map<Integer, List<Product>> map = new HashMap<Integer, List<Product>>();
        SanctLicenseManager[] managers = SanctLicenseController
                .getInstance().getManagers();
        // A missing or empty manager array yields null rather than an empty map, so callers must
        // tell the two apart.
        if (managers == null || managers.length == 0)
            return null;
        for (int i = 0; i < managers.length; i++) {
            SanctLicenseManager manager = managers[i];
            Product[] infos = manager.getProductInfoSet();
            if (infos != null && infos.length > 0) {
                for (Product p : infos) {
                    if (p != null) {
                        List<Product> list = map.get(p.getProductId());
                        // The list is stored only once an active product is added, so the map
                        // never holds an empty list and ids with only inactive products get no
                        // key; e.g. two managers each with an active product of id 5 give {5:
                        // [both products]}.
                        if(list == null)
                            list = new ArrayList<Product>();
                        if (manager.isActive(p)) {
                            list.add(p);
                            map.put(p.getProductId(), list);
                        }
                    }
                }
            }
        }
        return map;
    }

}
