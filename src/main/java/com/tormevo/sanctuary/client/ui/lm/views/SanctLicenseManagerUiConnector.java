/*
 * Bridges licensing events to a JFace license tree. Each public refresh method posts its work onto
 * the SWT display thread with asyncExec, so tree and widget calls run on the UI thread whatever
 * thread reports the event. Generic events become an integer action code, which wrappedAction
 * turns into an Action and runs, logging any exception through the plugin's debug method. Serial
 * and product updates instead find the license model whose SlmKey matches, add or remove entries
 * in its key sets, then refresh and relayout the tree. The doSave flag is state shared by those
 * edits, and addProduct reads it to decide whether to drop the plain serial entry.
 */
package com.tormevo.sanctuary.client.ui.lm.views;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseManagerUiConnector;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class SanctLicenseManagerUiConnector implements ISanctLicenseManagerUiConnector {

	/**
	 * Action codes passed to wrappedAction; the switch in newUiAction maps each code it handles to
	 * an internal refresh method, and an unmatched code does nothing.
	 */
	private static final int REFRESH_UI_CHANGE = 1;
	private static final int BORROW_IN_UI_CHANGE = 2;
	private static final int BORROW_OUT_UI_CHANGE = 3;
	private static final int CHECKIN_UI_CHANGE = 4;
	private static final int CHECKOUT_UI_CHANGE = 5;
	private static final int ERROR_UI_CHANGE = 6;
	private static final int REFRESH_UI_ERROR = 7;
	private static final int REFRESH_UI_CONNECT = 8;
	private TreeViewer licenseTree;
	private SanctLicenseController controller;
	/**
	 * Counts full refreshes that reached setInput in refresh(); resetRefreshCount clears it.
	 */
	private int refreshCount;
	/**
	 * Set true when a serial or product edit changes a key set; within this class it is read only
	 * by addProduct, after replace has assigned it.
	 */
	boolean doSave;

	private static final String SINGLE_SPACE = " ";
	private static final String PKG_TITLE_ATTR = "pkgtitle";

	public SanctLicenseManagerUiConnector(TreeViewer viewer,
			SanctLicenseController controller) {
		super();
		this.licenseTree = viewer;
		this.controller = controller;
	}

	public boolean isListening() {
		return true;
	}

	/**
	 * Every instance returns the same hash, derived from a fixed string, so all connectors land in
	 * the same bucket of a hash-based collection.
	 */
	public int hashCode() {
		return "sanct.license.manager.connector".hashCode();
	}

	public void refreshLicensingUi(LicenseStateChangeListener licenseState) {
		wrappedAction(REFRESH_UI_CHANGE, licenseState, null);
	}

	public void refreshLicensingUi() {
		refreshLicensingUi(null);
	}

	public void refreshUiOnBorrowIn(NetworkedLicense license) {
		wrappedAction(BORROW_IN_UI_CHANGE, null, license);
	}

	public void refreshUiOnBorrowOut(NetworkedLicense license) {
		wrappedAction(BORROW_OUT_UI_CHANGE, null, license);
	}

	public void refreshUiOnCheckin() {
		wrappedAction(CHECKIN_UI_CHANGE, null, null);
	}

	/**
	 * Checkout reuses the full refresh path, so it rebuilds the tree input instead of only
	 * repainting labels.
	 */
	public void refreshUiOnCheckout() {
		refreshLicensingUi();
	}

	/**
	 * The license, heartbeat and grace flag are not forwarded; the error path only repaints the
	 * existing tree.
	 */
	public void refreshUiOnError(NetworkedLicense license,
			ServerHeartbeat heartbeat, boolean closeAfterGrace) {
		wrappedAction(REFRESH_UI_ERROR, null, null);
	}

	public void refreshUiOnConnect(NetworkedLicense license,
			ServerHeartbeat heartbeat) {
		wrappedAction(REFRESH_UI_CONNECT, null, null);
	}

	public void refreshUiOnSerialUpdate(final int event,
			final SerialNumber serial, final SlmKey key) {
		// Runs directly on the display thread without wrappedAction, so an exception here does not
		// go to SanctUiPlugin.debug.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				internalRefreshUiOnSerialUpdate(event, serial, key);
			}
		});
	}

	public void refreshUiOnProductUpdate(final int event,
			final Product product, final SlmKey key) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				internalRefreshUiOnProductUpdate(event, product, key);
			}
		});
	}

	public void removeListeners(LicenseStateChangeListener state) {
	}

	/**
	 * asyncExec queues the runnable and returns at once, so callers on any thread do not block on
	 * the UI; exceptions from the action are caught and passed to SanctUiPlugin.debug.
	 */
	private void wrappedAction(final int actionType,
			final LicenseStateChangeListener licenseState,
			final NetworkedLicense license) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					newUiAction(actionType, licenseState, license).run();
				} catch (Exception ex) {
					SanctUiPlugin.debug(ex);
				}
			}
		});
	}

	private Action newUiAction(final int actionType,
			final LicenseStateChangeListener licenseState,
			final NetworkedLicense license) {
		return new Action("") {
			@Override
			public void run() {
				switch (actionType) {
				case REFRESH_UI_CHANGE:
					internalRefreshLicensingUi(licenseState);
					break;
				case BORROW_IN_UI_CHANGE:
					internalRefreshUiOnBorrowIn(license);
					break;
				case BORROW_OUT_UI_CHANGE:
					internalRefreshUiOnBorrowOut(license);
					break;
				case CHECKIN_UI_CHANGE:
					internalRefreshUiOnCheckin(license);
					break;
				case REFRESH_UI_ERROR:
					internalRefreshUiOnError();
					break;
				case REFRESH_UI_CONNECT:
					internalRefreshUiOnConnect();
					break;
				default:
					break;
				}
			}
		};
	}

	protected void internalRefreshUiOnCheckin(NetworkedLicense license) {
	}

	/**
	 * refresh(true) updates the labels of existing elements and keeps the current viewer input,
	 * unlike internalRefreshLicensingUi.
	 */
	protected void internalRefreshUiOnBorrowOut(NetworkedLicense license) {
		licenseTree.refresh(true);
	}

	protected void internalRefreshUiOnBorrowIn(NetworkedLicense license) {
		licenseTree.refresh(true);
	}

	protected void internalRefreshLicensingUi(
			LicenseStateChangeListener licenseState) {
		refresh();
	}

	protected void internalRefreshUiOnError() {
		licenseTree.refresh(true);
	}

	protected void internalRefreshUiOnConnect() {
		licenseTree.refresh(true);
	}

	protected void internalRefreshUiOnProductUpdate(int event,
			Product product, SlmKey key) {
		// Only the first model whose SlmKey equals key is edited, and a null key matches none.
		// Event 1 adds the product and any other event value removes it. The tree refresh is
		// skipped if its control is already disposed.
		ILicenseModel[] models = controller.getModels();
		ILicenseModel model = null;

		for (int i = 0; i < models.length; i++) {
			model = models[i];
			if (key != null && key.equals(model.getSlmKey())) {
				if (event == 1) {
					addProduct(model, product, key);
				} else {
					removeProduct(model, product);
				}
				if (!licenseTree.getControl().isDisposed()) {
					licenseTree.refresh();
					licenseTree.getControl().getParent().layout();
				}
				break;
			}
		}
	}

	protected void internalRefreshUiOnSerialUpdate(int event,
			SerialNumber serial, SlmKey key) {
		// Same matching as the product update: the first model with an equal SlmKey is used, event
		// 1 adds and any other value removes.
		ILicenseModel[] models = controller.getModels();
		ILicenseModel model = null;
		for (int i = 0; i < models.length; i++) {
			model = models[i];
			if (key != null && key.equals(model.getSlmKey())) {
				if (event == 1) {
					addSerial(model, serial);
				} else {
					removeSerial(model, serial);
				}
				if (!licenseTree.getControl().isDisposed()) {
					licenseTree.refresh();
					licenseTree.getControl().getParent().layout();
				}
				break;
			}
		}
	}

	private void removeSerial(ILicenseModel model, SerialNumber serial) {
		// Removes the serial from every set returned for 1 and drops sets left with zero keys;
		// doSave becomes true if any set removed it and is not reset to false here.
		ILicenseKeySet[] sets = model.get(1);
		for (int i = 0; i < sets.length; i++) {
			ILicenseKeySet set = sets[i];
			if (set.remove(serial)) {
				doSave = true;
			}
			if (set.getTotalKeys() == 0)
				model.remove(set);
		}
	}

	private void removeSerial(ILicenseModel model, String serial, String key) {
		// String form of the serial removal, called by addProduct with the product's serial number
		// after a product was placed.
		ILicenseKeySet[] sets = model.get(1);
		for (int i = 0; i < sets.length; i++) {
			ILicenseKeySet set = sets[i];
			if (set.remove(serial)) {
				doSave = true;
			}
			if (set.getTotalKeys() == 0)
				model.remove(set);
		}
	}

	private void addSerial(ILicenseModel model, SerialNumber serial) {
		ILicenseKeySet[] sets = model.get(1);
		ILicenseKeySet set = null;
		// With no sets yet, a new set holding just this serial is created; otherwise the serial is
		// added to every set that has no key with its serial string.
		if (sets.length == 0) {
			model.add(new SerialNumber[] { serial });
			doSave = true;
		} else {
			for (int i = 0; i < sets.length; i++) {
				set = sets[i];
				ILicenseKey currentKey = set.findSerialNumber(serial
						.getSerial());
				if (currentKey == null) {
					set.add(serial);
					doSave = true;
				}
			}
		}
	}

	private void removeProduct(ILicenseModel model, Product product) {
		// Enterprise products are found by their crtd attribute and others by serial number.
		// doSave is overwritten for each set, so it ends with the result of the last set's remove.
		String searchTerm = product.isEnterpriseInfo() ? product
				.getCustomAttributeValue("crtd")
				: product.getSerialNo();
		ILicenseKeySet[] sets = model.get(searchTerm,
				product.isEnterpriseInfo());
		for (int i = 0; i < sets.length; i++) {
			ILicenseKeySet set = sets[i];
			doSave = set.remove(product);
			if (set.getTotalKeys() == 0)
				model.remove(set);
		}
	}

	private void removeProduct(ILicenseModel model, ILicenseKey keyToRemove) {
		// Without a parent set, the key's product is removed by search instead; a key with neither
		// a parent nor a product is left alone.
		Object keySet = keyToRemove.getParent();
		Product product = keyToRemove.getProduct();
		if (keySet == null) {
			if (product != null) {
				removeProduct(model, product);
			}
			return;
		}
		ILicenseKeySet setToRemoveFrom = (ILicenseKeySet) keySet;
		if (product != null) {
			doSave = setToRemoveFrom.remove(product);
			if (setToRemoveFrom.getTotalKeys() == 0)
				model.remove(setToRemoveFrom);
		}
	}

	private int getCategory(Product product) {
		// Checks run in the order enterprise, trial, naggy, so a product that is both trial and
		// naggy gets 3, and one matching none gets 2.
		int category = 2;
		if (product.isEnterpriseInfo()) {
			category = 4;
		} else if (product.isTrial()) {
			category = 3;
		} else if (product.isNaggy()) {
			category = 0;
		}
		return category;
	}

	private String getDescription(Product product, SlmKey key) {
		// Prefers the pkgtitle attribute; if that is null or empty, joins the product id label and
		// the SKU label with one space.
		String desc = product.getCustomAttributeValue(PKG_TITLE_ATTR);
		if (desc == null || "".equals(desc)) {
			StringBuilder buff = new StringBuilder();
			buff.append(product.getProductIdLabel());
			buff.append(SINGLE_SPACE);
			buff.append(product.getSkuLabel());
			desc = buff.toString();
		}
		return desc;
	}

	private void addProduct(ILicenseModel model, Product product, SlmKey key) {
		// When no set matches the search term, a new set is made from the product's description
		// and category and the product is placed through replace; otherwise replace runs for each
		// matching set, and doSave keeps the last result.
		String searchTerm = product.isEnterpriseInfo() ? product
				.getCustomAttributeValue("crtd")
				: product.getSerialNo();
		ILicenseKeySet[] sets = model.get(searchTerm,
				product.isEnterpriseInfo());
		if (sets.length == 0) {
			int category = getCategory(product);
			String desc = getDescription(product, key);
			ILicenseKeySet tmpSet = model
					.add(new Product[0], desc, category);
			doSave = replace(model, tmpSet, product);
		} else {
			for (int i = 0; i < sets.length; i++) {
				ILicenseKeySet set = sets[i];
				doSave = replace(model, set, product);
			}
		}

		// Once a product is placed, the plain serial entry sharing the product's serial number is
		// removed from the model's key sets.
		if (doSave) {
			removeSerial(model, product.getSerialNo(), product.getKey());
		}
	}

	private synchronized boolean replace(ILicenseModel model,
			ILicenseKeySet setToAddTo, Product productInfo) {
		boolean replace = true;
		ILicenseKey keyToReplace = null;
		// Scans the model's children in order for a key with the same product id and SKU id,
		// stopping at the first match or at the first child that is not a key set.
		Object[] sets = model.getChildren();
		for (int i = 0; i < sets.length; i++) {
			if (sets[i] instanceof ILicenseKeySet) {
				ILicenseKeySet set = (ILicenseKeySet) sets[i];
				keyToReplace = set.findProduct(productInfo.getProductId(),
						productInfo.getSkuId());
				if (keyToReplace != null) {
					break;
				}
			} else {
				break;
			}
		}
		Product otherProductInfo = null;
		if (keyToReplace != null)
			otherProductInfo = keyToReplace.getProduct();
		// If the existing key's product descends from the new one, the existing key is kept,
		// nothing is added and the method returns false.
		if ((otherProductInfo != null && otherProductInfo.descendantOf(productInfo))
				|| productInfo == null)
			replace = false;

		if (replace) {
			if (keyToReplace != null) {
				removeProduct(model, keyToReplace);
			}
			// A set still described as TEMPORARY is replaced by a new set built from the product's
			// own description and category before the product is added.
			if (setToAddTo.getDescription()
					.equals(ILicenseModel.TEMPORARY)) {
				String desc = getDescription(productInfo, model.getSlmKey());
				int category = getCategory(productInfo);
				setToAddTo = model.add(new Product[0], desc, category);
			}
			setToAddTo.add(productInfo);
		}
		return replace;
	}

	private void refresh() {
		// A disposed tree is left untouched, and a null model array after refreshAll keeps the
		// previous input and is not counted as a refresh.
		if (licenseTree.getControl().isDisposed())
			return;
		controller.refreshAll();
		ILicenseModel[] models = controller.getModels();
		if (models == null) {
			return;
		}
		licenseTree.setInput(models);
		// The input is replaced as a whole, so every node is expanded again and the parent
		// composite is laid out afresh.
		licenseTree.expandAll();
		refreshCount++;
		licenseTree.getControl().getParent().layout();
	}

	protected void resetRefreshCount() {
		refreshCount = 0;
	}
}
