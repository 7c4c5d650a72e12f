package org.daltedor.javapeno.gui.list;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * JList with a filter JTextField.  Only the items whose text contains the filter
 * text (ignoring case) are shown.  The selection methods getSelectedIndex and
 * getSelectedIndices answer with positions in the array given to the constructor,
 * so callers can use them as data indices whether or not a filter is applied.
 */
@SuppressWarnings("serial")
public class FilteredJList extends JList {

    /**
     * Holds every item plus the list of rows that pass the filter; it is also the model shown by
     * this list.
     */
    private FilterModel filterModel;
    private JTextField filterField;
    private int DEFAULT_FIELD_WIDTH = 20;

    /**
     * Constructor
     * @param items The items to list, all shown until a filter is typed
     */
    public FilteredJList(Object[] items) {
        filterModel = new FilterModel(items);
        setModel(filterModel);
        filterField = new JTextField(DEFAULT_FIELD_WIDTH);
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                filter(filterField.getText());
            }

            public void insertUpdate(DocumentEvent e) {
                filter(filterField.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                filter(filterField.getText());
            }
        });
    }

    /**
     * Returns the JTextField that does the filtering.
     * @return JTextField that does the filtering.
     */
    public JTextField getFilterField() {
        return filterField;
    }

    /**
     * Shows only the items whose text contains the given text, ignoring case.  An
     * empty text shows every item.  The selection is cleared, because the rows move.
     * @param text The filter text
     */
    private void filter(String text) {
        // Runs before the model changes, so no selection survives that would name a row holding a
        // different item.
        clearSelection();
        // The model compares against lower-cased item text, so the filter text must be lower-cased
        // here. Text of only spaces trims to empty and shows every item.
        filterModel.filter(text.trim().toLowerCase());
    }

    /**
     * Returns the position of the first selected item in the original array.
     * @return The original index of the selected item, or -1 if nothing is selected
     */
    @Override
    public int getSelectedIndex() {
        int row = super.getSelectedIndex();
        // The row from super is a position among the shown rows; it goes through the model to
        // become an index into the original array.
        return row < 0 ? -1 : filterModel.getOriginalIndex(row);
    }

    /**
     * Returns the positions of the selected items in the original array.
     * @return The original indices of the selected items, in row order
     */
    @Override
    public int[] getSelectedIndices() {
        int[] rows = super.getSelectedIndices();
        for (int x = 0; x < rows.length; x++) {
            // Original indices come out ascending, since the shown rows keep array order.
            rows[x] = filterModel.getOriginalIndex(rows[x]);
        }
        return rows;
    }

    /**
     * List model showing the items of the original array that pass the filter.
     */
    class FilterModel extends AbstractListModel {

        private Object[] items;
        /** shown[row] is the original index of the item shown at row */
        private int[] shown;
        private int shownCount;

        public FilterModel(Object[] items) {
            this.items = items;
            // Sized for the case where every item passes, so it is never reallocated.
            shown = new int[items.length];
            // Starts with every item shown. shownCount is still 0, so only an add event fires.
            filter("");
        }

        public void filter(String text) {
            int oldCount = shownCount;
            shownCount = 0;
            for (int x = 0; x < items.length; x++) {
                // Items are matched by their String.valueOf text, so a null item reads as "null".
                // Example: "Apple" passes the filter "pp".
                if (text.length() == 0 || String.valueOf(items[x]).toLowerCase().indexOf(text) >= 0) {
                    shown[shownCount++] = x;
                }
            }
            // Listeners see the whole old range removed and then the whole new range added, not a
            // change for each row.
            if (oldCount > 0) {
                fireIntervalRemoved(this, 0, oldCount - 1);
            }
            if (shownCount > 0) {
                fireIntervalAdded(this, 0, shownCount - 1);
            }
        }

        public int getOriginalIndex(int row) {
            // Only rows below shownCount are valid; later entries hold indices left over from an
            // earlier filter.
            return shown[row];
        }

        public int getSize() {
            return shownCount;
        }

        public Object getElementAt(int row) {
            return items[shown[row]];
        }
    }
}
