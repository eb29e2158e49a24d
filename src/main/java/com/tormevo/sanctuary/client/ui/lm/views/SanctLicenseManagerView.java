/*
 * Presents license data in an Eclipse view, with a tree of license models, key sets and keys on
 * one side of a sash and a two-column table of the selected key's details on the other.
 * createPartControl refreshes the singleton controller, builds the widgets and registers a
 * connector with every license-state listener so that license changes can refresh this UI. It then
 * builds the toolbar and context-menu actions. Each tree selection runs treeItemSelectAction,
 * which enables or disables actions by the selection's category and then fills or clears the
 * detail table. Resizing the parent re-orients the sash, and the save state comes from the
 * connector's doSave flag, read through the ISaveablePart2 methods.
 */
package com.tormevo.sanctuary.client.ui.lm.views;

import com.tormevo.sanctuary.client.gateway.BaseLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ISanctLicenseSaveProvider;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.LmEventHandler;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.IModelElement;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.lm.actions.FilterElementsNotForActiveProductAction;
import com.tormevo.sanctuary.client.ui.lm.actions.LaunchAddSerialNumberDialogAction;
import com.tormevo.sanctuary.client.ui.lm.actions.LaunchImportLicenseDialogAction;
import com.tormevo.sanctuary.client.ui.lm.actions.RefreshUiAction;
import com.tormevo.sanctuary.client.ui.lm.actions.RegisterSerialNumberUiAction;
import com.tormevo.sanctuary.client.ui.lm.actions.RemoveAllSerialNumbersUiAction;
import com.tormevo.sanctuary.client.ui.lm.actions.RemoveSerialNumberUiAction;
import com.tormevo.sanctuary.client.ui.lm.actions.SaveUiAction;
import com.tormevo.sanctuary.client.ui.providers.WorkbenchContentProvider;
import com.tormevo.sanctuary.client.ui.providers.WorkbenchLabelProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts as the save provider the actions receive as "this": enableSave and disableSave switch the
 * save action, while the workbench polls isDirty and isSaveOnCloseNeeded.
 */
public class SanctLicenseManagerView extends ViewPart implements ISanctLicenseSaveProvider, ISaveablePart2 {

	/**
	 * Its input is the controller's ILicenseModel array, and it is also the view site's selection
	 * provider, so the actions read their selection from it.
	 */
	private TreeViewer licenseTree;
	
	/**
	 * Column 0 holds a localized label and column 1 the matching value, one row per shown
	 * property.
	 */
	private TableViewer licenseInfo;
	
	/**
	 * Created once by addConnector from the tree and controller, then added to every license-state
	 * listener; its doSave flag drives shouldSave.
	 */
	private SanctLicenseManagerUiConnector connector;
	
	private FilterElementsNotForActiveProductAction filterAction;
	
	private LaunchAddSerialNumberDialogAction addSerialNumberAction;
	
	private RemoveSerialNumberUiAction removeSerialNumberUiAction;
	
	private RemoveAllSerialNumbersUiAction removeAllSerialNumbersUiAction;
	
	private LaunchImportLicenseDialogAction importLicenseAction;
	
	private SaveUiAction saveUiAction;
	
	private RefreshUiAction refreshUiAction;
	
	private RegisterSerialNumberUiAction registerSerialNumberUiAction;
		
	/**
	 * Runs on every tree selection change; it is built by createActions before hookActions
	 * attaches the listener.
	 */
	private Action treeItemSelectAction;
	
	/**
	 * Singleton set at the start of createPartControl; updateActions and every action constructor
	 * read it.
	 */
	private SanctLicenseController controller;
	
	// sashform fields
	private Composite fParent;
	private SashForm fSashForm;
	/**
	 * Nothing in this class changes it, so computeOrientation always takes the size-based branch.
	 */
	private int fOrientation = VIEW_ORIENTATION_AUTOMATIC;
	/**
	 * Orientation last applied by setOrientation; setLicenseMgrColumns reads it to choose the grid
	 * column count.
	 */
	private int fCurrentOrientation;
	
	/**
	 * setOrientation only tests for HORIZONTAL, so any other value gives a vertical sash.
	 */
	private static final int VIEW_ORIENTATION_VERTICAL = 0;
	private static final int VIEW_ORIENTATION_HORIZONTAL = 1;
	private static final int VIEW_ORIENTATION_AUTOMATIC = 2;
	
