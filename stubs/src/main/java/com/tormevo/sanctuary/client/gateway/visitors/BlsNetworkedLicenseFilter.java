/* Stand-in for the absent licensing layer: accepts the licenses of network license servers. */
package com.tormevo.sanctuary.client.gateway.visitors;

import com.tormevo.sanctuary.c8.Product;

/**
 * Accepts products served by a network license server: all of them, or only those not
 * borrowed.
 */
public class BlsNetworkedLicenseFilter implements IFilter {
	private boolean allLicenses;

	/**
	 * @param allLicenses whether borrowed licenses are accepted too
	 */
	public void setAllLicenses(boolean allLicenses) {
		this.allLicenses = allLicenses;
	}

	public boolean accept(Object obj) {
		if (!(obj instanceof Product))
			return false;
		Product p = (Product) obj;
		return p.isBeliseInfo() && (allLicenses || p.getBorrowedMillisLeft() <= 0);
	}
}
