package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.client.gateway.ILicenseWorkbenchAction;
import com.tormevo.sanctuary.client.ui.LicensingUiConstants;
import com.tormevo.sanctuary.client.ui.SanctUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * workbench action that shows a networked license warning
 *
 */
public class LicenseWarnDisableAction implements ILicenseWorkbenchAction {

	/**
	 * run action w/ parameters
	 * @param params {productName, minutes remaining, span, error message}
	 */
	public void runLicenseAction(Object[] params) {
		// Expects exactly {productName, remainingMinutes, span, errorMessage}. Any other length,
		// or a null array, does nothing.
		if (params == null || params.length != 4) {
			return;
		}
		try {
			int i = 0;
			Object productName = params[i++];
			Object remainingMinutes = params[i++];
			Object span = params[i++];
			Object errorMessage = params[i++];
			// A wrong type in any slot, such as remainingMinutes passed as an Integer rather than
			// a Long, drops the call silently.
			if (!(productName instanceof String) || !(remainingMinutes instanceof Long)
					|| !(errorMessage instanceof String) || !(span instanceof String)) {
				return;
			}
			runLicenseAction((String)productName, (Long)remainingMinutes,(String) span, (String)errorMessage);
		} catch (Exception e) {
			// failures are ignored
		}
	}
	/**
	 * show the warning in the status line, or in a dialog if no status line is available
	 */
	private void runLicenseAction(String productName, Long remainingMinutes, String span, String errorMessage)
	{
		// A null or empty product name is replaced by a constant label.
		final String name = productName != null && !productName.equals("") ? productName : LicensingUiConstants.BORLAND; //$NON-NLS-1$
		
		// Posted to the UI thread and not awaited, so the caller may be on any thread and returns
		// at once.
		Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						// The dialog is shown when there is no active window, no status line
						// manager, or any exception along the way.
						boolean fallback = false;
						try {
							IWorkbench wb = PlatformUI.getWorkbench();
							IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
							if (win != null) {											
								IStatusLineManager manager = getStatusLineManager(win);
								if (manager != null) {
									manager.setErrorMessage(
										LicensingUiConstants.NETWORKED_LICENSE_WARNING_MF.format(new Object[]{name,errorMessage}));
									manager.update(false);
								}
								else {
									fallback=true;
								}
							}
							else {
								fallback = true;
							}
						}
						catch (Exception e) {
							fallback = true;
						}
						if (fallback) {
							MessageDialog.openWarning(null, 
									LicensingUiConstants.NETWORKED_LICENSE_WARNING_TITLE,
									LicensingUiConstants.NETWORKED_LICENSE_WARNING_MF.format(new Object[]{name, errorMessage}));
						}
					}					
				}
		);			
	}	
	/**
	 * get status line manager
	 * @param window
	 * @return the window's status line manager, or null if it cannot be obtained
	 */
	private IStatusLineManager getStatusLineManager(IWorkbenchWindow window) {
		IStatusLineManager statusLine=null;
		try {   		   		                               
			// IWorkbenchWindow does not declare the getter, but the workbench's window class has
			// it public, hence reflection. A window without it gives null, and so the dialog.
			Method gslm = window.getClass().getMethod("getStatusLineManager"); //$NON-NLS-1$
			gslm.setAccessible(true);
			statusLine = (IStatusLineManager)gslm.invoke(window);
		} catch (NoSuchMethodException e) {
			SanctUiPlugin.debug(e);
		} catch (IllegalAccessException e) {
			SanctUiPlugin.debug(e);
		} catch (InvocationTargetException e) {
			SanctUiPlugin.debug(e);
		}
		return statusLine;

	}
}
