/* Stand-in for the absent licensing layer: the listener that passes a client's license events to the UI. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.IStatus;

/**
 * One per licensing client, registered with LicenseStateChangeManager: passes the events of the
 * client's license manager to the UI connectors attached to it. Products attach their connectors;
 * the License Manager view attaches its own to every listener.
 */
public class BaseLicenseStateChangeListener implements LicenseStateChangeListener {
	private final SlmKey key;
	private final Set<ILicensingUiConnector> connectors = new CopyOnWriteArraySet<ILicensingUiConnector>();

	/**
	 * @param key the key of the client's license manager
	 */
	public BaseLicenseStateChangeListener(SlmKey key) {
		this.key = key;
	}

	public boolean containsUiConnector(ILicensingUiConnector connector) {
		return connectors.contains(connector);
	}

	/**
	 * Attaches a connector and brings it up to date at once (refreshLicensingUi(this)).
	 */
	public void addUiConnector(ILicensingUiConnector connector) {
		if (connectors.add(connector))
			refresh(connector);
	}

	public void removeUiConnector(ILicensingUiConnector connector) {
		connectors.remove(connector);
	}

	/**
	 * Passes a serial added (1) to or removed (0) from a license manager on, if it is the client's.
	 */
	void serialUpdated(int event, SerialNumber serial, SlmKey managerKey) {
		if (!key.equals(managerKey))
			return;
		for (ILicensingUiConnector connector : connectors) {
			try {
				connector.refreshUiOnSerialUpdate(event, serial, managerKey);
			} catch (RuntimeException e) {
				SanctGatewayPlugin.log(IStatus.ERROR, "A licensing UI connector failed", e);
			}
		}
	}

	/**
	 * Has every connector re-evaluate the license and redraw.
	 */
	void refresh() {
		for (ILicensingUiConnector connector : connectors)
			refresh(connector);
	}

	private void refresh(ILicensingUiConnector connector) {
		try {
			connector.refreshLicensingUi(this);
		} catch (RuntimeException e) {
			SanctGatewayPlugin.log(IStatus.ERROR, "A licensing UI connector failed", e);
		}
	}
}
