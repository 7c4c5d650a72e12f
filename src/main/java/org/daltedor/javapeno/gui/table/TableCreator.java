package org.daltedor.javapeno.gui.table;

import java.awt.BorderLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Shows the data of one or more plotted profiles as a table. Each profile gets a block of
 * neighbouring columns under a header group labelled with the profile's table group (its legend).
 * Copying (Ctrl+C) puts the selected cells on the clipboard as tab separated text, headed by the
 * column headings when Options > Copy Column Headings is on.
 */
public class TableCreator extends JPanel {

    private JTable table;
    private JpenoApplet ja;

    /**
     * Constructs a TableCreator.
     *
     * @param profiles the profiles, one column block each, in this order
     * @param ja       the applet, or null when running as an application
     */
    public TableCreator(Profile[] profiles, JpenoApplet ja) {
        super(new BorderLayout());
        this.ja = ja;
        // The table has as many rows as the longest profile and as many columns as all the
        // profiles' headers together.
        int maxDataLength = 0;
        int headerSum = 0;
        ArrayList<Object[][]> data = new ArrayList<Object[][]>(profiles.length);
        ArrayList<Object[]> headers = new ArrayList<Object[]>(profiles.length);
        ArrayList<JpenoCell> groups = new ArrayList<JpenoCell>(profiles.length);

        // With no profiles the table has no rows and no columns.
        for (int x = 0; x < profiles.length; x++) {
            Object[][] profData = profiles[x].getTableData();
            if (profData.length > maxDataLength) {
                maxDataLength = profData.length;
            }
            data.add(profData);
            Object[] profHeaders = profiles[x].getTableHeaders();
            headerSum += profHeaders.length;
            headers.add(profHeaders);
            groups.add(profiles[x].getTableGroup());
        }

        // A fresh array: shorter profiles leave null cells below their data, and cells of a row
        // beyond the profile's header count are left out.
        Object[][] tableData = new Object[maxDataLength][headerSum];
        Object[] tableHeaders = new Object[headerSum];
        int offset = 0;
        for (int x = 0; x < data.size(); x++) {
            Object[][] temp = data.get(x);
            Object[] profHeaders = headers.get(x);
            // Profile x fills the columns from offset onward; for example, profiles with 3 and 2
            // headers take columns 0 to 2 and 3 to 4.
            for (int z = 0; z < profHeaders.length; z++) {
                tableHeaders[offset + z] = profHeaders[z];
                for (int y = 0; y < temp.length; y++) {
                    // A row shorter than the profile's header count leaves its remaining cells
                    // null.
                    if (z < temp[y].length) {
                        tableData[y][offset + z] = temp[y][z];
                    }
                }
            }
            // The offset moves on by the header count, so the columns follow the headers, not the
            // row lengths.
            offset += profHeaders.length;
        }

        DefaultTableModel dtm = new DefaultTableModel(tableData, tableHeaders);
        table = new JTable(dtm) {
            @Override
            protected JTableHeader createDefaultTableHeader() {
                // Called from the JTable constructor, so the header is a GroupableTableHeader from
                // the start; the cast below relies on this.
                return new GroupableTableHeader(columnModel);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Edits would not reach the profiles.
                return false;
            }
        };
        TableColumnModel tcm = table.getColumnModel();
        for (int x = 0; x < tcm.getColumnCount(); x++) {
            // addColumn stored the column name (a String); the header keeps the JpenoCell.
            tcm.getColumn(x).setHeaderValue(tableHeaders[x]);
            // Each column gets its own renderer for its header and for its cells.
            tcm.getColumn(x).setHeaderRenderer(new JpenoCellRenderer());
            tcm.getColumn(x).setCellRenderer(new JpenoCellRenderer());
        }

        GroupableTableHeader gth = (GroupableTableHeader) table.getTableHeader();
        // The grouped UI paints the group row above the column headers.
        gth.setUI(new GroupableTableHeaderUI());
        offset = 0;
        for (int x = 0; x < groups.size(); x++) {
            JpenoCell group = groups.get(x);
            // "??" marks a line break in the legend text.
            group.setText(group.getText().replaceAll("\\?\\?", "\n"));
            ColumnGroup cg = new ColumnGroup(group);
            // A group takes the same column range as its profile's headers above.
            for (int z = 0; z < headers.get(x).length; z++) {
                cg.add(tcm.getColumn(offset + z));
            }
            offset += headers.get(x).length;
            gth.addColumnGroup(cg);
        }

        AutofitTableColumns.autoResizeTable(table, true);
        table.setCellSelectionEnabled(true);
        // Copying goes through this handler rather than the table's default copy.
        table.setTransferHandler(new TableTextTransferHandler());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Gets the whole table as text: one line per row, cells separated by tabs, empty cells as
     * empty strings.
     *
     * @param withHeadings true to start with a line of the column headings
     * @return the text
     */
    public String getTableText(boolean withHeadings) {
        // Every row and every column in view order.
        int[] rows = new int[table.getRowCount()];
        for (int y = 0; y < rows.length; y++) {
            rows[y] = y;
        }
        int[] columns = new int[table.getColumnCount()];
        for (int x = 0; x < columns.length; x++) {
            columns[x] = x;
        }
        return getText(rows, columns, withHeadings);
    }

    /**
     * Gets the selected cells as text, in the layout of getTableText.
     *
     * @param withHeadings true to start with a line of the headings of the selected columns
     * @return the text, or null when nothing is selected
     */
    private String getSelectedText(boolean withHeadings) {
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        // With an empty selection nothing is returned, and createTransferable then returns null,
        // so nothing is copied.
        if (rows.length == 0 || columns.length == 0) {
            return null;
        }
        return getText(rows, columns, withHeadings);
    }

    private String getText(int[] rows, int[] columns, boolean withHeadings) {
        StringBuilder sb = new StringBuilder();
        TableColumnModel tcm = table.getColumnModel();
        if (withHeadings) {
            for (int x = 0; x < columns.length; x++) {
                if (x > 0) {
                    sb.append('\t');
                }
                Object heading = tcm.getColumn(columns[x]).getHeaderValue();
                // A JpenoCell heading gives its plain text.
                sb.append((heading == null) ? "" : heading.toString());
            }
            sb.append('\n');
        }
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < columns.length; x++) {
                if (x > 0) {
                    sb.append('\t');
                }
                Object value = table.getValueAt(rows[y], columns[x]);
                // Null cells add nothing between tabs, so every line keeps one field per column.
                sb.append((value == null) ? "" : value.toString());
            }
            // Every line ends with a newline, the last one included.
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Prints the table, grouped header included, scaled to the page width, on the page format
     * chosen with File > Page Setup.
     */
    public void printTable() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The page format comes from the options store and the table is scaled to the page width,
        // with no header or footer text.
        job.setPrintable(table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null),
                JpenoOptionsStore.getJpenoOptionsStore().getPageFormat());
        // If the print dialog is cancelled, nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                // ja is null when running as an application.
                new JavapenoException("Unable to print the table: " + e.getMessage())
                        .displayMessage(ja, "Print Error");
            }
        }
    }

    /**
     * Copies the selected cells as text; the column headings come first when the Copy Column
     * Headings option is on at the time of copying.
     */
    private class TableTextTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent c) {
            // Copy only; the table cannot be a source for moving data.
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // The option is read at the moment of copying, so changing it takes effect on the next
            // copy.
            String text = getSelectedText(JpenoOptionsStore.getJpenoOptionsStore().isCopyColumnHeaders());
            return (text == null) ? null : new StringSelection(text);
        }
    }
}
