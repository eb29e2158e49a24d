/*
 * Opens the license registration wizard for a serial number on the SWT UI thread. It is built from
 * either one license key or a license model, and run defers the work through Display.asyncExec.
 * The SlmKey comes from the key's grandparent model or from the model directly. registerSerial
 * then preselects the matching unregistered serial and collects product ids of registered clients
 * whose slip import directory equals the manager's. It opens a RegistrationLicenseDialog with a
 * wizard controller built from those.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.registration.BaseLicenseDialog;
import com.tormevo.sanctuary.client.ui.registration.LicenseWizardController;
import com.tormevo.sanctuary.client.ui.registration.RegistrationLicenseDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class RegisterSerialNumberAction extends Action {
	
	private SanctLicenseController controller;
	/**
	 * Each constructor sets only one of element and model; the other stays null.
	 */
	private ILicenseKey element;
	private ILicenseModel model;

	public RegisterSerialNumberAction(SanctLicenseController controller, ILicenseKey element) {
		this.controller = controller;
		this.element = element;
	}
	
	public RegisterSerialNumberAction(SanctLicenseController controller, ILicenseModel model) {
		this.controller = controller;
		this.model = model;
	}
	
	public void run() {
		launchAction();
	}
	
	private void launchAction() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				internalRegisterSerialNumber();
			}
		});
	}
	
	private void internalRegisterSerialNumber() {
		if (controller == null)
			return;
		
		SlmKey key = null;
		// Only a key without a product whose parent is a key set takes this path; a key that has a
		// product falls to the model branch, where model is null for the key constructor, so no
		// dialog opens.
		if (element != null && 
			element.getParent() != null &&
			element.getParent() instanceof ILicenseKeySet &&
			element.getProduct() == null) {
			ILicenseKeySet set = (ILicenseKeySet)element.getParent();
			// If the set's parent is not a model, key stays null and nothing is shown.
			if (set.getParent() instanceof ILicenseModel) {
				ILicenseModel model = (ILicenseModel)set.getParent();
				key = model.getSlmKey();
			}
		}	
		else if (model != null){
			key = model.getSlmKey();
		}
		
		if (key != null) {
			SanctLicenseManager manager = controller.getManager(key);
			registerSerial(manager, element, key);
		}
	}
	
	private void registerSerial(SanctLicenseManager manager, ILicenseKey element, SlmKey key) {
		int index = -1;
		// Serials are matched case-insensitively; with no match, or no element, selected[0] stays
		// null.
		SerialNumber[] sn = manager.getUnregisteredSerialSet();
		String[] selected = new String[1];
		if (element != null) {
			for (int i = 0; i < sn.length; i++) {
				if (sn[i].getSerial().equalsIgnoreCase(element.getSerialNumber())) {
					index = i;
					break;
				}
			}
		}
		if (index > -1)
			selected[0] = sn[index].getSerial();
	
		// A set keeps each caller product id once, even when several clients report the same id.
		Set<Integer> productIdsSet = new HashSet<Integer>();
		ILicenseable[] clientLicenses = LicenseClientRegistry.getInstance().getAllClients();
		for (ILicenseable client : clientLicenses) {
			if (!productIdsSet.contains(client.getCallerProduct())){
				File slipDir1 = client.getSlipManager().getSlipImportDir();
				File slipDir2 = manager.getSlipImportDir();
				// Starts true, so when canonical path resolution throws IOException the client is
				// still counted as matching.
				boolean equal = true;
				try {
					// Canonical paths make, for example, "a/../a/slips" and "a/slips" compare
					// equal.
					String slipDirString1 = slipDir1.getCanonicalPath();
					String slipDirString2 = slipDir2.getCanonicalPath();
					equal = slipDirString1.equals(slipDirString2);
				}
				catch (IOException e) {}
				if (equal)
					productIdsSet.add(client.getCallerProduct());
			}
		}
		// No matching client means no product ids, and the method returns without showing a
		// dialog.
		if (productIdsSet.size() == 0)
			return;
		// Copies the set into an int array in HashSet iteration order, which is not fixed.
		int[] prodIds = new int[productIdsSet.size()];
		int i = 0;
		for (Integer pid : productIdsSet) {
			prodIds[i++] = pid;
		}
     	LicenseStateChangeManager state = LicenseStateChangeManager.getInstance();
     	ILicenseRequestorEventHandler handler = state.getGlobalLicenseRequestHandler();
		ILicenseWizardController wizardController = LicenseWizardController.newUiController(prodIds,
				 													  manager.getRootDir(),
																	  null,
																	  true,
																	  selected,
																	  key, 
																	  handler,
																	  false);
		
		BaseLicenseDialog d = new RegistrationLicenseDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
				wizardController, 
				Messages.RegisterSerialNumberAction_TORMEVO_LICENSE_REGISTRATION);
		// Any exception from creating or opening the dialog goes only to SanctUiPlugin.debug and
		// is not rethrown.
		try {
			d.create();
			d.open();
		} catch (Exception ex) {
			SanctUiPlugin.debug(ex);
		}
	}

}
