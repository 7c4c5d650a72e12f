/*
 * Checks the text lines of Query. A listener hears of a line only when its field fires an action,
 * as Enter does, and removeAll forgets the names so that the same ones can be added again. Values
 * are set with setLine and read back as ints or strings.
 */
package ptolemy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;

class QueryTest {

    @Test
    void lineTellsListenersOnEnterOnlyAndRemoveAllForgetsTheName() {
        Query query = new Query();
        List<String> changed = new ArrayList<String>();
        query.addLine("xrangemin", "Minimum", "1.0");
        query.addQueryListener(changed::add);

        query.setLine("xrangemin", "abc");
        // setLine changes the text without telling any listener.
        assertEquals(List.of(), changed);
        // postActionEvent fires the field's action as Enter would, and the listener gets the
        // line's name.
        ProgramSupport.find(query, JTextField.class, null).postActionEvent();
        assertEquals(List.of("xrangemin"), changed);
        // abc cannot be parsed, so intValue throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> query.intValue("xrangemin"));

        // FormatEditor empties its queries and adds the same names again for the next plot.
        query.removeAll();
        // After removeAll the name is unknown, which stringValue reports with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> query.stringValue("xrangemin"));
        query.addLine("xrangemin", "Minimum", "2");
        assertEquals(2, query.intValue("xrangemin"));
    }
}
