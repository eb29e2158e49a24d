/*
 * Drives license renewal two ways and checks which dialogs appear: through the licensing UI
 * requestor, and through a LicenseRenewalRunnable built directly. The cases are a refused renewal,
 * an empty renewal state, single errors and several errors at once. setUp fetches the client's
 * slip manager and a fresh requestor before each test, and eSlips() wraps one renewal profile with
 * that manager. Calls that open dialogs run off the test thread, through CompletableFuture or
 * Ui.async, so the test thread can find the dialogs, press their buttons and wait for them to
 * close.
 */
package com.tormevo.sanctuary.client.ui.jobs;

import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.IESlipRenewalError;
import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.ui.registration.SanctuaryRegistrationPage;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.LicenseUIRequestor;

/**
 * Job 15: renewing (activating) the e-slip licenses of the example product's license manager. The stand-in's store
 * holds no e-slips, so the renewal state is a test double holding one; its renewal service refuses (code 4, whose
 * branch codes 5, 6 and 7 take too).
 */
class LicenseRenewalTest {

    private static final String BROWSER_TITLE = com.tormevo.sanctuary.client.ui.registration.Messages.LaunchBrowserDialog_TORMEVO_PROD_REG;
    /**
     * Buttons are matched by their shown text, so the '&' mnemonic marker is removed from JFace's
     * No label.
     */
    private static final String NO = IDialogConstants.NO_LABEL.replace("&", "");

    private SanctLicenseManager manager;
    private LicenseUIRequestor requestor;

    @BeforeEach
    void setUp() throws Exception {
        manager = client().getSlipManager();
        requestor = (LicenseUIRequestor) SanctGatewayPlugin.createLicensingUi("requestor", ILicenseRequestor.class);
    }

    @Test
    void renewalIsRefusedAndActivationOnTheWebIsOffered() throws Exception {
        // The call with true waits for the renewal's outcome, so it runs on a pool thread while
        // the test thread looks for the browser dialog it opens.
        CompletableFuture<Boolean> renewed = CompletableFuture
                .supplyAsync(() -> requestor.requestLicenseRenewal(eSlips(), true));

        Shell dialog = Ui.shell(BROWSER_TITLE);
        Ui.find(dialog, Label.class, Messages.LicenseRenewalRunnable_LAUNCH_WEB_REG);
        // The dialog's text field must hold the web registration URL followed by this manager's
        // session id.
        assertEquals(SanctuaryRegistrationPage.NO_SERIAL_WEB_REG_URL + manager.getSessionId(),
                Ui.text(Ui.find(dialog, Text.class, null)));
        Ui.press(dialog, NO);
        // Declining the browser leaves the renewal unsuccessful, so the future must yield false
        // within Ui.WAIT milliseconds; a timeout throws instead and fails the test.
        assertFalse(renewed.get(Ui.WAIT, TimeUnit.MILLISECONDS), "a renewal waited for that failed");
    }

    @Test
    void withNothingToRenewNothingShowsAndInTheBackgroundTheReportComesLater() {
        // This state is built by the library utility from the manager alone. The requestor answers
        // true for it and opens no shell at all.
        ILicenseRenewalState none = ILicenseRenewalState.Utility.newLicenseRenewalState(manager, Set.of(4100));
        assertTrue(requestor.requestLicenseRenewal(none, true));
        assertEquals(List.of(), Ui.closeExtraShells());

        // With false the call returns true at once. The browser dialog still opens later, so it is
        // declined and awaited here to keep it from leaking into the next test.
        assertTrue(requestor.requestLicenseRenewal(eSlips(), false), "not waited for");
        Shell dialog = Ui.shell(BROWSER_TITLE);
        Ui.press(dialog, NO);
        Ui.waitUntil("the dialog to close", dialog::isDisposed);
    }

    @Test
    void errorsButConnectionFailuresShowTheirMessage() throws Exception {
        // One answered renewal serves both errors; each pass reports one error and waits for its
        // dialog to close before the next.
        LicenseRenewalRunnable renewal = refusedRenewal();
        // Code 3 carries a message and code 8 carries none, so the second dialog must fall back to
        // the unknown-error text.
        for (IESlipRenewalError error : List.of(error(3, "expired", "expired", null), error(8, null, null, null))) {
            report(renewal, error);
            Shell dialog = Ui.shell(Messages.LicenseRenewalRunnable_RENEWAL_TITLE);
            Ui.find(dialog, Label.class, error.getLastErrorMessage() != null ? error.getLastErrorMessage()
                    : Messages.LicenseRenewalRunnable_UNKNOWN_ERROR);
            Ui.press(dialog, IDialogConstants.OK_LABEL);
            Ui.waitUntil("the dialog to close", dialog::isDisposed);
        }
    }

    @Test
    void severalErrorsAreShownTogether() throws Exception {
        // Two errors at once give the multiple-errors dialog. Its details pair each single-line
        // message with the license identifier, so "first\nin detail" with license A is listed as
        // "first - A".
        report(refusedRenewal(), error(4, "first\nin detail", "first", "A"), error(9, "second", "second", "B"));

        Shell dialog = Ui.shell(Messages.LicenseRenewalRunnable_ERROR_DLG_TITLE);
        assertTrue(LicenseUpdateTest.shows(dialog, Messages.LicenseRenewalRunnable_MULTIPLE_ERRORS_OCCURED,
                Messages.LicenseRenewalRunnable_RENEWAL_FAILED));
        assertEquals(List.of("first - A", "second - B"), LicenseUpdateTest.details(dialog));
        Ui.press(dialog, IDialogConstants.OK_LABEL);
    }

    /** A renewal the stand-in's service has answered (refused, nothing renewed) and that waits to report. */
    private LicenseRenewalRunnable refusedRenewal() throws Exception {
        // run with a no-op monitor performs the renewal on the test thread, so the runnable has
        // its answer before any error is reported.
        LicenseRenewalRunnable renewal = new LicenseRenewalRunnable(eSlips(), Ui.display(), true);
        renewal.run(new NullProgressMonitor());
        return renewal;
    }

    /** Reports these errors as the renewal's answer, later on the UI thread. */
    private static void report(LicenseRenewalRunnable renewal, IESlipRenewalError... errors) {
        // showErrorMessage opens a dialog, so it is queued on the UI thread, leaving the test
        // thread free to find and press it.
        Ui.async(() -> renewal.showErrorMessage(List.of(errors)));
    }

    /** The manager's e-slips to renew: one. */
    private ILicenseRenewalState eSlips() {
        return new ESlips(List.of(new Profile("SERIAL-1", "contact", false)), manager);
    }

    private static IESlipRenewalError error(int code, String message, String singleLine, String license) {
        return new RenewalError(code, message, singleLine, license);
    }

    /**
     * The record components carry the interface's getter names, so the generated accessors
     * implement ILicenseRenewalState; setSelectedProductInfos ignores its argument.
     */
    record ESlips(Collection<IESlipRenewalProfile> getLicenseRenewalProfiles, SanctLicenseManager getLicenseManager)
            implements ILicenseRenewalState {
        public void setSelectedProductInfos(Collection<Product> products) {
        }
    }

    record Profile(String getSuiteIdentifier, String getContactId, boolean isTemporary) implements IESlipRenewalProfile {
    }

    record RenewalError(int getLastErrorCode, String getLastErrorMessage, String getSingleLineErrorMessage,
            String getLicenseIdentifier) implements IESlipRenewalError {
    }
}
