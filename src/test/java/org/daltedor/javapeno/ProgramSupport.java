package org.daltedor.javapeno;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Starts the program once per test JVM the way javapeno_2.main does (run under Xvfb with
 * user.home set to a temporary directory), finds its windows, menus and buttons and acts on them
 * as a user would.
 */
public final class ProgramSupport {

    private ProgramSupport() {
    }

    /**
     * Runs javapeno_2.main unless it runs already. The single-instance socket gets a free port,
     * which is also written to the configuration file so a second start in another JVM finds it.
     */
    public static synchronized void start() throws Exception {
        // A second call in the same JVM returns here, so every test can call start() and the
        // program is started only once. The method is synchronized so that two callers cannot both
        // see no socket and both start it.
        if (WindowManager.getWindowManager().getServerSocket() != null) {
            return;
        }
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // Port 0 makes the system pick a free port. This probe socket is closed at the end of the
        // try, so the program can bind the same port when main runs.
        try (ServerSocket free = new ServerSocket(0)) {
            // In applet mode setSocketNumber only stores the number; main switches to application mode.
            jos.setApplet(true);
            jos.setSocketNumber(free.getLocalPort());
        }
        // The file is saved before main runs, so both this start and a later start in another JVM
        // read the chosen port from it.
        jos.saveConfigurations(new File(Constants.RESOURCE_FILE_PATH));
        javapeno_2.main(new String[0]);
    }

    /** The port the running program listens on for files from a second start. */
    public static int port() {
        // This is valid only after start(); before it, getServerSocket() is null, as the check in
        // start() allows.
        return WindowManager.getWindowManager().getServerSocket().getLocalPort();
    }

    /** A menu of the main window's menu bar, by its text. */
    public static JMenu menu(String text) {
        return menu(WindowManager.getWindowManager().getTitleBar().getJMenuBar(), text);
    }

    /** A menu of the menu bar, by its text. */
    public static JMenu menu(JMenuBar bar, String text) {
        for (int x = 0; x < bar.getMenuCount(); x++) {
            if (bar.getMenu(x).getText().equals(text)) {
                return bar.getMenu(x);
            }
        }
        // Failing with a message here gives a clearer test failure than returning null and failing
        // later with a NullPointerException.
        throw new AssertionError("no menu " + text);
    }

    /** An item of a menu or of its submenus, by its text. */
    public static JMenuItem item(JMenu menu, String text) {
        JMenuItem item = find(menu.getPopupMenu(), JMenuItem.class, text);
        if (item == null) {
            throw new AssertionError("no item " + text + " in " + menu.getText());
        }
        return item;
    }

    /** Runs the code on the event thread and waits for it. */
    public static void onEdt(ThrowingRunnable r) throws Exception {
        // The array carries the exception out of the lambda. Only Exceptions are caught, so an
        // AssertionError thrown on the event thread reaches the caller wrapped in the
        // InvocationTargetException of invokeAndWait.
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /** Waits up to 20 s for the condition, checking it on the event thread. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        // 200 checks 100 ms apart give the 20 s. The condition is read on the event thread, so
        // Swing state is never read while it is changing.
        for (int x = 0; x < 200; x++) {
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            // The sleep runs on the calling thread, which leaves the event thread free to make the
            // progress being waited for.
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits for a showing window that is, or holds, a component of the type (a button or menu
     * item: with the text) and returns that component.
     */
    public static <T extends Component> T showing(Class<T> type, String text) throws Exception {
        Object[] found = new Object[1];
        // anyMatch stops at the first window with a match, so found[0] holds that component.
        // Without a match it stays null and the wait goes on.
        waitFor(type.getSimpleName() + " " + text, () -> Arrays.stream(Window.getWindows())
                .filter(Window::isShowing).anyMatch(w -> (found[0] = find(w, type, text)) != null));
        return type.cast(found[0]);
    }

    /**
     * The container itself or the first component inside it (menus included) of the type, a
     * button or menu item with the given text where text is not null.
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        // A non-null text is only allowed for button or menu item types; any other type with a
        // text fails on the cast to AbstractButton.
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        // The items of a JMenu sit in its popup, not in getComponents(), so they are reached
        // through getMenuComponents(). The search is depth first and returns the first match in
        // component order.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            T t = child instanceof Container ? find((Container) child, type, text) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The component that follows the label with the given text (a field of a form). */
    public static Component after(Container c, String label) {
        Component[] children = c.getComponents();
        for (int x = 0; x < children.length; x++) {
            if (children[x] instanceof JLabel && label.equals(((JLabel) children[x]).getText())) {
                // The field must directly follow its label in the same container; a label that is
                // the last child throws ArrayIndexOutOfBoundsException.
                return children[x + 1];
            }
            Component found = children[x] instanceof Container ? after((Container) children[x], label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the left button on the component the number of times, with the modifier keys held. */
    public static void click(Component c, int count, int modifiers) {
        // dispatchEvent delivers the event straight to the component's listeners on the calling
        // thread, so call this on the event thread. The click lands at (5, 5).
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
                5, 5, count, false, MouseEvent.BUTTON1));
    }

    /** Presses the right button on the component (the popup trigger), with the modifier keys held. */
    public static void popup(Component c, int modifiers) {
        // The popup-trigger flag is set on the press, and the press lands at (50, 50), inside the
        // component.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3));
    }

    /** Number of pixels within 40 of the colour in each component. */
    public static int count(BufferedImage img, Color color) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                Color c = new Color(img.getRGB(x, y));
                // Each channel must differ by less than 40, and alpha is ignored. Against red
                // (255, 0, 0), (220, 10, 10) counts, but (200, 0, 0) does not, since 55 ≥ 40.
                if (Math.abs(c.getRed() - color.getRed()) < 40 && Math.abs(c.getGreen() - color.getGreen()) < 40
                        && Math.abs(c.getBlue() - color.getBlue()) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Writes the lines to dir/name. */
    public static File write(File dir, String name, String... lines) throws Exception {
        File f = new File(dir, name);
        // Files.write encodes the lines as UTF-8, ends each with the line separator, and replaces
        // an existing file.
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    /**
     * Runnable cannot throw checked exceptions; this interface lets onEdt take test code that
     * does.
     */
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
