/*
 * Exercises the license update search and apply jobs through the dialogs they open. One test goes
 * through LicenseUIRequestor.globalUpdateLicense. The others start LicenseUpdateSearchJob or
 * LicenseUpdateLicenseJob with a controller from controller(), a dynamic proxy that passes every
 * call to a real UI controller except getClientUpdateManager, which returns a manager answering
 * with prepared Response objects. The shared Handler counts cancel and finish calls, and tests
 * wait on those counts to learn that a job has ended. setUp saves the "lastUpdate" preference and
 * restoreLastUpdate puts it back, because a search attempt writes it.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateLicense;
import com.tormevo.sanctuary.c8.ILicenseUpdateManager;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateSession;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.client.ui.ILicenseWizardController;
import com.tormevo.sanctuary.client.ui.registration.LicenseWizardController;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;
import com.tormevo.sanctuary.client.ui.registration.UpdateLicenseDialog;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.LicenseUIRequestor;

/**
 * Job 14: searching for license updates of the example product and applying them. The stand-in's update service
 * refuses every call; the other answers of the service come from a test double of the update manager, handed to the
 * jobs through a controller that is the real one but for that manager. Choosing the licenses to update from the
 * Licensing menu is checked in LicensePulldownActionTest.
 */
class LicenseUpdateTest {

    private static final String SEARCH = LicenseUpdateSearchJob.LICENSE_ACTION_TITLE;
    private static final String UPDATE = UpdateLicenseDialog.UPDATE_PAGE_NAME;

    /**
     * JUnit makes a new test instance for each test method, so both counters start at zero in
     * every test.
     */
    private final Handler handler = new Handler();
    private BaseLicenseClient client;
    private String lastUpdate;

    @BeforeEach
    void setUp() {
        client = client();
        // A null here means the preference was unset, which tells the teardown to remove it rather
        // than write a value back.
        lastUpdate = preferences().get("lastUpdate", null);
    }

    @AfterEach
    void restoreLastUpdate() throws Exception {
        if (lastUpdate == null) {
            preferences().remove("lastUpdate");
        } else {
            preferences().put("lastUpdate", lastUpdate);
        }
        // Flushing persists the restored value, so later tests and runs start from the same
        // preferences.
        preferences().flush();
    }

    @Test
    void searchIsRefusedAndTheWebSiteIsOffered() throws Exception {
        // This is taken before the search, so the stored lastUpdate time can be checked to be no
        // earlier than the attempt.
        long start = System.currentTimeMillis();
        SanctLicenseManager manager = client.getSlipManager();
        Ui.run(() -> new LicenseUIRequestor().globalUpdateLicense(4100, 1, -1, manager.getRootDir(),
                manager.getDefaultDir(), null, true, client.getSlmKey(), handler, true));

        Shell dialog = Ui.shell(com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_TORMEVO_PROD_REG);
        Ui.find(dialog, Label.class, refusal());
        Ui.find(dialog, Label.class, Messages.LicenseUpdateSearchJob_TORMEVO_WEB_REG_LINK);
        assertEquals(SanctuaryRegistrationPage.WEB_REG_URL + "?serial=+1+" + manager.getSessionId(),
                Ui.text(Ui.find(dialog, Text.class, null)));
        Ui.press(dialog, label(IDialogConstants.NO_LABEL));
        // Declining the web site cancels the request once; waiting for the count shows that the
        // job has finished.
        Ui.waitUntil("the request to be cancelled", () -> handler.cancels.get() == 1);
        assertTrue(preferences().getLong("lastUpdate", 0) >= start, "the time of the update attempt");
    }

