/* Stand-in for the absent licensing layer: a network license server's heartbeat answer. */
package com.tormevo.sanctuary.c8;

/**
 * Passed with the network-license events; the stand-in has no license server, so none is ever
 * sent.
 */
public interface ServerHeartbeat {
	/**
	 * The grace period left after the connection to the server was lost.
	 */
	long getGracePeriodLeft();
}
