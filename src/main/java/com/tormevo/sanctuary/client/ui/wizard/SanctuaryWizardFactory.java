package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;
import com.tormevo.sanctuary.client.ui.licenseselection.LicenseSelectionDialog;

import java.io.File;
import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Builds and opens the licensing wizards by numeric type. All members are static, so every caller
 * shares the same state.
 */
public class SanctuaryWizardFactory
{
  /**
   * These are the only type ids that newWizard handles. Any other value leaves the wizard null,
   * and that null is passed on as-is.
   */
  public static final int
    WIZARD_TYPE_CHECKOUT = 2,
    WIZARD_TYPE_CHECKIN = 3,
    WIZARD_TYPE_AQUIRE = 4,
    WIZARD_TYPE_RELEASE = 5,
    WIZARD_TYPE_REGISTRATION = 6;

  public static final int REGISTRATION_WIZARD_PARAM_LEN = 8;
  
  /**
   * This flag is static and shared process-wide. It stays set until someone calls
   * setRestartRequired(false).
   */
  private static boolean restartRequired = false;
  
  public static boolean isRestartRequired()
  {
    return restartRequired;
  }
  
  public static void setRestartRequired(boolean restartRequired)
  {
    SanctuaryWizardFactory.restartRequired = restartRequired;
  }
  
  /**
   * Create and display a new wizard.
   *
   * @param type
   */
  public static void showNewWizard(int type, Object[] params)
  {
    // The wizard is created and initialised on the calling thread. Only the dialog launch moves to
    // the UI thread.
    SanctuaryWizard wizard = newWizard(type, params);
    launchWizard(wizard);
  }

  /**
   * Create and display a new wizard.
   *
   * @param type
   */
  public static void showNewWizard(int type)
  {
    showNewWizard(type, null);
  }

  /**
   * Create and display a new wizard for operations that need to run
   * before any other plugin operations kick off.
   *
   * @param type
   */
  public static void showNewBlockingWizard(int type, Object[] params)
  {
    SanctuaryWizard wizard = newWizard(type, params);
    launchBlockingWizard(wizard);
  }

  /**
   * Create and display a new wizard for operations that need to run
   * before any other plugin operations kick off.
   *
   * @param type
   */
  public static void showNewBlockingWizard(int type)
  {
    showNewBlockingWizard(type, null);
  }

  /**
   * Create a new wizard.
   *
   * @param type
   *          int ID for what wizard to create
   * @return SanctuaryWizard
   */
  private static SanctuaryWizard newWizard(int type, Object[] params)
  {
    SanctuaryWizard wizard = null;

    try
    {
      switch (type)
      {
      case WIZARD_TYPE_CHECKOUT:
        wizard = new CheckoutWizard();
        ((CheckoutWizard) wizard).init();
        break;
      case WIZARD_TYPE_CHECKIN:
        wizard = new CheckinWizard();
        ((CheckinWizard) wizard).init();
        break;
      case WIZARD_TYPE_AQUIRE:
        // With the product id and SKU given, the wizard lists only that product's licenses.
        wizard = (params == null) ? new AquireLicenseWizard()
            : new AquireLicenseWizard(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue());
        ((AquireLicenseWizard) wizard).init();
        break;
      case WIZARD_TYPE_RELEASE:
        wizard = new ReleaseLicenseWizard();
        ((ReleaseLicenseWizard) wizard).init();
        break;
      case WIZARD_TYPE_REGISTRATION:
        wizard = new RegistrationWizard();
        // Registration takes eight positional parameters in a fixed order: caller id, SKU, root
        // dir, default dir, register-only flag, serial numbers, key, handler. Entries beyond the
        // eighth are ignored.
        if (params == null || params.length < REGISTRATION_WIZARD_PARAM_LEN)
          throw new IllegalArgumentException();
        int i = 0;
        Object callerIdObj = params[i++];
        if (callerIdObj == null || !(callerIdObj instanceof Integer))
          throw new IllegalArgumentException();
        
        // The first five entries must be non-null and of the stated type. The last three may be
        // null, but when present they must match their type.
        Object callerSkuObj = params[i++];
        if (callerSkuObj == null || !(callerSkuObj instanceof Integer))
          throw new IllegalArgumentException();
        
        Object callerRootDirObj = params[i++];
        if (callerRootDirObj == null || !(callerRootDirObj instanceof File))
          throw new IllegalArgumentException();
        
        Object defaultDirObj = params[i++];
        if (defaultDirObj == null || !(defaultDirObj instanceof File))
          throw new IllegalArgumentException();
        
        Object regOnlyObj = params[i++];
        if (regOnlyObj == null || !(regOnlyObj instanceof Boolean))
          throw new IllegalArgumentException();
        
        Object snObj = params[i++];
        if (snObj != null && !(snObj instanceof SerialNumber[]))
          throw new IllegalArgumentException();
        
        Object keyObj = params[i++];
        if (keyObj != null && !(keyObj instanceof SlmKey))
          throw new IllegalArgumentException();
        
        Object handlerObj = params[i++];
        if (handlerObj != null && !(handlerObj instanceof ILicenseRequestorEventHandler))
          throw new IllegalArgumentException();
        
        // Unboxing cannot meet null here because the checks above reject null for these entries.
        int callerId = (Integer) callerIdObj;
        int callerSku = (Integer) callerSkuObj;
        File callerRootDir = (File) callerRootDirObj;
        File defaultDir = (File) defaultDirObj;
        boolean registerOnly = (Boolean) regOnlyObj;
        SerialNumber[] sn = (SerialNumber[]) snObj;
        SlmKey key = (SlmKey) keyObj;
        ILicenseRequestorEventHandler handler = 
          (ILicenseRequestorEventHandler) handlerObj;
        
        ((RegistrationWizard) wizard).init(callerId, callerSku, 
            callerRootDir, defaultDir, registerOnly, sn, key, handler);
        
        break;
      }
    }
    catch (Exception ex)
    {
      // Any failure, whether a check above or an exception from init, is logged here. It is then
      // rethrown as a bare IllegalArgumentException, so the original cause survives only in the
      // log.
      SanctUiPlugin.error("Error occurred while creating wizard", ex); //$NON-NLS-1$
      throw new IllegalArgumentException();
    }

    return wizard;
  }