    @Test
    void foundUpdatesAreOfferedAndApplyingThemIsRefused() throws Exception {
        // The search answer holds one session with the preview "Version 2"; the update dialog
        // numbers previews from 1.
        ILicenseWizardController controller = controller(new Response().session("Version 2"), null);
        search(controller);

        Shell dialog = Ui.shell(UPDATE);
        assertTrue(shows(dialog, "1. Version 2"), "the update's preview");
        Ui.press(dialog, UpdateLicenseDialog.UPDATE_LABEL); // the job is the real controller's: the stand-in's refuses
        Ui.waitUntil("the update dialog to close", dialog::isDisposed);

        // The refusal opens a second shell with the same title, looked up only after the update
        // dialog is disposed.
        Shell error = Ui.shell(UPDATE);
        assertEquals(SWT.ICON_ERROR, kind(error));
        Ui.find(error, Label.class, refusal());
        Ui.press(error, IDialogConstants.OK_LABEL);
        // A refused apply never calls finish on the handler.
        assertEquals(0, handler.finishes.get(), "nothing was updated");
    }

    @Test
    void searchErrorsAreShownByKind() {
        // Each expect call closes one dialog and adds one cancel, so these four calls account for
        // four of the six cancels checked at the end.
        expect(controller(new Response().error("global", 18, "up to date"), null), SWT.ICON_INFORMATION, "up to date");
        expect(controller(new Response().error("global", 9, null), null), SWT.ICON_WARNING,
                Messages.LicenseUpdateSearchJob_UNKNOWN_ERROR);
        // A response with neither sessions nor errors is reported the same way as an error without
        // a message.
        expect(controller(new Response(), null), SWT.ICON_WARNING, Messages.LicenseUpdateSearchJob_UNKNOWN_ERROR);
        // This real controller is built with false where controller() passes true and is not
        // proxied; its search must report a failed connection.
        expect(LicenseWizardController.newUiController(null, 4100, 1, null, null, false, null, client.getSlmKey(),
                handler, false, false), SWT.ICON_WARNING, Messages.LicenseUpdateSearchJob_FAILED_CONNECTION);

        // Each pass adds one cancel and shows nothing, bringing the total to six: four from the
        // expect calls above and two from here.
        for (int code : new int[] {22, 25}) { // the service was cancelled: nothing is shown
            int cancels = handler.cancels.get();
            search(controller(new Response().error("global", code, "cancelled"), null));
            Ui.waitUntil("the request to be cancelled", () -> handler.cancels.get() == cancels + 1);
            assertTrue(Ui.closeExtraShells().isEmpty(), "no dialog for code " + code);
        }
        assertEquals(6, handler.cancels.get(), "each failed search cancels the request");
    }

    @Test
    void licenseErrorsAreCombinedWhenTheyShareACode() {
        // Two license errors with the same code 9 give a single warning that shows only the first
        // message.
        expect(controller(new Response().error("A", 9, "first").error("B", 9, "second"), null), SWT.ICON_WARNING, "first");

        // With different codes, 9 and 10, the general error dialog lists every error as
        // message(id), in the order the errors were added.
        search(controller(new Response().error("A", 9, "first").error("B", 10, "second"), null));
        Shell dialog = Ui.shell(SEARCH);
        assertTrue(shows(dialog, LicenseUpdateSearchJob.GENERAL_ERROR_MESSAGE));
        assertEquals(List.of("first(A)", "second(B)"), details(dialog));
        Ui.press(dialog, IDialogConstants.OK_LABEL);
        // The first search in this test already cancelled once, so this one brings the count to 2.
        Ui.waitUntil("the request to be cancelled", () -> handler.cancels.get() == 2);
    }

