/*
 * Action that asks the licensing UI connector to refresh the licensing user interface; it only
 * supplies a label, tooltip and enabled and disabled refresh icons.
 */
package com.tormevo.sanctuary.client.ui.lm.actions;

import com.tormevo.sanctuary.client.gateway.ILicensingUiConnector;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;

import org.eclipse.jface.action.Action;

public class RefreshUiAction extends Action {

	ILicensingUiConnector connector;
	
	public RefreshUiAction(ILicensingUiConnector connector) {
		this.connector = connector;
		setText(Messages.RefreshUiAction_refresh_text);
		setToolTipText(Messages.RefreshUiAction_refresh_tooltip);
		setImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_ETOOL_REFRESH"));//$NON-NLS-1$
		setDisabledImageDescriptor(SanctuaryImages.getImageDescriptor("IMG_DTOOL_REFRESH"));//$NON-NLS-1$
	}
	
	public void run() {
		connector.refreshLicensingUi();
	}
}
