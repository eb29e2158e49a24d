/* Stand-in for the absent licensing layer: the check-in policy of network licenses. */
package com.tormevo.sanctuary.c8;

/**
 * The policy a network license server sets for checking licenses back in: a grace period, then
 * revocation. No network license is ever held here, so no policy is in force.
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
	 * Null: no network license is held.
	 */
	public Product getParentLicense() {
		return null;
	}

	/**
	 * Does nothing: there is no license to keep.
	 */
	public void keepLicense() {
	}

	/**
	 * Does nothing: there is no license server to reacquire a license from.
	 */
	public void reaquireLicense() {
	}
}
