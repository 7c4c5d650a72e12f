package org.daltedor.javapeno.gui.table;

import java.awt.Color;
import java.awt.Font;

/**
 * One cell of a data table: its display text, the colour and font the text is drawn with and
 * whether the text shows a number.
 */
public class JpenoCell {

    private String text;
    private Color color;
    private Font font;
    /**
     * Set only by the numeric constructor; the number itself is never stored.
     */
    private boolean hasValue;
    /**
     * True by default, so a cell is laid out as a data value unless it is marked as an axis label.
     */
    private boolean formatText = true;

    /**
     * Constructs a text-only cell.
     *
     * @param text  the text shown in the cell
     * @param color the text colour, or null for the table's colour
     * @param font  the font, or null for the table's font
     */
    public JpenoCell(String text, Color color, Font font) {
        this.text = text;
        this.color = color;
        this.font = font;
    }

    /**
     * Constructs a numeric cell.
     *
     * @param text  the text shown in the cell
     * @param color the text colour, or null for the table's colour
     * @param font  the font, or null for the table's font
     * @param value the number the text shows (only its presence is kept: the cell is numeric)
     */
    public JpenoCell(String text, Color color, Font font, double value) {
        this(text, color, font);
        // The value is dropped here; only the fact that the cell is numeric is kept.
        this.hasValue = true;
    }

    /**
     * Gets the text of the cell.
     *
     * @return the text, never null
     */
    public String getText() {
        // Null text reads as an empty string, so renderers and copied text never see null.
        return (text == null) ? "" : text;
    }

    /**
     * Sets the text of the cell. A "\n" starts a new line.
     *
     * @param text the new text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the text colour, or null
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the font, or null
     */
    public Font getFont() {
        return font;
    }

    /**
     * @return true if the cell shows a number
     */
    public boolean hasValue() {
        return hasValue;
    }

    /**
     * @return true if the cell is laid out as a data value, false for an axis label
     */
    public boolean isFormatText() {
        return formatText;
    }

    /**
     * Sets whether the cell is laid out as a data value. Axis coordinates (row labels and column
     * headers of 3D tables) set it to false.
     *
     * @param formatText false for an axis label
     */
    public void setFormatText(boolean formatText) {
        // The renderer right-aligns a cell only when it is numeric and this flag is true.
        this.formatText = formatText;
    }

    /**
     * Returns the plain text of the cell, which is what copying and column names use.
     */
    @Override
    public String toString() {
        return getText();
    }
}
