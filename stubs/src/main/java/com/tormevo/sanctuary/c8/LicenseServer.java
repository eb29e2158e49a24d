/* Stand-in for the absent licensing layer: the license server, which never answers. */
package com.tormevo.sanctuary.c8;

/**
 * There is no license, registration, update or renewal server behind the stand-in: every call
 * that needs one fails as a connection failure (code 4) with this text.
 */
public final class LicenseServer {
	static final int CONNECTION_FAILURE = 4;
	public static final String NO_ANSWER = "No license server answers: this stand-in for the licensing layer has none.";

	/**
	 * The error a refused call reports, as an update error and as a renewal error.
	 */
	static final Error ERROR = new Error();

	private LicenseServer() {
	}

	static final class Error implements ILicenseUpdateError, IESlipRenewalError {
		public int getLastErrorCode() {
			return CONNECTION_FAILURE;
		}

		public String getLastErrorMessage() {
			return NO_ANSWER;
		}

		public String getSingleLineErrorMessage() {
			return NO_ANSWER;
		}

		/**
		 * Null: the error concerns the whole request, not one license.
		 */
		public String getLicenseIdentifier() {
			return null;
		}
	}
}
