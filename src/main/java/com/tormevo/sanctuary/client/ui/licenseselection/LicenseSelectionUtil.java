/*
 * Static helpers for the license selection UI. They answer questions about license keys against
 * the products known to the SanctLicenseController managers and the clients in
 * LicenseClientRegistry. The ILicenseFilter implementations narrow Product arrays, and
 * getProductInfoSet applies any of them. SelectedProductInfo is a value type for a chosen key and
 * its product ids. restart and promptToRestartWorkbench handle running work on the UI thread and
 * restarting the workbench.
 */
package com.tormevo.sanctuary.client.ui.licenseselection;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.IProductConfigurationItem;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LicenseSelectionUtil {

	private LicenseSelectionUtil(){}
	
	/**
	 * Collects the distinct random keys of base products (not add-ons, not upgrades) with this
	 * product id across all managers. For example, keys "A" and "A" give a set of size 1 and
	 * return false, while "A" and "B" return true.
	 */
	public static boolean canBeActivatedByMany(int pid) {
		HashSet<String> keys = new HashSet<String>();
		
		for (SanctLicenseManager manager : SanctLicenseController.getInstance().getManagers()) {
			for (Product p : manager.getProductInfoSet()) {
				if (p.getProductId() == pid && !p.isAddOnInfo() && !p.isUpgrade()) {
					keys.add(p.getRandomKey());
				}
			}
		}
		
		if (keys.size() > 1)
			return true;
		
		return false;
	}

	/**
	 * True when some registered client has an enabled base product whose random key equals the
	 * key's product's random key. A key without a product, a null client array and null clients
	 * all lead to false.
	 */
	public static boolean isKeyActive(ILicenseKey key) {		
		Product product = key.getProduct();
		
		if (product != null) { 
			ILicenseable[] clients = LicenseClientRegistry.getInstance().getAllClients();
			if (clients != null) {
				for (ILicenseable client : clients) {
					Product clientProduct = client == null ? null : client.getProductInfo();
	
					if (clientProduct != null && clientProduct.isEnabled() && !clientProduct.isAddOnInfo() && 
							!clientProduct.isUpgrade() &&
							clientProduct.getRandomKey() != null &&
								clientProduct.getRandomKey().equals(product.getRandomKey()))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public static boolean canKeyActivateCurrentProducts(ILicenseKey key, SanctLicenseController controller) {
		// Returns true as soon as one registered client's product can be activated by the key;
		// false when no client matches.
		for (ILicenseable l : LicenseClientRegistry.getInstance().getAllClients()){
			Product prod = l.getProductInfo();
			Product keyProd = key.getProduct();
			// A key without a product is matched through its serial number among the managers'
			// unregistered serials. This branch always returns during the first client's pass, and
			// the first serial with the same string decides.
			if (keyProd == null) {
				String sn = key.getSerialNumber();
				if (sn != null) {
					for (SanctLicenseManager m : controller.getManagers()) {
						for (SerialNumber n : m.getUnregisteredSerialSet()) {
							if (n.getSerial().equals(sn)) {
								// The serial fits when its host product and SKU equal either the
								// client's host product and SKU or the client's own product and
								// SKU.
								if ((n.getHostProductId() == prod.getHostProductId() && n.getHostSkuId() == prod.getHostSkuId()) ||
										(n.getHostProductId() == prod.getProductId() && n.getHostSkuId() == prod.getSkuId()))
									return true;
								
								return false;
							}
						}
					}
				}
				
				return false;
			}

			
			// Either the product and SKU ids are identical, or the client is a host product whose
			// host ids equal the key's product and SKU.
			if ((prod.getProductId() == keyProd.getProductId() && prod.getSkuId() == keyProd.getSkuId()) ||
					(prod.isHostProduct() && prod.getHostProductId() == keyProd.getProductId() && prod.getHostSkuId() == keyProd.getSkuId())){ 
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Keeps only the products whose product id equals productId; null entries are dropped.
	 */
	public static Product[] getProductsFilteredByProdId(Product[] all, int productId) {
		ProductIdFilter filter = new ProductIdFilter(productId);
		return getProductInfoSet(all, filter);
	}
	
	/**
	 * Keeps products with this id that have a value for the single named custom attribute, using
	 * CustomAttributeFilter's rules.
	 */
	public static Product[] getProductsFilteredByCustomAttrName(Product[] all, String customAttrName,
																	int productId) {
		CustomAttributeFilter filter = new CustomAttributeFilter(productId, new String[] {customAttrName});
		return getProductInfoSet(all, filter);
	}
	
	/**
	 * A null filter returns the input array itself, unfiltered and possibly null. A null input
	 * with a filter yields an empty array. Otherwise accepted products keep their original order.
	 */
	public static Product[] getProductInfoSet(Product[] all, ILicenseFilter filter) {
		ArrayList<Product> list = new ArrayList<Product>(5);
		
		if (filter == null) {
			return all;
		}

		for(int i=0; (all != null) && (i<all.length); i++) {
			Product product = all[i];
			if (filter.accept(product)) {
				list.add(product);
			}		
		}
		
		return list.toArray(new Product[list.size()]);
	}
	
	
	/**
	 * Returns null for a null or empty list; otherwise one name per item in list order.
	 */
	public static String[] getCustomAttributeNames(int prodId, List<IProductConfigurationItem> items) {  
		if ((items != null) && (items.size() != 0)) {
	        String[] result = new String[items.size()];
	        
	        int i = -1;
	        for (IProductConfigurationItem item : items) {
	        	// The index starts at -1 and is incremented before use, so the first item lands at
	        	// index 0.
	        	i++;
	        	
	        	result[i] = item.getCustomAttributeName();
	        }
	        
	        return result;
        }
		
		return null;
	}
	
	/**
	 * Accepts non-null products whose product id equals the one given at construction.
	 */
	private final static class ProductIdFilter implements ILicenseFilter {

		private int productId;
		
		public ProductIdFilter(int productId) {
			this.productId = productId;
		}
		
		public boolean accept(Product product) {
			if (product != null && product.getProductId() == productId)
				return true;
			
			return false;
		}
	}
	
	/**
	 * Accepts a product with the matching id when at least one listed custom attribute has a
	 * non-null value on it; an empty or null name list rejects every product.
	 */
	public final static class CustomAttributeFilter implements ILicenseFilter {

		private String[] customAttrNames;
		private int productId;
		
		public CustomAttributeFilter(int productId, String[] customAttrNames) {
			this.productId = productId;
			this.customAttrNames = customAttrNames;
		}
		
		public boolean accept(Product product) {
			if (product != null && product.getProductId() == productId) {
				if (customAttrNames != null && customAttrNames.length != 0) {
					for(String attr : customAttrNames) {
						// A "baseLicense" attribute (any case) is not counted for products whose
						// SKU id is 0xff, so such a product needs another attribute to pass.
						if ("baseLicense".equalsIgnoreCase(attr) && product.getSkuId() == 0xff) //$NON-NLS-1$
							continue;
						
						String value = product.getCustomAttributeValue(attr); 
						
						if (value != null)
							return true;
					}
				}
				
				return false;
			}
			
			return false;
		}
	}
	
	/**
	 * Accepts a product with the matching id whose random key equals one of the given keys,
	 * compared case-sensitively; a null or empty key list rejects everything.
	 */
	public final static class SelectionFilter implements ILicenseFilter {

		private String[] rndKeys;
		private int productId;

		public SelectionFilter(String[] rndKeys, int productId) {
			this.rndKeys = rndKeys;
			this.productId = productId;
		}

		public boolean accept(Product product) {
			if (product != null && productId == product.getProductId()) {
				if (rndKeys == null || rndKeys.length == 0)
					return false;
				
				for (String rndKey : rndKeys) {
					if (rndKey.equals(product.getRandomKey()))
						return true;
				}
			}
			
			return false;
		}
	} 

	/**
	 * Requires the matching product id, an exact random key match and a non-empty item list. It
	 * then accepts when any item's custom attribute has a value on the product. Unlike
	 * CustomAttributeFilter, "baseLicense" items are skipped here whatever the SKU.
	 */
	public final static class RndKeyConfigItemsFilter implements ILicenseFilter {
		private String rndKey;
		private int productId;
		private List<IProductConfigurationItem> items;
		
		public RndKeyConfigItemsFilter(int productId, String rndKey, List<IProductConfigurationItem> items) {
			this.productId = productId;
			this.rndKey = rndKey;
			this.items = items;
		}

		public boolean accept(Product product) {
			if (product == null || product.getProductId() != productId)
				return false;
			
			if (rndKey == null || !rndKey.equals(product.getRandomKey()))
				return false;
			
			if (items == null || items.isEmpty())
				return false;
			
			for (IProductConfigurationItem item : items) {
				String customAttrName = item.getCustomAttributeName();
				
				if ("baseLicense".equalsIgnoreCase(customAttrName)) //$NON-NLS-1$
					continue;
				
				if (product.getCustomAttributeValue(customAttrName) != null)
					return true;	
			}
			
			return false;
		}	
	}
	
	/**
	 * Value pairing a random key with the product ids chosen for it; equals and hashCode let
	 * instances be compared and stored in hash collections.
	 */
	public static class SelectedProductInfo {
		private Integer[] productIds;
		private String rndKey;
	
		public SelectedProductInfo(Integer[] productIds, String rndKey) {
			this.productIds = productIds;
			this.rndKey = rndKey;
		}
		
		/**
		 * Copy constructor: the id array is rebuilt element by element so later changes to the
		 * source array do not affect the copy; a null array stays null.
		 */
		public SelectedProductInfo(SelectedProductInfo info) {
			if (info.getProductIds() != null) {
				productIds = new Integer[info.getProductIds().length];
				
				for (int i=0; i<productIds.length; i++) {
					productIds[i] = new Integer(info.getProductIds()[i].intValue());
				}
			}
			
			this.rndKey = info.rndKey;
		}
	
		public Integer[] getProductIds() {
			return productIds;
		}
	
		public void setProductId(Integer[] productIds) {
			this.productIds = productIds;
		}
	
		public String getRndKey() {
			return rndKey;
		}
	
		public void setRndKey(String rndKey) {
			this.rndKey = rndKey;
		}
		
		/**
		 * Hash comes from the random key alone, so rndKey must be non-null here.
		 */
		public int hashCode() {
	        return rndKey.hashCode();
        }
	
		/**
		 * Keys compare ignoring case, and the id arrays compare without regard to order. For
		 * example, a key with ids {3, 7} equals the same key with {7, 3}.
		 */
		public boolean equals(Object info) {
			if (this == info)
				return true;
			
			if (!(info instanceof SelectedProductInfo))
				return false;
			
			SelectedProductInfo selectedInfo = (SelectedProductInfo)info;
				if (!(rndKey.equalsIgnoreCase(selectedInfo.getRndKey()))) {
				return false;
			}
			
			// One side having ids and the other having none makes them unequal; both null counts
			// as equal.
			if (((selectedInfo.getProductIds() == null) && (productIds != null)) ||
					((selectedInfo.getProductIds() != null) && (productIds == null))) {
			
				return false;
			}
			
			if (productIds == null)
				return true;
			
			// Equal lengths are checked first, then each id of this instance must appear somewhere
			// in the other array.
			if (productIds.length != selectedInfo.getProductIds().length) {
				return false;
			}
			
			for (Integer id1 : productIds) {
				boolean found = false;
				for (Integer id2 : selectedInfo.getProductIds()) {
					if (id1.equals(id2)) {
						found = true;
						break;
					}
				}
				
				if (!found)
					return false;
			}
		
			return true;
		}
	}
	
    /**
     * Runs the runnable immediately when the workbench is not running or the caller is already on
     * a UI thread. Otherwise it posts the runnable asynchronously, so the caller returns before it
     * runs.
     */
    public  static void restart(Composite composite, Runnable runnable) {
        if (!PlatformUI.isWorkbenchRunning()) {
            runnable.run();
            return;
        }
        
        if (Display.getCurrent() == null) {
            Display display = null;
            if (composite != null)
                display = composite.getDisplay();
            
            // The display is taken from the composite first, then the workbench, then
            // Display.getDefault.
            if (display == null) {
                display = PlatformUI.getWorkbench().getDisplay();
                if (display == null)
                    display = Display.getDefault();
            }
            
            if (display != null)
                display.asyncExec(runnable);
            
        } else {
            runnable.run();
        }
    }
    
    /**
     * Asks the user whether to restart, using the workbench shell or the active shell as parent.
     * Yes is button index 0 and also the default. Any other result, such as No, leaves the
     * workbench running.
     */
    public static void promptToRestartWorkbench() {
            Shell shell = WorkbenchUtil.getWorkbenchShell();
            if (shell == null || shell.isDisposed())
                shell = WorkbenchUtil.getActiveShell();
            
            MessageDialog dialog = new MessageDialog(
                shell,
                Messages.LicenseSelectionUtil_RESTART_REQUIRED_TITLE,
                null,
                Messages.LicenseSelectionUtil_RESTART_REQUIRED_MESSAGE,
                MessageDialog.QUESTION,
                new String []{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                0);
            int ret = dialog.open();
            if (ret == 0) {
                // Editors are saved before the restart call so pending edits are handled before
                // the workbench shuts down.
                saveEditors();
                PlatformUI.getWorkbench().restart();
         }
    }
    
    
    /**
     * Walks every page of every workbench window; passing true to saveAllEditors makes the
     * workbench ask the user before saving unsaved editors.
     */
    private static void saveEditors() {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i=0; i<windows.length; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j=0; j<pages.length; j++)
                pages[j].saveAllEditors(true);
        }
    }
}
