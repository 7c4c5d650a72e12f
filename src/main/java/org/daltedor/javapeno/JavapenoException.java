/*
 * A checked exception that can report itself in a modal error dialog, using its message as the
 * text and the caller's string as the title. The dialog offers OK and Show Stack Trace; choosing
 * the latter prints this exception's trace into a string and shows it in a second dialog. The
 * dialog's parent is the applet's selected plot when an applet is given, and the window manager's
 * selected window otherwise.
 */
package org.daltedor.javapeno;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;

public class JavapenoException extends Exception {

    public JavapenoException(String s) {
        super(s);
    }

    public JavapenoException() {
        super();
    }

    public void displayMessage(JpenoApplet ja, String s) {
        try {
            if (ja == null) {
                WindowManager wm = WindowManager.getWindowManager();
                Object[] options = { "OK", "Show Stack Trace" };
                // showOptionDialog returns the index of the chosen button. Index 1, Show Stack
                // Trace, equals JOptionPane.NO_OPTION, while OK (0) or closing the dialog (-1)
                // skips the trace.
                if (JOptionPane.showOptionDialog(wm.getSelectedWindow(),
                        this.getMessage(), s, JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
                    // The trace is written through a PrintWriter into a StringWriter so the whole
                    // trace can be shown as one string.
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    this.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();
                    JOptionPane.showMessageDialog(null, error.toString(),
                            "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                Object[] options = { "OK", "Show Stack Trace" };
                if (JOptionPane.showOptionDialog(ja.getSelectedJPlot(),
                        this.getMessage(), s, JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    this.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();
                    JOptionPane.showMessageDialog(null, error.toString(),
                            "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (JavapenoException je) {
            Object[] options = { "OK", "Show Stack Trace" };
            if (JOptionPane.showOptionDialog(null, this.getMessage(), s,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    options, options[0]) == JOptionPane.NO_OPTION) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                this.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(),
                        "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

}
