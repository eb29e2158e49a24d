/* Stand-in for the absent licensing layer: the local license store of one license manager. */
package com.tormevo.sanctuary.c8;

import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The license store of one license manager (one SlmKey): the serial numbers the user entered, kept
 * as typed in the plain file serials.txt in the manager's directory. synch() writes that file and
 * the constructor reads it back.
 * <p>
 * Only the form of a serial number is checked, never whether it is genuine, and a serial alone
 * licenses nothing: every serial stays unregistered. Activation files are never accepted (their
 * format and signature are not available here), so the store holds no licenses and every product
 * info set is empty.
 * <p>
 * Adding or removing a serial tells the LicenseStateChangeManager, which passes the change on to
 * the UI connectors of the clients using this manager.
 */
public class SanctLicenseManager {
	static final String SERIAL_FILE = "serials.txt";

	private static final Random SESSIONS = new Random();

	private final SlmKey key;
	private final File dir;
	private final int sessionId;
	private final List<SerialNumber> serials = new ArrayList<SerialNumber>();
	private final Map<String, Integer> serialErrors = new HashMap<String, Integer>();
	private final SpanHelper spanHelper = new SpanHelper();

	/**
	 * Opens the store in the key's info directory and reads back the serial numbers saved there.
	 * Lines that are not of the serial form are skipped.
	 * 
	 * @throws SanctException if the serial file exists but cannot be read
	 */
	public SanctLicenseManager(SlmKey key) throws SanctException {
		this.key = key;
		this.dir = key.getInfoDir();
		this.sessionId = 100000 + SESSIONS.nextInt(900000);
		File file = new File(dir, SERIAL_FILE);
		if (file.exists()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					line = line.trim();
					if (SerialNumber.isWellFormed(line) && find(line, false) == null)
						serials.add(new SerialNumber(line));
				}
			} catch (IOException e) {
				throw new SanctException("The serial numbers in " + file + " cannot be read.", e);
			}
		}
	}

	/**
	 * The registration code of this manager's session: a number of six digits, drawn when the
	 * manager is opened.
	 */
	public int getSessionId() {
		return sessionId;
	}

	/**
	 * Writes the serial numbers to the serial file, creating the directory if needed.
	 */
	public synchronized void synch() throws SanctException {
		File file = new File(dir, SERIAL_FILE);
		List<String> lines = new ArrayList<String>();
		for (SerialNumber s : serials)
			lines.add(s.getSerial());
		try {
			Files.createDirectories(dir.toPath());
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SanctException("The serial numbers cannot be saved in " + file + ".", e);
		}
	}

	/**
	 * Adds a serial number as typed.
	 * 
	 * @param notify whether the clients' UI connectors are told of the new serial
	 * @return the serial, the one already held if it was there, or null if the text is not of the
	 *         serial form
	 */
	public SerialNumber putSerial(String serial, boolean notify) {
		if (!SerialNumber.isWellFormed(serial))
			return null;
		SerialNumber added;
		synchronized (this) {
			SerialNumber held = find(serial, false);
			if (held != null)
				return held;
			added = new SerialNumber(serial);
			serials.add(added);
		}
		if (notify)
			LicenseStateChangeManager.getInstance().serialUpdated(1, added, key);
		return added;
	}

	/**
	 * Removes a serial number.
	 * 
	 * @param notify whether the clients' UI connectors are told of the removal
	 * @param ignoreCase whether the serial is matched regardless of case
	 * @return whether the serial was held and is now removed
	 */
	public boolean removeSerial(String serial, boolean notify, boolean ignoreCase) {
		SerialNumber removed;
		synchronized (this) {
			removed = find(serial, ignoreCase);
			if (removed == null)
				return false;
			serials.remove(removed);
			serialErrors.remove(removed.getSerial());
		}
		if (notify)
			LicenseStateChangeManager.getInstance().serialUpdated(0, removed, key);
		return true;
	}

	/**
	 * Records the error a serial met, e.g. 301 when the registration service reported it expired.
	 * SanctLicenseState.getSerialStatus then answers with that code. The record is not saved.
	 */
	public synchronized void setSerialError(String serial, int code) {
		SerialNumber held = find(serial, false);
		if (held != null)
			serialErrors.put(held.getSerial(), Integer.valueOf(code));
	}

	/**
	 * The error recorded for a held serial, or 0.
	 */
	synchronized int getSerialError(String serial) {
		Integer code = serialErrors.get(serial);
		return code != null ? code.intValue() : 0;
	}

	public boolean isSerialValid(String serial) {
		return SerialNumber.isWellFormed(serial);
	}

	public synchronized SerialNumber[] getSerialSet() {
		return serials.toArray(new SerialNumber[serials.size()]);
	}

	/**
	 * All serials: none is ever registered.
	 */
	public SerialNumber[] getUnregisteredSerialSet() {
		return getSerialSet();
	}

	/**
	 * Refuses every activation file: its format and signature are not available to the stand-in,
	 * and no license may be granted without them.
	 * 
	 * @param replace would replace the licenses of an earlier import; nothing is ever imported
	 * @throws SanctException always: the file is missing or unreadable, or cannot be verified
	 */
	public void importSlip(File slip, boolean replace) throws SanctException {
		if (slip == null || !slip.exists())
			throw new SanctException("The activation file " + slip + " does not exist.");
		if (!slip.isFile() || !slip.canRead())
			throw new SanctException("The activation file " + slip + " cannot be read.");
		throw new SanctException("This stand-in cannot verify the activation file " + slip.getName() + ".");
	}

	/**
	 * Empty: the store holds no licenses.
	 */
	public Product[] getProductInfoSet() {
		return new Product[0];
	}

	/**
	 * Empty: the store holds no licenses.
	 * 
	 * @param activeOnly would restrict the set to active licenses
	 */
	public Product[] getProductInfoSet(int productId, boolean activeOnly) {
		return new Product[0];
	}

	/**
	 * Empty: the store holds no licenses.
	 * 
	 * @param skuId -1 for any SKU
	 * @param activeOnly would restrict the set to active licenses
	 */
	public Product[] getAddOnProductInfoSet(int productId, int skuId, boolean activeOnly) {
		return new Product[0];
	}

	/**
	 * Empty: the store holds no licenses to update.
	 */
	public Product[] getUpdateableProductInfoSet() {
		return new Product[0];
	}

	/**
	 * False: no license is active.
	 */
	public boolean isActive(Product product) {
		return false;
	}

	/**
	 * Orders products by product id, then SKU.
	 */
	public int compareProducts(Product a, Product b) {
		int c = Integer.compare(a.getProductId(), b.getProductId());
		return c != 0 ? c : Integer.compare(a.getSkuId(), b.getSkuId());
	}

	/**
	 * The manager's directory: the stand-in keeps everything there.
	 */
	public File getRootDir() {
		return dir;
	}

	/**
	 * The manager's directory.
	 */
	public File getDefaultDir() {
		return dir;
	}

	/**
	 * The manager's directory.
	 */
	public File getSlipImportDir() {
		return dir;
	}

	/**
	 * Does nothing: no network license is ever borrowed, so there is no borrow information.
	 */
	public void loadBorrower(Product product) {
	}

	/**
	 * Does nothing: no network license is ever borrowed, so there is no borrow information.
	 */
	public void saveBorrower(Product product) {
	}

	public SpanHelper getSpanHelper() {
		return spanHelper;
	}

	private SerialNumber find(String serial, boolean ignoreCase) {
		for (SerialNumber s : serials) {
			if (ignoreCase ? s.getSerial().equalsIgnoreCase(serial) : s.getSerial().equals(serial))
				return s;
		}
		return null;
	}

	/**
	 * Formats spans of time for display.
	 */
	public static class SpanHelper {
		private static final long MINUTE = 60 * 1000L;
		private static final long HOUR = 60 * MINUTE;
		private static final long DAY = 24 * HOUR;

		/**
		 * Days, hours and minutes of a span, e.g. "2 days 3 hours 5 minutes"; "0 minutes" for
		 * spans under a minute.
		 * 
		 * @param flags which units to show; the stand-in always shows days, hours and minutes
		 */
		public String getString(long millis, int flags) {
			StringBuilder b = new StringBuilder();
			append(b, millis / DAY, "day");
			append(b, millis % DAY / HOUR, "hour");
			append(b, millis % HOUR / MINUTE, "minute");
			return b.length() > 0 ? b.toString() : "0 minutes";
		}

		private static void append(StringBuilder b, long count, String unit) {
			if (count <= 0)
				return;
			if (b.length() > 0)
				b.append(' ');
			b.append(count).append(' ').append(unit);
			if (count != 1)
				b.append('s');
		}
	}
}
