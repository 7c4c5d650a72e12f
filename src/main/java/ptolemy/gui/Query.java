package ptolemy.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////
//// Query
/**
 * A panel of named entries, one row each: a label and the widget that
 * holds the value (a text line, a check box, a choice or a group of radio
 * buttons).
 *
 * Values are read back by entry name. Listeners are told the name of an
 * entry when the user changes it: when Enter is pressed in a line, when a
 * check box is toggled, or when a choice or radio button is selected.
 * Setting a value from code with setLine tells no one.
 *
 * @see QueryListener
 */
public class Query extends JPanel {
    /**
     * Creates an empty query.
     */
    public Query() {
        // Rows are laid out by GridBagLayout. A cell with gridwidth REMAINDER ends its row, and
        // both _addPair and addText rely on that.
        setLayout(new GridBagLayout());
    }

    /**
     * Adds a row with a label and any widget. The row is not an entry: its
     * value cannot be read by name and it tells no listener.
     */
    public void _addPair(JLabel label, Component widget) {
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.anchor = GridBagConstraints.EAST;
        // RELATIVE makes the label the next-to-last cell of its row, so it has to be added before
        // the widget, whose REMAINDER closes the row. If the two adds were swapped, the label
        // would start a new row and the pair would be split.
        labelConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints.insets = new Insets(2, 4, 2, 4);
        add(label, labelConstraints);

        GridBagConstraints widgetConstraints = new GridBagConstraints();
        widgetConstraints.anchor = GridBagConstraints.WEST;
        widgetConstraints.gridwidth = GridBagConstraints.REMAINDER;
        widgetConstraints.insets = new Insets(2, 4, 2, 4);
        add(widget, widgetConstraints);
    }

