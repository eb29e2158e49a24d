/*
 * Checks that WorkbenchUtil closes and reopens the views that licensed bundles contribute to the
 * workbench page, without touching other views or the perspective. It also checks that its
 * licensed-bundle check stops on a Require-Bundle cycle. Each test starts from the page with the
 * example view shown on top of the views recorded just before it. Teardown hides that view if a
 * test left it open and reverts the perspective. The cycle test installs two manifest-only bundles
 * into the running framework, then uninstalls and refreshes them in a finally block.
 */
package com.tormevo.sanctuary.client.ui;

import static com.tormevo.sanctuary.client.ui.ProductViewLicensingTest.EXAMPLE_VIEW;
import static com.tormevo.sanctuary.client.ui.tests.Ui.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 22: closing and reopening the views of the products' bundles (those that Require-Bundle the licensing layer).
 * Left out: {@link WorkbenchUtil#shutdownWorkbench}, which closes the shared workbench and ends in System.exit.
 */
class WorkbenchUtilTest {

    /**
     * Counts the callbacks handed to WorkbenchUtil. Each close or reopen call is expected to run
     * its callback once, so two calls give 2.
     */
    private final AtomicInteger completions = new AtomicInteger();
    private IPerspectiveDescriptor perspective;
    private List<String> otherViews;

    @BeforeEach
    void openTheExampleView() {
        // Recorded before the example view opens, so the first test can check that reopening keeps
        // this same perspective and teardown can revert it.
        perspective = Ui.sync(() -> page().getPerspective());
        // These are the sorted ids of the views open before the example view. After closing, the
        // page must list exactly these again, which shows that only product views went.
        otherViews = views();
        Ui.sync(() -> page().showView(EXAMPLE_VIEW));
    }

    @AfterEach
    void restore() {
        Ui.run(() -> {
            IViewReference example = page().findViewReference(EXAMPLE_VIEW);
            if (example != null) {
                page().hideView(example);
            }
            // reopening saved the layout with the example view as the perspective's own: forget it
            PlatformUI.getWorkbench().getPerspectiveRegistry().revertPerspective(perspective);
        });
    }

    @Test
    void productViewsAreReopenedAndClosedWhileOtherViewsStay() {
        IViewPart before = Ui.sync(() -> page().findView(EXAMPLE_VIEW));
        // With null the example view is reopened. The next test shows that an empty set closes
        // nothing, so null is not treated like an empty set.
        WorkbenchUtil.reopenUserInterfaceElements(null, completions::incrementAndGet);
        IViewPart reopened = Ui.sync(() -> page().findView(EXAMPLE_VIEW));
        assertNotNull(reopened, "the example view is open again");
        assertNotSame(before, reopened, "as a new view");
        assertSame(perspective, Ui.sync(() -> page().getPerspective()));

        WorkbenchUtil.closeUserInterfaceElements(null, completions::incrementAndGet);
        assertNull(Ui.sync(() -> page().findViewReference(EXAMPLE_VIEW)));
        assertEquals(otherViews, views());
        assertEquals(2, completions.get());
    }

    @Test
    void aGivenSetOfBundlesIsMatchedByName() {
        // The callback still runs when nothing matches, which is why this test also ends with 2
        // completions.
        WorkbenchUtil.closeUserInterfaceElements(Set.of(), completions::incrementAndGet);
        assertNotNull(Ui.sync(() -> page().findViewReference(EXAMPLE_VIEW)), "an empty set closes nothing");
        WorkbenchUtil.closeUserInterfaceElements(Set.of("com.tormevo.sanctuary.example"), completions::incrementAndGet);
        assertNull(Ui.sync(() -> page().findViewReference(EXAMPLE_VIEW)));
        assertEquals(2, completions.get());
    }

    @Test
    void aRequireBundleCycleEndsTheWalkAsNoLicensedBundle() throws Exception {
        // installBundle takes a location string and the jar stream from requiring. cycle.a
        // requires cycle.b and cycle.b requires cycle.a.
        BundleContext context = FrameworkUtil.getBundle(WorkbenchUtil.class).getBundleContext();
        List<Bundle> cycle = List.of(context.installBundle("test:cycle.a", requiring("cycle.a", "cycle.b")),
                context.installBundle("test:cycle.b", requiring("cycle.b", "cycle.a")));
        // Bundle 0 is the system bundle, and adapting it to FrameworkWiring gives the resolve and
        // refresh calls used here.
        FrameworkWiring wiring = context.getBundle(0).adapt(FrameworkWiring.class);
        try {
            // Resolution must succeed first, so that the two bundles' required-bundle wiring
            // exists before the check runs.
            assertTrue(wiring.resolveBundles(cycle));
            assertFalse(WorkbenchUtil.isLicensedBundle(cycle.get(0)));
        } finally {
            for (Bundle b : cycle) {
                b.uninstall();
            }
            // Uninstalled bundles keep their wiring until a refresh. The refresh completes
            // asynchronously and reports through the listener, which is awaited for at most
            // Ui.WAIT milliseconds.
            CountDownLatch refreshed = new CountDownLatch(1);
            wiring.refreshBundles(cycle, e -> refreshed.countDown());
            refreshed.await(Ui.WAIT, TimeUnit.MILLISECONDS);
        }
    }

    /** A bundle jar with only a manifest: symbolic name and one required bundle. */
    private static InputStream requiring(String name, String required) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // Bundle-ManifestVersion 2 makes the framework read the headers in the OSGi R4 way, which
        // Require-Bundle needs.
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", name);
        manifest.getMainAttributes().putValue("Require-Bundle", required);
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // JarOutputStream writes the manifest entry when it is created, so closing it at once
        // leaves a jar with that single entry.
        new JarOutputStream(jar, manifest).close();
        return new ByteArrayInputStream(jar.toByteArray());
    }

    private static List<String> views() {
        // The ids are sorted so the comparison with otherViews does not depend on the order in
        // which the page returns its references.
        return Ui.sync(() -> Stream.of(page().getViewReferences()).map(IViewReference::getId).sorted().toList());
    }
}
