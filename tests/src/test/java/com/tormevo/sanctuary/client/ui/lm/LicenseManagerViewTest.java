package com.tormevo.sanctuary.client.ui.lm;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.client;
import static com.tormevo.sanctuary.client.ui.tests.Ui.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.SanctuaryImages;
import com.tormevo.sanctuary.client.ui.lm.views.Messages;
import com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerUiConnector;
import com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * The License Manager view on the example product's license store: browsing and details (job 1), Save (job 5),
 * Refresh (job 6), the installed-products filter (job 7) and what its actions enable for each selection. The static
 * helpers are shared with the other tests of this package.
 */
public class LicenseManagerViewTest {

    static final String VIEW_ID = "com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView";
    static final String A = "TESTA-11111-22222-33333", B = "TESTB-11111-22222-33333", C = "TESTC-11111-22222-33333";

    static final String ADD = com.tormevo.sanctuary.client.ui.lm.actions.Messages.LaunchAddSerialNumberDialogAction_MenuAdd;
    static final String IMPORT = com.tormevo.sanctuary.client.ui.lm.actions.Messages.LaunchImportLicenseDialogAction_MenuImport;
    static final String SAVE = com.tormevo.sanctuary.client.ui.lm.actions.Messages.SaveUiAction_MenuSave;
    static final String REFRESH = com.tormevo.sanctuary.client.ui.lm.actions.Messages.RefreshUiAction_refresh_text;
    static final String FILTER = com.tormevo.sanctuary.client.ui.lm.actions.Messages.FilterElementsNotForActiveProductAction_Text;
    static final String REGISTER = com.tormevo.sanctuary.client.ui.lm.actions.Messages.RegisterSerialNumberUiAction_MenuRegister;
    static final String REMOVE = com.tormevo.sanctuary.client.ui.lm.actions.Messages.RemoveSerialNumberUiAction_MenuRemove;
    static final String REMOVE_ALL = com.tormevo.sanctuary.client.ui.lm.actions.Messages.RemoveAllSerialNumbersUiAction_remove_all;

    private Store store;

    @BeforeEach
    void setUp() throws Exception {
        store = Store.take();
    }

    @AfterEach
    void tearDown() throws Exception {
        store.restore();
    }

    // ---- job 1 ------------------------------------------------------------------------------------------------

    @Test
    void browseModelKeySetAndKeyDetails() {
        manager().putSerial(A, true);
        SanctLicenseManagerView view = openView();
        assertEquals("", Ui.sync(view::getContentDescription));

        TreeItem key = item(view, A);
        TreeItem set = parent(key), model = parent(set);
        assertEquals(model(), Ui.sync(model::getData));
        assertEquals(model().getDescription(), Ui.text(model));
        assertEquals(((ILicenseKeySet) Ui.sync(set::getData)).getDescription(), Ui.text(set));
        assertTrue(looksLike(model, "IMG_LICENSE"));
        assertTrue(looksLike(set, "IMG_SUITE_CONNECTED"));
        assertTrue(looksLike(key, "IMG_CONNECTED"));

        select(key);
        ILicenseKey k = (ILicenseKey) Ui.sync(key::getData);
        assertEquals(List.of(
                List.of(Messages.SanctLicenseManagerView_PRODUCT_TITLE, k.getProductTitle()),
                List.of(Messages.SanctLicenseManagerView_PRODUCT_SKU, k.getSku()),
                List.of(Messages.SanctLicenseManagerView_SERIAL_NUMBER, A),
                List.of(Messages.SanctLicenseManagerView_PLATFORM, ""),
                List.of(Messages.SanctLicenseManagerView_NON_COMMERCIAL_USE_ONLY, ""),
                List.of(Messages.SanctLicenseManagerView_TRIAL_LICENSE, k.getIsTrial()),
                List.of(Messages.SanctLicenseManagerView_TERM_TYPE, k.getTermTypeLabel()),
                List.of(Messages.SanctLicenseManagerView_LICENSE_UPDATE_LEVEL, k.getUpdateLevel())), rows(view));

        select(set);
        assertEquals(List.of(), rows(view));
    }

