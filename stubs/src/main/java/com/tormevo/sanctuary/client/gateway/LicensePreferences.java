/* Stand-in for the absent licensing layer: its settings in the Eclipse preferences. */
package com.tormevo.sanctuary.client.gateway;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The licensing settings, in the layer's instance-scope preference node: "unag" automatic
 * license-update checks on (boolean, default false), "uchk" the check interval in days ("0" at
 * start-up), "upbg" run the update search in the background (boolean), "uun" the registration
 * login, "lastUpdate" the time of the last update attempt (ms). The stand-in schedules no update
 * checks itself.
 */
public class LicensePreferences {
	private static final String LAST_UPDATE = "lastUpdate";

	/**
	 * Records now as the time of the last update attempt, so a check interval starts again.
	 */
	public static void resetLastUpdateTimestamp() {
		SanctGatewayPlugin.getPreferences().putLong(LAST_UPDATE, System.currentTimeMillis());
		SanctGatewayPlugin.flushPreferences();
	}

	/**
	 * The time of the last update attempt in ms, 0 if there was none.
	 */
	public long getLastUpdate() {
		return SanctGatewayPlugin.getPreferences().getLong(LAST_UPDATE, 0);
	}

	public IEclipsePreferences getEclipsePreferences() {
		return SanctGatewayPlugin.getPreferences();
	}

	/**
	 * Writes the preferences to disk.
	 */
	public void save() {
		SanctGatewayPlugin.flushPreferences();
	}

	public boolean checkForUpdates() {
		return SanctGatewayPlugin.getPreferences().getBoolean("unag", false);
	}

	public boolean checkRunInBackground() {
		return SanctGatewayPlugin.getPreferences().getBoolean("upbg", false);
	}

	public String getLoginCredential() {
		return SanctGatewayPlugin.getPreferences().get("uun", "");
	}

	public String getString(String key, String def) {
		return SanctGatewayPlugin.getPreferences().get(key, def);
	}
}
