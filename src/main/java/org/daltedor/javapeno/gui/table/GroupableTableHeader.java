package org.daltedor.javapeno.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose columns can be gathered under ColumnGroups. It is drawn by a
 * GroupableTableHeaderUI. Columns cannot be dragged, so the columns of a group stay together.
 */
public class GroupableTableHeader extends JTableHeader {

    private List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();

    /**
     * Constructs a GroupableTableHeader.
     *
     * @param model the column model of the table
     */
    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        // A group's columns must stay neighbours for the group cell to span them.
        setReorderingAllowed(false);
    }

    /**
     * Adds a group of columns.
     *
     * @param group the group
     */
    public void addColumnGroup(ColumnGroup group) {
        columnGroups.add(group);
    }

    /**
     * @return the groups, in the order they were added
     */
    public List<ColumnGroup> getColumnGroups() {
        // This is the header's own list, not a copy.
        return columnGroups;
    }

    /**
     * Gets the group a column belongs to.
     *
     * @param column a column of the table
     * @return its group, or null when it has none
     */
    public ColumnGroup getColumnGroup(TableColumn column) {
        // If a column is in more than one group, the first group added wins.
        for (ColumnGroup group : columnGroups) {
            if (group.contains(column)) {
                return group;
            }
        }
        return null;
    }
}
