/*
 * Adapts FormToolkit to IToolkit, inheriting every IToolkit method except createCompositeForm,
 * which returns the Form from createForm.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LicensingFormToolkit extends FormToolkit implements IToolkit {
	public LicensingFormToolkit(Display display) {
		super(display);
	}

	public Composite createCompositeForm(Composite parent) {
		return super.createForm(parent);
	}
}
