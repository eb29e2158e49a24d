/* Stand-in for the absent licensing layer: the activator of its bundle. */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The bundle com.tormevo.sanctuary.client.gateway: its log, preferences, data files and the UI
 * classes contributed to its extension point licensingUi.
 */
public class SanctGatewayPlugin extends Plugin {
	public static final String ID = "com.tormevo.sanctuary.client.gateway";
	private static final String LICENSING_UI = ID + ".licensingUi";

	private static SanctGatewayPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/**
	 * Tells the LM event handlers that the license managers are closed.
	 */
	public void stop(BundleContext context) throws Exception {
		SanctLicenseController.getInstance().shutdown();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Prints the stack trace when the bundle's debug option is on.
	 */
	public static void debug(Throwable t) {
		if (plugin != null && plugin.isDebugging() && t != null)
			t.printStackTrace();
	}

	/**
	 * Writes to the Eclipse log (to System.err while the bundle is not started).
	 */
	public static void log(int severity, String message, Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(severity, ID, message, t));
		} else {
			System.err.println(ID + ": " + message);
			if (t != null)
				t.printStackTrace();
		}
	}

	/**
	 * The layer's instance-scope preference node.
	 */
	public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(ID);
	}

	/**
	 * Writes the layer's preferences to disk; a failure is logged.
	 */
	public static void flushPreferences() {
		try {
			getPreferences().flush();
		} catch (BackingStoreException e) {
			log(IStatus.ERROR, "The licensing preferences cannot be saved", e);
		}
	}

	/**
	 * A file shipped in the bundle, as a file on disk.
	 * 
	 * @param path the path in the bundle, e.g. "data/country.txt"
	 * @return the file, or null if the bundle is not started or has no such entry
	 */
	public static File getDataFile(String path) {
		if (plugin == null)
			return null;
		URL entry = plugin.getBundle().getEntry(path);
		if (entry == null)
			return null;
		try {
			return new File(FileLocator.toFileURL(entry).getPath());
		} catch (IOException e) {
			log(IStatus.ERROR, "The file " + path + " cannot be had", e);
			return null;
		}
	}

	/**
	 * Creates the UI class contributed to the extension point
	 * com.tormevo.sanctuary.client.gateway.licensingUi as the first element of the given name.
	 * 
	 * @param element "requestor", "licenseSelection", "checkinPolicyAction" or "workbenchAction"
	 * @throws CoreException if there is no such contribution or it cannot be created as the type
	 */
	public static <T> T createLicensingUi(String element, Class<T> type) throws CoreException {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(LICENSING_UI)) {
			if (element.equals(e.getName())) {
				Object ui = e.createExecutableExtension("class");
				if (!type.isInstance(ui))
					throw new CoreException(Status.error(ui.getClass().getName() + " contributed as " + element
							+ " to " + LICENSING_UI + " is not a " + type.getName()));
				return type.cast(ui);
			}
		}
		throw new CoreException(Status.error("No " + element + " is contributed to " + LICENSING_UI));
	}
}
