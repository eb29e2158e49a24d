package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetail;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetailControl;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Base for the license wizard pages. It holds the shared controller and a set of static SWT widget
 * factories that build GridLayout-based controls.
 */
public abstract class BaseLicenseWizardPage extends DialogPage {

	protected ILicenseWizardController controller;
	protected Composite baseComposite;

	/**
	 * Default indentation. 
	 */
	public static final int DEFAULT_INDENT = 15;

	public static final int PROGRESS = 4;
	
	// Wizard types
	public static final int TYPE_REGISTRATION = 1;
 	public static final int TYPE_UPDATE = 2;
	/**
	 * These are bit flags: TYPE_UPDATE | PROGRESS = 2 | 4 = 6, so both type & TYPE_UPDATE and type
	 * & PROGRESS are nonzero. TYPE_REGISTRATION uses the separate bit 1.
	 */
	public static final int TYPE_UPDATE_WITH_PROGRESS = 6;	// includes TYPE_UPDATE[2] and PROGRESS[4]
	
	/**
	 * A null controller is rejected here, so the page can use the controller field without null
	 * checks.
	 */
	public BaseLicenseWizardPage(String pagename, ILicenseWizardController ctrl) throws NullPointerException {
		super(pagename);
		if (ctrl == null)
			throw new NullPointerException();
		this.controller = ctrl;
	}
	
	/**
	 * This method is final so every page gets the same setup order; subclasses only fill in
	 * createContents.
	 */
	@Override
	public final void createControl(Composite parent) {
		// This must run before createContents so that subclasses can convert dialog units to
		// pixels while building their controls.
		initializeDialogUnits(parent);
    	baseComposite = new Composite(parent, SWT.NONE);
    	baseComposite.setLayout(new GridLayout(1, false));
    	createContents(baseComposite); // declared in every child to create its contents
    	// The control is registered only after the subclass has filled it.
    	setControl(baseComposite);
    	// The dialog font is applied last so it reaches every child that createContents created.
    	Dialog.applyDialogFont(baseComposite);
    }
	
	/**
	 * Force children (sub-wizard-page) to override this method to create wizard page control. 
	 * 
	 * @param parent
	 */
	public abstract void createContents(Composite parent); 
	
	/**
	 * Force children (sub-wizard-page) to override this method to validate controller.
	 */
	public abstract void validate(int buttonId, int type);
	
	/**
	 * Returns the link control with the given id, or null if there is none.
	 */
	public Link getLink(int id) {
		// The default has no links; pages that have some override this method.
		return null;
	}
	
	/**
	 * Returns the text control with the given id, or null if there is none.
	 * 
	 * @param id
	 * @return
	 */
	public Text getText(int id) {
		return null;
	}

	
	/**
	 * Update controller for the link's URL
	 * @param url
	 */
	public void updateLinkControlListener(String url) {
	}
	
	/**
	 * This is valid only after createControl, since baseComposite is null before that. It resizes
	 * the page to its preferred size.
	 */
	protected void redraw() {
		baseComposite.pack();
	}
	
	@Override
	public void setControl(Control c) {
		super.setControl(c);
	}
	
	@Override
	public Control getControl() {
		return super.getControl();
	}
	
    /**
     * Creates a composite with gridlayout.
     * 
     * @param columns Number of columns of the grid layout.
     * @param span Layout data for horizontal span.
     * @param equalSize GridLayout.makeColumnsEqualWidth.
     * @return Composite
     */
    public final static Composite createComposite(Composite parent, int columns, int span,
        boolean equalSize) {
      Composite c = new Composite(parent, SWT.NONE);
      GridLayout l = new GridLayout(columns, equalSize);
      c.setLayout(l);
      // The composite fills its row horizontally and spans span columns of the parent's layout.
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      c.setLayoutData(gd);
      return c;
    }

    /**
     * Create a composite with gridlayout.
     * 
     * @param parent
     * @param columns
     * @param span
     * @param equalSize
     * @param options SWT option to be added. For example, SWT.POP_UP
     * @return
     */
    public final static Composite createComposite(Composite parent,
        int columns, int span, boolean equalSize, int options) {
      // options replaces SWT.NONE as the composite style; the layout setup is the same as in the
      // four-argument version.
      Composite c = new Composite(parent, options);
      GridLayout l = new GridLayout(columns, equalSize);
      c.setLayout(l);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      c.setLayoutData(gd);
      return c;
    }

