/* Stand-in for the absent licensing layer: what an e-slip renewal would renew. */
package com.tormevo.sanctuary.c8;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public interface ILicenseRenewalState {
	/**
	 * Restricts the renewal to these products.
	 */
	void setSelectedProductInfos(Collection<Product> products);

	/**
	 * The e-slip licenses to renew; never null, empty when there is nothing to renew.
	 */
	Collection<IESlipRenewalProfile> getLicenseRenewalProfiles();

	SanctLicenseManager getLicenseManager();

	public static class Utility {
		private static final Object LOCK = new Object();

		private Utility() {
		}

		/**
		 * The monitor renewals hold, so that they run one at a time.
		 */
		public static Object getLicenseRenewalLock() {
			return LOCK;
		}

		/**
		 * The renewal state of a manager's e-slips. The stand-in's store holds no e-slips, so there
		 * is never anything to renew.
		 */
		public static ILicenseRenewalState newLicenseRenewalState(final SanctLicenseManager manager, Set<Integer> productIds) {
			return new ILicenseRenewalState() {
				public void setSelectedProductInfos(Collection<Product> products) {
					// nothing to restrict: there are no e-slips
				}

				public Collection<IESlipRenewalProfile> getLicenseRenewalProfiles() {
					return Collections.emptyList();
				}

				public SanctLicenseManager getLicenseManager() {
					return manager;
				}
			};
		}
	}
}
