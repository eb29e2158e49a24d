/* Stand-in for the absent licensing layer: what the layer knows about a product. */
package com.tormevo.sanctuary.c8;

/**
 * A product and SKU as a licensing client describes itself (see BaseLicenseClient.getProductInfo).
 * In the real layer a product info also carries the license that activates it; the stand-in never
 * grants a license, so every license property here answers "none": no slip, no serial, no expiry,
 * no borrowing, not enabled, not active.
 */
public class Product {
	private final int productId;
	private final int skuId;
	private final String title;

	public Product(int productId, int skuId, String title) {
		this.productId = productId;
		this.skuId = skuId;
		this.title = title;
	}

	public int getProductId() {
		return productId;
	}

	public int getSkuId() {
		return skuId;
	}

	/**
	 * A product described by its own client is its own host product.
	 */
	public int getHostProductId() {
		return productId;
	}

	public int getHostSkuId() {
		return skuId;
	}

	public boolean isHostProduct() {
		return true;
	}

	/**
	 * The product name, or null if the client gave none.
	 */
	public String getTitle() {
		return title;
	}

	public String getProductIdLabel() {
		return String.valueOf(productId);
	}

	public String getSkuLabel() {
		return String.valueOf(skuId);
	}

	/**
	 * Null: no license attributes without a license.
	 */
	public String getCustomAttributeValue(String name) {
		return null;
	}

	/**
	 * Null: the product came from no license slip.
	 */
	public String getRandomKey() {
		return null;
	}

	/**
	 * Null: the product was registered with no serial number.
	 */
	public String getSerialNo() {
		return null;
	}

	/**
	 * Null: there is no license key.
	 */
	public String getKey() {
		return null;
	}

	/**
	 * False: without licenses there are no upgrades, so no product descends from another.
	 */
	public boolean descendantOf(Product other) {
		return false;
	}

	public boolean isTemporary() {
		return false;
	}

	public boolean isTrial() {
		return false;
	}

	public boolean isNaggy() {
		return false;
	}

	public boolean isEnterpriseInfo() {
		return false;
	}

	public boolean isEnterpriseInfoExactDate() {
		return false;
	}

	public boolean isAddOnInfo() {
		return false;
	}

	public boolean isUpgrade() {
		return false;
	}

	/**
	 * False: no license enables the product.
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * False: the product is not served by a network license server.
	 */
	public boolean isBeliseInfo() {
		return false;
	}

	/**
	 * -1: neither a concurrent (0) nor a named (1) license.
	 */
	public int getLicenseType() {
		return -1;
	}

	/**
	 * -1: no license server type.
	 */
	public int getLserverType() {
		return -1;
	}

	public long getBorrowedMillisLeft() {
		return 0;
	}

	/**
	 * 0: no expiry date.
	 */
	public long getExpDate() {
		return 0;
	}

	public int getDaysLeft() {
		return 0;
	}

	/**
	 * 0: never used under a license.
	 */
	public long getFirstUsed() {
		return 0;
	}

	/**
	 * Does nothing: there is no temporary license whose use could be recorded.
	 */
	public void setLastUsed(boolean used) {
	}
}