    /** The detail rows of an enterprise key and of a trial key with days left (licenses arrive as product events). */
    @Test
    void detailRowsFollowTheKindOfLicense() {
        SanctLicenseManagerView view = openView();
        TestProduct enterprise = new TestProduct(4100, "Network License");
        enterprise.enterprise = true;
        TestProduct trial = new TestProduct(4101, "Trial License");
        trial.trial = true;
        trial.days = 12;
        addLicenses(view, enterprise, trial);

        select(item(view, "Network License"));
        List<List<String>> rows = rows(view);
        assertEquals(List.of(Messages.SanctLicenseManagerView_PRODUCT_TITLE, Messages.SanctLicenseManagerView_PRODUCT_SKU,
                Messages.SanctLicenseManagerView_PLATFORM, Messages.SanctLicenseManagerView_NON_COMMERCIAL_USE_ONLY,
                Messages.SanctLicenseManagerView_TRIAL_LICENSE, Messages.SanctLicenseManagerView_TERM_TYPE,
                Messages.SanctLicenseManagerView_LICENSE_UPDATE_LEVEL, Messages.SanctLicenseManagerView_SERVER_TYPE,
                Messages.SanctLicenseManagerView_SERVER_ADDRESS, Messages.SanctLicenseManagerView_CERTIFICATE_NUMBER),
                rows.stream().map(r -> r.get(0)).toList());
        assertEquals(List.of(Messages.SanctLicenseManagerView_PRODUCT_TITLE, "Network License"), rows.get(0));
        assertEquals(List.of(Messages.SanctLicenseManagerView_PRODUCT_SKU, "1"), rows.get(1));

        select(item(view, "Trial License"));
        rows = rows(view);
        assertEquals(List.of(Messages.SanctLicenseManagerView_SERIAL_NUMBER, ""), rows.get(2));
        assertEquals(List.of(Messages.SanctLicenseManagerView_REMAINING_DAYS_LABEL, "12"), rows.get(rows.size() - 1));
        TableItem days = Ui.sync(() -> table(view).getItem(table(view).getItemCount() - 1));
        assertEquals(JFaceColors.getErrorText(Ui.display()), Ui.sync(days::getForeground));
    }

    /** The decorator's overlay on key sets: connected ("hbtv" 1), disconnected (0), and disconnected wins. */
    @Test
    void decoratorOverlaysKeySetsByConnection() {
        SanctLicenseManagerView view = openView();
        TestProduct on = new TestProduct(4100, "Connected"), off = new TestProduct(4101, "Disconnected");
        TestProduct mixedOn = new TestProduct(4102, "Mixed on"), mixedOff = new TestProduct(4103, "Mixed off");
        on.hbtv = mixedOn.hbtv = "1";
        off.hbtv = mixedOff.hbtv = "0";
        mixedOn.serial = mixedOff.serial = "MIXED"; // one key set holds the licenses of one serial
        addLicenses(view, on, off, mixedOn, mixedOff);

        TreeItem connected = parent(item(view, "Connected")), disconnected = parent(item(view, "Disconnected"));
        TreeItem mixed = parent(item(view, "Mixed on"));
        assertEquals(mixed, parent(item(view, "Mixed off")));
        Ui.waitUntil("the overlays", () -> !looksLike(connected, "IMG_SUITE_CONNECTED")
                && !looksLike(disconnected, "IMG_SUITE_CONNECTED") && !looksLike(mixed, "IMG_SUITE_CONNECTED"));
        assertFalse(sameImage(connected, disconnected));
        Ui.waitUntil("the mixed set to show the disconnected overlay", () -> sameImage(mixed, disconnected));
    }

    /** Bold: a license that activates an installed product with an enabled license, and its key set. */
    @Test
    void boldFontMarksActiveLicenses() throws Exception {
        TestProduct installed = new TestProduct(4300, "Installed product");
        installed.enabled = true;
        installed.randomKey = "KEY-1";
        try (LicensedClient licensed = new LicensedClient(installed)) {
            SanctLicenseManagerView view = openView();
            TestProduct active = new TestProduct(4300, "Active"), other = new TestProduct(4301, "Other");
            active.randomKey = "KEY-1";
            other.randomKey = "KEY-2";
            addLicenses(view, active, other);
            TreeItem activeKey = item(view, "Active"), otherKey = item(view, "Other");
            Ui.waitUntil("the active license in bold", () -> bold(activeKey) && bold(parent(activeKey)));
            assertFalse(bold(otherKey));
            assertFalse(bold(parent(otherKey)));
        }
    }

