/*
 * Drives licensed UI in the workbench: the example view's tool items, plus action and wizard
 * connectors fed by a FakeClient whose flags each test sets before a refresh. Anything that opens
 * a modal dialog is started with Ui.async. The test thread then finds that dialog by title and
 * presses a button in it, since a synchronous call would block until the dialog closed. tearDown
 * hides the view and closes the client only when a test set them. cancel checks that no extra
 * shell is left open.
 */
package com.tormevo.sanctuary.client.ui;

import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.AQUIRE_LICENSE_TITLE;
import static com.tormevo.sanctuary.client.ui.ProductViewLicensingTest.EXAMPLE_VIEW;
import static com.tormevo.sanctuary.client.ui.internal.toolkit.Messages.LicensingUiImpl_NO;
import static com.tormevo.sanctuary.client.ui.internal.toolkit.Messages.LicensingUiImpl_YES;
import static com.tormevo.sanctuary.client.ui.tests.Ui.page;
import static com.tormevo.sanctuary.client.ui.wizard.Messages.AquireLicenseWizard_FinishPageTitle;
import static com.tormevo.sanctuary.client.ui.wizard.Messages.LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.ui.ProductViewLicensingTest.FakeClient;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/** Jobs 19 and 20: a product's action enabled by license and its wizard guarded by license. */
class ProductActionAndWizardTest {

    /**
     * Set only by tests that open the example view or make a client; otherwise null, so tearDown
     * skips them.
     */
    private IViewPart view;
    private FakeClient client;

    @AfterEach
    void tearDown() throws Exception {
        if (view != null) {
            Ui.run(() -> page().hideView(view));
        }
        if (client != null) {
            client.close();
        }
    }

    @Test
    void exampleLicensedActionIsDisabledWithoutALicense() {
        view = Ui.sync(() -> page().showView(EXAMPLE_VIEW));
        // The toolItem call runs on the test thread when the method reference is made, waiting for
        // the item there; only getEnabled goes through Ui.sync.
        assertFalse(Ui.sync(toolItem("Licensed Action")::getEnabled));
    }

    @Test
    void exampleNewWizardAsksForARegistrationFirst() {
        view = Ui.sync(() -> page().showView(EXAMPLE_VIEW));
        ToolItem newExample = toolItem("New Example...");
        // The selection is sent asynchronously because the handler opens the modal registration
        // dialog. cancel then closes it and also proves that no wizard is left open after it.
        Ui.async(() -> newExample.notifyListeners(SWT.Selection, new Event()));
        cancel(LicenseUIRequestor_TORMEVO_LICENSE_REGISTRATION);
    }

    @Test
    void theActionIsEnabledByTheLicenseAndAfterAManualCheckInOnlyIfTheUserAcquiresOne() {
        client = new FakeClient();
        // The empty bodies make concrete subclasses; the connector holds the action and sets its
        // enabled state on each refresh.
        Action action = new Action("a") {
        };
        BaseActionLicensingUiConnector connector = new BaseActionLicensingUiConnector(client, action) {
        };
        // With no manual check-in, a refresh only follows isAvailable: true enables the action and
        // lets it run, false disables both.
        client.available = true;
        Ui.run(connector::refreshLicensingUi);
        assertTrue(action.isEnabled() && connector.shouldRun());
        client.available = false;
        Ui.run(connector::refreshLicensingUi);
        assertFalse(action.isEnabled() || connector.shouldRun());

        // With a manual check-in, the refresh asks through a prompt whether to acquire a license.
        // The action is still disabled from the step before, so No keeps it that way and Yes
        // enables it.
        client.available = client.manualCheckin = true;
        answerAcquirePrompt(connector, LicensingUiImpl_NO);
        assertFalse(action.isEnabled() || connector.shouldRun(), "No leaves the action as it was and stops the run");
        answerAcquirePrompt(connector, LicensingUiImpl_YES);
        assertTrue(action.isEnabled() && connector.shouldRun());
    }

    @Test
    void theWizardConnectorOpensTheNetworkedWizardForLicenseServersAndManualCheckIns() {
        client = new FakeClient();
        BaseWizardLicensingUiConnector connector = new BaseWizardLicensingUiConnector(client, new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        });
        // Here refreshLicensingUi is called on the test thread; with a license and no manual
        // check-in, no wizard is needed.
        client.available = true;
        connector.refreshLicensingUi();
        assertFalse(connector.shouldShowLicenseWizard());

        // A manual check-in makes launchWizard open the dialog titled
        // AquireLicenseWizard_FinishPageTitle rather than the given wizard. It is launched
        // asynchronously because that dialog is modal.
        client.manualCheckin = true;
        connector.refreshLicensingUi();
        Ui.async(connector::launchWizard);
        cancel(AquireLicenseWizard_FinishPageTitle);

        // The same dialog opens with no license at all when the client uses a license server.
        client.manualCheckin = client.available = false;
        client.server = true;
        connector.refreshLicensingUi();
        Ui.async(connector::launchWizard);
        cancel(AquireLicenseWizard_FinishPageTitle);
    }

    /**
     * The refresh runs asynchronously because it blocks on the modal acquire prompt. After the
     * answer is pressed, the flag shows the refresh has returned, so the caller's assertions see
     * its result.
     */
    private static void answerAcquirePrompt(BaseActionLicensingUiConnector connector, String answer) {
        AtomicBoolean done = new AtomicBoolean();
        Ui.async(() -> {
            connector.refreshLicensingUi();
            done.set(true);
        });
        Ui.press(Ui.shell(AQUIRE_LICENSE_TITLE), answer);
        Ui.waitUntil("the refresh to end", done::get);
    }

    /** The toolbar item labelled text in the workbench window, waiting for it. */
    private static ToolItem toolItem(String text) {
        // The item may appear only after showView returns, so the wait comes first and Ui.find is
        // then called on an item known to exist.
        Ui.waitUntil("tool item " + text,
                () -> Ui.findAll(Ui.workbenchShell(), ToolItem.class).stream().anyMatch(i -> text.equals(Ui.text(i))));
        return Ui.find(Ui.workbenchShell(), ToolItem.class, text);
    }

    /** Cancels the dialog titled title, which must open, and checks that no other is left open. */
    private static void cancel(String title) {
        Shell dialog = Ui.shell(title);
        Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
        Ui.waitUntil(title + " to close", dialog::isDisposed);
        // The list from Ui.closeExtraShells must be empty, so no other dialog opened beside or
        // after this one.
        assertEquals(List.of(), Ui.closeExtraShells());
    }
}
