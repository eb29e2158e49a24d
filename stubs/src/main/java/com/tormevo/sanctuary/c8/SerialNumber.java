/* Stand-in for the absent licensing layer: a serial number as the user typed it. */
package com.tormevo.sanctuary.c8;

/**
 * A serial number of the form the UI asks for: 23 letters, digits and dashes. Only the form is
 * checked. The stand-in cannot decode a serial, so it knows neither the product nor the kind of
 * license it is for, and a serial alone licenses nothing.
 */
public class SerialNumber {
	static final int LENGTH = 23;

	private final String serial;

	SerialNumber(String serial) {
		this.serial = serial;
	}

	/**
	 * True for exactly 23 characters, each a letter, a digit or '-'.
	 */
	static boolean isWellFormed(String serial) {
		if (serial == null || serial.length() != LENGTH)
			return false;
		for (int i = 0; i < serial.length(); i++) {
			char c = serial.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '-')
				return false;
		}
		return true;
	}

	public String getSerial() {
		return serial;
	}

	/**
	 * -1: the product a serial is for cannot be read from it here.
	 */
	public int getHostProductId() {
		return -1;
	}

	/**
	 * -1: the SKU a serial is for cannot be read from it here.
	 */
	public int getHostSkuId() {
		return -1;
	}

	/**
	 * False: whether a serial is a trial serial cannot be read from it here.
	 */
	public boolean isTrial() {
		return false;
	}
}