    // ---- job 5 ------------------------------------------------------------------------------------------------

    /** Save writes the store to the serial file, and not before; it is enabled only once there is a change. */
    @Test
    void saveWritesTheStoreAndIsThenDisabled() throws Exception {
        SanctLicenseManagerView view = openView();
        assertFalse(enabled(view, SAVE));
        Ui.run(view::enableSave); // as the import dialog does after an import (the stand-in refuses them all)
        assertTrue(enabled(view, SAVE));
        manager().putSerial(A, false); // a change the view was not told of
        assertFalse(savedSerials().contains(A));

        press(tool(view, SAVE));
        Ui.waitUntil("the serial file to hold " + A, () -> savedSerials().contains(A));
        Ui.waitUntil("Save to be disabled", () -> !enabled(view, SAVE));
    }

    /**
     * Asked whether it is dirty, the view answers yes once per change it was told of, and saves it silently; also
     * when a view closed before had been sent the licensing layer's start-up event.
     */
    @Test
    void dirtyViewSavesWhenTheWorkbenchAsks() throws Exception {
        manager().putSerial(A, false);
        manager().synch();
        openView();
        closeView();
        try (SecondManager second = new SecondManager()) {
            SanctLicenseManagerView view = openView();
            assertFalse(Ui.sync(view::isDirty));

            manager().putSerial(B, true); // told by the licensing layer, not yet saved
            item(view, B);
            assertFalse(savedSerials().contains(B));
            assertTrue(Ui.sync(view::isDirty));
            Ui.waitUntil("the serial file to hold " + B, () -> savedSerials().contains(B));
            assertFalse(Ui.sync(view::isDirty));

            manager().removeSerial(A, true, false);
            Ui.waitUntil("the key of " + A + " to go", () -> find(view, A) == null);
            assertTrue(Ui.sync(view::isSaveOnCloseNeeded));
            Ui.waitUntil("the serial file to lose " + A, () -> !savedSerials().contains(A));
            assertEquals(List.of(B), savedSerials());
        }
    }

    // ---- job 6 ------------------------------------------------------------------------------------------------

