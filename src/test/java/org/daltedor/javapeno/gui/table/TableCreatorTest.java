/*
 * Builds table windows from 2D plot profiles. The profiles come from .plt and SMORES .msi files
 * written to a temporary directory and opened through DesktopSupport. The tests check the grouped
 * headers, cell contents, header height, column widths and clipboard copies. read adds the axis
 * labels that become the column headings. tableOf plots one item in a fresh JavapenoPanel and
 * wraps its profiles in a TableCreator on the event thread. copy exports the table's selection to
 * a private clipboard.
 */
package org.daltedor.javapeno.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableCreatorTest {

    @TempDir
    File dir;

    /** The profiles of a 2D plot as a table window, copied with and without headings. */
    @Test
    void plotDataBecomesGroupedTableAndCopies() throws Exception {
        DataFile df = read("DataSet: first", "1, 2", "2, 3", "3, 4", "DataSet: second", "1, 5", "2, 6");
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        WindowManager wm = WindowManager.getWindowManager();
        // A one-element array lets the lambda run on the event thread hand back the table window.
        TableCreator[] tc = new TableCreator[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            JavapenoPanel jp = (JavapenoPanel) wm.getSelectedJPlot();
            jp.addProfile(df, 0);
            jp.addProfile(df, 1);
            jp.createTable();
            tc[0] = wm.getSelectedTable();
        });
        JTable table = ProgramSupport.find(tc[0], JTable.class, null);

        // One group per profile, each over its own x, y and error columns.
        List<ColumnGroup> groups = ((GroupableTableHeader) table.getTableHeader()).getColumnGroups();
        assertEquals(2, groups.size());
        assertTrue(groups.get(1).getHeaderValue().getText().contains("second"));
        // Eight columns over two groups gives four per profile. Column 4 is therefore the second
        // profile's x and column 5 its y, headed by the YLabel Flux.
        assertEquals(8, table.getColumnCount());
        assertTrue(groups.get(1).contains(table.getColumnModel().getColumn(4)));
        assertEquals("Flux", table.getColumnModel().getColumn(5).getHeaderValue().toString());
        // The shorter profile leaves its cells of the last row empty.
        assertEquals(3, table.getRowCount());
        // Row 0, column 1 holds 4.0, the first profile's y at x = 3, so the rows run from the
        // highest x down.
        assertEquals("4.0", table.getValueAt(0, 1).toString());
        assertNull(table.getValueAt(2, 5));

        // The selection spans rows 1 to 2 of columns 4 to 5, the second profile's x and y. Its x =
        // 1 point is in row 1 and row 2 is empty, which gives the trailing line of a lone tab.
        table.changeSelection(1, 4, false, false);
        table.changeSelection(2, 5, false, true);
        // The copy-headings option is read when the copy is made, so flipping it between the two
        // copies changes only the heading line.
        jos.setCopyColumnHeaders(true);
        assertEquals("Energy\tFlux\n1.0\t5.0\n\t\n", copy(table));
        jos.setCopyColumnHeaders(false);
        assertEquals("1.0\t5.0\n\t\n", copy(table));
    }

    /** A "??" in a legend is a line break: the group label gets two lines and the header grows. */
    @Test
    void legendLineBreakMakesTwoLineGroupLabel() throws Exception {
        // The same one-point data set with and without "??" ties any change in header height to
        // the line break alone.
        JTable oneLine = tableOf(read("DataSet: upper lower", "1, 2"), 0);
        JTable twoLines = tableOf(read("DataSet: upper??lower", "1, 2"), 0);
        ColumnGroup group = ((GroupableTableHeader) twoLines.getTableHeader()).getColumnGroups().get(0);
        assertTrue(group.getHeaderValue().getText().endsWith("upper\nlower"));
        // The height of one column heading as its renderer draws it, with row -1 standing for the
        // header row.
        int columnHeader = twoLines.getColumnModel().getColumn(0).getHeaderRenderer()
                .getTableCellRendererComponent(twoLines, twoLines.getColumnModel().getColumn(0)
                        .getHeaderValue(), false, false, -1, 0).getPreferredSize().height;
        // The header is exactly the two-line group label stacked on a single column heading.
        assertEquals(group.getPreferredSize(twoLines).height + columnHeader,
                twoLines.getTableHeader().getPreferredSize().height);
        assertTrue(twoLines.getTableHeader().getPreferredSize().height
                > oneLine.getTableHeader().getPreferredSize().height);
    }

    /** Columns are widened until a legend wider than them fits over them. */
    @Test
    void autofitWidensColumnsUnderAWideLegend() throws Exception {
        JTable table = tableOf(read("DataSet: a legend much wider than the two short numeric columns under it", "1, 2"), 0);
        ColumnGroup group = ((GroupableTableHeader) table.getTableHeader()).getColumnGroups().get(0);
        // With auto-resize off the widened columns keep their widths, so the group's width can be
        // compared with its label's preferred width.
        assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
        // The group is at least as wide as its label but less than 20 pixels wider, so widening
        // stops soon after the label fits.
        assertTrue(group.getWidth() >= group.getPreferredSize(table).width);
        assertTrue(group.getWidth() < group.getPreferredSize(table).width + 20);
    }

    /** SMORES "K-eff by Iteration" as a table: one row per iteration, labelled by its number. */
    @Test
    void smoresKeffByIterationTable() throws Exception {
        // Fixed-width fields lay out each iteration as a line with its number, a value and the
        // text the table shows in its second column, followed by a materials line and zone lines.
        String materials = String.format("%14s%-14s", "", "fuel");
        String zone = String.format("%14.5e", 0.0);
        DataFile df = DesktopSupport.open(ProgramSupport.write(dir, "run.msi", "smores test", "number of zones   1",
                "number of materials    1", "number of iterations   2",
                String.format("%21s%9d%8s%14.5e%9s%s", "", 1, "", 10.0, "", "1.00000"), materials, zone, zone,
                String.format("%21s%9d%8s%14.5e%9s%s", "", 2, "", 9.0, "", "0.99000"), materials, zone, zone));
        // Index 3 picks the K-eff by Iteration item for this file.
        JTable table = tableOf(df, 3);
        assertEquals(2, table.getRowCount());
        // The row label is the iteration number as a double: 2.0 for the second iteration.
        assertEquals("2.0", table.getValueAt(1, 0).toString());
        assertEquals("0.99", table.getValueAt(1, 1).toString());
    }

    /** A plot file of the data sets, opened through FileHandler. */
    private DataFile read(String... datasets) throws Exception {
        // Every file starts with XLabel Energy and YLabel Flux, which the tests expect as column
        // headings.
        String[] lines = Stream.concat(Stream.of("XLabel: Energy", "YLabel: Flux"), Stream.of(datasets))
                .toArray(String[]::new);
        // createTempFile gives each call a distinct file name in the temporary directory.
        return DesktopSupport.open(ProgramSupport.write(dir, File.createTempFile("sets", ".plt", dir).getName(), lines));
    }

    /** Plots the item of the file chosen in the reaction list in a new 2D panel and returns the panel's table. */
    private static JTable tableOf(DataFile df, int index) throws Exception {
        TableCreator[] tc = new TableCreator[1];
        ProgramSupport.onEdt(() -> {
            // The reaction list selection is set to the same index that is then plotted.
            WindowManager.getWindowManager().getRxnList().getList().setSelectedIndex(index);
            JavapenoPanel jp = new JavapenoPanel(null);
            jp.addProfile(df, index);
            tc[0] = new TableCreator((Profile[]) jp.getProfiles().toArray(new Profile[0]), null);
        });
        return ProgramSupport.find(tc[0], JTable.class, null);
    }

    private static String copy(JTable table) throws Exception {
        // A private Clipboard keeps the test off the system clipboard, and the copied text is read
        // back as a plain string.
        Clipboard clipboard = new Clipboard("test");
        table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
        return (String) clipboard.getData(DataFlavor.stringFlavor);
    }
}
