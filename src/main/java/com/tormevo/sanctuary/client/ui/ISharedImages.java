/*
 * String keys for the licensing UI's shared images. SanctuaryImages registers an image file under
 * most of these keys, and callers pass the keys to its getImage or getImageDescriptor. Lookups
 * match on the string value, not on the constant's name.
 */
package com.tormevo.sanctuary.client.ui;

public interface ISharedImages {
    public static final String IMG_SAMPLE = "IMG_SAMPLE"; //$NON-NLS-1$
    public static final String IMG_ETOOL_ADD = "IMG_ETOOL_ADD"; //$NON-NLS-1$
    public static final String IMG_ETOOL_REMOVE = "IMG_ETOOL_REMOVE"; //$NON-NLS-1$
    public static final String IMG_ETOOL_REFRESH = "IMG_ETOOL_REFRESH"; //$NON-NLS-1$
    public static final String IMG_ETOOL_IMPORT = "IMG_ETOOL_IMPORT"; //$NON-NLS-1$
    public static final String IMG_ETOOL_SAVE = "IMG_ETOOL_SAVE"; //$NON-NLS-1$
    public static final String IMG_ETOOL_FILTER = "IMG_ETOOL_FILTER"; //$NON-NLS-1$
    public static final String IMG_DTOOL_ADD = "IMG_DTOOL_ADD"; //$NON-NLS-1$
    public static final String IMG_DTOOL_REMOVE = "IMG_DTOOL_REMOVE"; //$NON-NLS-1$
    public static final String IMG_DTOOL_REFRESH = "IMG_DTOOL_REFRESH"; //$NON-NLS-1$
    public static final String IMG_DTOOL_IMPORT = "IMG_DTOOL_IMPORT"; //$NON-NLS-1$
    public static final String IMG_DTOOL_SAVE = "IMG_DTOOL_SAVE"; //$NON-NLS-1$
    public static final String IMG_DTOOL_FILTER = "IMG_DTOOL_FILTER";
    public static final String IMG_WIZ_TITLE = "IMG_WIZ_TITLE";
    /**
     * The key value is IMG_CHECKOUT rather than the constant's name, and any registry entry for
     * this constant is stored under that value.
     */
    public static final String IMG_CHECKED_OUT = "IMG_CHECKOUT"; //$NON-NLS-1$
    public static final String IMG_CONNECTED = "IMG_CONNECTED"; //$NON-NLS-1$
    public static final String IMG_SUITE_CONNECTED = "IMG_SUITE_CONNECTED"; //$NON-NLS-1$
    public static final String IMG_NW_CONNECTED = "IMG_NW_CONNECTED"; //$NON-NLS-1$
    public static final String IMG_NW_DISCONNECTED = "IMG_NW_DISCONNECTED"; //$NON-NLS-1$
    /**
     * As with IMG_CHECKED_OUT, the value IMG_SUITE_CHECKOUT differs from the constant's name.
     */
    public static final String IMG_SUITE_CHECKED_OUT = "IMG_SUITE_CHECKOUT"; //$NON-NLS-1$
    public static final String IMG_LICENSE = "IMG_LICENSE"; //$NON-NLS-1$
}