    /**
     * Creates a scrolled composite that expands both vertically and horizontally to scroll data.
     * 
     * @return {@link ScrolledComposite}
     */
    public final static ScrolledComposite createScrolledComposite(Composite parent) {
      // Callers still set the scrolled content on the returned composite.
      ScrolledComposite c = new ScrolledComposite(parent, SWT.H_SCROLL
          | SWT.V_SCROLL);
      GridData newPageData = new GridData(GridData.FILL_BOTH);
      c.setLayoutData(newPageData);
      return c;
    }

    /**
     * Creates a scrolled composite that expands both vertically and horizontally to scroll data.
     * 
     * @return {@link ScrolledComposite}
     */
    public final static ScrolledComposite createScrolledComposite(Composite parent, int options) {
      ScrolledComposite c = new ScrolledComposite(parent, options | SWT.V_SCROLL
          | SWT.H_SCROLL);
      GridData newPageData = new GridData(GridData.FILL_BOTH);
      c.setLayoutData(newPageData);
      return c;
    }

    /**
     * Creates a group with gridlayout.
     * 
     * @param parent
     * @param text Text of the group label.
     * @param columns Number of columns for the resulting grid layout.
     * @param span Horizontal span of this component.
     * @return Group.
     */
    public final static Group createGroup(Composite parent, String text, int columns,
        int span, boolean equalSize) {
      Group g = new Group(parent, SWT.NONE);
      g.setText(text);
      GridLayout gl = new GridLayout(columns, equalSize);
      g.setLayout(gl);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      g.setLayoutData(gd);
      return g;
    }

    /**
     * Helper to create the separator.
     * 
     * @param parent
     * @param span
     */
    public final static void createSeperator(Composite parent, int span) {
      // An empty label used as a blank spacer row across span columns, not a drawn line.
      Label line = new Label(parent, SWT.NONE);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      line.setLayoutData(gd);

    }

