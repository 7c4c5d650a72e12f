/*
 * Shows read-only text in its own AWT window, with a Close button in a panel below it.
 * Construction builds and displays the window at once. Either the button or the window's close
 * control disposes it.
 */
package ptolemy.plot;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//////////////////////////////////////////////////////////////////////////
//// Message
/**
   A class for messages with close buttons.

   @see java.awt.Frame
*/
public class Message extends Frame {
    public Message (String msg) {
        // The defaults are 12 rows, 40 columns, no scrollbars and the frame's own colors.
        this (msg, null, null, 12, 40, TextArea.SCROLLBARS_NONE);
    }

    public Message (String msg,
		    Color background,
		    Color foreground,
		    int rows,
		    int columns,
		    int scrollbars) {
	// A null color leaves the frame's default in place.
	if (background != null) {
	    setBackground(background);
	}
	if (foreground != null) {
	    setForeground(foreground);
	}
        _txtarea = new TextArea(msg, rows, columns, scrollbars);
	_txtarea.setEditable(false);

	this.add("Center", _txtarea);

	Button button = new Button("Close");
	Panel panel = new Panel();

	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    Message.this.dispose();
		}
	    });

	panel.add(button);
	this.add("South", panel);

        this.addWindowListener (new WindowAdapter() {
            @Override
            public void windowClosing (WindowEvent e) {
                Message.this.dispose();
            }
        }
        );
	// Pack sizes the window from the added text area and button panel, so it must run after both
	// are added and before the window is shown.
	this.pack();
	this.setVisible(true);
    }

    private transient TextArea _txtarea;
}
