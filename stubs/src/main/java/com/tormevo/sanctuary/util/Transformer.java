/* Stand-in for the absent licensing layer: conversions of text. */
package com.tormevo.sanctuary.util;

public class Transformer {

	private Transformer() {
	}

	/**
	 * The decimal number in the text, or 0 if it is not one.
	 */
	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	/**
	 * The decimal number in the text (surrounding blanks ignored), or the default if it is not one.
	 */
	public static int parseInt(String s, int defaultValue) {
		if (s == null)
			return defaultValue;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
