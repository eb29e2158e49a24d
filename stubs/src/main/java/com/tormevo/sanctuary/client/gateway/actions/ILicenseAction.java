/* Stand-in for the absent licensing layer: a licensing action a product contributes. */
package com.tormevo.sanctuary.client.gateway.actions;

import org.eclipse.jface.action.IAction;

/**
 * An action contributed to the UI's extension point com.tormevo.sanctuary.client.ui.LicensingActionSets
 * and shown in the licensing pull-down menu.
 */
public interface ILicenseAction extends IAction {
}
