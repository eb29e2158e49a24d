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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 17: the schedule of the licence-update search on the preference page Licensing, stored in the licensing layer's
 * preferences: "unag" searches on, "uchk" the interval in days ("0" at start-up), "upbg" in the background.
 */
class LicenseWizardPreferencePageTest {

    private static final String PAGE = "com.tormevo.sanctuary.client.ui.preferences.LicenseWizardPreferencePage";
    private static final String[] KEYS = {"unag", "uchk", "upbg"};
    private static final String ENABLE = Messages.LicenseWizardPreferencePage_ENABLE_LICENSE_UPDATES;
    private static final String AT_STARTUP = Messages.LicenseWizardPreferencePage_UPDATE_ON_STARTUP;
    private static final String ON_SCHEDULE = Messages.LicenseWizardPreferencePage_UPDATE_ON_SCHEDULE;

    private final Map<String, String> saved = new HashMap<>();
    private Shell shell;
    private LicenseWizardPreferencePage page;

    @BeforeEach
    void savePreferences() {
        for (String key : KEYS) {
            saved.put(key, preferences().get(key, null));
        }
    }

    @AfterEach
    void restore() throws Exception {
        Ui.run(() -> {
            if (shell != null) {
                shell.dispose();
                page.dispose();
            }
        });
        for (String key : KEYS) {
            store(key, saved.get(key));
        }
        preferences().flush();
    }

    @Test
    void theScheduleIsStoredFromThePreferencesDialog() {
        store("unag", null);
        store("uchk", null);
        PreferenceDialog dialog = Ui.sync(() -> PreferencesUtil.createPreferenceDialogOn(Ui.workbenchShell(), PAGE,
                new String[] {PAGE}, null));
        Ui.async(dialog::open);
        Ui.waitUntil("the preferences dialog", () -> dialog.getShell() != null && dialog.getShell().isVisible());
        Shell preferences = Ui.sync(dialog::getShell);

        Ui.press(preferences, ENABLE);
        choose(preferences, ON_SCHEDULE);
        select(preferences, days("30"));
        Ui.press(preferences, JFaceResources.getString("PreferencesDialog.okButtonLabel"));
        Ui.waitUntil("the preferences dialog to close", preferences::isDisposed);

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
        String[] values = {"90", "60", "30", "1"}; // no interval is contributed: the defaults
        String[] labels = {days("90"), days("60"), days("30"), MessageFormat.format(Messages.LicenseWizardPreferencePage_DAY, "1")};
        assertArrayEquals(labels, Ui.sync(combo::getItems));
        assertEquals(days("60"), Ui.text(combo));
        assertTrue(enabled(ON_SCHEDULE) && selected(ON_SCHEDULE) && Ui.sync(combo::isEnabled));
        for (int i = 0; i < labels.length; i++) {
            select(shell, labels[i]);
            Ui.run(page::performOk);
            assertEquals(values[i], preferences().get("uchk", null), labels[i]);
        }
        assertEquals("true", preferences().get("upbg", null));
    }

    @Test
    void atStartUpIsStoredAsZeroAndShownAgain() {
        store("unag", "true");
        store("uchk", "60");
        open();
        choose(shell, AT_STARTUP);
        assertFalse(Ui.sync(Ui.find(shell, Combo.class, null)::isEnabled));
        Ui.run(page::performOk);
        assertEquals("0", preferences().get("uchk", null));

        reopen();
        assertTrue(selected(AT_STARTUP) && !selected(ON_SCHEDULE));
        assertFalse(Ui.sync(Ui.find(shell, Combo.class, null)::isEnabled));
        Ui.run(page::performOk);
        assertEquals("0", preferences().get("uchk", null), "kept");
    }

    @Test
    void theEnableBoxSwitchesTheScheduleOnAndOff() {
        store("unag", "false");
        store("uchk", "0");
        open();
        Combo combo = Ui.find(shell, Combo.class, null);
        assertFalse(enabled(AT_STARTUP) || enabled(ON_SCHEDULE) || Ui.sync(combo::isEnabled));

        Ui.press(shell, ENABLE);
        assertTrue(enabled(AT_STARTUP) && enabled(ON_SCHEDULE));
        assertFalse(Ui.sync(combo::isEnabled), "no interval while searching at start-up");
        choose(shell, ON_SCHEDULE);
        assertTrue(Ui.sync(combo::isEnabled));

        Ui.press(shell, JFaceResources.getString("defaults").replace("&", ""));
        assertFalse(selected(ENABLE) || enabled(ON_SCHEDULE) || Ui.sync(combo::isEnabled), "defaults: no search");
        Ui.run(page::performOk);
        assertEquals("false", preferences().get("unag", null));
    }

    @Test
    void anUnknownStoredIntervalBecomesTheFirst() {
        store("unag", "true");
        store("uchk", "45");
        open();
        assertEquals(days("90"), Ui.text(Ui.find(shell, Combo.class, null)));
        Ui.run(page::performOk);
        assertEquals("90", preferences().get("uchk", null));
    }

    private void open() {
        Ui.run(() -> {
            shell = new Shell(Ui.workbenchShell());
            page = new LicenseWizardPreferencePage();
            page.init(PlatformUI.getWorkbench());
            page.createControl(shell);
        });
    }

    private void reopen() {
        Ui.run(() -> {
            shell.dispose();
            page.dispose();
        });
        open();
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

    /** Clicks a radio button: as SWT does, the radio selected before is deselected and both are told. */
    private static void choose(Shell shell, String text) {
        Button radio = Ui.find(shell, Button.class, text);
        Ui.run(() -> {
            for (Control sibling : radio.getParent().getChildren()) {
                if (sibling != radio && (sibling.getStyle() & SWT.RADIO) != 0 && ((Button) sibling).getSelection()) {
                    ((Button) sibling).setSelection(false);
                    sibling.notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        Ui.press(radio);
    }

    /** Picks the entry of the interval combo as the user does. */
    private static void select(Shell shell, String item) {
        Combo combo = Ui.find(shell, Combo.class, null);
        Ui.run(() -> {
            combo.select(combo.indexOf(item));
            combo.notifyListeners(SWT.Selection, new Event());
        });
    }

    private static void store(String key, String value) {
        if (value == null) {
            preferences().remove(key);
        } else {
            preferences().put(key, value);
        }
    }

    private static IEclipsePreferences preferences() {
        return SanctLicenseController.getInstance().getPreferences().getEclipsePreferences();
    }
}
