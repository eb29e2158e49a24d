/* Stand-in for the absent licensing layer: the error its store and services report. */
package com.tormevo.sanctuary.c8;

/**
 * A failure of the licensing layer: a store that cannot be read or written, an activation file that
 * is not accepted, a serial number of the wrong form.
 */
public class SanctException extends Exception {
	private static final long serialVersionUID = 1L;

	public SanctException(String message) {
		super(message);
	}

	public SanctException(String message, Throwable cause) {
		super(message, cause);
	}
}
