/*
 * Drives the Licensing preference page through the real Preferences dialog and checks the strings
 * it writes into the licensing layer's Eclipse preferences. Each test sets the starting values,
 * opens the dialog, changes widgets as a user would, presses OK and reads back the stored values.
 * savePreferences and restore bracket every test, so the three keys get back their earlier values,
 * or are removed if they were absent. Because the dialog is modal it is opened asynchronously and
 * waited for, and ok waits until it has closed before anything is read.
 */
package com.tormevo.sanctuary.client.ui.registration.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 17: the schedule of the license-update search on the preference page Licensing, stored in the licensing layer's
 * preferences: "unag" searches on, "uchk" the interval in days ("0" at start-up), "upbg" in the background.
 */
class LicenseWizardPreferencePageTest {

    /**
     * Passed both as the page to open and as the only page the dialog lists.
     */
    private static final String PAGE = "com.tormevo.sanctuary.client.ui.preferences.LicenseWizardPreferencePage";
    /**
     * The keys saved before and restored after every test.
     */
    private static final String[] KEYS = {"unag", "uchk", "upbg"};
    private static final String ENABLE = Messages.LicenseWizardPreferencePage_ENABLE_LICENSE_UPDATES;
    private static final String AT_STARTUP = Messages.LicenseWizardPreferencePage_UPDATE_ON_STARTUP;
    private static final String ON_SCHEDULE = Messages.LicenseWizardPreferencePage_UPDATE_ON_SCHEDULE;

    /**
     * A null value stands for a key that was absent, which restore turns back into a removal.
     */
    private final Map<String, String> saved = new HashMap<>();
    private Shell shell;

    @BeforeEach
    void savePreferences() {
        for (String key : KEYS) {
            saved.put(key, preferences().get(key, null));
        }
    }

    @AfterEach
    void restore() throws Exception {
        for (String key : KEYS) {
            store(key, saved.get(key));
        }
        // flush writes the restored values to the node's backing store.
        preferences().flush();
    }

    @Test
    void theScheduleIsStoredFromThePreferencesDialog() {
        // Starts with searches and interval unset; upbg is left as saved, yet after OK the page is
        // expected to have written "true" for it.
        store("unag", null);
        store("uchk", null);
        open();
        // Ui.press toggles the check box and sends Selection, as a click does.
        Ui.press(shell, ENABLE);
        Ui.select(Ui.find(shell, Button.class, ON_SCHEDULE));
        // days("30") is the combo entry formatted from the DAYS message with "30".
        select(days("30"));
        ok();

        assertEquals("true", preferences().get("unag", null));
        assertEquals("30", preferences().get("uchk", null));
        assertEquals("true", preferences().get("upbg", null));
    }

    @Test
    void eachIntervalLabelStandsForItsDays() {
        store("unag", "true");
        store("uchk", "60");
        open();
        Combo combo = Ui.find(shell, Combo.class, null);
        // The one-day entry uses the singular DAY message, so it is built separately from days().
        String day = MessageFormat.format(Messages.LicenseWizardPreferencePage_DAY, "1");
        // no interval is contributed: the defaults
        assertArrayEquals(new String[] {days("90"), days("60"), days("30"), day}, Ui.sync(combo::getItems));
        // The stored "60" must appear as the 60-days entry, with On schedule selected and the
        // combo enabled.
        assertEquals(days("60"), Ui.text(combo));
        assertTrue(enabled(ON_SCHEDULE) && selected(ON_SCHEDULE) && Ui.sync(combo::isEnabled));
        // Choosing the one-day entry must store "1".
        select(day);
        ok();
        assertEquals("1", preferences().get("uchk", null));
    }

    @Test
    void atStartUpIsStoredAsZeroAndShownAgain() {
        store("unag", "true");
        store("uchk", "60");
        open();
        // Selecting At start-up disables the combo, and the page stores the choice as "0".
        Ui.select(Ui.find(shell, Button.class, AT_STARTUP));
        assertFalse(Ui.sync(Ui.find(shell, Combo.class, null)::isEnabled));
        ok();
        assertEquals("0", preferences().get("uchk", null));

        // Reopening must read "0" back as At start-up, and OK with no changes must keep "0".
        open();
        assertTrue(selected(AT_STARTUP) && !selected(ON_SCHEDULE));
        assertFalse(Ui.sync(Ui.find(shell, Combo.class, null)::isEnabled));
        ok();
        assertEquals("0", preferences().get("uchk", null), "kept");
    }

