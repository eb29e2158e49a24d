/*
 * Shows a modal dialog in which the user picks, for each group of configured product ids, which
 * installed license to use, and saves that choice through ProductConfiguration. init must run
 * before the dialog opens. It collects one license manager per controller model, snapshots the
 * active non-temporary products, builds the rndKey maps and groups product ids that share exactly
 * the same rndKeys into suites. Building the dialog area turns each suite that has licenses into a
 * radio-button group, using one tab per suite when there are several, and radio clicks update
 * selectedProducts. OK installs a filter and stores a key for every selected id, then compares
 * against the opening snapshot to decide on a restart; Cancel or a window close stores defaults
 * for ids whose stored key is missing or gone.
 */
package com.tormevo.sanctuary.client.ui.licenseselection;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.IProductConfigurationItem;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardFactory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The buttons this dialog builds call okAction and cancelAction from their own listeners, so all
 * saving of the selection happens in those two methods.
 */
public class LicenseSelectionDialog extends TitleAreaDialog {

	static final String TITLE = Messages.LicenseSelectionDialog_TITLE;
	private static final int SCROLL_INCREMENT = 40;
	/**
	 * Milliseconds in a day (24 * 3600 * 1000 = 86,400,000); used to turn a temporary license's
	 * days left into an expiry time.
	 */
	public static final long ONE_DAY = 24*3600*1000;
	/**
	 * Custom attribute names and values read from trial products to list platform support; an
	 * attribute counts only when its value is exactly T or Yes.
	 */
	private static final String ATTR_CROSS_PLATFORM = "CrossPlatform"; //$NON-NLS-1$
	private static final String ATTR_VALUE_T = "T"; //$NON-NLS-1$
	private static final String ATTR_VALUE_YES = "Yes"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_DB2 = "DB2Support"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_ORACLE = "OracleSupport"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_SQL_SERVER = "SQLServerSupport"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_SYBASE = "SybaseSupport"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_MYSQL = "MySQLSupport"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_ZOSDB2 = "zOSDB2Support"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_INTERBASE = "InterBaseSupport"; //$NON-NLS-1$
	private static final String ATTR_SUPPORT_ODBC = "ODBCSupport"; //$NON-NLS-1$

	private Composite mainPage;
	private FontRegistry fontRegistry;
	private Button showAtStartup;
	private Button okButton;
	private Button cancelButton;
	private TabFolder tabFolder;

	/**
	 * Set by the OK and Cancel listeners before they act; handleShellCloseEvent treats null as "no
	 * button was used" and runs cancelAction itself.
	 */
	private Button lastButtonAction = null;

	/**
	 * One entry per controller model, filled in init; the first entry alone is used for borrow
	 * data, time-span text and license ordering.
	 */
	private List<SanctLicenseManager> managers; 
	private SanctLicenseController licenseController;
	/**
	 * Array form of products from getActiveLicenses; getLicenseFeatures searches it for platform
	 * products.
	 */
	private Product[] licenses;
	private List<Product> products;
	/**
	 * Configured items per product id; its key set decides which product ids the dialog handles,
	 * stores startup flags for and defaults on cancel.
	 */
	private Map<Integer, List<IProductConfigurationItem>> configs;
	private Map<Integer, LicenseSelectionUtil.SelectedProductInfo> selectedProducts; // keys are product ids; in
	// case of suites, every product id of the suite maps to the same selection
	private Map<Integer, LicenseSelectionUtil.SelectedProductInfo> initialSelectedProducts;
	private Map<Integer, List<String>> addRndKeys; // temp store for add-on additional licenses, 
	// according to rndKeys of selected products
	// there may be multiple additional licenses per product id
	private Map<String, List<Product>> slipToProduct; // maps slips (rndKeys) to a list of product info items 
	// prod ids of suites are included in their children (this is the prod info from the slip); each product id
	// and sub id is saved as a separate Product item within the map; these keys are used to retrieve all licenses
	// for a particular platform support
	private Map<Integer, List<String>> prodIdToRndKeys; // maps prod ids (or child ids - in case of suites) to 
	// api keys found in the slip file
	private Map<Integer, String> defaultProdIdToRndKey; // store the default license key for the product id (this is used
	// when the Cancel button is pressed in this Dialog). For suites, store the rndKey of the child part when the default
	// choice is displayed.
	private boolean restartRequired;

	/**
	 * When set before the dialog area is created it replaces the description with an error, and
	 * okAction shows an extra information dialog.
	 */
	private String networkedErrorMessage;

	/**
	 * Defaults to -1; the tab whose suite contains this id is brought to the front.
	 */
	private Integer currentProductId;

	/**
	 * Licenses per product id taken from the controller at construction; shouldSelectProduct
	 * preselects radio buttons whose rndKey appears here.
	 */
	private Map<Integer, List<Product>> currentSelection;

	private static final int HORIZONTAL_INDENT = 25;

	// dialog title and shell image
	private Image dlgImage;
	/**
	 * Each set is one suite: product ids whose rndKey lists hold the same keys. Ids with no keys
	 * get a set of their own. Filled by createProductSuites, so init must run before the dialog
	 * area is built.
	 */
	private List<Set<Integer>> suiteProductList;
	/**
	 * Stays true until some suite shows at least one license; while true the OK button is disabled
	 * and cancelAction stores nothing. The dialog area is built before the button bar, so the OK
	 * button sees the final value.
	 */
	private boolean noSelectionGroups;

	public LicenseSelectionDialog(Shell parentShell, boolean restartRequired) {
		super(parentShell);
		currentProductId = -1;
		suiteProductList = new ArrayList<Set<Integer>>();
		noSelectionGroups = true;
		// Adds application modality, trim and resizing to the inherited shell style.
		setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
				| SWT.RESIZE);
		// disable the help button in the title of the selection dialog as it's not applicable
		setHelpAvailable(false);

		ImageDescriptor imageDesc = AbstractUIPlugin
				.imageDescriptorFromPlugin("com.tormevo.sanctuary.client.ui", "icons/key.PNG"); //$NON-NLS-1$ //$NON-NLS-2$
		// The same image is used for the title area and, in createContents, for the shell icon.
		dlgImage = imageDesc.createImage();
		setTitleImage(dlgImage);

		managers = new ArrayList<SanctLicenseManager>();
		configs = ProductConfiguration.getInstance().getConfigurations();
		selectedProducts = new HashMap<Integer, LicenseSelectionUtil.SelectedProductInfo>();
		initialSelectedProducts = new HashMap<Integer, LicenseSelectionUtil.SelectedProductInfo>();
		addRndKeys = new HashMap<Integer, List<String>>();
		slipToProduct = new HashMap<String, List<Product>>();
		prodIdToRndKeys = new HashMap<Integer, List<String>>();
		defaultProdIdToRndKey = new HashMap<Integer, String>();

		this.restartRequired = restartRequired;
		fontRegistry = new FontRegistry();

		// Read here, before init, so it reflects the filtered licenses as they were when the
		// dialog was created.
		currentSelection = SanctLicenseController.getInstance().getFilteredLicenses();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The inherited call builds the title, dialog area and button bar; the size is applied
		// afterwards and also set as the minimum, so the shell can grow but never shrink below 700
		// x 550.
		Control contents = super.createContents(parent);

		getShell().setSize(700, 550);
		getShell().setMinimumSize(700, 550);
		getShell().setText(TITLE);
		getShell().setImage(dlgImage);

