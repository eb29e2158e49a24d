package com.tormevo.sanctuary.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.tormevo.sanctuary.client.ui.tests.Ui;

/** The frame: the IDE's workbench window is up, the UI bundle is active and its tests can drive dialogs. */
class SmokeTest {

    private Bundle bundle;

    @BeforeEach
    void setUp() {
        bundle = FrameworkUtil.getBundle(SanctUiPlugin.class);
    }

    @Test
    void workbenchWindowIsOpen() {
        assertNull(Display.getCurrent(), "tests run off the UI thread");
        assertTrue(Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount()) > 0);
        assertTrue(Ui.sync(() -> Ui.workbenchShell().isVisible()));
    }

    @Test
    void uiBundleIsActiveAndHostsTheTests() {
        assertEquals("com.tormevo.sanctuary.client.ui", bundle.getSymbolicName());
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertNotNull(SanctUiPlugin.getDefault());
        assertSame(bundle, FrameworkUtil.getBundle(SmokeTest.class), "test classes load through the UI bundle");
        File install = new File(Platform.getInstallLocation().getURL().getFile());
        assertTrue(new File(install, "license/licenseurls.properties").isFile(), install.toString());
    }

    @Test
    void aDialogCanBeFoundPressedAndClosed() {
        Ui.async(() -> MessageDialog.openInformation(Ui.workbenchShell(), "Smoke", "Hello"));
        Shell dialog = Ui.shell("Smoke");
        Ui.press(dialog, "OK");
        Ui.waitUntil("the dialog to close", dialog::isDisposed);
    }
}
