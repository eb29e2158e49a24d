/*
 * Lets the user pick, from a checkbox table, which host products should have their licenses
 * updated, and hands the picked identifiers to the license wizard controller. The table is filled
 * from the products given to the constructor or, if there are none, from the controller's license
 * manager, and every row starts checked. A selection listener keeps OK enabled only while at least
 * one row is checked. On OK, each checked row's Product, stored on the row under its own label
 * text, yields its serial number, or for enterprise products its "crtd" attribute; the resulting
 * array goes to the controller, followed by loadUpdateStrategy(true).
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LicenseUpdateSelectionDialog extends Dialog {

    /**
     * Supplies the license manager that fills the table and receives the chosen identifiers.
     */
    private ILicenseWizardController controller;
    private Table list;
    /**
     * May be null or empty, in which case populateList replaces it with the manager's updateable
     * set.
     */
    private Product[] products;
    /**
     * Visible rows in the table's height hint, e.g. an item height of 20 pixels gives a 140-pixel
     * hint.
     */
    private static final int LIST_ITEM_COUNT = 7;

    public LicenseUpdateSelectionDialog(Shell parentShell, ILicenseWizardController controller) {
        super(parentShell);
        this.controller = controller;
    }

    public LicenseUpdateSelectionDialog(Shell parentShell, ILicenseWizardController controller, Product[] products) {
        super(parentShell);
        this.controller = controller;
        this.products = products;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText(Messages.LicenseUpdateSelectionDialog_TORMEVO_LICENSE_UPDATE_SELECTION); 
  
        Composite composite = (Composite) super.createDialogArea(parent);
        Composite componentContainer = createComposite(composite, 4, 1, true);

         createLabel(componentContainer, Messages.LicenseUpdateSelectionDialog_SELECT_A_LICENSE_MSG, 4); 
         list = createUpdateList(componentContainer, 4);

        applyDialogFont(composite);
        return composite;
    }

    protected Table createUpdateList(Composite parent, int span) {

        // SWT.CHECK gives every row its own check box, which is what the listener and okPressed
        // inspect.
        list = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        initialize(list);
        populateList(list);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = list.getItemHeight() * LIST_ITEM_COUNT;
        data.horizontalSpan = span;
        list.setLayoutData(data);
        list.setFont(parent.getFont());

        return list;
    }

    private void initialize(final Table t) {
        t.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // detail is SWT.CHECK only for check box toggles; selecting a row without toggling
                // leaves OK unchanged.
                if (event.detail != SWT.CHECK)
                    return;
                TableItem changed = (TableItem) event.item;
                Button b = getButton(IDialogConstants.OK_ID);
                // Guards against the OK button not existing yet or already being disposed.
                if (changed != null && (b != null && !b.isDisposed())) {
                    // A newly checked row alone proves at least one is checked, so the scan is
                    // skipped.
                    if (changed.getChecked()) {
                        b.setEnabled(true);
                        return;
                    }
                    // at least one should be checked for the OK button to be
                    // enabled
                    TableItem[] items = t.getItems();
                    int checkedCount = 0;
                    if (items != null && items.length > 0) {
                        for (TableItem tableItem : items) {
                            if (tableItem.getChecked()) {
                                checkedCount++;
                            }
                        }
                    }
                    // e.g. three rows where the last checked one is unchecked: count is 0 and OK
                    // is disabled.
                    b.setEnabled(checkedCount > 0);

                }

            }

        });

    }

    /**
     * Row text is "title - identifier", the identifier being the serial number or the formatted
     * network-license label.
     */
    private static final MessageFormat MF_PRODUCT_LABEL = new MessageFormat("{0} - {1}");
    private static final MessageFormat MF_NW_LICENSE_LABEL = new MessageFormat(Messages.LicenseUpdateSelectionDialog_NETWORK_LICENSE); 

    protected void populateList(Table list) {
        SanctLicenseManager manager = controller.getLicenseManager();
        // Without a manager the table stays empty and products is left as given.
        if (manager == null) {
            return;
        }
        if (products == null || products.length == 0) {
            products = manager.getUpdateableProductInfoSet();
        }
        for (Product product : products) {
            if (product == null) {

                continue;
            }
            // Only host products get a row; all others are skipped.
            if (product != null && product.isHostProduct()) {
                String identifier = product.getSerialNo();
                // enterprise (network) licenses are identified by their CRTD attribute
                if (product.isEnterpriseInfo()) {
                    identifier = MF_NW_LICENSE_LABEL.format(new Object[] { product.getCustomAttributeValue("crtd") }); 
                }
                String label = MF_PRODUCT_LABEL.format(new Object[] { product.getTitle(), identifier });
                TableItem t = new TableItem(list, SWT.CHECK);
                // Rows start checked, which matches OK starting out enabled.
                t.setChecked(true);
                t.setText(label);
                // The product is stored under the label string as its key, and
                // setSelectedIdentifier looks it up via getText, so changing a row's text
                // afterwards would lose the product.
                t.setData(label, product);
            }
        }

    }

    protected void okPressed() {
        setSelectedIdentifier();
        close();
    }

    private void setSelectedIdentifier() {
        // list exists here because createDialogArea runs before OK can be pressed.
        TableItem[] items = list.getItems();
        List<String> identifiers = new ArrayList<String>(3);
        for (int i = 0; i < items.length; i++) {
            TableItem item = items[i];
            Object data = item.getData(item.getText());
            if (item.getChecked() && data instanceof Product) {
                Product p = (Product) data;
                if (p != null) {
                    String identifier = p.getSerialNo();
                    if (p.isEnterpriseInfo()) {
                        // Uses the raw crtd value, not the formatted label shown in the table.
                        identifier = p.getCustomAttributeValue("crtd");
                    }
                    identifiers.add(identifier);
                }
            }
        }
        // Identifiers keep table order; the list grows past its initial capacity of 3 as needed.
        controller.setLicenseSuiteIdentifiers(identifiers.toArray(new String[identifiers.size()]));
        // ensure next strategy
        controller.loadUpdateStrategy(true);
    }

    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    protected final static Composite createComposite(Composite parent, int columns, int span, boolean equal) {
        return BaseLicenseWizardPage.createComposite(parent, columns, span, equal);
    }

    protected final static Text createText(Composite parent, String text, int span) {
        Text t = new Text(parent, SWT.SINGLE | SWT.BORDER);
        t.setText(text);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = span;
        t.setLayoutData(gd);
        return t;
    }

    protected final static Label createLabel(Composite parent, String text, int span) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(text);
        GridData gd = new GridData();
        gd.horizontalSpan = span;
        gd.verticalAlignment = GridData.CENTER;
        l.setLayoutData(gd);
        return l;
    }
}
