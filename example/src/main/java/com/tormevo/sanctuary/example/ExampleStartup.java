package com.tormevo.sanctuary.example;

import org.eclipse.ui.IStartup;

/**
 * Loading this class at workbench start-up starts the plug-in, which registers the product.
 */
public class ExampleStartup implements IStartup {

	public void earlyStartup() {
	}
}
