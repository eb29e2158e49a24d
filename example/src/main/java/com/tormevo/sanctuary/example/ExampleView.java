/*
 * Builds a view whose content, toolbar action and wizard each go through a licensing connector
 * that shares the plug-in's licensing client. createPartControl creates the three connectors and
 * registers them with the client's license state change listener, and dispose unregisters the same
 * instances. The client comes from ExamplePlugin.getClient(), which is assigned only in the
 * plug-in's start, so the plug-in must have started before the view is created.
 */
package com.tormevo.sanctuary.example;

import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ui.BaseActionLicensingUiConnector;
import com.tormevo.sanctuary.client.ui.BaseViewLicensingUiConnector;
import com.tormevo.sanctuary.client.ui.BaseWizardLicensingUiConnector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * The product's view. Its content is shown only with a license: without one the licensing panel
 * takes its place. Its toolbar has an action that is enabled only with a license, and an action that
 * opens the product's wizard, which first asks for a license when there is none.
 */
public class ExampleView extends ViewPart {

	public static final String ID = "com.tormevo.sanctuary.example.ExampleView";

	private BaseViewLicensingUiConnector viewConnector;
	private BaseActionLicensingUiConnector actionConnector;
	private BaseWizardLicensingUiConnector wizardConnector;

	public void createPartControl(Composite parent) {
		BaseLicenseClient client = ExamplePlugin.getClient();
		// The licensed label is built in the connector's initialize override, not directly in
		// createPartControl.
		viewConnector = new BaseViewLicensingUiConnector(client, parent, ID) {
			public void initialize() {
				new Label(parent, SWT.NONE).setText("Licensed content of " + ExamplePlugin.PRODUCT_NAME);
			}
		};
		Action licensedAction = new Action("Licensed Action") {
			public void run() {
				MessageDialog.openInformation(getSite().getShell(), getText(), ExamplePlugin.PRODUCT_NAME);
			}
		};
		licensedAction.setDescription("Licensed Action");
		actionConnector = new BaseActionLicensingUiConnector(client, licensedAction) {
		};
		Wizard wizard = new Wizard() {
			public void addPages() {
				addPage(new WizardPage("example") {
					public void createControl(Composite pageParent) {
						Label label = new Label(pageParent, SWT.NONE);
						label.setText("Licensed wizard of " + ExamplePlugin.PRODUCT_NAME);
						setControl(label);
					}
				});
			}

			// Returning true lets the wizard dialog close on Finish; the wizard does no other
			// work.
			public boolean performFinish() {
				return true;
			}
		};
		wizardConnector = new BaseWizardLicensingUiConnector(client, wizard);
		Action wizardAction = new Action("New Example...") {
			public void run() {
				// When the connector asks for a license, only the license wizard opens in this
				// run; the product wizard opens on a later click.
				if (wizardConnector.shouldShowLicenseWizard()) {
					wizardConnector.launchWizard();
				} else {
					new WizardDialog(getSite().getShell(), wizard).open();
				}
			}
		};
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(licensedAction);
		toolBar.add(wizardAction);
		// The connectors are kept in fields so that dispose can remove these same instances;
		// otherwise the listener would keep connectors of a disposed view.
		client.getLicenseStateChangeListener().addUiConnector(viewConnector);
		client.getLicenseStateChangeListener().addUiConnector(actionConnector);
		client.getLicenseStateChangeListener().addUiConnector(wizardConnector);
	}

	public void setFocus() {
	}

	public void dispose() {
		BaseLicenseClient client = ExamplePlugin.getClient();
		client.getLicenseStateChangeListener().removeUiConnector(viewConnector);
		client.getLicenseStateChangeListener().removeUiConnector(actionConnector);
		client.getLicenseStateChangeListener().removeUiConnector(wizardConnector);
		super.dispose();
	}
}
