package org.daltedor.javapeno.gui.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits the text of a JpenoCell in a text field drawn with the cell's font and colour. The edited
 * value is again a JpenoCell, so the table keeps rendering it with the cell's style.
 */
public class JpenoCellEditor extends DefaultCellEditor {

    /**
     * The cell being edited, replaced each time editing starts; null when the value is not a
     * JpenoCell.
     */
    private JpenoCell cell;

    /**
     * Constructs a JpenoCellEditor; editing starts on a double-click.
     */
    public JpenoCellEditor() {
        super(new JTextField());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected,
                row, column);
        // A value that is not a JpenoCell is edited in the table's own font and colour.
        cell = (value instanceof JpenoCell) ? (JpenoCell) value : null;
        field.setFont((cell != null && cell.getFont() != null) ? cell.getFont() : table.getFont());
        field.setForeground((cell != null && cell.getColor() != null) ? cell.getColor()
                : table.getForeground());
        return field;
    }

    /**
     * Returns a JpenoCell with the edited text and the edited cell's colour, font and layout. It
     * is a numeric cell when the text is a number.
     */
    @Override
    public Object getCellEditorValue() {
        String text = ((JTextField) getComponent()).getText();
        JpenoCell ret;
        try {
            // The trimmed text is parsed, so " 3.5 " makes a numeric cell, while the shown text
            // keeps its spaces.
            ret = new JpenoCell(text, (cell == null) ? null : cell.getColor(),
                    (cell == null) ? null : cell.getFont(), Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a number gives a text-only cell with the same colour and font.
            ret = new JpenoCell(text, (cell == null) ? null : cell.getColor(),
                    (cell == null) ? null : cell.getFont());
        }
        // Without an edited cell the new cell keeps the default layout of a data value.
        if (cell != null) {
            ret.setFormatText(cell.isFormatText());
        }
        return ret;
    }
}
