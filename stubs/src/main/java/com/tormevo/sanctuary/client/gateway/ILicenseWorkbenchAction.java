/* Stand-in for the absent licensing layer: the UI's warning that a network license is failing. */
package com.tormevo.sanctuary.client.gateway;

/**
 * The kind of the UI contribution "workbenchAction" to the extension point
 * com.tormevo.sanctuary.client.gateway.licensingUi. The layer would call it when a network license
 * fails; the stand-in has no network licenses, so it never does.
 */
public interface ILicenseWorkbenchAction {
}
