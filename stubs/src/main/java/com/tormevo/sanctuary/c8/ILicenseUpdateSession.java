/* Stand-in for the absent licensing layer: one update the update service offers. */
package com.tormevo.sanctuary.c8;

public interface ILicenseUpdateSession {
	String getUpdatePreview();
}
