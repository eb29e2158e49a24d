/* Stand-in for the absent licensing layer: the user's data for a registration. */
package com.tormevo.sanctuary.c8;

import java.util.HashMap;
import java.util.Map;

/**
 * The account and contact data entered for a registration, by key: "uid" login, "em" e-mail,
 * "pw" password, "fn" first name, "ln" last name, "co" company, "ctr" country code, "cbe" e-mail
 * sign-up. Absent values are null.
 */
public class Registrant {
	private final Map<String, String> values = new HashMap<String, String>();

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public void setValue(String key, boolean value) {
		values.put(key, Boolean.toString(value));
	}

	String getValue(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("uid");
	}

	public String getEmail() {
		return values.get("em");
	}

	public String getFirstName() {
		return values.get("fn");
	}

	public String getLastName() {
		return values.get("ln");
	}

	public String getCompany() {
		return values.get("co");
	}
}
