package com.tormevo.sanctuary.client.ui.wizard;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard page that lists networked licenses as check boxes. It refreshes the wizard buttons
 * whenever a box is toggled.
 */
public class NetworkedLicenseWizardPage extends SanctuaryWizardBasePage implements Listener 
{
	
	public NetworkedLicenseWizardPage(String pagename, IWorkbench workbench)
	{
	   super(pagename, workbench);
	}

	@Override
	public void createContents(Composite parent) { }
	
	/**
	* Creates a list of checkboxes within the page for all the product information
	*/
	public Button[] createLicensedCheckBoxGroup(Composite parent, int maxWidth, String message, String groupLabel, NetworkedLicenseList infos, Listener orListener)
	{
		// infos must not be null; one label and one check box are built for each entry.
		int len = infos.size();
		
		createMessage(parent, message, 1, maxWidth);
		
		// Build "product sku (server:port)" labels
		StringBuffer buffer = new StringBuffer();
		String[] names = new String[len];
		for(int i = 0; i < len; i++)
		{
			// One buffer is cleared and reused for every label; each label is copied out with
			// toString before the next pass.
			buffer.delete(0, buffer.length());
            Product info = infos.get(i);
            StringBuffer name = buffer.append(info.getProductIdLabel()).append(" ").append(info.getSkuLabel());
			name.append(" (").append(info.getCustomAttributeValue("sip")).append(":").append(info.getCustomAttributeValue("sprt")).append(")");  //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			names[i] = name.toString();
		}
	
		// createLicenseReviewLabels later reads each button's data as a Product, so the buttons
		// must carry those entries.
		Button[] buttons = createCheckBoxGroup( parent, groupLabel, 1, names, null, infos);
		
		// With no listener given, this page handles the selections. Removal must later use the
		// same listener: the one-argument removeListeners for this page, the two-argument one
		// otherwise.
		if(orListener != null)
			addListener(buttons, orListener);
		else
			addListener(buttons, this);
		
		return buttons;
	}
	
	/**
	* Creates a list of checkboxes within the page for all the product information
	* including the listener to be able to control enablement of the next button and the
	* like. This method setups the listeners to prevent repeating the same code over and
	* over again.
	* This method created network supplied product information only.
	*/
	public Button[] createLicensedCheckBoxGroup(Composite parent, int maxWidth, String message, String groupLabel, NetworkedLicenseList infos)
	{
		return createLicensedCheckBoxGroup(parent, maxWidth, message, groupLabel, infos, null);
	}

	/**
	 * This method is used to display a list of checked items and adds each
	 * checked product to the given list, if any.
	 */
	public Composite createLicenseReviewLabels(Composite parent, Button[] buttons, String reviewMsg, Font f, int maxWidth, NetworkedLicenseList snll)
	{
		Composite reviewCmp = createComposite(parent, 1, 1, false);
		Label lbl = null;
		
		if(reviewMsg != null)
			createWrappingLabel(reviewCmp, reviewMsg, 1, maxWidth);
		
		// A null button array just gives an empty review area.
		for(int i = 0; buttons != null && i < buttons.length; i++)
		{
			Button b = buttons[i];
			Product pi = (Product)b.getData();
			if(pi != null && b.getSelection())
			{
			    // Only checked boxes that carry a Product are added to the list and shown.
			    if(snll != null)
			        snll.addNetworkedConcurrentLicense(pi, null);

			    StringBuffer name = new StringBuffer("  ").append(pi.getProductIdLabel()).append("-").append(pi.getSkuLabel());  //$NON-NLS-2$ //$NON-NLS-1$
			    name.append(" (").append(pi.getCustomAttributeValue("sip")).append(":").append(pi.getCustomAttributeValue("sprt")).append(")"); //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
				lbl = createWrappingLabel(reviewCmp, name.toString(), 1, maxWidth);
				lbl.setFont(f);
			}
		}
		// Both ancestors are laid out again so the labels just added are sized and become visible.
		reviewCmp.getParent().layout();
		parent.getParent().layout();
		return reviewCmp;
	}
	
	private void addListener(Button[] buttons, Listener listener)
	{
		if(buttons != null)
		{
			for(int i = 0; i < buttons.length; i++)
			{
				Button b = buttons[i];
				b.addListener(SWT.Selection, listener);
			}
		}
	}
	
	public void removeListeners(Button[] buttons)
	{
		if(buttons != null)
		{
			for(int i = 0; i < buttons.length; i++)
			{
				Button b = buttons[i];
				b.removeListener(SWT.Selection, this);
			}
		}
	}
	
	public void removeListeners(Button[] buttons, Listener orListener)
	{
		if(buttons != null)
		{
			for(int i = 0; i < buttons.length; i++)
			{
				Button b = buttons[i];
				if(orListener != null)
					b.removeListener(SWT.Selection, orListener);
			}
		}
	}
	
	public void handleEvent(Event event)
	{
		switch(event.type)
		{
			case SWT.Selection:
			{
				// Any toggle makes the wizard re-check whether Next and Finish are enabled.
				getWizard().getContainer().updateButtons();				
			}
			break;
		}
	}
}
