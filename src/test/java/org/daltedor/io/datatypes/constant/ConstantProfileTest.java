package org.daltedor.io.datatypes.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.gui.ConstantDialog;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Job 20: "Add Constant Line..." in a 2D plot's popup asks for a value and plots it as a
 * constant profile.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConstantProfileTest
{
    private static <T extends Component> T find(Container c, Class<T> type, String text)
    {
        for (Component x : c.getComponents())
        {
            if (type.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText())))
            {return type.cast(x);}
            if (x instanceof Container)
            {
                T found = find((Container) x, type, text);
                if (found != null)
                {return found;}
            }
        }
        return null;
    }

    @Test
    void addConstantLineFromPlotPopup() throws Exception
    {
        final List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = new JavapenoPanel(null)
        {
            @Override
            public void read(String line)
            {
                commands.add(line.trim());
                super.read(line);
            }
        };
        AbstractButton add = find(panel.getPlot().getSelectionPopup(), AbstractButton.class, "Add Constant Line...");
        SwingUtilities.invokeLater(add::doClick);

        ConstantDialog dialog = null;
        for (int x = 0; x < 100 && dialog == null; x++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
            {
                if (w instanceof ConstantDialog && w.isShowing())
                {dialog = (ConstantDialog) w;}
            }
        }
        final ConstantDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextField.class, null).setText("2.5");
            find(d, AbstractButton.class, "OK").doClick();
        });
        for (int x = 0; x < 50 && panel.getProfileListSize() == 0; x++)
        {Thread.sleep(100);}

        assertTrue(panel.getProfileAt(0) instanceof ConstantProfile);
        assertEquals(2.5, ((ConstantProfile) panel.getProfileAt(0)).getValue());
        assertTrue(commands.contains("consty: 2.5"), commands.toString());
    }
}
