/* Stand-in for the absent licensing layer: the License Manager view's connector. */
package com.tormevo.sanctuary.client.gateway;

/**
 * The connector of the License Manager view, attached to every client's listener.
 */
public interface ISanctLicenseManagerUiConnector extends ILicensingUiConnector {
}
