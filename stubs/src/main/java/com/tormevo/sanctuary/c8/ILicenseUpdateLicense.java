/* Stand-in for the absent licensing layer: a license the update service updated. */
package com.tormevo.sanctuary.c8;

public interface ILicenseUpdateLicense {
}
