package com.tormevo.sanctuary.client.ui.wizard.checkin;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;
import com.tormevo.sanctuary.client.ui.wizard.CheckinWizard;
import com.tormevo.sanctuary.client.ui.wizard.NetworkedLicenseWizardPage;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * First check-in page: one checkbox per license, from a supplied list or from licenses with
 * borrowed time left.
 */
public class CheckinWelcomePage extends NetworkedLicenseWizardPage {
	final static String pageTitle = Messages.CheckinWelcomePage_welcomeCheckinTitle;
	final static String pageDesc = Messages.CheckinWelcomePage_select_current_offline;
	final static String pageMsg = Messages.CheckinWelcomePage_welcomeCheckinPageMsg;
	final static String productMsgOne = Messages.CheckinWelcomePage_welcomeCheckinChoiceText2;
	final static String productMsgMulti = Messages.CheckinWelcomePage_welcomCheckinChoiceText3;
	final static String lblSelectionGroup = Messages.CheckinWelcomePage_welcomeCheckinChoiceText4;
	final static String SELECTED_FOR_CHECKIN = "sfci"; //$NON-NLS-1$
	
	// Listed line buttons
	protected Button buttons[];

	// In some cases UI has to prepopulate the checkin lines, so we allow
	// external routines to plug in the list.
	private Collection<Product> licSelectionList;
	
	
	public CheckinWelcomePage(IWorkbench workbench) {
		super(Messages.CheckinWelcomePage_welcome_page,workbench);
		setTitle(pageTitle);
		setDescription(pageDesc);
	}
	
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) setFocus();
	}
	
	/**
	 * Empty hook so subclasses can react to the page being shown.
	 */
	protected void setFocus()
	{ /* keep this call open so extending classes can build off of it */ }
	
	public void createContents(Composite parent) 
	{
		// Compute a width for the labels that makes them line up nicely.
		int maxWidth = convertWidthInCharsToPixels(80);
		
		// Display an explanatory message
		createMessage(parent,pageMsg,1,maxWidth);

		// licSelectionList has effect only if set before createContents runs; later changes do not
		// rebuild the checkboxes.
		NetworkedLicenseList infos = new NetworkedLicenseList();
		if ( licSelectionList != null )
			infos.addLicenseSelectionList( licSelectionList );
		else
		{
			// Only licenses with borrowed time left appear in the Check In list
			infos.importBlsLicenses(true);
			infos.applySelectionFilter(new IFilter() {
				public boolean accept(Object obj) {
					if (!(obj instanceof Product))
						return false;
		
					Product info = (Product) obj;
					// Zero or negative remaining borrowed time excludes the product.
					if (info == null || info.getBorrowedMillisLeft() <= 0)
						return false;
		
					return true;
				}
			});
		}
		Composite c = this.createComposite(parent, 1, 2, true);
		// The plural text is used only for more than one license; zero or one uses the single
		// form.
		String prdMsg = (infos.size()>1)?productMsgMulti:productMsgOne;
		// This version creates checkbox lines
		buttons = this.createLicensedCheckBoxGroup(c, maxWidth, lblSelectionGroup, prdMsg, infos);
	}

	/**
	 * The review page rebuilds its labels itself when it becomes visible.
	 */
	public IWizardPage getNextPage()
	{
		((CheckinWizard)wizard).ciReviewPage.getControl().setFocus();
		return ((CheckinWizard)wizard).ciReviewPage;
	}
	
	/**
	 * Gets the previous page; this is the first page, so there is none.
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}

	public boolean canFlipToNextPage() 
	{
		return isSelectionMade();
	}
	
	/**
	 * Returns true at the first ticked box. Before createContents, buttons is null and this
	 * returns false.
	 */
	private boolean isSelectionMade()
	{
		if ( buttons != null )
		{
			for (int i = 0; i < buttons.length; i++) 
			{
				Button b = buttons[i];
				if (b.getSelection()) 
				{
					return true;
				}
			}
		}
		return false;
	}

	public void removeListeners()
	{
		// Removes the listeners from this page's buttons
		super.removeListeners( buttons );
	}
	
	/**
	 * Gets the licSelectionList.
	 * 
	 * @return Returns a Collection of Product objects. If no object set then returns null.
	 */
	public Collection<Product> getLicSelectionList() {
		return licSelectionList;
	}

	/**
	 * Sets the licSelectionList.
	 * 
	 * @param licSelectionList The licSelectionList to set.
	 */
	public void setLicSelectionList(Collection<Product> licSelectionList) {
		this.licSelectionList = licSelectionList;
	}
}
