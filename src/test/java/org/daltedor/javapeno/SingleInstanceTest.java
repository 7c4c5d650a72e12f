package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.help.HelpSet;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * With a separate thread, the timeout can also end a test stuck in a poll or in waiting for the
 * second process.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SingleInstanceTest {

    @TempDir
    File dir;

    /** Single instance: a second start hands its file over the loopback socket to the running one and exits. */
    @Test
    void secondStartHandsFileToRunningInstance() throws Exception {
        ProgramSupport.start();
        // the second start finds the port in the configuration file that start() wrote
        File data = ProgramSupport.write(dir, "handed.jdf", "Handed Over", "x", "y", "SPEC", "1 2", "only reaction",
                "1 4", "2 8");
        // the program's classes and the help library, wherever the test runner loaded them from
        String cp = System.getProperty("java.class.path") + File.pathSeparator + where(javapeno_2.class)
                + File.pathSeparator + where(HelpSet.class);
        // The same java binary is used, and the same user.home is passed on, so the second JVM
        // reads the configuration file holding the port.
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + System.getProperty("user.home"), "-cp", cp,
                "org.daltedor.javapeno.javapeno_2", data.getPath()).inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS), "second start exits");
        // Exit value 0 is the second start's normal exit after handing the file over.
        assertEquals(0, second.exitValue());
        ProgramSupport.waitFor("file opened by the running instance", () -> {
            try {
                for (DataFile df : WindowManager.getWindowManager().getRxnList().getDataFiles()) {
                    if (df.getTitle().equals("Handed Over")) {
                        // The file has the single reaction "only reaction", so a fully read
                        // hand-over gives exactly one.
                        return df.getRxns().length == 1;
                    }
                }
                return false;
            } catch (JavapenoException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static String where(Class<?> c) throws Exception {
        // This is the directory or archive the class was loaded from, as a file system path.
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
