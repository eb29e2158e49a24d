/*
 * Tests the import dialog opened from the License Manager view's Import toolbar button. setUp
 * snapshots the example store with Store.take and creates a temporary folder for activation files;
 * tearDown restores the store and deletes the folder. Helpers from LicenseManagerViewTest and
 * SerialNumberTest open the view, type into the dialog's path field and read its error message.
 */
package com.tormevo.sanctuary.client.ui.lm;

import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.IMPORT;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.SAVE;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.enabled;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.manager;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.openView;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.press;
import static com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.tool;
import static com.tormevo.sanctuary.client.ui.lm.SerialNumberTest.error;
import static com.tormevo.sanctuary.client.ui.lm.SerialNumberTest.input;
import static com.tormevo.sanctuary.client.ui.lm.SerialNumberTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.Store;
import com.tormevo.sanctuary.client.ui.lm.dialogs.Messages;
import com.tormevo.sanctuary.client.ui.lm.views.SanctLicenseManagerView;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/** Importing an activation file with the License Manager view's import dialog (job 8), and the dialog's file checks. */
class ImportLicenseTest {

    private Store store;
    private Path dir;

    @BeforeEach
    void setUp() throws Exception {
        store = Store.take();
        dir = Files.createTempDirectory("activation");
    }

    @AfterEach
    void tearDown() throws Exception {
        store.restore();
        LicenseManagerViewTest.delete(dir);
    }

    /** The licensing layer refuses the file; the dialog shows its reason and stays open, and nothing changes. */
    @Test
    void importIsRefusedWithTheLayersMessage() throws Exception {
        Path slip = Files.writeString(dir.resolve("license.slip"), "activation");
        // Calling importSlip directly first captures the licensing layer's own refusal text, which
        // the dialog must then show unchanged.
        String refusal = assertThrows(SanctException.class, () -> manager().importSlip(slip.toFile(), false))
                .getMessage();
        SanctLicenseManagerView view = openView();
        Shell dialog = openImportDialog(view);
        type(input(dialog), slip.toString());
        assertNull(error(dialog));

        Ui.press(dialog, IDialogConstants.OK_LABEL);
        // The error appears only after the import is attempted on OK, so the test waits for it.
        Ui.waitUntil("the refusal", () -> error(dialog) != null);
        assertEquals(refusal, error(dialog));
        assertFalse(Ui.sync(dialog::isDisposed));
        // Save stays disabled because the refused import changed nothing.
        assertFalse(enabled(view, SAVE));
        Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
        Ui.waitUntil("the dialog to close", dialog::isDisposed);
    }

    /** A path is needed; the name must end in .slip, or hold "reg" and end in .txt; the file must exist. */
    @Test
    void fileChecks() throws Exception {
        // These files exist so that only the name rules can fail for them: license.txt lacks
        // "reg", .eml is another extension, LICENSE.SLIP has an upper-case extension, and
        // regcode.txt passes.
        for (String name : new String[] {"license.txt", "license.eml", "LICENSE.SLIP", "regcode.txt"}) {
            Files.writeString(dir.resolve(name), "activation");
        }
        Shell dialog = openImportDialog(openView());
        type(input(dialog), "x"); // to be emptied
        String[][] cases = {
            {"", Messages.ImportLicenseDialog_FILE_DNE},
            {"license.txt", Messages.ImportLicenseDialog_FILE_MUST_BE_SLIP},
            {"license.eml", Messages.ImportLicenseDialog_FILE_MUST_BE_SLIP},
            {"LICENSE.SLIP", Messages.ImportLicenseDialog_FILE_MUST_BE_SLIP},
            {"missing.slip", Messages.ImportLicenseDialog_FILE_DNE2},
            {"reg-missing.txt", Messages.ImportLicenseDialog_FILE_DNE2},
            {"regcode.txt", null},
        };
        for (String[] c : cases) {
            // The empty case types an empty string; the others type an absolute path inside the
            // temporary folder.
            type(input(dialog), c[0].isEmpty() ? "" : dir.resolve(c[0]).toString());
            assertEquals(c[1], error(dialog), c[0]);
        }
    }

    static Shell openImportDialog(SanctLicenseManagerView view) {
        // Pressing Import opens a modal dialog, so it is queued asynchronously and the shell is
        // looked up by its title.
        Ui.async(() -> press(tool(view, IMPORT)));
        return Ui.shell(Messages.ImportLicenseDialog_import_activation_file);
    }
}
