package norrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.daltedor.io.ScaleFileSupport;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A separate thread lets a hung wait on the event thread fail at the timeout instead of blocking
 * the run.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ContourPlotTest {

    @TempDir
    File dir;

    /** File > Open Contour Plot draws a NEWT mesh; choosing an energy id recolours its cells. */
    @Test
    void contourPlotOpensWithEnergyIdList() throws Exception {
        File mesh = newtFile(new File(dir, "mesh.newt"));
        open(mesh);
        EnergyIdPanel ids = ProgramSupport.showing(EnergyIdPanel.class, null);
        // The panel can be showing before the mesh is read, so wait until its model names this
        // file.
        ProgramSupport.waitFor("the mesh's energy ids", () -> mesh.getPath().equals(ids.model.file));
        assertEquals(4, ids.energyIdList.getModel().getSize());
        assertEquals("flux g1   ", ids.energyIdList.getModel().getElementAt(1));
        // The first cell is (0, 128, 255) in set 0 and (255, 0, 128) in set 2
        ContourPlotPanel panel = ProgramSupport.showing(ContourPlotPanel.class, null);
        Color set2 = new Color(255, 0, 128);
        // Before set 2 is chosen, no pixel has the first cell's set 2 colour.
        assertEquals(0, ProgramSupport.count(image(panel), set2));
        ProgramSupport.onEdt(() -> ids.energyIdList.setSelectedIndex(2));
        assertTrue(ProgramSupport.count(image(panel), set2) > 1000);
    }

    /** A mesh file cut short in its colour records shows the "File Format Error" message. */
    @Test
    void truncatedFileShowsFormatError() throws Exception {
        File mesh = newtFile(new File(dir, "cut.newt"));
        try (RandomAccessFile f = new RandomAccessFile(mesh, "rw")) {
            // Ten bytes off the end falls inside the last colour record.
            f.setLength(f.length() - 10);
        }
        open(mesh);
        JOptionPane message = ProgramSupport.showing(JOptionPane.class, null);
        assertEquals("File Format Error", ((JDialog) SwingUtilities.getWindowAncestor(message)).getTitle());
        ProgramSupport.onEdt(ProgramSupport.find(message, AbstractButton.class, "OK")::doClick);
    }

    /** With one group, set 1 is its neutron flux, set 2 its fission rate and set 3 its capture rate. */
    @Test
    void setsFallIntoTheirLegendColumns() throws Exception {
        NEWTDataModel model = new NEWTDataModel(newtFile(new File(dir, "sets.newt")).getPath());
        for (String column : new String[] {"Neutron Flux", "Fission Rate", "Capture Rate"}) {
            assertEquals(2, model.colorHashList.get(column).size(), column);
        }
    }

    /** A cell left of the first one widens the mesh's box to cover both. */
    @Test
    void boxCoversACellLeftOfTheFirst() throws Exception {
        // The first cell spans x 1 to 2 and the second spans 0 to 1, so the box must reach back to
        // 0, giving (0, 0, 2, 1).
        NEWTDataModel model = new NEWTDataModel(newtFile(new File(dir, "left.newt"), 1, 0).getPath());
        assertEquals(new Rectangle2D.Double(0, 0, 2, 1), model.boundingBox);
    }

    /** Plot Line Segment on a line that ends off the mesh plots nothing. */
    @Test
    void lineEndingOffTheMeshPlotsNothing() throws Exception {
        NEWTDataModel model = new NEWTDataModel(newtFile(new File(dir, "off.newt")).getPath());
        // The end at x = 5 lies past the mesh, whose cells reach only x = 2.
        model.lineSegment.SetStart(new Point2D.Double(0.5, 0.5), 1);
        model.lineSegment.SetEnd(new Point2D.Double(5, 0.5), 1);
        model.lineSegment.PlotLineSegment();
        // No .plt file is written beside the mesh.
        assertFalse(new File(model.file + ".plt").exists());
    }

    /** Chooses the file in File > Open Contour Plot... */
    private static void open(File mesh) throws Exception {
        ProgramSupport.start();
        SwingUtilities.invokeLater(ProgramSupport.item(ProgramSupport.menu("File"), "Open Contour Plot...")::doClick);
        JFileChooser chooser = ProgramSupport.showing(JFileChooser.class, null);
        ProgramSupport.onEdt(() -> {
            chooser.setSelectedFile(mesh);
            chooser.approveSelection();
        });
    }

    private static BufferedImage image(ContourPlotPanel panel) throws Exception {
        // Painting happens on the event thread into an RGB image, so counted colours carry no
        // alpha.
        BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        ProgramSupport.onEdt(() -> panel.paint(img.getGraphics()));
        return img;
    }

    /** Two square cells and four sets, written little-endian as Fortran records. */
    private static File newtFile(File f) throws Exception {
        return newtFile(f, 0, 1);
    }

    /** As {@link #newtFile(File)}, the unit square cells starting at x1 and x2. */
    private static File newtFile(File f, double x1, double x2) throws Exception {
        // The header counts must match the two cell records and four set ids that follow.
        ScaleFileSupport s = new ScaleFileSupport(true).record(2, 4)
                .record(4, new double[] {x1, 0, x1 + 1, 0, x1 + 1, 1, x1, 1})
                .record(4, new double[] {x2, 0, x2 + 1, 0, x2 + 1, 1, x2, 1});
        // Ids are padded to ten characters, and the padding is kept, as the energy id list test
        // expects.
        for (String id : new String[] {"mixture   ", "flux g1   ", "fission g1", "capture g1"}) {
            s.record(id);
        }
        // All cells' red records come first, then green, then blue, each tagged with its 1-based
        // cell number.
        for (int colour = 0; colour < 3; colour++) {
            for (int cell = 0; cell < 2; cell++) {
                float[] sets = new float[4];
                for (int set = 0; set < 4; set++) {
                    // Each value is 0, 0.5 or 1. For cell 0, set 0 gives 0, 0.5, 1 over the three
                    // colours, so (0, 128, 255). Set 2 gives 1, 0, 0.5, so (255, 0, 128).
                    sets[set] = ((cell + set + colour) % 3) / 2f;
                }
                s.record(cell + 1, sets);
            }
        }
        return s.write(f);
    }
}
