package com.tormevo.sanctuary.example;

import com.tormevo.sanctuary.client.BaseLicenseClient;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * An example product plug-in. When it starts it registers its product with the licensing layer: the
 * licensing client keeps the product's license manager in the plug-in's state folder, inside the
 * workspace the IDE was started on.
 */
public class ExamplePlugin extends AbstractUIPlugin {

	public static final int PRODUCT_ID = 4100;
	public static final int SKU_ID = 1;
	public static final String PRODUCT_NAME = "Example Product";

	private static BaseLicenseClient client;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		client = new BaseLicenseClient(PRODUCT_ID, SKU_ID, PRODUCT_NAME, getStateLocation().toFile());
	}

	/**
	 * The product's licensing client.
	 */
	public static BaseLicenseClient getClient() {
		return client;
	}
}
