/*
 * Drives the License Manager view and its Add dialog through SWT and JFace widgets to add serial
 * numbers, remove one serial or every serial of a set, and check the dialog's validation messages.
 * setUp takes a Store before each test and tearDown restores it after, so a test can put serials
 * into manager() or a second manager without carrying them into the next test. A test opens the
 * view, presses a toolbar button or context menu entry, drives the dialog that opens, then checks
 * the manager's serials, the saved serials and the view's items. The helpers at the end enter
 * text, press OK and read the dialog's error message.
 */
package com.tormevo.sanctuary.client.ui.lm;

import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.A;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.ADD;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.B;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.C;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.REMOVE;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.REMOVE_ALL;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.SAVE;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.enabled;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.find;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.item;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.manager;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.model;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.openView;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.parent;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.press;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.runContextMenu;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.savedSerials;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.select;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.serials;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.tool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.NoManagers;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.SecondManager;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.Store;
import com.tormevo.sanctuary.client.ui.lm.actions.Messages;
import com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Adding a serial number with the Add dialog (job 2), removing one (job 3) and all of a set (job 4) in the License
 * Manager view, and the dialog's checks of a serial number.
 */
class SerialNumberTest {

    /**
     * JFace button labels carry '&' as a mnemonic marker, so stripping it leaves the plain Yes and
     * No words used to press confirmation buttons.
     */
    static final String YES = IDialogConstants.YES_LABEL.replace("&", ""), NO = IDialogConstants.NO_LABEL.replace("&", "");
    /**
     * Title of the Add dialog, which openAddDialog uses to find the dialog's shell.
     */
    static final String TITLE = com.tormevo.sanctuary.client.ui.lm.dialogs.Messages.AddSerialNumberDialog_AddSerialTitle;

    /**
     * Set fresh by each setUp and restored by the matching tearDown.
     */
    private Store store;

    @BeforeEach
    void setUp() throws Exception {
        store = Store.take();
    }

    @AfterEach
    void tearDown() throws Exception {
        store.restore();
    }

    @Test
    void addSerialNumberThroughTheDialog() throws Exception {
        SanctLicenseManagerView view = openView();
        Shell dialog = openAddDialog(view);
        // With a single license manager the dialog offers no Combo to choose one.
        assertTrue(Ui.findAll(dialog, Combo.class).isEmpty(), "one license manager: no choice");
        Text serial = input(dialog);
        // The lowercase form is typed, and the next assertion requires the field to then hold A
        // exactly.
        type(serial, A.toLowerCase());
        assertEquals(A, Ui.text(serial));
        assertNull(error(dialog));

        // After OK the dialog must close, the serial must be in the manager and in the saved
        // serials, and the view must show an item for it.
        Ui.press(dialog, IDialogConstants.OK_LABEL);
        Ui.waitUntil("the dialog to close", dialog::isDisposed);
        assertEquals(List.of(A), serials(manager()));
        assertEquals(List.of(A), savedSerials());
        item(view, A);
    }

    /** Checked on every edit: length, duplicate, form; on OK: duplicate and form again, and nothing is added. */
    @Test
    void dialogChecksFormAndDuplicates() throws Exception {
        // B is put before the view opens, so the dialog sees it as an existing serial.
        manager().putSerial(B, false);
        SanctLicenseManagerView view = openView();
        Shell dialog = openAddDialog(view);
        Text serial = input(dialog);

        // Edit-time checks run in this order of inputs: a short serial gives the
        // valid-serial-number message, B gives the exists message, the underscored form gives the
        // invalid message, and A clears the error.
        type(serial, "TESTA-1111");
        assertEquals(Messages.ValidateSerialNumberAction_VALID_SERIAL_NUMBER, error(dialog));
        type(serial, B);
        assertEquals(Messages.AddSerialNumberAction_SerialExistsMessage, error(dialog));
        type(serial, "TESTA_11111-22222-33333");
        assertEquals(Messages.AddSerialNumberAction_InvalidSerialMessage, error(dialog));
        type(serial, A);
        assertNull(error(dialog));

        // On OK the same checks run again; each failure keeps the dialog open with its message,
        // and the manager and the Save button stay unchanged.
        type(serial, "TESTA_11111-22222-33333");
        pressOk(dialog);
        assertEquals(Messages.AddSerialNumberAction_InvalidSerialMessage, error(dialog));
        type(serial, B);
        pressOk(dialog);
        assertEquals(Messages.AddSerialNumberAction_SerialExistsMessage, error(dialog));
        assertFalse(Ui.sync(dialog::isDisposed));
        assertEquals(List.of(B), serials(manager()));
        assertFalse(enabled(view, SAVE));
    }

