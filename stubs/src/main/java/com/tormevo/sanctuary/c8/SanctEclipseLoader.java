/* Stand-in for the absent licensing layer: turns typed text into serial numbers. */
package com.tormevo.sanctuary.c8;

public class SanctEclipseLoader {

	private SanctEclipseLoader() {
	}

	/**
	 * Returns the serial number for text of the right form (see SerialNumber).
	 * 
	 * @throws SanctException if the text is not of that form
	 */
	public static SerialNumber newSerialNumber(String serial) throws SanctException {
		if (!SerialNumber.isWellFormed(serial))
			throw new SanctException("Not a serial number: " + serial);
		return new SerialNumber(serial);
	}
}
