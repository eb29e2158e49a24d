/*
 * Adapter factory that returns one shared LicenseModelWorkbenchAdapter for ILicenseModel elements,
 * created on first use.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;

import org.eclipse.ui.model.IWorkbenchAdapter;

public class LicenseModelWorkbenchAdapterFactory extends AbstractWorkbenchAdapterFactory {

	private LicenseModelWorkbenchAdapter blsWorkbenchAdapter;

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Unlike the key and key-set factories, this one accepts only IWorkbenchAdapter; a request
		// for IWorkbenchAdapter2 returns null.
		if (IWorkbenchAdapter.class != adapterType
				|| !(adaptableObject instanceof ILicenseModel))
			return null;

		return blsWorkbenchAdapter != null ? blsWorkbenchAdapter
				: (blsWorkbenchAdapter = new LicenseModelWorkbenchAdapter());
	}
}