  /**
   * Launch a wizard that runs synchronously on the UI thread so that
   * all other operations are blocked until it closes.
   * 
   * @param wizard
   */
  private static void launchBlockingWizard(final SanctuaryWizard wizard)
  {
    // syncExec holds the calling thread until the action has run on the UI thread. That is why
    // this variant blocks other work.
    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        launchWizardAction(wizard).run();
      }
    });
  }

  /**
   * Launch a wizard that runs asynchronously so that operations other
   * than the wizard's can progress in parallel while it is open
   * 
   * @param wizard
   */
  private static void launchWizard(final SanctuaryWizard wizard)
  {
    // asyncExec only queues the launch and returns at once. The dialog opens on a later pass of
    // the UI event loop.
    Display.getDefault().asyncExec(new Runnable()
    {
      public void run()
      {
        launchWizardAction(wizard).run();
      }
    });
  }

  /**
   * Return an Action that launches a wizard dialog
   * 
   * @param wizard
   */
  private static Action launchWizardAction(final SanctuaryWizard wizard)
  {
    return new Action("Embarcadero Licensing Refresh") //$NON-NLS-1$
        {
          @Override
          public void run()
          {
            // The parent shell is looked up when the action runs, not when it is built. The dialog
            // attaches to whichever shell is active at that moment.
            WizardDialog d = new SanctuaryWizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);

            try
            {
              d.create();
              d.open();
            }
            catch (Exception ex)
            {
              // Errors while creating or opening the dialog are only logged at debug level. They
              // never reach the caller.
              SanctUiPlugin.debug(ex);
            }
          }
        };
  }

  /**
   * Create and display a 'License Selection' dialog.
   */
  public static void launchLicenseSelectionDialog()
  {
    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        launchLicenseSelectionAction().run();
      }
    });
  }
  
  /**
   * Return an Action that creates and opens a LicenseSelectionDialog.
   * @return Action
   */
  public static Action launchLicenseSelectionAction()
  {
    return new Action("Show License Selection") //$NON-NLS-1$
        {
          @Override
          public void run()
          {
            // The active shell is read at run time, as in launchWizardAction.
            Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            LicenseSelectionDialog d = new LicenseSelectionDialog(shell, true);
            d.init(SanctLicenseController.getInstance());
            d.open();
          }
        };
  }

  /**
   * Launch the CheckinWizard in the context of an Action, with the 
   * given Collection of licenses preselected as the licenses to
   * check in.
   * @param licSelectionList Collection
   * @return int value returned from dialog constructed by wizard on disposal
   */
  public static int launchCheckinWizard(Collection<Product> licSelectionList)
  {
    //Need to launch a checkin wizard for the given list of
    //licenses to return.  Having a reference to the dialog
    //in advance allows us to get a return value from it
    final CheckinWizard wizard = new CheckinWizard();
    wizard.init();
    wizard.setLicSelectionList(licSelectionList);
    // The dialog is built on the UI thread, which the active shell lookup needs. Keeping the
    // reference lets its return code be read after syncExec returns.
    final WizardDialog[] d = new WizardDialog[1];

    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        d[0] = new SanctuaryWizardDialog(PlatformUI.getWorkbench().getDisplay()
            .getActiveShell(), wizard);
        launchCheckinWizardAction(d[0]).run();
      }
    });
    
    // The caller reads this only after syncExec has returned. It reflects how the dialog closed
    // when open() blocks until close.
    return d[0].getReturnCode();
  }
  
  public static Action launchCheckinWizardAction(final WizardDialog d)
  {
    return new Action("Show Checkin Wizard") //$NON-NLS-1$
    {
      @Override
      public void run()
      {
        // Unlike launchWizardAction, exceptions from create or open are not caught here. They
        // propagate to whoever runs the action.
        d.create();
        d.open();
      }
    };
  }
  
  public SanctuaryWizardFactory()
  {
  }
}
