/*
 * Boots the IDE inside the test JVM and runs every test class against it. startWorkbench clears
 * the workspace and configuration, builds the framework properties with the bundle list printed by
 * a host script, and starts EclipseStarter on a daemon thread. It then polls by reflection until a
 * workbench window exists. tests() locates the UI bundle, loads Ui and each test class through it,
 * and wraps each class in a container whose class-level setup and teardown run lazily around its
 * tests. runTest runs one test method under a watchdog that closes stray shells on timeout.
 * closeWorkbench shuts everything down. The static fields are shared across these steps, so their
 * order matters.
 */
package com.tormevo.sanctuary.client.ui.tests;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DynamicContainer;
import org.junit.jupiter.api.DynamicNode;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * The only class Surefire runs (on its own class path: JUnit, org.eclipse.osgi, the test classes). It starts Equinox
 * in-process with the IDE host, the project's bundles and target/test-classes as a fragment of the UI bundle, runs the
 * IDE workbench on a thread of its own, and then runs every {@code *Test} class of the fragment, loaded through the
 * UI bundle, as dynamic tests on this (the test) thread. JUnit's packages are boot-delegated to this class loader, so
 * the fragment's {@code @Test} and assertion classes are the ones Surefire knows. Nothing here may name an Eclipse
 * class: the workbench is reached by reflection, the fragment's {@code Ui} class through the UI bundle.
 * System properties: {@code tests.timeout} (seconds per test, 60), {@code tests.startTimeout} (seconds, 300).
 */
class WorkbenchTestSuite {

    /**
     * The bundle whose class loader loads Ui and every test class, since the test classes are its
     * fragment.
     */
    static final String UI_BUNDLE = "com.tormevo.sanctuary.client.ui";
    static final String UI_CLASS = "com.tormevo.sanctuary.client.ui.tests.Ui";
    static final String WORKBENCH_BUNDLE = "org.eclipse.ui.workbench";
    /**
     * Seconds; Long.getLong falls back to 60 when the property is absent or not a number.
     */
    static final long TEST_TIMEOUT = Long.getLong("tests.timeout", 60);
    static final long START_TIMEOUT = Long.getLong("tests.startTimeout", 300);

