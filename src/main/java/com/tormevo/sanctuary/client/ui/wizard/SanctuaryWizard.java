/*
 * Common base for these wizards: its performFinish returns false, so Finish leaves the dialog open
 * unless a subclass overrides it. The three-argument init sets the window title and a default page
 * image loaded from a plugin bundle.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SanctuaryWizard extends Wizard implements INewWizard {

	public boolean performFinish() {
		// Returning false tells JFace not to close the dialog; RegistrationWizard overrides this
		// to return true.
		return false;
	}
	
	public void init(String windowTitle, String pluginId, String iconFilePath) {
		setWindowTitle(windowTitle);
		
		ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconFilePath);
		setDefaultPageImageDescriptor(image);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

}
