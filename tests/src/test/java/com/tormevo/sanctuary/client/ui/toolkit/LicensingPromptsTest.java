/*
 * Checks the three prompt dialogs the licensing toolkit builds. Each dialog is opened without
 * blocking the test, and its title, message label, warning icon and set of buttons are compared
 * with what is expected. Then one button is pressed and the code open() returns is asserted. The
 * test methods only state the cases; answer does the opening, checking and pressing for all of
 * them.
 */
package com.tormevo.sanctuary.client.ui.toolkit;

import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.AQUIRE_LICENSE_MF;
import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.AQUIRE_LICENSE_TITLE;
import static com.tormevo.sanctuary.client.ui.internal.toolkit.Messages.LicensingUiImpl_NO;
import static com.tormevo.sanctuary.client.ui.internal.toolkit.Messages.LicensingUiImpl_OK;
import static com.tormevo.sanctuary.client.ui.internal.toolkit.Messages.LicensingUiImpl_YES;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.ui.tests.Ui;

/** Job 21: the licensing prompts a product asks the toolkit for. */
class LicensingPromptsTest {

    /**
     * Built once per test instance from the shared display; every prompt below is created with a
     * null parent shell.
     */
    private final LicensingToolkit toolkit = new LicensingToolkit(Ui.display());

    @Test
    void yesNoAndAcquirePromptsAskAndAnswerWithTheButtonPressed() {
        Set<String> yesNo = Set.of(LicensingUiImpl_YES, LicensingUiImpl_NO);
        // MessageDialog.open returns the index of the pressed button. Expecting 1 for No here and
        // 0 for Yes below means Yes is the first button and No the second.
        assertEquals(1, answer(() -> toolkit.newYesNoDialog(null, "Example Product", "Go on?"), "Example Product",
                "Go on?", false, yesNo, LicensingUiImpl_NO));
        // The acquire prompt's message is the toolkit's message format filled with the product
        // name, so the expected text is built the same way.
        String acquire = AQUIRE_LICENSE_MF.format(new Object[] {"Example Product"});
        assertEquals(0, answer(() -> toolkit.newAquireLicenseDialog(null, "Example Product"), AQUIRE_LICENSE_TITLE,
                acquire, false, yesNo, LicensingUiImpl_YES));
    }

    @Test
    void theWarningPromptIsAWarningWithOnlyOk() {
        assertEquals(0, answer(() -> toolkit.newWarningDialog(null, "Example Product", "Mind the license."),
                "Example Product", "Mind the license.", true, Set.of(LicensingUiImpl_OK), LicensingUiImpl_OK));
    }

    /** Opens the dialog, checks title, message, warning icon (or not) and buttons; presses press; returns the code. */
    private static int answer(Callable<MessageDialog> dialog, String title, String message, boolean warning,
            Set<String> buttons, String press) {
        MessageDialog d = Ui.sync(dialog);
        // -2 is no button index, so it stays until open() has returned; the wait below polls for
        // that change.
        AtomicInteger result = new AtomicInteger(-2);
        // open() is started asynchronously because it does not return until a button closes the
        // dialog, and the checks below must run while the dialog is showing.
        Ui.async(() -> result.set(d.open()));
        Shell shell = Ui.shell(title);
        Ui.find(shell, Label.class, message);
        // Compared by identity with the system warning image: true expects exactly that image,
        // false expects any other image or none.
        assertEquals(warning, Ui.sync(() -> d.getImage() == Ui.display().getSystemImage(SWT.ICON_WARNING)));
        assertEquals(buttons, Ui.findAll(shell, Button.class).stream().map(Ui::text).collect(Collectors.toSet()));
        Ui.press(shell, press);
        Ui.waitUntil("the answer", () -> result.get() != -2);
        return result.get();
    }
}
