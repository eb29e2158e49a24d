/*
 * Builds the SWT panels and JFace dialogs that tell the user about license status: unlicensed,
 * trial, term and nag panels, plus yes/no and warning dialogs. Each panel falls back to an
 * SWTToolkit on the stored display when no toolkit is given. It places a wrapped label in
 * error-text color into the body of a form composite. The unlicensed panel (when it has a client)
 * and the nag panel also get a button whose listener asks the client for license information. Each
 * button and its listener are appended as a pair to a shared list, which dispose() walks two
 * entries at a time to detach them. Trial and term panels share one helper and differ only in the
 * message format.
 */
package com.tormevo.sanctuary.client.ui.internal.toolkit;

import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.toolkit.ILicensingUi;
import com.tormevo.sanctuary.client.ui.toolkit.IToolkit;
import com.tormevo.sanctuary.client.ui.toolkit.SWTToolkit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;

public class LicensingUiImpl implements ILicensingUi { 
	/**
	 * Used for the default toolkit and the error-text color; taken from the workbench when the
	 * constructor receives null.
	 */
	private Display display;
	/**
	 * Created lazily by the panel methods; it holds alternating Button and SelectionAdapter
	 * entries, in that order, and dispose() depends on that pairing.
	 */
	private List adapters;
	
	public LicensingUiImpl(Display d) { 
		if (d == null) {
			 // PlatformUI.getWorkbench() throws IllegalStateException if no workbench is running,
			 // so a null argument needs a running workbench.
			 display = PlatformUI.getWorkbench().getDisplay();
		} else {
			 display = d;
		}
	}

