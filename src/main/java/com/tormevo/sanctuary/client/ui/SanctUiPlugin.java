/*
 * Plug-in activator that holds the single running instance and provides static logging and debug
 * helpers. start computes the debug flag. log writes to the Eclipse plug-in log through the stored
 * instance and also echoes to the console when debugging is on. Workbench shell, window and
 * display lookups are delegated to WorkbenchUtil.
 */
package com.tormevo.sanctuary.client.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SanctUiPlugin extends AbstractUIPlugin {

    /**
     * Set by the constructor and cleared in stop. log dereferences it, so logging is only valid
     * while the plug-in is active.
     */
    private static SanctUiPlugin plugin;

    /**
     * Static and false until start runs, so debug output before startup is dropped.
     */
    private static boolean isDebugging;

    /**
     * 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is 30 days and matches the constant
     * below. The L suffix makes the arithmetic long; in int this product exceeds 2,147,483,647 and
     * would overflow.
     */
    public static final long DEFAULT_UPDATE_SCHEDULE_INTERVAL = 1000L*60*60*24*30;

    public static final int DEFAULT_UPDATE_SCHEDULE_INTERVAL_DAYS = 30;

    /**
     * The constructor
     */
    public SanctUiPlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        // The superclass start runs first. Then debugging is enabled only if the platform debug
        // flag is on and the debug option "<bundle symbolic name>/domain" equals "amer".
        super.start(context);
        //plugin runs debug only when plugin debugging and amer bundle debugging is on
        isDebugging = super.isDebugging() && "amer".equals(Platform.getDebugOption(context.getBundle().getSymbolicName()+"/domain"));
        // These lines print only when the flag just computed is true.
        debug("HOME DIR: " + System.getProperty("user.home"));
        debug("USER DIR: " + System.getProperty("user.dir"));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null and log would fail.
        plugin = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static SanctUiPlugin getDefault() {
        return plugin;
    }

    public static void info(String msg) {
        log(msg, IStatus.INFO, null);
    }

    public static void warning(String msg) {
        log(msg, IStatus.WARNING, null);
    }

    public static void warning(String msg, Throwable t) {
        log(msg, IStatus.WARNING, t);
    }

    public static void error(String msg) {
        log(msg, IStatus.ERROR, null);
    }

    public static void error(String msg, Throwable t) {
        log(msg, IStatus.ERROR, t);
    }

    /**
     * The message goes to the console first, on stderr for ERROR and stdout otherwise, when
     * debugging is on. It is then logged under the bundle's symbolic name, with the severity also
     * used as the status code.
     */
    public static void log(String message, int severity, Throwable t) {
        debug(message, severity == IStatus.ERROR);
        debug(t);
        String id = plugin.getBundle().getSymbolicName();
        plugin.getLog().log(new Status(severity, id, severity, message, t));
    }

    public static Shell getActiveWorkbenchShell() {
        return WorkbenchUtil.getActiveShell();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return WorkbenchUtil.getActiveWorkbenchWindow();
    }

    public static Display getStandardDisplay() {
        return WorkbenchUtil.getActiveDisplay();
    }

    public static void debug(String msg) {
        debug(msg, false);
    }

    public static void debugErr(String msg) {
        debug(msg, true);
    }

    /**
     * Every line is prefixed with [SANCTUARY] and printed only while debugging is on.
     */
    public static void debug(String msg, boolean err) {
        if (isDebugging) {
            if (err) {
                System.err.println("[SANCTUARY] " + msg);
            } else {
                System.out.println("[SANCTUARY] " + msg);
            }
        }
    }

    /**
     * A null throwable prints nothing, so log calls made without an exception add no stack trace.
     */
    public static void debug(Throwable t) {
        if (isDebugging && t != null) {
            System.err.println("[SANCTUARY_EXCEPTION]");
            t.printStackTrace();
        }
    }

    /**
     * Returns the combined flag set in start, not the superclass's plain debug state.
     */
    @Override
    public boolean isDebugging() {
        return isDebugging;
    }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The plug-in id is fixed here. JFace returns null when the bundle or the file at path
        // cannot be found.
        return AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.tormevo.sanctuary.client.ui", //$NON-NLS-1$
                path);
    }
}
