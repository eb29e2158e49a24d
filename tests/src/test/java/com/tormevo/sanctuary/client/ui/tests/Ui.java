package com.tormevo.sanctuary.client.ui.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Assertions;

/**
 * What tests use to drive the workbench from the test thread (they do not run on the UI thread): run code on the UI
 * thread, wait for a condition while the display keeps running, find shells and widgets by text or type, press
 * buttons. A test that opens a modal dialog opens it with {@link #async} and then works on it with {@link #shell}.
 * Every method may be called from the test thread or the UI thread.
 */
public final class Ui {

    /** How long the waiting methods wait, in ms (system property tests.wait, default 20000). */
    public static final long WAIT = Long.getLong("tests.wait", 20_000);

    private Ui() {
    }

    public interface Code {
        void run() throws Exception;
    }

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** Runs c on the UI thread and returns its value; what it throws is thrown here as it is. */
    public static <T> T sync(Callable<T> c) {
        Display display = display();
        if (Display.getCurrent() == display) {
            return call(c);
        }
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        display.syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] != null) {
            throw Ui.<RuntimeException>sneaky(failure[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Runs code on the UI thread; what it throws is thrown here as it is. */
    public static void run(Code code) {
        sync(() -> {
            code.run();
            return null;
        });
    }

    /** Runs code on the UI thread later, without waiting: for code that blocks, such as opening a modal dialog. */
    public static void async(Runnable code) {
        display().asyncExec(code);
    }

    /** Waits up to {@link #WAIT} ms until condition, asked on the UI thread, is true; fails with what otherwise. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + WAIT;
        while (!Boolean.TRUE.equals(sync(condition))) {
            if (System.currentTimeMillis() > deadline) {
                Assertions.fail("Timed out after " + WAIT + " ms waiting for " + what);
            }
            Display display = Display.getCurrent();
            if (display == null || !display.readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw Ui.<RuntimeException>sneaky(e);
                }
            }
        }
    }

    /** The visible shell titled title, waiting for it to open. */
    public static Shell shell(String title) {
        waitUntil("a shell titled '" + title + "'", () -> findShell(title) != null);
        return sync(() -> findShell(title));
    }

    private static Shell findShell(String title) {
        for (Shell s : display().getShells()) {
            if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
                return s;
            }
        }
        return null;
    }

    /** The shell of the active (or else the first) workbench window. */
    public static Shell workbenchShell() {
        return sync(() -> {
            IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            return (w != null ? w : PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getShell();
        });
    }

    /**
     * The first widget of the type inside root (root itself, its children, tree/table/tool bar items...) whose text,
     * without mnemonics' '&' and a link's tags, is text; any of the type if text is null. Fails if there is none.
     */
    public static <W extends Widget> W find(Widget root, Class<W> type, String text) {
        return sync(() -> {
            for (W w : findAll(root, type)) {
                if (text == null || text.equals(text(w))) {
                    return w;
                }
            }
            return Assertions.fail("No " + type.getSimpleName() + (text == null ? "" : " '" + text + "'")
                    + " in " + root);
        });
    }

    /** Every widget of the type inside root, depth first. */
    public static <W extends Widget> List<W> findAll(Widget root, Class<W> type) {
        return sync(() -> {
            List<W> found = new ArrayList<>();
            collect(root, type, found);
            return found;
        });
    }

    private static <W extends Widget> void collect(Widget w, Class<W> type, List<W> found) throws Exception {
        if (type.isInstance(w)) {
            found.add(type.cast(w));
        }
        if (w instanceof Composite c) {
            for (Widget child : c.getChildren()) {
                collect(child, type, found);
            }
        }
        try { // Tree, TreeItem, Table, ToolBar, TabFolder, CTabFolder...
            if (w.getClass().getMethod("getItems").invoke(w) instanceof Item[] items) {
                for (Item item : items) {
                    collect(item, type, found);
                }
            }
        } catch (NoSuchMethodException e) {
            // no items
        }
    }

    /** The widget's text without '&' and tags, or null if it has none. */
    public static String text(Widget w) {
        return sync(() -> {
            try {
                Object text = w.getClass().getMethod("getText").invoke(w);
                return text instanceof String s ? s.replaceAll("<[^>]*>", "").replace("&&", "\0").replace("&", "")
                        .replace("\0", "&") : null;
            } catch (NoSuchMethodException e) {
                return null;
            }
        });
    }

    /** Presses the button as a click does: a check box toggles, a radio button gets selected; then Selection. */
    public static void press(Button button) {
        run(() -> {
            if ((button.getStyle() & SWT.CHECK) != 0) {
                button.setSelection(!button.getSelection());
            } else if ((button.getStyle() & SWT.RADIO) != 0) {
                button.setSelection(true);
            }
            button.notifyListeners(SWT.Selection, null);
        });
    }

    /**
     * Selects the radio button as a click does: the selected radio buttons beside it (same parent) are deselected and
     * get Selection first, then it is selected and gets Selection.
     */
    public static void select(Button radio) {
        run(() -> {
            for (Control c : radio.getParent().getChildren()) {
                if (c != radio && c instanceof Button b && (b.getStyle() & SWT.RADIO) != 0 && b.getSelection()) {
                    b.setSelection(false);
                    b.notifyListeners(SWT.Selection, null);
                }
            }
            radio.setSelection(true);
            radio.notifyListeners(SWT.Selection, null);
        });
    }

    /** The button in root whose data is the id, as Dialog.createButton sets it (e.g. IDialogConstants.NEXT_ID). */
    public static Button button(Widget root, int id) {
        return sync(() -> {
            for (Button b : findAll(root, Button.class)) {
                if (Integer.valueOf(id).equals(b.getData())) {
                    return b;
                }
            }
            return Assertions.fail("No button with id " + id + " in " + root);
        });
    }

    /** Presses the button labelled text in root. */
    public static void press(Widget root, String text) {
        press(find(root, Button.class, text));
    }

    /** The active page of the active workbench window. */
    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Closes (or else disposes) every visible shell that is not a workbench window's; returns their titles. */
    public static List<String> closeExtraShells() {
        return sync(() -> {
            List<Shell> keep = new ArrayList<>();
            for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                keep.add(w.getShell());
            }
            List<String> closed = new ArrayList<>();
            Shell[] shells = display().getShells();
            for (int i = shells.length - 1; i >= 0; i--) {
                Shell s = shells[i];
                if (!s.isDisposed() && s.isVisible() && !keep.contains(s)) {
                    closed.add(s.getText());
                    s.close();
                    if (!s.isDisposed()) {
                        s.dispose();
                    }
                }
            }
            return closed;
        });
    }

    private static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw Ui.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
