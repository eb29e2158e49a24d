/*
 * Front for the licensing composites and dialogs. Each factory method creates a LicensingUiImpl
 * for the stored Display on first use and delegates to it, so calls on one toolkit share a single
 * implementation. launchBrowser is static and independent of that state: it opens a URL in the
 * workbench's internal browser when one is available, otherwise in the external one.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.ui.internal.toolkit.LicensingUiImpl;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * <p>
 * <b>LicenseToolkit</b> is a factory for creating user interface controls that are to be
 * used for both JFace and SWT.
 * </p>
 * 
 */
public class LicensingToolkit {
	/**
	 * Read once when the class initializes; used as both the name and the tooltip of the internal
	 * browser.
	 */
	private static final String WEB_REGISTRATION_DESC = Messages.LicensingToolkit_TORMEVO_WEB_REGISTRATION;
	private Display d;
	/**
	 * Null until the first factory call; dispose skips it while it is still null.
	 */
	private ILicensingUi ui;
	/**
	 * Fixed id passed to createBrowser, so repeated launches address the browser registered under
	 * it.
	 */
	public static final String BROWSER_ID = "com.tormevo.license.browser"; //$NON-NLS-1$
	
	/**
	 * Only stores the display; no UI object exists until a factory method runs.
	 */
	public LicensingToolkit(Display d) {
		this.d = d;
	}
	
	public Composite newUnlicensedComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newUnlicensedComposite(parent, composite, style, client, productId, skuId);
	}

	public Composite newTrialComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newTrialComposite(parent, composite, style, client, productId, skuId);
	}

	public Composite newTermComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newTermComposite(parent, composite, style, client, productId, skuId);
	}

	public Composite newNaggyComposite(IToolkit parent, Composite composite, int style, ILicenseable client, int productId, int skuId) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newNaggyComposite(parent, composite, style, client, productId, skuId);
	}

	public MessageDialog newYesNoDialog(Shell parent, String product,
			String unlicensedMessage) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newYesNoDialog(parent, product, unlicensedMessage);
	}

    /**
     * Builds the dialog through ui.newWarningDialog, passing warning as its message.
     */
    public MessageDialog newWarningDialog(Shell parent, String product, String warning) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
        return ui.newWarningDialog(parent, product, warning);
    }
    
	public MessageDialog newAquireLicenseDialog(Shell parent, String product) {
		if (ui == null) {
			ui = new LicensingUiImpl(d);
		}
		return ui.newAquireLicenseDialog(parent, product);
	}

	/**
	 * Any Throwable, such as a MalformedURLException from new URL, is swallowed, so a failed
	 * launch returns silently without opening anything.
	 */
	public static void launchBrowser(final String url) {
        try {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench.getBrowserSupport().isInternalWebBrowserAvailable()) {
                workbench.getBrowserSupport().createBrowser(IWorkbenchBrowserSupport.AS_EDITOR, BROWSER_ID, WEB_REGISTRATION_DESC, WEB_REGISTRATION_DESC).openURL(new URL(url));
            }
            else {
                IWebBrowser browser = workbench.getBrowserSupport().getExternalBrowser();
                browser.openURL(new URL(url));
            }
        }
        catch (Throwable t) {
        }
	}
	
	/**
	 * Releases only the delegate; the constructor's Display is left alone, and ui still refers to
	 * the disposed delegate.
	 */
	public void dispose() {
		if (ui != null) {
			ui.dispose();
		}
	}
}