		return contents;
	}

	/**
	 * Creates the button bar
	 * @param parent  the parent composite
	 */
	protected Control createButtonBar(Composite parent) {
		// Two columns: the startup checkbox on the left and a composite holding OK and Cancel on
		// the right.
		Composite composite = new Composite(parent, SWT.NONE);

		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout(2, false);

		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN); 
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING); 
		composite.setLayout(layout);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_END);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);

		return composite;
	}

	/**
	 * Add buttons to the dialog's button bar.
	 * 
	 * Subclasses may override.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create line to separate the button bar from the main part of the dialog
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator spans both columns, so the checkbox and the button composite start on the
		// next row.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		createShowAtStartupButton(parent, Messages.LicenseSelectionDialog_SHOW_STARTUP);
		Composite compBtn = new Composite(parent, SWT.NONE);
		compBtn.setLayout(new GridLayout());
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		compBtn.setLayoutData(data);

		String okBtnText = Messages.LicenseSelectionDialog_OK;

		createOkButton(compBtn, IDialogConstants.OK_ID, okBtnText, true);

		// With restartRequired the cancel button reads Close, because the dialog was opened as
		// part of a restart flow.
		String cancelBtnText = restartRequired ? 
				Messages.LicenseSelectionDialog_CLOSE : Messages.LicenseSelectionDialog_CANCEL;
				createCancelButton(compBtn, IDialogConstants.CANCEL_ID,
						cancelBtnText, false);
	}

	private void createShowAtStartupButton(Composite parent, String label) {
		showAtStartup = new Button(parent, SWT.CHECK);
		showAtStartup.setText(label);
		showAtStartup.setFont(JFaceResources.getDialogFont());
		showAtStartup.setVisible(true);
		// The checkbox starts from the stored startup flag over all configured product ids.
		showAtStartup.setSelection(
				ProductConfiguration.shouldShowAtStartup(configs.keySet().toArray(new Integer[0])));
		setButtonLayoutData(showAtStartup);
	}


	/**
	 * Builds OK with its own listener, which stores the return code and calls okAction instead of
	 * the inherited button handling.
	 */
	private void createOkButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// increment the number of columns in the button bar
		((GridLayout) parent.getLayout()).numColumns++;
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		button.setData(Integer.valueOf(id));
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// okButton is assigned below before any event can fire, so this records the real
				// button.
				lastButtonAction = okButton;
				setReturnCode(id);
				okAction();
			}
		});
		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		setButtonLayoutData(okButton = button);
		// With no license to choose, OK stays disabled and the user can only cancel or close.
		if (noSelectionGroups) {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Same as createOkButton, but the listener runs cancelAction.
	 */
	private void createCancelButton(Composite parent, int id, String label,
			boolean defaultButton) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		button.setData(Integer.valueOf(id));
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				lastButtonAction = cancelButton;
				setReturnCode(id);
				cancelAction();
			}
		});
		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		setButtonLayoutData(cancelButton = button);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		// Sets the title and message first, so networkedErrorMessage and restartRequired must
		// already be set when the dialog opens.
		setDescription();
		final Composite parentComposite = (Composite) super
				.createDialogArea(parent);
		final GridData parentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parentComposite.setLayoutData(parentLayoutData);

		mainPage = new Composite(parentComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainPage.setLayoutData(data);
		mainPage.setLayout(new GridLayout(1, false));

		// Needs suiteProductList and the rndKey maps from init; without init the area shows only
		// the no-license message.
		createComponents();
		return parentComposite;
	}

	/**
	 * Must be called before the dialog opens. A null model array leaves managers empty, so every
	 * map stays empty and no license group is shown.
	 */
	public void init(SanctLicenseController controller) {
		this.licenseController = controller;

		ILicenseModel[] models = licenseController.getModels();
		for (int i = 0; models != null && i < models.length; i++) {
			ILicenseModel model = models[i];
			managers.add(licenseController.getManager(model.getSlmKey()));
		}
		getActiveLicenses();
		createProductSuites();
	}

	/**
	 * The snapshot is taken after createMainPageContent has put the preselected radio choices into
	 * selectedProducts, so it records what the user saw at open.
	 */
	private void createComponents() {
		createMainPageContent();
		// save a copy of selected products map
		for (Integer k : selectedProducts.keySet()) {
			LicenseSelectionUtil.SelectedProductInfo info = selectedProducts.get(k);
			// Suite ids share one info object in selectedProducts; each id gets its own copy here.
			initialSelectedProducts.put(k, 
					new LicenseSelectionUtil.SelectedProductInfo(info));
		}
	}

	/**
	 * Exactly one of three states is shown: the network error with an extra hint, the normal
	 * message, or the restart message.
	 */
	void setDescription() {
		if (networkedErrorMessage != null) {
			setTitle(TITLE);
			setErrorMessage(networkedErrorMessage + " " + Messages.LicenseSelectionDialog_MESSAGE_1); //$NON-NLS-1$
		} else if (!restartRequired) {
			setTitle(TITLE);
			setMessage(Messages.LicenseSelectionDialog_MESSAGE_2);
		} else {
			setTitle(TITLE);
			setMessage(Messages.LicenseSelectionDialog_MESSAGE_3);
		}
	}

	/**
	 * Closing the window through its trim counts as cancel, but only when no button already ran.
	 */
	@Override
	protected void handleShellCloseEvent() {
		if (lastButtonAction == null) {
			lastButtonAction = cancelButton;
			cancelAction();
		}
		super.handleShellCloseEvent();
	}

	/**
	 * More than one suite gives one tab per suite that has licenses; exactly one suite gives a
	 * single scrolled area with a bold title; zero suites adds nothing. noSelectionGroups is
	 * cleared by the first suite that has licenses.
	 */
	private void createMainPageContent() {
		Composite container = new Composite(mainPage, SWT.NONE); 
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		if (suiteProductList.size() > 1) {
			tabFolder = new TabFolder(container, SWT.NONE); 
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			tabFolder.setLayoutData(data);

			for (int i = 0; i < suiteProductList.size(); i++) {
				// The set's iteration order decides which id comes first; that id stands for the
				// suite when its keys are looked up.
				Integer[] suiteProds = suiteProductList.get(i).toArray(new Integer[0]);
				Product[] suiteFilteredProducts = getSuiteFilteredProducts(suiteProds);
				if (suiteFilteredProducts.length != 0) {
					noSelectionGroups = false;
					TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
					tabItem.setText(createDisplayName(suiteProds));
					// Each tab scrolls on its own; the increment of 40 pixels sets the step of one
					// scroll-arrow click.
					ScrolledComposite tabSc = new ScrolledComposite(tabFolder, SWT.V_SCROLL);
					tabSc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					tabSc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					if (tabSc.getVerticalBar() != null) {
						tabSc.getVerticalBar().setIncrement(SCROLL_INCREMENT);
					}
					Composite c = createSuiteGroup(tabSc, suiteFilteredProducts, false, suiteProds);
					tabSc.setContent(c);
					tabSc.setExpandVertical(true);
					tabSc.setExpandHorizontal(true);
					// Using the content's preferred size as the minimum makes the vertical bar
					// appear when the tab is shorter than its license list.
					tabSc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					tabItem.setControl(tabSc);
					// Brings forward the tab of the product the dialog was opened for; without a
					// match the folder keeps its first tab.
					if (suiteProductList.get(i).contains(currentProductId)) {
						tabFolder.setSelection(tabItem);
					}
				}
			}
		}
		if (suiteProductList.size() == 1) {
			Integer[] prodIds = suiteProductList.get(0).toArray(new Integer[0]);
			Product[] suiteFilteredProducts = getSuiteFilteredProducts(prodIds);
			if (suiteFilteredProducts.length > 0) {
				noSelectionGroups = false;
				ScrolledComposite scComp = new ScrolledComposite(container, SWT.V_SCROLL);
				GridData scLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
				scComp.setLayoutData(scLayoutData);
				if (scComp.getVerticalBar() != null) {
					scComp.getVerticalBar().setIncrement(SCROLL_INCREMENT);
				}
				// With a single suite no tab label exists, so the group title is drawn inside the
				// content instead.
				Composite c = createSuiteGroup(scComp, suiteFilteredProducts, true, prodIds);
				scComp.setContent(c);
				scComp.setExpandVertical(true);
				scComp.setExpandHorizontal(true);
				scComp.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}
		if (noSelectionGroups) {
			// Replaces the description set in setDescription, since no license can be chosen.
			setMessage(Messages.LicenseSelectionDialog_NO_LICENSE_FOUND_DESC);
		}
	}

	/**
	 * For each rndKey of the first id, takes the products recorded under that slip, keeps those
	 * matching the id and drops any whose rndKey is already collected, so there is at most one
	 * product per key. Example: keys [A, B] give up to two products. Returns an empty array when
	 * the id has no keys, which callers treat as nothing to show.
	 */
	private Product[] getSuiteFilteredProducts(Integer[] prodIds) {
		List<String> rndKeys = prodIdToRndKeys.get(prodIds[0]);
		List<Product> prods = new ArrayList<Product>();
		if (rndKeys == null) {
			return prods.toArray(new Product[prods.size()]);
		}
		for (String rndKey : rndKeys) {
			Product[] filteredProds = LicenseSelectionUtil.getProductsFilteredByProdId(
					slipToProduct.get(rndKey).toArray(new Product[0]), prodIds[0]);
			for (Product p : filteredProds) {
				if (!isProductInList(p, prods)) {
					prods.add(p);
				}
			}
		}
		return prods.toArray(new Product[prods.size()]);
	}

	/**
	 * Skuless ids add the names of all their mandatory items, the others only their first
	 * configured item; the trailing ", " is cut off at the end. Example: ids 5 (first item X) and
	 * 7 (skuless, mandatory Y and Z) give "X, Y, Z". Non-skuless ids need a non-empty item list.
	 */
	private String createDisplayName(Integer[] suiteProds) {
		String displayNames = ""; //$NON-NLS-1$
		for (Integer id : suiteProds) {
			List<IProductConfigurationItem> items = configs.get(id);
			if (ProductConfiguration.getInstance().isSkuless(id)) {
				for (IProductConfigurationItem item : items) {
					if (item.isMandatory()) {
						displayNames += item.getDisplayName() + ", "; //$NON-NLS-1$
					}
				}
			} else {
				displayNames += items.get(0).getDisplayName() + ", "; //$NON-NLS-1$
			}
		}
		if (displayNames.length() > 0) {
			displayNames = displayNames.substring(0, displayNames.length() - 2);
		}
		return displayNames;
	}

	/**
	 * For every selected id, builds a filter from the chosen rndKey, plus the additional-license
	 * keys for skuless ids, clears the earlier selection and stores the startup flag, key and
	 * filter. It then decides whether the selection changed and closes.
	 */
	private void okAction() {
		boolean startupShow = showAtStartup.getSelection();
		Set<Integer> keys = selectedProducts.keySet();
		for (Integer key : keys) {
			LicenseSelectionUtil.SelectedProductInfo info = selectedProducts.get(key);
			List<String> rndKeys = new ArrayList<String>();
			rndKeys.add(info.getRndKey());
			// addRndKeys was filled by createAdditionalLicensesInfo while the content was built;
			// ids without additional licenses get a filter with only their chosen key.
			if (ProductConfiguration.getInstance().isSkuless(key) 
					&& addRndKeys.get(key) != null) {
				rndKeys.addAll(addRndKeys.get(key));
			}
			ILicenseFilter filter = 
					new LicenseSelectionUtil.SelectionFilter(
							rndKeys.toArray(new String[rndKeys.size()]), key);
			ProductConfiguration.clearPreviousSelection(key);
			ProductConfiguration.storeStartupShow(startupShow, key);
			ProductConfiguration.storeRndKey(key, info.getRndKey());
			ProductConfiguration.getInstance().setLicenseFilter(key, filter);
		}

		// Different map sizes mean a change at once. Otherwise both directions are compared entry
		// by entry with equals. Example: initial {5 -> A} and selected {5 -> B} have equal sizes
		// but unequal entries, so the result is true.
		boolean selectionChanged = false;
		// check if selections have been changed
		// quick filter check first
		if (initialSelectedProducts.size() == selectedProducts.size()) {
			// to do thorough check if we have the same number, check the elements of the maps
			for (Integer prodId : initialSelectedProducts.keySet()) {
				LicenseSelectionUtil.SelectedProductInfo initialInfo = initialSelectedProducts.get(prodId);
				LicenseSelectionUtil.SelectedProductInfo selectedInfo = selectedProducts.get(prodId);
				if ((initialInfo == null && selectedInfo != null) || (initialInfo != null && selectedInfo == null)) {
					selectionChanged = true;
					break;
				} else if ((initialInfo != null && !initialInfo.equals(selectedInfo))) {
					// the entries differ, the selection's changed
					selectionChanged = true;
					break;
				}
			}
			if (!selectionChanged) {
				for (Integer prodId : selectedProducts.keySet()) {
					LicenseSelectionUtil.SelectedProductInfo initialInfo = initialSelectedProducts.get(prodId);
					LicenseSelectionUtil.SelectedProductInfo selectedInfo = selectedProducts.get(prodId);
					if ((initialInfo == null && selectedInfo != null) || (initialInfo != null && selectedInfo == null)) {
						selectionChanged = true;
						break;
					} else if ((initialInfo != null && !initialInfo.equals(selectedInfo))) {
						// the entries differ, the selection's changed
						selectionChanged = true;
						break;
					}
				}
			}
		} else {
			selectionChanged = true;
		}
		// The old flag is read before this change is merged in, so a restart already pending from
		// earlier still triggers the prompt below even when nothing changed now.
		final boolean wasRestartRequired = SanctuaryWizardFactory.isRestartRequired();
		SanctuaryWizardFactory.setRestartRequired(SanctuaryWizardFactory.isRestartRequired() || selectionChanged);
		// Closing first lets the information dialog and the restart prompt open on the parent
		// shell with this dialog gone.
		close();
		if (networkedErrorMessage != null) {
			MessageDialog.openInformation(getParentShell(), 
					Messages.LicenseSelectionUtil_RESTART_REQUIRED_TITLE,
					Messages.LicenseSelectionDialog_NETWORKED_ERROR_WARNING); 
		}
		// The restart prompt only runs when the dialog was opened in restart mode and there is
		// something to restart for.
		if (restartRequired && (selectionChanged || wasRestartRequired)) {
			LicenseSelectionUtil.restart(null, new Runnable() {
				public void run() {
					LicenseSelectionUtil.promptToRestartWorkbench();
				}
			});
		}
	}

	/**
	 * Stores defaults only for ids without a usable stored key. An id is skipped when its stored
	 * key is still among its slip keys, or when no keys are known for it at all. A stored key
	 * missing from a non-empty key list is replaced by the default.
	 */
	private void cancelAction() {
		if (!noSelectionGroups) {
			// store the default selection for products without a valid stored selection
			for (Integer prodId : configs.keySet()) {
				String rndKey = ProductConfiguration.getStoredRndKey(prodId);
				if (rndKey == null) {
					storeDefaultSelection(prodId);
				} else {
					// rndKey may be stored but the product for the rndKey may have 
					// been removed
					List<String> rndKeys = prodIdToRndKeys.get(prodId);
					if (rndKeys == null || rndKeys.contains(rndKey)) {
						continue;
					}
					// store default selection
					storeDefaultSelection(prodId);
				}
			} 
		}
		close();
	}

	/**
	 * The default key is the top-sorted license of the id's suite, recorded by createSuiteGroup. A
	 * filter is installed only when there is at least one key. The stored key is written as found,
	 * including null when no suite was shown for the id.
	 */
	private void storeDefaultSelection(int prodId) {
		List<String> rndKeys = new ArrayList<String>();
		String rndKey = defaultProdIdToRndKey.get(prodId);
		if (rndKey != null) {
			rndKeys.add(rndKey);
		}
		if (addRndKeys.get(prodId) != null) {
			rndKeys.addAll(addRndKeys.get(prodId));
		}
		if (!rndKeys.isEmpty()) {
			// save the default selection along with the add-on keys
			ILicenseFilter filter = 
					new LicenseSelectionUtil.SelectionFilter(
							rndKeys.toArray(new String[rndKeys.size()]), prodId);
			ProductConfiguration.getInstance().
			setLicenseFilter(prodId, filter);
		}
		ProductConfiguration.clearPreviousSelection(prodId);		
		ProductConfiguration.storeStartupShow(showAtStartup.getSelection(), prodId);
		ProductConfiguration.storeRndKey(prodId, rndKey);		
	}

	/**
	 * Any stored key counts, whether or not it still matches an installed license;
	 * createGroupLicenses uses this to decide whether to default to the first radio button.
	 */
	private boolean storedSelection(int prodId) {
		if (ProductConfiguration.getStoredRndKey(prodId) != null) {
			return true;
		}
		return false;			
	}

	/**
	 * Callers pass a non-empty product array, which licInfos[0] relies on. Borrow data is loaded
	 * before sorting. Sorting the Arrays.asList view reorders licInfos itself, so the first
	 * element afterwards is the default for every id of the suite.
	 */
	private Composite createSuiteGroup(Composite parent, Product[] prods, boolean shouldDisplayGroupTitle, 
			Integer[] suiteProds) {
		LicenseInfo[] licInfos = getFilteredLicenseInfos(prods, suiteProds);
		checkBorrowingInfo(licInfos);
		Collections.sort(Arrays.asList(licInfos), new LicenseInfoComparator());
		for (Integer prodId : suiteProds) {
			String rndKey = licInfos[0].getProduct().getRandomKey();
			defaultProdIdToRndKey.put(prodId, rndKey);
		}

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		createGroupLicenses(comp, licInfos, shouldDisplayGroupTitle, suiteProds);
		createAdditionalLicensesInfo(comp, suiteProds);
		createAddOnLicensesInfo(comp, suiteProds);
		return comp;
	}

	/**
	 * Adds one radio button per license, each followed by its details, borrow state and either
	 * platform features or, for skuless trials, per-platform support lines.
	 */
	private void createGroupLicenses(Composite comp, LicenseInfo[] licInfos, 
			boolean shouldDisplayGroupTitle, Integer[] suiteProds) {
		if (shouldDisplayGroupTitle) {
			Label title = new Label(comp, SWT.NONE);
			title.setText(createDisplayName(suiteProds));
			title.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		}
		Group gr = new Group(comp, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		gr.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gr.setLayoutData(data);

		Button selectedButton = null;
		int licenseIndex = -1;
		for (LicenseInfo p : licInfos) {
			final Product product = p.getProduct();
			licenseIndex++;
			final Button button = new Button(gr, SWT.RADIO);
			button.setText(p.getPackageTitle());
			button.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			final LicenseSelectionUtil.SelectedProductInfo info = 
					new LicenseSelectionUtil.SelectedProductInfo(suiteProds, product.getRandomKey());
			button.setData(info);
			// Without a stored key the first license after sorting is preselected. Because
			// selectedButton is then set, the previous-selection check below is skipped for all
			// later buttons.
			if (licenseIndex == 0 && (!storedSelection(suiteProds[0]))) {
				// when no previous selection has been made, default to the first choice in the list
				button.setSelection(true);
				for (Integer id : suiteProds) {
					selectedProducts.put(id, info);
				}
				selectedButton = button;
			}
			// With a stored key, the first button whose rndKey appears in currentSelection for the
			// suite's first id is preselected. Example: licenses [A, B, C] with B in
			// currentSelection select B. With no match no button is selected and selectedProducts
			// gets no entry for the suite, so OK stores nothing for it.
			if (selectedButton == null && shouldSelectProduct(product, suiteProds[0])) {
				// when a previous selection has been made, preselect it
				button.setSelection(true);
				for (Integer id : suiteProds) {
					selectedProducts.put(id, info);
				}
				if (selectedButton != null && selectedButton != button) {
					selectedButton.setSelection(false);
				}
				selectedButton = button;
			}
			final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			button.setLayoutData(layoutData);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT fires selection events on radio buttons for both the old and new button;
					// only the newly selected one updates the map.
					if (button.getSelection()) {
						LicenseSelectionUtil.SelectedProductInfo info = (LicenseSelectionUtil.SelectedProductInfo) button.getData();
						for (Integer id : info.getProductIds()) {
							selectedProducts.put(id, info);
						}
					}
				}
			});
			createLicenseInfo(gr, p.getProduct());
			createBorrowingInfo(gr, p);
			// Trial licenses of skuless products list platform support per product of the same
			// slip instead of the feature list.
			if (p.getProduct().isTrial() && ProductConfiguration.getInstance().isSkuless(p.getProduct().getProductId())) {
				// for trial products, additional product grouping depending on the platform,
				// the platform list only printed for 'skuless' products
				final HashMap<String, String> platforms = new HashMap<String, String>();
				platforms.put(ATTR_SUPPORT_DB2, Messages.LicenseSelectionDialog_Platform_DB2);
				platforms.put(ATTR_SUPPORT_MYSQL, Messages.LicenseSelectionDialog_Platform_MySql);
				platforms.put(ATTR_SUPPORT_ORACLE, Messages.LicenseSelectionDialog_Platform_Oracle);
				platforms.put(ATTR_SUPPORT_SQL_SERVER, Messages.LicenseSelectionDialog_Platform_SQLServer);
				platforms.put(ATTR_SUPPORT_SYBASE, Messages.LicenseSelectionDialog_Platform_Sybase);
				platforms.put(ATTR_SUPPORT_ZOSDB2, Messages.LicenseSelectionDialog_Platform_zOsDB2);
				platforms.put(ATTR_SUPPORT_INTERBASE, Messages.LicenseSelectionDialog_Platform_InterBase);
				platforms.put(ATTR_SUPPORT_ODBC, Messages.LicenseSelectionDialog_Platform_ODBC);

				// All products recorded under this license's slip that match its product id; each
				// gets its own line block.
				Product[] addProducts = 
						LicenseSelectionUtil.getProductsFilteredByProdId(
								slipToProduct.get(p.getProduct().getRandomKey()).toArray(new Product[0]), 
								p.getProduct().getProductId());
				List<String> additionalPlatforms = new LinkedList<String>();
				for (Product pr : addProducts) {
					for (String platform : platforms.keySet()) {
						String attrVal = pr.getCustomAttributeValue(platform);
						if (ATTR_VALUE_T.equals(attrVal) || ATTR_VALUE_YES.equals(attrVal)) {
							additionalPlatforms.add(platforms.get(platform));
						}
					}
					// When a product names no specific platform, the cross-platform attribute is
					// read from the radio button's own product, not from the slip product.
					if (additionalPlatforms.isEmpty()) {
						// display the cross platform support when the platform has no specific support
						String crossPlatform = p.getProduct().getCustomAttributeValue(
								ATTR_CROSS_PLATFORM);
						if (ATTR_VALUE_T.equals(crossPlatform) || ATTR_VALUE_YES.equals(crossPlatform)) {
							additionalPlatforms.add(Messages.LicenseSelectionDialog_Platform_CrossPlatform);
						}
					}
					// The first and last flags control the features header and the extra bottom
					// margin.
					if (!additionalPlatforms.isEmpty()) {
						createCrossPlatformFeaturesInfo(gr, pr, additionalPlatforms, 
								pr == addProducts[0], pr == addProducts[addProducts.length-1] );
					} else {
						// display trial licenses without additional platform support as well
						createLicenseInfo(gr, pr);
					}
					// The list is reused for the next slip product, so it must be emptied here.
					additionalPlatforms.clear();
				}
			} else {
				createLicenseFeaturesInfo(gr, p.getPlatforms(), p);
			}

		}
	}

	/**
	 * Only the first block shows the features header; the last one gets a 5-pixel bottom margin to
	 * keep some space before the next radio button.
	 */
	private void createCrossPlatformFeaturesInfo(Group gr, Product p, List<String> additionalPlatforms,
			boolean first, boolean last) {
		Composite comp = new Composite(gr, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 2;
		if (!last) {
			layout.marginHeight = 0;
		} else {
			layout.marginHeight = 0;
			layout.marginTop = 0;
			layout.marginBottom = 5;
		}
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		if (first) {
			Label lbl = new Label(comp, SWT.NONE);
			lbl.setText(Messages.LicenseSelectionDialog_LICENSE_FEATURES);
			lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			data.horizontalIndent = HORIZONTAL_INDENT - 5;
			lbl.setLayoutData(data);
		}

		for (String platform : additionalPlatforms) {
			Label lbl = new Label(comp, SWT.NONE);
			// One line per platform, built from the product title and platform name through the
			// message format.
			lbl.setText(NLS.bind(Messages.LicenseSelectionDialog_TrialAdditionalFormat,
					p.getTitle(), platform));
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			data.horizontalIndent = HORIZONTAL_INDENT + 25;
			lbl.setLayoutData(data);
		}
	}

	/**
	 * Lists the license's platform products, adding the remaining borrow time where it is
	 * positive. The labels are stored in the LicenseInfo so the check-in handler can later reset
	 * them to the plain title. An empty list adds nothing.
	 */
	private void createLicenseFeaturesInfo(Group gr, List<Product> features, LicenseInfo p) {
		Label lbl;
		List<Label> list = new ArrayList<Label>();
		if (features.size() == 0) {
			return;
		}
		Composite comp = new Composite(gr, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_LICENSE_FEATURES);
		lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT - 5;
		lbl.setLayoutData(data);

		for (Product product : features) {
			// Loads borrow data first so getBorrowedMillisLeft below reflects it.
			checkBorrowingInfo(product);
			lbl = new Label(comp, SWT.NONE);
			String borrowedTime = null;
			if (product.getBorrowedMillisLeft() > 0) {
				borrowedTime = " (" + Messages.LicenseSelectionDialog_BORROW_TIME + " " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						managers.get(0).getSpanHelper().getString(
								product.getBorrowedMillisLeft(), 28) + ")"; //$NON-NLS-1$
			}
			
			lbl.setText(product.getTitle() + (borrowedTime != null ? borrowedTime : "")); //$NON-NLS-1$
			data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			data.horizontalIndent = HORIZONTAL_INDENT + 25;
			lbl.setLayoutData(data);
			lbl.setData(product);
			list.add(lbl);
		}
		p.setPlatformsLbls(list);
	}

	/**
	 * Adds label/value rows across the two grid columns: license type, expiry, then either serial
	 * number for local licenses or server details for networked ones.
	 */
	private void createLicenseInfo(Composite gr, Product product) {
		Label lbl;
		GridData data;
		LicenseInfo p = new LicenseInfo(product);

		lbl = new Label(gr, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_LICENSE_TYPE);
		lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		lbl = new Label(gr, SWT.NONE);
		lbl.setText(p.getLicenseType());
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		lbl = new Label(gr, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_EXP_DATE);
		lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		lbl = new Label(gr, SWT.NONE);
		// A null expiry, which LicenseInfo leaves for licenses without any expiry source, is shown
		// as unlimited.
		lbl.setText(p.getExpDate() != null ? p.getExpDate() : Messages.LicenseSelectionDialog_UNLIMITED);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		if (!p.isNetworkedType()) {
			if (p.getSerialNumber() != null) {
				lbl = new Label(gr, SWT.NONE);
				lbl.setText(Messages.LicenseSelectionDialog_SERIAL_NUMBER);
				lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
				data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				data.horizontalIndent = HORIZONTAL_INDENT;
				lbl.setLayoutData(data);

				lbl = new Label(gr, SWT.NONE);
				lbl.setText(p.getSerialNumber());
				data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				data.horizontalIndent = HORIZONTAL_INDENT;
				lbl.setLayoutData(data);
			}
		} else {
			createServerInfo(gr, p);
			createBackupServerInfo(gr, p);
		}
	}

	/**
	 * Records each id's additional-license keys in addRndKeys as a side effect; okAction and
	 * storeDefaultSelection read them, so this must run before either. Licenses are pooled over
	 * all ids of the suite, sorted, and shown under one heading.
	 */
	private void createAdditionalLicensesInfo(Composite parent, Integer[] prodIds) {
		// add additional licenses of all related products
		// to this dialog
		List<Product> allAddLicenses = new ArrayList<Product>();
		for (Integer prodId : prodIds) {
			List<Product> additionalLicenses = 
					SanctLicenseController.getInstance().getAdditionalLicenses(prodId);
			if (additionalLicenses == null || additionalLicenses.size() == 0) {
				continue;
			}
			addRndKeys.put(prodId, getRndKeys(additionalLicenses));
			allAddLicenses.addAll(additionalLicenses);
		}
		if (allAddLicenses.isEmpty()) {
			return;
		}
		Collections.sort(allAddLicenses, new ProductComparator());
		Label lbl;
		GridData data;
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false, 2, 1));

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_ADDITIONAL_LICENSES);
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		data.horizontalIndent = HORIZONTAL_INDENT - 10;
		lbl.setLayoutData(data);

		for (Product prod : allAddLicenses) {
			lbl = new Label(comp, SWT.NONE);
			lbl.setText(prod.getTitle());
			lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
			data.horizontalIndent = HORIZONTAL_INDENT - 10;
			lbl.setLayoutData(data);
			createLicenseInfo(comp, prod);
			checkBorrowingInfo(prod);
			createBorrowingInfo(comp, new LicenseInfo(prod));
		}
	}		

	/**
	 * Add-on licenses are only displayed; unlike additional licenses their keys are not recorded
	 * for the filters.
	 */
	private void createAddOnLicensesInfo(Composite parent, Integer[] prodIds) {
		// add add-on licenses of all related products
		// to this dialog
		List<Product> allAddOnLicenses = new ArrayList<Product>();
		for (Integer prodId : prodIds) {
			List<Product> addOnLicenses = getAddOnLicenses(prodId);
			if (addOnLicenses == null || addOnLicenses.size() == 0) {
				continue;
			}
			allAddOnLicenses.addAll(addOnLicenses);
		}
		if (allAddOnLicenses.isEmpty()) {
			return;
		}
		Collections.sort(allAddOnLicenses, new ProductComparator());
		Label lbl;
		GridData data;
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false, 2, 1));

		lbl = new Label(comp, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_ADDON_LICENSES);
		data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		data.horizontalIndent = HORIZONTAL_INDENT - 10;
		lbl.setLayoutData(data);

		for (Product prod : allAddOnLicenses) {
			lbl = new Label(comp, SWT.NONE);
			lbl.setText(prod.getTitle());
			lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
			data.horizontalIndent = HORIZONTAL_INDENT - 10;
			lbl.setLayoutData(data);
			createLicenseInfo(comp, prod);
		}
	}	

	private void createBackupServerInfo(Composite gr, LicenseInfo p) {
		if (p.getBackupServer() != null) {
			Label lbl;
			GridData data;
			lbl = new Label(gr, SWT.NONE);
			lbl.setText(Messages.LicenseSelectionDialog_BACKUP_SERVER);
			lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			data.horizontalIndent = HORIZONTAL_INDENT;
			lbl.setLayoutData(data);

			lbl = new Label(gr, SWT.NONE);
			// Shown as backup server, colon, port and the server type in parentheses.
			lbl.setText(p.getBackupServer() + ":" + p.getBackupPort() + " (" + p.getServerType() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			data.horizontalIndent = HORIZONTAL_INDENT;
			lbl.setLayoutData(data);
		}
	}

	/**
	 * Shows server and certificate rows for a networked license. FLEXlm servers omit the port.
	 * Example: name n, port p and type ELC give "n:p (ELC)", while FLEXlm gives "n (FLEXlm)".
	 */
	private void createServerInfo(Composite gr, LicenseInfo p) {
		Label lbl;
		GridData data;
		lbl = new Label(gr, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_SERVER);
		lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		String serverInfo = p.getServerName();
		if (!p.isFlexLmType()) {
			serverInfo += ":" + p.getServerPort(); //$NON-NLS-1$
		}
		serverInfo += " (" + p.getServerType() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		lbl = new Label(gr, SWT.NONE);
		lbl.setText(serverInfo);
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		lbl = new Label(gr, SWT.NONE);
		lbl.setText(Messages.LicenseSelectionDialog_CERT_NUMBER);
		lbl.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);

		lbl = new Label(gr, SWT.NONE);
		lbl.setText(p.getCertNumber());
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		lbl.setLayoutData(data);
	}

	/**
	 * Adds a bold remaining-borrow-time label when the license is borrowed, then a check-in link
	 * when shouldDisplayCheckinButton allows it.
	 */
	private void createBorrowingInfo(Composite gr, final LicenseInfo p) {
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		// The label exists only when borrow time is positive; the link handler depends on that
		// null check.
		Label lblBorrow = (p.getProduct().getBorrowedMillisLeft() > 0 ? new Label(gr, SWT.NONE) : null);
		if (p.getProduct().getBorrowedMillisLeft() > 0) {
			String borrowTime = managers.get(0).getSpanHelper().getString(
					p.getProduct().getBorrowedMillisLeft(), 28);
			lblBorrow.setText(Messages.LicenseSelectionDialog_BORROW_TIME+" " + borrowTime); //$NON-NLS-1$
			lblBorrow.setFont(fontRegistry.getBold("")); //$NON-NLS-1$
			data.horizontalIndent = HORIZONTAL_INDENT;
			lblBorrow.setLayoutData(data);
		}

		if (!shouldDisplayCheckinButton(p)) {
			return;
		}

		final Link checkinOfflineLic = new Link(gr, SWT.NONE);
		checkinOfflineLic.setText("<a>"+Messages.LicenseSelectionDialog_CHECKIN_OFFLINE+"</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		checkinOfflineLic.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						// Collects the license and every platform product that still has borrow
						// time, and opens the check-in wizard only if there is at least one.
						List<Product> list = new ArrayList<Product>();
						if (p.getProduct().getBorrowedMillisLeft() > 0) {
							list.add(p.getProduct());
						}
						List<Product> prodPlatforms = p.getPlatforms();
						if (prodPlatforms != null) {
							for (Product product : prodPlatforms) {
								if (product.getBorrowedMillisLeft() > 0) {
									list.add(product);
								}
							}
						}
						if (list.size() > 0) {
							int result = 
									SanctuaryWizardFactory.launchCheckinWizard(list);
							// After a successful check-in the link and time label are removed once
							// nothing is borrowed, platform labels lose their time suffix and the
							// group is laid out again.
							if (result == Window.OK) {
								if (!shouldDisplayCheckinButton(p)) {
									checkinOfflineLic.dispose();
								}
								if (p.getProduct().getBorrowedMillisLeft() <= 0 &&
										lblBorrow != null) {
									lblBorrow.dispose();
								}
								List<Label> lbls = p.getPlatformsLbls();
								if (lbls != null) {
									for (Label lbl : lbls) {
										Product lblProd = (Product) lbl.getData();
										if (lblProd.getBorrowedMillisLeft() <= 0) {
											lbl.setText(lblProd.getTitle());
										}
									}
								}
								gr.layout(true, true);
							}
						}
					}
				});
		data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.horizontalIndent = HORIZONTAL_INDENT;
		checkinOfflineLic.setLayoutData(data);
	}

	/**
	 * Borrow data is loaded only for products marked by isBeliseInfo, and only through the first
	 * manager; with no managers nothing happens.
	 */
	private void checkBorrowingInfo(Product prod) {
		if (managers == null || managers.size() == 0) {
			return;
		}
		if (prod.isBeliseInfo()) {
			managers.get(0).loadBorrower(prod);
		}
	}

	/**
	 * Checks the platforms and top-level product and determines whether
	 * Check In button should be displayed (i.e. whether any of the items in the
	 * LicenseInfo can be checked in).
	 * @param info the license info to check
	 * @return true if a borrowed concurrent license is found
	 */
	private boolean shouldDisplayCheckinButton(LicenseInfo info) {
		if (info == null) {
			return false;
		}
		// Concurrent licenses with borrow time left can be checked in, first the top-level
		// product, then each platform product.
		Product prod = info.getProduct();
		// license type 0 is a concurrent license
		if (prod.getLicenseType() == 0 &&
				prod.getBorrowedMillisLeft() > 0) {
			return true;
		}
		List<Product> platfList = info.getPlatforms();
		if (platfList == null || platfList.isEmpty()) {
			return false;
		}
		for (Product platProd : platfList) {
			if (platProd.getLicenseType() == 0 &&
					platProd.getBorrowedMillisLeft() > 0) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Array form of the single-product check, with the same first-manager rule; null or empty
	 * arrays are ignored.
	 */
	private void checkBorrowingInfo(LicenseInfo[] prodList) {
		if (managers == null || managers.size() == 0) {
			return;
		}
		if (prodList == null || prodList.length == 0) {
			return;
		}
		for (LicenseInfo prod : prodList) {
			if (prod.getProduct().isBeliseInfo()) {
				managers.get(0).loadBorrower(prod.getProduct());
			}
		}
	}

	/**
	 * A valid selection is a particular product (sometimes a product suite), so the check below is sufficient.
	 * @param p the product to check
	 * @param prodId the product id whose current selection is checked
	 * @return true if the product should be preselected for the given product id
	 */
	private boolean shouldSelectProduct(Product p, Integer prodId) {
		// Matching is done by rndKey only, through isProductInList.
		if (currentSelection == null || currentSelection.isEmpty()) {
			return false;
		}
		List<Product> prods = currentSelection.get(prodId);
		if (prods == null || prods.isEmpty()) {
			return false;
		}
		return isProductInList(p, prods);
	}

	/**
	 * Keeps only products each manager reports active and not temporary, in manager order.
	 */
	public void getActiveLicenses() {
		products = new ArrayList<Product>();
		if (managers != null) {
			for (int i = 0; i < managers.size(); i++) {
				Product[] list = managers.get(i).getProductInfoSet();
				if (list.length > 0) {
					for (Product p : list) {
						if (managers.get(i).isActive(p) && !p.isTemporary()) {
							products.add(p);
						}
					}
				}
			}
		}
		this.licenses = products.toArray(new Product[products.size()]);
	}

	/**
	 * Builds the rndKey maps, then groups configured ids whose key lists have the same size and
	 * all the same keys. Example: 5 -> [A, B], 7 -> [B, A] and 9 -> [A] give suites {5, 7} and
	 * {9}. Key lists never hold duplicates, so equal size plus full containment means equal sets.
	 * An id without keys still gets a set of its own.
	 */
	public void createProductSuites() {
		createProductSlipMaps();
		Set<Integer> usedAlready = new HashSet<Integer>();
		Set<Integer> prodIds = configs.keySet();
		// first create suite subset
		for (Integer id : prodIds) {
			// An id already placed in an earlier suite is not grouped again.
			if (usedAlready.contains(id)) {
				continue;
			}
			Set<Integer> idSet = new HashSet<Integer>();
			suiteProductList.add(idSet);
			usedAlready.add(id);
			idSet.add(id);
			List<String> rndKeys = prodIdToRndKeys.get(id);
			if (rndKeys == null) {
				continue;
			}
			for (Integer otherId : prodIds) {
				List<String> otherRndKeys = prodIdToRndKeys.get(otherId); 
				if (otherRndKeys == null || otherId.equals(id)) {
					continue;
				}
				if (otherRndKeys.size() == rndKeys.size()) {
					int count = 0;
					for (String rndKey : rndKeys) {
						if (otherRndKeys.contains(rndKey)) {
							count++;
						}
					}
					if (count == prodIdToRndKeys.get(id).size()) {
						idSet.add(otherId);
						usedAlready.add(otherId);
					}
				}
			}
		}
	}

	/**
	 * Records only active, non-temporary products of configured ids; skuless ids also need a
	 * baseLicense attribute, so other skuless parts never start a suite.
	 */
	private void createProductSlipMaps() {
		Set<Integer> prodIds = configs.keySet();
		if (managers == null || managers.isEmpty()) {
			return;
		}
		for (SanctLicenseManager manager : managers) {
			Product[] prods = manager.getProductInfoSet();
			for (Product p : prods) {
				boolean shouldAdd = false;
				if (manager.isActive(p) && !p.isTemporary() &&
						prodIds.contains(p.getProductId())) {
					// don't add 'skuless' products without "baseLicense" attribute
					if (ProductConfiguration.getInstance().isSkuless(p.getProductId())) {
						if (p.getCustomAttributeValue("baseLicense") != null) { //$NON-NLS-1$
							shouldAdd = true;
						}
					} else {
						shouldAdd = true;
					}
				}
				if (shouldAdd) {
					addToProductSlipsMaps(p);
				}
			}
		}
	}

	/**
	 * Keeps each id's key list free of duplicates, while a slip's product list collects every
	 * product seen under that key, one entry per id or sub id.
	 */
	private void addToProductSlipsMaps(Product p) {
		List<String> rndKeys = prodIdToRndKeys.get(p.getProductId());
		if (rndKeys == null) {
			rndKeys = new ArrayList<String>();
		}
		if (!rndKeys.contains(p.getRandomKey())) {
			rndKeys.add(p.getRandomKey());
		}
		prodIdToRndKeys.put(p.getProductId(), rndKeys);
		List<Product> slipProds = slipToProduct.get(p.getRandomKey());
		if (slipProds == null) {
			slipProds = new ArrayList<Product>();
		}
		slipProds.add(p);
		slipToProduct.put(p.getRandomKey(), slipProds);
	}

	/**
	 * Two products count as the same when their rndKeys are equal.
	 */
	private boolean isProductInList(Product p, List<Product> list) {
		for (Product prod : list) {
			if (prod.getRandomKey().equals(p.getRandomKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pools the add-on products that every manager reports for the id.
	 */
	public List<Product> getAddOnLicenses(int productId) {
		List<Product> addOnLicenses = new ArrayList<Product>();
		if (managers != null) {
			for (int i = 0; i < managers.size(); i++) {
				Product[] addOns = managers.get(i).getAddOnProductInfoSet(productId, -1, false);
				addOnLicenses.addAll(Arrays.asList(addOns));
			}
		}
		return addOnLicenses;
	}

	/**
	 * Returns null rather than an empty list for null or empty input.
	 */
	public List<String> getRndKeys(List<Product> products) {
		if (products == null || products.isEmpty()) {
			return null;
		}
		List<String> rndKeys = new ArrayList<String>();
		for (Product prod : products) {
			rndKeys.add(prod.getRandomKey());
		}
		return rndKeys;
	}

	/**
	 * Orders by product id label followed by sku label, ignoring case.
	 */
	private static final class ProductComparator 
	implements Comparator<Product> {
		public int compare(Product o1, Product o2) {
			String s1 = o1.getProductIdLabel() + o1.getSkuLabel();
			String s2 = o2.getProductIdLabel() + o2.getSkuLabel();
			return s1.compareToIgnoreCase(s2);
		}		
	}

	/**
	 * Orders by the first manager's product order, then puts licenses with more platform products
	 * first, then orders by package title. Example: with equal manager order, 3 platforms against
	 * 1 gives 1 - 3 = -2, so the first comes first. Non-static, so it can read managers.
	 */
	private final class LicenseInfoComparator 
	implements Comparator<LicenseInfo> {
		public int compare(LicenseInfo pp1, LicenseInfo pp2) {
			if (pp1 == pp2) {
				return 0;
			}
			// within group, sort by the license manager's product order
			if (managers == null || managers.size() == 0) {
				return 0;
			}
			int compare = managers.get(0).compareProducts(pp1.getProduct(), pp2.getProduct());
			if (compare != 0) {
				return compare;
			}
			// if the products compare equal, compare platform count
			if (pp1.getPlatforms().size() == pp2.getPlatforms().size()) {
				return pp1.getPackageTitle().compareTo(pp2.getPackageTitle());
			} else {
				return pp2.getPlatforms().size() - pp1.getPlatforms().size();
			}
		}
	}

	/**
	 * Display values for one license, derived once in the constructor from its Product; platforms
	 * and platform labels are added later by the dialog.
	 */
	public static class LicenseInfo {
		private String licenseType;
		private String expDate;
		private String name;
		private String serverName;
		private String serverPort;
		private String backupServer;
		private String backupPort;
		private String serverType;
		private Product product;
		private boolean isNetworkedType;
		private boolean isFlexLmType;
		private String packageTitle;
		private String serialNumber;
		private String certNumber;
		private List<Product> platforms;
		private List<Label> platformsLbls;

		/**
		 * The expiry is chosen in this order: trial date, temporary (now plus days left times
		 * ONE_DAY, so 3 days add 259,200,000 ms), exact enterprise date, then any positive expiry.
		 * Otherwise it stays null.
		 */
		public LicenseInfo(Product product) {
			this.product = product;
			// determineLicenseType and determineServerType also set isNetworkedType and
			// isFlexLmType, so they must run here before those flags are read.
			this.licenseType = determineLicenseType();
			this.serverType = determineServerType();
			this.name = product.getTitle(); 
			// Without a title the name becomes the product id label and sku label joined by a
			// space.
			if (this.name == null) {
				this.name = product.getProductIdLabel() + " " + //$NON-NLS-1$
						product.getSkuLabel();				
			}
			if (product.isTrial()) {
				this.expDate = DateFormat.getDateInstance().format(new Date(product.getExpDate()));
			} else if (product.isTemporary()) {
				this.expDate = DateFormat.getDateInstance().format(
						System.currentTimeMillis() + product.getDaysLeft() * ONE_DAY);
			} else if (product.isEnterpriseInfoExactDate()) {			
				this.expDate = DateFormat.getDateInstance().format(new Date(product.getExpDate()));
			} else if (product.getExpDate() > 0) {
				this.expDate = DateFormat.getDateInstance().format(new Date(product.getExpDate()));
			}
			this.serverName = product.getCustomAttributeValue("sip"); //$NON-NLS-1$
			this.serverPort = product.getCustomAttributeValue("sprt"); //$NON-NLS-1$
			this.packageTitle = product.getCustomAttributeValue("pkgtitle"); //$NON-NLS-1$
			// The package title becomes the radio button text and the comparator's tie-breaker, so
			// it falls back to the name.
			if (this.packageTitle == null) {
				this.packageTitle = this.name;
			}
			this.serialNumber = product.getSerialNo();
			this.certNumber = product.getCustomAttributeValue("cert"); //$NON-NLS-1$
		}

		/**
		 * Starts from WORKSTATION with a -TEMPORARY suffix, lets trial override that, and lets
		 * enterprise licenses override with CONCURRENT or NAMED for types 0 and 1. Other
		 * enterprise types keep the earlier text. Example: a temporary trial gives TRIAL.
		 */
		private String determineLicenseType() {
			String type = "WORKSTATION"; //$NON-NLS-1$
			if (product.isTemporary()) {
				type += "-TEMPORARY"; //$NON-NLS-1$
			}
			if (product.isTrial()) {
				type = "TRIAL"; //$NON-NLS-1$
			}
			if (product.isEnterpriseInfo()) {
				isNetworkedType = true;
				switch (product.getLicenseType()) {
				case 0: type = "CONCURRENT"; break; //$NON-NLS-1$
				case 1: type = "NAMED"; break; //$NON-NLS-1$
				}
			}
			return type;
		}

		/**
		 * Null for non-enterprise licenses; type 1 also marks the license as FLEXlm so
		 * createServerInfo omits the port.
		 */
		private String determineServerType() {
			String type = null;
			if (product.isEnterpriseInfo()) {
				switch (product.getLserverType()) {
				case 0: type = "ELC"; break; //$NON-NLS-1$
				case 1: type = "FLEXlm"; isFlexLmType = true; break; //$NON-NLS-1$
				}
			}
			return type;
		}

		public String getLicenseType() {
			return licenseType;
		}

		public void setLicenseType(String type) {
			this.licenseType = type;
		}

		public String getExpDate() {
			return expDate;
		}

		public void setExpDate(String expDate) {
			this.expDate = expDate;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getServerName() {
			return serverName;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public String getBackupServer() {
			return backupServer;
		}

		public void setBackupServer(String backupServer) {
			this.backupServer = backupServer;
		}

		public String getBackupPort() {
			return backupPort;
		}

		public void setBackupPort(String backupPort) {
			this.backupPort = backupPort;
		}

		public String getServerPort() {
			return serverPort;
		}

		public void setServerPort(String serverPort) {
			this.serverPort = serverPort;
		}

		public String getServerType() {
			return serverType;
		}

		public void setServerType(String serverType) {
			this.serverType = serverType;
		}

		public boolean isNetworkedType() {
			return isNetworkedType;
		}

		public void setNetworkedType(boolean isNetworkedType) {
			this.isNetworkedType = isNetworkedType;
		}

		public boolean isFlexLmType() {
			return isFlexLmType;
		}

		public void setFlexLmType(boolean isFlexLmType) {
			this.isFlexLmType = isFlexLmType;
		}

		public String getPackageTitle() {
			return packageTitle;
		}

		public void setPackageTitle(String packageTitle) {
			this.packageTitle = packageTitle;
		}

		public Product getProduct() {
			return product;
		}

		public void setProduct(Product product) {
			this.product = product;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		public String getCertNumber() {
			return certNumber;
		}

		public void setCertNumber(String certNumber) {
			this.certNumber = certNumber;
		}

		public List<Product> getPlatforms() {
			return platforms;
		}

		public void setPlatforms(List<Product> platforms) {
			this.platforms = platforms;
		}

		public List<Label> getPlatformsLbls() {
			return platformsLbls;
		}

		public void setPlatformsLbls(List<Label> platformsLbls) {
			this.platformsLbls = platformsLbls;
		}
	}

	public Integer getCurrentProductId() {
		return currentProductId;
	}

	/**
	 * A null argument is ignored and the previous id is kept.
	 */
	public void setCurrentProductId(Integer currentProductId) {
		if (currentProductId != null) {
			this.currentProductId = currentProductId;
		}
	}

	/**
	 * For each id, filters the active-license snapshot by id, rndKey and configured items, and
	 * concatenates the results in id order.
	 */
	private List<Product> getLicenseFeatures(Integer[] prodIds, String rndKey) {
		List<Product> allPlatforms = new ArrayList<Product>();
		for (Integer prodId : prodIds) {
			List<IProductConfigurationItem> configItems = configs.get(prodId);
			ILicenseFilter filter = new LicenseSelectionUtil.RndKeyConfigItemsFilter(prodId, rndKey, configItems);
			Product[] prods =
					LicenseSelectionUtil.getProductInfoSet(licenses, filter);
			if (prods == null || prods.length == 0) {
				continue;
			}
			allPlatforms.addAll(Arrays.asList(prods));
		} 
		return allPlatforms;
	}

	/**
	 * Wraps each product in a LicenseInfo and attaches the platform products found for its rndKey
	 * across all ids of the suite.
	 */
	private LicenseInfo[] getFilteredLicenseInfos(Product[] prods, Integer[] prodIds) {
		List<LicenseInfo> result = new ArrayList<LicenseInfo>();
		for (Product p : prods) {
			LicenseInfo lic = new LicenseInfo(p);
			lic.setPlatforms(getLicenseFeatures(prodIds, p.getRandomKey()));
			result.add(lic);
		}
		return result.toArray(new LicenseInfo[0]);
	}

	/**
	 * Read when the dialog area is created and again in okAction, so set it before the dialog
	 * opens.
	 */
	public void setNetworkedErrorMessage(String networkedErrorMessage) {
		this.networkedErrorMessage = networkedErrorMessage;
	}
}