    @Test
    void applyingReportsSuccessOrTheLicenseErrors() {
        // An update answer with no errors is a full success: the information dialog appears and
        // finish is called once.
        apply(controller(null, new Response()));
        Shell done = Ui.shell(UPDATE);
        assertEquals(SWT.ICON_INFORMATION, kind(done));
        Ui.find(done, Label.class, Messages.LicenseUpdateLicenseJob_UPDATES_SUCCESSFUL);
        Ui.press(done, IDialogConstants.OK_LABEL);
        Ui.waitUntil("the request to finish", () -> handler.finishes.get() == 1);

        Response partly = new Response().error("A", 9, "first").error("B", 10, "second");
        // Adding one updated license next to the two errors makes the outcome partial, so the
        // dialog combines the errors-occurred and updates-complete texts.
        partly.licenses.add(new ILicenseUpdateLicense() {
        });
        apply(controller(null, partly));
        Shell dialog = Ui.shell(Messages.LicenseUpdateLicenseJob_LICENSE_CONFIG_UPDATES);
        assertTrue(shows(dialog, Messages.LicenseUpdateLicenseJob_ERRORS_OCCURRED_UPDATE,
                Messages.LicenseUpdateLicenseJob_UPDATES_COMPLETE));
        assertEquals(List.of("first - A", "second - B"), details(dialog));
        Ui.press(dialog, IDialogConstants.OK_LABEL);
        // A partial update does not call finish, so the count stays at the 1 left by the full
        // success.
        assertEquals(1, handler.finishes.get());
    }

    /** Runs the search as a user job, as the licensing menu does. */
    private static void search(ILicenseWizardController controller) {
        LicenseUpdateSearchJob job = new LicenseUpdateSearchJob(controller);
        job.setUser(true);
        // start runs on the UI thread with the workbench shell as the parent of the job's dialogs.
        Ui.run(() -> job.start(Ui.workbenchShell()));
    }

    private static void apply(ILicenseWizardController controller) {
        LicenseUpdateLicenseJob job = new LicenseUpdateLicenseJob(controller);
        job.setUser(true);
        Ui.run(() -> job.start(Ui.workbenchShell()));
    }

    /** Searches and expects a message dialog of that kind and text, which it closes. */
    private void expect(ILicenseWizardController controller, int kind, String message) {
        // The count is taken first, so the wait expects exactly one more cancel regardless of
        // earlier searches in the same test.
        int cancels = handler.cancels.get();
        search(controller);
        Shell dialog = Ui.shell(SEARCH);
        assertEquals(kind, kind(dialog), message);
        Ui.find(dialog, Label.class, message);
        Ui.press(dialog, IDialogConstants.OK_LABEL);
        Ui.waitUntil("the request to be cancelled", () -> handler.cancels.get() == cancels + 1);
    }

    /** SWT.ICON_ERROR, ICON_WARNING or ICON_INFORMATION: the image of the message dialog. */
    private static int kind(Shell shell) {
        // A JFace message dialog stores itself as its shell's data. Its image is compared by
        // identity with each shared system image of the display, and SWT.NONE is returned when
        // none matches.
        return Ui.sync(() -> {
            MessageDialog dialog = (MessageDialog) shell.getData();
            for (int kind : new int[] {SWT.ICON_ERROR, SWT.ICON_WARNING, SWT.ICON_INFORMATION}) {
                if (dialog.getImage() == shell.getDisplay().getSystemImage(kind)) {
                    return kind;
                }
            }
            return SWT.NONE;
        });
    }

    /** The entries an error dialog lists under Details. */
    static List<String> details(Shell dialog) {
        // Pressing Show Details creates the list, and its items are trimmed so that indentation
        // does not affect the comparison.
        Ui.press(dialog, label(IDialogConstants.SHOW_DETAILS_LABEL));
        List<String> entries = new ArrayList<>();
        for (String item : Ui.sync(() -> Ui.find(dialog, org.eclipse.swt.widgets.List.class, null).getItems())) {
            entries.add(item.trim());
        }
        return entries;
    }

    /** A button label as Ui finds it, without its mnemonic. */
    private static String label(String text) {
        return text.replace("&", "");
    }

    /** Whether a label of the shell holds all the texts. */
    static boolean shows(Shell shell, String... texts) {
        // The result is true only if a single label contains every text; texts spread over
        // different labels do not count.
        return Ui.findAll(shell, Label.class).stream().map(Ui::text).anyMatch(l -> List.of(texts).stream().allMatch(l::contains));
    }