    /** With two license managers, the dialog asks which one gets the serial number. */
    @Test
    void addChoosesTheLicenseManager() throws Exception {
        // The try block closes the second manager when the test ends, even if an assertion fails.
        try (SecondManager second = new SecondManager()) {
            second.manager.putSerial(B, false);
            SanctLicenseManagerView view = openView();
            Shell dialog = openAddDialog(view);
            Combo managers = Ui.find(dialog, Combo.class, null);
            assertEquals(List.of(model().getDescription(), second.model().getDescription()),
                    List.of(Ui.sync(managers::getItems)));
            // In SWT, Combo.select does not send a Selection event, so the event is sent by hand
            // to make the dialog switch to the second manager.
            Ui.run(() -> {
                managers.select(1);
                managers.notifyListeners(SWT.Selection, new Event());
            });
            // B exists only in the second manager, so this exists message shows that duplicates
            // are checked against the chosen manager.
            type(input(dialog), B);
            assertEquals(Messages.AddSerialNumberAction_SerialExistsMessage, error(dialog));
            type(input(dialog), C);
            assertNull(error(dialog));

            Ui.press(dialog, IDialogConstants.OK_LABEL);
            Ui.waitUntil("the dialog to close", dialog::isDisposed);
            // C is appended after B, both in the manager and as lines of serials.txt in the second
            // manager's directory, while the first manager stays empty.
            assertEquals(List.of(B, C), serials(second.manager));
            assertEquals(List.of(B, C), Files.readAllLines(new File(second.dir.toFile(), "serials.txt").toPath()));
            assertEquals(List.of(), serials(manager()));
            item(view, C);
        }
    }

    /** With no product's license manager open, the dialog asks for a product, as a serial is typed and on OK. */
    @Test
    void addWithNoProductAsksForOne() throws Exception {
        try (NoManagers none = new NoManagers()) {
            // The view is shown by its id instead of through openView.
            Shell dialog = openAddDialog(Ui.sync(() -> (SanctLicenseManagerView) Ui.page().showView(LicenseManagerViewTest.VIEW_ID)));
            String missing = com.tormevo.sanctuary.client.ui.lm.dialogs.Messages.AddSerialNumberDialog_MissingLicenseMessage;
            // The missing-product message appears both while typing and on OK, and the dialog
            // stays open.
            type(input(dialog), A);
            assertEquals(missing, error(dialog));
            pressOk(dialog);
            assertEquals(missing, error(dialog));
            assertFalse(Ui.sync(dialog::isDisposed));
        }
    }

    @Test
    void removeSerialNumber() throws Exception {
        // Both serials are put and synch is called before the view opens, so the view lists A and
        // B.
        manager().putSerial(A, false);
        manager().putSerial(B, false);
        manager().synch();
        SanctLicenseManagerView view = openView();
        select(item(view, A));

        Ui.async(() -> press(tool(view, REMOVE)));
        // Answering No leaves both serials in place; the empty run lets that answer be handled
        // before the check.
        Ui.press(Ui.shell(Messages.RemoveSerialNumberUiAction_REMOVE), NO);
        Ui.run(() -> {});
        assertEquals(List.of(A, B), serials(manager()));

        Ui.async(() -> press(tool(view, REMOVE)));
        Ui.press(Ui.shell(Messages.RemoveSerialNumberUiAction_REMOVE), YES);
        // After Yes the removal is awaited rather than checked at once, and then both the saved
        // serials and the view must drop A while B stays.
        Ui.waitUntil("the serial to go", () -> serials(manager()).equals(List.of(B)));
        assertEquals(List.of(B), savedSerials());
        Ui.waitUntil("its key to go", () -> find(view, A) == null);
        item(view, B);
    }

    /** Removes the serials of the selected set's license manager, not those of another product. */
    @Test
    void removeAllSerialNumbersOfASet() throws Exception {
        try (SecondManager second = new SecondManager()) {
            second.manager.putSerial(C, false);
            manager().putSerial(A, false);
            manager().putSerial(B, false);
            manager().synch();
            SanctLicenseManagerView view = openView();
            // Selecting the parent of A's item selects A's set, not a single serial.
            select(parent(item(view, A)));

            runContextMenu(view, REMOVE_ALL);
            Ui.press(Ui.shell(Messages.RemoveAllSerialNumbersUiAction_REMOVE_ALL_SN), YES);
            Ui.waitUntil("the serials to go", () -> serials(manager()).isEmpty());
            assertEquals(List.of(), savedSerials());
            Ui.waitUntil("the set to go", () -> find(view, A) == null && find(view, B) == null);
            // The second product's serial C survives Remove All, and the view still shows it.
            assertEquals(List.of(C), serials(second.manager));
            item(view, C);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    static Shell openAddDialog(SanctLicenseManagerView view) {
        // The press opens the Add dialog, whose shell is then returned by looking it up under
        // TITLE.
        Ui.async(() -> press(tool(view, ADD)));
        return Ui.shell(TITLE);
    }

    /** The dialog's editable text field. */
    static Text input(Shell dialog) {
        // Non-editable Text widgets are skipped; if none is editable, orElseThrow raises
        // NoSuchElementException and the test fails.
        return Ui.sync(() -> Ui.findAll(dialog, Text.class).stream().filter(Text::getEditable).findFirst().orElseThrow());
    }

    /** Types text into the field (replacing what is there) and lets the checks it starts run. */
    static void type(Text field, String text) {
        Ui.run(() -> field.setText(text));
        Ui.run(() -> {});
    }

    /**
     * Used where OK is expected to fail validation, so it does not wait for the dialog to close,
     * unlike the direct OK presses followed by waitUntil.
     */
    static void pressOk(Shell dialog) {
        Ui.press(dialog, IDialogConstants.OK_LABEL);
        // This empty run lets the OK handling and its checks finish before the caller reads the
        // error message.
        Ui.run(() -> {});
    }

    static String error(Shell dialog) {
        // A JFace window stores itself as its shell's data, which is why the cast works;
        // getErrorMessage gives null when no error is shown, which the tests assert for valid
        // input.
        return Ui.sync(() -> ((TitleAreaDialog) dialog.getData()).getErrorMessage());
    }
}