    /**
     * Helper to create the separator.
     * 
     * @param parent
     * @param span
     */
    public final static void createSeperatorLine(Composite parent, int span) {
      // Draws a visible horizontal separator across span columns.
      Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.BOLD);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      line.setLayoutData(gd);
    }

    /**
     * Helper to create a link widget
     * 
     * @parent
     * @param String
     *            to be properly escaped href
     * @param label
     *            display text
     * @param int
     *            span to use for layouts
     */
    public final static Link createLink(Composite parent, String text, int span) {
      // Each link gets its own one-column composite, so several links can sit in one parent.
      Composite c = createComposite(parent, 1, span, false);
      Link l = new Link(c, SWT.NONE);
      l.setText(text);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      l.setLayoutData(gd);
      return l;
    }

    /**
     * Helper to create a link widget. Use this method if you change the href link later on
     * 
     * @parent
     * @param String
     *            URL
     * @param label
     *            text
     * @param int
     *            span to use for layouts
     */
    public final static Link createHtmlLink(Composite parent, String url, String text, int span) {
      return createHtmlLink(parent, url, text, span, -1);
    }

    /**
     * Helper to create a link widget. Use this method if you change the href link later on
     * 
     * @parent
     * @param String
     *            URL
     * @param label
     *            text
     * @param int
     *            span to use for layouts
     * @param int
     *            the horizontal alignment
     */
    public final static Link createHtmlLink(Composite parent, String url,
        String text, int span, int alignment) {
      Composite c = createComposite(parent, 1, span, false);
      Link l = new Link(c, SWT.NONE);
      // url and text go into the link markup unescaped, so callers pass values that are already
      // escaped.
      l.setText("<a href=\"" + url + "\">" + text + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      // The default -1 keeps the fill alignment from GridData.FILL_HORIZONTAL; any value of 0 or
      // more overrides it.
      if (alignment > -1)
        gd.horizontalAlignment = alignment;
      l.setLayoutData(gd);
      return l;
    }

    /**
     * Helper to add a listener to an html link control. The listener is only added if the control
     * is an undisposed link. The browser is opened with the given url when the user clicks the
     * control.
     * 
     * @param Control
     *            control you implicitly believe to be a link
     * @param String
     *            description to be shown in a title bar
     * @param String
     *            url
     * @param showIntermediateDialog
     *            if false, just launch browser. If true, launch the intermediate dialog.
     * @return the Listener added to the control or null if none was added
     */
    public static Listener addLinkControlListener(Control c,
        final String description, final String url,
        final boolean showIntermediateDialog) {

      Listener l = null;
      // Returns null, adding nothing, unless c is an undisposed Link. Callers can use a non-null
      // result to remove the listener later.
      if (c instanceof Link && !c.isDisposed()) {
        l = new Listener() {
          public void handleEvent(Event event) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            try {
              // The URL is parsed only when the link is clicked; a malformed URL or a browser that
              // fails to open is logged, not thrown.
              if (showIntermediateDialog)
                LaunchBrowserDialog.showLaunchBrowserDialog(WorkbenchUtil.getActiveShell(), description, url);
              else
                workbench.getBrowserSupport().getExternalBrowser().openURL(new URL(url));
            } catch (PartInitException e) {
              SanctUiPlugin.error(e.getMessage(), e);
            } catch (MalformedURLException e) {
              SanctUiPlugin.error(e.getMessage(), e);
            }
          }
        };
        c.addListener(SWT.Selection, l);
      }
      return l;
    }

    /**
     * Helper to create a text box.
     */
    public final static Text createText(Composite parent, String text, int span, int horizontalIndent) {
      Text t = new Text(parent, SWT.BORDER | SWT.SINGLE);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      t.setLayoutData(gd);
      // The GridData object is already attached, so setting the indent after setLayoutData still
      // takes effect.
      gd.horizontalIndent = horizontalIndent;
      
      t.setText(text);
      return t;
    }

    /**
     * Helper to create a text box.
     */
    public final static Text createText(Composite parent, String text, int span) {
      return createText(parent, text, span, 0);
    }

    /**
     * Helper to create a text box with '*' inputs.
     * 
     * @param parent
     *            the {@link Composite}
     * @param text
     *            the {@link String}
     * @return the {@link Text}
     */
    public final static Text createPasswordText(Composite parent, String text,
        int span, int horizontalIndent) {
      Text t = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
      t.setText(text);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      t.setLayoutData(gd);
      // Only a positive indent is applied; 0 or a negative value keeps the default.
      if (horizontalIndent > 0)
        gd.horizontalIndent = horizontalIndent;
      return t;
    }

    /**
     * Helper to create a text box with '*' inputs.
     * 
     * @param parent
     *            the {@link Composite}
     * @param text
     *            the {@link String}
     * @return the {@link Text}
     */
    public final static Text createPasswordText(Composite parent, String text,
        int span) {
      return createPasswordText(parent, text, span, 0);
    }

    /**
     * Helper to create a multi-line text box.
     * 
     * @param parent
     *            the {@link Composite}
     * @param text
     *            the {@link String}
     * @return the {@link Text}
     */
    public final static Text createTextBlock(Composite parent, String text, int span) {
      // The block is read-only, wraps its text, and grabs space in both directions.
      Text t = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.MULTI
          | SWT.READ_ONLY);
      t.setText(text);
      GridData gd = new GridData(GridData.FILL_BOTH);
      gd.horizontalSpan = span;
      gd.grabExcessVerticalSpace = true;
      t.setLayoutData(gd);
      return t;
    }

    /**
     * Helper to create progress bar.
     * 
     * @param parent
     * @param max
     *            the max
     * @param span
     *            the horizontal span.
     * @return ProgressBar
     */
    public final static ProgressBar createProgressBar(Composite parent, int max,
        int span) {
      ProgressBar p = new ProgressBar(parent, SWT.INDETERMINATE | SWT.HORIZONTAL);
      p.setMaximum(max);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      gd.grabExcessVerticalSpace = true;
      p.setLayoutData(gd);
      return p;
    }

    /**
     * @param parent
     * @param text
     * @param span
     *            indication
     * @param horizontalIndent
     *            indication
     * @return Label
     */
    public final static Label createLabel(Composite parent, String text, int span, int horizontalIndent) {
      Label l = new Label(parent, SWT.NONE);
      l.setText(text);
      GridData gd = new GridData();
      gd.horizontalSpan = span;
      gd.verticalAlignment = GridData.CENTER;
      // Only a positive indent is applied, as in createPasswordText.
      if (horizontalIndent > 0)
        gd.horizontalIndent = horizontalIndent;
      l.setLayoutData(gd);
      return l;
    }
    
    
    /**
     * @param parent
     * @param text
     * @param span
     * 
     * @return Label
     */
    public final static Label createLabel(Composite parent, String text, int span) {
      return createLabel(parent, text, span, 0);
    }

    /**
     * @param parent
     * @param image
     * @return Label
     */
    public final static Label createImageLabel(Composite parent, Image image) {
      Label l = new Label(parent, SWT.NONE);
      l.setImage(image);
      GridData gd = new GridData();
      gd.horizontalSpan = 1;
      // The icon sits at the top so it lines up with the first line of text when the text next to
      // it wraps.
      gd.verticalAlignment = SWT.TOP;
      l.setLayoutData(gd);
      return l;
    }

    /**
     * Helper to create a label for wrapping text.
     * 
     * @param parent
     * @param text
     * @param span
     * @param pixelWidth
     *            to wrap, use -1 for determine by parent layout
     * @return a Label
     */
    public final static Label createWrappingLabel(Composite parent, String text,
        int span, int pixelWidth) {
      Label l = new Label(parent, SWT.WRAP | SWT.LEFT);
      l.setText(text);
      GridData gd = new GridData(
          GridData.HORIZONTAL_ALIGN_FILL
              | GridData.VERTICAL_ALIGN_FILL);
      gd.horizontalSpan = span;
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      // -1 is SWT.DEFAULT, so the parent layout decides the wrap width; a positive value fixes the
      // wrap width in pixels.
      gd.widthHint = pixelWidth;
      l.setLayoutData(gd);
      return l;
    }

    /**
     * Helper to create a push button.
     * 
     * @param parent
     * @param label
     *            as text to set to the button.
     * @param span
     * 
     * @return Button
     */
    public final static Button createPushButton(Composite parent, String text, int span) {
      Button b = new Button(parent, SWT.PUSH);
      b.setText(text);
      GridData gd = new GridData();
      gd.horizontalSpan = span;
      // The button is at least 61 dialog units wide, or wider if its text needs it. With an
      // average character width of 6 px: (61 * 6 + 2) / 4 = 92 px.
      int widthHint = Dialog.convertHorizontalDLUsToPixels(calcFontMetrics(b),
          IDialogConstants.BUTTON_WIDTH);
      Point minSize = b.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      gd.widthHint = Math.max(widthHint, minSize.x);
      b.setLayoutData(gd);
      return b;
    }

    private static FontMetrics calcFontMetrics(Control c) {
      // The GC holds an OS resource, so it is disposed right after the metrics are read.
      GC gc = new GC(c);
      gc.setFont(c.getFont());
      FontMetrics fm = gc.getFontMetrics();
      gc.dispose();
      return fm;
    }

    /**
     * Helper to create radio button.
     * 
     * @parent
     * @param label
     * @param span
     * @param selected
     *            default.
     * @return a radio button.
     */
    public final static Button createRadioButton(Composite parent,
        String text, int span, boolean selected) {
      Button b = new Button(parent, SWT.RADIO);
      b.setText(text);
      GridData gd = new GridData(GridData.BEGINNING);
      gd.horizontalSpan = span;
      b.setLayoutData(gd);
      b.setSelection(selected);
      return b;
    }

    /**
     * Helper to create check box button.
     * 
     * @parent
     * @param label
     * @param span
     * @param selected
     *            default.
     * @return a check box button.
     */
    public final static Button createCheckBoxButton(Composite parent,
        String text, int span, boolean selected) {
      Button b = new Button(parent, SWT.CHECK);
      b.setText(text);
      GridData gd = new GridData(GridData.BEGINNING);
      gd.horizontalSpan = span;
      b.setLayoutData(gd);
      b.setSelection(selected);
      return b;
    }

    /**
     * Helper to create a group of radio buttons. The group is in order of the labels param.
     * 
     * @param parent
     * @param handler
     *            a listener to watch button events CANNOT BE NULL
     * @param comments
     *            a corresponding array of comments for each label (may be null). Must match order
     *            of labels array. If this is not null, we add a label in an empty radio button "ie
     *            choose" cell.
     * @return a list of the radio buttons created
     */
    public final static Button[] createRadioBoxGroup(Composite parent,
        Listener handler, String text, int span,
        String[] labels, String[] comments) {
      // An empty labels array gives an empty array and no selected button.
      Button[] b = new Button[labels.length];
      Group g = createGroup(parent, text, 2, span, false);
      for (int i = 0; i < b.length; i++) {
        b[i] = createRadioButton(g, labels[i], 2, false);
        if (comments != null && comments.length > 0) {
          // The invisible radio fills the first column, so the comment label lands in the second
          // column under the radio's text.
          Button fake = createRadioButton(g, "", 1, false); //$NON-NLS-1$
          fake.setVisible(false);
          createLabel(g, comments[i], 1);
        }
        b[i].addListener(SWT.Selection, handler);
      }
      if (b != null && b.length > 0)
        b[0].setSelection(true); // always select the first one
      return b;
    }

    /**
     * Helper to create a group of radio button detail controls. The group is in order of the
     * details param.
     * 
     * @param parent
     * @param customListener
     *            a listener to watch button events. Can be null.
     * @param details
     *            the details of each radio button.
     * @return the controls created, or null if details is null
     */
    public final static RadioButtonDetailControl[] createRadioBoxGroup(Composite parent,
        SelectionListener customListener, String text, int span, int columns, RadioButtonDetail[] details) {

      // A null details array yields null rather than an empty array; customListener may be null.
      if (details == null)
        return null;

      RadioButtonDetailControl[] controls = new RadioButtonDetailControl[details.length];
      Group g = createGroup(parent, text, columns, span, false);
      for (int i = 0; i < details.length; i++) {
    	  controls[i] = new RadioButtonDetailControl(g, details[i], span);
    	  if (customListener != null)
    		  controls[i].addSelectionListener(customListener);
      }
      
      return controls;
    }
    
    public final static RadioButtonDetailControl[] createRadioBoxGroup(Composite parent, String text, int span, int columns, 
    		RadioButtonDetail[] details) {
      return createRadioBoxGroup(parent, null, text, span, columns, details);
    }

    /**
     * Helper to create a group of check boxes. The group is in order of the labels param.
     * 
     * @param parent
     * @param labels
     *            the check box labels
     * @param comments
     *            a corresponding array of comments for each label (may be null). Must match order
     *            of labels array. If this is not null, we add a label in an empty radio button "ie
     *            choose" cell.
     * @return array of list of check boxes created
     */
    public final static Button[] createCheckBoxGroup(Composite parent, String text, int span, String[] labels, String[] comments) {
      return createCheckBoxGroup(parent, text, span, labels, comments, null);
    }

    /**
     * Helper to create a group of check boxes. The group is in order of the labels param.
     * 
     * @param parent
     * @param labels
     *            the check box labels
     * @param comments
     *            a corresponding array of comments for each label (may be null). Must match order
     *            of labels array. If this is not null, we add a label in an empty radio button "ie
     *            choose" cell.
     * @param dataForEachCheckBox
     *            the data list to match the labels array.
     * @return array of list of check boxes created
     */
    public final static Button[] createCheckBoxGroup(Composite parent, String text, int span, String[] labels, String[] comments, List dataForEachCheckBox) {

      Button[] b = new Button[labels.length];
      Group g = createGroup(parent, text, 2, span, false);

      for (int i = 0; i < b.length; i++) {
        b[i] = createCheckBoxButton(g, labels[i], 2, false);
        // Data is attached only if the list has at least one entry per label; otherwise no box
        // gets any data.
        if (dataForEachCheckBox != null
            && dataForEachCheckBox.size() >= b.length)
          b[i].setData(dataForEachCheckBox.get(i));
        // Every check box starts checked; this overrides the false passed when the box was
        // created.
        b[i].setSelection(true);
        // Comment rows are added only when there is a comment for every label; otherwise no box
        // gets one.
        if (comments != null && comments.length >= b.length) {
          Button fake = createCheckBoxButton(g, "", 1, false); //$NON-NLS-1$
          fake.setVisible(false);
          createLabel(g, comments[i], 1);
        }
      }
      return b;
    }

    /**
     * Helper to create check combo box.
     * 
     * @param span
     *            the layout data span hint
     * @param text
     *            default selection
     * @return Combo box.
     */
    public final static Combo createCombo(Composite parent, String text, int span) {
      // The combo is read-only, so the user can only pick from the items; text sets the initial
      // selection, and a read-only combo shows only text that is one of its items.
      Combo c = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
      if (text.length() > 0)
        c.add(text);
      c.setText(text);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      c.setLayoutData(gd);
      return c;
    }

    /**
     * A generic call to create a message message for the user. Generally this is called when you
     * need to show some big text and don't have room tab-clutter the page you are working on.
     * Parent layout starts at 1 cell.
     */
    public final static Composite createMessage(Composite parent, String text, int span, int pixels) {
      Composite c = createComposite(parent, 1, span, false);
      createWrappingLabel(c, text, 1, pixels);
      return c;
    }

    /**
     * Create a message that is indented. Parent layout starts at 4 cells, with the first default
     * indent cells empty.
     */
    public final static Composite createIndentMessage(Composite parent, String text, int span, int pixels, int indent) {
      // Four equal-width columns: the empty label takes indent columns and the text takes the
      // rest. For example, indent 1 leaves 3 columns for text. indent must stay below 4 for the
      // text to keep a column.
      Composite c = createComposite(parent, 4, span, true);
      createLabel(c, "", indent); // lefthand side to be indented
      createWrappingLabel(c, text, 4 - indent, pixels);
      return c;
    }

    /**
     * Create a message with some image/icon. Parent layout starts at 2 cells.
     */
    public final static Composite createImageMessage(Composite parent, String text, Image image, int span, int pixels) {
      // Two columns: the icon on the left and the wrapping text on the right.
      Composite c = createComposite(parent, 2, span, false);
      createImageLabel(c, image);
      createWrappingLabel(c, text, 1, pixels);
      return c;
    }

    /**
     * A negative min, max or current, or an inc or pageinc below 1, keeps the widget default. When
     * callback is non-null, the handler's public no-argument method of that name runs on each
     * selection.
     */
    public final static Spinner createSpinner(Composite parent, int span, int min, int current, int max, int inc, int pageinc, Object handler, String callback) {
      Spinner s = new Spinner(parent, SWT.SINGLE | SWT.BORDER);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = span;
      s.setLayoutData(gd);
      if (max >= 0)
        s.setMaximum(max);
      if (min >= 0)
        s.setMinimum(min);
      // The selection is set after the bounds, so it applies against the new range.
      if (current >= 0)
        s.setSelection(current);
      if (inc >= 1)
        s.setIncrement(inc);
      if (pageinc >= 1)
        s.setPageIncrement(pageinc);
      if (callback != null)
        registerCallback(s, handler, callback);
      return s;
    }

    public static void registerCallback(Spinner s, final Object handler, final String handlerName) {
      s.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          try {
            // The method is looked up by name on each selection; getMethod finds only public
            // methods. If the method is missing or throws, the failure is logged.
            Method m = handler.getClass().getMethod(handlerName, null);
            m.invoke(handler, null);
          } catch (Exception e1) {
            SanctUiPlugin.error("Spinner callback " + handlerName + " failed", e1); //$NON-NLS-1$
          }
        }
      });
    }

    /**
     * Shows an intermediate dialog before launching the external browser.
     * Returns true if the dialog was closed with OK.
     */
    public static boolean showLaunchBrowserDialog(Shell shell, String desc, String url) {
      LaunchBrowserDialog d = new LaunchBrowserDialog(shell, url, desc, false);
      d.create();
      // Returns true only for OK; cancelling or closing the dialog gives false.
      if (d.open() == Window.OK) {
        return true;
      }
      return false;
    }

    /**
     * Shows an error dialog that offers launching the external browser.
     * Returns true if the dialog was closed with OK.
     */
    public static boolean showErrorBrowserDialog(Shell shell, String error1, String error2, String url) {
      // This uses the error-message constructor of LaunchBrowserDialog; the return value follows
      // the same rule as showLaunchBrowserDialog.
      LaunchBrowserDialog d = new LaunchBrowserDialog(shell, url, error1, error2);
      d.create();
      if (d.open() == Window.OK) {
        return true;
      }
      return false;
    }

    /**
     * A generic call to create a error message for the user. Generally this called when you need
     * to show some big error text and don't have room tab-clutter the page you are working on.
     * Parent layout starts at 2 cells.
     */
    protected final Composite createErrorMessage(Composite parent, String text, int span, int pixels) {
      IWorkbench workbench = WorkbenchUtil.getWorkbench();
      // Shared workbench images belong to the workbench and must not be disposed by the page.
      return createImageMessage(parent, text, workbench.getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK), span, pixels);
    }

    /**
     * A generic call to create an info message for the user. Generally this called when you need
     * to show some big info text and don't have room tab-clutter the page you are working on.
     * Parent layout starts at 2 cells.
     */
    protected final Composite createInfoMessage(Composite parent, String text, int span, int pixels) {
      IWorkbench workbench = WorkbenchUtil.getWorkbench();
      return createImageMessage(parent, text, workbench.getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK), span, pixels);
    }

    /**
     * A generic call to create a warning message for the user. Generally this called when you need
     * to show some big warning text and don't have room tab-clutter the page you are working on.
     * Parent layout starts at 2 cells.
     */
    protected final Composite createWarningMessage(Composite parent, String text, int span, int pixels) {
      IWorkbench workbench = WorkbenchUtil.getWorkbench();
      return createImageMessage(parent, text, workbench.getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK), span, pixels);
    }
}
