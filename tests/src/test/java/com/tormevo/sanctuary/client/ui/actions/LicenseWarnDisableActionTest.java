/*
 * Checks the networked-license warning that the licensing layer passes as a four-element parameter
 * array to the action it creates under "workbenchAction". A well-formed call must put the
 * formatted warning in the active window's status line and open no dialog. Calls of another shape
 * must show nothing. An empty product name is replaced by the default name. Each test ends by
 * clearing the status line's error message, so one test's warning is not seen by the next.
 */
package com.tormevo.sanctuary.client.ui.actions;

import static com.tormevo.sanctuary.client.ui.LicensingUiConstants.NETWORKED_LICENSE_WARNING_MF;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.gateway.ILicenseWorkbenchAction;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.ui.Messages;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/** Job 24: the networked-license warning the licensing layer sends through its "workbenchAction" contribution. */
class LicenseWarnDisableActionTest {

    private LicenseWarnDisableAction action;

    @BeforeEach
    void createAsTheLayerDoes() throws Exception {
        // The action is obtained from the gateway as the licensing layer gets it, so any setup
        // done during creation takes place here too.
        action = (LicenseWarnDisableAction) SanctGatewayPlugin.createLicensingUi("workbenchAction",
                ILicenseWorkbenchAction.class);
    }

    @AfterEach
    void clearStatusLine() {
        // The status line manager is reached through the internal WorkbenchWindow class, because
        // the public window interface does not expose it.
        Ui.run(() -> ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getStatusLineManager()
                .setErrorMessage(null));
    }

    @Test
    void warningShowsInTheStatusLineOfTheActiveWindow() {
        // The parameters are the product name, the minutes as a Long, a time text and the error.
        // Only the name and the error reach the warning text.
        action.runLicenseAction(new Object[] {"Example Product", 5L, "5 minutes", "no answer"});
        Ui.run(() -> { }); // the action's own asyncExec has run
        assertEquals(List.of(), Ui.closeExtraShells(), "no dialog instead of the status line");
        String warning = warning("Example Product", "no answer");
        assertEquals(List.of(warning), statusTexts(warning));
    }

    @Test
    void callsOfTheWrongShapeAreIgnoredAndAnEmptyNameIsReplaced() {
        action.runLicenseAction(new Object[] {"P", 1L, "s"}); // not four parameters
        // An Integer is passed for the minutes, so the call is rejected although it has four
        // elements.
        action.runLicenseAction(new Object[] {"P", 1, "s", "e"}); // minutes not a Long
        Ui.run(() -> { });
        assertEquals(List.of(), Ui.closeExtraShells());
        assertEquals(List.of(), statusTexts(warning("P", "e")), "nothing shown for a wrong call");

        action.runLicenseAction(new Object[] {"", 1L, "s", "e"});
        Ui.run(() -> { });
        assertEquals(List.of(), Ui.closeExtraShells());
        String unnamed = warning(Messages.LicensingUiConstants_TORMEVO_NAME, "e");
        assertEquals(List.of(unnamed), statusTexts(unnamed));
    }

    private static String warning(String product, String error) {
        // The warning is formatted with the same message format as the action uses, filled with
        // just the product and the error.
        return NETWORKED_LICENSE_WARNING_MF.format(new Object[] {product, error});
    }

    /** The texts of the workbench window's labels (the status line's message is one) that equal text. */
    private static List<String> statusTexts(String text) {
        // Only labels whose text equals the expected warning are kept. An empty result means the
        // warning is absent, and one element means it is shown once.
        return Ui.findAll(Ui.workbenchShell(), CLabel.class).stream().map(l -> Ui.sync(l::getText))
                .filter(text::equals).toList();
    }
}
