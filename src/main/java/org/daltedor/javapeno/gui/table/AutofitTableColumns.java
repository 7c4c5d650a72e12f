package org.daltedor.javapeno.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizes the columns of a table to their contents, as measured by the table's renderers, and the
 * rows to the tallest cell.
 */
public final class AutofitTableColumns {

    /** Pixels added to the widest cell of each column. */
    private static final int COLUMN_PADDING = 5;

    private AutofitTableColumns() {
    }

    /**
     * Fits every column to its widest cell (and header, if asked) and sets the row height to the
     * tallest cell. A column group whose label is wider than its columns widens them. Automatic
     * resizing is turned off, so the table scrolls sideways when it is wider than its view.
     *
     * @param table                    the table
     * @param includeColumnHeaderWidth true to fit the column headers too
     */
    public static void autoResizeTable(JTable table, boolean includeColumnHeaderWidth) {
        // Without this, the table would spread the widths set below to fit its view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel tcm = table.getColumnModel();
        JTableHeader header = table.getTableHeader();
        int spacing = table.getIntercellSpacing().width;
        int rowHeight = 0;
        int[] widths = new int[tcm.getColumnCount()];

        for (int column = 0; column < widths.length; column++) {
            TableColumn aColumn = tcm.getColumn(column);
            int width = 0;
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                // Cells are measured unselected and unfocused.
                Component comp = renderer.getTableCellRendererComponent(table,
                        table.getValueAt(row, column), false, false, row, column);
                Dimension size = comp.getPreferredSize();
                width = Math.max(width, size.width);
                // One height for every row: the tallest cell of any column.
                rowHeight = Math.max(rowHeight, size.height);
            }
            if (includeColumnHeaderWidth) {
                TableCellRenderer renderer = aColumn.getHeaderRenderer();
                if (renderer == null && header != null) {
                    renderer = header.getDefaultRenderer();
                }
                if (renderer != null) {
                    Component comp = renderer.getTableCellRendererComponent(table,
                            aColumn.getHeaderValue(), false, false, -1, column);
                    width = Math.max(width, comp.getPreferredSize().width);
                }
            }
            // Example: widest cell 80, spacing 1 gives 80 + 1 + 5 = 86.
            widths[column] = width + spacing + COLUMN_PADDING;
        }

        // Group labels count only when headers are fitted, and only with a GroupableTableHeader.
        if (includeColumnHeaderWidth && header instanceof GroupableTableHeader) {
            for (ColumnGroup group : ((GroupableTableHeader) header).getColumnGroups()) {
                widenForGroup(table, tcm, group, widths);
            }
        }

        for (int column = 0; column < widths.length; column++) {
            TableColumn aColumn = tcm.getColumn(column);
            aColumn.setPreferredWidth(widths[column]);
            // The preferred width alone would not change a column that is already laid out.
            aColumn.setWidth(widths[column]);
        }
        // With no rows, the current row height is kept.
        if (rowHeight > 0) {
            table.setRowHeight(rowHeight + table.getIntercellSpacing().height);
        }
    }

    /**
     * Spreads the extra width a group label needs over the group's columns.
     */
    private static void widenForGroup(JTable table, TableColumnModel tcm, ColumnGroup group,
            int[] widths) {
        List<TableColumn> columns = group.getColumns();
        if (columns.isEmpty()) {
            return;
        }
        int[] indexes = new int[columns.size()];
        int sum = 0;
        for (int i = 0; i < indexes.length; i++) {
            // Every column of a group must be in the column model. Otherwise indexOf answers -1
            // and the array lookup throws.
            indexes[i] = indexOf(tcm, columns.get(i));
            sum += widths[indexes[i]];
        }
        int extra = group.getPreferredSize(table).width + COLUMN_PADDING - sum;
        if (extra <= 0) {
            return;
        }
        for (int i = 0; i < indexes.length; i++) {
            // The last column takes the remainder of the division.
            int share = (i == indexes.length - 1) ? extra - (extra / indexes.length) * i
                    : extra / indexes.length;
            widths[indexes[i]] += share;
        }
    }

    private static int indexOf(TableColumnModel tcm, TableColumn column) {
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            if (tcm.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }
}
