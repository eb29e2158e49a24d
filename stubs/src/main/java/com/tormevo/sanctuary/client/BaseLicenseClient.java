/* Stand-in for the absent licensing layer: the licensing client a product creates. */
package com.tormevo.sanctuary.client;

import com.tormevo.sanctuary.c8.LicenseServer;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.BaseLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * The licensing client of one product. A product plug-in creates one with its product id, SKU, name
 * and license directory. The client registers itself with LicenseClientRegistry and
 * LicenseStateChangeManager and opens its license manager (lock type 1, key
 * {@code new SlmKey(1, null, licenseDir)}, serials kept in the license directory), so the manager
 * shows in the License Manager view. The product then attaches its UI connectors to the client's
 * listener:
 * 
 * <pre>
 * client.getLicenseStateChangeListener().addUiConnector(connector);
 * </pre>
 * 
 * which brings the connector up to date at once and passes it every later license event of the
 * client's manager.
 * <p>
 * No license is ever available: the stand-in grants none, so isAvailable() and isLicensed() are
 * always false and the connectors show the product as unlicensed.
 */
public class BaseLicenseClient implements ILicenseable {
	private static final int LOCK_TYPE = 1;

	private final int productId;
	private final int skuId;
	private final String productName;
	private final File licenseDir;
	private final SlmKey key;
	private final Product productInfo;
	private final BaseLicenseStateChangeListener listener;
	private final Set<LicenseStateChangeListener> attached = new CopyOnWriteArraySet<LicenseStateChangeListener>();
	private volatile SanctLicenseManager manager;

	/**
	 * Creates and registers the client of a product and opens its license manager. If the manager
	 * cannot be opened, init() says why.
	 * 
	 * @param productName the name shown to the user; may be null
	 * @param licenseDir the directory of the product's license manager; not null
	 */
	public BaseLicenseClient(int productId, int skuId, String productName, File licenseDir) {
		this.productId = productId;
		this.skuId = skuId;
		this.productName = productName;
		this.licenseDir = licenseDir;
		this.key = new SlmKey(LOCK_TYPE, null, licenseDir);
		this.productInfo = new Product(productId, skuId, productName);
		this.listener = new BaseLicenseStateChangeListener(key);
		LicenseClientRegistry.getInstance().register(this);
		try {
			openManager();
		} catch (SanctException e) {
			// the connectors call init() again, and show the failure
		}
	}

	/**
	 * True: the License Manager view is offered.
	 */
	public static boolean isLmSupported() {
		return true;
	}

	/**
	 * Opens the client's license manager if it is not open yet.
	 * 
	 * @throws SanctException if the manager's serial file cannot be read
	 */
	public void init() throws SanctException {
		openManager();
	}

	/**
	 * The licensable client: this one once its license manager is open, else null.
	 * 
	 * @param create whether to try opening the manager first
	 */
	public ILicenseable getClient(boolean create) {
		if (manager == null && create) {
			try {
				init();
			} catch (SanctException e) {
				return null;
			}
		}
		return manager != null ? this : null;
	}

	private void openManager() throws SanctException {
		if (manager == null)
			manager = SanctLicenseController.getInstance().loadManager(key, productName);
	}

	/**
	 * Whether a license is available, after attaching the listener to the client (see
	 * isListening()). Always false.
	 */
	public boolean isAvailable(LicenseStateChangeListener ls) {
		if (ls != null)
			attached.add(ls);
		return isAvailable();
	}

	/**
	 * False: the stand-in grants no license.
	 */
	public boolean isAvailable() {
		return false;
	}

	/**
	 * The listener that passes the client's license events to its UI connectors; registered with
	 * LicenseStateChangeManager.
	 */
	public BaseLicenseStateChangeListener getLicenseStateChangeListener() {
		return listener;
	}

	/**
	 * The key of the client's license manager: lock type 1 and the license directory.
	 */
	public SlmKey getSlmKey() {
		return key;
	}

	public int getProductId() {
		return productId;
	}

	public int getSkuId() {
		return skuId;
	}

	/**
	 * 1: user-locked.
	 */
	public int getLockType() {
		return LOCK_TYPE;
	}

	/**
	 * The license directory.
	 */
	public File getInfoDir() {
		return licenseDir;
	}

	/**
	 * The license directory: the stand-in keeps everything there.
	 */
	public File getRootDir() {
		return licenseDir;
	}

	public File getLicenseDir() {
		return licenseDir;
	}

	public boolean isNagging() {
		return false;
	}

	public boolean isTrial() {
		return false;
	}

	public boolean isTerm() {
		return false;
	}

	public String getProductName() {
		return productName;
	}

	public int getCallerProduct() {
		return productId;
	}

	/**
	 * The product and SKU with no license (see Product).
	 */
	public Product getProductInfo() {
		return productInfo;
	}

	/**
	 * The client's license manager; null until it is open.
	 */
	public SanctLicenseManager getSlipManager() {
		return manager;
	}

	public boolean isLicensed() {
		return false;
	}

	public boolean isListening() {
		return !attached.isEmpty();
	}

	/**
	 * The stand-in keeps one set of attached listeners for all kinds of events.
	 */
	public void removeNetworkedLicenseChangeListener(LicenseStateChangeListener ls) {
		if (ls != null)
			attached.remove(ls);
	}

	/**
	 * The stand-in keeps one set of attached listeners for all kinds of events.
	 */
	public void removeProductChangeListener(LicenseStateChangeListener ls) {
		if (ls != null)
			attached.remove(ls);
	}

	/**
	 * Asks the UI's contributed ILicenseRequestor for a license for this product, which opens the
	 * registration dialog.
	 */
	public void requestLicenseInformation(ILicenseRequestorEventHandler handler, boolean blocking) {
		ILicenseRequestor requestor;
		try {
			requestor = SanctGatewayPlugin.createLicensingUi("requestor", ILicenseRequestor.class);
		} catch (CoreException e) {
			SanctGatewayPlugin.log(IStatus.ERROR, "No license request can be made for " + productName, e);
			return;
		}
		if (handler == null)
			handler = LicenseStateChangeManager.getInstance().getGlobalLicenseRequestHandler();
		requestor.requestLicense(productId, skuId, -1, getRootDir(), getLicenseDir(), null, false, null, key, handler,
				blocking, 0);
	}

	public int getDaysLeft() {
		return 0;
	}

	public int getGracePeriod() {
		return 0;
	}

	public boolean usingLicenseServer() {
		return false;
	}

	public boolean manualCheckinOccurred() {
		return false;
	}

	public long getBorrowingLeft() {
		return 0;
	}

	/**
	 * Refused: there is no network license server.
	 * 
	 * @throws SanctException always
	 */
	public void aquire(ILicenseRequestorEventHandler handler, boolean blocking) throws SanctException {
		throw new SanctException(LicenseServer.NO_ANSWER);
	}

	/**
	 * Does nothing: no license is held.
	 */
	public void invalidateLicense() {
	}
}
