/* Stand-in for the absent licensing layer: the UI that lets the user choose the active license. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import org.eclipse.core.runtime.CoreException;

/**
 * Contributed by the UI to the extension point com.tormevo.sanctuary.client.gateway.licensingUi
 * (element "licenseSelection").
 */
public interface ILicenseSelection {
	/**
	 * Opens the license selection dialog and waits until it is closed; the choice is stored through
	 * ProductConfiguration.
	 */
	void selectLicense(SanctLicenseController controller) throws CoreException;

	public static class Utility {
		private Utility() {
		}

		/**
		 * Creates the contributed license selection.
		 * 
		 * @throws CoreException if none is contributed or it cannot be created
		 */
		public static ILicenseSelection createLicenseRequestor() throws CoreException {
			return SanctGatewayPlugin.createLicensingUi("licenseSelection", ILicenseSelection.class);
		}
	}
}
