/*
 * Adapter factory that returns one shared LicenseKeyWorkbenchAdapter for ILicenseKey elements when
 * asked for IWorkbenchAdapter or IWorkbenchAdapter2; anything else gets null.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;

import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class LicenseKeyWorkbenchAdapterFactory extends AbstractWorkbenchAdapterFactory {
	private LicenseKeyWorkbenchAdapter attributeWorkbenchAdapter;

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if ((IWorkbenchAdapter.class != adapterType && IWorkbenchAdapter2.class != adapterType) || !(adaptableObject instanceof ILicenseKey))
			return null;
		
		// Created on the first matching request and reused afterwards.
		return attributeWorkbenchAdapter != null ? attributeWorkbenchAdapter : (attributeWorkbenchAdapter = new LicenseKeyWorkbenchAdapter());
	}
}
