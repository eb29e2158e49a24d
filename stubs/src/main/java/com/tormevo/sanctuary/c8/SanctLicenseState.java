/* Stand-in for the absent licensing layer: the state of one registration. */
package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * What the registration dialog and wizard collect for one license manager (serial, user data, proxy,
 * method and flags) and what they show (serial status, product names, summaries, the country and
 * phone lists and the privacy statement). Everything local works; the registration itself needs the
 * registration service, of which there is none: doRegister() always fails as a connection failure
 * (code 4), and activation files are refused like SanctLicenseManager.importSlip refuses them.
 */
public class SanctLicenseState {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final int SMTP_LINE_LENGTH = 76;
	private static final String[] METHODS = { "", "serial number", "activation file", "later", "internet", "e-mail",
			"web", "phone", "slip", "paste" };
	/** The settings of registration.properties, once read (see registrationSetting). */
	private static Properties registrationSettings;

	private final SanctLicenseManager manager;
	private final int[] callerIds;
	private final List<String> productNames;
	private final String hostProductName;
	private final List<SerialNumber> serials;
	private Registrant userInfo = new Registrant();
	private String unregisteredSerial;
	private int registrationMethod;
	private boolean existingMember;
	private boolean registerOnly;
	private boolean saveData;
	private boolean registered;
	private boolean logging;
	private String proxyHost = "";
	private String proxyPort = "";
	private String proxyUserName = "";
	private int lastErrorCode;
	private String lastError;

	/**
	 * @param callerIds the product ids of the products being registered
	 * @param productNames their names
	 * @param hostProductName the name of the calling product, or null
	 * @param serials the serials offered for registration
	 */
	public SanctLicenseState(SanctLicenseManager manager, int[] callerIds, List<String> productNames,
			String hostProductName, SerialNumber[] serials) {
		this.manager = manager;
		this.callerIds = callerIds;
		this.productNames = productNames;
		this.hostProductName = hostProductName;
		this.serials = new ArrayList<SerialNumber>(Arrays.asList(serials));
	}

	/**
	 * Registers the serial with the registration service. There is none: this always returns false
	 * with error code 4 (a connection failure) and a text saying no license server answers.
	 */
	public boolean doRegister() {
		registered = false;
		lastErrorCode = LicenseServer.CONNECTION_FAILURE;
		lastError = LicenseServer.NO_ANSWER;
		if (logging)
			SanctGatewayPlugin.log(IStatus.INFO, "Registration of serial number " + unregisteredSerial + " refused: "
					+ lastError, null);
		return false;
	}