	/**
	 * With a null client this shows only the unknown-error text and adds no button. It returns the
	 * composite it created.
	 */
	public Composite newUnlicensedComposite(IToolkit toolkit, Composite parent, int style, ILicenseable client, int productId, int skuId) {
		if (toolkit == null) {
			toolkit = new SWTToolkit(display);
		}
		Composite form = toolkit.createCompositeForm(parent);
		Composite pForm = form;
		// This is null only when a client reports a null name; the fallback then shows the bare
		// product id, e.g. 42 gives "42".
		String productName = getProductName(client, productId, skuId);
		if(productName == null) {
			productName = String.valueOf(productId);
		}
		Button button = null;
		SelectionAdapter sAdapter = null;
		StringBuffer message = new StringBuffer();
		StringBuffer buttonLabel = new StringBuffer();
		if (client != null) {
			// A license-server client gets the connect text and label; any other client gets the
			// register text and label, both filled with the product name.
			if(client.usingLicenseServer()){
				message.append(LicensingUiConstants.MF_PRODUCT_NAME_LSERVER.format(new Object[]{productName}));
				buttonLabel.append(LicensingUiConstants.CONNECT_TO_LSERVER_LABEL);
			} else {
				message.append(LicensingUiConstants.MF_PRODUCT_NAME.format(new Object[]{productName}));
				buttonLabel.append(LicensingUiConstants.REGISTER_LICENSE_LABEL);
			}
		} else {
				message.append(LicensingUiConstants.ERROR_UNKNOWN);
		}
		// When the toolkit returns a Form, children must go into its body; otherwise the composite
		// itself receives them.
		if (pForm instanceof Form) {
			pForm = ((Form)pForm).getBody(); 
		}
		pForm.setLayout(new GridLayout());
			Label label = toolkit.createLabel(pForm, message.toString(), SWT.WRAP);
		if (display != null) {
			label.setForeground(JFaceColors.getErrorText(display));
		}
		label.setLayoutData(new GridData(GridData.FILL_BOTH | SWT.CENTER));
		if (client != null) {
			button = toolkit.createButton(pForm, buttonLabel.toString(), SWT.NONE);
			button.setLayoutData(new GridData(SWT.CENTER));
			final ILicenseable fClient = client;
			// The list is created on first use, so dispose() must handle a still-null list.
			if (adapters == null) {
				adapters = new ArrayList(3);
			}
			sAdapter = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (fClient != null) {
						fClient.requestLicenseInformation(null, true);
					}
				}
			};
		}
		// The button is stored before its listener so that dispose() can read the entries back as
		// pairs.
		if (button != null && sAdapter != null) {
			button.addSelectionListener(sAdapter);
			adapters.add(button);
			adapters.add(sAdapter);
		}
		// Returns the outer form rather than its body, so the caller lays out the whole widget.
		return form;
	}
	
	/**
	 * With no client this returns the product id as text; with a client it returns whatever the
	 * client reports, which may be null.
	 */
	private String getProductName(ILicenseable client, int productId, int skuId) {
		if (client != null) {
			return client.getProductName();
		} else {
			return String.valueOf(productId);
		}
	}
	
	/**
	 * Returns zero when there is no client, which the nag panel then shows as expired.
	 */
	private int getDaysLeft(ILicenseable client, int productId, int skuId) {
		int daysLeft = 0;
		if(client != null) {
			daysLeft = client.getDaysLeft();
		}
		return daysLeft;
	}
	
	/**
	 * Built once when the class loads; format argument 0 is the product name and argument 1 is the
	 * days left.
	 */
	private static final MessageFormat MF_TRIAL_PRODUCT_NAME = new MessageFormat(Messages.LicensingUiImpl_trialLicense);
	
	public Composite newTrialComposite(IToolkit toolkit, Composite parent, int style, ILicenseable client, int productId, int skuId) {
		return newLimitedComposite(toolkit, parent, style, client, productId, skuId, MF_TRIAL_PRODUCT_NAME);
	}
	
	private static final MessageFormat MF_TERM_PRODUCT_NAME = new MessageFormat(Messages.LicensingUiImpl_termLicense);
	
	public Composite newTermComposite(IToolkit toolkit, Composite parent, int style, ILicenseable client, int productId, int skuId) {
		return newLimitedComposite(toolkit, parent, style, client, productId, skuId, MF_TERM_PRODUCT_NAME);
	}

	/**
	 * A vertical FillLayout lets the inner form fill the outer composite. A null name falls back
	 * to "id,sku", e.g. product 42 and sku 7 give "42,7".
	 */
	private Composite newLimitedComposite(IToolkit toolkit, Composite parent, int style, ILicenseable client, int productId, int skuId, MessageFormat message) {
		if (toolkit == null) {
			toolkit = new SWTToolkit(display);
		}
		Composite composite = toolkit.createComposite(parent, style);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		Composite pForm = toolkit.createCompositeForm(composite);
		String productName = getProductName(client, productId, skuId);
		if(productName == null)
			productName = productId + "," + skuId; //$NON-NLS-1$
		if (pForm instanceof Form) {
			pForm = ((Form)pForm).getBody(); 
		}
		pForm.setLayout(new GridLayout());
			Label label = toolkit.createLabel(pForm, message.format(new Object[]{productName, new Integer(getDaysLeft(client, productId, skuId))}), SWT.WRAP);
			if (display != null) {
				label.setForeground(JFaceColors.getErrorText(display));
			}
			// The label grabs spare space and anchors its text at the bottom-right corner.
			label.setLayoutData(new GridData(SWT.END, SWT.END, true, true));
		return composite;
	}

	private static final MessageFormat MF_NAGGY_PRODUCT_NAME = new MessageFormat(Messages.LicensingUiImpl_naggyLicense);
	private static final MessageFormat MF_NAGGY_PRODUCT_NO_DAYS_LEFT = new MessageFormat(Messages.LicensingUiImpl_TEMP_LICENSE_EXPIRED);
	
	public Composite newNaggyComposite(IToolkit toolkit, Composite parent, int style, ILicenseable client, int productId, int skuId) {
		if (toolkit == null) {
			toolkit = new SWTToolkit(display);
		}
		Composite composite = toolkit.createComposite(parent, style);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		Composite pForm = toolkit.createCompositeForm(composite);
		String productName = getProductName(client, productId, skuId);
		if(productName == null)
			productName = productId + "," + skuId; //$NON-NLS-1$
		Button button = null;
		if (pForm instanceof Form) {
			pForm = ((Form)pForm).getBody(); 
		}
		// Uses four columns: the label below spans all of them, and the button sits alone on the
		// next row, aligned to the end.
		pForm.setLayout(new GridLayout(4, false));
		int daysLeft = getDaysLeft(client, productId, skuId);
		String daysLeftMessage = MF_NAGGY_PRODUCT_NAME.format(new Object[]{productName, new Integer(daysLeft)});
		// Zero or negative days switch to the expired text, which takes only the name; a null
		// client gives 0 and so always shows expired.
		if(daysLeft <= 0) {
			daysLeftMessage = MF_NAGGY_PRODUCT_NO_DAYS_LEFT.format(new Object[]{productName});
		}
		Label label = toolkit.createLabel(pForm, daysLeftMessage, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.END, true, true, 4, 1));
		if (display != null) {
			label.setForeground(JFaceColors.getErrorText(display));
		}
		// The button is created even with a null client; its listener then does nothing.
		button = toolkit.createButton(pForm, LicensingUiConstants.REGISTER_LICENSE_LABEL, SWT.NONE);
		button.setLayoutData(new GridData(SWT.END, SWT.END, false, false, 1, 1));
		final ILicenseable fClient = client;
		if (adapters == null) {
			adapters = new ArrayList(3);
		}
		SelectionAdapter sAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fClient != null) {
					fClient.requestLicenseInformation(null, true);
				}
			}
		};
		if (button != null) {
			button.addSelectionListener(sAdapter);
			adapters.add(button);
			adapters.add(sAdapter);
		}
		return composite;
	}
	
	/**
	 * Each loop step removes one button and its listener, so the list ends up empty and a second
	 * call does nothing. Buttons already disposed are skipped, because SWT throws when a listener
	 * is removed from a disposed widget.
	 */
	public void dispose() {
		if(adapters == null) {
			return;
		}
		// adapters holds button/listener pairs
		for (Iterator itr = adapters.iterator(); itr.hasNext(); ) {
			Button btn = (Button)itr.next();
			itr.remove();
			SelectionAdapter adapter = (SelectionAdapter)itr.next();
			itr.remove();
			if (btn != null && adapter != null) {
				if (!btn.isDisposed()) {
					btn.removeSelectionListener(adapter);
				}
			}
		}
	}

	public MessageDialog newYesNoDialog(Shell parent, String title,	String question) {
		// Builds a question dialog with no parent shell and Yes/No buttons from the bundle; Yes,
		// at index 0, is the default, and open() returns the index of the pressed button.
		MessageDialog dialog = new MessageDialog(null, title, null, question, MessageDialog.QUESTION, new String[]{Messages.LicensingUiImpl_YES, Messages.LicensingUiImpl_NO}, 0);
		return dialog;
	}
	public MessageDialog newAquireLicenseDialog(Shell parent, String productName) {
		// The product name is the only argument passed to the acquire-license message format.
		return newYesNoDialog(parent, LicensingUiConstants.AQUIRE_LICENSE_TITLE, LicensingUiConstants.AQUIRE_LICENSE_MF.format(new Object[]{productName}));
	}

	public MessageDialog newWarningDialog(Shell parent, String title, String warning) {
		// Uses one OK button at index 0, so open() returns 0 unless the dialog is closed some
		// other way.
		MessageDialog dialog = new MessageDialog(null, title, null, warning, MessageDialog.WARNING, new String[]{Messages.LicensingUiImpl_OK}, 0);
		return dialog;
	}

	public MessageDialog newCloseViewsWarningDialog(Shell parent, String productName) {
		return newWarningDialog(parent, LicensingUiConstants.CLOSE_VIEW_TITLE, LicensingUiConstants.CLOSE_VIEW_MF.format(new Object[]{productName}));
	}
}
