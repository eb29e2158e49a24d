/*
 * A wizard page where the user types or browses to an activation file, then imports it when Next
 * is pressed. handleEvent reacts to edits of the path field and to the browse button.
 * canFlipToNextPage enables Next only while the path is non-empty and no error is shown.
 * getNextPage checks the file, hands it to the wizard state's importSlip and confirms the host
 * product became registered; any failure sets an error and stays on the page. createContents must
 * run first, because it builds the text field and button and registers this page as their
 * listener.
 */
package com.tormevo.sanctuary.client.ui.wizard.activationfile;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.ui.wizard.RegistrationWizard;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class ImportLicensePage extends SanctuaryWizardBasePage implements Listener {
  static final String pageTitle = Messages.ImportLicensePage_import_activation_file_title;
  static final String pageDesc = Messages.ImportLicensePage_import_location_desc;
  static final String pageMsg = Messages.ImportLicensePage_import_message;
  static final String lblPath = Messages.ImportLicensePage_path_lbl;
  static final String lblButton = Messages.ImportLicensePage_browse_lbl;

  static final String dlgTitle = Messages.ImportLicensePage_import_activation_title;
  /**
   * Paired by index with dlgFilterNames; the first entry is a semicolon-separated list, so the
   * dialog shows all three extensions under one filter.
   */
  static final String[] dlgFilterExts = { "*.slip;*.txt;*.eml", "*.*" };
  static final String[] dlgFilterNames = { "Embarcadero activation files (*.slip, *.txt, *.eml)",
                                          "All Files" };

  /**
   * Stays null until createContents builds the widget, so handleEvent, getNextPage and
   * canFlipToNextPage depend on that call having happened.
   */
  public Text activationFilePath = null;
  /**
   * Directory of the last file picked, so the next browse opens there; null until the first dialog
   * that is not cancelled.
   */
  private String lastPath;
  private Button browseButton;
  private String fileSep;

  public ImportLicensePage(IWorkbench workbench) {
    super("LoadLicensePage", workbench);
    // Used to join the dialog's directory and file name into one path.
    fileSep = System.getProperty("file.separator");
    this.setTitle(pageTitle);
    this.setDescription(pageDesc);
  }

  public void handleEvent(Event event) {
    // Clearing the error on every edit or browse lets canFlipToNextPage, which needs no error
    // message, enable Next again.
    setErrorMessage(null);
    switch (event.type) {
      case SWT.Modify:
        wizard.getContainer().updateButtons();
        break;
      case SWT.Selection:
        FileDialog fd = new FileDialog(this.getShell(), SWT.OPEN);
        if (lastPath != null) {
          fd.setFilterPath(lastPath);
        }
        fd.setText(dlgTitle);
        fd.setFilterExtensions(dlgFilterExts);
        fd.setFilterNames(dlgFilterNames);
        // open returns null on cancel, leaving the field and lastPath untouched; setText fires a
        // Modify event, which refreshes the buttons.
        if (fd.open() != null) {
          // For example, filter path /home/u and file name a.slip give /home/u/a.slip.
          activationFilePath.setText(fd.getFilterPath() + fileSep + fd.getFileName());
          lastPath = fd.getFilterPath();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Returning null keeps the wizard on this page; each failing branch also calls updateButtons so
   * Next turns off until the path is edited.
   */
  public IWizardPage getNextPage() {
    File slipFile = new File(activationFilePath.getText().trim());
    // A missing path and a directory both get the same wrong-file message.
    if (!slipFile.exists() || !slipFile.isFile()) {
      setErrorMessage(Messages.ImportLicensePage_ImportFailedWrongFile);
      wizard.getContainer().updateButtons();
      return null;
    } else if (!slipFile.canRead()) {
      setErrorMessage(Messages.ImportLicensePage_ImportFailedCantRead);
      wizard.getContainer().updateButtons();
      return null;
    } else {
      try {
        ((RegistrationWizard) wizard).state.importSlip(slipFile);
        // An import that throws nothing can still leave the host product unregistered; the
        // mismatch text then names the product, or a generic label when the name is null or empty.
        if (!(((RegistrationWizard) wizard).state.isHostProductRegistered())) {
          String hostProduct = (((RegistrationWizard) wizard).state.getHostProductName());
          if (hostProduct == null || hostProduct.equals(""))
            hostProduct = Messages.ImportLicensePage_ThisProduct;
          String error = MessageFormat.format(Messages.ImportLicensePage_ImportMismatchMessage,
            hostProduct);
          setErrorMessage(error);
          wizard.getContainer().updateButtons();
          return null;
        }
      } catch (SanctException e) {
        // The exception's own message is appended to the failure prefix; when it has none, the
        // corrupted-key text is appended instead.
        String error = Messages.ImportLicensePage_ImportFailed;
        error = error + (e.getMessage() != null ? e.getMessage()
              : Messages.ImportLicensePage_ImportFailedCorruptedLicenseKey);
        setErrorMessage(error);
        wizard.getContainer().updateButtons();
        return null;
      }
    }
    // Data is flagged for saving only after a clean import and a passed registration check.
    setErrorMessage(null);
    ((RegistrationWizard) wizard).state.setSaveData(true);
    return ((RegistrationWizard) wizard).finishPage;
  }

  public boolean canFlipToNextPage() {
    if (!activationFilePath.getText().trim().equals("") && getErrorMessage() == null)
      return true;
    else
      return false;
  }

  public void createContents(Composite parent) {
    createWarningMessage(parent, pageMsg, 1, this.convertWidthInCharsToPixels(80));

    // Four columns: the label takes 1, the path field 2 and the browse button 1.
    Composite componentcontainer = createComposite(parent, 4, 1, true);
    createLabel(componentcontainer, lblPath, 1);
    activationFilePath = createText(componentcontainer, "", 2);
    browseButton = createPushButton(componentcontainer, lblButton, 1);
    this.addListeners();
  }

  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Focus moves to the path field each time the page is shown.
    if (visible)
      setFocus();
  }

  protected void setFocus() {
    activationFilePath.setFocus();
  }

  private void addListeners() {
    browseButton.addListener(SWT.Selection, this);
    activationFilePath.addListener(SWT.Modify, this);
  }
}
