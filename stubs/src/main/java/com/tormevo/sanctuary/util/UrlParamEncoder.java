/* Stand-in for the absent licensing layer: encoding of URL parameters. */
package com.tormevo.sanctuary.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlParamEncoder {

	private UrlParamEncoder() {
	}

	/**
	 * The UTF-8 text in the bytes, encoded so that it can stand as a URL parameter value.
	 */
	public static String encode(ByteArrayOutputStream bytes) {
		return URLEncoder.encode(new String(bytes.toByteArray(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}
}