    /** The example product's real update controller, but for its update manager: one answering so, or none. */
    private ILicenseWizardController controller(ILicenseUpdateResponse search, ILicenseUpdateResponse update) {
        ILicenseWizardController real = LicenseWizardController.newUiController(null, 4100, 1, null, null, false, null,
                client.getSlmKey(), handler, true, false);
        // The proxy's getClientUpdateManager returns null only when both answers are null;
        // otherwise it returns a manager that ignores its arguments and returns the prepared
        // answer.
        ILicenseUpdateManager manager = search == null && update == null ? null : new ILicenseUpdateManager() {
            public ILicenseUpdateResponse checkForUpdates(SanctLicenseManager m, String[] identifiers) {
                return search;
            }

            public ILicenseUpdateResponse update(ILicenseUpdateResponse session, SanctLicenseManager m) {
                return update;
            }
        };
        // Only getClientUpdateManager is intercepted; every other call is invoked on the real
        // controller with the same arguments.
        return (ILicenseWizardController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ILicenseWizardController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getClientUpdateManager")) {
                        return manager;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the InvocationTargetException lets callers see the real
                        // controller's own exception rather than a reflection wrapper.
                        throw e.getCause();
                    }
                });
    }

    /** The message of the stand-in's update service, which refuses every call. */
    private static String refusal() throws Exception {
        // A fresh manager from the factory is asked directly, so the expected text is whatever the
        // service answers for the "global" error.
        return ILicenseUpdateManager.LicenseUpdateManagerFactory.newLicenseUpdateManager().checkForUpdates(null, null)
                .getError("global").getLastErrorMessage();
    }

    private static IEclipsePreferences preferences() {
        return SanctLicenseController.getInstance().getPreferences().getEclipsePreferences();
    }

    /** An answer of the update service. */
    static final class Response implements ILicenseUpdateResponse {
        final List<ILicenseUpdateSession> sessions = new ArrayList<>();
        /**
         * The LinkedHashMap keeps errors in the order they were added, and getErrors returns them
         * in that order, which the detail lists show.
         */
        final Map<String, ILicenseUpdateError> errors = new LinkedHashMap<>();
        final List<ILicenseUpdateLicense> licenses = new ArrayList<>();

        Response session(String preview) {
            sessions.add(() -> preview);
            return this;
        }

        /** An error for a license, or with the id "global" for the whole request. */
        Response error(String id, int code, String message) {
            // Errors are keyed by id, so a second error with the same id replaces the first.
            errors.put(id, new UpdateError(code, message, id));
            return this;
        }

        public ILicenseUpdateSession[] getSessions() {
            return sessions.toArray(new ILicenseUpdateSession[0]);
        }

        public ILicenseUpdateError getError(String id) {
            return errors.get(id);
        }

        public ILicenseUpdateError[] getErrors() {
            return errors.values().toArray(new ILicenseUpdateError[0]);
        }

        public ILicenseUpdateLicense[] getLicenses() {
            return licenses.toArray(new ILicenseUpdateLicense[0]);
        }
    }

    record UpdateError(int getLastErrorCode, String getLastErrorMessage, String getLicenseIdentifier)
            implements ILicenseUpdateError {
    }

    static final class Handler implements ILicenseRequestorEventHandler {
        /**
         * The counters are atomic because jobs call the handler from their own threads while the
         * test thread polls the counts.
         */
        final AtomicInteger cancels = new AtomicInteger(), finishes = new AtomicInteger();

        public void cancel() { cancels.incrementAndGet(); }
        public void finish() { finishes.incrementAndGet(); }
        public void error(String message) { }
        public void finish(String message) { }
        public void finishWithoutRequestingRestart() { }
        public void registerLater() { }
    }
}
