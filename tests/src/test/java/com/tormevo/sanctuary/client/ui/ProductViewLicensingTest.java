/*
 * Checks which license panel a view connector builds for each license state. It uses a FakeClient
 * whose flags stand for the state and a shell and composite of its own, and assertPanel or
 * assertShown compares the composite's label and button texts with a formatted pattern. One test
 * instead opens the example view in the workbench, driven by the client from
 * RegistrationDialogTest. That test adds and removes a serial through the client's slip manager to
 * see the panel rebuilt. setUp builds the widgets on the UI thread, and tearDown disposes the
 * shell and closes the client after each test.
 */
package com.tormevo.sanctuary.client.ui;

import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.CONNECT_TO_LSERVER_LABEL;
import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.MF_PRODUCT_NAME;
import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.MF_PRODUCT_NAME_LSERVER;
import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.REGISTER_LICENSE_LABEL;
import static com.tormevo.sanctuary.client.ui.registration.RegistrationDialogTest.client;
import static com.tormevo.sanctuary.client.ui.tests.Ui.page;
import static com.tormevo.sanctuary.client.ui.wizard.Messages.LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.ui.internal.toolkit.Messages;
import com.tormevo.sanctuary.client.ui.lm.LicenseManagerViewTest.LicensedClient;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/** Job 18: a product view's license panel, in the example product's view and with a client in any license state. */
class ProductViewLicensingTest {

    /**
     * The view id shown by the example-view tests here and in ProductActionAndWizardTest.
     */
    static final String EXAMPLE_VIEW = "com.tormevo.sanctuary.example.ExampleView";

    /** A licensing client in the state the test sets: the stand-in's client is never licensed. */
    static final class FakeClient extends LicensedClient {
        /**
         * Volatile because the test thread writes these while connector code may read them on the
         * UI thread.
         */
        volatile boolean available, nagging, trial, term, server, manualCheckin;
        volatile int daysLeft;
        /**
         * These count calls so tests can check that a button asked for a license or that an error
         * invalidated it.
         */
        final AtomicInteger requests = new AtomicInteger(), invalidations = new AtomicInteger();

        FakeClient() {
            super(new Product(4199, 1, "Fake Product"));
        }

        @Override public boolean isAvailable() { return available; }
        @Override public boolean isNagging() { return nagging; }
        @Override public boolean isTrial() { return trial; }
        @Override public boolean isTerm() { return term; }
        @Override public boolean usingLicenseServer() { return server; }
        @Override public boolean manualCheckinOccurred() { return manualCheckin; }
        @Override public int getDaysLeft() { return daysLeft; }
        @Override public void invalidateLicense() { invalidations.incrementAndGet(); }

        @Override
        public void requestLicenseInformation(ILicenseRequestorEventHandler handler, boolean blocking) {
            requests.incrementAndGet();
        }
    }

    private FakeClient client;
    private Shell shell;
    private Composite parent;
    private BaseViewLicensingUiConnector connector;

    @BeforeEach
    void setUp() {
        client = new FakeClient();
        // Made through Ui.sync because SWT widgets must be created on the display thread.
        shell = Ui.sync(() -> new Shell(Ui.display()));
        parent = Ui.sync(() -> new Composite(shell, SWT.NONE));
        // The empty body makes a concrete subclass; the connector puts its panel into parent,
        // which assertShown expects to hold at most one child.
        connector = new BaseViewLicensingUiConnector(client, parent, "test.view") {
        };
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposing the shell also disposes parent and any panel the connector put into it.
        Ui.run(shell::dispose);
        client.close();
    }

    @Test
    void exampleViewShowsTheUnlicensedPanelWhichRegistersAndIsReplacedOnALicenseEvent() {
        // client() is the example product's client, not the fake one in the field, so this is the
        // unlicensed text the example view shows.
        String unlicensed = MF_PRODUCT_NAME.format(new Object[] {client().getProductName()});
        IViewPart view = Ui.sync(() -> page().showView(EXAMPLE_VIEW));
        String serial = "PVLT0-18000-00000-00001";
        try {
            // The view may build its panel after showView returns, hence the wait; exactly one
            // match rules out a second, stale panel.
            Ui.waitUntil("the unlicensed panel", () -> labels(unlicensed).size() == 1);
            Label panel = labels(unlicensed).get(0);
            // The Register button sits beside the label in the panel, so it is looked up in the
            // label's parent.
            Button register = Ui.find(Ui.sync(panel::getParent), Button.class, REGISTER_LICENSE_LABEL);
            // It is pressed asynchronously because it opens the modal registration dialog, which
            // the test thread then cancels.
            Ui.async(() -> Ui.press(register));
            Shell dialog = Ui.shell(LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION);
            Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
            Ui.waitUntil("the registration dialog to close", dialog::isDisposed);

            // Adding a serial fires a license event. The old label must be disposed and exactly
            // one new label with the same text appear, so the panel is rebuilt yet still
            // unlicensed.
            Ui.run(() -> client().getSlipManager().putSerial(serial, true));
            Ui.waitUntil("the panel to be replaced", () -> panel.isDisposed() && labels(unlicensed).size() == 1);
        } finally {
            // This is undone in finally so that a failed wait still leaves the serial store and
            // the workbench page as other tests expect.
            Ui.run(() -> client().getSlipManager().removeSerial(serial, true, false));
            Ui.run(() -> page().hideView(view));
        }
    }

