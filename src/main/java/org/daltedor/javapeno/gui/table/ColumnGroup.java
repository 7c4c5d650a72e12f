package org.daltedor.javapeno.gui.table;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A header cell spanning several neighbouring columns, drawn above their own headers by
 * GroupableTableHeaderUI. The label is a JpenoCell whose text may hold several lines.
 */
public class ColumnGroup {

    private JpenoCell headerValue;
    /**
     * TableColumn does not override equals, so contains matches the same column object.
     */
    private List<TableColumn> columns = new ArrayList<TableColumn>();
    /**
     * Each group has its own renderer instance.
     */
    private TableCellRenderer renderer = new JpenoCellRenderer();

    /**
     * Constructs a ColumnGroup.
     *
     * @param headerValue the label of the group
     */
    public ColumnGroup(JpenoCell headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * Adds a column to the group. Columns are added in their order in the table.
     *
     * @param column the column
     */
    public void add(TableColumn column) {
        columns.add(column);
    }

    /**
     * @param column a column of the table
     * @return true if the column belongs to this group
     */
    public boolean contains(TableColumn column) {
        return columns.contains(column);
    }

    /**
     * @return the columns of the group, in table order
     */
    public List<TableColumn> getColumns() {
        // This is the group's own list, so changes to it change the group.
        return columns;
    }

    /**
     * @return the label of the group
     */
    public JpenoCell getHeaderValue() {
        return headerValue;
    }

    /**
     * @return the renderer that draws the label
     */
    public TableCellRenderer getHeaderRenderer() {
        return renderer;
    }

    /**
     * Gets the width the group spans: the sum of its columns' widths.
     *
     * @return the width in pixels
     */
    public int getWidth() {
        int width = 0;
        for (TableColumn column : columns) {
            // Uses the current column widths, so the result changes once the columns are resized.
            width += column.getWidth();
        }
        return width;
    }

    /**
     * Gets the size the label needs, drawn in the header look.
     *
     * @param table the table whose header shows the group
     * @return the preferred size of the label
     */
    public Dimension getPreferredSize(JTable table) {
        // Row and column -1 mean no table cell, so only the label decides the size.
        return renderer.getTableCellRendererComponent(table, headerValue, false, false, -1, -1)
                .getPreferredSize();
    }
}
