/*
 * Shows a modal Yes/No dialog that presents a URL in a read-only field, with a button that copies
 * it to the system clipboard, and opens the URL in the workbench's external browser when the user
 * answers Yes. The two static entry points build the dialog in prompt mode (question icon,
 * formatted launch message) or error mode (error icon, one or two error labels), open it, and on
 * Window.OK try to open the URL. They return false only when opening fails with PartInitException
 * or MalformedURLException, so answering No also yields true. The copy button uses a custom id
 * that buttonPressed handles after the standard OK/Cancel handling.
 */
package com.tormevo.sanctuary.client.ui.registration;

import com.tormevo.sanctuary.client.ui.SanctUiPlugin;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LaunchBrowserDialog extends IconAndMessageDialog {

    public Text urlPath;
    public Button copyUrlBtn;
    private String url;

    private String desc;
    private String subMessage;
    /**
     * Set to true only by okPressed and read through isLaunchable; the static helpers do not
     * consult it.
     */
    private boolean launchable;
    private boolean isError;

    /**
     * Custom button id kept apart from the standard IDialogConstants ids so buttonPressed can tell
     * the copy button from OK and Cancel.
     */
    private static int COPY_ID = 2000;
    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * isError picks the mode: false shows desc inside the launch prompt, true shows desc as a bare
     * error label; no second message line is shown either way.
     */
    public LaunchBrowserDialog(Shell parentShell, String url, String desc, boolean isError) {
        super(parentShell);
        this.isError = isError;
        this.url = url;
        this.desc = desc;
        this.subMessage = null;
    }

    /**
     * Always error mode: error becomes the first label and launchMessage a second label, shown
     * only if it is non-empty.
     */
    public LaunchBrowserDialog(Shell parentShell, String url, String error, String launchMessage) {
        super(parentShell);
        this.isError = true;
        this.url = url;
        this.subMessage = launchMessage;
        this.desc = error;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Adds the icon from getImage to parent ahead of the content composite; no inherited
        // message is set, so the visible text comes from the labels below.
        createMessageArea(parent);
        parent.getShell().setText(Messages.LaunchBrowserDialog_TORMEVO_PROD_REG);
        Composite composite = (Composite) super.createDialogArea(parent);
        // Every label and the URL field span 4 columns, so each sits on its own row.
        Composite componentcontainer = createComposite(composite, 4, 1, false);

        if (!isError) {
            // desc is the single argument substituted into the localized launch pattern.
            createLabel(componentcontainer, MessageFormat.format(Messages.LaunchBrowserDialog_LAUNCH, desc), 4);
        } else {
            createErrorLabel(componentcontainer, desc, 4, 1);
            if (subMessage != null && subMessage.length() > 0) {
                createErrorLabel(componentcontainer, subMessage, 4, 1);

            }
        }

        urlPath = createUrlText(componentcontainer, url, 4);
        // Read-only, so the copy button always copies the URL passed in.
        urlPath.setEditable(false);
        // Dialog.createButton also adds a column to the container's grid, so with 5 columns the
        // span-4 URL field and the copy button share one row.
        copyUrlBtn = createButton(componentcontainer, COPY_ID, Messages.LaunchBrowserDialog_COPY_URL, false);

        applyDialogFont(composite);
        return composite;

    }

    protected Image getImage() {
        return isError ? getErrorImage() : getQuestionImage();
    }

    protected void okPressed() {
        launchable = true;
        close();
    }

    /**
     * The copy id is ignored by the superclass, so the dialog stays open after copying; an empty
     * field copies nothing.
     */
    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
        if (buttonId == COPY_ID) {
           if ( urlPath != null && urlPath.getText() != null && !"".equals(urlPath.getText())) {
            copyURLToSystemClipboard(urlPath.getText());
           }
        }
    }



    private void copyURLToSystemClipboard(String url) {
        StringSelection data = new StringSelection(url);
        // The selection object serves as both the contents and the clipboard owner.
        clipboard.setContents(data, data);
    }



    public boolean isLaunchable() {
        return launchable;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Yes/No labels on the OK and Cancel ids
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
    }

    protected int convertHorizontalDLUsToPixels(int dlus) {
        return super.convertHorizontalDLUsToPixels(dlus);
    }

    protected final static Composite createComposite(Composite parent, int columns, int span, boolean equalSize) {
        Composite c = new Composite(parent, SWT.NONE);
        GridLayout l = new GridLayout(columns, equalSize);
        c.setLayout(l);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = span;
        c.setLayoutData(gd);
        return c;
    }

    protected final static Text createUrlText(Composite parent, String text, int span) {
        Text t = new Text(parent, SWT.SINGLE | SWT.BORDER);
        t.setText(text);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = span;
        // Preferred width of 400 pixels keeps long URLs readable while still filling horizontally.
        gd.widthHint = 400;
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
    /**
     * options is passed straight through as the Label's SWT style bits.
     */
    protected final static Label createErrorLabel(Composite parent, String text, int span, int options) {
        Label l = new Label(parent, options);
        l.setText(text);
        GridData gd = new GridData();
        gd.horizontalSpan = span;
        gd.verticalAlignment = GridData.CENTER;
        l.setLayoutData(gd);
        return l;
    }

    /**
     * Note the argument order (desc, url) differs from the constructor's (url, desc).
     */
    public static boolean showLaunchBrowserDialog(Shell shell, String desc, String url) {
        LaunchBrowserDialog d = new LaunchBrowserDialog(shell, url, desc, false);
        d.create();
        boolean launch = true;
        // open blocks until the dialog closes; only the OK result triggers a launch attempt.
        if (d.open() == Window.OK) {
            try {
                // launch browser window
                IWorkbench workbench = PlatformUI.getWorkbench();
                // With no workbench nothing is opened, yet launch stays true.
                if (workbench != null) {
                    // new URL throws MalformedURLException for a bad string, which is logged and
                    // turns the result to false.
                    workbench.getBrowserSupport().getExternalBrowser().openURL(new URL(url));

                }
            } catch (PartInitException e) {
                SanctUiPlugin.error(e.getMessage(), e);
                launch = false;

            } catch (MalformedURLException e) {
                SanctUiPlugin.error(e.getMessage(), e);
                launch = false;

            }
        }
        return launch;
    }

    /**
     * error1 is the main error label and error2 the optional second line; the launch and result
     * logic match showLaunchBrowserDialog.
     */
    public static boolean showErrorBrowserDialog(Shell shell, String error1, String error2, String url) {

        LaunchBrowserDialog d = new LaunchBrowserDialog(shell, url, error1, error2);
        d.create();
        boolean launch = true;
        if (d.open() == Window.OK) {


            try {
                // launch browser window
                IWorkbench workbench = PlatformUI.getWorkbench();
                if (workbench != null) {
                    workbench.getBrowserSupport().getExternalBrowser().openURL(new URL(url));
                }

            } catch (PartInitException e) {
                SanctUiPlugin.error(e.getMessage(), e);
                launch = false;
            } catch (MalformedURLException e) {
                SanctUiPlugin.error(e.getMessage(), e);
                launch = false;
            }
        }
        return launch;
    }
}
