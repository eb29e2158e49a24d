/*
 * Builds the registration wizard's first page, which shows a message, lists the product names when
 * not in register-only mode, and offers a radio group to enter a serial number, load a license
 * file, or register later. The page listens to its own radios and to the serial text field, and
 * each event makes the wizard container recheck its buttons. The chosen method and the typed
 * serial are written into the wizard's shared state before the next page is picked. Next is
 * enabled only for license import or for a serial of exactly the required length, and serials are
 * then checked against the state before the wizard moves to the method-selection page.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetail;
import com.tormevo.sanctuary.client.ui.toolkit.RadioButtonDetailControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class WelcomePage extends SanctuaryWizardBasePage implements SelectionListener, ModifyListener
{
  static final String pageTitle = Messages.WelcomePage_welome_title;
  static final String pageDesc = Messages.WelcomePage_select_reg_method_desc;
  static final String pageMsg = Messages.WelcomePage_ChoiceText1;
  static final String productMsgOne= Messages.WelcomePage_ChoiceText2;
  static final String productMsgMulti= Messages.WelcomePage_ChoiceText3;
  static final String lblSelectionGroup= Messages.WelcomePage_ChoiceText4;
  static final String lblSerial= Messages.WelcomePage_have_serial_number_label;
  static final String lblLicense= Messages.WelcomePage_have_activation_file;
  static final String lblLater= Messages.WelcomePage_register_later;
  static final String lblSerialComment= Messages.WelcomePage_labelHaveSerial;
  static final String lblLicenseComment= Messages.WelcomePage_labelHaveLicense;
  static final String lblLaterComment= Messages.WelcomePage_labelLater;
  /**
   * Serial mode enables Next only when the text length equals this value exactly, so 22 or 24
   * characters both keep Next disabled.
   */
  static final int MAX_SERIAL_LENGTH = 23;
  /**
   * Used only as the starting capacity of lists; the third option is added only when the state
   * allows registering later.
   */
  static final int TOTAL_REGISTRATION_OPTIONS = 3;
  
  /**
   * Index 0 is the serial option with its text field, 1 is the license file option, and 2 is
   * register later when present; stays null until createContents runs.
   */
  private RadioButtonDetailControl buttons [];
  private boolean registerOnly;

  //------------------------------------------------------------
  // Registration method state
  //------------------------------------------------------------
  
  // 1 = enter serial number, 2 = load license file, 3 = register later
  private int regMethod = RegistrationWizard.REGISTER_SERIAL;
  
  public WelcomePage(IWorkbench workbench, boolean registerOnly)
  {
    super("WelcomePage", workbench); //$NON-NLS-1$

    setTitle(pageTitle);
    setDescription(pageDesc);
    
    // When true, the product list is not shown and validate skips the check that the serial
    // belongs to the product.
    this.registerOnly = registerOnly;
  }

  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
      setFocus();
  }
  
  /**
   * Called on every radio selection and from getNextPage, so later pages read the current method
   * and serial from the shared state.
   */
  private boolean recordState()
  {
    // save registration method, as the radios show it now
    ((RegistrationWizard) wizard).state.setRegistrationMethod(getRegMethod());
    ((RegistrationWizard) wizard).state.setUnregisteredSerial(buttons[0].getText().getText());
    return true;
  }
  
  protected void setFocus()
  {
  }

  /**
   * Does nothing if createContents never built the radios.
   */
  public void cleanup()
  {
    int i;
    RadioButtonDetailControl c;
    
    if (buttons != null && buttons.length > 0)
    {
      for (i=0; i < buttons.length; i++)
      {
        c = buttons[i];
        c.dispose();
      }
    }
  }
  
  /* (non-Javadoc)
   * @see com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardBasePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  public void createContents(Composite parent)
  {
    Vector names;
    int maxWidth, i, len;
    
    maxWidth = convertWidthInCharsToPixels(80);
    createMessage(parent, pageMsg, 1, maxWidth);

    if (!registerOnly)
    {
      names = ((RegistrationWizard) wizard).state.getProductNames();
      len = names.size();
      

      createMessage(parent, productMsgOne, 1, maxWidth);
      
      
      for (i=0; i < len; i++)
      {
        createIndentMessage(parent, (String) names.elementAt(i), 1, maxWidth/4, 1);
      }
    }

    String[] serials = null;
    List serialList = null;
    
    SerialNumber[] set = 
      ((RegistrationWizard) wizard).state.getSerialSet();
    // Known serials become choices for the serial field. With no serial set, serials stays null.
    if (set != null)
    {
      // The capacity is only a hint; the list grows to hold every serial in the set.
      serialList = new ArrayList(TOTAL_REGISTRATION_OPTIONS);
      for (int j=0; j < set.length; j++)
      {
        serialList.add(set[j].getSerial());
      }
    }
    
    if (serialList != null)
    {
      serials = (String[]) serialList.toArray(new String[serialList.size()]);
    }

    List detailList = new ArrayList(TOTAL_REGISTRATION_OPTIONS);
    
    RadioButtonDetail d = 
      new RadioButtonDetail(lblSerial, "", serials, 1, true); //$NON-NLS-1$

    detailList.add(d);
    
    // The license file option is created with false instead of the serial option's true and with
    // no choice list, and only buttons[0]'s text is read.
    d = new RadioButtonDetail(lblLicense, lblLicenseComment, 2, false); 

    detailList.add(d);
    
    if ((((RegistrationWizard) wizard).state.canRegisterLater()))
    {
      d = new RadioButtonDetail(lblLater, lblLaterComment, 2, false); 
      detailList.add(d);
    }
    
    RadioButtonDetail [] details = (RadioButtonDetail[]) detailList.toArray(
        new RadioButtonDetail[detailList.size()]);
    
    // This page is passed as the selection listener, so widgetSelected runs for each radio change.
    buttons = createRadioBoxGroup(parent, this, lblSelectionGroup, 2, 2, details);

    if (buttons != null && buttons.length > 0 && buttons[0] != null)
    {
      // Only the serial field gets a modify listener, so each keystroke reruns canFlipToNextPage
      // through updateButtons.
      buttons[0].addModifyListener(this);
    }
  }
  
  /**
   * Also overwrites the regMethod field, so the field reflects the radios only after this is
   * called.
   */
  public int getRegMethod()
  {
    // Anything other than the first two radios counts as register later, including no
    // selection.
    if (buttons[0].getRadioControl().getSelection())
    {
      regMethod = RegistrationWizard.REGISTER_SERIAL;
    }
    else if (buttons[1].getRadioControl().getSelection())
    {
      regMethod = RegistrationWizard.REGISTER_IMPORT;
    }
    else
    {
      regMethod = RegistrationWizard.REGISTER_LATER;
    }
    
    return regMethod;
  }
  
  public String getSerialNumber()
  {
    if (buttons == null || buttons[0] == null)
    {
      return null;
    }
    else
    {
      Text t = buttons[0].getText();
      if (t == null)
      {
        return null;
      }
      else
      {
        return t.getText();
      }
    }
  }
  
  public IWizardPage getNextPage()
  {
    recordState();
    
    // For example, a serial that passes validate leads to the method-selection page, import always
    // goes to the license page, and a failed validate returns null with an error shown.
    switch (getRegMethod())
    {
    case RegistrationWizard.REGISTER_SERIAL:
      if (validate())
      {
        return ((RegistrationWizard) wizard).selectRegistrationMethodPage;
      }        
      break;
    case RegistrationWizard.REGISTER_IMPORT:
      return ((RegistrationWizard) wizard).loadLicensePage;
    // Register later has no following page; canFlipToNextPage also returns false for it.
    case RegistrationWizard.REGISTER_LATER:
      break;
    }
    
    return null;
  }
  
  /**
   * For example, with the serial radio selected and 23 characters typed this returns true, with 20
   * characters it returns false, and with register later selected it returns false.
   */
  public boolean canFlipToNextPage()
  {
    // Entering serial number
    if (buttons == null || buttons.length <= 0 || buttons[0] == null)
    {
      return false;
    }
    Text t = buttons[0].getText();
    if (getRegMethod() == RegistrationWizard.REGISTER_IMPORT || 
        (getRegMethod() == RegistrationWizard.REGISTER_SERIAL && 
            t != null && 
            t.getText().length() == MAX_SERIAL_LENGTH))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public void widgetDefaultSelected(SelectionEvent e)
  {
  }

  public void widgetSelected(SelectionEvent e)
  {
    recordState();
    wizard.getContainer().updateButtons();
  }

  /**
   * Checks run in order: first that the serial matches the product, skipped in register-only mode,
   * then the status the state reports for the serial, and the first error found is shown.
   */
  private boolean validate()
  {
    String errorMsg = null;
    int statusCode = -1;
    
    if (buttons == null || buttons.length <= 1)
    {
      errorMsg = Messages.EnterSerialPage_InternalError; 
    }
    
    Text t = buttons[0].getText();
    
    if (t != null)
    {   
      boolean isValid = ((RegistrationWizard) wizard).state.isSerialForProduct(t.getText());

      // Are we checking out the correct serial number?
      if (!registerOnly && !isValid)
      {
         errorMsg = Messages.EnterSerialPage_WrongSerial; 
      }
      
      // if the serial number isn't valid - return an error.
      if (errorMsg == null)
      {
        statusCode = ((RegistrationWizard) wizard).state.getSerialStatus(t.getText());
        // Status 0 means no error, 5, 7 and 8 map to their own messages, and any other code shows
        // the internal error message.
        switch(statusCode)
        {
          case 0:
            errorMsg = null;
            break;
          case 5:
            errorMsg = Messages.EnterSerialPage_InvalidSerial; 
            break;
          case 7:
            errorMsg = Messages.EnterSerialPage_ExistingSerial; 
            break;
          case 8:
            errorMsg = Messages.EnterSerialPage_MissingSerial; 
            break;
          default:
            errorMsg = Messages.EnterSerialPage_InternalError; 
        }
      }
    }

    // Focus returns to the serial field so the user can correct it.
    if (errorMsg != null)
    {
      setErrorMessage(errorMsg);
      t.setFocus();
      return false;
    }
    
    setErrorMessage(null);
    return true;
  }
  
  /**
   * Typing changes the serial length, which decides whether Next is enabled.
   */
  public void modifyText(ModifyEvent e)
  {
    wizard.getContainer().updateButtons();
  }
}
