/*
 * Static image registry for the licensing UI. When the class loads, the static block creates a
 * JFace ImageRegistry and declares a descriptor for each supported ISharedImages key. Images are
 * created only when getImage first asks for a key. initializeImageRegistry can be called again to
 * replace the registry with a fresh one.
 */
package com.tormevo.sanctuary.client.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Registry of the images used by the Sanctuary UI, keyed by the
 * {@link ISharedImages} constants.
 */
public class SanctuaryImages {

    /**
     * Assigned by the static initializer before any static method can run, and replaced on each
     * call to initializeImageRegistry.
     */
    private static ImageRegistry imageRegistry = null;

    public static final String ICONS_PATH = "/icons/"; //$NON-NLS-1$

    private static final String PATH_ETOOL = ICONS_PATH + "etool16/"; //$NON-NLS-1$

    private static final String PATH_DTOOL = ICONS_PATH + "dtool16/"; //$NON-NLS-1$

    private static final String PATH_WIZBAN = ICONS_PATH + "wizban/"; //$NON-NLS-1$

    /**
     * The registry must already exist before this runs; initializeImageRegistry creates it first.
     */
    private static final void declareImages() {
        declareImage(ISharedImages.IMG_SAMPLE, ICONS_PATH + "sample.gif"); //$NON-NLS-1$
        declareImage(ISharedImages.IMG_ETOOL_ADD, PATH_ETOOL + "add.gif");
        declareImage(ISharedImages.IMG_ETOOL_REFRESH, PATH_ETOOL + "refresh.gif");
        declareImage(ISharedImages.IMG_ETOOL_IMPORT, PATH_ETOOL + "import.gif");
        declareImage(ISharedImages.IMG_ETOOL_SAVE, PATH_ETOOL + "save.gif");
        declareImage(ISharedImages.IMG_ETOOL_FILTER, PATH_ETOOL + "filter.gif");
        declareImage(ISharedImages.IMG_DTOOL_ADD, PATH_DTOOL + "add_disabled.gif");
        declareImage(ISharedImages.IMG_DTOOL_REFRESH, PATH_DTOOL + "refresh_disabled.gif");
        declareImage(ISharedImages.IMG_DTOOL_IMPORT, PATH_DTOOL + "import_disabled.gif");
        declareImage(ISharedImages.IMG_DTOOL_SAVE, PATH_DTOOL + "save_disabled.gif");
        declareImage(ISharedImages.IMG_DTOOL_FILTER, PATH_DTOOL + "filter_disabled.gif");
        declareImage(ISharedImages.IMG_WIZ_TITLE, PATH_WIZBAN + "titlebar.jpg");
        declareImage(ISharedImages.IMG_CONNECTED, PATH_ETOOL + "detail.gif");
        declareImage(ISharedImages.IMG_SUITE_CONNECTED, PATH_ETOOL + "product.gif");
        declareImage(ISharedImages.IMG_LICENSE, PATH_ETOOL + "suite.gif");
        declareImage(ISharedImages.IMG_CHECKED_OUT, PATH_ETOOL + "out.gif");
        declareImage(ISharedImages.IMG_NW_CONNECTED, PATH_ETOOL + "connect.gif");
        declareImage(ISharedImages.IMG_NW_DISCONNECTED, PATH_ETOOL + "disconnect.gif");
    }

    /**
     * Paths start with "/", so they resolve from the classpath root rather than this class's
     * package. JFace ImageRegistry.put rejects a key that is already present, so each key may be
     * declared only once per registry.
     */
    private static final void declareImage(String key, String fileName) {
        imageRegistry.put(key, ImageDescriptor.createFromFile(
                SanctuaryImages.class, fileName));
    }

    /**
     * ImageRegistry creates the Image on the first request for a key and returns the same instance
     * afterwards. An undeclared key yields null.
     */
    public static Image getImage(String key) {
        return getImageRegistry().get(key);
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        return imageRegistry.getDescriptor(key);
    }

    /**
     * The no-argument ImageRegistry needs an SWT Display on the current thread, so this method and
     * the first use of the class must run on such a thread. Each call discards the previous
     * registry.
     */
    public static ImageRegistry initializeImageRegistry() {
        imageRegistry = new ImageRegistry();
        declareImages();
        return imageRegistry;
    }

    static {
        initializeImageRegistry();
    }

    public static ImageRegistry getImageRegistry() {
        return imageRegistry;
    }

}
