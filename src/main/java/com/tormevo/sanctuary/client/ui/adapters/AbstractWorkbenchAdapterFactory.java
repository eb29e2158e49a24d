/*
 * Base for adapter factories that list only IWorkbenchAdapter as their adapter type; subclasses
 * supply getAdapter.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public abstract class AbstractWorkbenchAdapterFactory implements IAdapterFactory {
	protected AbstractWorkbenchAdapterFactory() {
	}
	
	public Class[] getAdapterList() {
		return ADAPTER_LIST;
	}
	
	private static final Class[] ADAPTER_LIST = {IWorkbenchAdapter.class};
}
