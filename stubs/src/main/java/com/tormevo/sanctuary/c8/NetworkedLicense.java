/* Stand-in for the absent licensing layer: a license served by a network license server. */
package com.tormevo.sanctuary.c8;

/**
 * A network license of a product. There is no license server, so every borrow, check-in and
 * release fails as a connection failure (code 4), and nothing is ever borrowed.
 */
public class NetworkedLicense {
	private final Product product;
	private int errorCode;
	private String errorMessage;

	public NetworkedLicense(Product product) {
		this.product = product;
	}

	public Product getProductInfo() {
		return product;
	}

	/**
	 * Asks the license server to lend the license for offline use; 0 checks a borrowed license
	 * back in. Refused: see getErrorCode.
	 */
	public void borrow(long millis) {
		refuse();
	}

	/**
	 * Asks the license server to take back a concurrent license. Refused.
	 * 
	 * @return the error code, 0 for success
	 */
	public int checkin() {
		refuse();
		return errorCode;
	}

	/**
	 * The code of the last call's error, 0 for none.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 0: nothing is borrowed.
	 */
	public long getBorrowingLeft() {
		return 0;
	}

	/**
	 * Does nothing: nothing is borrowed.
	 */
	public void resetBorrowingInfo() {
	}

	private void refuse() {
		errorCode = LicenseServer.CONNECTION_FAILURE;
		errorMessage = LicenseServer.NO_ANSWER;
	}
}
