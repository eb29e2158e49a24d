/*
 * Drives the real registration dialog through SWT with the Ui helper. It checks which error
 * message shows and which of buttons 1000 and 1001 are enabled as the serial, account and
 * activation-file fields change, and how a running or refused registration affects the buttons and
 * closing. Each test snapshots the licensing preferences, the serials and the serials file first,
 * and restores them after closing extra shells. Most tests open the dialog through the example
 * product's client and then, by reflection, give the controller a StateDouble whose serial status
 * and register outcome the test sets. The static helpers, Offer, StateDouble and Handler are
 * reused by the error-code tests.
 */
package com.tormevo.sanctuary.client.ui.registration;

import static com.tormevo.sanctuary.client.ui.jobs.Messages.RegistrationUiController_ACT_IMPORT_FAILURE;
import static com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_TORMEVO_PROD_REG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.SanctEclipseLoader;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctLicenseState;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.Messages;

/**
 * Job 9: registering online in the registration dialog, and the rules of its page: the serial checks, the account
 * checks, the activation-file checks and which of Register/Import (1000) and Register Later (1001) they leave enabled;
 * and the base dialog's handling of a running registration. Also holds what the other registration tests share.
 */
public class RegistrationDialogTest {

    /**
     * Product id looked up in the client registry together with 1 and given to StateDouble as its
     * only product. It also ends the expected web-registration query.
     */
    public static final int PRODUCT = 4100;
    public static final String PRODUCT_NAME = "Example Product";
    /**
     * StateDouble is built with this serial and fill types it. The view test types it in lower
     * case and expects the field to show it exactly as written here.
     */
    public static final String SERIAL = "ABCDE-FGHIJ-KLMNO-PQRST";
    /**
     * A second serial, used where the field's text must change so that the page checks the serial
     * and then the account again.
     */
    static final String OTHER_SERIAL = "ZYXWV-UTSRQ-PONML-KJIHG";
    static final String VIEW_ID = "com.tormevo.sanctuary.example.ExampleView";
    /**
     * Button ids of Register/Import and Register Later, by which enabled and assertPage read their
     * enablement through the dialog.
     */
    static final int REGISTER = 1000, LATER = 1001;

    /**
     * Restorer returned by snapshot, run after each test.
     */
    private Runnable restore;
    /**
     * A new handler comes with each test instance, so its calls list starts empty.
     */
    private final Handler handler = new Handler();

    @BeforeEach
    void saveState() throws Exception {
        // Taken before any dialog opens, so it holds the state from before registering changed
        // anything.
        restore = snapshot();
    }

    @AfterEach
    void restoreState() throws Exception {
        // Extra shells are closed first, so a failed test does not leave a dialog open into the
        // next one.
        Ui.closeExtraShells();
        restore.run();
    }