    @Test
    void refreshReadsTheStoreAgain() throws Exception {
        SanctLicenseManagerView view = openView();
        manager().putSerial(A, false);
        Ui.run(() -> {});
        assertEquals(null, find(view, A));
        press(tool(view, REFRESH));
        item(view, A);

        manager().putSerial(B, false); // F5: the workbench's Refresh command reaches the view's global handler
        Ui.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class)
                .executeCommand(IWorkbenchCommandConstants.FILE_REFRESH, null));
        item(view, B);

        manager().putSerial(C, false); // the licensing layer's start-up event, when another product opens its store
        try (SecondManager second = new SecondManager()) {
            item(view, C);
            item(view, second.model().getDescription());
            assertEquals("", Ui.sync(view::getContentDescription));
        }
    }

    // ---- job 7 ------------------------------------------------------------------------------------------------

    /** Shows only the licenses of installed products: the example product's, not another's, nor bare serials. */
    @Test
    void filterShowsOnlyLicensesOfInstalledProducts() {
        manager().putSerial(A, false);
        SanctLicenseManagerView view = openView();
        addLicenses(view, new TestProduct(4100, "Installed"), new TestProduct(4200, "Not installed"));
        ToolItem filter = tool(view, FILTER);

        press(filter);
        Ui.waitUntil("the filter", () -> find(view, "Not installed") == null);
        assertNotNull(find(view, "Installed"));
        assertEquals(null, find(view, A), "a bare serial names no product");
        assertEquals(null, find(view, "4200 1"), "the set of the other product");

        press(filter);
        Ui.waitUntil("all licenses", () -> find(view, "Not installed") != null && find(view, A) != null);
    }

    // ---- enablement -------------------------------------------------------------------------------------------

    /** What the toolbar and the context menu offer for no selection, a model, key sets and keys; the categories. */
    @Test
    void actionsFollowTheSelection() {
        manager().putSerial(A, false);
        SanctLicenseManagerView view = openView();
        TestProduct naggy = new TestProduct(4100, "Naggy"), trial = new TestProduct(4101, "Trial");
        TestProduct enterpriseTrial = new TestProduct(4102, "Enterprise trial");
        naggy.naggy = true;
        trial.trial = enterpriseTrial.trial = true;
        enterpriseTrial.enterprise = true;
        addLicenses(view, naggy, trial, enterpriseTrial, new TestProduct(4103, "Regular"));

        select(null);
        for (String always : List.of(ADD, IMPORT, REFRESH, FILTER)) {
            assertTrue(enabled(view, always), always);
        }
        assertEquals(List.of(false, false, false), enabled(view, REGISTER, REMOVE, SAVE));

        select(item(view, model().getDescription()));
        assertEquals(List.of(true, false), enabled(view, REGISTER, REMOVE));
        assertEquals(List.of(), contextMenu(view));

        TreeItem serials = parent(item(view, A));
        assertEquals(1, ((ILicenseKeySet) Ui.sync(serials::getData)).getCategory());
        select(serials);
        assertEquals(List.of(true, false), enabled(view, REGISTER, REMOVE));
        assertEquals(List.of(REMOVE_ALL), contextMenu(view));

        select(item(view, A));
        assertEquals(List.of(true, true), enabled(view, REGISTER, REMOVE));
        assertEquals(List.of(REGISTER, REMOVE), contextMenu(view));

        Map.of("Naggy", 0, "Trial", 3, "Enterprise trial", 4, "Regular", 2).forEach((title, category) -> assertEquals(
                category, ((ILicenseKeySet) Ui.sync(parent(item(view, title))::getData)).getCategory(), title));
        TreeItem regular = item(view, "Regular"); // no category but 1 removes
        select(parent(regular));
        assertEquals(List.of(), contextMenu(view));
        select(regular);
        assertEquals(List.of(true, false), enabled(view, REGISTER, REMOVE));
        assertEquals(List.of(), contextMenu(view));
    }

    // ---- helpers shared by the tests of this package -----------------------------------------------------------

    /** A product's license, as the licensing layer passes it to the view. */
    static class TestProduct extends Product {
        String serial, hbtv, randomKey;
        boolean enterprise, trial, naggy, enabled;
        int days;

        TestProduct(int productId, String title) {
            super(productId, 1, title);
        }

        // @formatter:off
        @Override public String getSerialNo() { return serial; }
        @Override public String getCustomAttributeValue(String name) { return "hbtv".equals(name) ? hbtv : null; }
        @Override public String getRandomKey() { return randomKey; }
        @Override public boolean isEnterpriseInfo() { return enterprise; }
        @Override public boolean isTrial() { return trial; }
        @Override public boolean isNaggy() { return naggy; }
        @Override public boolean isEnabled() { return enabled; }
        @Override public int getDaysLeft() { return days; }
        // @formatter:on
    }

    /**
     * The licensing client of another installed product, with this license, sharing the example's store; closing takes
     * it out of the registry and the listeners again (the stand-in has no way to do so).
     */
    public static class LicensedClient extends BaseLicenseClient implements AutoCloseable {
        private final Product product;

        protected LicensedClient(Product product) {
            super(product.getProductId(), product.getSkuId(), product.getTitle(), manager().getRootDir());
            this.product = product;
        }

        @Override
        public Product getProductInfo() {
            return product;
        }

        @Override
        public void close() throws Exception {
            for (Object[] list : new Object[][] {{LicenseClientRegistry.getInstance(), "clients", this},
                    {LicenseStateChangeManager.getInstance(), "listeners", getLicenseStateChangeListener()}}) {
                Field field = list[0].getClass().getDeclaredField((String) list[1]);
                field.setAccessible(true);
                ((List<?>) field.get(list[0])).remove(list[2]);
            }
        }
    }

    static SanctLicenseController controller() {
        return SanctLicenseController.getInstance();
    }

    /** The example product's license manager. */
    static SanctLicenseManager manager() {
        return client().getSlipManager();
    }

    static ILicenseModel model() {
        return Stream.of(controller().getModels()).filter(m -> m.getSlmKey().equals(client().getSlmKey()))
                .findFirst().orElseThrow();
    }

    static File serialFile() {
        return new File(manager().getRootDir(), "serials.txt");
    }

    /** The serials in the example product's serial file. */
    static List<String> savedSerials() throws Exception {
        return serialFile().exists() ? Files.readAllLines(serialFile().toPath(), StandardCharsets.UTF_8) : List.of();
    }

    static List<String> serials(SanctLicenseManager manager) {
        return Stream.of(manager.getSerialSet()).map(s -> s.getSerial()).toList();
    }

    /** Opens the view afresh, as Window > Show View does. */
    static SanctLicenseManagerView openView() {
        closeView();
        SanctLicenseManagerView view = Ui.sync(() -> (SanctLicenseManagerView) page().showView(VIEW_ID));
        Ui.waitUntil("the tree to show the models", () -> find(view, model().getDescription()) != null);
        return view;
    }

    static void closeView() {
        Ui.run(() -> {
            if (page().findView(VIEW_ID) != null) {
                page().hideView(page().findView(VIEW_ID));
            }
        });
        Ui.run(() -> {}); // lets what closing queued run
    }

    static TreeViewer viewer(SanctLicenseManagerView view) {
        return Ui.sync(() -> (TreeViewer) view.getSite().getSelectionProvider());
    }

    static Tree tree(SanctLicenseManagerView view) {
        return Ui.sync(() -> viewer(view).getTree());
    }

    static Table table(SanctLicenseManagerView view) {
        return Ui.find(Ui.sync(() -> tree(view).getParent().getParent().getParent()), Table.class, null);
    }

    /** The tree item labelled text, all nodes expanded, or null. */
    static TreeItem find(SanctLicenseManagerView view, String text) {
        return Ui.sync(() -> {
            viewer(view).expandAll();
            return Ui.findAll(tree(view), TreeItem.class).stream().filter(i -> text.equals(i.getText())).findFirst()
                    .orElse(null);
        });
    }

    /** The tree item labelled text, waiting for it. */
    static TreeItem item(SanctLicenseManagerView view, String text) {
        Ui.waitUntil("a tree item '" + text + "'", () -> find(view, text) != null);
        return find(view, text);
    }

    static TreeItem parent(TreeItem item) {
        return Ui.sync(item::getParentItem);
    }

    /** Selects the item as a click does; null: clears the selection of the view's tree. */
    static void select(TreeItem item) {
        Ui.run(() -> {
            Tree tree = item != null ? item.getParent() : tree((SanctLicenseManagerView) page().findView(VIEW_ID));
            if (item != null) {
                tree.setSelection(item);
            } else {
                tree.deselectAll();
            }
            Event e = new Event();
            e.item = item;
            tree.notifyListeners(SWT.Selection, e);
        });
    }

    /** The rows of the detail table. */
    static List<List<String>> rows(SanctLicenseManagerView view) {
        return Ui.sync(() -> Stream.of(table(view).getItems()).map(i -> List.of(i.getText(0), i.getText(1))).toList());
    }

    /** The view's tool bar button of the action with this text. */
    static ToolItem tool(SanctLicenseManagerView view, String action) {
        return Ui.sync(() -> {
            ToolBarManager bar = (ToolBarManager) view.getViewSite().getActionBars().getToolBarManager();
            for (ToolItem item : bar.getControl().getItems()) {
                if (item.getData() instanceof ActionContributionItem a && action.equals(a.getAction().getText())) {
                    return item;
                }
            }
            throw new AssertionError("No tool bar button " + action);
        });
    }

    static boolean enabled(SanctLicenseManagerView view, String action) {
        ToolItem item = tool(view, action);
        return Ui.sync(item::isEnabled);
    }

    static List<Boolean> enabled(SanctLicenseManagerView view, String... actions) {
        return Stream.of(actions).map(a -> enabled(view, a)).toList();
    }

    /** Presses the tool bar button as a click does (a check button toggles). */
    static void press(ToolItem item) {
        Ui.run(() -> {
            if ((item.getStyle() & SWT.CHECK) != 0) {
                item.setSelection(!item.getSelection());
            }
            item.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** The view's entries of the tree's context menu, shown for the current selection. */
    static List<String> contextMenu(SanctLicenseManagerView view) {
        return Ui.sync(() -> {
            Menu menu = tree(view).getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            List<String> own = new ArrayList<>();
            for (MenuItem item : menu.getItems()) {
                if (List.of(REGISTER, REMOVE, REMOVE_ALL).contains(Ui.text(item))) {
                    own.add(Ui.text(item));
                }
            }
            menu.notifyListeners(SWT.Hide, new Event());
            return own;
        });
    }

    /** Runs the context menu's entry for the current selection. */
    static void runContextMenu(SanctLicenseManagerView view, String entry) {
        Ui.async(() -> {
            Menu menu = tree(view).getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem item = Stream.of(menu.getItems()).filter(i -> entry.equals(Ui.text(i))).findFirst().orElseThrow();
            menu.notifyListeners(SWT.Hide, new Event());
            item.notifyListeners(SWT.Selection, new Event());
        });
    }

    /** Passes licenses to the view as the licensing layer does when a license is added to the example's store. */
    static void addLicenses(SanctLicenseManagerView view, Product... licenses) {
        SanctLicenseManagerUiConnector connector = new SanctLicenseManagerUiConnector(viewer(view), controller());
        for (Product license : licenses) {
            connector.refreshUiOnProductUpdate(1, license, client().getSlmKey());
            item(view, license.getTitle());
        }
    }

    static boolean bold(TreeItem item) {
        return Ui.sync(() -> (item.getFont(0).getFontData()[0].getStyle() & SWT.BOLD) != 0);
    }

    /** Whether the item shows the image of the key in the plug-in's image registry, with no overlay. */
    static boolean looksLike(TreeItem item, String imageKey) {
        return Ui.sync(() -> item.getImage() != null && item.getImage() == JFaceResources.getResources()
                .find(SanctuaryImages.getImageDescriptor(imageKey)));
    }

    /** Whether the items show the same image (images are shared by what they show: base and overlays). */
    static boolean sameImage(TreeItem a, TreeItem b) {
        return Ui.sync(() -> a.getImage() == b.getImage());
    }

    /**
     * A second license manager, opened as another product's client opens its own; closing takes it out of the
     * controller again (which has no way to close one) and deletes its folder.
     */
    static final class SecondManager implements AutoCloseable {
        final Path dir;
        final SlmKey key;
        final SanctLicenseManager manager;

        SecondManager() throws Exception {
            dir = Files.createTempDirectory("second-product");
            key = new SlmKey(1, null, dir.toFile());
            manager = controller().loadManager(key, "Second Product");
        }

        ILicenseModel model() {
            return Stream.of(controller().getModels()).filter(m -> m.getSlmKey().equals(key)).findFirst().orElseThrow();
        }

        @Override
        public void close() throws Exception {
            synchronized (controller()) {
                held("managers").remove(key);
                held("models").remove(key);
            }
            delete(dir);
        }
    }

    /** The stand-in's controller's map of that name ("managers" or "models") by key. */
    @SuppressWarnings("unchecked")
    public static Map<SlmKey, Object> held(String name) throws ReflectiveOperationException {
        Field field = SanctLicenseController.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<SlmKey, Object>) field.get(controller());
    }

    /** Takes every license manager out of the controller, as when no product is installed; closing puts them back. */
    public static final class NoManagers implements AutoCloseable {
        private final Map<SlmKey, Object> managers, models;

        public NoManagers() throws ReflectiveOperationException {
            managers = new LinkedHashMap<>(held("managers"));
            models = new LinkedHashMap<>(held("models"));
            synchronized (controller()) {
                held("managers").clear();
                held("models").clear();
            }
        }

        @Override
        public void close() throws ReflectiveOperationException {
            synchronized (controller()) {
                held("managers").putAll(managers);
                held("models").putAll(models);
            }
        }
    }

    static void delete(Path dir) throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }

    /** The example product's serials and serial file, taken before a test and put back after it. */
    static final class Store {
        private final List<String> serials;
        private final byte[] file;

        private Store(List<String> serials, byte[] file) {
            this.serials = serials;
            this.file = file;
        }

        static Store take() throws Exception {
            Ui.closeExtraShells();
            closeView();
            return new Store(serials(manager()), serialFile().exists() ? Files.readAllBytes(serialFile().toPath()) : null);
        }

        void restore() throws Exception {
            Ui.closeExtraShells();
            closeView();
            for (String s : serials(manager())) {
                if (!serials.contains(s)) {
                    manager().removeSerial(s, false, false);
                }
            }
            for (String s : serials) {
                manager().putSerial(s, false);
            }
            if (file == null) {
                Files.deleteIfExists(serialFile().toPath());
            } else {
                Files.write(serialFile().toPath(), file);
            }
            controller().refreshAll();
            assertEquals(new HashSet<>(serials), new HashSet<>(serials(manager())));
        }
    }
}
