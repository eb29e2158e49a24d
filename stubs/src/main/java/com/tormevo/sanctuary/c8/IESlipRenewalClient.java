/* Stand-in for the absent licensing layer: the e-slip renewal service, which never answers. */
package com.tormevo.sanctuary.c8;

import java.util.Collection;
import java.util.Collections;

public interface IESlipRenewalClient {
	/**
	 * Renews (activates) the e-slip licenses of the state's profiles. Blocks until the service
	 * answers.
	 */
	IESlipRenewalResponse renew(ILicenseRenewalState state) throws SanctException;

	public static class ESlipRenewalClientFactory {
		private ESlipRenewalClientFactory() {
		}

		/**
		 * The stand-in's renewal client: every renewal answers with one connection failure
		 * (code 4), no renewed license and no request sent.
		 */
		public static IESlipRenewalClient newESlipRenewalClient() throws SanctException {
			return new Refused();
		}

		private static final class Refused implements IESlipRenewalClient, IESlipRenewalResponse {
			public IESlipRenewalResponse renew(ILicenseRenewalState state) {
				return this;
			}

			public Collection<IESlipRenewalError> getErrors() {
				return Collections.<IESlipRenewalError> singletonList(LicenseServer.ERROR);
			}

			public Collection<IESlipRenewalLicense> getLicenses() {
				return Collections.emptyList();
			}

			public IESlipRenewalRequest getRequest() {
				return null;
			}
		}
	}
}
