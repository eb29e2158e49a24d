/*
 * Checks, on a live registration dialog, the addresses and questions that its web links and
 * Details button offer, and that the launch-browser dialog copies its address. Before each test a
 * snapshot is taken and a fresh dialog is opened through RegistrationDialogTest's helpers. After
 * each test any leftover shells are closed and then the snapshot's restore runs. The `offer`
 * helper returns an Offer that holds the question asked and the URL offered, and the tests compare
 * both against URLs built from the page's constants, the session and the product.
 */
package com.tormevo.sanctuary.client.ui.registration;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.PRODUCT;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.SERIAL;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.field;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.offer;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.session;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.type;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.webLink;
import static com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_COPY_URL;
import static com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_LAUNCH;
import static com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_TORMEVO_PROD_REG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.Handler;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.Offer;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.Messages;

/**
 * Job 11: the registration dialog's web pages. The web registration link and the serial's Details button ask in the
 * launch-browser dialog before opening (the tests answer No); the trial-serial, new-account and forgotten-password
 * links open their page at once, so only where they point is checked.
 */
class WebRegistrationLinksTest {

    /**
     * Returned by RegistrationDialogTest.snapshot() and run in closeDialog, after the extra shells
     * are closed.
     */
    private Runnable restore;
    private RegistrationLicenseDialog dialog;
    private Shell shell;

    @BeforeEach
    void openDialog() throws Exception {
        // The snapshot is taken before the dialog opens, so what it captures comes before anything
        // this test changes.
        restore = RegistrationDialogTest.snapshot();
        dialog = RegistrationDialogTest.open(new Handler());
        // The shell is read through Ui.sync because SWT widgets may only be touched on the UI
        // thread.
        shell = Ui.sync(dialog::getShell);
    }

    @AfterEach
    void closeDialog() {
        // The dialog and any launch-browser prompt are closed before restore runs, so restoring
        // never happens under an open dialog.
        Ui.closeExtraShells();
        restore.run();
    }

    /** Job 11: web registration without and with a serial, and the serial's details page. */
    @Test
    void webRegistrationAndSerialDetailsAskBeforeOpeningTheirPages() {
        // The suffix that follows the serial in the URL, for example "+1+S+P" for session S and
        // product P.
        String ids = "+1+" + session(dialog) + "+" + PRODUCT;
        String question = LaunchBrowserDialog_LAUNCH;

        // Without a serial the link offers NO_SERIAL_WEB_REG_URL, followed directly by the session
        // and "&callerpid=" plus the product, not by the ids suffix.
        Offer noSerial = offer(webLink(shell));
        assertEquals(MessageFormat.format(question, Messages.SanctuaryRegistrationPage_TORMEVO_WEB_REG),
                noSerial.question());
        assertEquals(SanctuaryRegistrationPage.NO_SERIAL_WEB_REG_URL + session(dialog) + "&callerpid=" + PRODUCT,
                noSerial.url());

        // Typing a serial switches the link to WEB_REG_URL with "?serial=", the serial and the ids
        // suffix.
        type(field(shell, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER), SERIAL);
        assertEquals(SanctuaryRegistrationPage.WEB_REG_URL + "?serial=" + SERIAL + ids, offer(webLink(shell)).url());

        // The '&' is removed from the label because Ui.find compares against widget text with
        // mnemonics stripped.
        Button button = Ui.find(shell, Button.class, Messages.SanctuaryRegistrationPage_Details.replace("&", ""));
        Offer details = offer(button);
        assertEquals(MessageFormat.format(question, Messages.SanctuaryRegistrationPage_SerialNumberDetails),
                details.question());
        // Details offers the same URL as the serial link plus "&viewType=1".
        assertEquals(SanctuaryRegistrationPage.WEB_REG_URL + "?serial=" + SERIAL + ids + "&viewType=1", details.url());
    }

    /** The help links point at the addresses of licenseurls.properties and are off in activation-file mode. */
    @Test
    void helpLinksPointAtTheirPagesWhileRegisteringOnline() {
        // Each row pairs a link's visible label with the address its anchor must carry. Ui.find
        // matches on the text with tags stripped, while getText returns the raw anchor markup
        // compared below.
        String[][] links = {
                { Messages.SanctuaryRegistrationPage_TRIAL_SERIAL_NUMBER, "http://localhost/license/trial" },
                { Messages.SanctuaryRegistrationPage_NEW_ACCOUNT_LABEL, "http://localhost/license/account/new" },
                { Messages.SanctuaryRegistrationPage_FORGOT_PWD_LABEL, "http://localhost/license/account/password" } };
        for (String[] l : links) {
            Link link = Ui.find(shell, Link.class, l[0]);
            assertEquals("<a href=\"" + l[1] + "\">" + l[0] + "</a>", Ui.sync(link::getText));
            assertTrue(Ui.sync(link::isEnabled), l[0]);
        }
        // Choosing the activation-file radio button must turn off all three help links and the web
        // registration link.
        Ui.select(Ui.find(shell, Button.class, Messages.SanctuaryRegistrationPage_ACT_RADIO_LABEL));
        for (String[] l : links) {
            assertFalse(Ui.sync(Ui.find(shell, Link.class, l[0])::isEnabled), l[0]);
        }
        assertFalse(Ui.sync(webLink(shell)::isEnabled));
    }

    /** The launch-browser dialog's Copy URL puts the offered address on the clipboard and keeps the dialog open. */
    @Test
    void launchBrowserDialogCopiesTheUrl() throws Exception {
        Link link = webLink(shell);
        // The selection is sent with Ui.async because the launch-browser dialog is modal and would
        // block a sync call until it closed. Ui.shell then waits for its shell by title.
        Ui.async(() -> link.notifyListeners(SWT.Selection, new Event()));
        Shell ask = Ui.shell(LaunchBrowserDialog_TORMEVO_PROD_REG);
        Ui.press(ask, LaunchBrowserDialog_COPY_URL);
        // The dialog object is taken from the shell's data, and the text of its URL field must
        // equal the string now on the system clipboard.
        assertEquals(Ui.sync(((LaunchBrowserDialog) Ui.sync(ask::getData)).urlPath::getText),
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // After Copy URL the dialog must still be open; it is then closed through the button with
        // the Cancel id, and the test waits until it is disposed.
        assertFalse(ask.isDisposed());
        Ui.press(Ui.button(ask, IDialogConstants.CANCEL_ID));
        Ui.waitUntil("the dialog to close", ask::isDisposed);
    }
}
