/* Stand-in for the absent licensing layer: the UI of the network licenses' check-in policy. */
package com.tormevo.sanctuary.client.gateway.actions;

/**
 * The kind of the UI contribution "checkinPolicyAction" to the extension point
 * com.tormevo.sanctuary.client.gateway.licensingUi. The layer would call it when a check-in policy
 * comes into force; the stand-in has no network licenses, so it never does.
 */
public interface ICheckinPolicyAction {
}
