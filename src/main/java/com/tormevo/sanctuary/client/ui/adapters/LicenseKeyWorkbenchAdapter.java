/*
 * Workbench adapter for single license keys. Parent, children and description come from the key,
 * and every key gets the same connected image. A key is shown in bold when
 * LicenseSelectionUtil.isKeyActive reports it active, checked through isActiveKey. Other elements
 * get no parent, no children and their toString label.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.ui.ISharedImages;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.licenseselection.LicenseSelectionUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class LicenseKeyWorkbenchAdapter extends AbstractWorkbenchAdapter implements IWorkbenchAdapter2 {
	/**
	 * Returns false for anything that is not an ILicenseKey, so callers need no type check of
	 * their own.
	 */
	protected boolean isActiveKey(Object obj) {
		if (obj instanceof ILicenseKey) {
			return LicenseSelectionUtil.isKeyActive((ILicenseKey)obj);
		}
		return false;
	}
	public Object getParent(Object object) {
		if (object instanceof ILicenseKey) {
			ILicenseKey attr = (ILicenseKey) object;
			return attr.getParent();
		}
		return null;
	}

	public Object[] getChildren(Object object) {
		if (object instanceof ILicenseKey) {
			ILicenseKey attr = (ILicenseKey) object;
			return attr.getChildren();
		}

		// Elements that are not keys get an empty array, never null.
		return EMPTY_OBJECTS;
	}

	public String getLabel(Object object) {
		if (object instanceof ILicenseKey) {
			ILicenseKey attr = (ILicenseKey) object;
			return attr.getDescription();
		}
		return object.toString();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		object.getClass();
		return getImageDescriptor();
	}

	public ImageDescriptor getImageDescriptor() {
		// When the image registry is unavailable, no image is shown.
		ImageRegistry reg = SanctuaryImages.getImageRegistry();
		if (reg != null) {
			return reg.getDescriptor(ISharedImages.IMG_CONNECTED);
		}
		return null;
	}

	private static final Object[] EMPTY_OBJECTS = new Object[0];

	public RGB getBackground(Object obj) {
		return null;
	}

	public FontData getFont(Object obj) {
		// Only an active key gets the shared bold font; inactive keys and other objects get null,
		// meaning the default font.
		if (obj instanceof ILicenseKey) {
			if (this.isActiveKey(obj)) {
				return this.getBoldFont();
			}
		}
		return null;
	}

	public RGB getForeground(Object obj) {
		return null;
	}
}
