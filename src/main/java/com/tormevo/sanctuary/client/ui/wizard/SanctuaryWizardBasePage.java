/*
 * Base page whose final createControl builds a one-column grid composite, records the owning
 * wizard when it is a SanctuaryWizard, and hands that composite to the subclass's createContents.
 * The static helpers each create one SWT widget with a GridData that usually fills horizontally
 * and spans a given number of the parent grid's columns, so a page lays itself out by choosing
 * spans that match its parent's column count. The message helpers pair wrapping labels with the
 * workbench's shared images, and createSpinner can call a no-argument method by name through
 * reflection. Two pages compare equal when their names match.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetail;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetailControl;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;

public abstract class SanctuaryWizardBasePage extends WizardPage {

	protected IWorkbench workbench;
	protected Composite baseComposite;
	/**
	 * Set in createControl, and only when the owning wizard is a SanctuaryWizard; it stays null
	 * otherwise and before the control is created.
	 */
	public SanctuaryWizard wizard;

	public SanctuaryWizardBasePage(String pagename, IWorkbench workbench) {
		super(pagename);
		this.workbench = workbench;
	}

	public final void createControl(Composite parent) {
		// Computes the font metrics that dialog-unit conversions use; it has to run before
		// createContents, because subclasses may size widgets in dialog units.
		initializeDialogUnits(parent);

		// see if we get our wizard
		if (getWizard() instanceof SanctuaryWizard) {
			wizard = (SanctuaryWizard) getWizard();
		}

		// base composite holding the page content
		baseComposite = new Composite(parent, SWT.NONE);
		baseComposite.setLayout(new GridLayout(1, false));

		// create visual content
		createContents(baseComposite);

		// The dialog shows whatever control is set here; the dialog font is applied last, so every
		// child that createContents added gets it.
		setControl(baseComposite);
		Dialog.applyDialogFont(baseComposite);
	}

	/**
	 * parent has a one-column GridLayout, so children that need more columns must create their own
	 * composite.
	 */
	public abstract void createContents(Composite parent);

	/*
	 * resizes the base composite to fit its content
	 */
	protected void redraw() {
		// Sets the composite to its preferred size after the content has changed.
		baseComposite.pack();
	}

	protected static final Composite createComposite(Composite parent,
			int columns, int span, boolean equalSize) {
		// A composite whose grid has columns columns, equal in width when equalSize is true, and
		// which itself spans span columns of the parent.
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout l = new GridLayout(columns, equalSize);
		c.setLayout(l);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		c.setLayoutData(gd);
		return c;
	}

	protected static final Composite createComposite(Composite parent,
			int columns, int span, boolean equalSize, int options) {
		// Same as above, but with caller-supplied SWT style bits for the composite.
		Composite c = new Composite(parent, options);
		GridLayout l = new GridLayout(columns, equalSize);
		c.setLayout(l);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		c.setLayoutData(gd);
		return c;
	}

	protected static final Group createGroup(Composite parent, String text,
			int columns, int span, boolean equalSize) {
		Group g = new Group(parent, SWT.NONE);
		g.setText(text);
		g.setLayout(new GridLayout(columns, equalSize));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		g.setLayoutData(gd);
		return g;
	}

	protected static final void createSeperator(Composite parent, int span) {
		// An empty label that acts as a blank spacer row; createSeperatorLine below draws a
		// visible line instead.
		Label line = new Label(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		line.setLayoutData(gd);
	}

	protected static final void createSeperatorLine(Composite parent, int span) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BOLD);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		line.setLayoutData(gd);
	}

	protected static final Link createLink(Composite parent, String text,
			int span) {
		// The link sits in its own one-column composite, which is the part that spans span columns
		// of parent.
		Composite c = createComposite(parent, 1, span, false);
		Link l = new Link(c, SWT.NONE);
		l.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		l.setLayoutData(gd);
		return l;
	}

	protected static final Text createText(Composite parent, String text,
			int span) {
		Text t = new Text(parent, SWT.SINGLE | SWT.BORDER);
		t.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		t.setLayoutData(gd);
		return t;
	}

	protected static final Text createPasswordText(Composite parent,
			String text, int span) {
		Text t = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		t.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		t.setLayoutData(gd);
		return t;
	}

	protected static final Text createTextBlock(Composite parent, String text,
			int span) {
		// Read-only, multi-line and scrollable; FILL_BOTH together with grabExcessVerticalSpace
		// lets it take the remaining height.
		Text t = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY
				| SWT.H_SCROLL | SWT.V_SCROLL);
		t.setText(text);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = span;
		gd.grabExcessVerticalSpace = true;
		t.setLayoutData(gd);
		return t;
	}

	protected static final ProgressBar createProgressBar(Composite parent,
			int max, int span) {
		ProgressBar p = new ProgressBar(parent, SWT.SMOOTH | SWT.HORIZONTAL);
		// Only the maximum is set; the minimum stays at the SWT default of zero.
		p.setMaximum(max);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.grabExcessVerticalSpace = true;
		p.setLayoutData(gd);
		return p;
	}

	protected static final Label createLabel(Composite parent, String text,
			int span) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.verticalAlignment = GridData.CENTER;
		l.setLayoutData(gd);
		return l;
	}

	protected static final Label createImageLabel(Composite parent, Image image) {
		Label l = new Label(parent, SWT.NONE);
		l.setImage(image);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.verticalAlignment = SWT.TOP;
		l.setLayoutData(gd);
		return l;
	}

	protected static final Label createWrappingLabel(Composite parent,
			String text, int span, int pixelWidth) {
		Label l = new Label(parent, SWT.LEFT | SWT.WRAP);
		l.setText(text);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL);
		gd.horizontalSpan = span;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// A wrapping label needs a width hint to wrap at; without one its preferred width is its
		// whole text on a single line.
		gd.widthHint = pixelWidth;
		l.setLayoutData(gd);
		return l;
	}

	protected static final Button createPushButton(Composite parent,
			String text, int span) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		b.setLayoutData(gd);
		return b;
	}

	protected static final Button createRadioButton(Composite parent,
			String text, int span, boolean selected) {
		Button b = new Button(parent, SWT.RADIO);
		b.setText(text);
		GridData gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = span;
		b.setLayoutData(gd);

		b.setSelection(selected);

		return b;
	}

	protected static final Button createCheckBoxButton(Composite parent,
			String text, int span, boolean selected) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(text);
		GridData gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = span;
		b.setLayoutData(gd);

		b.setSelection(selected);

		return b;
	}

	protected static final Button[] createRadioBoxGroup(Composite parent,
			Listener handler, String text, int span, String[] labels,
			String[] comments) {
		// Builds a two-column group in which each radio spans both columns; when comments are
		// given, an invisible radio fills the first column so the comment label sits indented
		// under its button. With labels {A, B} and comments {x, y}, the rows are A, blank then x,
		// B, blank then y. A non-empty comments array needs at least as many entries as labels.
		Button[] b = new Button[labels.length];
		Group g = createGroup(parent, text, 2, span, false);
		for (int i = 0; i < b.length; i++) {
			b[i] = createRadioButton(g, labels[i], 2, false);
			if (comments != null && comments.length > 0) {
				createRadioButton(g, "", 1, false).setVisible(false); //$NON-NLS-1$
				createLabel(g, comments[i], 1);
			}
			// The same listener is attached to every button, so the handler has to tell buttons
			// apart from the event.
			b[i].addListener(SWT.Selection, handler);
		}
		// make sure we have at least the first one selected
		if (b != null && b.length > 0) {
			// setSelection does not fire a Selection event, so the listener is not told about this
			// initial choice.
			b[0].setSelection(true);
		}
		return b;
	}

	protected static final RadioButtonDetailControl[] createRadioBoxGroup(
			Composite parent, SelectionListener customListener, String text,
			int span, int columns, RadioButtonDetail[] details) {
		if (details == null) {
			// A null details array yields null, not an empty array, so callers must check; an
			// empty array yields an empty group.
			return null;
		}

		RadioButtonDetailControl[] controls = new RadioButtonDetailControl[details.length];
		Group g = createGroup(parent, text, columns, span, false);
		for (int i = 0; i < details.length; i++) {
			// Each detail control receives the group's own span as well.
			controls[i] = new RadioButtonDetailControl(g, details[i], span);
			if (customListener != null) {
				controls[i].addSelectionListener(customListener);
			}
		}
		return controls;
	}

	protected static final RadioButtonDetailControl[] createRadioBoxGroup(
			Composite parent, String text, int span, int columns,
			RadioButtonDetail[] details) {
		return createRadioBoxGroup(parent, null, text, span, columns, details);
	}

	protected static final Button[] createCheckBoxGroup(Composite parent,
			String text, int span, String[] labels, String[] comments) {
		return createCheckBoxGroup(parent, text, span, labels, comments, null);
	}

	/*
	 * creates a group of checked check boxes, optionally with data and comments
	 */
	protected static final Button[] createCheckBoxGroup(Composite parent,
			String text, int span, String[] labels, String[] comments, List data) {
		// Every box starts checked, because setSelection(true) overrides the false passed at
		// creation. data and comments are each used all or nothing: with three labels and a data
		// list of size two, no button receives data.
		Button[] b = new Button[labels.length];
		Group g = createGroup(parent, text, 2, span, false);
		for (int i = 0; i < b.length; i++) {
			b[i] = createCheckBoxButton(g, labels[i], 2, false);
			if (data != null && data.size() >= b.length) {
				b[i].setData(data.get(i));
			}
			b[i].setSelection(true);
			if (comments != null && comments.length >= b.length) {
				createCheckBoxButton(g, "", 1, false).setVisible(false); //$NON-NLS-1$
				createLabel(g, comments[i], 1);
			}
		}
		return b;
	}

	protected static final Combo createCombo(Composite parent, String text,
			int span) {
		// Read-only drop-down, so the user can pick only from items the caller adds later.
		Combo c = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		c.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		c.setLayoutData(gd);
		return c;
	}

	protected static final Composite createMessage(Composite parent,
			String text, int span, int pixels) {
		Composite c = createComposite(parent, 1, span, false);
		createWrappingLabel(c, text, 1, pixels);
		return c;
	}

	protected static final Composite createIndentMessage(Composite parent,
			String text, int span, int pixels, int indent) {
		// Four equal columns: a blank label takes indent columns and the text takes the rest, so
		// an indent of 1 puts the text in the right three quarters.
		Composite c = createComposite(parent, 4, span, true);
		createLabel(c, "", indent); //$NON-NLS-1$
		createWrappingLabel(c, text, 4 - indent, pixels);
		return c;
	}

	protected static final Composite createImageMessage(Composite parent,
			String text, Image image, int span, int pixels) {
		// The image label is top-aligned in the first column and the text wraps in the second.
		Composite c = createComposite(parent, 2, span, false);
		createImageLabel(c, image);
		createWrappingLabel(c, text, 1, pixels);
		return c;
	}

	/**
	 * Create spinner control
	 * 
	 * @param parent
	 * @param span
	 * @param min
	 *            - negative if none is to be applied
	 * @param current
	 *            - negative if none is to be applied
	 * @param max
	 *            - negative if none is to be applied
	 * @param inc
	 * @param pageinc
	 * @param handler
	 *            - target of callback, null if no callback
	 * @param callback
	 *            - callback, null if no callback
	 * @return spinner
	 */
	protected static final Spinner createSpinner(Composite parent, int span,
			int min, int current, int max, int inc, int pageinc,
			Object handler, String callback) {
		Spinner s = new Spinner(parent, SWT.SINGLE | SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		s.setLayoutData(gd);

		// The maximum is applied before the minimum, so a range such as 150 to 200 can be set even
		// though it lies above the default maximum; SWT does not accept a minimum that is not
		// below the current maximum.
		if (max >= 0) {
			s.setMaximum(max);
		}

		if (min >= 0) {
			s.setMinimum(min);
		}

		if (current >= 0) {
			s.setSelection(current);
		}

		// Increments below one leave the SWT defaults in place.
		if (inc >= 1) {
			s.setIncrement(inc);
		}

		if (pageinc >= 1) {
			s.setPageIncrement(pageinc);
		}

		if (callback != null) {
			// With a callback name given, handler must be an object that has a public no-argument
			// method of that name.
			registerCallback(s, handler, callback);
		}

		return s;
	}

	protected static void registerCallback(Spinner s, final Object handler,
			final String handlerName) {
		s.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// The method is looked up on every selection; getMethod finds only public
					// methods, including inherited ones.
					Method m = handler.getClass().getMethod(
							handlerName,
							(Class[]) null);
					m.invoke(handler, (Object[]) null);
				} catch (Exception ex) {
					// Any failure, whether a missing method, denied access or an exception thrown
					// inside the handler, is logged and not rethrown, so the spinner keeps
					// working.
					SanctUiPlugin.error("Spinner callback " + handlerName + " failed", ex); //$NON-NLS-1$
				}
			}
		});
	}

	protected final Composite createErrorMessage(Composite parent,
			String text, int span, int pixels) {
		// Shared workbench images are owned by the workbench, so pages must not dispose them.
		return createImageMessage(parent, text, workbench.getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_ERROR_TSK), span, pixels);
	}

	protected final Composite createInfoMessage(Composite parent, String text,
			int span, int pixels) {
		return createImageMessage(parent, text, workbench.getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_INFO_TSK), span, pixels);
	}

	protected final Composite createWarningMessage(Composite parent,
			String text, int span, int pixels) {
		return createImageMessage(parent, text, workbench.getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_WARN_TSK), span, pixels);
	}

	/**
	 * Equality rests only on the page name, so two distinct page objects with the same name count
	 * as equal in any collection lookup.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof IWizardPage) {
			IWizardPage p = (IWizardPage) obj;
			String name = p.getName();
			if (name.equals(this.getName())) {
				return true;
			}
		}
		return false;
	}
}
