/*
 * Widget-creation contract that ILicensingUi factories receive as their parent toolkit.
 * LicensingFormToolkit declares only createCompositeForm, so every other method here must match
 * one that FormToolkit already provides.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public interface IToolkit {
	public Button createButton(Composite parent, String text, int style);
	public Composite createComposite(Composite parent);
	public Composite createComposite(Composite parent, int style);
	public Label createLabel(final Composite parent, String text, int style);
	public Label createLabel(final Composite parent, String text);
	public Label createSeparator(final Composite parent, final int style);
	/**
	 * The only method LicensingFormToolkit adds itself, backing it with createForm.
	 */
	public Composite createCompositeForm(Composite parent);
	public void dispose();
	public void setBackground(final Color color);
	public void setBorderStyle(final int style);
	public int getBorderStyle();
}
