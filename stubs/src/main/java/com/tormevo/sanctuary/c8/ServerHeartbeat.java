/* Stand-in for the absent licensing layer: a network licence server's heartbeat answer. */
package com.tormevo.sanctuary.c8;

/**
 * Passed with the network-licence events; the stand-in has no licence server, so none is ever
 * sent.
 */
public interface ServerHeartbeat {
	/**
	 * The grace period left after the connection to the server was lost.
	 */
	long getGracePeriodLeft();
}
