package org.daltedor.javapeno.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Draws a GroupableTableHeader: a row of group labels, each spanning the columns of its group,
 * above the columns' own headers. A column outside every group has a header of full height. The
 * mouse handling (column resizing) is the inherited one.
 */
public class GroupableTableHeaderUI extends BasicTableHeaderUI {

    /**
     * Constructs a GroupableTableHeaderUI.
     */
    public GroupableTableHeaderUI() {
        super();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // With no columns nothing is painted, not even an empty group row.
        TableColumnModel cm = header.getColumnModel();
        if (cm.getColumnCount() <= 0) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        // Without a clip the whole header is treated as dirty and every cell is painted.
        if (clip == null) {
            clip = new Rectangle(0, 0, header.getWidth(), header.getHeight());
        }
        int groupHeight = getGroupHeight();
        // Groups already drawn, so a group spanning several columns is painted only once per call.
        List<ColumnGroup> painted = new ArrayList<ColumnGroup>();
        for (int column = 0; column < cm.getColumnCount(); column++) {
            Rectangle cellRect = header.getHeaderRect(column);
            ColumnGroup group = getColumnGroup(cm.getColumn(column));
            if (group != null) {
                // A group is drawn once, from its first column across all of its columns.
                if (!painted.contains(group)) {
                    painted.add(group);
                    // The group label spans the group's own width from the x of its first column,
                    // and is as tall as the shared group row.
                    Rectangle groupRect = new Rectangle(cellRect.x, 0, group.getWidth(), groupHeight);
                    if (groupRect.intersects(clip)) {
                        paintCell(g, groupRect, group.getHeaderRenderer(), group.getHeaderValue(), column);
                    }
                }
                // A grouped column's header is moved below the group row and shortened by its
                // height; for example, a 40 high header under an 18 high row is painted from y 18
                // with height 22.
                cellRect.y = groupHeight;
                cellRect.height -= groupHeight;
            }
            if (cellRect.intersects(clip)) {
                TableColumn aColumn = cm.getColumn(column);
                paintCell(g, cellRect, getRenderer(aColumn), aColumn.getHeaderValue(), column);
            }
        }
        // Renderer components are taken off the renderer pane once painting ends, as
        // BasicTableHeaderUI does.
        rendererPane.removeAll();
    }

    /**
     * Width: the sum of the columns' preferred widths. Height: the group row plus the tallest
     * column header under it, or the tallest column header outside the groups.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        TableColumnModel cm = header.getColumnModel();
        // Summed as a long so many wide columns cannot overflow an int; the total is capped at
        // Integer.MAX_VALUE when returned.
        long width = 0;
        int height = 0;
        int groupHeight = getGroupHeight();
        for (int column = 0; column < cm.getColumnCount(); column++) {
            TableColumn aColumn = cm.getColumn(column);
            width += aColumn.getPreferredWidth();
            // Row -1 asks the renderer for its header look, which JpenoCellRenderer keys on.
            Component comp = getRenderer(aColumn).getTableCellRendererComponent(header.getTable(),
                    aColumn.getHeaderValue(), false, false, -1, column);
            int h = comp.getPreferredSize().height;
            if (getColumnGroup(aColumn) != null) {
                h += groupHeight;
            }
            height = Math.max(height, h);
        }
        return new Dimension((int) Math.min(width, Integer.MAX_VALUE), height);
    }

    /**
     * The height of the group row: the tallest group label, so all groups share one row.
     */
    private int getGroupHeight() {
        int height = 0;
        // A plain JTableHeader has no groups, so the group row is 0 high and every header is full
        // height.
        if (header instanceof GroupableTableHeader) {
            for (ColumnGroup group : ((GroupableTableHeader) header).getColumnGroups()) {
                // Every group counts, including one whose columns are not shown.
                height = Math.max(height, group.getPreferredSize(header.getTable()).height);
            }
        }
        return height;
    }

    private ColumnGroup getColumnGroup(TableColumn column) {
        if (header instanceof GroupableTableHeader) {
            return ((GroupableTableHeader) header).getColumnGroup(column);
        }
        return null;
    }

    private TableCellRenderer getRenderer(TableColumn column) {
        TableCellRenderer renderer = column.getHeaderRenderer();
        // Columns without their own renderer use the header's default renderer.
        return (renderer == null) ? header.getDefaultRenderer() : renderer;
    }

    private void paintCell(Graphics g, Rectangle rect, TableCellRenderer renderer, Object value,
            int column) {
        Component comp = renderer.getTableCellRendererComponent(header.getTable(), value, false,
                false, -1, column);
        rendererPane.paintComponent(g, comp, header, rect.x, rect.y, rect.width, rect.height, true);
    }
}
