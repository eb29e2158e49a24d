/*
 * Workbench adapter for license key sets. Parent, children and description come from the set, and
 * every set shows the same connected-suite image. A set is shown in bold when any of its keys is
 * active. Elements that are not sets fall back to no parent, no children and their toString label.
 */
package com.tormevo.sanctuary.client.ui.adapters;

import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.ui.ISharedImages;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.licenseselection.LicenseSelectionUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class LicenseKeySetWorkbenchAdapter extends AbstractWorkbenchAdapter implements IWorkbenchAdapter2 {
	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter2#getFont(java.lang.Object)
	 */
	public FontData getFont(Object object) {
		// Scans the set's children and returns bold at the first ILicenseKey reported active,
		// skipping children of other types; for children [other, inactive key, active key] the
		// scan stops at the third.
		if (object instanceof ILicenseKeySet) {
			ILicenseKeySet set = (ILicenseKeySet)object;
			Object [] children =set.getChildren();
			for (Object child : children) {
				if (child instanceof ILicenseKey) {
					ILicenseKey key = (ILicenseKey)child;
					if (LicenseSelectionUtil.isKeyActive(key)) {
						return this.getBoldFont();
					}
				}
			}
		}
		// With no active key, or for an element that is not a set, the base class returns null,
		// which keeps the view's default font.
		return super.getFont(object);
	}
	
	public Object getParent(Object object) {
		if (object instanceof ILicenseKeySet) {
			ILicenseKeySet set = (ILicenseKeySet) object;
			return set.getParent();
		}
		return null;
	}

	public Object[] getChildren(Object object) {
		if (object instanceof ILicenseKeySet) {
			ILicenseKeySet set = (ILicenseKeySet) object;
			return set.getChildren();
		}

		// Elements that are not sets get an empty array rather than null.
		return EMPTY_OBJECTS;
	}

	public String getLabel(Object object) {
		if (object instanceof ILicenseKeySet) {
			ILicenseKeySet set = (ILicenseKeySet) object;
			return set.getDescription();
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
			return reg.getDescriptor(ISharedImages.IMG_SUITE_CONNECTED);
		}
		return null;
	}

	private static final Object[] EMPTY_OBJECTS = new Object[0];

}