    @Test
    void oneStatePanelIsShownNagBeforeTrialBeforeTermAndAnUnlicensedOneOtherwise() {
        // All four flags start set with 5 days left, then each is cleared in turn, so each
        // assertion shows the state that outranks those still set.
        client.available = client.nagging = client.trial = client.term = true;
        client.daysLeft = 5;
        assertPanel(Messages.LicensingUiImpl_naggyLicense, REGISTER_LICENSE_LABEL);
        client.nagging = false;
        assertPanel(Messages.LicensingUiImpl_trialLicense);
        client.trial = false;
        assertPanel(Messages.LicensingUiImpl_termLicense);
        client.term = false;
        // Available with no special state shows no panel at all: assertPanel(null) expects an
        // empty composite.
        assertPanel(null);
        // Unavailable shows the unlicensed panel with the Register button; using a license server
        // swaps in the license-server text and button. toPattern is passed because assertShown
        // formats the pattern again.
        client.available = false;
        assertPanel(MF_PRODUCT_NAME.toPattern(), REGISTER_LICENSE_LABEL);
        client.server = true;
        assertPanel(MF_PRODUCT_NAME_LSERVER.toPattern(), CONNECT_TO_LSERVER_LABEL);
    }

    @Test
    void aNagWithNoDaysLeftSaysExpiredAndItsButtonAsksTheClientForALicense() {
        client.available = client.nagging = true;
        // Zero days left turns the nag text into the expired one.
        client.daysLeft = 0;
        assertPanel(Messages.LicensingUiImpl_TEMP_LICENSE_EXPIRED, REGISTER_LICENSE_LABEL);
        // Ui.press acts on the Register button in the panel; it must call
        // requestLicenseInformation exactly once.
        Ui.press(parent, REGISTER_LICENSE_LABEL);
        assertEquals(1, client.requests.get());
    }

    @Test
    void aHeartbeatErrorShowsTheUnlicensedPanelOnlyWithNoTimeLeftAndWhenAsked() {
        client.available = client.trial = true;
        assertPanel(Messages.LicensingUiImpl_trialLicense);
        NetworkedLicense license = new NetworkedLicense(client.getProductInfo());
        // Borrowing time left keeps this license usable even when the error reports no time left.
        NetworkedLicense borrowed = new NetworkedLicense(client.getProductInfo()) {
            @Override
            public long getBorrowingLeft() {
                return 60_000;
            }
        };
        // Each call misses one condition: time left, borrowing left, or the last argument false.
        // So the trial panel stays and nothing is invalidated.
        connector.refreshUiOnError(license, () -> 60_000, true);
        connector.refreshUiOnError(borrowed, () -> 0, true);
        connector.refreshUiOnError(license, () -> 0, false);
        assertShown(Messages.LicensingUiImpl_trialLicense);
        assertEquals(0, client.invalidations.get());

        // The error invalidates the license and shows the unlicensed panel only with no time left,
        // no borrowing left and the last argument true. No refreshLicensingUi call is needed for
        // that.
        connector.refreshUiOnError(license, () -> 0, true);
        assertShown(MF_PRODUCT_NAME.toPattern(), REGISTER_LICENSE_LABEL);
        assertEquals(1, client.invalidations.get());
    }

    /** Refreshes the connector, then checks the one panel in the view's composite: its text (a pattern) and button. */
    private void assertPanel(String pattern, String... buttons) {
        connector.refreshLicensingUi();
        assertShown(pattern, buttons);
    }

    private void assertShown(String pattern, String... buttons) {
        Ui.run(() -> { }); // the connector's asyncExec has run
        // The expected texts are the pattern formatted with {0} as the product name and {1} as
        // daysLeft (so 5 after the first test's setup), then the button labels. A null pattern
        // expects no texts.
        List<String> expected = new ArrayList<>();
        if (pattern != null) {
            expected.add(MessageFormat.format(pattern, client.getProductName(), client.daysLeft));
            expected.addAll(List.of(buttons));
        }
        assertEquals(expected, texts(parent));
        // One panel is one child of parent, so a stale panel left beside a new one fails here even
        // if the texts match.
        assertEquals(pattern == null ? 0 : 1, Ui.sync(() -> parent.getChildren().length), "panels");
    }

    /** The non-empty texts of the labels and buttons inside root. */
    static List<String> texts(Composite root) {
        List<String> texts = new ArrayList<>();
        for (Widget w : Ui.findAll(root, Widget.class)) {
            // Only labels and buttons with text count; empty labels and other widget types don't
            // change the list.
            if ((w instanceof Label || w instanceof Button) && !Ui.text(w).isEmpty()) {
                texts.add(Ui.text(w));
            }
        }
        return texts;
    }

    /** The labels of the workbench window showing text. */
    static List<Label> labels(String text) {
        // This searches the whole workbench window, because the test holds no reference to the
        // example view's composite.
        return Ui.findAll(Ui.workbenchShell(), Label.class).stream().filter(l -> text.equals(Ui.text(l))).toList();
    }
}
