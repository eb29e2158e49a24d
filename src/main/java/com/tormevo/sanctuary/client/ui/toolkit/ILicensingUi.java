package com.tormevo.sanctuary.client.ui.toolkit;

import com.tormevo.sanctuary.client.ILicenseable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * This interface is used to create user interface controls for both JFace and SWT.
 * </p>
 * 
 */
public interface ILicensingUi {
    /**
     * This method returns an SWT <code>Composite</code> intended for use when no product
     * licenses are activated.
     */
    Composite newUnlicensedComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId);
    
    /**
     * This method returns an SWT <code>Composite</code> intended for use when trial
     * product licenses are activated.
     */
    Composite newTrialComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId);

    
    /**
     * This method returns an SWT <code>Composite</code> intended for use with term
     * product licenses.
     */
    Composite newTermComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId);

    /**
     * This method returns an SWT <code>Composite</code> intended for use when a naggy
     * dialog needs to be brought up.
     */
    Composite newNaggyComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId);

    /**
     * Create a yes/no <code>MessageDialog</code>.
     */
    MessageDialog newYesNoDialog(Shell parent, String product, String unlicensedMessage);

    /**
     * Create a warning <code>MessageDialog</code>.
     */
    MessageDialog newWarningDialog(Shell parent, String product, String trialLicenseMessage);

    /**
     * Create a <code>MessageDialog</code> to aquire a product license.
     */
    MessageDialog newAquireLicenseDialog(Shell parent, String product);
    
    
    /**
     * Create a <code>MessageDialog</code> warning the user that views will be closed.
     */
    MessageDialog newCloseViewsWarningDialog(Shell parent, String product);

    /**
     * Releases whatever this implementation created. LicensingToolkit calls it only if a factory
     * method has already created the instance, so it must handle any mix of earlier calls.
     */
    void dispose();
}
