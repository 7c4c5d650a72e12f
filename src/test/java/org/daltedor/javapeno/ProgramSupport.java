package org.daltedor.javapeno;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Starts the program once per test JVM the way javapeno_2.main does (run under Xvfb with
 * user.home set to a temporary directory) and finds its windows, menus and buttons.
 */
public final class ProgramSupport {

    private static boolean started;

    private ProgramSupport() {
    }

    /**
     * Runs javapeno_2.main once. The single-instance socket gets a free port, which is also
     * written to the configuration file so a second start in another JVM finds it.
     */
    public static synchronized void start() throws Exception {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // A second main in this JVM would find the socket bound and exit; others start it too.
        if (!started && WindowManager.getWindowManager().getServerSocket() == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            // In applet mode setSocketNumber only stores the number; main switches to application mode.
            jos.setApplet(true);
            jos.setSocketNumber(port);
            jos.saveConfigurations(new File(Constants.RESOURCE_FILE_PATH));
            javapeno_2.main(new String[0]);
            started = true;
        }
        // Applet-mode tests may share this JVM; these tests drive the application.
        jos.setApplet(false);
    }

    /** The port the running program listens on for files from a second start. */
    public static int port() {
        return WindowManager.getWindowManager().getServerSocket().getLocalPort();
    }

    /** The frame holding the program's menu bar. */
    public static JFrame mainFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JFrame && f.isDisplayable() && ((JFrame) f).getJMenuBar() != null
                    && "Javapeno".equals(f.getTitle())) {
                return (JFrame) f;
            }
        }
        throw new AssertionError("no main window");
    }

    /** A menu of the main menu bar, by its text. */
    public static JMenu menu(String text) {
        JMenuBar bar = mainFrame().getJMenuBar();
        for (int x = 0; x < bar.getMenuCount(); x++) {
            if (bar.getMenu(x).getText().equals(text)) {
                return bar.getMenu(x);
            }
        }
        throw new AssertionError("no menu " + text);
    }

    /** An item of a menu (or of its submenus), by its text. */
    public static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                try {
                    return item((JMenu) c, text);
                } catch (AssertionError e) {
                    // not in this submenu
                }
            }
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        throw new AssertionError("no item " + text + " in " + menu.getText());
    }

    /** Runs the code on the event thread and waits for it. */
    public static void onEdt(ThrowingRunnable r) throws Exception {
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
        for (int x = 0; x < 200; x++) {
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for a showing window that holds a button with the given text, and returns it. */
    public static Window waitForWindowWithButton(String text) throws Exception {
        Window[] found = new Window[1];
        waitFor("window with " + text, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, AbstractButton.class, text) != null) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first component of the type (and, for buttons, with the text) inside the container. */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        if (c instanceof JMenu) {
            return find(((JMenu) c).getPopupMenu(), type, text);
        }
        return null;
    }

    /** Writes a small text file. */
    public static File write(Path dir, String name, String text) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