	/**
	 * The descriptions of the slips the last registration imported: none.
	 */
	public Vector<String> getImportedSlips() {
		return new Vector<String>();
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * 0 before any registration; 4 (connection failure) after one.
	 */
	public int getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * -1: no registration ever gets far enough to blame one serial of getSerialSet().
	 */
	public int getLastErrorIndex() {
		return -1;
	}

	/**
	 * The caller product ids, comma-separated, for registration URLs.
	 */
	public String getCallerIdsAsString() {
		StringBuilder b = new StringBuilder();
		for (int id : callerIds) {
			if (b.length() > 0)
				b.append(',');
			b.append(id);
		}
		return b.toString();
	}

	/**
	 * From now on, registration attempts are written to the Eclipse log.
	 */
	public void startLogging() {
		logging = true;
	}

	public void stopLogging() {
		logging = false;
	}

	/**
	 * 1 serial number, 2 activation file, 3 later, 4 internet, 5 e-mail, 6 web, 7 phone, 8 slip,
	 * 9 paste.
	 */
	public void setRegistrationMethod(int method) {
		registrationMethod = method;
	}

	/**
	 * The serial to register; may be null.
	 */
	public void setUnregisteredSerial(String serial) {
		unregisteredSerial = serial;
	}

	/**
	 * Whether the user has a member account already, or a new one is to be made.
	 */
	public void setExistingMember(boolean existingMember) {
		this.existingMember = existingMember;
	}

	public Registrant getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Registrant userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * "" for no proxy.
	 */
	public void setProxyHost(String host) {
		proxyHost = host;
	}

	public void setProxyPort(String port) {
		proxyPort = port;
	}

	public void setProxyUserName(String userName) {
		proxyUserName = userName;
	}

	/**
	 * Not kept: nothing is ever sent, so the password is not needed.
	 */
	public void setProxyPassword(String password) {
	}

	/**
	 * Whether the serial is only to be registered, not activated.
	 */
	public void setRegisterOnly(boolean registerOnly) {
		this.registerOnly = registerOnly;
	}

	/**
	 * Whether the license manager is to be saved when the wizard finishes.
	 */
	public void setSaveData(boolean saveData) {
		this.saveData = saveData;
	}

	public boolean getSaveData() {
		return saveData;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public boolean getRegistered() {
		return registered;
	}

	/**
	 * The serials offered for registration.
	 */
	public SerialNumber[] getSerialSet() {
		return serials.toArray(new SerialNumber[serials.size()]);
	}

	/**
	 * Takes a serial out of the offered ones (not out of the license manager).
	 */
	public void removeSerial(String serial) {
		for (SerialNumber s : serials) {
			if (s.getSerial().equals(serial)) {
				serials.remove(s);
				break;
			}
		}
		if (serial != null && serial.equals(unregisteredSerial))
			unregisteredSerial = null;
	}

	/**
	 * Checks a typed serial against the license manager's store.
	 * 
	 * @return 8 missing, 5 not of the serial form, the error recorded for it in the store (301
	 *         expired), 7 already registered to a license in the store, else 0
	 */
	public int getSerialStatus(String serial) {
		if (serial == null || serial.trim().length() == 0)
			return 8;
		if (!SerialNumber.isWellFormed(serial))
			return 5;
		int error = manager.getSerialError(serial);
		if (error != 0)
			return error;
		for (Product p : manager.getProductInfoSet()) {
			if (serial.equalsIgnoreCase(p.getSerialNo()))
				return 7;
		}
		return 0;
	}

	/**
	 * True: which product a serial is for cannot be read from it here, so none is refused as the
	 * wrong one.
	 */
	public boolean isSerialForProduct(String serial) {
		return true;
	}

	/**
	 * False: there is no temporary license whose grace period would allow it.
	 */
	public boolean canRegisterLater() {
		return false;
	}

	/**
	 * Refused like SanctLicenseManager.importSlip refuses every activation file.
	 */
	public void importSlip(File slip) throws SanctException {
		manager.importSlip(slip, false);
	}

	/**
	 * Refused like SanctLicenseManager.importSlip refuses every activation file.
	 * 
	 * @return the products the file activated
	 */
	public Collection<Product> importSlipAndGetImportedProducts(File slip) throws SanctException {
		manager.importSlip(slip, false);
		return Collections.emptyList();
	}

	/**
	 * False: no import registers anything.
	 */
	public boolean isHostProductRegistered() {
		return false;
	}

	/**
	 * False: no import activates anything.
	 */
	public boolean isRegisteredProductInFamily() {
		return false;
	}

	/**
	 * The name of the calling product, or null.
	 */
	public String getHostProductName() {
		return hostProductName;
	}

	/**
	 * The name of the calling product, or null.
	 */
	public String getPackageName() {
		return hostProductName;
	}

	/**
	 * The registration code: the license manager's session id.
	 */
	public int getSessionCode() {
		return manager.getSessionId();
	}

	/**
	 * The registration web site's base address: the setting webRegUrl (see registrationSetting).
	 */
	public String getWebRegUrl() {
		return registrationSetting("webRegUrl");
	}

	/**
	 * The registration e-mail address: the setting email (see registrationSetting).
	 */
	public String getEmailAddress() {
		return registrationSetting("email");
	}

	/**
	 * A setting of &lt;install&gt;/license/registration.properties, which points the registration
	 * service at this machine; "" if the file or the key is missing. The file is read once, like the
	 * plug-in's own licenseurls.properties.
	 */
	private static synchronized String registrationSetting(String key) {
		if (registrationSettings == null) {
			registrationSettings = new Properties();
			Location install = Platform.getInstallLocation();
			if (install != null) {
				try {
					File home = new File(FileLocator.toFileURL(install.getURL()).getPath());
					try (InputStream in = new FileInputStream(new File(home, "license/registration.properties"))) {
						registrationSettings.load(in);
					}
				} catch (IOException e) {
					SanctGatewayPlugin.log(IStatus.WARNING, "The registration settings cannot be read", e);
				}
			}
		}
		return registrationSettings.getProperty(key, "");
	}

	/**
	 * The registration data as "key=value" lines: method, serial, registration code, caller ids,
	 * member and register-only flags, and the user's data except the password.
	 * 
	 * @param method the channel, e.g. "E" for e-mail
	 */
	public String getDataBlock(String method) {
		StringBuilder b = new StringBuilder();
		append(b, "channel", method, "=");
		append(b, "method", String.valueOf(registrationMethod), "=");
		append(b, "serial", unregisteredSerial, "=");
		append(b, "session", String.valueOf(getSessionCode()), "=");
		append(b, "callers", getCallerIdsAsString(), "=");
		append(b, "member", existingMember ? "existing" : "new", "=");
		append(b, "registerOnly", String.valueOf(registerOnly), "=");
		for (String key : new String[] { "uid", "em", "fn", "ln", "co", "ctr", "cbe" })
			append(b, key, userInfo.getValue(key), "=");
		return b.toString();
	}

	/**
	 * Breaks the lines of a data block so that none is longer than an e-mail line may be (76
	 * characters), with CRLF line ends.
	 */
	public String smtpBreakup(String dataBlock) {
		StringBuilder b = new StringBuilder();
		for (String line : dataBlock.split("\r?\n")) {
			while (line.length() > SMTP_LINE_LENGTH) {
				b.append(line, 0, SMTP_LINE_LENGTH).append("\r\n");
				line = line.substring(SMTP_LINE_LENGTH);
			}
			b.append(line).append("\r\n");
		}
		return b.toString();
	}

	/**
	 * A readable summary of what a registration would send.
	 * 
	 * @param method 4 internet, 7 phone, ... (see setRegistrationMethod)
	 * @param includeUserInfo whether the user's data is listed too
	 */
	public String getSummary(int method, boolean includeUserInfo) {
		StringBuilder b = new StringBuilder();
		append(b, "Registration by", methodName(method), ": ");
		append(b, "Serial number", unregisteredSerial, ": ");
		append(b, "Registration code", String.valueOf(getSessionCode()), ": ");
		append(b, "Products", String.join(", ", productNames), ": ");
		if (includeUserInfo) {
			append(b, "Login", userInfo.getUserId(), ": ");
			append(b, "E-mail", userInfo.getEmail(), ": ");
			append(b, "First name", userInfo.getFirstName(), ": ");
			append(b, "Last name", userInfo.getLastName(), ": ");
			append(b, "Company", userInfo.getCompany(), ": ");
			append(b, "Country", userInfo.getValue("ctr"), ": ");
		}
		String proxy = proxyHost.length() == 0 ? "none" : proxyHost + ":" + proxyPort;
		if (proxyHost.length() > 0 && proxyUserName != null && proxyUserName.length() > 0)
			proxy += " (user " + proxyUserName + ")";
		append(b, "Proxy", proxy, ": ");
		return b.toString();
	}

	/**
	 * A list shipped with the layer: "country" (lines "name=code") or "phone" (one number a line).
	 * 
	 * @return the file, or null if the layer has no such list
	 */
	public File getListFile(String name) {
		return SanctGatewayPlugin.getDataFile("data/" + name + ".txt");
	}

	/**
	 * The privacy statement shipped with the layer. Never null: if the layer's file cannot be had,
	 * a file that does not exist.
	 */
	public File getPrivacyFile() {
		File file = SanctGatewayPlugin.getDataFile("data/privacy.html");
		return file != null ? file : new File("");
	}

	/**
	 * Whether the text has the form of an e-mail address: name@domain.tld, no spaces.
	 */
	public boolean isValidEmailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * The names of the products being registered.
	 */
	public Vector<String> getProductNames() {
		return new Vector<String>(productNames);
	}

	private static String methodName(int method) {
		return method > 0 && method < METHODS.length ? METHODS[method] : String.valueOf(method);
	}

	private static void append(StringBuilder b, String key, String value, String separator) {
		if (value != null)
			b.append(key).append(separator).append(value).append('\n');
	}
}