	/**
	 * Shown as the content description while the controller has no models.
	 */
	private static final String DISABLED = Messages.SanctLicenseManagerView_VIEW_DISABLED;
	
	@Override
	public void createPartControl(final Composite parent) {
		// Kept so that computeOrientation and setOrientation can read the parent's size and layout
		// on later resizes.
		fParent = parent;
		// Resizes can arrive before the sash exists; setOrientation returns early in that case.
		addResizeListener(parent);

		// Zero margins let the sash fill the view; numColumns is changed later by
		// setLicenseMgrColumns.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		parent.setLayout( gridLayout );
		controller = SanctLicenseController.getInstance();
				
		// Startup events from the controller reveal the hidden sash and refresh the view.
		controller.addEventHandler(new InternalLmEventHandler());
		
		// Refreshing before getModels gives the tree the current models rather than stale ones.
		controller.refreshAll();
		ILicenseModel[] models = controller.getModels();
		// A null or empty array shows the disabled description.
		updateTitle((models != null && models.length > 0));
		
		// Order matters: the tree must exist before addConnector builds the connector from it, and
		// the connector must exist before createActions hands it to the refresh action.
		// createToolbar calls updateActions, which uses every action field, so it must come after
		// createActions.
		fSashForm = createLicenseSashForm(parent, models);
		addConnector();
		createActions();
		hookActions();
		createToolbar();
		createContextMenu();
		contributeToActionBars();	
	}
	
	protected void contributeToActionBars() {
		IActionBars actionBars = getViewSite().getActionBars();
		contributeGlobalActionHandler(actionBars);
	}

	/**
	 * Routes the workbench's global Refresh command to refreshUiAction while this view is active.
	 */
	protected void contributeGlobalActionHandler(IActionBars actionBars) {
		actionBars.setGlobalActionHandler(
				ActionFactory.REFRESH.getId(),
				refreshUiAction);
	}
	
	private void updateTitle( boolean active ) {
		if (!active) {
			setContentDescription(DISABLED);
		} else {
			// An empty description removes any disabled text shown earlier.
			setContentDescription(""); //$NON-NLS-1$
		}
	}
	
	/**
	 * Assigns fSashForm itself and also returns it; the caller stores the same instance again.
	 */
	private SashForm createLicenseSashForm(final Composite parent, ILicenseModel[] models) {
		fSashForm = new SashForm( parent, SWT.HORIZONTAL );
		GridData gd = new GridData( GridData.FILL_BOTH );
		fSashForm.setLayoutData( gd );
		
		// don't even show the license controls if they are blank.
		if (models == null || models.length == 0) {
			// Hidden rather than left out, so handleStartup can make it visible later without
			// rebuilding anything.
			fSashForm.setVisible(false);
		}
		
		/* tree drawn here */
		ViewForm leftSide = new ViewForm(fSashForm, SWT.NONE);
		PageBook pbook = new PageBook(leftSide, SWT.NONE);
		Composite topLeft = new Composite(leftSide, SWT.NONE);
		// Reports a 1x1 size and positions no children, so the top-left slot of the ViewForm takes
		// almost no space.
		topLeft.setLayout(new Layout() {
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				return new Point(1, 1);
			}
			protected void layout(Composite composite, boolean flushCache) {
			}
		});
		leftSide.setTopLeft(topLeft);
		
		licenseTree = new TreeViewer(pbook, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// The input is the models array, so an array is returned as the root elements; any other
		// input falls back to the workbench provider.
		licenseTree.setContentProvider( new WorkbenchContentProvider() {
			public Object[] getElements( Object input ) {
				if ( input instanceof Object[] ) {
					return (Object[]) input;
				}
				return super.getElements( input );
			}
		} );
		licenseTree.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());

		// Set before createActions, which passes getSite().getSelectionProvider() to several
		// actions.
		getViewSite().setSelectionProvider(licenseTree);
		licenseTree.setInput ( models );
		pbook.showPage(licenseTree.getTree());
		leftSide.setContent(pbook);
		
		/* table drawn here */
		ViewForm rightSide= new ViewForm(fSashForm, SWT.NONE);
		pbook = new PageBook(rightSide, SWT.NONE);
		