    /** Job 9: the view's Register button opens the dialog; the stand-in refuses; the error and web link show. */
    @Test
    void registerOnlineFromTheViewIsRefusedWithTheServerErrorAndTheWebLink() throws Exception {
        // Opening the view puts its Register button in the workbench shell. The finally block
        // hides the view even when an assertion fails.
        IViewPart view = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(VIEW_ID));
        try {
            // The button is matched by its message text with the mnemonic marker & removed.
            Button register = Ui.find(Ui.workbenchShell(), Button.class,
                    com.tormevo.sanctuary.client.ui.Messages.LicensingUiConstants_aquireLicense.replace("&", ""));
            // Pressed asynchronously so this thread is not held while the dialog opens; Ui.shell
            // then waits for the dialog's shell by title.
            Ui.async(() -> Ui.press(register));
            Shell shell = Ui.shell(Messages.LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION);
            RegistrationLicenseDialog d = dialog(shell);
            fill(shell, SERIAL.toLowerCase(), "user", "secret");
            assertEquals(SERIAL, Ui.text(field(shell, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER)));
            assertTrue(enabled(d, REGISTER));
            Ui.run(() -> { // the refusal (code 4) must show the link again and point it back at the serial
                d.setLinkVisibility(1, false);
                d.updateLink("http://localhost/before");
            });

            Ui.press(Ui.button(shell, REGISTER));

            // The expected text is read from the controller's own registration state, so the test
            // does not fix the server's wording. It is polled because the message appears only
            // after the registration returns.
            String refused = Ui.sync(() -> d.controller.getRegistrationStateManager().getLastError());
            Ui.waitUntil("the server's error", () -> refused.equals(d.getErrorMessage()));
            assertFalse(Ui.sync(d.controller::getCanFinish));
            assertFalse(shell.isDisposed());
            assertTrue(Ui.sync(webLink(shell)::isVisible));
            // The expected link is the web registration address with the query serial, 1, the
            // session id and the product, joined by +. For example, session 7 gives
            // ?serial=ABCDE-FGHIJ-KLMNO-PQRST+1+7+4100. offer reads the actual address from the
            // launch-browser dialog.
            assertEquals(SanctuaryRegistrationPage.WEB_REG_URL + "?serial=" + SERIAL + "+1+" + session(d) + "+"
                    + PRODUCT, offer(webLink(shell)).url());

            // Cancel closes the dialog. The wait is needed because disposal happens on the UI
            // thread.
            Ui.press(Ui.button(shell, IDialogConstants.CANCEL_ID));
            Ui.waitUntil("the dialog to close", shell::isDisposed);
        } finally {
            Ui.run(() -> view.getSite().getPage().hideView(view));
        }
    }

    /** The serial's status decides the message and the buttons; the account is checked only after the serial. */
    @Test
    void serialStatusAndAccountSetTheMessageAndTheButtons() throws Exception {
        RegistrationLicenseDialog d = open(handler);
        Shell shell = Ui.sync(d::getShell);
        assertPage(d, null, false, false); // nothing typed: nothing to register yet, and no grace period
        // Swapped in only after the first check, so the empty page is judged with the controller's
        // own state.
        StateDouble state = useDouble(d);
        Text serial = field(shell, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER);
        Button details = Ui.find(shell, Button.class, Messages.SanctuaryRegistrationPage_Details.replace("&", ""));

        // With the first character dropped, the serial is rejected by its form even though the
        // double's status is still 0, the status that later lets the page go on to the account.
        type(serial, SERIAL.substring(1));
        assertPage(d, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER_ERROR, false, false);
        assertFalse(Ui.sync(details::isEnabled));

        // Each pair is a status the double returns and the message the page must show. None of
        // them enables either button, and Details stays off.
        Object[][] statuses = { { 5, Messages.EnterSerialPage_InvalidSerial },
                { 7, Messages.EnterSerialPage_ExistingSerial }, { 8, Messages.EnterSerialPage_MissingSerial },
                { 42, Messages.EnterSerialPage_InternalError } };
        for (Object[] s : statuses) {
            state.status = (Integer) s[0];
            type(serial, SERIAL);
            assertPage(d, (String) s[1], false, false);
            assertFalse(Ui.sync(details::isEnabled));
            // Emptying the field between rounds makes the next SERIAL a real change, so the page
            // checks it again with the new status.
            type(serial, "");
        }
        // Status 301 is the only status here that leaves Register enabled. It does so with the
        // expired-serial message, and the controller still has no suite identifiers.
        state.status = 301;
        type(serial, SERIAL);
        assertPage(d, Messages.SanctuaryRegistrationPage_ExpiredSerial, true, false);
        assertNull(Ui.sync(d.controller::getLicenseSuiteIdentifiers));

        // Status 0 lets the serial pass, so once the serial is checked again the page moves on to
        // the account fields.
        state.status = 0;
        Text login = field(shell, Messages.SanctuaryRegistrationPage_LOGIN_NAME);
        Text password = field(shell, Messages.SanctuaryRegistrationPage_PASSWORD);
        type(login, "");
        type(password, "secret");
        assertPage(d, Messages.SanctuaryRegistrationPage_ExpiredSerial, true, false); // no account check yet
        // Changing the serial re-runs the checks. The empty login then gives the account error,
        // enables Details and makes the no-grace warning label visible.
        type(serial, OTHER_SERIAL);
        assertPage(d, Messages.SanctuaryRegistrationPage_VALID_CG_ACCOUNT_ERROR, false, false);
        assertTrue(Ui.sync(details::isEnabled));
        assertTrue(shows(shell, SanctuaryRegistrationPage.REGISTRATION_NO_GRACE_WARNING)); // no grace left
        type(login, "user");
        // A password with surrounding spaces gives the two messages joined. Four plain characters
        // pass, and the controller then holds the login and password exactly as typed.
        type(password, " abc ");
        assertPage(d, Messages.SanctuaryRegistrationPage_PLEASE_SPECIFY_PWD
                + Messages.SanctuaryRegistrationPage_DN_PWD_VALIDATION, false, false);
        type(password, "abcd");
        assertPage(d, null, true, false);
        assertEquals("abcd", Ui.sync(d.controller::getPassword));
        assertEquals("user", Ui.sync(d.controller::getLoginCredential));

        type(serial, SERIAL.substring(2)); // a bad serial blocks Register again, whatever the account
        assertPage(d, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER_ERROR, false, false);
    }

    /** The activation-file radio: the file checks, then Import, which the stand-in refuses with a message. */
    @Test
    void activationFileIsCheckedThenItsImportIsRefused() throws Exception {
        RegistrationLicenseDialog d = open(handler);
        Shell shell = Ui.sync(d::getShell);
        // Temporary folder for the activation files. The finally block deletes its files and then
        // the folder.
        File dir = Files.createTempDirectory("activation").toFile();
        try {
            // Choosing the activation-file radio relabels button 1000 as Import, puts it in state
            // 1 and disables the serial field and web link. Register Later is passed as null
            // because its state is not checked here.
            Ui.select(Ui.find(shell, Button.class, Messages.SanctuaryRegistrationPage_ACT_RADIO_LABEL));
            assertEquals(Messages.SanctuaryRegistrationPage_IMPORT, Ui.text(Ui.button(shell, REGISTER)));
            assertEquals(1, (int) Ui.sync(() -> d.getCurrentState(REGISTER)));
            assertFalse(Ui.sync(field(shell, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER)::isEnabled));
            assertFalse(Ui.sync(webLink(shell)::isEnabled));
            assertPage(d, Messages.SanctuaryRegistrationPage_SPECIFY_VALID_FILE, false, null);

            Text path = field(shell, Messages.SanctuaryRegistrationPage_ACT_FILE_PATH_LABEL);
            // A path to a file that does not exist gives the does-not-exist message.
            type(path, new File(dir, "reg1.txt").getPath());
            assertPage(d, Messages.SanctuaryRegistrationPage_FILE_DNE, false, null);
            // Existing files the page refuses: the accepted names below are lower-case reg2.txt
            // and .slip, so these, including their upper-case variants, fail and no file name
            // reaches the controller.
            for (String rejected : new String[] { "notes.txt", "REG2.txt", "lic.SLIP", "lic.eml" }) {
                type(path, touch(dir, rejected).getPath());
                assertPage(d, Messages.SanctuaryRegistrationPage_INVALID_ACT_FILE, false, null);
                assertNull(Ui.sync(d.controller::getActivationFileName));
            }
            type(path, touch(dir, "reg2.txt").getPath());
            assertPage(d, null, true, null);
            // The slip is the last file accepted, so its path is what the controller holds and
            // what the failed import must name.
            File slip = touch(dir, "lic.slip");
            type(path, slip.getPath());
            assertPage(d, null, true, null);
            assertEquals(slip.getPath(), Ui.sync(d.controller::getActivationFileName));

            Ui.press(Ui.button(shell, REGISTER));

            // No StateDouble is used in this test, so Import runs through the controller's own
            // state. The error must start with the import-failure text and contain the file's
            // name.
            Ui.waitUntil("the import to be refused", () -> d.getErrorMessage() != null);
            String error = Ui.sync(d::getErrorMessage);
            assertTrue(error.startsWith(RegistrationUiController_ACT_IMPORT_FAILURE) && error.contains(slip.getName()),
                    error);
            assertFalse(Ui.sync(d.controller::getCanFinish));
            assertFalse(shell.isDisposed());

            // Switching back to Register Now restores the Register label and state 0 and clears
            // the chosen activation file.
            Ui.select(Ui.find(shell, Button.class, Messages.SanctuaryRegistrationPage_REGISTER_NOW));
            assertEquals(Messages.SanctuaryRegistrationPage_REGISTER, Ui.text(Ui.button(shell, REGISTER)));
            assertEquals(0, (int) Ui.sync(() -> d.getCurrentState(REGISTER)));
            assertNull(Ui.sync(d.controller::getActivationFileName));
        } finally {
            // The files are deleted before the folder, since File.delete does not remove a
            // non-empty folder.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** While a registration runs, only Cancel is enabled and it does not close the dialog; afterwards all is back. */
    @Test
    void aRunningRegistrationHoldsTheButtonsAndTheDialog() throws Exception {
        RegistrationLicenseDialog d = open(handler);
        Shell shell = Ui.sync(d::getShell);
        // The gate holds doRegister until it is counted down, so the dialog can be inspected while
        // registering runs. Code 9 makes the failure message "error 9".
        StateDouble state = useDouble(d);
        state.gate = new CountDownLatch(1);
        state.code = 9;
        fill(shell, SERIAL, "user", "secret");
        // Register Later is enabled by hand so the test can see a running registration disable it.
        Ui.run(() -> d.setButtonEnablement(LATER, true));

        // Pressed asynchronously so the test thread stays free to watch the running flag.
        Ui.async(() -> Ui.press(Ui.button(shell, REGISTER)));
        Ui.waitUntil("the registration to run", () -> state.running);
        assertFalse(enabled(d, REGISTER));
        assertFalse(enabled(d, LATER));
        assertTrue(enabled(d, IDialogConstants.CANCEL_ID));
        // While registering runs, pressing Cancel and closing the shell must neither close the
        // dialog nor reach the handler, and Cancel itself is then disabled.
        Ui.press(Ui.button(shell, IDialogConstants.CANCEL_ID));
        Ui.run(shell::close);
        assertFalse(shell.isDisposed());
        assertFalse(enabled(d, IDialogConstants.CANCEL_ID));
        assertEquals(List.of(), handler.calls);

        // Releasing the gate lets doRegister return false because registers is unset. The error
        // then shows and all three buttons come back.
        state.gate.countDown();
        Ui.waitUntil("the registration's error", () -> "error 9".equals(d.getErrorMessage()));
        Ui.waitUntil("the buttons back", () -> d.getButtonEnablement(REGISTER));
        assertTrue(enabled(d, LATER));
        assertTrue(enabled(d, IDialogConstants.CANCEL_ID));

        Ui.press(Ui.button(shell, IDialogConstants.CANCEL_ID));
        Ui.waitUntil("the dialog to close", shell::isDisposed);
        // Only this second Cancel reaches the handler, so calls holds a single cancel.
        assertEquals(List.of("cancel"), handler.calls);
    }

    /** Register Later, once offered, tells the caller and closes the dialog. */
    @Test
    void registerLaterTellsTheCallerAndCloses() {
        RegistrationLicenseDialog d = open(handler);
        Shell shell = Ui.sync(d::getShell);
        Ui.run(() -> d.setButtonEnablement(LATER, true)); // as a grace period would; the stand-in has none
        Ui.press(Ui.button(shell, LATER));
        Ui.waitUntil("the dialog to close", shell::isDisposed);
        assertEquals(List.of("registerLater"), handler.calls);
    }

    // ---- shared with the other tests ----

    /** The example product's licensing client. */
    public static BaseLicenseClient client() {
        // Looks up the example product's client in the registry under PRODUCT and 1 and casts it
        // to BaseLicenseClient.
        return (BaseLicenseClient) LicenseClientRegistry.getInstance().getLicensableClient(PRODUCT, 1);
    }

    /** Opens the registration dialog as the program does: the example product's client asks (not blocking). */
    static RegistrationLicenseDialog open(ILicenseRequestorEventHandler handler) {
        // false asks without blocking, so this returns while the dialog opens. The dialog is then
        // found by its title and read from the shell's data.
        client().requestLicenseInformation(handler, false);
        return dialog(Ui.shell(Messages.LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION));
    }

    static RegistrationLicenseDialog dialog(Shell shell) {
        // The dialog object sits in its shell's data, which is read on the UI thread.
        return Ui.sync(() -> (RegistrationLicenseDialog) shell.getData());
    }

    /** Gives the dialog's controller a licensing state that answers as the test says (the stand-in only refuses). */
    static StateDouble useDouble(RegistrationLicenseDialog d) throws Exception {
        // The double starts with SERIAL as its only serial. Replacing the controller's private
        // state field makes the controller ask the double from then on, so this must run before
        // the fields whose checks a test wants from the double are typed.
        StateDouble state = new StateDouble(d.controller.getLicenseManager(), SERIAL);
        var field = LicenseWizardController.class.getDeclaredField("state");
        field.setAccessible(true);
        field.set(d.controller, state);
        return state;
    }

    /** The text field right after the label labelled label. */
    public static Text field(Widget root, String label) {
        // Relies on the label and its text field being adjacent children of one parent. If the
        // widget after the label is not a Text, the cast throws.
        Label l = Ui.find(root, Label.class, label);
        return Ui.sync(() -> {
            Control[] siblings = l.getParent().getChildren();
            return (Text) siblings[List.of(siblings).indexOf(l) + 1];
        });
    }

    public static void type(Text text, String value) {
        // setText runs on the UI thread and fires the field's modify listeners, which is what
        // makes the page validate again.
        Ui.run(() -> text.setText(value));
    }

    /** Types a serial, login and password into the dialog's page. */
    static void fill(Shell shell, String serial, String login, String password) {
        // Typed serial first, then login, then password; each setText triggers its own round of
        // checks.
        type(field(shell, Messages.SanctuaryRegistrationPage_SERIAL_NUMBER), serial);
        type(field(shell, Messages.SanctuaryRegistrationPage_LOGIN_NAME), login);
        type(field(shell, Messages.SanctuaryRegistrationPage_PASSWORD), password);
    }

    static boolean enabled(BaseLicenseDialog d, int id) {
        // Reads enablement through the dialog on the UI thread.
        return Ui.sync(() -> d.getButtonEnablement(id));
    }

    static int session(RegistrationLicenseDialog d) {
        return Ui.sync(() -> d.controller.getLicenseManager().getSessionId());
    }

    /** The error shown and the enablement of Register/Import and (unless null) Register Later. */
    static void assertPage(RegistrationLicenseDialog d, String error, boolean register, Boolean later) {
        // A null error means no message may show. A null later skips the Register Later check.
        assertEquals(error, Ui.sync(d::getErrorMessage));
        assertEquals(register, enabled(d, REGISTER), "Register/Import enabled");
        if (later != null) {
            assertEquals(later, enabled(d, LATER), "Register Later enabled");
        }
    }

    static boolean shows(Widget root, String text) {
        // Only visible labels count, so a label that exists but is hidden does not match.
        return Ui.sync(() -> Ui.findAll(root, Label.class).stream()
                .anyMatch(l -> l.isVisible() && text.equals(l.getText())));
    }

    static Link webLink(Shell shell) {
        return Ui.find(shell, Link.class, Messages.SanctuaryRegistrationPage_WEB_REGISTRATION_LINK);
    }

    /** What the launch-browser dialog asked and the page's address it offered. */
    record Offer(String question, String url) {
    }

    /**
     * Clicks the link (or presses the button), which asks in the launch-browser dialog whether to open a web page;
     * answers No and returns what the dialog offered.
     */
    static Offer offer(Widget linkOrButton) {
        // The selection event is sent asynchronously because its listener opens the launch-browser
        // dialog. The test then finds that dialog by its title.
        Ui.async(() -> linkOrButton.notifyListeners(SWT.Selection, new Event()));
        Shell ask = Ui.shell(LaunchBrowserDialog_TORMEVO_PROD_REG);
        LaunchBrowserDialog d = Ui.sync(() -> (LaunchBrowserDialog) ask.getData());
        // The question is the first non-empty label text, or null if there is none. The address is
        // read from the dialog's urlPath field.
        Offer offer = Ui.sync(() -> new Offer(Ui.findAll(ask, Label.class).stream().map(Label::getText)
                .filter(t -> !t.isEmpty()).findFirst().orElse(null), d.urlPath.getText()));
        // Cancel is the No answer, after which isLaunchable must be false.
        Ui.press(Ui.button(ask, IDialogConstants.CANCEL_ID));
        Ui.waitUntil("the launch-browser dialog to close", ask::isDisposed);
        assertFalse(Ui.sync(d::isLaunchable));
        return offer;
    }

    static File touch(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Writes a short content so the file exists, replacing any earlier file of that name.
        Files.writeString(f.toPath(), "activation");
        return f;
    }

    /**
     * Saves the licensing preferences and the example product's serial file and serials, which registering changes;
     * the returned code puts them back.
     */
    public static Runnable snapshot() throws Exception {
        // Each key's value is copied now, because the preference node itself is changed in place
        // while registering.
        IEclipsePreferences prefs = SanctGatewayPlugin.getPreferences();
        List<String[]> saved = new ArrayList<>();
        for (String key : prefs.keys()) {
            saved.add(new String[] { key, prefs.get(key, null) });
        }
        SanctLicenseManager manager = client().getSlipManager();
        List<String> serials = new ArrayList<>();
        // Serials are kept as strings. On restore, any serial not in this list is removed, but
        // serials removed during the test are not put back.
        for (SerialNumber s : manager.getSerialSet()) {
            serials.add(s.getSerial());
        }
        File file = new File(manager.getRootDir(), "serials.txt");
        // null records that the file did not exist, so restore deletes it instead of writing it.
        byte[] content = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        return () -> {
            try {
                // Clearing first drops keys the test added. Every saved key is then put back and
                // flushed to the store.
                prefs.clear();
                for (String[] kv : saved) {
                    prefs.put(kv[0], kv[1]);
                }
                prefs.flush();
                for (SerialNumber s : manager.getSerialSet()) {
                    if (!serials.contains(s.getSerial())) {
                        manager.removeSerial(s.getSerial(), false, false);
                    }
                }
                if (content == null) {
                    Files.deleteIfExists(file.toPath());
                } else {
                    Files.write(file.toPath(), content);
                }
            } catch (Exception e) {
                // Checked exceptions are wrapped because Runnable.run cannot throw them.
                throw new IllegalStateException(e);
            }
        };
    }

    /** A licensing state whose serial status and registration result the test sets. */
    public static class StateDouble extends SanctLicenseState {
        /**
         * The fields are volatile because the test thread sets them while the dialog reads them
         * from other threads. getSerialStatus returns this for every serial, 0 unless set.
         */
        public volatile int status;
        public volatile boolean forProduct = true;
        /**
         * Code reported after a failed doRegister, 4 unless set. For example, code 9 gives
         * getLastError "error 9".
         */
        public volatile int code = 4;
        /**
         * Returned by getLastErrorIndex. It is -1 unless a test sets it; the error-code tests set
         * 0.
         */
        public volatile int errorIndex = -1;
        /**
         * doRegister's result, false by default, so registering fails unless a test sets it.
         */
        public volatile boolean registers;
        public volatile boolean hostRegistered;
        /**
         * True only while doRegister is inside its wait, so a test can wait for a registration to
         * be under way.
         */
        public volatile boolean running;
        /**
         * When set, doRegister waits on it until the test counts it down.
         */
        public volatile CountDownLatch gate;

        public StateDouble(SanctLicenseManager manager, String serial) throws Exception {
            // Built with PRODUCT as its single product and one serial made from the given text by
            // SanctEclipseLoader.
            super(manager, new int[] { PRODUCT }, List.of(PRODUCT_NAME), PRODUCT_NAME,
                    new SerialNumber[] { SanctEclipseLoader.newSerialNumber(serial) });
        }

        public int getSerialStatus(String serial) {
            return status;
        }

        public boolean isSerialForProduct(String serial) {
            return forProduct;
        }

        /** Accepts every activation file. */
        public void importSlip(File slip) {
        }

        public boolean isHostProductRegistered() {
            return hostRegistered;
        }

        public boolean doRegister() {
            running = true;
            try {
                if (gate != null) {
                    // Waits at most Ui.WAIT milliseconds, so a test that never counts down does
                    // not hang. An interrupt ends the wait and keeps the thread's interrupt flag
                    // set.
                    gate.await(Ui.WAIT, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running = false;
            return registers;
        }

        public int getLastErrorCode() {
            return code;
        }

        public String getLastError() {
            return "error " + code;
        }

        public int getLastErrorIndex() {
            return errorIndex;
        }
    }

    /** Records how a license request ended. */
    public static class Handler implements ILicenseRequestorEventHandler {
        /**
         * A CopyOnWriteArrayList, because the dialog reports from its own thread while the test
         * reads the list from another.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        public void cancel() {
            calls.add("cancel");
        }

        public void error(String message) {
            calls.add("error");
        }

        public void finish() {
            calls.add("finish");
        }

        /**
         * All three finish variants record the same word, so tests see one finish however the
         * request ended.
         */
        public void finish(String message) {
            calls.add("finish");
        }

        public void finishWithoutRequestingRestart() {
            calls.add("finish");
        }

        public void registerLater() {
            calls.add("registerLater");
        }
    }
}