    /**
     * Adds a check box entry.
     */
    public void addCheckBox(final String name, String label, boolean dflt) {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected(dflt);
        // The default is selected before this listener exists. setSelected fires no action event
        // in any case, so only a user's toggle notifies.
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _notifyListeners(name);
            }
        });
        _addEntry(name, label, checkBox, checkBox);
    }

    /**
     * Adds a choice entry: a drop-down list of the values.
     */
    public void addChoice(final String name, String label, String[] values, String dflt) {
        JComboBox<String> combo = new JComboBox<String>(values);
        // A null dflt clears the selection, and stringValue then gives "". Any other dflt that is
        // not among the values leaves the first value selected, because the combo box is not
        // editable.
        combo.setSelectedItem(dflt);
        // Added after the default is selected, so building the entry tells no one.
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _notifyListeners(name);
            }
        });
        _addEntry(name, label, combo, combo);
    }

    /**
     * Adds a one-line text entry, as wide as the last setTextWidth.
     */
    public void addLine(final String name, String label, String dflt) {
        // _width is read when the line is made, so a later setTextWidth does not resize this line.
        JTextField field = new JTextField(dflt, _width);
        // A text field fires its action event only on Enter. Typing alone tells no listener, but
        // stringValue still sees the typed text.
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _notifyListeners(name);
            }
        });
        _addEntry(name, label, field, field);
    }

    /**
     * Adds an entry of radio buttons, one per value, of which one at a
     * time is selected. The default is selected when it is one of the
     * values.
     */
    public void addRadioButtons(final String name, String label, String[] values, String dflt) {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ButtonGroup group = new ButtonGroup();
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _notifyListeners(name);
            }
        };
        for (int i = 0; i < values.length; i++) {
            JRadioButton button = new JRadioButton(values[i]);
            // Each button whose value equals dflt is selected before it joins the group.
            // ButtonGroup.add deselects any such button after the first, so with duplicate values
            // the first match wins. With no match, nothing is selected.
            button.setSelected(values[i].equals(dflt));
            // One listener serves every button. It reports only the entry name, not which button
            // was chosen.
            button.addActionListener(listener);
            group.add(button);
            buttonPanel.add(button);
        }
        // The group is stored rather than the panel, because the group is what stringValue walks
        // to find the selection.
        _addEntry(name, label, buttonPanel, group);
    }

    /**
     * Adds a row of text across the whole width.
     */
    public void addText(String text) {
        GridBagConstraints constraints = new GridBagConstraints();
        // REMAINDER alone makes the text span the whole row. It has no name, so it cannot be read
        // back.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(4, 4, 2, 4);
        add(new JLabel(text), constraints);
    }

    /**
     * Adds a listener that is told of every change of an entry.
     */
    public void addQueryListener(QueryListener listener) {
        _listeners.add(listener);
    }

    /**
     * Removes every listener.
     */
    public void removeAllQueryListeners() {
        _listeners.clear();
    }

    /**
     * Returns whether the check box entry is selected.
     *
     * @exception IllegalArgumentException if the entry is not a check box
     */
    public boolean booleanValue(String name) {
        // _entry throws for an unknown name before the type check is reached.
        Object entry = _entry(name);
        if (!(entry instanceof JCheckBox)) {
            throw new IllegalArgumentException("Entry " + name + " is not a check box.");
        }
        return ((JCheckBox) entry).isSelected();
    }

    /**
     * Returns the value of the entry as an int.
     *
     * @exception NumberFormatException if the value is not an integer
     */
    public int intValue(String name) {
        // The text is parsed as it is. " 5" with blanks, a check box's "true" and an empty radio
        // selection all throw NumberFormatException.
        return Integer.parseInt(stringValue(name));
    }

    /**
     * Returns the value of the entry as text: the text of a line, the
     * selected value of a choice or of radio buttons ("" when none is
     * selected), or "true"/"false" for a check box.
     */
    public String stringValue(String name) {
        // _addEntry stores only these four holder types, so the final branch always sees a
        // ButtonGroup.
        Object entry = _entry(name);
        if (entry instanceof JTextField) {
            return ((JTextField) entry).getText();
        } else if (entry instanceof JComboBox) {
            Object selected = ((JComboBox<?>) entry).getSelectedItem();
            return selected == null ? "" : selected.toString();
        } else if (entry instanceof JCheckBox) {
            return Boolean.toString(((JCheckBox) entry).isSelected());
        } else {
            Enumeration<AbstractButton> buttons = ((ButtonGroup) entry).getElements();
            while (buttons.hasMoreElements()) {
                AbstractButton button = buttons.nextElement();
                if (button.isSelected()) {
                    return button.getText();
                }
            }
            return "";
        }
    }

    /**
     * Sets the text of a line entry without telling the listeners.
     *
     * @exception IllegalArgumentException if the entry is not a line
     */
    public void setLine(String name, String value) {
        Object entry = _entry(name);
        if (!(entry instanceof JTextField)) {
            throw new IllegalArgumentException("Entry " + name + " is not a line.");
        }
        ((JTextField) entry).setText(value);
    }

    /**
     * Sets the width in columns of the lines added after this call.
     */
    public void setTextWidth(int characters) {
        _width = characters;
    }

    /**
     * Removes every row and forgets the entry names, so the same names can
     * be added again. The listeners stay.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        // Without this, the names of removed rows would still resolve to widgets that are no
        // longer shown.
        _entries.clear();
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private methods                   ////

    // Adds the row of an entry and remembers the object that holds its value.
    private void _addEntry(String name, String label, Component widget, Object value) {
        _addPair(new JLabel(label + ": "), widget);
        // A name used twice replaces the earlier holder. The earlier row stays on screen but can
        // no longer be read or set by name.
        _entries.put(name, value);
    }

    // Returns the value holder of the entry.
    private Object _entry(String name) {
        Object entry = _entries.get(name);
        if (entry == null) {
            throw new IllegalArgumentException("No entry named " + name + ".");
        }
        return entry;
    }

    // Tells every listener that the entry changed.
    private void _notifyListeners(String name) {
        // A copy, so that a listener may add or remove listeners.
        List<QueryListener> listeners = new ArrayList<QueryListener>(_listeners);
        for (QueryListener listener : listeners) {
            listener.changed(name);
        }
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private variables                 ////

    private Map<String, Object> _entries = new HashMap<String, Object>();
    private List<QueryListener> _listeners = new ArrayList<QueryListener>();
    /**
     * Lines are 20 columns wide until setTextWidth is called.
     */
    private int _width = 20;
}