    @Test
    void theEnableBoxSwitchesTheScheduleOnAndOff() {
        // With searches off, both radio buttons and the combo start disabled.
        store("unag", "false");
        store("uchk", "0");
        open();
        Combo combo = Ui.find(shell, Combo.class, null);
        assertFalse(enabled(AT_STARTUP) || enabled(ON_SCHEDULE) || Ui.sync(combo::isEnabled));

        Ui.press(shell, ENABLE);
        assertTrue(enabled(AT_STARTUP) && enabled(ON_SCHEDULE));
        // Because uchk is "0", enabling searches selects At start-up, so the combo stays off until
        // On schedule is chosen.
        assertFalse(Ui.sync(combo::isEnabled), "no interval while searching at start-up");
        Ui.select(Ui.find(shell, Button.class, ON_SCHEDULE));
        assertTrue(Ui.sync(combo::isEnabled));

        // "defaults" is JFace's label for the Restore Defaults button. Its '&' is stripped because
        // Ui.find compares text without mnemonics.
        Ui.press(shell, JFaceResources.getString("defaults").replace("&", ""));
        assertFalse(selected(ENABLE) || enabled(ON_SCHEDULE) || Ui.sync(combo::isEnabled), "defaults: no search");
        ok();
        assertEquals("false", preferences().get("unag", null));
    }

    @Test
    void anUnknownStoredIntervalBecomesTheFirst() {
        store("unag", "true");
        // 45 matches none of the entries (90, 60, 30, 1), so the page shows the first one, 90, and
        // OK stores "90".
        store("uchk", "45");
        open();
        assertEquals(days("90"), Ui.text(Ui.find(shell, Combo.class, null)));
        ok();
        assertEquals("90", preferences().get("uchk", null));
    }

    /** Opens the Preferences dialog on the page, which the workbench creates from plugin.xml. */
    private void open() {
        PreferenceDialog dialog = Ui.sync(() -> PreferencesUtil.createPreferenceDialogOn(Ui.workbenchShell(), PAGE,
                new String[] {PAGE}, null));
        Ui.async(dialog::open);
        // getShell is null until open has created the shell, so both null and visibility are
        // checked.
        Ui.waitUntil("the preferences dialog", () -> dialog.getShell() != null && dialog.getShell().isVisible());
        shell = Ui.sync(dialog::getShell);
    }

    /** Presses the dialog's OK button, which stores the page. */
    private void ok() {
        Ui.press(shell, JFaceResources.getString("PreferencesDialog.okButtonLabel"));
        // The method returns only once the dialog is disposed, so the page has stored its values
        // before the test reads them.
        Ui.waitUntil("the preferences dialog to close", shell::isDisposed);
    }

    private static String days(String days) {
        return MessageFormat.format(Messages.LicenseWizardPreferencePage_DAYS, days);
    }

    private boolean enabled(String button) {
        return Ui.sync(Ui.find(shell, Button.class, button)::isEnabled);
    }

    private boolean selected(String button) {
        return Ui.sync(Ui.find(shell, Button.class, button)::getSelection);
    }

    /** Picks the entry of the interval combo as the user does. */
    private void select(String item) {
        Combo combo = Ui.find(shell, Combo.class, null);
        Ui.run(() -> {
            // Combo.select sends no event, so Selection is sent by hand for the page's listener to
            // see the change.
            combo.select(combo.indexOf(item));
            combo.notifyListeners(SWT.Selection, new Event());
        });
    }

    private static void store(String key, String value) {
        // A null value removes the key instead of storing a string.
        if (value == null) {
            preferences().remove(key);
        } else {
            preferences().put(key, value);
        }
    }

    private static IEclipsePreferences preferences() {
        // The node is fetched again through the controller's singleton on each call rather than
        // kept in a field.
        return SanctLicenseController.getInstance().getPreferences().getEclipsePreferences();
    }
}
