/*
 * Builds one radio button, optionally followed by a text field or label described by a
 * RadioButtonDetail, in a parent laid out with GridData. The constructor creates the widgets at
 * once. For a text field it adds an internal listener that enables the field only while the radio
 * is selected. Listeners added through addSelectionListener and addModifyListener are recorded, so
 * dispose can detach them along with the internal one; dispose leaves the widgets themselves
 * alive.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RadioButtonDetailControl {
	private Composite parent;
	
	private Button radio;
	private Text text;
	private Label label;
	
	/**
	 * Ties the text field's enablement to the radio; set only for the text type.
	 */
	private SelectionAdapter parentAdapter;
	
	/**
	 * Caller listeners, kept so dispose can remove them; each list is created on first add.
	 */
	private List radioAdapters;
	private List textAdapters;
	
	public RadioButtonDetailControl(final Composite parent, RadioButtonDetail item, int span) {
		init(parent,item,span);
	}
	
	public Button getRadioControl() {
		return radio;
	}
	
	public Text getText() {
		return text;
	}
	
	public Label getLabel() {
		return label;
	}
	
	/**
	 * A null listener or a missing or disposed radio makes the call a no-op, and nothing is
	 * recorded.
	 */
	public void addSelectionListener(SelectionListener l) {
		if (l != null && radio != null && !radio.isDisposed()) {
			if (radioAdapters == null) {
				radioAdapters = new ArrayList(2);
			}
			radioAdapters.add(l);
			radio.addSelectionListener(l);
		}
	}
	
	/**
	 * The text field exists only for TYPE_EXTRA_CONTROL_TEXT, so for other types this does
	 * nothing.
	 */
	public void addModifyListener(ModifyListener l) {
		if (l != null && text != null && !text.isDisposed()) {
			if (textAdapters == null) {
				textAdapters = new ArrayList(2);
			}
			textAdapters.add(l);
			text.addModifyListener(l);
		}

	}
	
	/**
	 * The lists are cleared even when the widget is already disposed, so later calls find nothing
	 * to remove.
	 */
	public void dispose() {
		if (radio != null && !radio.isDisposed() && parentAdapter != null) {
			radio.removeSelectionListener(parentAdapter);
		}
		
		
		if (radioAdapters != null && radioAdapters.size() > 0) {
			Iterator itr = radioAdapters.iterator();
			if (radio != null && !radio.isDisposed()) {
				while(itr.hasNext()) {
					SelectionListener sl = (SelectionListener)itr.next();
					radio.removeSelectionListener(sl);
				}
			}
			radioAdapters.clear();
		}
		
		if (textAdapters != null && textAdapters.size() > 0) {
			Iterator itr = textAdapters.iterator();
			if (text != null && !text.isDisposed()) {
				while(itr.hasNext()) {
					ModifyListener m = (ModifyListener)itr.next();
					text.removeModifyListener(m);
				}
			}
			textAdapters.clear();
		}
	}
	
	private void init(Composite parent, RadioButtonDetail item, int span) {
		this.parent = parent;
		radio = createRadioButton(this.parent, item.getText(), span, item.isSelected());
		// The extra control follows a one-column hidden radio on the next row, so it takes one
		// column less: with span 3 the radio fills three columns, then the spacer one and the
		// extra control two. A span of 1 stays 1.
		span = span > 1 ? span - 1 : span;
		
		
		switch(item.getExtraControlType()) {
		case RadioButtonDetail.TYPE_EXTRA_CONTROL_TEXT: {
			// Invisible but still laid out, so it reserves the indent column.
			Button b = createRadioButton(this.parent, "", 1, false); //$NON-NLS-1$
			b.setVisible(false);
			// The comment is the initial text, replaced below by the first initializer entry when
			// one exists; the field starts enabled only if the radio is selected.
			text = createText(this.parent, item.getComment(), span);
			text.setEnabled(radio.getSelection());

			if (item.getFieldInitializerList() != null && item.getFieldInitializerList().length > 0) {
				text.setText(item.getFieldInitializerList()[0]);
			}
			final Composite c = this.parent;
			final Text t = text;
			final Button radioButton = radio;
			parentAdapter = new SelectionAdapter() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Does nothing once any of the three widgets is disposed.
					if (c.isDisposed() || t.isDisposed() || radioButton.isDisposed()) return;
					else {
						t.setEnabled(radioButton.getSelection());
					}
				}
				
			};
			radio.addSelectionListener(parentAdapter);
		}
		break;
		// The label case adds no listener, and control then falls into the empty default.
		case RadioButtonDetail.TYPE_EXTRA_CONTROL_LABEL: {
			Button b = createRadioButton(this.parent, "", 1, false); //$NON-NLS-1$
			b.setVisible(false);
			label = createLabel(this.parent, item.getComment(), span);
		}
		case RadioButtonDetail.TYPE_EXTRA_CONTROL_NONE:
		default:
		}
	}
	
	private Button createRadioButton(Composite parent, String text, int span, boolean selected) {
		Button b = new Button(parent, SWT.RADIO);
		b.setText(text);
		GridData gd = new GridData(SWT.BEGINNING);
		
		gd.horizontalSpan = span;
		b.setLayoutData(gd);
		b.setSelection(selected);
		return b;
	}
	
	/**
	 * Single-line bordered field that stretches horizontally across span columns.
	 */
	private final Text createText(Composite parent, String text, int span) {
		Text t = new Text(parent, SWT.BORDER | SWT.SINGLE);
		t.setText(text);
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		
		gd.horizontalSpan = span;
		t.setLayoutData(gd);
		
		return t;
	}
	
	/**
	 * Stretches horizontally and is vertically centered within its row.
	 */
	private Label createLabel(Composite parent, String text, int span) {
		Label l = new Label(parent, SWT.NONE );
		l.setText(text);
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		
		gd.horizontalSpan = span;
		gd.verticalAlignment = GridData.CENTER;
		l.setLayoutData(gd);
		
		return l;
	}
}
