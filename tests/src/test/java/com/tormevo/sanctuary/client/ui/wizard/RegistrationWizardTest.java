/*
 * Drives the registration wizard page by page as a user would. It is opened through
 * SanctuaryWizardFactory with eight parameters, text is typed and buttons pressed, and after each
 * step the current page, the enabled buttons and the page's error message are asserted. Where a
 * server answer is needed, the wizard's state field is swapped for a StateDouble whose fields
 * decide the answers. The handler passed as the last parameter records how the wizard ended, as
 * "cancel" or "finish". open() must run before every other helper, since they read shell, dialog
 * and wizard, and useDouble may run only after open.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.PRODUCT;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.PRODUCT_NAME;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.SERIAL;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.field;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.type;
import static com.tormevo.sanctuary.client.ui.wizard.activationfile.Messages.ImportLicensePage_ImportFailed;
import static com.tormevo.sanctuary.client.ui.wizard.activationfile.Messages.ImportLicensePage_ImportFailedWrongFile;
import static com.tormevo.sanctuary.client.ui.wizard.activationfile.Messages.ImportLicensePage_ImportMismatchMessage;
import static com.tormevo.sanctuary.client.ui.wizard.bdn.Messages.LoginPage_ErrorInvalidEmail;
import static com.tormevo.sanctuary.client.ui.wizard.serialnumber.Messages.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.Handler;
import com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.StateDouble;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.bdn.NewUserInfoPage;

/**
 * Job 10: the registration wizard (SanctuaryWizardFactory type 6) and the rules of its pages. Where the stand-in can
 * only refuse, the wizard's licensing state is replaced by one that answers as the test says.
 */
class RegistrationWizardTest {

    /**
     * These are keys for enabled(), not button labels: NEXT and BACK map to their dialog ids, and
     * any other string maps to FINISH_ID.
     */
    private static final String NEXT = "next", BACK = "back", FINISH = "finish";

    /**
     * Set before each test from RegistrationDialogTest.snapshot and run after it, once leftover
     * shells are closed.
     */
    private Runnable restore;
    /**
     * The wizard's closing callback; its calls list must stay empty until the wizard ends.
     */
    private final Handler handler = new Handler();
    private Shell shell;
    private WizardDialog dialog;
    private RegistrationWizard wizard;

    @BeforeEach
    void save() throws Exception {
        restore = RegistrationDialogTest.snapshot();
    }

    @AfterEach
    void close() {
        Ui.closeExtraShells();
        restore.run();
    }

    /** Job 10: serial, direct, member, login, proxy, summary, connection: the stand-in refuses; the error page. */
    @Test
    void registerDirectlyAsMemberThroughAProxyEndsOnTheErrorPage() {
        open(false);
        assertSame(wizard.welcomePage, page());
        type(only(Text.class), SERIAL);
        walkToProxy();
        // With the use-proxy box ticked, the host and port typed next become part of the summary
        // checked below.
        Ui.press(dialogPage(), EnterProxyInfoPage_UseProxyCheckBox);
        type(field(dialogPage(), EnterProxyInfoPage_host), "proxy.local");
        type(field(dialogPage(), EnterProxyInfoPage_port), "3128");
        next(wizard.directRegistrationPage);
        // The expected summary comes from the state itself; the page's only text field must hold
        // exactly that text.
        String summary = Ui.sync(() -> wizard.state.getSummary(4, false));
        assertEquals(summary, Ui.text(only(Text.class)));
        assertTrue(summary.contains(SERIAL) && summary.contains("proxy.local:3128"), summary);
        // "user" is the login name walkToProxy typed.
        assertEquals("user", Ui.sync(() -> wizard.state.getUserInfo().getUserId()));

        next(wizard.directRegistrationConnectionPage);
        // The page can flip to the next one only once the registration has ended, so this is the
        // wait for its outcome.
        Ui.waitUntil("the registration to end", wizard.directRegistrationConnectionPage::canFlipToNextPage);
        String refused = Ui.sync(wizard.state::getLastError);
        assertTrue(shows(MessageFormat.format(DirectRegistrationConnectionPage_ErrorNotification, refused)));
        assertFalse(enabled(BACK));
        next(wizard.errorPage);
        assertTrue(enabled(FINISH));
        // From the error page, Next leads back to the welcome page when the wizard was opened
        // without registerOnly. connectionPageReportsTheServersCodes shows it goes to the method
        // page otherwise.
        next(wizard.welcomePage); // try again
        Ui.press(Ui.button(shell, IDialogConstants.CANCEL_ID));
        Ui.waitUntil("the wizard to close", shell::isDisposed);
        // Cancel reached the handler exactly once, and nothing else did.
        assertEquals(List.of("cancel"), handler.calls);
    }

