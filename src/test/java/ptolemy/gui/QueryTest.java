package ptolemy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class QueryTest {

    @Test
    void lineTellsListenersOnEnterOnlyAndRemoveAllForgetsTheName() {
        Query query = new Query();
        List<String> changed = new ArrayList<String>();
        query.addLine("xrangemin", "Minimum", "1.0");
        query.addQueryListener(changed::add);

        query.setLine("xrangemin", "abc");
        assertTrue(changed.isEmpty());
        find(query, JTextField.class, null).postActionEvent();
        assertEquals(List.of("xrangemin"), changed);
        assertThrows(NumberFormatException.class, () -> query.intValue("xrangemin"));

        // FormatEditor empties its queries and adds the same names again for the next plot.
        query.removeAll();
        assertThrows(IllegalArgumentException.class, () -> query.stringValue("xrangemin"));
        query.addLine("xrangemin", "Minimum", "2");
        assertEquals(2, query.intValue("xrangemin"));
    }

    @Test
    void radioButtonsGiveTheSelectedLabelAndTellListeners() {
        Query query = new Query();
        List<String> changed = new ArrayList<String>();
        query.addRadioButtons("plottype", "Plot Type", new String[] {"Surface", "Lego"}, "Lego");
        query.addCheckBox("color", "Use Color", true);
        query.addQueryListener(changed::add);
        assertEquals("Lego", query.stringValue("plottype"));

        find(query, AbstractButton.class, "Surface").doClick();
        assertEquals("Surface", query.stringValue("plottype"));
        assertEquals(List.of("plottype"), changed);
        assertTrue(query.booleanValue("color"));
        assertThrows(IllegalArgumentException.class, () -> query.booleanValue("plottype"));
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)
                    && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
