package org.daltedor.javapeno.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.plt.GenericDataFile;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableCreatorTest {

    @TempDir
    Path dir;

    /** Job 28: the profiles of a 2D plot as a table window, copied with and without headings. */
    @Test
    void plotDataBecomesGroupedTableAndCopies() throws Exception {
        GenericDataFile df = read("DataSet: first\n1, 2\n2, 3\n3, 4\nDataSet: second\n1, 5\n2, 6\n");
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        jos.setApplet(false);
        WindowManager wm = WindowManager.getWindowManager();
        JavapenoPanel[] jp = new JavapenoPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                wm.createEnvironment();
                wm.addDefault2DWindow(false);
                jp[0] = (JavapenoPanel) wm.getSelectedJPlot();
                jp[0].addProfile(df, 0);
                jp[0].addProfile(df, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TableCreator[] tc = new TableCreator[1];
        SwingUtilities.invokeAndWait(() -> {
            jp[0].createTable();
            tc[0] = wm.getSelectedTable();
        });
        JTable table = findTable(tc[0]);

        // One group per profile, each over its own x, y and error columns.
        List<ColumnGroup> groups = ((GroupableTableHeader) table.getTableHeader()).getColumnGroups();
        assertEquals(2, groups.size());
        assertTrue(groups.get(1).getHeaderValue().getText().contains("second"));
        assertEquals(8, table.getColumnCount());
        assertTrue(groups.get(1).contains(table.getColumnModel().getColumn(4)));
        assertEquals("Flux", table.getColumnModel().getColumn(5).getHeaderValue().toString());
        // The shorter profile leaves its cells of the last row empty.
        assertEquals(3, table.getRowCount());
        assertEquals("4.0", table.getValueAt(0, 1).toString());
        assertNull(table.getValueAt(2, 5));

        table.changeSelection(1, 4, false, false);
        table.changeSelection(2, 5, false, true);
        jos.setCopyColumnHeaders(true);
        assertEquals("Energy\tFlux\n1.0\t5.0\n\t\n", copy(table));
        jos.setCopyColumnHeaders(false);
        assertEquals("1.0\t5.0\n\t\n", copy(table));
    }

    /** A "??" in a legend is a line break: the group label gets two lines and the header grows. */
    @Test
    void legendLineBreakMakesTwoLineGroupLabel() throws Exception {
        JTable oneLine = findTable(tableOf(read("DataSet: upper lower\n1, 2\n")));
        JTable twoLines = findTable(tableOf(read("DataSet: upper??lower\n1, 2\n")));
        ColumnGroup group = ((GroupableTableHeader) twoLines.getTableHeader()).getColumnGroups().get(0);
        assertTrue(group.getHeaderValue().getText().endsWith("upper\nlower"));
        int columnHeader = twoLines.getColumnModel().getColumn(0).getHeaderRenderer()
                .getTableCellRendererComponent(twoLines, twoLines.getColumnModel().getColumn(0)
                        .getHeaderValue(), false, false, -1, 0).getPreferredSize().height;
        assertEquals(group.getPreferredSize(twoLines).height + columnHeader,
                twoLines.getTableHeader().getPreferredSize().height);
        assertTrue(twoLines.getTableHeader().getPreferredSize().height
                > oneLine.getTableHeader().getPreferredSize().height);
    }

    /** Columns are widened until a legend wider than them fits over them. */
    @Test
    void autofitWidensColumnsUnderAWideLegend() throws Exception {
        JTable table = findTable(tableOf(read(
                "DataSet: a legend much wider than the two short numeric columns under it\n1, 2\n")));
        ColumnGroup group = ((GroupableTableHeader) table.getTableHeader()).getColumnGroups().get(0);
        assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
        assertTrue(group.getWidth() >= group.getPreferredSize(table).width);
        assertTrue(group.getWidth() < group.getPreferredSize(table).width + 20);
    }

    private GenericDataFile read(String datasets) throws Exception {
        File plt = Files.createTempFile(dir, "t", ".plt").toFile();
        Files.writeString(plt.toPath(), "Title: Sets\nXLabel: Energy\nYLabel: Flux\n" + datasets);
        GenericDataFile df = new GenericDataFile(plt.toURI().toURL().toString());
        try (BufferedReader br = new BufferedReader(new FileReader(plt))) {
            df.read(br);
        }
        return df;
    }

    /** Plots every data set of the file in a new 2D panel and makes the panel's table. */
    private static TableCreator tableOf(GenericDataFile df) throws Exception {
        TableCreator[] tc = new TableCreator[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                JavapenoPanel jp = new JavapenoPanel(null);
                for (int i = 0; i < df.getNumProfiles(); i++) {
                    jp.addProfile(df, i);
                }
                tc[0] = new TableCreator((Profile[]) jp.getProfiles().toArray(new Profile[0]), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return tc[0];
    }

    private static String copy(JTable table) throws Exception {
        Clipboard clipboard = new Clipboard("test");
        table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
        return (String) clipboard.getData(DataFlavor.stringFlavor);
    }

    private static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable t = findTable((Container) child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