		licenseInfo = new TableViewer(pbook, SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = licenseInfo.getTable();
		
		TableColumn column = new TableColumn(table,SWT.LEFT);
		column.setText(Messages.SanctLicenseManagerView_PRODUCT_DETAILS);
		column.setWidth(180);
		// Has no header text; it holds the value of each row.
		TableColumn column2 = new TableColumn(table, SWT.LEFT);
		column2.setWidth(250);
		
		table.setHeaderVisible(true);
		pbook.showPage(table);
		rightSide.setContent(pbook);
		
		// Equal weights split the space evenly between tree and table.
		fSashForm.setWeights(new int[] {50, 50});
		return fSashForm;
	}
	
	private void addResizeListener(Composite parent) {
		parent.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {}
			public void controlResized(ControlEvent e) {
				SanctLicenseManagerView.this.computeOrientation();
			}
		});	
	}
	
	/**
	 * With automatic orientation a wider parent gives a horizontal sash: 800x400 is horizontal,
	 * while 300x600 and a square 500x500 are vertical. A zero width or height, as before the first
	 * layout, changes nothing.
	 */
	private void computeOrientation() {
		if (fOrientation != VIEW_ORIENTATION_AUTOMATIC) {
			fCurrentOrientation= fOrientation;
			setOrientation(fCurrentOrientation);
		} else {
			Point size= fParent.getSize();
			if (size.x != 0 && size.y != 0) {
				if (size.x > size.y) {
					setOrientation(VIEW_ORIENTATION_HORIZONTAL);
				} else {
					setOrientation(VIEW_ORIENTATION_VERTICAL);
				}
			}
		}	
	}
	
	/**
	 * Returns early before the sash is created and after it is disposed, because resize events can
	 * come at either time.
	 */
	private void setOrientation(int orientation) {
		if ((fSashForm == null) || fSashForm.isDisposed())
			return;
		
		boolean horizontal = orientation == VIEW_ORIENTATION_HORIZONTAL; 
		fSashForm.setOrientation(horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
		fCurrentOrientation = orientation;
		
		// The cast holds because createPartControl gave the parent a GridLayout.
		GridLayout layout = (GridLayout)fParent.getLayout();
		setLicenseMgrColumns(layout);
		// Re-laying out the parent applies the new orientation and column count at once.
		fParent.layout();
	}
	
	/**
	 * Horizontal uses two grid columns and every other orientation uses one.
	 */
	private void setLicenseMgrColumns(GridLayout layout) {
		if (fCurrentOrientation == VIEW_ORIENTATION_HORIZONTAL) {
			layout.numColumns = 2;
		} else {
			layout.numColumns = 1;
		}	
	}
	
	@Override
	public void dispose() {
		// Takes the connector out of every listener, so license changes no longer reach a closed
		// view.
		removeConnector();	
	}

	@Override
	public void setFocus() {
		try {
			if (licenseTree != null 
					&& !licenseTree.getControl().getParent().isDisposed()) {
				licenseTree.getControl().setFocus();
				// Re-registering on focus also reaches listeners added after the view was created;
				// addConnector skips listeners that already hold the connector.
				addConnector();
				licenseTree.expandAll();
			}
		}
		catch (Exception e) {
			// ignore
		}
	}

	public void refresh(){
		updateActions(null); // selection-dependent actions stay disabled until a tree item is selected again
		// Registers the connector first, so listeners present now are hooked before the UI is
		// refreshed.
		addConnector();
		if (connector != null) {
			connector.refreshLicensingUi();
		}
	}
	
	private void clearTable() {
		// ensures that the table cannot be populated
		// when it's supposed to be blank.
		Table table = licenseInfo.getTable();
		table.removeAll();
	}
	
	/**
	 * Rebuilds every row in a fixed order. A non-enterprise trial with days left "12" gets 9 rows:
	 * title, SKU, serial, platform, non-commercial, trial, term type, update level and remaining
	 * days. An enterprise key that is borrowing and neither term nor trial gets 11: no serial, but
	 * server type, address, certificate and borrowed time.
	 */
	private void updateTable(ILicenseKey licenseKey) {
		Table table = licenseInfo.getTable();
		table.removeAll();
		
		TableItem product_title = new TableItem(table, SWT.NONE);
		product_title.setText(0,Messages.SanctLicenseManagerView_PRODUCT_TITLE);
		product_title.setText(1, licenseKey.getProductTitle());
		
		TableItem product_sku = new TableItem(table, SWT.NONE);
		product_sku.setText(0,Messages.SanctLicenseManagerView_PRODUCT_SKU);
		product_sku.setText(1, licenseKey.getSku());
		
		if (!licenseKey.isEnterpriseInfo()) {
			TableItem serial_number = new TableItem(table, SWT.NONE);
			serial_number.setText(0, Messages.SanctLicenseManagerView_SERIAL_NUMBER);
			serial_number.setText(1, licenseKey.getSerialNumber());
		}
		
		TableItem platform_name = new TableItem(table, SWT.NONE);
		platform_name.setText(0,Messages.SanctLicenseManagerView_PLATFORM);
		// SWT's setText does not accept null, so a missing platform name is shown as empty text.
		String text = (licenseKey.getPlatformName() == null) ? "" //$NON-NLS-1$
				: licenseKey.getPlatformName();
		platform_name.setText(1, text);
		
		TableItem nonCommercialLabel = new TableItem(table, SWT.NONE);
		nonCommercialLabel.setText(0,Messages.SanctLicenseManagerView_NON_COMMERCIAL_USE_ONLY);
		text = (licenseKey.getNonCommercialLabel() == null) ? "" //$NON-NLS-1$
				: licenseKey.getNonCommercialLabel();
		nonCommercialLabel.setText(1, text);
		
		TableItem is_trial = new TableItem(table, SWT.NONE);
		is_trial.setText(0,Messages.SanctLicenseManagerView_TRIAL_LICENSE);
		is_trial.setText(1, licenseKey.getIsTrial());
		
		TableItem term_type = new TableItem(table, SWT.NONE);
		term_type.setText(0,Messages.SanctLicenseManagerView_TERM_TYPE);
		term_type.setText(1, licenseKey.getTermTypeLabel());
		
		TableItem update_level = new TableItem(table, SWT.NONE);
		update_level.setText(0,Messages.SanctLicenseManagerView_LICENSE_UPDATE_LEVEL);
		update_level.setText(1, licenseKey.getUpdateLevel());
		
		if (licenseKey.isEnterpriseInfo()) {
			TableItem server_type = new TableItem(table, SWT.NONE);
			server_type.setText(0,Messages.SanctLicenseManagerView_SERVER_TYPE);
			server_type.setText(1, licenseKey.getServerType());
			
			TableItem server_address = new TableItem(table, SWT.NONE);
			server_address.setText(0,Messages.SanctLicenseManagerView_SERVER_ADDRESS);
			server_address.setText(1, licenseKey.getServerAddress());
			
			TableItem cert_num = new TableItem(table, SWT.NONE);
			cert_num.setText(0,Messages.SanctLicenseManagerView_CERTIFICATE_NUMBER);
			cert_num.setText(1, licenseKey.getCertificateNumber());
			
			if (licenseKey.isBorrowing()) {
				TableItem borrowedTimeLeft = new TableItem(table, SWT.NONE);
				borrowedTimeLeft.setText(0, Messages.SanctLicenseManagerView_BORROWED_OFFLINE_FOR_LABEL);
				// Borrowed time, like the remaining days below, is drawn in the theme's error
				// colour.
				borrowedTimeLeft.setForeground(JFaceColors.getErrorText(Display.getDefault()));
				borrowedTimeLeft.setText(1, licenseKey.getBorrowedTimeLeft());
			}
		}
		
		if (licenseKey.isTerm() || licenseKey.isTrial()) {
			// getDaysLeft is compared with equals, so it must not return null here; an empty value
			// adds no row.
			if (!licenseKey.getDaysLeft().equals("")) { //$NON-NLS-1$
				TableItem daysLeft = new TableItem(table, SWT.NONE);
				daysLeft.setText(0, Messages.SanctLicenseManagerView_REMAINING_DAYS_LABEL);
				daysLeft.setForeground(JFaceColors.getErrorText(Display.getDefault()));
				daysLeft.setText(1, licenseKey.getDaysLeft());
			}	
		}
	}

	private void hookActions() {
		if (licenseTree == null) {
			return;
		}
		licenseTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged (SelectionChangedEvent event) {
				treeItemSelectAction.run();
			}
		});
	}
	
	/**
	 * Builds the connector once and adds it only to listeners that lack it, so repeated calls from
	 * refresh and setFocus never add duplicates. A null listener array leaves nothing to register.
	 */
	private void addConnector(){
		if (connector == null) {
			connector = new SanctLicenseManagerUiConnector(licenseTree, controller);
		}
		LicenseStateChangeManager manager = LicenseStateChangeManager.getInstance();
		BaseLicenseStateChangeListener[] listeners = manager.getListeners();
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				BaseLicenseStateChangeListener listener = listeners[i];
				if (!listener.containsUiConnector(connector)) {
					listener.addUiConnector(connector);
				}
			}
		}
	}
	
	/**
	 * Creates the connector if it does not exist yet, so the removal loop always has an instance
	 * to pass.
	 */
	private void removeConnector(){
		if (connector == null) {
			connector = new SanctLicenseManagerUiConnector(licenseTree, controller);
		}
		LicenseStateChangeManager manager = LicenseStateChangeManager.getInstance();
		BaseLicenseStateChangeListener[] listeners = manager.getListeners();
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				BaseLicenseStateChangeListener listener = listeners[i];
				listener.removeUiConnector(connector);
			}
		}
	}

	/**
	 * Remove-all is left off the toolbar and offered only in the context menu; updateActions(null)
	 * then sets the initial enablement.
	 */
	private void createToolbar(){
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		mgr.add(filterAction);
		mgr.add(addSerialNumberAction);
		mgr.add(registerSerialNumberUiAction);
		mgr.add(removeSerialNumberUiAction);
		mgr.add(importLicenseAction);
		mgr.add(saveUiAction);
		mgr.add(refreshUiAction);
		updateActions(null);
	}
	
	private void createContextMenu() {
		if (licenseTree == null) {
			return;
		}
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, and the listener below rebuilds it for the
		// current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				Object obj = getSelection().getFirstElement();
				// With nothing selected the menu stays empty, without even the additions
				// separator.
				if (obj == null) {
					return;
				}
				int category = -1;
				boolean isParent = false;
				if (obj instanceof ILicenseKey) {
					// Assumes that a key's parent is an ILicenseKeySet, whose category decides
					// which actions are offered.
					category = ((ILicenseKeySet)((ILicenseKey)obj).getParent()).getCategory();
				} else if (obj instanceof ILicenseKeySet) {
					isParent = true;
					category = ((ILicenseKeySet)obj).getCategory();
				}
				
				// Only category 1 offers serial-number actions: a key gets register and remove,
				// and its set gets remove-all.
				if (category == 1) {
					if (!isParent) {
						mgr.add(registerSerialNumberUiAction);
						mgr.add(removeSerialNumberUiAction);
					} else {
						mgr.add(removeAllSerialNumbersUiAction);
					}
				}
				// The standard additions group lets contributions registered through
				// registerContextMenu appear after these items.
				mgr.add(new Separator("additions")); //$NON-NLS-1$
			}
		});

		Menu menu = menuMgr.createContextMenu(licenseTree.getControl());
		licenseTree.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add their items to this menu for the
		// tree's selection.
		getSite().registerContextMenu(menuMgr, licenseTree);
	}
	
	private void updateActions(Object obj) { // check for the right selection type model, not for validity
		int category = -1;
		// A null models array disables every action; an empty array still leaves the model-level
		// actions enabled.
		ILicenseModel[] models = controller.getModels();
		if (obj != null) {
			if (obj instanceof ILicenseKey) {
				category = ((ILicenseKeySet)((ILicenseKey)obj).getParent()).getCategory();
			}
			if (obj instanceof ILicenseKeySet) {
				category = ((ILicenseKeySet)obj).getCategory();
			}
		}
		
		addSerialNumberAction.setEnabled(models != null);
		importLicenseAction.setEnabled(models != null);
		// This method can keep the save action enabled or disable it, but only enableSave switches
		// it on.
		saveUiAction.setEnabled(models != null && saveUiAction.isEnabled());
		// A key in a category-1 set enables remove and the set itself enables remove-all; any
		// other type leaves the category at -1, so both stay disabled.
		removeSerialNumberUiAction.setEnabled(models != null
				&& obj instanceof ILicenseKey 
				&& category == 1);
		removeAllSerialNumbersUiAction.setEnabled(models != null 
				&& obj instanceof ILicenseKeySet 
				&& category == 1);
		refreshUiAction.setEnabled(models != null);
		registerSerialNumberUiAction.setEnabled(models != null
				&& obj instanceof IModelElement);
	}
	
	// do not cache/store actions from createActions locally! use the action instance variables.
	
	protected void createActions() {
		treeItemSelectAction = new Action() {
			@Override
			public void run() {
				Object obj = getSelection().getFirstElement();
				updateActions(obj);
				if (obj instanceof ILicenseKey) {
					// Makes the table visible again when a key is selected.
					licenseInfo.getControl().setVisible(true);
					updateTable((ILicenseKey)obj);
				} else {
					// ensuring that the table cannot be populated
					// when it's supposed to be blank.
					clearTable();
				}
			}
		};
		filterAction = new FilterElementsNotForActiveProductAction(getController(), this);
		addSerialNumberAction = new LaunchAddSerialNumberDialogAction(getController(), this);
		removeSerialNumberUiAction = new RemoveSerialNumberUiAction(getController(), getSite().getSelectionProvider(), this);
		removeAllSerialNumbersUiAction = new RemoveAllSerialNumbersUiAction(getController(), getSite().getSelectionProvider(), true, this);
		importLicenseAction = new LaunchImportLicenseDialogAction(getController(), this);
		saveUiAction = new SaveUiAction(getController(), this);
		saveUiAction.setEnabled(false); // nothing to save until enableSave
		refreshUiAction = new RefreshUiAction(connector);
		registerSerialNumberUiAction = new RegisterSerialNumberUiAction(getController(), getSite().getSelectionProvider(), this);
	}
	
	public IStructuredSelection getSelection() {
		// The tree viewer's selection is cast to IStructuredSelection so callers can read its
		// first element.
		return (IStructuredSelection) licenseTree.getSelection();
	}
	
	/**
	 * Tree filters are added and removed here, so other classes never need the viewer itself.
	 */
	public void addFilter(ViewerFilter filter) {
		licenseTree.addFilter(filter);
	}
	
	public void removeFilter(ViewerFilter filter) {
		licenseTree.removeFilter(filter);
	}

	public SanctLicenseController getController() {
		return controller;
	}
	
	public void resetRefreshCount() {
		// Needs the connector that addConnector creates during createPartControl.
		connector.resetRefreshCount();
	}
	
	/**
	 * Connects controller lifecycle events to this view; only startup does any work.
	 */
	private class InternalLmEventHandler implements LmEventHandler {
		public void handleStartup() {
			// Widgets may only be touched on the UI thread, so the work is queued there. The view
			// may be closed by the time the runnable runs; a closed view does nothing.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (fSashForm == null || fSashForm.isDisposed())
						return;
					// Resets the connector's refresh count before refreshing, then clears the
					// disabled description and reveals the sash that was hidden when there were no
					// models.
					SanctLicenseManagerView.this.resetRefreshCount();
					SanctLicenseManagerView.this.refresh();
					SanctLicenseManagerView.this.updateTitle(true);
					fSashForm.setVisible(true);
				}
			});
		}
		
		public void handleFinish() {
			// NOP
		}
	}
	
	// ISaveablePart support
	
	public void disableSave() {
		saveUiAction.setEnabled(false);
	}
	
	public void enableSave() {
		saveUiAction.setEnabled(true);
	}
	
	/* ISaveablePart2 method */
	public int promptToSaveOnClose() {
		return ISaveablePart2.YES;
	}
	
	/* ISaveablePart methods */
	public void doSave(IProgressMonitor monitor) {
		// NOP
	}

	public void doSaveAs() {
		// NOP
	}

	/**
	 * Not a pure query: a pending save runs during this call.
	 */
	public boolean isDirty() {
		return shouldSave();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isSaveOnCloseNeeded() {
		return shouldSave();
	}
	
	/**
	 * When the connector's doSave flag is set, this runs the save action, clears the flag and
	 * returns true; the next call returns false. Without a connector it returns false.
	 */
	private boolean shouldSave() {
		boolean doSave = false;
		if (connector != null) {
			doSave = connector.doSave;
			if (doSave) {
				saveUiAction.run();
				connector.doSave = false;
			}
		}
		return doSave;
	}
}
