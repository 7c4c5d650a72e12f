package org.daltedor.javapeno.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renders JpenoCells with their own colour and font. It serves both as cell renderer and as
 * header renderer: a header asks for row -1, and then the header look is used. Text holding
 * "\n" is drawn on several lines.
 */
public class JpenoCellRenderer extends DefaultTableCellRenderer {

    /**
     * Constructs a JpenoCellRenderer.
     */
    public JpenoCellRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Color fg;
        Color bg;
        Font font;
        // A header asks for row -1, so any negative row selects the header look.
        boolean header = row < 0;
        if (header) {
            JTableHeader th = table.getTableHeader();
            fg = th.getForeground();
            bg = th.getBackground();
            font = th.getFont();
            // The header border comes from the look and feel, as on the standard header.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setHorizontalAlignment(CENTER);
        } else {
            // Sets the selection colours and the focus border; the value is set below.
            super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            fg = isSelected ? table.getSelectionForeground() : table.getForeground();
            bg = isSelected ? table.getSelectionBackground() : table.getBackground();
            font = table.getFont();
            // Alignment is reset on every call because one renderer serves many cells; a RIGHT
            // left over from a numeric cell would otherwise carry over.
            setHorizontalAlignment(LEFT);
        }

        String text;
        if (value instanceof JpenoCell) {
            JpenoCell cell = (JpenoCell) value;
            text = cell.getText();
            if (cell.getColor() != null) {
                fg = cell.getColor();
            }
            if (cell.getFont() != null) {
                font = cell.getFont();
            }
            // Data values line up on the right like numbers; labels stay on the left.
            if (!header && cell.hasValue() && cell.isFormatText()) {
                setHorizontalAlignment(RIGHT);
            }
        } else {
            // Other values show their toString text, and null shows as empty.
            text = (value == null) ? "" : value.toString();
        }

        // Font and colour go first, so a multi-line (HTML) text is laid out with them.
        setFont(font);
        setForeground(fg);
        setBackground(bg);
        setText(toDisplayText(text, header));
        return this;
    }

    /**
     * Turns text holding line breaks into HTML with one line per "\n"; other text is kept as is.
     */
    private static String toDisplayText(String text, boolean center) {
        // Single-line text stays plain and is not turned into HTML.
        if (text.indexOf('\n') < 0) {
            return text;
        }
        // The & is escaped first so the entities added next are not escaped again; for example
        // "a<b\nc" becomes "a&lt;b<br>c".
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>");
        // Header text is centered line by line; cell text keeps the label's own alignment.
        return center ? "<html><center>" + html + "</center></html>" : "<html>" + html + "</html>";
    }
}
