/*
 * Builds the workbench pulldown menu of licensing actions and rebuilds it when license state
 * changes. getMenu(Menu) creates a menu, and setMenu disposes any earlier one and attaches a
 * listener that refills the menu on showing while myOutdated is set. fillMenu always starts with
 * the license-selection item. It then either puts every model in one flat list or, when models
 * with lock type 1 sit beside models without it, splits them into two cascading submenus. The
 * first fillMenu call also registers a state-change listener once, through the shared mgr field,
 * so that later license events set myOutdated.
 */
package com.tormevo.sanctuary.client.ui.actions;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.InternalLicenseStateManager;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.NetworkedLicenseList;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.gateway.actions.ILicenseAction;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.gateway.util.SanctLicenseUtil;
import com.tormevo.sanctuary.client.gateway.visitors.BlsNetworkedLicenseFilter;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;
import com.tormevo.sanctuary.client.ui.WorkbenchUtil;
import com.tormevo.sanctuary.client.ui.licenseselection.LicenseSelectionUtil;
import com.tormevo.sanctuary.client.ui.lm.actions.RegisterSerialNumberAction;
import com.tormevo.sanctuary.client.ui.wizard.LicenseUIRequestor;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * pulldown action listing the licensing actions
 *
 */
public class LicensePulldownAction extends ActionDelegate implements IMenuCreator, IWorkbenchWindowPulldownDelegate2
{
	/**
	 * Set by init(IWorkbenchWindow), and read when the license-manager action runs, so init must
	 * come before that action is run.
	 */
	private IWorkbenchWindow activeWindow;
    /**
     * Stays null until the first fillMenu obtains it; while it is non-null no further state
     * listener is added.
     */
    private InternalLicenseStateManager mgr;
	/*
	 * @see IActionDelegate#init(IAction action)
	 */
	public void init(IAction action)
	{
	}

	/*
	 * @see IActionDelegate#dispose()
	 */
	public void dispose()
	{
		// Passing null only disposes the current menu; no new listener is attached.
		setMenu(null);
	}

	public Menu getMenu(Control parent)
	{
		// Only the Menu-parent overload builds a menu; a Control parent gets none.
		return null;
	}

	/*
	 * @see  IMenuCreator#getMenu(Menu parent)
	 */
	public Menu getMenu(Menu parent)
	{
		// Create Menu
		Menu menu = new Menu(parent);
		// The previous menu is disposed first, so at most one menu built here is held at a time.
		setMenu(menu);
		fillMenu(menu);
		return menu;
	}

