package norrera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.daltedor.io.ScaleFileSupport;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ContourPlotTest {

    @TempDir
    File dir;

    /** Job 32: File > Open Contour Plot draws a NEWT mesh; choosing an energy id recolours it. */
    @Test
    void contourPlotOpensWithEnergyIdList() throws Exception {
        ProgramSupport.start();
        File mesh = newtFile(new File(dir, "mesh.newt"));
        SwingUtilities.invokeLater(ProgramSupport.item(ProgramSupport.menu("File"), "Open Contour Plot...")::doClick);
        JFileChooser chooser = ProgramSupport.showing(JFileChooser.class, null);
        ProgramSupport.onEdt(() -> {
            chooser.setSelectedFile(mesh);
            chooser.approveSelection();
        });
        EnergyIdPanel ids = ProgramSupport.showing(EnergyIdPanel.class, null);
        ProgramSupport.waitFor("the mesh's energy ids", () -> mesh.getPath().equals(ids.model.file));
        assertEquals(4, ids.energyIdList.getModel().getSize());
        assertEquals("flux g1   ", ids.energyIdList.getModel().getElementAt(1));
        ProgramSupport.onEdt(() -> ids.energyIdList.setSelectedIndex(2));
        assertEquals(2, ids.model.selectedEnergyId);
    }

    /** Two square cells and four sets, written little-endian as Fortran records. */
    private static File newtFile(File f) throws Exception {
        ScaleFileSupport s = new ScaleFileSupport(true).record(2, 4)
                .record(4, new double[] {0, 0, 1, 0, 1, 1, 0, 1}).record(4, new double[] {1, 0, 2, 0, 2, 1, 1, 1});
        for (String id : new String[] {"mixture   ", "flux g1   ", "fission g1", "capture g1"}) {
            s.record(id);
        }
        for (int colour = 0; colour < 3; colour++) {
            for (int cell = 0; cell < 2; cell++) {
                float[] sets = new float[4];
                for (int set = 0; set < 4; set++) {
                    sets[set] = ((cell + set + colour) % 3) / 2f;
                }
                s.record(cell + 1, sets);
            }
        }
        return s.write(f);
    }
}
