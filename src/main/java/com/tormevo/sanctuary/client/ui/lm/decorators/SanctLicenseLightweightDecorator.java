/*
 * Adds a network status overlay and a borrowing suffix to license key set labels. For each set it
 * scans the child keys into a bit mask, then maps the mask to at most one bottom-right icon and at
 * most one suffix. The two icon descriptors are loaded on first use and cached in static fields
 * shared by all instances.
 */
package com.tormevo.sanctuary.client.ui.lm.decorators;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.ui.ISharedImages;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Decorates license key sets.
 * <p>
 * This label decorator adds a network connection status overlay and
 * a borrowing suffix to license key sets.</p>
 */
public class SanctLicenseLightweightDecorator extends LabelProvider implements ILightweightLabelDecorator {
	private static ImageDescriptor connectedDesc = null;
	private static ImageDescriptor disconnectedDesc = null;

	/**
	 * Bit flags combined with OR. The mask starts at STATUS_NONE and keeps that bit, so a set with
	 * one connected key and one borrowing key gives 0x1|0x2|0x8 = 0xB.
	 */
	private static final int STATUS_NONE = 0x1;
	private static final int STATUS_CONNECTED = 0x2;
	private static final int STATUS_DISCONNECTED = 0x4;
	private static final int STATUS_BORROWING = 0x8;

	// lightweight decorator decorate.
	public void decorate(Object element, IDecoration decoration) {
		if (element instanceof ILicenseKeySet) {
			ILicenseKeySet set = (ILicenseKeySet)element;
			String suffix = null;
			String connectedId = null;

			int status =getConnectedStatus(set);
			
			if (status != STATUS_NONE) {
				// Disconnected wins over connected: if keys disagree, the mask 0x7 shows the
				// disconnected icon.
				if (STATUS_DISCONNECTED == (status & STATUS_DISCONNECTED)) {
					connectedId = ISharedImages.IMG_NW_DISCONNECTED;
				} else if (STATUS_CONNECTED == (status & STATUS_CONNECTED)) {
					connectedId = ISharedImages.IMG_NW_CONNECTED;
				} 
				// The borrowing suffix is chosen independently of the icon.
				if (STATUS_BORROWING == (status & STATUS_BORROWING)) {
					suffix = Messages.SanctLicenseLightweightDecorator_BORROWING;
				}
			}
			if (connectedId != null) {
				ImageDescriptor overlayDesc = getIcon(connectedId);
				if (overlayDesc != null) {
					decoration.addOverlay(overlayDesc, IDecoration.BOTTOM_RIGHT);
				}
			}
			if (suffix != null) {
				decoration.addSuffix(suffix);
			}
		}
	}

	// Returns the specified overlay image to apply to resources in the view.
	private static ImageDescriptor getIcon(String imageId) {
		// Only the two network image ids are recognised; each descriptor is fetched once, and any
		// other id yields null.
		if(ISharedImages.IMG_NW_CONNECTED.equals(imageId)) {
			if(connectedDesc == null) {
				connectedDesc = SanctuaryImages.getImageDescriptor(imageId);
			}
			return connectedDesc;
		} else if(ISharedImages.IMG_NW_DISCONNECTED.equals(imageId)) {
			if(disconnectedDesc == null) {
				disconnectedDesc = SanctuaryImages.getImageDescriptor(imageId);
			}
			return disconnectedDesc;
		}
		
		return null;
	}
	
	
	/**
	 * Children that are not keys, or that have no product, add nothing. The product's custom
	 * attribute hbtv adds the connected bit for "1" and the disconnected bit for "0"; any other
	 * value, or none, adds neither. A borrowing key adds the borrowing bit regardless of that
	 * attribute.
	 */
	private static int getConnectedStatus(ILicenseKeySet set) {
		int status = STATUS_NONE;
		if (set == null) {
			return status;
		}
	
		Object[] children = set.getChildren();
		for (int i = 0; i < children.length ; i++) {
			if (children[i] instanceof ILicenseKey) {
				ILicenseKey child = (ILicenseKey)children[i];
				Product product = child.getProduct();
				if (product !=null && child != null) {
					String value = product.getCustomAttributeValue("hbtv");
		        	if (value != null) {
		        		if (value.equals("1")){
		        			status |= STATUS_CONNECTED;
		        		}
		        		else if (value.equals("0")){
		        			status |= STATUS_DISCONNECTED;
		        		}
		        	}
		        	if (child.isBorrowing()){
        				status |= STATUS_BORROWING;
        			} 
				}
			}
		}
		return status;
	}
}