	/*
	 * @see IActionDelegate#run(IAction action)
	 */
	public void run(IAction action)
	{
		return;
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction action, ISelection selection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}
	/**
	 * @see IWorkbenchWindowPulldownDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) 
	{
		this.activeWindow = window;
	}
	private void setMenu(Menu menu)
	{
		// avoid keeping references on menu	
		if (myMenu != null)
			myMenu.dispose();
		if (menu != null)
		{
			// Each new menu gets its own listener; rebuilding happens lazily, at the moment the
			// menu is shown, not when the state event arrives.
			menu.addMenuListener(new MenuAdapter() {
				public void menuShown(MenuEvent event) {
					if (myOutdated)
					{
						// The event's widget is the menu being shown, which can differ from the
						// local captured when the listener was added.
						Menu menu = (Menu)event.widget;
						MenuItem[] items = menu.getItems();
						for (int i = 0; i < items.length; i++) {
							// Every existing item is disposed before the refill, so the items are
							// replaced rather than added a second time.
							items[i].dispose();
						}						
						fillMenu(menu);
					}
				}
			});
		}
		myMenu = menu;
	}
	private ILicenseModel[] getModels(boolean userLocked) 
	{
        // Splits the controller's models into those whose key has lock type 1 (true) or any other
        // lock type (false); a null model array yields an empty array.
        ILicenseModel[] models = SanctLicenseController.getInstance().getModels();	
        List<ILicenseModel> result = new ArrayList<ILicenseModel>();
		for (int i = 0; models != null && i < models.length; i++) 
		{
			ILicenseModel model = models[i];
			if (userLocked)
			{
				if (model.getSlmKey().getLockType() == 1)
					result.add(model);
			}
			else
			{
				if (model.getSlmKey().getLockType() != 1)
					result.add(model);
			}
		}
		return result.toArray(new ILicenseModel[result.size()]);
	}
	private boolean separatePulldownForUserLocked()
	{
        // True only when both groups are non-empty: for example 2 of lock type 1 and 0 others
        // gives false, and 1 and 3 gives true.
        ILicenseModel[] models = SanctLicenseController.getInstance().getModels();	
        int userLockedCount = 0;
        int nonUserLockCount = 0;
		for (int i = 0; models != null && i < models.length; i++) 
		{
			ILicenseModel model = models[i];
			if (model.getSlmKey().getLockType() == 1)
				userLockedCount++;
			else 
				nonUserLockCount++;			
		}
		if (userLockedCount > 0 && nonUserLockCount > 0)
			return true;
		else
			return false;
	}
	private void fillMenu(Menu menu) 
	{
		// The license-selection item always comes first, whichever layout follows.
		ActionContributionItem licenseSelectionActionContributor = new ActionContributionItem(createLicenseSelectionAction());
		licenseSelectionActionContributor.fill(menu,-1);
		
		if (!separatePulldownForUserLocked())
		{		
            ILicenseModel[] models = SanctLicenseController.getInstance().getModels();	
        	// Flat layout: registered actions, a separator, the license-manager item, per-model
        	// entries, then the network items.
        	fillMenu(menu, models, true, true);
		}
		else
		{
			// Split layout: the license-manager item and the network items stay at top level,
			// outside both submenus.
			ActionContributionItem lmActionContributor = new ActionContributionItem(createLicenseManagerAction());
			if (BaseLicenseClient.isLmSupported())
				lmActionContributor.fill(menu, -1);
			addNetworkActions(menu);
			MenuItem userLockItem = new MenuItem(menu, SWT.CASCADE);
			String name = getRegisteredActionSetName();
		
			// An empty extension label falls back to the fixed message text.
			if (!("").equals(name))
				userLockItem.setText(name);
			else
				userLockItem.setText(Messages.LicensePulldownAction_JBUILDER);	
				
			Menu userLockMenu = new Menu(userLockItem);
			userLockItem.setMenu(userLockMenu);
			
			// Because the split layout requires both groups to be non-empty, this submenu always
			// has model entries; it also receives the registered actions.
			ILicenseModel[] userLockedModels = getModels(true);
			fillMenu(userLockMenu, userLockedModels, true, false);
			ILicenseModel[] nodeLockedModels = getModels(false);
			// Always true in this branch for the same reason; the check still keeps an empty
			// cascade from being created.
			if (nodeLockedModels.length > 0)
			{
				MenuItem nodeLockItem = new MenuItem(menu, SWT.CASCADE);
				nodeLockItem.setText(Messages.LicensePulldownAction_ADDITIONAL_PRODUCT);							
				Menu nodeLockMenu = new Menu(nodeLockItem);
				nodeLockItem.setMenu(nodeLockMenu);		
				fillMenu(nodeLockMenu, nodeLockedModels, false, false);
			}
		}
        if (mgr == null)
        {
        	// Registered once for the lifetime of this delegate; any state event marks the menu
        	// for a rebuild on its next showing.
        	mgr = SanctLicenseController.getInstance().getStateManager();
        	if (mgr != null)
        	{
	        	mgr.addListener(new InternalLicenseStateChangeListener()
	        	{
					public void stateChanged(int event)
					{
						myOutdated = true;
					}					
	        	});
        	}
        }			
	}
	private void fillMenu(Menu menu, ILicenseModel[] models, boolean addRegisteredActions, boolean addCommonActions)
	{
		// A separator follows the registered actions only when at least one was contributed, so an
		// empty extension point leaves no stray separator.
		if (addRegisteredActions)
		{	
			ILicenseAction[] actions = getRegisteredActions();
			for (ILicenseAction licenseAction : actions)
			{
				ActionContributionItem actionContributor = new ActionContributionItem(licenseAction);
				actionContributor.fill(menu,-1);
			}
			if (actions.length > 0)
			{
				Separator s = new Separator();
				s.fill(menu,-1);
			}
		}		
		if (addCommonActions)
		{
			ActionContributionItem lmActionContributor = new ActionContributionItem(createLicenseManagerAction());
			// The license-manager item is created every time but added only when the client
			// reports LM support.
			if (BaseLicenseClient.isLmSupported())
				lmActionContributor.fill(menu, -1);
		}
		for (int i = 0; models != null && i < models.length; i++) 
		{
			ILicenseModel model = models[i];
			ActionContributionItem regActionContributor = new ActionContributionItem(createRegistrationAction(model));
			regActionContributor.fill(menu,-1);
			// Each model gets a registration item, and an update item only when an updateable
			// license exists for its key.
			if (SanctLicenseUtil.updateableLicenseExists(model.getSlmKey()))
			{
				ActionContributionItem regUpdateActionContributor = new ActionContributionItem(createUpdateAction(model));
				regUpdateActionContributor.fill(menu,-1);
			}
		}
		
		if (addCommonActions)
		{
			addNetworkActions(menu);			
		}
	}
	private void addNetworkActions(Menu menu)
	{
		// Without license managers no network items are added at all.
		if (SanctLicenseController.getInstance().getManagers() == null)
			return;
		// Replaced on every call, so each menu build sees a freshly imported list.
		networkedLicenses = new NetworkedLicenseList(); 
		networkedLicenses.importBlsLicenses(true);
		if (networkedLicenses != null && networkedLicenses.blsLicenseExists())
		{
			ActionContributionItem checkoutActionContributor = new ActionContributionItem(createCheckoutLicenseAction());
			checkoutActionContributor.fill(menu,-1);
		}
		// check-in is offered when a borrowed network license has time left
		if (networkedLicenses != null && networkedLicenses.licenseExists(new IFilter()
		{
			// The object must first pass the BLS filter set to all licenses; a Product must also
			// have borrowed time left, while any other accepted object passes as is.
			public boolean accept(Object obj)
			{
				boolean accept = false;
				BlsNetworkedLicenseFilter filter = new BlsNetworkedLicenseFilter();
				filter.setAllLicenses(true);
				accept = filter.accept(obj);
				if (!accept) return accept;
				if (obj instanceof Product)
				{
					accept = ((Product)obj).getBorrowedMillisLeft() > 0;
				}
				return accept;					
			}
		}))
		{
			ActionContributionItem checkinActionContributor = new ActionContributionItem(createCheckinLicenseAction());
				checkinActionContributor.fill(menu,-1);
		}
	}
	private IAction createCheckinLicenseAction()
	{
		Action action = new Action()
		{
			/**
			 * @see IAction#run()
			 */
			public void run()
			{
				// Wizard kind 3 here and kind 2 in the checkout action are the only difference
				// between the two wizard launches.
				SanctuaryWizardFactory.showNewWizard(3);
			}
		};
		
		action.setText(Messages.LicensePulldownAction_CHECKIN_OFFLINE_ACTION);
		action.setToolTipText(Messages.LicensePulldownAction_CHECKIN_LICENSE_FOR_OFFLINE_USE);
		return action;
	}
	private IAction createCheckoutLicenseAction()
	{
		Action action = new Action()
		{
			/**
			 * @see IAction#run()
			 */
			public void run()
			{
				SanctuaryWizardFactory.showNewWizard(2);
			}
		};
		
		action.setText(Messages.LicensePulldownAction_CHECKOUT_OFFLINE_LICENSE);
		action.setToolTipText(Messages.LicensePulldownAction_CHECKOUT_LICENSE_FOR_OFFLINE_USE);
		return action;
	}
	
	private IAction createLicenseSelectionAction()
	{
		Action action = new Action()
		{
			/**
			 * @see IAction#run()
			 */
			public void run()
			{
				SanctuaryWizardFactory.launchLicenseSelectionDialog();
			}
		};
		// Enabled only if some registered client has product info whose product id can be
		// activated by many; the loop stops at the first match.
		boolean licSelEnabled = false;
		for (ILicenseable client : LicenseClientRegistry.getInstance().getAllClients())
		{
			if (client.getProductInfo() != null)
			{
				if (LicenseSelectionUtil.canBeActivatedByMany(client.getProductInfo().getProductId()))
				{
					licSelEnabled = true;
					break;
				}
			}
		}
		action.setEnabled(licSelEnabled);
		action.setText(Messages.LicenseSelectionAction_TITLE);
		action.setToolTipText(Messages.LicenseSelectionAction_TOOLTIP);
		return action;
	}
	
	/**
	 * create license manager action
	 * @return action
	 */
	private Action createLicenseManagerAction()
	{
		Action action = new Action()
		{
			/*
			 * @see IAction#run()
			 *
			 */
			public void run()
			{
				// Uses the window stored by init; a PartInitException from opening the view is
				// swallowed, so nothing is shown on failure.
				IWorkbenchPage page = activeWindow.getActivePage();
				try {
					page.showView("com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView");
				} catch (PartInitException e) { }
			}
		};
		action.setText(Messages.LicensePulldownAction_SHOW_LICENSING_INFORMATION);
		action.setToolTipText(Messages.LicensePulldownAction_lmTooltip);
		return action;
	}

	private static final MessageFormat MF_REG_TOOLTIP = new MessageFormat(Messages.LicensePulldownAction_regTooltip);

	private static final String WIZARD_TEXT = Messages.LicensePulldownAction_LICENSE_REGISTRATION;
	private static final String UPDATE_TEXT = Messages.LicensePulldownAction_LICENSE_UPDATES;
	private Menu myMenu;
	/*
	 * register action 
	 * @return action
	 */
	private Action createRegistrationAction(final ILicenseModel model)
	{
		Action action = new Action()
		{
			/*
			 * @see IAction#run()
			 *
			 */
			public void run()
			{
				// A new RegisterSerialNumberAction is built on every run for the model captured
				// when the menu was filled.
				RegisterSerialNumberAction action = new RegisterSerialNumberAction(SanctLicenseController.getInstance(), model);
				action.run();
			}
		};

		action.setText(WIZARD_TEXT);
		action.setToolTipText(Messages.LicensePulldownAction_REGISTER_YOUR_LICENSE);
		return action;
	}	
	private Action createUpdateAction(final ILicenseModel model)
	{
		Action action = new Action()
		{
			public void run()
			{
				// The manager is looked up at run time from the model's key; if none is found, a
				// warning dialog is shown instead of an update request.
				SanctLicenseManager manager = SanctLicenseController.getInstance().getManager(model.getSlmKey());
				if (manager != null)
				{
			        ILicenseRequestorEventHandler handler = LicenseStateChangeManager.getInstance().getGlobalLicenseRequestHandler();
					final LicenseUIRequestor requestor = new LicenseUIRequestor();
			        requestor.globalUpdateLicense(-1, -1, -1, manager.getRootDir(), manager.getDefaultDir(), null, true, model.getSlmKey(), handler, true);
				}
				else
				{
					MessageDialog.openWarning(
						WorkbenchUtil.getActiveShell(),
						WARNING_INVALID_LICENSE_TITLE, WARNING_INVALID_LICENSE_MESSAGE);		
				}
			}
		};
		action.setText(UPDATE_TEXT);
		action.setToolTipText(Messages.LicensePulldownAction_SEARCH_FOR_UPDATES);
		return action;
	}
	
	/**
	 * collect the actions contributed to the licensing action sets extension point
	 * @return contributed actions
	 */
	private static ILicenseAction[] getRegisteredActions()
	{
		// Reads every configuration element of the licensing action-sets extension point,
		// instantiates its class attribute and uses the name attribute as both text and tooltip.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = 	
			registry.getConfigurationElementsFor("com.tormevo.sanctuary.client.ui.LicensingActionSets");

		List<ILicenseAction> actionList = new ArrayList<ILicenseAction>(5);
		for (int i=0; i < configurationElements.length; i++) {
			IConfigurationElement element = configurationElements[i];
			
			ILicenseAction action;
			try {
				action = (ILicenseAction) element.createExecutableExtension("class") ;
				action.setText(element.getAttribute("name"));
				action.setToolTipText(element.getAttribute("name"));
				actionList.add(action);
			} catch (CoreException ex) {
				// An element whose class cannot be created is logged and skipped, so the remaining
				// contributions still appear.
				SanctGatewayPlugin.debug(ex);
			} 										
		}
		return actionList.toArray(new ILicenseAction[actionList.size()]);
	}

	private static String getRegisteredActionSetName()
	{
		// Takes the label of the extension that owns the first configuration element; without
		// elements or such a parent, the default menu text is returned.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configurationElements = 	
			registry.getConfigurationElementsFor("com.tormevo.sanctuary.client.ui.LicensingActionSets");
		if (configurationElements.length > 0)
		{
			IConfigurationElement element = configurationElements[0];
			Object parent = element.getParent();
			if (parent instanceof IExtension)
			{
				IExtension ext = (IExtension)parent;
				return ext.getLabel();
			}
		}
		return Messages.LicensePulldownAction_TORMEVO_LICENSING_DEFAULT_MENU;
	}
	/**
	 * Starts true, so the first showing after setMenu rebuilds the menu; the state listener sets
	 * it true again.
	 */
	private boolean myOutdated = true;
	private NetworkedLicenseList networkedLicenses;
	private static final String WARNING_INVALID_LICENSE_TITLE = Messages.LicensePulldownAction_NO_AVAILABLE_LICENSE;
	private static final String WARNING_INVALID_LICENSE_MESSAGE = Messages.LicensePulldownAction_NO_UPDATES_AVAILABLE;
}
