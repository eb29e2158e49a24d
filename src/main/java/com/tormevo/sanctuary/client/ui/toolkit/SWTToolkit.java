package com.tormevo.sanctuary.client.ui.toolkit;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;

/**
 * Factory for SWT controls. It ORs the window default orientation into every style it creates
 * with, and it holds the FormColors used for separators and forms.
 */
public class SWTToolkit implements IToolkit {

	/**
	 * This is read once when the toolkit is constructed, so a later change to the default
	 * orientation does not reach this instance.
	 */
	private int orientation = Window.getDefaultOrientation();

	private FormColors colors;
	private int borderStyle = SWT.NULL;
	
	public SWTToolkit(Display display) {
		this(new FormColors(display));
	}

	public SWTToolkit(FormColors colors) {
		this.colors = colors;
		// Both constructors end up here, so the system widget background always replaces the
		// FormColors default background.
		this.colors.setBackground(this.colors.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}

	/**
	 * Creates and initializes <code>Button</code> instance using the passed
	 * style. If <code>text</code> is not <code>null</code>, the button text
	 * is set to that value.
	 * 
	 * @param parent
	 *            the parent control
	 * @param text
	 *            the initial text
	 * @param style
	 *            SWT style bits used to create the button
	 * @return the button control
	 */
	public Button createButton(Composite parent, String text, int style) {
		Button button = new Button(parent, style | orientation);
		if (text != null)
			button.setText(text);
		return button;
	}
	
	public Composite createComposite (Composite parent) {
		// Only the orientation bits are passed, so this composite gets no other style bits.
		Composite composite = new Composite(parent, orientation);
		return composite;
	}
	
	/**
	 * Convenience method to create a composite with the given style.
	 * 
	 * @param parent
	 *            the parent control
	 * @param style
	 *            SWT style bits used to create the composite
	 * @return the composite control
	 */	
	public Composite createComposite(Composite parent, int style) {
		return new Composite(parent, style | orientation);
	}	

	/**
	 * Creates and initializes <code>Label</code> instance. If <code>text</code>
	 * is not <code>null</code>, the label text is set to that value.
	 * 
	 * @param parent
	 *            the parent control
	 * @param text
	 *            the initial text
	 * @param style
	 *            SWT style bits used to create the label
	 * @return the label control
	 */
	public Label createLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style | orientation);
		if (text != null)
			label.setText(text);
		return label;
	}
	
	public Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, orientation);
		if (text != null)
			label.setText(text);
		return label;
	}
	

	/**
	 * Creates and initializes separator label.
	 * 
	 * @param parent
	 *            the parent control
	 * @param style
	 *            additional SWT style bits used to create the separator
	 * @return the separator
	 */
	public Label createSeparator(Composite parent, int style) {
		Label label = new Label(parent, SWT.SEPARATOR | style
				| orientation);

		// Colours are copied onto the separator when it is created. Later setBackground or
		// setForeground calls do not recolour separators that already exist.
		label.setBackground(colors.getBackground());
		label.setForeground(colors.getForeground());
		return label;
	}
	
	/**
	 * Convenience method to create a form as a composite using the title
	 * color and the header font.
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the new form
	 */
	public Composite createCompositeForm(Composite parent) {
		Composite compForm = createComposite(parent);
		
		compForm.setBackground(colors.getBackground());
		compForm.setForeground(colors.getColor(IFormColors.TITLE));
		compForm.setFont(JFaceResources.getHeaderFont());
		return compForm;
	}

	/**
	 * This also disposes a FormColors that was passed into the constructor, so anyone else still
	 * using that instance loses it.
	 */
	public void dispose() {
		colors.dispose();
	}

	public void setBackground(Color bg) {
		colors.setBackground(bg);
	}

	public void setForeground(Color fg) {
		colors.setForeground(fg);
	}

	public void setBorderStyle(int style) {
		borderStyle = style;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

}