    /** The factory takes exactly its eight parameters, the first five required. */
    @Test
    void theFactoryRefusesWrongParameters() {
        BaseLicenseClient c = RegistrationDialogTest.client();
        Object[] good = { PRODUCT, 1, c.getRootDir(), c.getLicenseDir(), false, null, c.getSlmKey(), handler };
        // Each pass breaks one copy of the good array: indices 0 to 4 become null and 5 to 7
        // become a String. So i = 4 sets the registerOnly Boolean to null, and i = 7 replaces the
        // handler. good.clone() keeps every other value intact for that pass.
        for (int i = 0; i < 8; i++) {
            Object[] bad = good.clone();
            bad[i] = i < 5 ? null : "wrong type";
            assertThrows(IllegalArgumentException.class,
                    () -> SanctuaryWizardFactory.showNewWizard(SanctuaryWizardFactory.WIZARD_TYPE_REGISTRATION, bad));
        }
        // Seven otherwise good parameters are refused too.
        assertThrows(IllegalArgumentException.class, () -> SanctuaryWizardFactory
                .showNewWizard(SanctuaryWizardFactory.WIZARD_TYPE_REGISTRATION, java.util.Arrays.copyOf(good, 7)));
    }

    /** Next needs exactly 23 characters; on Next the serial's check decides whether the wizard goes on. */
    @Test
    void welcomePageChecksTheSerial() throws Exception {
        open(false);
        StateDouble state = useDouble();
        Text serial = only(Text.class);
        // SERIAL is exactly long enough: one character fewer, one more, or none all leave Next
        // disabled.
        for (String s : new String[] { SERIAL.substring(1), SERIAL + "X", "" }) {
            type(serial, s);
            assertFalse(enabled(NEXT), s);
        }
        type(serial, SERIAL);
        assertTrue(enabled(NEXT));

        state.forProduct = false;
        nextRefused(Messages.EnterSerialPage_WrongSerial);
        state.forProduct = true;
        // Status codes from the serial check, each paired with the message it shows. Codes 5, 7
        // and 8 have their own messages, while 301 and 42 both show the internal error. Status 0,
        // set below, lets the wizard go on.
        Object[][] statuses = { { 5, Messages.EnterSerialPage_InvalidSerial },
                { 7, Messages.EnterSerialPage_ExistingSerial }, { 8, Messages.EnterSerialPage_MissingSerial },
                { 301, Messages.EnterSerialPage_InternalError }, { 42, Messages.EnterSerialPage_InternalError } };
        for (Object[] s : statuses) {
            state.status = (Integer) s[0];
            nextRefused((String) s[1]);
        }
        state.status = 0;
        next(wizard.selectRegistrationMethodPage);
        assertNull(Ui.sync(wizard.welcomePage::getErrorMessage), "an accepted serial clears the error");
    }

    /**
     * Login: a name or an e-mail (typing one disables the other), a password of 4 trimmed characters, a valid e-mail.
     * Proxy: with a proxy, host and port; with authentication, a user name.
     */
    @Test
    void loginAndProxyPagesGateNext() {
        open(false);
        type(only(Text.class), SERIAL);
        next(wizard.selectRegistrationMethodPage);
        next(wizard.bdnMemberShipPage);
        next(wizard.loginPage);
        assertFalse(enabled(NEXT));
        // " abc " trims to three characters, one short, so Next stays disabled even with a name. "
        // abcd " below trims to four and enables it.
        type(wizard.loginPage.txtPassword, " abc ");
        type(wizard.loginPage.txtName, "user");
        assertFalse(Ui.sync(wizard.loginPage.txtEmail::isEnabled));
        assertFalse(enabled(NEXT));
        type(wizard.loginPage.txtPassword, " abcd ");
        assertTrue(enabled(NEXT));
        type(wizard.loginPage.txtName, "");
        assertTrue(Ui.sync(wizard.loginPage.txtEmail::isEnabled));
        assertFalse(enabled(NEXT));
        type(wizard.loginPage.txtEmail, "user@localhost");
        assertFalse(Ui.sync(wizard.loginPage.txtName::isEnabled));
        nextRefused(LoginPage_ErrorInvalidEmail);
        type(wizard.loginPage.txtEmail, "user@example.org");
        next(wizard.enterProxyInfoPage);
        assertEquals("user@example.org", Ui.sync(() -> wizard.state.getUserInfo().getEmail()));

        Text host = field(dialogPage(), EnterProxyInfoPage_host);
        Text port = field(dialogPage(), EnterProxyInfoPage_port);
        Text user = field(dialogPage(), EnterProxyInfoPage_UserNameField);
        // Without a proxy, the page needs nothing more.
        assertTrue(enabled(NEXT));
        Ui.press(dialogPage(), EnterProxyInfoPage_UseProxyCheckBox);
        assertFalse(enabled(NEXT));
        type(host, "proxy.local");
        assertFalse(enabled(NEXT));
        // Any non-empty port text enables Next here; "any" is not checked as a number.
        type(port, "any");
        assertTrue(enabled(NEXT));
        Ui.press(dialogPage(), EnterProxyInfoPage_ProxyRequiresAuthenticationCheckbox);
        assertFalse(enabled(NEXT));
        type(user, "me");
        assertTrue(enabled(NEXT));
        Ui.press(dialogPage(), EnterProxyInfoPage_UseProxyCheckBox); // no proxy: its fields are emptied
        assertEquals("", Ui.text(host) + Ui.text(port) + Ui.text(user));
        assertTrue(enabled(NEXT));
    }