    /**
     * Set in startWorkbench and walked by tests() to find the test class names.
     */
    static Path testClasses;
    static Thread workbenchThread;
    /**
     * volatile because the workbench thread writes it and the test thread reads it.
     */
    static volatile Throwable workbenchFailure;
    /**
     * Refreshed on every workbenchWindowUp call; bundle() returns null while it is still unset.
     */
    static BundleContext context;
    /**
     * Ui as loaded by the UI bundle. It is set in tests() and used by closeExtraShells through
     * reflection.
     */
    static Class<?> ui;
    /**
     * A single daemon thread, so a pending timeout never keeps the JVM alive; closeWorkbench shuts
     * it down.
     */
    static final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "test-timeout-watchdog");
        t.setDaemon(true);
        return t;
    });

    @BeforeAll
    static void startWorkbench() throws Exception {
        // The code source is the test-classes directory, so for repo/tests/target/test-classes the
        // target is repo/tests/target and the repository root is two levels above it.
        testClasses = Path.of(WorkbenchTestSuite.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path target = testClasses.getParent();
        Path repo = target.getParent().getParent();
        Path workspace = target.resolve("workspace"), configuration = target.resolve("configuration");
        // Removed so every run starts from an empty workspace and configuration; -clean is passed
        // as well.
        delete(workspace);
        delete(configuration);

        Map<String, String> props = new HashMap<>();
        // The test-classes directory is appended as a reference: bundle; the trailing slash marks
        // it as a directory.
        props.put("osgi.bundles", hostBundles(repo) + ",reference:file:" + testClasses + "/");
        props.put("osgi.bundles.defaultStartLevel", "4");
        props.put("eclipse.application", "org.eclipse.ui.ide.workbench");
        props.put("osgi.configuration.area", configuration.toUri().toString());
        props.put("osgi.install.area", repo.resolve("host/install").toUri().toString());
        // Makes the application class loader the parent for boot delegation, so the delegated
        // JUnit packages resolve to the classes the runner loaded.
        props.put("osgi.parentClassloader", "app");
        props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
        String[] args = {"-clean", "-consoleLog", "-data", workspace.toString()};

        workbenchThread = new Thread(() -> {
            try {
                // The properties are set before run because EclipseStarter reads them while
                // starting.
                EclipseStarter.setInitialProperties(props);
                EclipseStarter.run(args, null);
            } catch (Throwable t) {
                // Kept both for the start loop's exception and for closeWorkbench's final check.
                workbenchFailure = t;
            }
        }, "workbench");
        // A daemon thread, so a hung workbench cannot keep the JVM from exiting.
        workbenchThread.setDaemon(true);
        workbenchThread.start();

        long deadline = System.currentTimeMillis() + START_TIMEOUT * 1000;
        // Polls every 200 ms and fails early if the workbench thread has died, or after
        // START_TIMEOUT seconds.
        while (!workbenchWindowUp()) {
            if (!workbenchThread.isAlive()) {
                throw new IllegalStateException("The IDE stopped before its workbench window opened"
                        + (System.getenv("DISPLAY") == null ? " (no DISPLAY: run under xvfb-run -a)" : "")
                        + "; its log is in target/surefire-reports/*WorkbenchTestSuite-output.txt", workbenchFailure);
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("No workbench window after " + START_TIMEOUT + " s");
            }
            Thread.sleep(200);
        }
    }

    /** The osgi.bundles value host/bundles.sh prints: the IDE host's jars and every module's bundle jar. */
    static String hostBundles(Path repo) throws IOException, InterruptedException {
        // stderr is inherited so the script's errors appear in the test output. stdout is read to
        // the end before waitFor, so a large output cannot fill the pipe and stall the script.
        Process p = new ProcessBuilder("bash", repo.resolve("host/bundles.sh").toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (p.waitFor() != 0 || !out.startsWith("osgi.bundles=")) {
            throw new IllegalStateException("host/bundles.sh failed: " + out);
        }
        // Strips the prefix and unescapes "\:", for example "osgi.bundles=reference\:file\:/a.jar"
        // becomes "reference:file:/a.jar".
        return out.substring("osgi.bundles=".length()).replace("\\:", ":");
    }

    /** True once PlatformUI's workbench has started and has a window; asked by reflection, not on the UI thread. */
    static boolean workbenchWindowUp() throws Exception {
        try {
            // Also updates the static context that bundle() searches.
            context = EclipseStarter.getSystemBundleContext();
        } catch (IllegalStateException e) { // the framework has stopped
            return false;
        }
        Bundle wb = bundle(WORKBENCH_BUNDLE);
        // The state is a bit mask, and both STARTING (lazy activation) and ACTIVE count as
        // started.
        if (wb == null || (wb.getState() & (Bundle.STARTING | Bundle.ACTIVE)) == 0) {
            return false;
        }
        // Eclipse classes are loaded through the workbench bundle because this class's loader
        // cannot see them.
        Class<?> platformUi = wb.loadClass("org.eclipse.ui.PlatformUI");
        if (!(Boolean) platformUi.getMethod("isWorkbenchRunning").invoke(null)) {
            return false;
        }
        Object workbench = platformUi.getMethod("getWorkbench").invoke(null);
        Class<?> iWorkbench = wb.loadClass("org.eclipse.ui.IWorkbench");
        // The result is true only once start-up has finished and at least one window is open.
        return !(Boolean) iWorkbench.getMethod("isStarting").invoke(workbench)
                && (Integer) iWorkbench.getMethod("getWorkbenchWindowCount").invoke(workbench) > 0;
    }

    static Bundle bundle(String symbolicName) {
        if (context == null) {
            return null;
        }
        for (Bundle b : context.getBundles()) {
            if (symbolicName.equals(b.getSymbolicName())) {
                return b;
            }
        }
        return null;
    }

    @TestFactory
    Stream<DynamicNode> tests() throws Exception {
        // Searched by symbolic name among the installed bundles; null means it is not installed.
        Bundle uiBundle = bundle(UI_BUNDLE);
        if (uiBundle == null) {
            throw new IllegalStateException("Bundle " + UI_BUNDLE + " is not installed: its jar is made by the plugin"
                    + " module's package phase; run `mvn verify` from the repository root");
        }
        if (uiBundle.getState() == Bundle.INSTALLED) {
            // A bundle still INSTALLED has not resolved; starting it transiently makes the
            // framework report why in the exception.
            try { // only to learn why it does not resolve
                uiBundle.start(Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
            } catch (BundleException e) {
                throw new IllegalStateException("Bundle " + UI_BUNDLE + " does not resolve: " + e.getMessage(), e);
            }
        }
        ui = uiBundle.loadClass(UI_CLASS); // not Ui.class: this loader cannot load SWT
        List<String> names;
        try (Stream<Path> files = Files.walk(testClasses)) {
            // Turns a relative path such as "a/b/FooTest.class" into "a.b.FooTest". Names
            // containing '$' (nested classes) are skipped, and the sort makes classes run in name
            // order.
            names = files.map(f -> testClasses.relativize(f).toString())
                    .filter(f -> f.endsWith("Test.class") && !f.contains("$"))
                    .map(f -> f.substring(0, f.length() - ".class".length()).replace('/', '.'))
                    .sorted().toList();
        }
        List<DynamicNode> containers = new ArrayList<>();
        for (String name : names) {
            // Each class is loaded through the UI bundle so it sees SWT and the workbench.
            containers.add(container(uiBundle.loadClass(name)));
        }
        return containers.stream();
    }

    /** A class's @Test methods as dynamic tests, with its @BeforeAll/@AfterAll run around them. */
    static DynamicContainer container(Class<?> cls) {
        // Ordered by name, superclass methods first.
        List<Method> tests = methods(cls, Test.class);
        List<DynamicNode> children = new ArrayList<>();
        for (Method m : tests) {
            // The URI names the class and method so reports can point back to the source.
            children.add(DynamicTest.dynamicTest(m.getName(), URI.create("method:" + cls.getName() + "#" + m.getName()),
                    () -> runTest(cls, m)));
        }
        // @BeforeAll runs only when JUnit pulls from this stream, just before the class's tests,
        // not while tests() builds the containers. When JUnit closes the stream, onClose runs
        // @AfterAll in reverse order.
        Stream<DynamicNode> lazy = Stream.<ThrowingCallable<List<DynamicNode>>>of(() -> {
            invokeAll(null, methods(cls, BeforeAll.class));
            return children;
        }).flatMap(c -> call(c).stream()).onClose(() -> call(() -> {
            invokeAll(null, reversed(methods(cls, AfterAll.class)));
            return null;
        }));
        return DynamicContainer.dynamicContainer(cls.getSimpleName(), URI.create("class:" + cls.getName()), lazy);
    }

    static void runTest(Class<?> cls, Method test) throws Throwable {
        // @Disabled is checked here because JUnit never sees these reflectively invoked methods;
        // the failed assumption reports the test as aborted.
        Assumptions.assumeFalse(test.isAnnotationPresent(Disabled.class) || cls.isAnnotationPresent(Disabled.class),
                "@Disabled");
        Thread testThread = Thread.currentThread();
        // After TEST_TIMEOUT seconds the watchdog closes the extra shells, which can release a
        // test blocked on a dialog, and then interrupts the test thread.
        ScheduledFuture<List<String>> timeout = watchdog.schedule(() -> {
            try {
                return closeExtraShells();
            } finally {
                testThread.interrupt();
            }
        }, TEST_TIMEOUT, TimeUnit.SECONDS);
        Throwable failure = null;
        try {
            // A new instance for each test; the constructor is made accessible because the test
            // classes are package-private.
            var constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object instance = constructor.newInstance();
            try {
                invokeAll(instance, methods(cls, BeforeEach.class));
                invokeAll(instance, List.of(test));
            } finally {
                // @AfterEach methods run in reverse order even when @BeforeEach or the test
                // failed.
                invokeAll(instance, reversed(methods(cls, AfterEach.class)));
            }
        } catch (Throwable t) {
            failure = t;
        }
        // cancel returns false once the watchdog has started or finished, and the test is then
        // failed as timed out, with any earlier failure as the cause.
        if (!timeout.cancel(false)) { // the watchdog ran: wait for it to finish closing shells
            String closed = null;
            while (closed == null) {
                try {
                    // get can be interrupted by the watchdog's own interrupt, so the loop retries
                    // until it has a value.
                    closed = String.valueOf(timeout.get());
                } catch (InterruptedException e) { // the watchdog's own interrupt: get again
                } catch (ExecutionException e) {
                    closed = "none, closing failed: " + e.getCause();
                }
            }
            // Clears the interrupt flag so it does not carry over into the next test.
            Thread.interrupted();
            Assertions.fail("Timed out after " + TEST_TIMEOUT + " s; closed shells: " + closed, failure);
        }
        // Shells are closed after every test. A passing test that left shells open only prints a
        // warning, while a failure is rethrown first.
        List<String> left = closeExtraShells();
        if (failure != null) {
            throw failure;
        }
        if (!left.isEmpty()) {
            System.err.println(cls.getName() + "#" + test.getName() + " left shells open, closed: " + left);
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> closeExtraShells() {
        // Reached through the UI bundle's Ui class by reflection, because this class cannot name
        // it.
        return call(() -> (List<String>) ui.getMethod("closeExtraShells").invoke(null));
    }

    /** The methods with the annotation in the class and its superclasses, superclass first, each by name. */
    static List<Method> methods(Class<?> cls, Class<? extends java.lang.annotation.Annotation> annotation) {
        List<Method> found = new ArrayList<>();
        // Prepending each class's methods puts superclasses first: subclass [b, c] and superclass
        // [a] give [a, b, c].
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Method> own = Stream.of(c.getDeclaredMethods()).filter(m -> m.isAnnotationPresent(annotation))
                    .sorted(Comparator.comparing(Method::getName)).toList();
            found.addAll(0, own);
        }
        return found;
    }

    static List<Method> reversed(List<Method> methods) {
        List<Method> r = new ArrayList<>(methods);
        java.util.Collections.reverse(r);
        return r;
    }

    /** Invokes each method, rethrowing what it throws as it is. */
    static void invokeAll(Object instance, List<Method> methods) throws Throwable {
        for (Method m : methods) {
            // A null instance, used for class-level methods, requires static methods, and an
            // instance requires non-static ones; a mismatch throws.
            if (instance == null != Modifier.isStatic(m.getModifiers())) {
                throw new IllegalStateException(m + ": wrong use of static");
            }
            m.setAccessible(true);
            try {
                m.invoke(instance);
            } catch (InvocationTargetException e) {
                // Unwrapped so the test's own assertion error is what gets reported.
                throw e.getCause();
            }
        }
    }

    interface ThrowingCallable<T> {
        T call() throws Throwable;
    }

    /** Calls c, throwing what it throws unchecked and unwrapped. */
    static <T> T call(ThrowingCallable<T> c) {
        // InvocationTargetException is unwrapped to its cause, and every throwable is rethrown
        // unchecked.
        try {
            return c.call();
        } catch (InvocationTargetException e) {
            return sneaky(e.getCause());
        } catch (Throwable t) {
            return sneaky(t);
        }
    }

    @SuppressWarnings("unchecked")
    static <T, E extends Throwable> T sneaky(Throwable t) throws E {
        throw (E) t;
    }

    @AfterAll
    static void closeWorkbench() throws Exception {
        // shutdownNow drops any pending timeout.
        watchdog.shutdownNow();
        if (workbenchThread == null || !workbenchThread.isAlive()) {
            return;
        }
        Bundle wb = bundle(WORKBENCH_BUNDLE);
        // While a window is up, the workbench is closed on its display thread through asyncExec;
        // otherwise the framework is shut down directly.
        if (wb != null && workbenchWindowUp()) {
            Object workbench = wb.loadClass("org.eclipse.ui.PlatformUI").getMethod("getWorkbench").invoke(null);
            Class<?> iWorkbench = wb.loadClass("org.eclipse.ui.IWorkbench");
            Object display = iWorkbench.getMethod("getDisplay").invoke(workbench);
            Method close = iWorkbench.getMethod("close");
            display.getClass().getMethod("asyncExec", Runnable.class).invoke(display,
                    (Runnable) () -> call(() -> close.invoke(workbench)));
        } else {
            EclipseStarter.shutdown();
        }
        // Waits up to 120 s for the workbench thread to end.
        workbenchThread.join(120_000);
        if (workbenchThread.isAlive()) {
            throw new IllegalStateException("The workbench did not stop within 120 s");
        }
        // Reports a failure that the workbench thread recorded while running.
        if (workbenchFailure != null) {
            throw new IllegalStateException("The IDE failed", workbenchFailure);
        }
    }

    static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order deletes children before their parent directories, which must be
                // empty to be deleted.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
