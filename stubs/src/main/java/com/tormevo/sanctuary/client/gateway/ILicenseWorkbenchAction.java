/* Stand-in for the absent licensing layer: the UI's warning that a network licence is failing. */
package com.tormevo.sanctuary.client.gateway;

/**
 * The kind of the UI contribution "workbenchAction" to the extension point
 * com.tormevo.sanctuary.client.gateway.licensingUi. The layer would call it when a network licence
 * fails; the stand-in has no network licences, so it never does.
 */
public interface ILicenseWorkbenchAction {
}
