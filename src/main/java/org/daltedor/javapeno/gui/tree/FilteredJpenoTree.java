package org.daltedor.javapeno.gui.tree;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.daltedor.io.datatypes.ampx.AmpxTree;
import org.daltedor.io.datatypes.ampx.AmpxTreeModel;

/**
 * AmpxTree with a filter JTextField.
 */
public class FilteredJpenoTree extends AmpxTree {

    private FilterField filterField;
    private int DEFAULT_FIELD_WIDTH = 20;

    /**
     * Constructor
     * @param root JpenoTreeItem that is the root of the tree
     */
    public FilteredJpenoTree(JpenoTreeItem root) {
        super(root);
        filterField = new FilterField(DEFAULT_FIELD_WIDTH);
    }

    /**
     * Returns the JTextField that does the filtering.
     * @return JTextField that does the filtering.
     */
    public FilterField getFilterField() {
        return filterField;
    }

    /**
     * Filter JTextField.  Filters the contents of the associated AmpxTreeModel/AmpxTree
     */
    @SuppressWarnings("serial")
	class FilterField extends JTextField implements DocumentListener {

        private String filter;

        /**
         * Constructor
         * @param width Width of the field in characters
         */
        public FilterField(int width) {
            super(width);
            getDocument().addDocumentListener(this);
        }

        @Override
		public void changedUpdate(DocumentEvent e) {
            // Every document change re-checks the filter; the cast assumes the tree's model is an
            // AmpxTreeModel.
            checkFilter((AmpxTreeModel)getModel());
        }

        @Override
		public void insertUpdate(DocumentEvent e) {
            checkFilter((AmpxTreeModel)getModel());
        }

        @Override
		public void removeUpdate(DocumentEvent e) {
            checkFilter((AmpxTreeModel)getModel());
        }

        /**
         * Calls the tree model to apply or remove the filter.
         * @param model AmpxTreeModel to use.
         */
        public void checkFilter(AmpxTreeModel model) {
            String text = getText().trim();
            // Nothing changes when the trimmed text matches the last applied filter, or when there
            // is still no filter and the field is empty, so whitespace-only edits never refilter.
            if ((filter == null && text.equals("")) || text.equals(filter)) {
                return;
            }
            if (filter == null || filter.equals("")) {
                model.filter(text, true);
            } else if (text.equals("")) {
                model.unfilter();
            } else {
                // A longer text that extends the previous filter can only narrow the match, so it
                // is passed false and refines the current result; any other change is passed true
                // and filters again from the start.
                if (text.startsWith(filter)) {
                    model.filter(text, false);
                } else {
                    model.filter(text, true);
                }
            }
            // Remembered as the trimmed text, so the next edit is compared against what was
            // actually applied.
            filter = text;
        }
    }
}
