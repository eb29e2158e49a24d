/*
 * Opens a browser dialog on the web registration page for the serial of the license key selected
 * in a viewer. run reads the first selected element twice: once as a key with no product, and once
 * climbed up to its license model. It then asks the controller for that model's manager and puts
 * the manager's session id into the page address. When the browser dialog reports failure, it sets
 * an error flag and message, which errorExists and getErrorMessage expose to callers, and shows an
 * error box.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.IModelElement;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.registration.LaunchBrowserDialog;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ViewSerialDetailsUiAction extends LicenseActionAdapter {

	/**
	 * Set only when launching the browser dialog fails; nothing here clears them, so after one
	 * failure they stay set for later runs.
	 */
	private String errorMessage;
	private boolean errorExists;

	/*** serial action data ***/
	private SanctLicenseController controller;
	private ISelectionProvider provider;

	/*** default error messages ***/
	private static final String ERROR_LAUNCHING_DIALOG = Messages.ViewSerialDetailsUiAction_ERROR_LAUNCHING_DIALOG;
	private static final String ERROR_TITLE = Messages.ViewSerialDetailsUiAction_ERROR_TITLE;
	/*** default web registration delimiters ***/
	private static final String WEB_REG_URL = SanctuaryRegistrationPage.WEB_REG_URL;
	private static final String WEB_QUERY_DELIM = "?"; //$NON-NLS-1$
	private static final String WEB_REG_PARAM = "serial="; //$NON-NLS-1$
	private static final String SERIAL_DETAILS_PARAM = "viewType"; //$NON-NLS-1$
	private static final String SERIAL_DETAILS_DESC = SanctuaryRegistrationPage.SERIAL_DETAILS_DESC;
	/*** default act action info ***/
	private static final String SERIAL_DETAILS_ACTION = Messages.ViewSerialDetailsUiAction_SERIAL_DETAILS_ACTION;

	/**
	 * Label, tooltip and the workbench info icon are set once here; the controller and provider
	 * are kept so each run resolves the current selection.
	 */
	public ViewSerialDetailsUiAction(SanctLicenseController controller, ISelectionProvider provider) {
		this.controller = controller;
		this.provider = provider;
		setText(SERIAL_DETAILS_ACTION);
		setToolTipText(SERIAL_DETAILS_ACTION);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
	}

	public void run() {
		ILicenseKey key = getSelectedKey();
		ILicenseModel model = getSelectedModel();
		// The manager is looked up by the model's key; without a model no lookup happens and run
		// does nothing.
		SanctLicenseManager manager = (model != null) ? controller.getManager(model.getSlmKey()) : null;
		// Needs a manager, a key with no product, and that key's parent; if any is missing, run
		// returns without any message.
		if (manager != null && key != null && key.getParent() != null) {
			int sessionId = manager.getSessionId();
			Shell shell = Display.getDefault().getActiveShell();			
			StringBuffer webRegUrl = new StringBuffer(WEB_REG_URL);
			// For serial ABC and session 42 the address ends in ?serial=ABC+1+42&viewType=1.
			webRegUrl.append(WEB_QUERY_DELIM).append(WEB_REG_PARAM).append(key.getSerialNumber()).append("+1+").append(sessionId); //$NON-NLS-1$
			webRegUrl.append("&").append(SERIAL_DETAILS_PARAM).append("=").append("1"); //$NON-NLS-1$
			
			if (!LaunchBrowserDialog.showLaunchBrowserDialog(shell, SERIAL_DETAILS_DESC, webRegUrl.toString())) {
				this.errorExists = true;
				this.errorMessage = ERROR_LAUNCHING_DIALOG;
				MessageDialog.openError(shell, ERROR_TITLE, errorMessage);
			}
		}
	}

	public boolean errorExists() {
		return errorExists;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Returns the first selected element only if it is a license key whose product is null. A key
	 * with a product, another element type, a null provider or a non-structured selection each
	 * give null.
	 */
	private ILicenseKey getSelectedKey() {
		ILicenseKey key = null;
		if ((provider != null) && (provider.getSelection() instanceof IStructuredSelection)) {
			IStructuredSelection selection = (IStructuredSelection) provider.getSelection();
			Object obj = selection.getFirstElement();
			if (obj instanceof ILicenseKey) {
				key = (ILicenseKey) obj;
				if (key.getProduct() != null) {
					key = null;
				}
			}
		}
		return key;
	}

	/**
	 * Starts at the first selected element and climbs parents until it reaches a license model or
	 * an element with no parent. Null when nothing is selected.
	 */
	private ILicenseModel getSelectedModel() {
		ILicenseModel model = null;
		if ((provider != null) && (provider.getSelection() instanceof IStructuredSelection)) {
			IStructuredSelection selection = (IStructuredSelection) provider.getSelection();
			Object obj = selection.getFirstElement();
			// Assumes the first element is a model element; a null first element from an empty
			// selection skips the loop.
			IModelElement me = (IModelElement) obj;
			while (me != null && me.getParent() != null && !(me instanceof ILicenseModel)) {
				me = (IModelElement) me.getParent();
			}
			if (me != null) {
				model = (ILicenseModel) me;
			}
		}
		return model;
	}

}
