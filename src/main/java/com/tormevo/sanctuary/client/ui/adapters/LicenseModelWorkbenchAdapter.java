/*
 * Workbench adapter for license models. A model reports no parent, takes its children and label
 * from the model, and shows a license image when the image registry exists.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.ui.ISharedImages;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

public class LicenseModelWorkbenchAdapter extends AbstractWorkbenchAdapter {

	/**
	 * Returns null for every element, models included, so a model never reports a parent.
	 */
	public Object getParent(Object obj) {
		return null;
	}

	public Object[] getChildren(Object object) {
		if (object instanceof ILicenseModel) {
			ILicenseModel model = (ILicenseModel) object;
			return model.getChildren();
		}
		// Elements that are not models get an empty array, never null.
		return EMPTY_ARRAY;
	}

	public String getLabel(Object object) {
		if (object instanceof ILicenseModel) {
			ILicenseModel nm = (ILicenseModel) object;
			return nm.getDescription();
		}
		return object.toString();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		object.getClass();
		return getImageDescriptor();
	}

	public ImageDescriptor getImageDescriptor() {
		ImageRegistry reg = SanctuaryImages.getImageRegistry();
		if (reg != null) {
			return reg.getDescriptor(ISharedImages.IMG_LICENSE);
		}
		return null;
	}

	private static final Object[] EMPTY_ARRAY = new Object[0];
}
