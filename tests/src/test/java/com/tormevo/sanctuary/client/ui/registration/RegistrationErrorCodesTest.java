/*
 * Checks how the registration dialog handles each error code that a failed registration reports,
 * and a successful registration. Before each test it snapshots the licensing state and opens the
 * dialog. It keeps the controller's real licensing state as original, swaps in a StateDouble and
 * fills in the serial, login and password. registerAnswering sets the code, presses Register and
 * waits for "error <code>". It then checks that Register is enabled again, that the controller
 * cannot finish and that the dialog is still open.
 */
package com.tormevo.sanctuary.client.ui.registration;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.LATER;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.REGISTER;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.SERIAL;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.enabled;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.fill;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.webLink;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.Handler;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.StateDouble;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * The license server's answers to a registration from the dialog, as LicenseRegistrationConnectingRunnable handles
 * them: each code is given by a licensing state that answers as the test says, and Register is pressed in the real
 * dialog.
 */
class RegistrationErrorCodesTest {

    private Runnable restore;
    private final Handler handler = new Handler();
    private RegistrationLicenseDialog dialog;
    private Shell shell;
    private StateDouble state;
    private SanctLicenseState original;

    @BeforeEach
    void openDialog() throws Exception {
        restore = RegistrationDialogTest.snapshot();
        dialog = RegistrationDialogTest.open(handler);
        shell = Ui.sync(dialog::getShell);
        // The real state is kept before the swap, so the expired-serial test can read the status
        // recorded there.
        original = Ui.sync(dialog.controller::getRegistrationStateManager);
        state = RegistrationDialogTest.useDouble(dialog);
        fill(shell, SERIAL, "user", "secret");
    }

    @AfterEach
    void closeDialog() {
        Ui.closeExtraShells();
        restore.run();
    }

    /** Registers with the state answering code, the web link hidden and Register Later enabled beforehand. */
    private void registerAnswering(int code) {
        // For example, code 11 makes the test wait for the message "error 11".
        state.code = code;
        Ui.run(() -> {
            // Hiding the link and enabling Register Later first lets each test see whether the
            // code's handling shows the link again or disables Register Later.
            dialog.setLinkVisibility(1, false);
            dialog.setButtonEnablement(LATER, true);
        });
        Ui.press(Ui.button(shell, REGISTER));
        Ui.waitUntil("the error of code " + code, () -> ("error " + code).equals(dialog.getErrorMessage()));
        assertTrue(enabled(dialog, REGISTER));
        assertFalse(Ui.sync(dialog.controller::getCanFinish));
        assertFalse(shell.isDisposed());
    }

    private boolean linkVisible() {
        Link link = webLink(shell);
        return Ui.sync(link::isVisible);
    }

    /** One code per arm of the switch: 3-16, 9-101 and the default. */
    @Test
    void dataAndOtherErrorsShowOnlyTheServersError() {
        // The three codes run in turn on one open dialog, so each must leave Register enabled for
        // the next press.
        state.errorIndex = 0;
        for (int code : new int[] { 3, 9, 1 }) {
            registerAnswering(code);
            assertFalse(linkVisible(), "web link for code " + code);
            assertTrue(enabled(dialog, LATER), "Register Later for code " + code);
        }
        assertEquals(1, Ui.sync(() -> state.getSerialSet().length)); // only 11 and 301 take the serial out
    }

    @Test
    void invalidKeyPairTakesTheFailedSerialOutOfTheState() {
        state.errorIndex = 0;
        registerAnswering(11);
        // After code 11 the double's one serial is gone.
        assertEquals(0, Ui.sync(() -> state.getSerialSet().length));
        assertFalse(linkVisible());
        assertTrue(enabled(dialog, LATER));
    }

    @Test
    void expiredSerialIsMarkedAndSavedAndRegisterLaterDisabled() throws Exception {
        SanctLicenseManager manager = Ui.sync(dialog.controller::getLicenseManager);
        // The serial is first put in the real manager. After code 301 the real state reports
        // status 301 for it, and serials.txt lists it exactly once.
        manager.putSerial(SERIAL, false);
        state.errorIndex = 0;
        registerAnswering(301);
        assertFalse(enabled(dialog, LATER));
        assertEquals(0, Ui.sync(() -> state.getSerialSet().length));
        assertEquals(301, original.getSerialStatus(SERIAL));
        File saved = new File(manager.getRootDir(), "serials.txt");
        assertEquals(List.of(SERIAL), Files.readAllLines(saved.toPath()).stream()
                .filter(SERIAL::equals).toList());
    }

    @Test
    void successFinishesAndClosesTheDialog() {
        // With registers set, doRegister succeeds, so the dialog closes and the handler records a
        // single finish.
        state.registers = true;
        Ui.press(Ui.button(shell, REGISTER));
        Ui.waitUntil("the dialog to close", shell::isDisposed);
        assertEquals(List.of("finish"), handler.calls);
    }
}
