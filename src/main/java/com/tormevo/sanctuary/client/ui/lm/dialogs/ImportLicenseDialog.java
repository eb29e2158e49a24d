/*
 * Takes the path of an activation file and passes it to ImportLicenseAction together with the
 * license manager it belongs to. As in the serial number dialog, a single model fixes the manager
 * at construction; otherwise a combo maps model descriptions to managers. The browse button opens
 * a file chooser that remembers its last folder. Each path change re-checks the file's name and
 * existence and shows any problem in the title area. OK runs the import with this dialog as
 * handler, and the dialog closes only when finish or registerLater runs the base OK on the UI
 * thread after enabling save.
 */
package com.tormevo.sanctuary.client.ui.lm.dialogs;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.lm.actions.ImportLicenseAction;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportLicenseDialog extends TitleAreaDialog implements Listener, ILicenseRequestorEventHandler {

	/*** page message data ***/
	final static String pageTitle = Messages.ImportLicenseDialog_import_activation_file;
	final static String pageDesc = Messages.ImportLicenseDialog_specify_location;
	final static String pageMsg = Messages.ImportLicenseDialog_recieved_activation;
	final static String lblPath = Messages.ImportLicenseDialog_path;
	final static String lblButton = Messages.ImportLicenseDialog_browse;
	final static String dlgTitle = Messages.ImportLicenseDialog_import_activation_file;
	final static String lblSlMgr = Messages.ImportLicenseDialog_select_license;
	/**
	 * Extension patterns and display names are paired by index; the first entry lists three
	 * patterns, separated by semicolons, in one filter.
	 */
	static final String[] dlgFilterExts = new String[] { "*.slip;*.txt;*.eml","*.*"}; //$NON-NLS-1$ //$NON-NLS-2$
	static final String[] dlgFilterNames = new String[] { "Acme activation files (*.slip, *.txt, *.eml)","All Files"}; //$NON-NLS-1$ //$NON-NLS-2$

	/*** dialog controls ***/
	public Text activationFilePath;
	/**
	 * Folder of the last file picked with browse; the next browse starts there while this dialog
	 * lives.
	 */
	private String lastPath;
	private Button browseButton;
	private Combo slmList;

	/*** data elements ***/
	private String fileSep = System.getProperty("file.separator"); //$NON-NLS-1$
	private SanctLicenseController controller;
	private SanctLicenseManager manager;
	private Action impAction;
	private IPropertyChangeListener listener;
	private ISanctLicenseSaveProvider saveProvider;

	public ImportLicenseDialog(Shell parentShell, SanctLicenseController controller, ISanctLicenseSaveProvider saveProvider) {
		super(parentShell);
		this.controller = controller;
		this.saveProvider = saveProvider;
		initManager();
	}
	
	protected Control createDialogArea(Composite parent) {
		
		/*** Set the title and descriptions ***/
		setTitle(dlgTitle);
		parent.getShell().setText(dlgTitle);
		
		/*** Call super *** */
		Composite composite = (Composite) super.createDialogArea(parent);
		
		/*** create activation file path container ***/
		Composite componentcontainer = createComposite(composite, 4, 1, false);
		
		/*** create the activation file path section ***/
		createLabel(componentcontainer, lblPath, 1);
		activationFilePath = createText(componentcontainer, "" , 2); //$NON-NLS-1$
		activationFilePath.addListener(SWT.Modify, this);
		// The dialog itself is passed so the button width can use its font-based unit conversion.
		browseButton = createPushButton(this, componentcontainer, lblButton, 1);
		
		/*** create the new license or release type section ***/
		if (manager == null) {
			createLabel(componentcontainer, lblSlMgr, 1);
			slmList = createCombo(componentcontainer, controller, 3);
		}
				
		/*** apply dialog font to composite ***/
		applyDialogFont(composite);
		
		/*** create the info message ***/
		this.setMessage(null);
		
		/*** add listeners ***/
		addListeners();

		return composite;
	}

	private void addListeners() {
		browseButton.addListener(SWT.Selection, this);
		activationFilePath.addListener(SWT.Modify, this);
	}

	public void handleEvent(Event event) {
		// Each event clears the old error first, so only the outcome of this check is shown.
		this.setErrorMessage(null);
		switch(event.type) {
			case SWT.Selection:
				// Selection comes only from the browse button.
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				if (lastPath != null) {
					fd.setFilterPath(lastPath);
				}
				fd.setText(dlgTitle);
				fd.setFilterExtensions(dlgFilterExts);
				fd.setFilterNames(dlgFilterNames);
				// open returns null on cancel, leaving the path as it was.
				if (fd.open() != null) {
					// setText fires a Modify event, so the new path is also checked there, besides
					// the fall-through below.
					activationFilePath.setText(fd.getFilterPath() + fileSep + fd.getFileName());
					lastPath = fd.getFilterPath();
				}
				// falls through to validate the chosen path
			case SWT.Modify:
				File f = new File(this.activationFilePath.getText());
				// Rules are case-sensitive. An empty path gives one error. Otherwise the path must
				// end in .slip, or end in .txt and contain reg anywhere, folder names included:
				// /home/reg/a.txt passes, while /home/a.TXT and x.eml fail. Existence is checked
				// only after the name passes.
				if ((this.activationFilePath.getText() == null) || (this.activationFilePath.getText().length() == 0)){
					this.setErrorMessage(Messages.ImportLicenseDialog_FILE_DNE);
				} else if (!(this.activationFilePath.getText().endsWith(".slip") || //$NON-NLS-1$
						     (this.activationFilePath.getText().indexOf("reg") > -1 && this.activationFilePath.getText().endsWith(".txt")))){ //$NON-NLS-1$ //$NON-NLS-2$
					this.setErrorMessage(Messages.ImportLicenseDialog_FILE_MUST_BE_SLIP);
				} else {
					if (!f.exists()) {
						this.setErrorMessage(Messages.ImportLicenseDialog_FILE_DNE2);
					} else {
						this.setErrorMessage(null);
					}
				}
				break;
		}
	}

	/**
	 * A manager is settled first, then the import runs with the field's current text; the error
	 * messages set by handleEvent do not stop this.
	 */
	protected void okPressed() {
		if (manager == null) {
			int selection = slmList.getSelectionIndex();
			// No selection falls back to the first item; an empty combo gives an empty description
			// that maps to no manager.
			if (selection < 0) {
				selection = 0;
			}
			String desc = (selection < slmList.getItemCount()) ? slmList.getItem(selection) : ""; //$NON-NLS-1$
			SanctLicenseManager mgr = (SanctLicenseManager) slmList.getData(desc);
			if (mgr == null) {
				// no manager selected so display message and return
				setErrorMessage(Messages.ImportLicenseDialog_MissingLicenseMessage);
				return;
			} else {
				manager = mgr;
			}
		}
		String slipFilePath = (this.activationFilePath.getText() != null) ? this.activationFilePath.getText() : ""; //$NON-NLS-1$
		impAction = new ImportLicenseAction(manager, new File(slipFilePath), this);
		impAction.run();
	}
	
	protected int convertHorizontalDLUsToPixels(int dlus) {
		return super.convertHorizontalDLUsToPixels(dlus);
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

	protected static final Label createLabel(Composite parent, String text, int span) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		gd.verticalAlignment = GridData.CENTER;
		l.setLayoutData(gd);
		return l;
	}

	/**
	 * The width hint is the larger of the standard dialog button width converted to pixels and the
	 * button's own preferred width; a label needing 120 pixels wins over a standard width of 90.
	 */
	protected static final Button createPushButton(ImportLicenseDialog d,
			Composite parent, String text, int span) {
		
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		int widthHint = d.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = b.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		gd.widthHint = Math.max(widthHint, minSize.x);
		parent.layout();
		b.setLayoutData(gd);
		return b;
	}

	/**
	 * Same mapping as the serial number dialog: one item per model description, the manager stored
	 * under that description, later duplicates replacing earlier ones, and null when the model
	 * array is null.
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
		c.select(0);
		return c;
	}

	/**
	 * Fixes the manager only for exactly one model that has a manager; otherwise it stays null and
	 * the combo is shown.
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

	public void cancel() {
	}

	public void error() {
	}

	public void finish() {
		finish(null);
	}

	/**
	 * Shows the action's message and keeps the dialog open; cancel and the plain error callback do
	 * nothing.
	 */
	public void error(String message) {
		setErrorMessage(message);
	}

	/**
	 * Posted to the UI thread so the action may call it from any thread. It logs a given message,
	 * enables save, then closes through the base okPressed, which bypasses this class's override
	 * so the import is not rerun.
	 */
	public void finish(final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (message != null) {
					SanctUiPlugin.info(message);
				}
				saveProvider.enableSave();
				ImportLicenseDialog.super.okPressed();
			}
		});
	}

	/**
	 * Handled like a successful finish with no message.
	 */
	public void registerLater() {
		finish(null);
	}

	public void finishWithoutRequestingRestart() {
		
	}

}