    /** The connection page's handling of the server's codes; Cancel is refused while the registration runs. */
    @Test
    void connectionPageReportsTheServersCodes() throws Exception {
        open(true); // register only: "try again" goes back to the method page
        StateDouble state = useDouble();
        // The latch holds the StateDouble's registration until countDown below, so Cancel can be
        // pressed while it runs.
        state.gate = new CountDownLatch(1);
        state.code = 10;
        type(only(Text.class), SERIAL);
        walkToConnection();

        Ui.waitUntil("the registration to run", () -> state.running);
        Ui.press(Ui.button(shell, IDialogConstants.CANCEL_ID));
        assertFalse(shell.isDisposed());
        assertEquals(List.of(), handler.calls);
        state.gate.countDown();
        // Code 10 is expected to come through as the text "error 10", in the first variant of the
        // error notice.
        awaitConnection(MessageFormat.format(DirectRegistrationConnectionPage_ErrorNotification1, "error 10"));
        assertTrue(enabled(BACK)); // missing data: back to correct it
        Ui.press(Ui.button(shell, IDialogConstants.BACK_ID));
        assertSame(wizard.directRegistrationPage, page());

        // Code 11 with errorIndex 0 gives the second variant, which names the serial. It also
        // empties the state's serial set, after which Back is disabled.
        state.code = 11;
        state.errorIndex = 0;
        next(wizard.directRegistrationConnectionPage);
        awaitConnection(MessageFormat.format(DirectRegistrationConnectionPage_ErrorNotification2, "error 11", SERIAL));
        assertEquals(0, Ui.sync(() -> state.getSerialSet().length));
        assertFalse(enabled(BACK));

        state.code = 9;
        next(wizard.errorPage);
        // The error page is not the method page, so walkToProxy first steps Next to the method
        // page, as a register-only wizard does from there.
        walkToConnection();
        awaitConnection(MessageFormat.format(DirectRegistrationConnectionPage_ErrorNotification, "error 9"));
        assertFalse(enabled(BACK));
        next(wizard.errorPage);
        // Choosing to register later leaves Finish as the only way on.
        Ui.select(Ui.find(dialogPage(), Button.class, Messages.ErrorPage_error_reg_later));
        assertFalse(enabled(NEXT));
        finishTellsTheCaller();
    }

    /** A registration the server accepts ends on the finish page; Finish saves and tells the caller. */
    @Test
    void acceptedRegistrationFinishesAndSaves() throws Exception {
        open(false);
        StateDouble state = useDouble();
        state.registers = true;
        type(only(Text.class), SERIAL);
        walkToConnection();
        awaitConnection(DirectRegistrationConnectionPage_RegistrationSuccessfulMessage);
        next(wizard.finishPage);
        assertTrue(shows(Messages.FinishPage_RegistrationCompleteMessage));
        assertFalse(enabled(BACK));
        File saved = new File(RegistrationDialogTest.client().getSlipManager().getRootDir(), "serials.txt");
        // Deleted before Finish, so its existence afterwards proves Finish wrote it into the root
        // directory of the client's slip manager.
        Files.deleteIfExists(saved.toPath());
        finishTellsTheCaller();
        assertTrue(saved.exists(), "the license manager is saved");
    }

