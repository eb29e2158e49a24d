/*
 * Drives the Help > Licensing pull-down of the running workbench and checks its items for
 * different sets of license managers and contributed actions. Menus are read by sending Show
 * events down from the menu bar, turned into indented text, and then hidden again. Items are
 * clicked by sending Selection events later on the UI thread, so that dialogs they open can be
 * awaited and answered from the test thread. Each test undoes what it adds in tearDown: extensions
 * via the registry's temporary token, and loaded keys from the controller's maps and the disk. The
 * last test follows the Updates item through the selection dialog to the search's warning.
 */
package com.tormevo.sanctuary.client.ui.actions;

import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.held;
import static com.tormevo.sanctuary.client.ui.tests.Ui.page;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.jobs.LicenseUpdateSearchJob;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.NoManagers;
import com.tormevo.sanctuary.client.ui.registration.LicenseUpdateSelectionDialog;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 12: the licensing pull-down (Help > Licensing) as the workbench shows it, and its items per license state. The
 * stand-in opens license managers but never closes one and hands out only its own managers, so the tests that need
 * another manager reach into its controller's two maps (see {@link LicenseManagerViewTest#held}) and take out again what they put in.
 * Job 14's choice of the licenses to update, which the Updates item opens, and the search that follows are here too.
 */
class LicensePulldownActionTest {

    /**
     * The view id the LM item opens; the first test waits for a view of this id on the page and
     * hides it again.
     */
    private static final String LM_VIEW = "com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView";
    private static final String SELECTION = Messages.LicenseSelectionAction_TITLE;
    private static final String LM = Messages.LicensePulldownAction_SHOW_LICENSING_INFORMATION;
    private static final String REGISTRATION = Messages.LicensePulldownAction_LICENSE_REGISTRATION;
    /**
     * The suffix that describe appends to disabled items. It lets expected lists show that
     * Selection is disabled until a manager has licenses.
     */
    private static final String DISABLED = " (disabled)";

    /**
     * The count is static because the registry creates ContributedAction itself from its class
     * name in the XML, so the test has no instance to ask. Tests compare against the value read
     * before clicking, because the count carries over between tests.
     */
    static final AtomicInteger contributedRuns = new AtomicInteger();

    /** What a product contributes to the extension point LicensingActionSets. */
    public static class ContributedAction extends LicenseActionAdapter {
        @Override
        public void run() {
            contributedRuns.incrementAndGet();
        }
    }

    private final List<SlmKey> loaded = new ArrayList<>();
    private final List<IExtension> contributions = new ArrayList<>();

    /**
     * Removing the extensions first keeps later tests from seeing their actions in the menu.
     */
    @AfterEach
    void tearDown() throws Exception {
        for (IExtension extension : contributions) {
            registry().removeExtension(extension, token());
        }
        for (SlmKey key : loaded) {
            // The controller's two maps are changed while holding the controller's own lock, so
            // the removal cannot interleave with the controller's work on them.
            synchronized (SanctLicenseController.getInstance()) {
                held("managers").remove(key);
                held("models").remove(key);
            }
            // deleteIfExists throws if the directory still has files in it, so a manager that
            // wrote into its info directory would make teardown fail here.
            Files.deleteIfExists(key.getInfoDir().toPath());
        }
    }

    @Test
    void menuOpensTheLicenseManagerAndTheRegistration() {
        // With no extra manager and no contribution, the menu has Selection (disabled), the
        // License Manager item and Registration, in that order.
        assertEquals(List.of(SELECTION + DISABLED, LM, REGISTRATION), menu());

        // select only queues the click, so the view is awaited rather than expected at once.
        select(LM);
        Ui.waitUntil("the License Manager view", () -> page().findView(LM_VIEW) != null);
        Ui.run(() -> page().hideView(page().findView(LM_VIEW)));

        select(REGISTRATION);
        Shell dialog = Ui.shell(com.tormevo.sanctuary.client.ui.lm.actions.Messages.RegisterSerialNumberAction_TORMEVO_LICENSE_REGISTRATION);
        Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
        Ui.waitUntil("the registration dialog to close", dialog::isDisposed);
    }

    @Test
    void contributedActionsComeFirstAboveASeparator() throws Exception {
        contribute("Test Licensing");
        assertEquals(List.of(SELECTION + DISABLED, "Test Action", "---", LM, REGISTRATION), menu());

        // The count is read before clicking, and the wait is for exactly one more run.
        int runs = contributedRuns.get();
        select("Test Action");
        Ui.waitUntil("the contributed action to run", () -> contributedRuns.get() == runs + 1);
    }

