/* Stand-in for the absent licensing layer: the license update service, which never answers. */
package com.tormevo.sanctuary.c8;

public interface ILicenseUpdateManager {
	/**
	 * Asks the update service for updates of the given licenses (serials, or "crtd" values of
	 * enterprise licenses). Blocks until the service answers.
	 */
	ILicenseUpdateResponse checkForUpdates(SanctLicenseManager manager, String[] licenseSuiteIdentifiers);

	/**
	 * Applies the updates a previous checkForUpdates found.
	 */
	ILicenseUpdateResponse update(ILicenseUpdateResponse session, SanctLicenseManager manager);

	public static class LicenseUpdateManagerFactory {
		private LicenseUpdateManagerFactory() {
		}

		/**
		 * The stand-in's update manager: every call answers with a "global" connection failure
		 * (code 4), no updates and no updated licenses.
		 */
		public static ILicenseUpdateManager newLicenseUpdateManager() throws SanctException {
			return new Refused();
		}

		private static final class Refused implements ILicenseUpdateManager, ILicenseUpdateResponse {
			public ILicenseUpdateResponse checkForUpdates(SanctLicenseManager manager, String[] licenseSuiteIdentifiers) {
				return this;
			}

			public ILicenseUpdateResponse update(ILicenseUpdateResponse session, SanctLicenseManager manager) {
				return this;
			}

			public ILicenseUpdateSession[] getSessions() {
				return new ILicenseUpdateSession[0];
			}

			public ILicenseUpdateError getError(String id) {
				return "global".equals(id) ? LicenseServer.ERROR : null;
			}

			public ILicenseUpdateError[] getErrors() {
				return new ILicenseUpdateError[] { LicenseServer.ERROR };
			}

			public ILicenseUpdateLicense[] getLicenses() {
				return new ILicenseUpdateLicense[0];
			}
		}
	}
}