    /** Web registration ends the wizard on its own page; a non-member is taken to the new-account pages. */
    @Test
    void webMethodFinishesOnItsPageAndNonMembersCreateAnAccount() {
        walkToNewUser();
        assertFalse(enabled(NEXT));
        // Two Backs go from the new user's page, through the membership page, to the method page.
        Ui.press(Ui.button(shell, IDialogConstants.BACK_ID));
        Ui.press(Ui.button(shell, IDialogConstants.BACK_ID));
        assertSame(wizard.selectRegistrationMethodPage, page());
        Ui.select(Ui.find(dialogPage(), Button.class, SelectRegistrationMethodPage_web));
        next(wizard.webRegistrationPage);
        // The instructions and the state's session code are expected in one label, joined without
        // a separator.
        assertTrue(shows(WebRegistrationPage_WebPageInstructions2 + Ui.sync(wizard.state::getSessionCode)));
        assertFalse(enabled(NEXT));
        assertTrue(enabled(FINISH));
        finishTellsTheCaller();
    }

    /** A new user chooses a country from the list, unless the list cannot be read: then the names are enough. */
    @Test
    void aCountryListThatCannotBeReadIsNotAskedFor() throws Exception {
        walkToNewUser();
        type(wizard.newUserInfoPage.txtFirstName, "Ada");
        type(wizard.newUserInfoPage.txtLastName, "Lovelace");
        assertFalse(enabled(NEXT), "no country chosen");

        // A state whose list file does not exist, so reading the countries again cannot succeed.
        wizard.state = new StateDouble(RegistrationDialogTest.client().getSlipManager(), SERIAL) {
            @Override
            public File getListFile(String name) {
                return new File("no-such-list.txt");
            }
        };
        // addCountries is private, so it is called by reflection after the state is swapped, to
        // make the page read the missing list.
        Method readList = NewUserInfoPage.class.getDeclaredMethod("addCountries"); // as the page's contents do
        readList.setAccessible(true);
        Ui.run(() -> readList.invoke(wizard.newUserInfoPage));
        // Next is checked again after a change to a name field, and now the names alone are
        // enough.
        type(wizard.newUserInfoPage.txtLastName, "King");
        assertTrue(enabled(NEXT));
    }

    /** The import page's file checks; the stand-in refuses the file; a file for another product; then the finish. */
    @Test
    void activationFileIsCheckedAndImported() throws Exception {
        open(false);
        Ui.select(Ui.find(dialogPage(), Button.class, Messages.WelcomePage_have_activation_file));
        next(wizard.loadLicensePage);
        assertFalse(enabled(NEXT));
        File dir = Files.createTempDirectory("activation").toFile();
        File slip = new File(dir, "lic.slip");
        try {
            Text path = wizard.loadLicensePage.activationFilePath;
            // A path to a file that does not exist yet and a path to a directory are both refused
            // with the same message.
            for (File wrong : new File[] { slip, dir }) {
                type(path, wrong.getPath());
                nextRefused(ImportLicensePage_ImportFailedWrongFile);
                assertFalse(enabled(NEXT));
            }
            Files.writeString(slip.toPath(), "activation");
            type(path, slip.getPath());
            assertTrue(enabled(NEXT));
            // Pressed directly rather than through nextRefused, because this error starts with
            // ImportFailed and contains the file name instead of equalling a fixed text.
            Ui.press(Ui.button(shell, IDialogConstants.NEXT_ID));
            assertSame(wizard.loadLicensePage, page());
            String refused = Ui.sync(wizard.loadLicensePage::getErrorMessage);
            assertTrue(refused.startsWith(ImportLicensePage_ImportFailed) && refused.contains(slip.getName()), refused);

            StateDouble state = useDouble();
            // The trailing space makes this a new text in the field. With the StateDouble, the
            // file is refused as being for another product, named by PRODUCT_NAME.
            type(path, slip.getPath() + " ");
            nextRefused(MessageFormat.format(ImportLicensePage_ImportMismatchMessage, PRODUCT_NAME));
            // Once the StateDouble says the host is registered, the import is accepted, the wizard
            // moves to the finish page and the data is marked to be saved.
            state.hostRegistered = true;
            type(path, slip.getPath());
            next(wizard.finishPage);
            assertTrue(Ui.sync(state::getSaveData));
            assertTrue(enabled(FINISH));
        } finally {
            // Removes the file and its temporary directory whether or not the checks passed.
            Files.deleteIfExists(slip.toPath());
            dir.delete();
        }
    }

    // ---- helpers ----

