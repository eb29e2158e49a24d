/* Stand-in for the absent licensing layer: the check-in policy of network licences. */
package com.tormevo.sanctuary.c8;

/**
 * The policy a network licence server sets for checking licences back in: a grace period, then
 * revocation. No network licence is ever held here, so no policy is in force.
 */
public class CheckinPolicy {
	private static final CheckinPolicy INSTANCE = new CheckinPolicy();

	private CheckinPolicy() {
	}

	public static CheckinPolicy getInstance() {
		return INSTANCE;
	}

	/**
	 * 0 ms: no grace period runs.
	 */
	public long getCheckinGracePeriod() {
		return 0;
	}

	/**
	 * Null: no network licence is held.
	 */
	public Product getParentLicense() {
		return null;
	}

	/**
	 * Does nothing: there is no licence to keep.
	 */
	public void keepLicense() {
	}

	/**
	 * Does nothing: there is no licence server to reacquire a licence from.
	 */
	public void reaquireLicense() {
	}
}