    @Test
    void userLockedAndOtherModelsGoToSubmenus() throws Exception {
        // A lock-type-0 manager changes the layout: each model's items move into a submenu, and
        // the items in a submenu are indented by two blanks.
        load(0);
        String additional = Messages.LicensePulldownAction_ADDITIONAL_PRODUCT + " >";
        assertEquals(List.of(SELECTION + DISABLED, LM, Messages.LicensePulldownAction_TORMEVO_LICENSING_DEFAULT_MENU + " >",
                "  " + REGISTRATION, additional, "  " + REGISTRATION), menu());

        // Once an extension with a label is contributed, that label replaces the default submenu
        // title, and the contributed action and a separator come before Registration inside it.
        contribute("Test Licensing");
        assertEquals(List.of(SELECTION + DISABLED, LM, "Test Licensing >", "  Test Action", "  ---", "  " + REGISTRATION,
                additional, "  " + REGISTRATION), menu());

        // The labelled extension is taken out before contributing one without a name, so the third
        // item shows only the second extension's effect.
        registry().removeExtension(contributions.remove(0), token());
        contribute(null);
        assertEquals(Messages.LicensePulldownAction_JBUILDER + " >", menu().get(2), "an extension without a label");
    }

    @Test
    void licensesOfAManagerEnableSelectionAndUpdates() throws Exception {
        // Lock type 1 is loaded, and its controller manager is then replaced in the map by this
        // anonymous one, whose licenses enable Selection and add a second Registration and the
        // Updates item.
        SlmKey key = load(1);
        SanctLicenseManager manager = new SanctLicenseManager(key) {
            @Override
            public Product[] getProductInfoSet() { // the example product in two licenses (slips A and B)
                return new Product[] {license("A"), license("B")};
            }

            @Override
            public Product[] getUpdateableProductInfoSet() { // two host products' licenses, one a network license
                return new Product[] {updateable("Suite", "SERIAL-1", null, true), updateable("Server", null, "777", true),
                        updateable("Add-on", "SERIAL-2", null, false)};
            }
        };
        held("managers").put(key, manager);
        String updates = Messages.LicensePulldownAction_LICENSE_UPDATES;
        // Selection no longer has the disabled suffix, because this manager reports product
        // licenses.
        assertEquals(List.of(SELECTION, LM, REGISTRATION, REGISTRATION, updates), menu());

        String choice = com.tormevo.sanctuary.client.ui.registration.Messages.LicenseUpdateSelectionDialog_TORMEVO_LICENSE_UPDATE_SELECTION;
        select(updates);
        // Pressing Cancel must start no search. Otherwise its warning dialog would be open when
        // the next shell is awaited.
        Ui.press(Ui.shell(choice), IDialogConstants.CANCEL_LABEL); // no license chosen: no search

        select(updates); // the licenses chosen are searched for
        Shell dialog = Ui.shell(choice);
        Table table = Ui.find(dialog, Table.class, null);
        String network = MessageFormat.format(
                com.tormevo.sanctuary.client.ui.registration.Messages.LicenseUpdateSelectionDialog_NETWORK_LICENSE, "777");
        List<String> rows = new ArrayList<>();
        for (TableItem item : Ui.findAll(table, TableItem.class)) {
            rows.add(Ui.text(item) + (Ui.sync(item::getChecked) ? " [x]" : ""));
        }
        // Only the two host products are listed; Add-on is left out because isHostProduct is
        // false. The network license shows its CRTD number in place of a serial, and each row
        // starts checked.
        assertEquals(List.of("Suite - SERIAL-1 [x]", "Server - " + network + " [x]"), rows);

        Button ok = Ui.find(dialog, Button.class, IDialogConstants.OK_LABEL);
        check(table, 0, false);
        check(table, 1, false);
        // OK is enabled only while at least one row is checked. With both unticked it is off, and
        // ticking row 1 turns it on again.
        assertFalse(Ui.sync(ok::isEnabled), "nothing checked");
        check(table, 1, true);
        assertTrue(Ui.sync(ok::isEnabled));
        // JFace stores the dialog as its shell's data, which gives access to the private
        // controller whose chosen identifiers are asserted after OK.
        Field field = LicenseUpdateSelectionDialog.class.getDeclaredField("controller");
        field.setAccessible(true);
        ILicenseWizardController controller = (ILicenseWizardController) field.get(Ui.sync(dialog::getData));
        Ui.press(ok);
        Ui.waitUntil("the selection dialog to close", dialog::isDisposed);
        // Only Server stayed checked, so the controller carries just its CRTD number, 777, not the
        // Suite serial.
        assertArrayEquals(new String[] {"777"}, controller.getLicenseSuiteIdentifiers());

        Shell refused = Ui.shell(LicenseUpdateSearchJob.LICENSE_ACTION_TITLE); // the network license's search, refused
        // The expected message is computed by running the same update check directly on this
        // manager, so the test does not hard-code the refusal text. The dialog joins that message,
        // a CRLF and the network-connection note.
        String refusal = ILicenseUpdateManager.LicenseUpdateManagerFactory.newLicenseUpdateManager()
                .checkForUpdates(manager, null).getError("global").getLastErrorMessage();
        Ui.find(refused, Label.class, refusal + "\r\n"
                + com.tormevo.sanctuary.client.ui.jobs.Messages.LicenseUpdateSearchJob_NETWORK_LICENSE_CONNECTION_FAILURE);
        Ui.press(refused, IDialogConstants.OK_LABEL);
        Ui.waitUntil("the search's warning to close", refused::isDisposed);
    }

