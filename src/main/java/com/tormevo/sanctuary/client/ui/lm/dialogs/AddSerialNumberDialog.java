/*
 * Takes a serial number and passes it to AddSerialNumberAction together with the license manager
 * it belongs to. When the controller has exactly one model with a manager, initManager fixes that
 * manager at construction. Otherwise the dialog adds a read-only combo whose item data maps each
 * model description to its manager. Each edit of the serial field runs ValidateSerialNumberAction,
 * and OK runs the add action with this dialog as its event handler. The dialog closes only when a
 * finish or registerLater callback reaches the UI thread, after save has been enabled.
 */
package com.tormevo.sanctuary.client.ui.lm.dialogs;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.lm.actions.AddSerialNumberAction;
import com.tormevo.sanctuary.client.ui.lm.actions.ValidateSerialNumberAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddSerialNumberDialog extends TitleAreaDialog implements Listener, ILicenseRequestorEventHandler {

	/*** page message data ***/
	final static String lblSerial = Messages.AddSerialNumberDialog_labelSerial;
	final static String lblSlMgr = Messages.AddSerialNumberDialog_select_license;

	/*** dialog controls ***/
	private Text txtSerial;
	@SuppressWarnings("unused")
	private Text txtKey;
	private Combo cbMgrList;

	/*** data elements ***/
	private SerialNumber serial;
	/**
	 * Null until a single model fixes it at construction or okPressed stores the user's combo
	 * choice; while null, the combo decides.
	 */
	private SanctLicenseManager manager;
	private SanctLicenseController controller;
	private Action action;
	@SuppressWarnings("unused")
	private IPropertyChangeListener listener;
	private ISanctLicenseSaveProvider saveProvider;

	public AddSerialNumberDialog(Shell parentShell, SanctLicenseController controller, ISanctLicenseSaveProvider saveProvider) {
		super(parentShell);
		this.controller = controller;
		this.saveProvider = saveProvider;
		initManager();
	}
	
	/**
	 * Validates using the manager chosen so far: with several models, the one selected in the combo.
	 * Without one, it asks for a product.
	 */
	public void handleEvent(Event event) {
		// Skips events arriving before createDialogArea has built the serial field.
		if (this.txtSerial != null) {
			// In a read-only combo the text is the selected description, which is the key under
			// which createCombo stored that model's manager.
			SanctLicenseManager mgr = (manager != null) ? manager
					: (SanctLicenseManager) cbMgrList.getData(cbMgrList.getText());
			if (mgr == null) {
				// no product to check the serial number against
				setErrorMessage(Messages.AddSerialNumberDialog_MissingLicenseMessage);
				return;
			}
			// Results come back through this dialog's handler methods, so a failed check appears
			// through error(String).
			ValidateSerialNumberAction v = new ValidateSerialNumberAction(mgr, txtSerial.getText(), this);
			v.run();
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		
		/*** Set the title and descriptions ***/
		setTitle(Messages.AddSerialNumberDialog_AddSerialTitle);
		parent.getShell().setText(Messages.AddSerialNumberDialog_AddSerialTitle);
		
		/*** Call super *** */
		Composite composite = (Composite) super.createDialogArea(parent);
		
		/*** create serial number container ***/
		Composite c = createComposite(composite, 4, 1, false);
		
		/*** create the serial number section ***/
		createLabel(c, lblSerial, 1);
		txtSerial = createText(c, "" , 3); //$NON-NLS-1$
		txtSerial.setTextLimit(LicensingUiConstants.MAX_SERIAL_LENGTH);
		txtSerial.addVerifyListener(new VerifyListener() {
			// Uppercases typed or pasted text before it enters the field, so the Modify listener
			// and validation see uppercase.
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
				
		/*** create the sl manager combo ***/
		if (manager == null) {
			createLabel(c, lblSlMgr, 1);
			cbMgrList = createCombo(c, controller, 3);
		}
		
		/*** apply dialog font to composite ***/
		applyDialogFont(composite);
		
		/*** create the message ***/
		this.setErrorMessage(null);
		
		/*** add listeners ***/
		addListeners();

		return composite;
	}

	protected static final Composite createComposite(Composite parent, int columns, int span, boolean equalSize) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout l = new GridLayout(columns, equalSize);
		c.setLayout(l);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		c.setLayoutData(gd);
		return c;
	}

	protected static final Text createText(Composite parent, String text, int span) {
		Text t = new Text(parent, SWT.BORDER|SWT.SINGLE);
		t.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		t.setLayoutData(gd);
		return t;
	}
	
	/**
	 * Adds one item per model description and stores that model's manager under the description; a
	 * model without a manager still gets an item but no data. If two models share a description,
	 * the later manager replaces the earlier one. A null model array returns null before layout
	 * data or a selection is set.
	 */
	protected static final Combo createCombo(Composite parent, SanctLicenseController controller, int span) {
		Combo c = new Combo(parent, SWT.BORDER|SWT.READ_ONLY|SWT.DROP_DOWN);
		ILicenseModel[] models = controller.getModels();
		if (models == null) {
			return null;
		}
		for (int i = 0; i <models.length; i++) {
			ILicenseModel model = models[i];
			c.add(model.getDescription());
			SanctLicenseManager mgr = controller.getManager(model.getSlmKey());
			if (mgr != null) {
				c.setData(model.getDescription(), mgr);
			}
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		c.setLayoutData(gd);
		// Preselects the first item; on an empty combo SWT ignores this index.
		c.select(0);
		return c;
	}

	protected static final Label createLabel(Composite parent, String text, int span) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		gd.verticalAlignment = GridData.CENTER;
		l.setLayoutData(gd);
		return l;
	}
	
	private void addListeners() {
		txtSerial.addListener(SWT.Modify, this);
	}
	
	/**
	 * Does not close the dialog: a manager is settled first, then the add action runs, and closing
	 * waits for finish.
	 */
	protected void okPressed() {
		if (manager == null) {
			int selection = cbMgrList.getSelectionIndex();
			// With nothing selected, the first entry is used; with no entries, none.
			if (selection < 0) {
				selection = 0;
			}
			// With no items at all the description is empty, no data matches it, and the
			// missing-license message is shown.
			String desc = (selection < cbMgrList.getItemCount()) ? cbMgrList.getItem(selection) : ""; //$NON-NLS-1$
			SanctLicenseManager mgr = (SanctLicenseManager) cbMgrList.getData(desc);
			if (mgr == null) {
				// no manager selected so display message and return
				setErrorMessage(Messages.AddSerialNumberDialog_MissingLicenseMessage);
				return;
			} else {
				manager = mgr;
			}
		}
		action = new AddSerialNumberAction(manager, txtSerial.getText(), this);
		action.run();
	}

	/**
	 * Sets the manager only when there is exactly one model and it has a manager. With zero
	 * models, two or more, or a null array, the field stays null and the combo is shown.
	 */
	private void initManager() {
		ILicenseModel[] models = controller.getModels();
		if (models == null || models.length == 0 || models.length > 1) {
			return;
		} else {
			for (int i = 0; i <models.length; i++) {
				ILicenseModel model = models[i];
				SanctLicenseManager mgr = controller.getManager(model.getSlmKey());
				if (mgr != null) {
					manager = mgr;
					break;
				}
			}
		}
	}

	/**
	 * Cancel and the plain error callback leave the dialog as it is.
	 */
	public void cancel() {
	}

	public void error() {
	}

	public void finish() {
		finish(null);
	}

	/**
	 * Shows the action's message in the title area and keeps the dialog open.
	 */
	public void error(String message) {
		setErrorMessage(message);
	}

	/**
	 * Posted with asyncExec so an action can call it from any thread. The runnable logs the
	 * message if one is given, enables save, then calls the base okPressed, which closes with OK
	 * without rerunning this class's override.
	 */
	public void finish(final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (message != null) {
					SanctUiPlugin.info(message);
				}
				saveProvider.enableSave();
				AddSerialNumberDialog.super.okPressed();
			}
		});
	}

	/**
	 * Treated like a successful finish without a message.
	 */
	public void registerLater() {
		finish(null);
	}

	public void finishWithoutRequestingRestart() {
		
	}

}
