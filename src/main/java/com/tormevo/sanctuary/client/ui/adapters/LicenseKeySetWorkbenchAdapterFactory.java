/*
 * Adapter factory that hands out one shared LicenseKeySetWorkbenchAdapter for ILicenseKeySet
 * elements when asked for IWorkbenchAdapter or IWorkbenchAdapter2; any other type or element gets
 * null.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;

import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class LicenseKeySetWorkbenchAdapterFactory extends
		AbstractWorkbenchAdapterFactory {
	private LicenseKeySetWorkbenchAdapter mbeanWorkbenchAdapter;

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if ((IWorkbenchAdapter.class != adapterType && IWorkbenchAdapter2.class != adapterType)
				|| !(adaptableObject instanceof ILicenseKeySet))
			return null;
		
		// Created on the first matching request and reused for every later one.
		return mbeanWorkbenchAdapter != null ? mbeanWorkbenchAdapter
				: (mbeanWorkbenchAdapter = new LicenseKeySetWorkbenchAdapter());
	}
}