    @Test
    void withoutModelsOnlyTheCommonItemsRemain() throws Exception {
        try (NoManagers none = new NoManagers()) {
            // NoManagers leaves the controller without managers until closed, and then only
            // Selection (still disabled) and the License Manager item are shown.
            assertEquals(List.of(SELECTION + DISABLED, LM), menu());
        }
    }

    private static Product license(String slip) {
        // Both licenses are the same product and differ only in the slip returned as the random
        // key.
        return new Product(4100, 1, "Example Product") {
            @Override
            public String getRandomKey() {
                return slip;
            }
        };
    }

    /** A license to update: of a host product or not, a network license if it has a CRTD number. */
    private static Product updateable(String title, String serial, String crtd, boolean host) {
        return new Product(4100, 1, title) {
            @Override
            public String getSerialNo() {
                return serial;
            }

            @Override
            public boolean isEnterpriseInfo() {
                // A non-null CRTD makes the license an enterprise one, and the same value is
                // returned for the custom attribute crtd. This is how the selection dialog and the
                // controller get 777 for Server.
                return crtd != null;
            }

            @Override
            public String getCustomAttributeValue(String name) {
                return "crtd".equals(name) ? crtd : null;
            }

            @Override
            public boolean isHostProduct() {
                return host;
            }
        };
    }

    /** Opens a license manager of the lock type (1 user-locked) in a new directory, as a product's client does. */
    private SlmKey load(int lockType) throws Exception {
        SlmKey key = new SlmKey(lockType, null, Files.createTempDirectory("lm").toFile());
        // The key is recorded before loadManager runs, so tearDown cleans it up even if loading
        // throws.
        loaded.add(key);
        SanctLicenseController.getInstance().loadManager(key, "Test " + lockType);
        return key;
    }

