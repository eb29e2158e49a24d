/*
 * Opens each network license wizard through SanctuaryWizardFactory and checks what a user would
 * see through its buttons and labels. With no license on offer, no license check box appears and
 * Next and Finish stay disabled. The second test hands the check-in wizard one license and steps
 * through to the check-in. It then expects the wizard to stay on its review page with the same
 * error that a direct borrow of that license gives. Each dialog is found by its title and closed
 * with Cancel before the test goes on.
 */
package com.tormevo.sanctuary.client.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 16: the network license wizards (check out, check in, acquire, release). No network license server answers the
 * stand-in, so none offers a license; a license the license selection hands to the check-in wizard is refused.
 */
class NetworkLicenseWizardsTest {

    /**
     * IDialogConstants labels carry an ampersand mnemonic marker, removed here so the labels are
     * compared without it.
     */
    private static final String NEXT = IDialogConstants.NEXT_LABEL.replace("&", "");
    private static final String FINISH = IDialogConstants.FINISH_LABEL.replace("&", "");

    @Test
    void noWizardFindsANetworkLicense() {
        // Each row holds the wizard type, its parameters (null for none), the title of the
        // dialog's shell and the title of its welcome page. The acquire wizard appears twice: once
        // without parameters and once with 4100 and 1, the numbers the second test gives its
        // Product.
        Object[][] wizards = {
                {SanctuaryWizardFactory.WIZARD_TYPE_CHECKOUT, null, Messages.CheckoutWizard_FinishPageTitle,
                        com.tormevo.sanctuary.client.ui.wizard.checkout.Messages.CheckoutWelcomePage_welcomeCheckoutPageTitle},
                {SanctuaryWizardFactory.WIZARD_TYPE_CHECKIN, null, Messages.CheckinWizard_FinishPageTitle,
                        com.tormevo.sanctuary.client.ui.wizard.checkin.Messages.CheckinWelcomePage_welcomeCheckinTitle},
                {SanctuaryWizardFactory.WIZARD_TYPE_AQUIRE, null, Messages.AquireLicenseWizard_FinishPageTitle,
                        com.tormevo.sanctuary.client.ui.wizard.nlicense.Messages.AquireWelcomePage_aquireWelcomePageTitle},
                {SanctuaryWizardFactory.WIZARD_TYPE_AQUIRE, new Object[] {4100, 1}, Messages.AquireLicenseWizard_FinishPageTitle,
                        com.tormevo.sanctuary.client.ui.wizard.nlicense.Messages.AquireWelcomePage_aquireWelcomePageTitle},
                {SanctuaryWizardFactory.WIZARD_TYPE_RELEASE, null, Messages.ReleaseLicenseWizard_FinishPageTitle,
                        com.tormevo.sanctuary.client.ui.wizard.nlicense.Messages.ReleaseWelcomePage_relPageTitle}};
        for (Object[] wizard : wizards) {
            SanctuaryWizardFactory.showNewWizard((Integer) wizard[0], (Object[]) wizard[1]);
            Shell dialog = Ui.shell((String) wizard[2]);
            Ui.find(dialog, Label.class, (String) wizard[3]);
            // A button with the SWT.CHECK style bit would be a license that could be ticked; none
            // may exist.
            assertTrue(Ui.sync(() -> Ui.findAll(dialog, Button.class).stream().noneMatch(b -> (b.getStyle() & SWT.CHECK) != 0)),
                    "no license to tick in " + wizard[2]);
            assertFalse(enabled(dialog, NEXT), wizard[2] + ": Next");
            assertFalse(enabled(dialog, FINISH), wizard[2] + ": Finish");
            Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
            // Waiting for disposal keeps one wizard's dialog from still being open when the next
            // row looks for its own.
            Ui.waitUntil("the wizard to close", dialog::isDisposed);
        }
    }

    @Test
    void checkingInAGivenLicenseIsRefused() {
        // Answers "sip" with a host, "sprt" with a port and every other attribute with null. The
        // check box label below joins them as host:port after the numbers 4100 and 1.
        Product license = new Product(4100, 1, "Example Product") {
            @Override
            public String getCustomAttributeValue(String name) {
                return name.equals("sip") ? "license-server" : name.equals("sprt") ? "5000" : null;
            }
        };
        // -1 is not Window.CANCEL (1), so the wait at the end passes only once launchCheckinWizard
        // has returned with Cancel.
        AtomicInteger result = new AtomicInteger(-1);
        new Thread(() -> result.set(SanctuaryWizardFactory.launchCheckinWizard(List.of(license)))).start(); // off the UI thread

        Shell dialog = Ui.shell(Messages.CheckinWizard_FinishPageTitle);
        Button box = Ui.find(dialog, Button.class, "4100 1 (license-server:5000)");
        assertTrue(Ui.sync(box::getSelection), "the given license is ticked");
        Ui.press(dialog, NEXT);
        // The review page lists the license with a hyphen between the numbers and two leading
        // spaces, unlike the check box label.
        Ui.find(dialog, Label.class, "  4100-1 (license-server:5000)");
        Ui.press(dialog, NEXT); // checks the license in

        // Borrowing the same license with 0 directly gives the error message and code the page is
        // expected to show, formatted as "message (code)".
        NetworkedLicense refused = new NetworkedLicense(license);
        refused.borrow(0);
        WizardDialog wizard = Ui.sync(() -> (WizardDialog) dialog.getData());
        assertEquals(MessageFormat.format("{0} ({1})", refused.getErrorMessage(), refused.getErrorCode()),
                Ui.sync(() -> wizard.getCurrentPage().getErrorMessage()));
        assertEquals(com.tormevo.sanctuary.client.ui.wizard.checkin.Messages.CheckinReviewPage_reviewCheckinTitle,
                Ui.sync(() -> wizard.getCurrentPage().getTitle()), "the review page stays");
        Ui.press(dialog, IDialogConstants.CANCEL_LABEL);
        Ui.waitUntil("the wizard to close", () -> result.get() == Window.CANCEL);
    }

    private static boolean enabled(Shell dialog, String button) {
        return Ui.sync(Ui.find(dialog, Button.class, button)::isEnabled);
    }
}
