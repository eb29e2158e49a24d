/*
 * Menu and toolbar action that starts serial-number registration from a viewer's current
 * selection. run first looks for a selected license key that has no product. Failing that, it
 * walks from the first selected element up the parent chain to a license model. Whichever is found
 * builds a RegisterSerialNumberAction, whose own run defers the dialog to the UI thread; with
 * neither, run does nothing.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.IModelElement;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RegisterSerialNumberUiAction extends Action {

	SanctLicenseController controller;
	ISelectionProvider provider;
	/**
	 * Overwritten by run: key on every call, model only when no qualifying key is found.
	 */
	ILicenseKey key;
	ILicenseModel model;
	ISanctLicenseSaveProvider saveProvider;
	
	public RegisterSerialNumberUiAction(SanctLicenseController controller, 
										ISelectionProvider provider,
										ISanctLicenseSaveProvider saveProvider) {
		this.controller = controller;
		this.provider = provider;
		this.saveProvider = saveProvider;
		setText(Messages.RegisterSerialNumberUiAction_MenuRegister);
		setToolTipText(Messages.RegisterSerialNumberUiAction_register_serial_number);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD_DISABLED));
	}
	
	public void run() {
		key = getSelectedKey();
		RegisterSerialNumberAction action = null;
		if (key != null) {
			action = new RegisterSerialNumberAction(controller, 
												    key);
		} else {
			model = getSelectedModel();
			if (model != null) {
				action = new RegisterSerialNumberAction(controller, 
						    model);				
			}
		}
		if (action != null)
			action.run();
	}
	
	/**
	 * Only the first selected element counts; a key that already has a product yields null so run
	 * falls back to the model lookup.
	 */
	private ILicenseKey getSelectedKey() {
		if (provider != null && provider.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection)provider.getSelection();
			Object obj = selection.getFirstElement();
			ILicenseKey key = null;
			if (obj instanceof ILicenseKey) {
				key = (ILicenseKey)obj;
				if (key.getProduct() != null)
					key = null;
			}
			return key;
		}
		return null;
	}

	private ILicenseModel getSelectedModel() {
		if (provider != null && provider.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection)provider.getSelection();
			Object obj = selection.getFirstElement();
			ILicenseModel model = null;
			// An empty selection gives a null first element, which leaves model null.
			IModelElement me = (IModelElement)obj;
			// Climbs parents until reaching a license model or a root with no parent; a root that
			// is not a model gives null.
			while (me != null && me.getParent() != null && !(me instanceof ILicenseModel))
				me = (IModelElement)me.getParent();
			if (me instanceof ILicenseModel)
				model = (ILicenseModel)me;
			return model;
		}
		return null;

	}
}