    /** Opens the wizard as the licensing layer does, for the example product, ending in handler. */
    private void open(boolean registerOnly) {
        // The eight parameters in order are: the product, 1, the client's root and license
        // directories, registerOnly, null, its getSlmKey value and the handler.
        BaseLicenseClient c = RegistrationDialogTest.client();
        SanctuaryWizardFactory.showNewWizard(SanctuaryWizardFactory.WIZARD_TYPE_REGISTRATION, new Object[] { PRODUCT, 1,
                c.getRootDir(), c.getLicenseDir(), registerOnly, null, c.getSlmKey(), handler });
        shell = Ui.shell(Messages.RegistrationWizard_FinishPageTitle);
        // The shell's data holds the WizardDialog, and the wizard is reached through the dialog's
        // current page.
        dialog = Ui.sync(() -> (WizardDialog) shell.getData());
        wizard = Ui.sync(() -> (RegistrationWizard) dialog.getCurrentPage().getWizard());
    }

    /** Gives the wizard a licensing state that answers as the test says. */
    private StateDouble useDouble() throws Exception {
        StateDouble state = new StateDouble(RegistrationDialogTest.client().getSlipManager(), SERIAL);
        // Replaces the field of a wizard that already exists, so this must follow open().
        wizard.state = state;
        return state;
    }

    private IWizardPage page() {
        return Ui.sync(dialog::getCurrentPage);
    }

    private Control dialogPage() {
        return Ui.sync(() -> dialog.getCurrentPage().getControl());
    }

    private <W extends Control> W only(Class<W> type) {
        // Fails unless the current page holds exactly one control of that type, so it only suits
        // pages with one such field.
        List<W> all = Ui.findAll(dialogPage(), type);
        assertEquals(1, all.size(), type.getSimpleName());
        return all.get(0);
    }

    private boolean enabled(String button) {
        // Any key other than NEXT and BACK, FINISH included, checks the Finish button.
        int id = switch (button) {
            case NEXT -> IDialogConstants.NEXT_ID;
            case BACK -> IDialogConstants.BACK_ID;
            default -> IDialogConstants.FINISH_ID;
        };
        return Ui.sync(Ui.button(shell, id)::isEnabled);
    }

    private void next(IWizardPage expected) {
        // Next must be enabled before it is pressed, and the press must lead to exactly the
        // expected page instance.
        assertTrue(enabled(NEXT), "Next enabled on " + page().getName());
        Ui.press(Ui.button(shell, IDialogConstants.NEXT_ID));
        assertSame(expected, page());
    }

    /** Finish closes the wizard and tells the caller "finish". */
    private void finishTellsTheCaller() {
        Ui.press(Ui.button(shell, IDialogConstants.FINISH_ID));
        Ui.waitUntil("the wizard to close", shell::isDisposed);
        assertEquals(List.of("finish"), handler.calls);
    }

    /** Next stays on the page and shows the error. */
    private void nextRefused(String error) {
        IWizardPage before = page();
        Ui.press(Ui.button(shell, IDialogConstants.NEXT_ID));
        // Staying on the same page instance is the refusal; the message must then equal error
        // exactly.
        assertSame(before, page());
        assertEquals(error, Ui.sync(before::getErrorMessage));
    }

    /** Opens the wizard and takes a serial through the choice of a non-member to the new user's page. */
    private void walkToNewUser() {
        open(false);
        type(only(Text.class), SERIAL);
        next(wizard.selectRegistrationMethodPage);
        next(wizard.bdnMemberShipPage);
        Ui.select(Ui.find(dialogPage(), Button.class, BDNMemberShipPage_buttonNotMember));
        next(wizard.newUserInfoPage);
    }

    /** From the welcome page (serial typed) or the error page through a member's login to the proxy page. */
    private void walkToProxy() {
        // The welcome page and the error page of a register-only wizard both reach the method page
        // with one Next. The check skips that step only if the method page is already showing.
        if (page() != wizard.selectRegistrationMethodPage) {
            next(wizard.selectRegistrationMethodPage);
        }
        next(wizard.bdnMemberShipPage);
        next(wizard.loginPage);
        type(wizard.loginPage.txtName, "user");
        type(wizard.loginPage.txtPassword, "secret");
        next(wizard.enterProxyInfoPage);
    }

    /** On from the proxy page, without a proxy, to the connection page. */
    private void walkToConnection() {
        walkToProxy();
        next(wizard.directRegistrationPage);
        next(wizard.directRegistrationConnectionPage);
    }

    /** Waits for the connection page to report text (its label shows the end of the registration). */
    private void awaitConnection(String text) {
        // Polls because the label changes only when the registration has ended.
        Ui.waitUntil("the connection page to show " + text, () -> shows(text));
    }

    private boolean shows(String text) {
        // Requires an exact match on some label of the current page; a label that only contains
        // the text does not count.
        return Ui.sync(() -> Ui.findAll(dialogPage(), Label.class).stream().anyMatch(l -> text.equals(l.getText())));
    }
}
