/*
 * Adds an integer license status type to the platform Status, set by every constructor alongside
 * the standard severity, plugin id, message, and optional code and exception.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import org.eclipse.core.runtime.Status;

/**
 * Extends Status class with a license status type.
 * 
 */
public class LicenseStatus extends Status {
    /**
     * No range is checked here; getType only returns the value given to the constructor.
     */
    private int type;

    public LicenseStatus(int severity, String pluginId, String message,
            int type) {
        super(severity, pluginId, message);

        this.type = type;
    }

    public LicenseStatus(int severity, String pluginId, String message,
            Throwable exception, int type) {
        super(severity, pluginId, message, exception);

        this.type = type;
    }

    public LicenseStatus(int severity, String pluginId, int code,
            String message, Throwable exception, int type) {
        super(severity, pluginId, code, message, exception);

        this.type = type;
    }

    public int getType() {
        return type;
    }
}
