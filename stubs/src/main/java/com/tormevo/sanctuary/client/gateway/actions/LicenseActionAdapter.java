/* Stand-in for the absent licensing layer: the base of licensing actions. */
package com.tormevo.sanctuary.client.gateway.actions;

import org.eclipse.jface.action.Action;

/**
 * A JFace action that is an ILicenseAction.
 */
public abstract class LicenseActionAdapter extends Action implements ILicenseAction {
}
