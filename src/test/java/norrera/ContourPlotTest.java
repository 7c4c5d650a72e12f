package norrera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ContourPlotTest {

    @TempDir
    Path dir;

    /** Job 32: File > Open Contour Plot draws a NEWT mesh; choosing an energy id recolours it. */
    @Test
    void contourPlotOpensWithEnergyIdList() throws Exception {
        ProgramSupport.start();
        File mesh = dir.resolve("mesh.newt").toFile();
        Files.write(mesh.toPath(), newtFile());
        SwingUtilities.invokeLater(ProgramSupport.item(ProgramSupport.menu("File"), "Open Contour Plot...")::doClick);
        JFileChooser[] chooser = new JFileChooser[1];
        ProgramSupport.waitFor("file chooser", () -> {
            for (Window w : Window.getWindows()) {
                chooser[0] = w.isShowing() ? ProgramSupport.find(w, JFileChooser.class, null) : null;
                if (chooser[0] != null) {
                    return true;
                }
            }
            return false;
        });
        ProgramSupport.onEdt(() -> {
            chooser[0].setSelectedFile(mesh);
            chooser[0].approveSelection();
        });
        EnergyIdPanel[] ids = new EnergyIdPanel[1];
        ProgramSupport.waitFor("energy id panel", () -> {
            for (Window w : Window.getWindows()) {
                ids[0] = w.isShowing() ? ProgramSupport.find(w, EnergyIdPanel.class, null) : null;
                if (ids[0] != null && ids[0].model.file.equals(mesh.getPath())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(4, ids[0].energyIdList.getModel().getSize());
        assertEquals("flux g1   ", ids[0].energyIdList.getModel().getElementAt(1));
        ProgramSupport.onEdt(() -> ids[0].energyIdList.setSelectedIndex(2));
        assertEquals(2, ids[0].model.selectedEnergyId);
    }

    /** Two square cells and four sets, written little-endian as Fortran records. */
    private static byte[] newtFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, ints(2, 4));
        double[][] cells = {{0, 0, 1, 0, 1, 1, 0, 1}, {1, 0, 2, 0, 2, 1, 1, 1}};
        for (double[] c : cells) {
            ByteBuffer b = buffer(4 + 8 * c.length).putInt(4);
            for (double v : c) {
                b.putDouble(v);
            }
            record(out, b.array());
        }
        for (String id : new String[] {"mixture   ", "flux g1   ", "fission g1", "capture g1"}) {
            record(out, id.getBytes());
        }
        for (int colour = 0; colour < 3; colour++) {
            for (int cell = 0; cell < 2; cell++) {
                ByteBuffer b = buffer(4 + 4 * 4).putInt(cell + 1);
                for (int set = 0; set < 4; set++) {
                    b.putFloat(((cell + set + colour) % 3) / 2f);
                }
                record(out, b.array());
            }
        }
        return out.toByteArray();
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ints(int a, int b) {
        return buffer(8).putInt(a).putInt(b).array();
    }

    private static void record(ByteArrayOutputStream out, byte[] payload) {
        byte[] marker = buffer(4).putInt(payload.length).array();
        out.write(marker, 0, 4);
        out.write(payload, 0, payload.length);
        out.write(marker, 0, 4);
    }
}