    /** Contributes the action "Test Action" to LicensingActionSets, in an extension of that label (none if null). */
    private void contribute(String label) throws Exception {
        // The extension id and the optional name attribute go on the extension element. A null
        // label leaves the name out, which the menu shows with its default title.
        String xml = "<plugin><extension point=\"com.tormevo.sanctuary.client.ui.LicensingActionSets\" id=\"test\""
                + (label == null ? "" : " name=\"" + label + "\"") + "><action name=\"Test Action\" class=\""
                + ContributedAction.class.getName() + "\"/></extension></plugin>";
        int before = registry().getExtensionPoint("com.tormevo.sanctuary.client.ui.LicensingActionSets").getExtensions().length;
        // The contribution is not persisted (false) and is added under the temporary token, which
        // is the token removeExtension needs in tearDown.
        assertTrue(registry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, "test", null, token()));
        IExtension[] extensions = registry().getExtensionPoint("com.tormevo.sanctuary.client.ui.LicensingActionSets").getExtensions();
        // The extension point must gain exactly one extension. The last one in the array is then
        // taken as the new one and kept for removal.
        assertEquals(before + 1, extensions.length);
        contributions.add(extensions[extensions.length - 1]);
    }

    private static IExtensionRegistry registry() {
        return Platform.getExtensionRegistry();
    }

    /** The registry's token for contributions that are not persisted, as the IDE's registry is keyed. */
    private static Object token() throws ReflectiveOperationException {
        // getTemporaryUserToken is not part of IExtensionRegistry, so it is looked up on the
        // registry's runtime class.
        return registry().getClass().getMethod("getTemporaryUserToken").invoke(registry());
    }

    /** Ticks or unticks a row as a click on its check box does. */
    private static void check(Table table, int row, boolean checked) {
        Ui.run(() -> {
            Event event = new Event();
            event.detail = SWT.CHECK;
            event.item = table.getItem(row);
            // setChecked from code fires no event in SWT. The Selection event with detail CHECK is
            // sent by hand so the dialog's listener updates the OK button as it would for a click.
            table.getItem(row).setChecked(checked);
            table.notifyListeners(SWT.Selection, event);
        });
    }

    /**
     * The items of Help > Licensing, shown as the workbench shows the menu: "---" a separator, "name >" a submenu
     * followed by its items indented by two blanks, " (disabled)" after a disabled item.
     */
    private static List<String> menu() {
        return Ui.sync(() -> {
            List<Menu> shown = new ArrayList<>();
            List<String> items = new ArrayList<>();
            // shown collects every menu opened during the walk, so hide can send the matching Hide
            // events afterwards.
            describe(licensingMenu(shown), "", items, shown);
            hide(shown);
            return items;
        });
    }

    private static void describe(Menu menu, String indent, List<String> items, List<Menu> shown) {
        for (MenuItem item : menu.getItems()) {
            // Separators are recognised by their style bit, before the submenu and plain-item
            // cases.
            if ((item.getStyle() & SWT.SEPARATOR) != 0) {
                items.add(indent + "---");
            } else if (item.getMenu() != null) {
                items.add(indent + Ui.text(item) + " >");
                // The submenu is shown before its items are read, and its items get two more
                // blanks of indent per level.
                describe(show(item.getMenu(), shown), indent + "  ", items, shown);
            } else {
                items.add(indent + Ui.text(item) + (item.getEnabled() ? "" : DISABLED));
            }
        }
    }

    /** Clicks the first item of that text in Help > Licensing or one of its submenus, later on the UI thread. */
    private static void select(String text) {
        Ui.async(() -> {
            List<Menu> shown = new ArrayList<>();
            MenuItem item = find(licensingMenu(shown), text, shown);
            // A Selection event with no fields set is enough to run the item's listeners as a
            // click would.
            item.notifyListeners(SWT.Selection, new Event());
            hide(shown);
        });
    }

    private static MenuItem find(Menu menu, String text, List<Menu> shown) {
        for (MenuItem item : menu.getItems()) {
            // Only leaf items are matched by text. A submenu's own title is never a match, but its
            // items are searched depth-first, and the first match wins.
            if (item.getMenu() != null) {
                MenuItem found = find(show(item.getMenu(), shown), text, shown);
                if (found != null) {
                    return found;
                }
            } else if (text.equals(Ui.text(item))) {
                return item;
            }
        }
        return null;
    }

    private static Menu licensingMenu(List<Menu> shown) {
        // The walk starts at the workbench shell's menu bar, takes the item titled Help and then
        // Licensing, and shows each menu on the way.
        Menu help = show(child(Ui.workbenchShell().getMenuBar(), "Help"), shown);
        return show(child(help, "Licensing"), shown);
    }

    private static Menu child(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (text.equals(Ui.text(item))) {
                return item.getMenu();
            }
        }
        // A missing menu fails the test at once, instead of returning null into show.
        throw new AssertionError("No menu " + text);
    }

    private static Menu show(Menu menu, List<Menu> shown) {
        menu.notifyListeners(SWT.Show, new Event());
        // Each menu is added at the front of the list, so hide handles the innermost menus first.
        shown.add(0, menu);
        return menu;
    }

    private static void hide(List<Menu> shown) {
        for (Menu menu : shown) {
            // A menu can be disposed between showing and hiding, for example when it is rebuilt.
            // Such menus are skipped, since sending events to them would throw.
            if (!menu.isDisposed()) {
                menu.notifyListeners(SWT.Hide, new Event());
            }
        }
    }
}
