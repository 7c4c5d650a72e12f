/*
 * Keeps one shared registry of the application's top-level frames and coordinates where they go,
 * which one is selected, the menus and the floating dialogs. When createEnvironment runs outside
 * applet mode, frameList holds the title bar at index 0 and the reaction browser at index 1, with
 * plot and table windows from index 2 on; most loops, counts and menu indices depend on that
 * layout. Plot windows come in through the addSecondaryWindow, addTable and addDefault*Window
 * methods, which attach close and focus listeners so that closeWindow and windowGainedFocusEvent
 * keep frameList, windowSelected and the dialogs in step. A focus change runs hideRestoreDialogs
 * and then updateDialogs, and almost every structural change ends with handleMenuNeeds, which
 * rebuilds the Window menu from frameList. Reaction-browser clicks open the dataset options
 * dialog, whose controls change the selected DataFile's naming mode and then call refreshAll.
 */
package org.daltedor.javapeno.gui.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltedor.io.FileHandler;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralDataFile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.io.datatypes.centrm.crosssection.CentrmCrossSectionDataFile;
import org.daltedor.io.datatypes.centrm.fluxtab1.CentrmFluxTab1DataFile;
import org.daltedor.io.datatypes.coverx.CoverxDataFile;
import org.daltedor.io.datatypes.j3d.Generic3DDataFile;
import org.daltedor.io.datatypes.kmart.KmartDataFile;
import org.daltedor.io.datatypes.plotopus.PlotopusDataFile;
import org.daltedor.io.datatypes.plt.GenericDataFile;
import org.daltedor.io.datatypes.sensitivity.SenDataFile;
import org.daltedor.io.datatypes.smores.SmoresDataFile;
import org.daltedor.io.datatypes.xsdrn.XsdrnDataFile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.FontPicker;
import org.daltedor.javapeno.gui.FormatEditor;
import org.daltedor.javapeno.gui.PlotItem;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.jpProgress;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * Management and control of Javapeno JFrames Keeps track of all JFrames in the
 * current Javapeno instance. Provides various methods for interaction with
 * these JFrames. Due to the nature of the dialog handling, you must add the
 * JFrame through a WindowManager method. THIS CLASS SHOULD BE USED EVERYWHERE!!!
 * This class is a singleton.
 */
public class WindowManager {
	
	/**
	 * All JFrames managed by the WindowManager are stored here
	 */
	private ArrayList<JFrame> frameList = new ArrayList<JFrame>();
	
	/**
	 * The currently selected JFrame is set to this variable
	 */
	JFrame windowSelected;
	
	/**
	 * The Titlebar of this Javapeno instance
	 */
	private MainWindow titleBar;
	
	/**
	 * The Reaction Browser for this Javapeno instance
	 */
	private SWScrollTabWindow rxnList;
	
	/**
	 * The bounds of the Reaction Browser for reference
	 */
	private Rectangle initialRXNListBounds;
	
	/**
	 * The bounds of the Titlebar
	 */
	private Rectangle initialTitleBarBounds;
	
	/**
	 * The bounds where plots can be placed without intersecting with the 
	 * Titlebar or the Reaction Browser
	 */
	private Rectangle workingBounds;
	
	/**
	 * Resets after the offset has been run through.
	 * Moves down the screen
	 */
	private int colCount = 0;
	
	/**
	 * Resets to 0 after colCount has been incremented.
	 * Moves diagonally across the screen
	 */
	private int colOffset = 0;
	
	/**
	 * Resets to 0 after colCount has been incremented.
	 * Moves diagonally across the screen
	 */
	private int rowOffset = 0;
	
	/**
	 * Default window location
	 */
	private final Point WM_DEFAULT_LOCATION = new Point(25,25);
	
	private int xOffset = 0;
	
	/**
	 * A preloaded FileHandler
	 */
	private FileHandler fhandler;
	
	/**
	 * The Dataset Options Dialog, shows when the Reaction Browser is double clicked
	 */
	private JDialog datasetOptions;
	
	/**
	 * The Legend Editor Dialog
	 */
	private JDialog editLegend;
	
	/**
	 * The only instance of WindowManager through the singleton design pattern
	 */
	private static WindowManager ref;
	
	/**
	 * The FormatEditor Dialog, used to edit colors and borders
	 */
	private FormatEditor fe;
	
	/**
	 * The Font Picker used in Javapeno
	 */
	private FontPicker fp;
	
	/**
	 * Whether or not this Javapeno instance is being run on a Mac
	 */
	private boolean isMac;
	
	/**
	 * The Javapeno Menu Bar
	 */
	private JMenuBar menuBar;
	
	/**
	 * Screen fractions used to size default windows; addDefault2DWindow and addTable scale the
	 * full screen size, so a 1920x1080 screen gives a 1152x648 window, while cascade scales
	 * workingBounds with the same fractions instead.
	 */
	private final double percentHeight3d = 0.6;
	private final double percentWidth3d = 0.6;
	private final double percentHeight2d = 0.6;
	private final double percentWidth2d = 0.6;
	
	/**
	 * Number of fixed items at the top of the Window menu; handleMenuNeeds removes every menu
	 * component at or after this index before adding one item per frame, so while it stays 0 the
	 * whole menu is rebuilt from frameList alone.
	 */
	private int originalNumOfWinMenuItems;
	
	/**
	 * Stored and returned only; nothing in this class reads it to change rendering.
	 */
	private boolean fastRendering;
	
	/**
	 * Kept here so that cleanUp can close it when the title bar is closed.
	 */
	private ServerSocket serverSocket;
	
	private jpProgress jprog;
	
	/**
	 * Fallback that getSelectedJPlot returns for a SecondaryWindow whose content pane holds no
	 * JPlot child.
	 */
	private JPlot oldSelectedJPlot;
	
	/**
	 * Sets up the initialization of the WindowManager
	 */
	private WindowManager() {}
	
	/**
	 * Returns the only instance of WindowManager
	 * @return The only instance of WindowManager
	 */
	public static synchronized WindowManager getWindowManager() {
		// The lazy creation sits inside a static synchronized method, so two threads making the
		// first call at once still get the same instance.
		if(ref == null) {
			ref = new WindowManager();
		}
		return ref;
	}
	
	/**
	 * Disallows cloning of WindowManager
	 * @return Always throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Initializes this instance of WindowManager
	 */
	public void createEnvironment() {
		// In applet mode nothing is built, so titleBar, rxnList and workingBounds stay null and
		// the methods that use them directly cannot be called in that mode.
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
		if(!jos.isApplet()) {
			//set up basic environment
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Heavyweight popups are real native windows, so menus opened from the thin title bar
			// can extend over the plot frames below it instead of being clipped to the title bar's
			// own area.
			JPopupMenu.setDefaultLightWeightPopupEnabled(false);//effects z order also
			titleBar = new MainWindow("Javapeno", frameList.size());//titleBar is 0 in the framelist
			titleBar.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			titleBar.pack();
			// Full screen width but only the packed height, which makes the title bar a strip
			// across the top of the screen.
			titleBar.setSize(dim.width, titleBar.getHeight());
			frameList.add(titleBar); //add it to the list
			//listeners for the title bar
			titleBar.addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosed(WindowEvent e) {
					if(titleBar != null) {
						cleanUp();
						System.exit(0);
					}
				}
				@Override
				public void windowClosing(WindowEvent e) {
					if(titleBar != null) {
						cleanUp();
						titleBar = null;
						System.exit(0);
					}
				}
			});
			
			titleBar.addWindowListener(new WindowAdapter() {
				@Override
				public void windowIconified(WindowEvent e) {
					// Iconifying the title bar iconifies every other managed frame from index 1
					// up, and deiconifying sets them all back to NORMAL; both loops run on a new
					// thread rather than inside the event handler.
					if(((JFrame)e.getComponent()).getExtendedState() == JFrame.ICONIFIED) {
						Runnable r = new Runnable() {
							public void run() {
								for(int x=1;x<frameList.size();x++) {
									frameList.get(x).setExtendedState(JFrame.ICONIFIED);
								}
							}
						};
						Thread t = new Thread(r);
						t.start();
					}
				}
				@Override
				public void windowDeiconified(WindowEvent e) {
					Runnable r = new Runnable() {
						public void run() {
							for(int x=1;x<frameList.size();x++) {
								frameList.get(x).setExtendedState(JFrame.NORMAL);
							}
						}
					};
					Thread t = new Thread(r);
					t.start();
				}
			});
	
			titleBar.setVisible(true);
			//setup reaction list
			rxnList = new SWScrollTabWindow("Reaction List", frameList.size());
			rxnList.pack();
			rxnList.setSize(200, (int)(dim.getHeight() - titleBar.getHeight()));
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
			rxnList.setLocation(
					(int)(dim.getWidth() - rxnList.getWidth()) - insets.right, titleBar.getHeight() + insets.top);
			// A double click on the tabs opens or refreshes the dataset options dialog, and
			// switching tabs refreshes it, so its title field always shows the file of the
			// selected tab.
			rxnList.getReactionList().getTabbedPane().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					TabbedMouseClicked(evt);
				}
			});
			
			rxnList.getReactionList().getTabbedPane().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateDataSetOptions();
				}
			});
			
			// Recorded so setNextLocation and cascade can keep new plot windows off the browser;
			// computeWorkingBounds records it again after moving the browser.
			initialRXNListBounds = rxnList.getBounds();
			frameList.add(rxnList); //now add it to the frame list
			handleMenuNeeds();
			// computeWorkingBounds reads both the title bar and the browser geometry, so it runs
			// only after both frames are sized and in frameList.
			computeWorkingBounds();
		}
	}
	
	/**
	 * Removes a JFrame from the internal list
	 * @param frame The JFrame to remove
	 */
	public void removeFrame(JFrame frame) {
		// Comparison is by identity, and the method returns at once after remove, so the for-each
		// iterator is never advanced after the list changes, which would otherwise throw
		// ConcurrentModificationException; only the first match is removed.
		for(JFrame jf : frameList) {
			if(jf == frame) {
				frameList.remove(jf);
				handleMenuNeeds();
				return;
			}
		}
	}
	
	/**
	 * Checks if the JFrame is stored in the WindowManager
	 * @param frame The frame to hunt for
	 * @return True if the frame is found, false otherwise
	 */
	public boolean containsFrame(JFrame frame) {
		// Identity comparison, not equals, so only the very same frame object counts as managed.
		for(JFrame jf : frameList) {
			if(frame == jf) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the menu bar of the title bar.
	 * @param mb The menu bar to be set
	 */
	public void setMenuBar(JMenuBar mb) {
		menuBar = mb;
		// Attaches the bar to the title bar, so createEnvironment must have built it first; the
		// menus are then brought in line with the current frames.
		titleBar.setJMenuBar(menuBar);
		handleMenuNeeds();
	}
	
	/**
	 * Accessor for the title bar
	 * @return Returns a pointer to the title bar
	 */
	public JFrame getTitleBar() {
		// Relies on the title bar occupying index 0 of frameList, as createEnvironment arranges,
		// rather than on the titleBar field.
		return frameList.get(0);
	}
	
	/**
	 * Resizes the TitleBar and SWScrollTabWindow
	 * to the current screen size
	 */
	public void fixSizes() {
		// Refits both fixed frames to the current screen size, leaving 30 pixels under the
		// browser; with a 1080 pixel screen and the browser at y 60, its height becomes 990.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		titleBar.setSize((int)dim.getWidth(), titleBar.getHeight());
		rxnList.setSize(rxnList.getWidth(), (int)dim.getHeight() - rxnList.getY() - 30);
		rxnList.setLocation((int)(dim.getWidth() - rxnList.getWidth()), titleBar.getHeight());
	}
	
	/**
	 * Adds a reaction list (tab) to the SWScrollTable
	 * @param df The datafile to make a tab from
	 * @param showRxnList Whether or not to show the rxnList right after adding the reaction
	 */
	public void addReactionList(final DataFile df, final boolean showRxnList) {
		// The tab is built on a separate thread and this method does not wait for it:
		// handleMenuNeeds and the cursor resets run straight after start(). The browser is only
		// made visible when it was hidden and showRxnList is true.
		if(rxnList != null) {
			rxnList.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Runnable r = new Runnable() {
				public void run() {
					rxnList.getReactionList().addTab(df, null);
					if(!rxnList.isVisible()) {
						rxnList.setVisible(showRxnList);
					}
				}
			};
			Thread t = new Thread(r);
			t.start();
			handleMenuNeeds();
			rxnList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			titleBar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			// Errors throughout this class use the same two-button dialog; only choosing "Show
			// Stack Trace", which is option 1, prints the exception's trace into a string and
			// shows it in a second dialog.
			JavapenoException e = new JavapenoException("Error! Reaction List not initialized");
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in addReactionList \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Adds a secondary window to the WindowManager with no associated JPlot
	 * @param title The title of the new window
	 */
	public void addSecondaryWindow(String title) {
		// The frame index given to the window is its position in frameList at the moment it is
		// appended. The resize listener refits whichever plot is selected when the event fires,
		// not necessarily this window's, and ignores JavapenoException.
		SecondaryWindow sw = new SecondaryWindow(title, frameList.size());
		addWindowListeners(sw);
		addComponentListeners(sw);
		frameList.add(sw);
		setSelectedWindow(sw);
		sw.requestFocus();
		getSelectedWindow().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				try {
					getSelectedJPlot().fixSize();
				} catch(JavapenoException je) {
					//do nothing
				} 
			}
		});
	}
	
	/**
	 * Adds a secondary window to the WindowManager
	 * @param title The title of the new window
	 * @param p The JPlot (not added to the window)
	 */
	public void addSecondaryWindow(String title, JPlot p) {
		SecondaryWindow sw = new SecondaryWindow(title, frameList.size());
		addWindowListeners(sw);
		addComponentListeners(sw);
		frameList.add(sw);
		setSelectedWindow(sw);
		sw.requestFocus();
		getSelectedWindow().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				try {
					getSelectedJPlot().fixSize();
				} catch(JavapenoException je) {
					//do nothing
				} 
			}
		});
	}
	
	/**
	 * Adds a secondary window to the WindowManager
	 * @param p The JPlot for this new window
	 */
	public void addSecondaryWindow(JPlot p) {
		// The previously selected plot is read before setSelectedWindow changes the selection,
		// because hideRestoreDialogs needs both the old and the new plot to decide which dialogs
		// to hide or restore.
		SecondaryWindow sw = new SecondaryWindow(frameList.size());
		sw.add(p);
		addWindowListeners(sw);
		addComponentListeners(sw);
		frameList.add(sw);
		JPlot oldPlot = null;
		try {
			oldPlot = getSelectedJPlot();
		} catch(JavapenoException e) {
			oldPlot = null;
		}
		setSelectedWindow(sw);
		hideRestoreDialogs(oldPlot);
		sw.requestFocus();
		getSelectedWindow().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				try {
					getSelectedJPlot().fixSize();
				} catch(JavapenoException je) {
					//do nothing
				} 
			}
		});
	}
	
	/**
	 * Adds a JFrame to the WindowManager
	 * @param frame The JFrame to add to the internal list
	 */
	public void addFrameToList(JFrame frame) {
		// No close or focus listeners are attached here, so closing such a frame does not reach
		// closeWindow; removeFrame must be called to take it out of the list.
		frameList.add(frame);
		handleMenuNeeds();
	}
	
	/**
	 * Adds a Table to the WindowManager
	 * @param tc The table to be added
	 */
	public void addTable(TableCreator tc) {
		// Read before the selection changes, for the same old-to-new comparison in
		// hideRestoreDialogs that the plot windows use.
		JPlot oldPlot;
		try {
			oldPlot = getSelectedJPlot();
		} catch(JavapenoException e) {
			oldPlot = null;
		}
		// The table title comes from the currently selected window, so a window must be selected
		// when this is called.
		JFrame frame = new JFrame(getSelectedWindow().getTitle() + " table");
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		frame.add(tc);
		frame.setSize((int)(dim.width * percentWidth2d), (int)(dim.getHeight() * percentHeight2d));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSelectedWindow(frame);
		// Appended before setNextLocation runs, since placement without a browser uses
		// frameList.size() to pick the row.
		frameList.add(frame);
		setNextLocation(frame);
		handleMenuNeeds();
		hideRestoreDialogs(oldPlot);
		frame.setVisible(true);
		addWindowListeners(frame);
	}
	
	/**
	 * Retrieves the last instance of the JPlot hierarchy from a JFrame.
	 * @param frame The JFrame to get the JPlot
	 * @return The last JPlot in the frame
	 */
	private JPlot getJPlotFromJFrame(JFrame frame) {
		// Scans only the direct children of the content pane; when several are JPlots the last one
		// wins, and null comes back when there are none.
		JPlot jpp = null;
		Component[] children = frame.getContentPane().getComponents();
		for(int x=0;x<children.length;x++) {
			if(children[x] instanceof JPlot) {
				jpp = (JPlot)children[x];
			}
		}
		return jpp;
	}
	
	/**
	 * This takes care of all cleanup necessary to close a JFrame.
	 * This method disposes the JFrame.
	 */
	private void closeWindow(JFrame source) {
		// Both windowClosing and windowClosed call this, and dispose itself fires windowClosed, so
		// the contains check turns the repeat call into a no-op apart from the menu refresh. A 2D
		// plot's profile editor is disposed before its frame.
		if(frameList.contains(source)) {
			frameList.remove(source);
			JPlot jpp = getJPlotFromJFrame(source);
			if(jpp instanceof JavapenoPanel) {
				((JavapenoPanel)jpp).disposeProfileEditor();
			}
			source.dispose();
			source = null;
			// When only the title bar and browser are left, the selection is cleared and every
			// managed dialog is disposed; otherwise the last frame in the list becomes the
			// selected one and is asked for focus.
			if(frameList.size() <= 2) {
				if(windowSelected != null) {
					windowSelected.dispose();
				}
				setSelectedWindow(null);
				disposeDialogs();
			} else {
				setSelectedWindow(frameList.get(frameList.size() - 1));
				getSelectedWindow().requestFocus();
			}
		}
		handleMenuNeeds();
	}
	
	/**
	 * Adds a secondary window to the WindowManager
	 * @param title The title of the new window
	 * @param p The JPlot for this new window
	 * @param width Width of the new window
	 * @param height Height of the new window
	 */
	public void addSecondaryWindow(String title, JPlot p, int width, int height) {
		// Unlike the other overloads, this one sizes and shows the frame right away; its location
		// is left to the caller.
		SecondaryWindow sw = new SecondaryWindow(title, frameList.size());
		addWindowListeners(sw);
		addComponentListeners(sw);
		frameList.add(sw);
		sw.add(p);
		sw.setSize(width, height);
		sw.setVisible(true);
		setSelectedWindow(sw);
		sw.requestFocus();
		getSelectedWindow().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				try {
					getSelectedJPlot().fixSize();
				} catch(JavapenoException je) {
					//do nothing
				} 
			}
		});
		handleMenuNeeds();
	}
	
	/**
	 * Returns the last JFrame added to the internal list
	 * @return The last JFrame added to the internal frame list
	 */
	public JFrame getLastWindow() {
		// The most recently appended frame, which the addDefault*Window methods rely on right
		// after addSecondaryWindow; throws when the list is empty.
		return frameList.get(frameList.size() - 1);
	}
	
	/**
	 * Places the frame diagonally from the last location
	 * @param frame The frame to search for the next location
	 */
	public void setNextLocation(JFrame frame) {
		// Places frames in steps of 100 pixels down and right, using rowOffset, colOffset and
		// colCount kept between calls; with a browser, y is workingBounds.y + 100*colOffset and x
		// is 100*(rowOffset+colCount). With workingBounds.y 60, both offsets 2 and colCount 0, the
		// frame goes to (200, 260).
		int height = frame.getHeight();
		frame.getWidth();
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height; 
		boolean done = false;
		short watchDog = 0;
		int x = getWorkingBounds().x;
		int y = getWorkingBounds().y;
		// At most three passes run: watchDog starts at 0, an off-screen retry raises it to 1 and a
		// browser-overlap retry adds 2, so each kind of retry can happen at most once and later
		// failures are accepted as they are.
		while(!done) {
			if(rxnList != null) {
				y = getWorkingBounds().y + 100 * colOffset;
				x = 100 * (rowOffset + colCount);
				done = true;
			} else {
				x = getWorkingBounds().x + 100 * (rowOffset + colCount);
				// Without a browser, rows follow the frame count instead; with five frames in the
				// list, y is 400.
				y = 100 * (frameList.size() - 1);
				done = true;
			}
			rowOffset++;
			colOffset++;
			// Example: screen height 1080, frame height 648, workingBounds.y 60; colOffset 4 gives
			// y 460 and a bottom of 1108, so colCount becomes 1, the offsets reset and the retry
			// places the frame at (100, 60).
			if((y + height) > screenHeight) {
				//we went off the screen
				//reset all the stuff and try again, if we try more then once then give up!
				if(watchDog < 1) {
					colCount++;
					done = false;
					watchDog++;
					rowOffset = 0;
					colOffset = 0;
				} else {
					done = true;
				}
			}
			// The frame is moved inside the loop because the overlap test below reads
			// frame.getBounds().
			frame.setLocation(x, y);
			if(rxnList != null) {
				// On overlap with the browser the column counter goes back to 0 and the offsets
				// reset for one more try; if that try still overlaps, the position is kept and the
				// offsets are reset for the next window.
				if(frame.getBounds().intersects(initialRXNListBounds)) {
					//we intersected the reaction list, reset and try again but only once
					if(watchDog < 2) {
						colCount = 0;
						done = false;
						watchDog+=2;
						rowOffset = 0;
						colOffset = 0;
					} else {
						done = true;
						rowOffset = 0;
						colOffset = 0;
					}
				}
			}
		}
		frame.setLocation(x,y);
	}
	
	/**
	 * Returns the currently selected JFrame. No instance of 
	 * JPlot will be returned!
	 * @return The selected JFrame
	 */
	public synchronized JFrame getSelectedWindow() {
	    // Synchronized together with setSelectedWindow, so readers on other threads see the latest
	    // selection.
	    return windowSelected;
	}
	
	/**
	 * Returns the currently selected JPlot.
	 * @return The currently selected JPlot
	 * @throws JavapenoException
	 */
	public JPlot getSelectedJPlot() throws JavapenoException {
		// SplitWindow is tested first, so a split window answers through its own selected-plot
		// lookup; a SecondaryWindow yields its first JPlot child. Any other frame, such as a table
		// frame from addTable, or no selection at all, gives null rather than an exception.
		if(getSelectedWindow() != null) {
			if(getSelectedWindow() instanceof SplitWindow) {
				return ((SplitWindow)getSelectedWindow()).getSelectedJPlot();
			} else if(getSelectedWindow() instanceof SecondaryWindow) {
				Component[] children = getSelectedWindow().getContentPane().getComponents();
				for(int x=0;x<children.length;x++) {
					if(children[x] instanceof JPlot) {
						return (JPlot)children[x];
					}
				}
				return oldSelectedJPlot;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Listener code that controls the reaction browser.
	 * @param evt The MouseEvent to handle
	 */
	private void TabbedMouseClicked(MouseEvent evt) {
		// A double click only refreshes an existing dialog when the browser holds at least one
		// tab; otherwise a new dialog is built, and the field then points to the new one.
		if(evt.getClickCount() == 2) {
			if(datasetOptions != null && rxnList != null && frameList.size() >= 2 &&
					rxnList.getReactionList().getTabbedPane().getTabCount() > 0) {
				updateDataSetOptions();
			} else {
				createDataSetOptionsDialog();
			}
		}
	}
	
	/**
	 * Creates and shows the DataSet options dialog.
	 */
	private void createDataSetOptionsDialog() {
		// Builds a non-modal dialog owned by the title bar, seeded with the selected file's title
		// in a 30-column field; the icon and the title panel fill the first grid row, since
		// REMAINDER ends that row, and the four buttons share the second row.
		if(rxnList != null) {
			try {
				DataFile selectedFile = rxnList.getReactionList().getSelectedDataFile();
				int titleLength = 30;
			        datasetOptions = new JDialog(titleBar, "Dataset Options", false);
			        datasetOptions.setResizable(false);
			    
			        JButton useFileNameButton = new JButton("Use File Name");
			        JButton useFileTitleButton = new JButton("Use File Title");
			        JButton removeDataFileButton = new JButton("Remove Datafile");
			        JButton refreshDataFileButton = new JButton("Refresh Datafile");
			        JButton[] buttons = {useFileNameButton, useFileTitleButton, refreshDataFileButton, removeDataFileButton};
			        JLabel label = new JLabel("Dataset Title:");
			        
			        // The field lives inside titlePanel, one level below the content pane, which
			        // is where titleKeyPressed and updateDataSetOptions look for it.
			        JTextField title = new JTextField(selectedFile.getTitle(), titleLength);
			        
			        Object[] obj = {label, title};
			    
			        title.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						titleKeyPressed(e);
					}		    	
			        });
			       
			        useFileNameButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    useFileNameButtonAction();
					}
			        });
			        
			        useFileTitleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    useFileTitleButtonAction();
					}
			        });
			        
			        refreshDataFileButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    refreshDataFile();
					}
			        });
			   
			        removeDataFileButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    removeDataFileButtonAction();
					}
			        });
			        
			        JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
			        JPanel titlePanel = new JPanel(new BorderLayout());
			        titlePanel.add(label, BorderLayout.NORTH);
			        titlePanel.add(title, BorderLayout.CENTER);
			        
			        GridBagConstraints con = new GridBagConstraints();
			        GridBagLayout gb = new GridBagLayout();
			        datasetOptions.setLayout(gb);
			        Insets in = new Insets(5,2,2,0);
			        con.insets = in;
			        con.gridwidth = 1;
			        gb.setConstraints(icon, con);
			        datasetOptions.add(icon);
			        con.gridwidth = GridBagConstraints.REMAINDER;
			        gb.setConstraints(titlePanel, con);
			        datasetOptions.add(titlePanel);
			        con.gridwidth = 1;
			        con.gridwidth = 1;
			        gb.setConstraints(useFileNameButton, con);
			        datasetOptions.add(useFileNameButton);
			        con.gridwidth = 1;
			        gb.setConstraints(useFileTitleButton, con);
			        datasetOptions.add(useFileTitleButton);
			        con.gridwidth = 1;
			        gb.setConstraints(refreshDataFileButton, con);
			        datasetOptions.add(refreshDataFileButton);
			        con.gridwidth = GridBagConstraints.REMAINDER;
			        gb.setConstraints(removeDataFileButton, con);
			        datasetOptions.add(removeDataFileButton);
			        
				datasetOptions.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				if(rxnList != null) {
					// This location is replaced by the centring below, which needs the size that
					// pack gives.
					datasetOptions.setLocation(rxnList.getX() - 50, rxnList.getY() - 50);
				} else {
					datasetOptions.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width-50, Toolkit.getDefaultToolkit().getScreenSize().height-50);
				}
			        datasetOptions.pack();
			        datasetOptions.setResizable(false);
			        // Both close events clear the field so that the next double click builds a new
			        // dialog; the null check keeps the second event from disposing it again.
			        datasetOptions.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						if(datasetOptions != null) {
							datasetOptions.setVisible(false);
							datasetOptions.dispose();
							datasetOptions = null;
						}
					}	    
					@Override
					public void windowClosed(WindowEvent e) {
						if(datasetOptions != null) {
							datasetOptions.setVisible(false);
							datasetOptions.dispose();
							datasetOptions = null;
						}
					}
			        });
			      
			        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			        // Centred on the screen: a 500x120 dialog on a 1920x1080 screen goes to (710,
			        // 480).
			        datasetOptions.setLocation((int)(dim.getWidth() - datasetOptions.getWidth()) / 2, (int)(dim.getHeight() - datasetOptions.getHeight()) / 2);
				datasetOptions.setVisible(true);
			} catch(JavapenoException e) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error Creating Dataset Options Dialog \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Listener code for the Use File Name Button action in
	 * the Dataset Options Dialog.
	 */
	private void useFileNameButtonAction() {
		// The two naming flags are set as a pair so only one mode is active; refreshAll then
		// rewrites the tab title and the plot legends from the new mode.
		if(datasetOptions != null && rxnList != null && rxnList.getReactionList().getTabbedPane().getTabCount() > 0) {
			try {
				DataFile selectedFile = rxnList.getReactionList().getSelectedDataFile();
				selectedFile.setUseFileName(true);
				selectedFile.setUseFileTitle(false);
				refreshAll();
			} catch(JavapenoException e) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error setting use Filename \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Listener code for the Use File Title Button action in
	 * the Dataset Options Dialog.
	 */
	private void useFileTitleButtonAction() {
		if(datasetOptions != null && rxnList != null && rxnList.getReactionList().getTabbedPane().getTabCount() > 0) {
			try {
				DataFile selectedFile = rxnList.getReactionList().getSelectedDataFile();
				selectedFile.setUseFileName(false);
				selectedFile.setUseFileTitle(true);
				refreshAll();
			} catch(JavapenoException e) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error setting use FileTitle \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Removes the datafile from the Reaction Browser
	 */
	private void removeDataFileButtonAction() {
		// Removes the selected tab; when none are left the dialog is disposed, which fires its
		// windowClosed listener and clears the field, and the browser is hidden. Otherwise the
		// dialog shows the newly selected file.
		rxnList.getReactionList().remove(rxnList.getReactionList().getTabbedPane().getSelectedIndex());
		if(rxnList.getReactionList().getTabbedPane().getTabCount() == 0) {
			datasetOptions.dispose();
		    	rxnList.setVisible(false);
		} else {
			updateDataSetOptions();
		}
	}
	
	/**
	 * Refreshes all plots that belong to this instance
	 */
	public void refreshAll() {
		try {
			// The selected tab's title is read back from the DataFile so it follows the current
			// naming mode; the loop then starts at index 2 to skip the two fixed frames and
			// refreshes each 2D plot's legend.
			if(rxnList.getReactionList().getTabbedPane() != null && rxnList.getReactionList().getTabbedPane().getSelectedIndex() >= 0) {
				rxnList.getReactionList().getTabbedPane().setTitleAt(rxnList.getReactionList().getTabbedPane().getSelectedIndex(), rxnList.getReactionList().getSelectedDataFile().getTitle());
			}
			updateDataSetOptions();
			for(int x=2;x<frameList.size();x++) {
				if(frameList.get(x) instanceof SecondaryWindow) {
					JPlot jp = getJPlotFromJFrame(frameList.get(x));
					if(jp != null) {
						if(jp instanceof JavapenoPanel) {
							((JavapenoPanel)jp).refreshLegend();
						}
					}
				}
			}
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error refreshing selected tabbed title \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		for(int i=2;i<frameList.size()-2;i++) {
			if(frameList.get(i) instanceof SecondaryWindow) {
				if(frameList.get(i).getComponentCount() >= 1) {
					if(frameList.get(i).getComponent(0) instanceof JPlot) {
						((JPlot)frameList.get(i).getComponent(0)).refreshLegend();
					}
				}
			}
		}
	}
	
	/**
	 * Listens for a keyPressed event on the Dataset title textfield.
	 * @param e The KeyEvent to handle
	 */
	private void titleKeyPressed(KeyEvent e) {
		// Only Enter applies the text; the field is found by searching the content pane and one
		// level into each JPanel, since it sits inside a panel.
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			if(datasetOptions != null && rxnList != null) {
				boolean found = false;
				JTextField title = new JTextField();
				Component[] siblings = datasetOptions.getContentPane().getComponents();
				for(int x=0;x<siblings.length && !found;x++) {
					if(siblings[x] instanceof JTextField) {
						title = (JTextField)siblings[x];
						found = true;
					}
					if(siblings[x] instanceof JPanel) {
						Component[] childs = ((JPanel)siblings[x]).getComponents();
						for(int y=0;y<childs.length && !found;y++) {
							if(childs[y] instanceof JTextField) {
								title = (JTextField)childs[y];
								found = true;
							}
						}
					}
				}
				if(found) {
					try {
						DataFile selectedFile = rxnList.getReactionList().getSelectedDataFile();
						// The typed title is stored and both naming flags are cleared, which is
						// what makes the user title the one shown.
						selectedFile.setUserSetTitle(title.getText());
						selectedFile.setUseFileTitle(false);
						selectedFile.setUseFileName(false);
						refreshAll();
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error setting Dataset Title \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				} else {
					JavapenoException je = new JavapenoException("JTextfield not found");
					Object[] options = {"OK", "Show Stack Trace"};
					if(JOptionPane.showOptionDialog(null, "Error setting Dataset Title \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
						StringWriter stringWriter = new StringWriter();
						PrintWriter printWriter = new PrintWriter(stringWriter);
						je.printStackTrace(printWriter);
						StringBuffer error = stringWriter.getBuffer();
						JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		}
	}
	
	/**
	 * Updates the Dataset Options dialog with data from the Reaction Browser
	 */
	private void updateDataSetOptions() {
		// Runs on every tab change but does nothing unless the dialog exists and the browser has
		// tabs; it then copies the selected file's title into the dialog's field using the same
		// search as titleKeyPressed.
		if(datasetOptions != null && rxnList != null && frameList.size() >= 2 &&
				rxnList.getReactionList().getTabbedPane().getTabCount() > 0) {
			boolean found = false;
			JTextField title = new JTextField();
			Component[] siblings = datasetOptions.getContentPane().getComponents();
			for(int x=0;x<siblings.length && !found;x++) {
				if(siblings[x] instanceof JTextField) {
					title = (JTextField)siblings[x];
					found = true;
				}
				if(siblings[x] instanceof JPanel) {
					Component[] childs = ((JPanel)siblings[x]).getComponents();
					for(int y=0;y<childs.length && !found;y++) {
						if(childs[y] instanceof JTextField) {
							title = (JTextField)childs[y];
							found = true;
						}
					}
				}
			}
			if(found) {
				try {
					if(rxnList.getReactionList().getSelectedDataFile() != null) {
						title.setText(rxnList.getReactionList().getSelectedDataFile().getTitle());
					}
				} catch(JavapenoException e) {
					Object[] options = {"OK", "Show Stack Trace"};
					if(JOptionPane.showOptionDialog(null, "Error updating DatasetOptions Dialog \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
						StringWriter stringWriter = new StringWriter();
						PrintWriter printWriter = new PrintWriter(stringWriter);
						e.printStackTrace(printWriter);
						StringBuffer error = stringWriter.getBuffer();
						JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} else {
				JavapenoException e = new JavapenoException("JTextfield not found");
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error Updating DatasetOptions Dialog \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Adds a default 2D window
	 * @param leth Whether to show the window in Lethargy mode
	 */
	public void addDefault2DWindow(boolean leth) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// addSecondaryWindow both appends and selects the new frame, so getLastWindow and
		// getSelectedWindow name the same frame here; the size is set before setNextLocation
		// because placement depends on the frame's height.
		JavapenoPanel jp = new JavapenoPanel(null);
		jp.setLethargy(leth);
		addSecondaryWindow(jp);
		getLastWindow().setSize((int)(dim.width * percentWidth2d), (int)(dim.getHeight() * percentHeight2d));
		setNextLocation(getSelectedWindow());
	}
	
	/**
	 * Adds a default 3D window
	 * @param leth Whether to show the window in Lethargy mode
	 */
	public void addDefault3DWindow(boolean leth) throws UnsatisfiedLinkError {
		// Same steps as the 2D version with the 3D fractions; an UnsatisfiedLinkError from
		// building the 3D plot is declared and left to the caller.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Plot3DBuilder p3d = new Plot3DBuilder(null);
		p3d.setLethargy(leth);
		addSecondaryWindow(p3d);
		getLastWindow().setSize((int)(dim.width * percentWidth3d), (int)(dim.getHeight() * percentHeight3d));
		setNextLocation(getSelectedWindow());
	}
	
	/**
	 * Returns true if the currently selected window is a Plot3DBuilder,
	 * false in any other case.
	 * @return True if currently selected plot is 3d, false otherwise
	 */
	public boolean selectedWindowIs3d() {
		// A null selection also gives false, since instanceof is false for null.
		try {
			JPlot jpp = getSelectedJPlot();
			if(jpp instanceof Plot3DBuilder) {
				return true;
			} else {
				return false;
			}
		} catch(JavapenoException e) {	
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in selectedWindowIs3d \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}	
	}
	
	/**
	 * Does all logic needed to add another profile to the currently selected window.
	 * Examines the profile to be added to determine which kind of window it needs.
	 */
	public void addReaction(final DataFile df, final int index, final boolean specialMode) throws JavapenoException {
		//examine the type of the reaction to be added
		JpenoRangeType.Type type = df.getRxns()[index].getType();
		// In special mode a coverx file is treated as 2D whatever type its reaction reports.
		if(specialMode) {
			if(df instanceof CoverxDataFile) {
				type = JpenoRangeType.Type.TYPE_2D;
			}
		}
		try {
			// With no selected plot, jp is null and the next call throws; the catch-all below
			// reports that in the error dialog.
			JPlot jp = getSelectedJPlot();
			JpenoRangeType.Type jpType = jp.getType();
			// A split window counts as 3D and its top pane is made the selected one, so 3D
			// reactions land in the top plot.
			if(getSelectedWindow() instanceof SplitWindow) {
				jpType = JpenoRangeType.Type.TYPE_3D;
				((SplitWindow)getSelectedWindow()).setTopSelected(true);
			}
			// A type mismatch opens a new window of the reaction's type and re-reads the selected
			// plot. For a 2D reaction the file-type defaults are applied with the reaction index
			// as a one-element array; e.g. a 3D reaction while a 2D plot is selected opens a
			// default 3D window.
			if(type != jpType) {
				//create another window
				if(type == JpenoRangeType.Type.TYPE_2D) {
					addDefault2DWindow(false);
					int[] profIndices = {index};
					apply2DDefaults(df, profIndices);
					jp = getSelectedJPlot();
				} else { //adding a 3d plot
					addDefault3DWindow(false);
				jp = getSelectedJPlot();
				}
			} else {
				//if this 3d window shows a coverx matrix, unsplit it
				if(type == JpenoRangeType.Type.TYPE_3D && (df instanceof AmpxDataFile || df instanceof Generic3DDataFile)) {
					if(((Plot3DBuilder)jp).getPlotType() == Plot3DBuilder.PlotType.COVERX) {
						unsplitCurWindow();
					}
				}
			}
			// The selection is read again, since the steps above may have replaced the window.
			if(getSelectedWindow() instanceof SplitWindow) {
				((SplitWindow)getSelectedWindow()).getTopJPlot().addProfile(df, index);
			} else {
				addProfile(df, index, specialMode);
			}
			handleMenuNeeds();
		} catch(Exception e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in addReaction \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
    }
	
	/**
	 * Accessor for the Reaction List
	 * @return The ReactionList for this WindowManager
	 * @throws JavapenoException
	 */
	public SWScrollTabWindow getReactionListWindow() throws JavapenoException {
		// Throws instead of returning null, so callers learn about a missing browser at once.
		if(rxnList != null) {
			return rxnList;
		} else {
			throw new JavapenoException("Error! Reaction List is null");
		}
	}
	
	/**
	 * Convenience method for calling rxnList.getReactionList()
	 * @return All the tabs within the Reaction List
	 * @throws JavapenoException
	 */
	public ReactionList getRxnList() throws JavapenoException {
		if(rxnList != null) {
			return rxnList.getReactionList();
		} else {
			throw new JavapenoException("Error! Reaction List is null");
		}
	}
	
	/**
	 * Closes all plot and table windows
	 */
	public void closeAllPlots() {
		Runnable r = new Runnable() {
			public void run() {
				// closeWindow always removes the frame it is given, so repeatedly closing index 2
				// empties everything past the two fixed frames. This runs on the event thread, since
				// closeWindow rebuilds the Window menu.
				while(frameList.size() > 2) {
					closeWindow(frameList.get(2));
				}
				// When there were no plot windows the loop never calls closeWindow, so the
				// selection is cleared here as well.
				setSelectedWindow(null);
			}
		};
		SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Shows all windows in the frame list.
	 */
	public void showAllWindows() {
		// Starts at index 0, so the title bar and browser are restored and raised as well; a
		// non-NORMAL frame is restored before toFront.
		for(int x=0;x<frameList.size();x++) {
			if(frameList.get(x).getState() != JFrame.NORMAL) {
				frameList.get(x).setState(JFrame.NORMAL);
			}
			frameList.get(x).toFront();
			frameList.get(x).setVisible(true);
		}
	}
	
	//Utility Methods
	
	/**
	 * Returns the total number of windows managed by this instance.
	 * @return The total number of windows
	 */
	public int getWindowCount() {
		return frameList.size();
	} 
	
	public int getPlotWindowCount() {
		// Subtracts the two fixed frames at the head of frameList.
		return frameList.size() - 2;
	}
	
	public Rectangle getWorkingBounds() {
		// Null until computeWorkingBounds has run.
		return workingBounds;
	}
	
	/**
	 * Returns the number of windows that are not iconified
	 * @return Number of windows that are not iconified
	 */
	public int getNormalWindowCount() {
		// Counts only plot and table windows from index 2 on whose state is NORMAL; tile uses it
		// to size its grid.
		int ret = 0;
		for(int x=2;x<frameList.size();x++) {
			if(frameList.get(x).getState() == JFrame.NORMAL) {
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Stacks non-iconified windows from the working-area origin, 15 pixels further down and right
	 * each time, using the 3D fractions for Plot3DBuilder frames and the 2D ones otherwise;
	 * iconified windows are skipped without moving the position.
	 */
	public void cascade() {
		int x = getWorkingBounds().x;
		int y = getWorkingBounds().y;
		int width3D = (int)(getWorkingBounds().width * percentWidth3d);
		int height3D = (int)(getWorkingBounds().height * percentHeight3d);
		int width2D = (int)(getWorkingBounds().width * percentWidth2d);
		int height2D = (int)(getWorkingBounds().height * percentHeight2d);
		int height, width;
		int seperation = 15;
		for(int i=2;i<frameList.size();i++) {
			if(frameList.get(i).getState() != JFrame.ICONIFIED) {
				JPlot jp = getJPlotFromJFrame(frameList.get(i));
				if(jp != null && jp instanceof Plot3DBuilder) {
					height = height3D;
					width = width3D;
				} else {
					height = height2D;
					width = width2D;
				}
				frameList.get(i).setBounds(x, y, width, height);
				x+=seperation;
				y+=seperation;
				// The stack returns to the origin when y + height passes workingBounds.height or
				// the next rectangle would touch the browser; with a 1020 pixel high working area
				// and 612 pixel frames, the 25th step gives y + height = 1032 and wraps.
				if(y + height > getWorkingBounds().height) {
					x = getWorkingBounds().x;
					y = getWorkingBounds().y;
				} else {
					Rectangle temp = new Rectangle(x,y,width,height);
					if(temp.intersects(initialRXNListBounds)) {
						x = getWorkingBounds().x;
						y = getWorkingBounds().y;
					}
				}
			}
		}
	}
	
	/**
	 * Lays windows out in a grid with floor(sqrt(n)) columns and ceil(n/cols) rows, taking frames
	 * from index 2 on in list order. For n = 5: cols 2, rows 3, lastRow 1, so the fifth window
	 * fills the bottom third at full width and four windows share the top two rows.
	 */
	public void tile() {
		if(getNormalWindowCount() <= 0) {
			return;
		}
		int cols = (int)Math.sqrt(getNormalWindowCount());
		int rows = (int)Math.ceil((double)getNormalWindowCount() / cols);
		int lastRow = getNormalWindowCount() - cols * (rows-1);
		int height, width;
		if(lastRow == 0) {
			rows--;
			height = getWorkingBounds().height / rows;
		} else {
			height = getWorkingBounds().height / rows;
			// A short last row is laid out on its own with wider cells, and rows is lowered so the
			// full-row loop below does not cover those frames; the cell height still uses the
			// original row count.
			if(lastRow < cols) {
				rows--;
				width = getWorkingBounds().width / lastRow;
				for(int i=0;i<lastRow;i++) {
					frameList.get((cols*rows)+i+2).setBounds((i*width) + getWorkingBounds().x, (rows * height) + getWorkingBounds().y, width, height);
				}
			}
		}
		width = getWorkingBounds().width / cols;
		for(int j=0;j<rows;j++) {
			for(int i=0;i<cols;i++) {
				frameList.get(i+(j*cols)+2).setBounds((i*width) + getWorkingBounds().x, (j*height) + getWorkingBounds().y, width, height);
			}
		}
	}
	
	/**
	 * Moves the browser to the right edge inside the screen insets and derives the free area from
	 * that. On a 1920x1080 screen with a 40 pixel bottom inset, a 60 pixel title bar and a 200
	 * pixel browser, workingBounds is (0, 60, 1720, 980).
	 */
	public void computeWorkingBounds() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		initialTitleBarBounds = titleBar.getBounds();
		
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		rxnList.setLocation((int)(dim.getWidth() - rxnList.getWidth()) - insets.right, titleBar.getHeight() + insets.top);
		initialRXNListBounds = rxnList.getBounds();
		
		workingBounds = new Rectangle(insets.left, insets.top + titleBar.getHeight(), 
				(dim.width) - rxnList.getWidth() - insets.left - insets.right, 
					(dim.height) -insets.top - insets.bottom - titleBar.getHeight());
		//disable resizing of the title bar
		titleBar.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		titleBar.setResizable(false);
	}
	
	
	/**
	 * One picker is shared and reused; the first call builds it owned by the selected window. It
	 * is placed at half of the window's right and bottom edges, so a window at x 100 and 800 wide
	 * gives x 450.
	 */
	public void showFontPicker() {
		if(getSelectedWindow() != null) {
			if(fp == null) {
				try {
					fp = new FontPicker(getSelectedWindow(), false, null);
					fp.setLocation((getSelectedWindow().getX() + getSelectedWindow().getWidth()) / 2,
							(getSelectedWindow().getY() + getSelectedWindow().getHeight()) / 2);
					fp.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					// Clearing fp on close makes the next call build a fresh picker.
					fp.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							if(fp != null) {
								fp.dispose();
								fp.setVisible(false);
								fp = null;
							}
						}
						public void windowClosed(WindowEvent e) {
							if(fp != null) {
								fp.dispose();
								fp.setVisible(false);
								fp = null;
							}
						}
					});
					fp.setVisible(true);
					} catch(JavapenoException e) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in showFontPicker \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							e.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
			} else {
				fp.setVisible(true);
				fp.toFront();
			}
		}
        }
	
	/**
	 * Shows the FormatEditor at the specified tab.
	 * @param index The tab to show
	 */
	public void showFormatEditor(int index) {
		// Builds the editor on first use and switches it to the requested tab each time.
		if(getSelectedWindow() != null) {
			if(fe == null) {
				fe = createFormatEditor();
			}
			fe.setTab(index);
			fe.setVisible(true);
			fe.toFront();
		}
	}
	
	public void setShowReactionList(boolean show) {
		rxnList.setVisible(show);
	}
	
	/**
	 * Owned by the title bar and bound to the plot selected at creation time; later selection
	 * changes reach it through updateDialogs. On a JavapenoException the error is shown and null
	 * comes back.
	 */
	private FormatEditor createFormatEditor() {
		try {
			FormatEditor tmp = new FormatEditor(getTitleBar(), getSelectedJPlot(), 0, false, true, null);
			tmp.setLocation((getSelectedWindow().getX() + getSelectedWindow().getWidth()) / 2,
					(getSelectedWindow().getY() + getSelectedWindow().getHeight()) / 2);
			tmp.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// Clearing fe on close makes the next request build a new editor.
			tmp.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if(fe != null) {
						fe.dispose();
						fe.setVisible(false);
						fe = null;
					}
				}
				public void windowClosed(WindowEvent e) {
					if(fe != null) {
						fe.dispose();
						fe.setVisible(false);
						fe = null;
					}
				}
			});
			return tmp;
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in showFormatEditor \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return null;
	}
	
	/**
	 * Shows the FormatEditor dialog
	 */
	public void showFormatEditor() {
		if(getSelectedWindow() != null) {
			if(fe == null) {
				fe = createFormatEditor();
				fe.setVisible(true);
				fe.toFront();
			} else {
				fe.setVisible(true);
				fe.toFront();
			}
		}
	}
	
	/**
	 * Convenience method
	 * @param xRot
	 * @param yRot
	 * @param zRot
	 */
	public void updateRotationAngles(int xRot, int yRot, int zRot, JPlot jp) {
		// Forwarded only when the editor exists; otherwise the angles are dropped.
		if(fe != null) {
			fe.updateRotationAngles(xRot, yRot, zRot, jp);
		}
	}
	
	/**
	 * Calls update on the FormatEditor, if it exists.
	 */
	public void updateFormatEditor() {
		if(fe != null) {
			fe.update((JpenoApplet)null);
		}
	}
        
	/**
	 * Updates all the dialogs managed by the WindowManager
	 */
	private void updateDialogs() {
		// Runs after each focus change. The format editor and font picker refresh in place; the
		// legend editor is rebuilt for a 2D plot, hidden for any other plot, and left alone when
		// there is no plot.
		if(fe != null) {
			fe.update((JpenoApplet)null);
		}
		if(fp != null) {
			fp.update();
		}
		if(editLegend != null) {
			try {
				JPlot jp = getSelectedJPlot();
				if(jp != null) {
					if(jp instanceof JavapenoPanel) {
						updateEditLegend();
						((JavapenoPanel)jp).updateProfileEditor();
					} else {
						editLegend.setVisible(false);
					}
				}		
			} catch(JavapenoException e) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error in updateDialogs \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Reads the selected 2D plot's profile-editor position and hides that editor; returns null for
	 * any other selection.
	 */
	private Point getProfileEditorLocation() {
		Point oldPoint = null;
		if(getSelectedWindow() != null) {
			try {
				JPlot jpp = getSelectedJPlot();
				if(jpp instanceof JavapenoPanel) {
					oldPoint = ((JavapenoPanel)jpp).getProfileEditorLocation();
					((JavapenoPanel)jpp).hideProfileEditor();
				}
			} catch(JavapenoException e) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error in getProfileEditorLocation \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		return oldPoint;
	}
	
	/**
	 * Updates the Legend Editor after a change has been made to the legend
	 */
	public void updateEditLegend() {
		// Rebuilds the whole panel rather than updating the check boxes, so they always start from
		// the selected plot's current flags; validate after removeAll drops the old layout before
		// the new panel goes in.
		if(editLegend != null){
			editLegend.getContentPane().removeAll();
			editLegend.validate();
			try {
				JPanel panel = generateEditLegend();
				panel.setSize(editLegend.getSize());
				editLegend.getContentPane().add(panel);
				panel.setVisible(true);
				editLegend.validate();
				editLegend.repaint();
			} catch(JavapenoException je) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error Processing Legend \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					je.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Shows and builds the Legend Editor Dialog
	 */
	public void showLegendEditor() {
		// Each call builds a new non-modal dialog owned by the selected window and replaces the
		// field, only when the selected plot is 2D; pack at the end replaces the 200x200 size with
		// the panel's preferred size.
		if(getSelectedWindow() != null) {
			try {
				if(getSelectedJPlot() instanceof JavapenoPanel) {
					editLegend = new JDialog(getSelectedWindow(), "Set Legend Format", false);
					editLegend.setResizable(false);
					editLegend.setLocation((getSelectedWindow().getX() + getSelectedWindow().getWidth()) / 2,
							(getSelectedWindow().getY() + getSelectedWindow().getHeight()) / 2);
					JPanel panel = generateEditLegend();
					editLegend.setSize(200,200);
					panel.setSize(editLegend.getSize());
					editLegend.getContentPane().add(panel);
					panel.setVisible(true);
					editLegend.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					editLegend.addWindowListener(new WindowAdapter() {
						// Clearing editLegend on close means updateDialogs and the hide and
						// restore helpers stop touching it.
						public void windowClosing(WindowEvent e) {
							if(editLegend != null) {
								editLegend.dispose();
								editLegend.setVisible(false);
								editLegend = null;
							}
						}
						public void winodwClosed(WindowEvent e) {
							if(editLegend != null) {
								editLegend.dispose();
								editLegend.setVisible(false);
								editLegend = null;
							}
						}
					});
					editLegend.pack();
					editLegend.setVisible(true);
					editLegend.toFront();
				}
			} catch(JavapenoException je) {
				Object[] options = {"OK", "Show Stack Trace"};
				if(JOptionPane.showOptionDialog(null, "Error Processing Legend \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					je.printStackTrace(printWriter);
					StringBuffer error = stringWriter.getBuffer();
					JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Builds the Legend Editor dialog itself.
	 * @return A JPanel to be added to the Legend Editor dialog
	 * @throws JavapenoException
	 */
	public JPanel generateEditLegend() throws JavapenoException {
		// Null target: the panel follows the selected plot.
		return generateEditLegend(null);
	}

	/**
	 * Builds the Legend Editor panel for the given plot (the applet's), or for the selected plot
	 * when it is null.
	 */
	public JPanel generateEditLegend(final JPlot target) throws JavapenoException {
		// Check boxes start from the plot's current legend flags; each optional row appears only
		// when the plot's data has that attribute. gridwidth REMAINDER puts every box on its own
		// row, and the EAST anchor with left-side text right-aligns the boxes. Returns null when
		// the plot is not 2D.
		JPlot jpp = target != null ? target : getSelectedJPlot();
		if(jpp instanceof JavapenoPanel) {
			JPanel panel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints con = new GridBagConstraints();
			con.anchor = GridBagConstraints.EAST;
			panel.setLayout(gbl);
			
			//get data that we want
			boolean originalShowLegend = ((JavapenoPanel)jpp).getShowLegend();
			boolean originalLegendTitle = ((JavapenoPanel)jpp).getLegendTitle();
			boolean originalLegendIntValues = ((JavapenoPanel)jpp).getLegendIntValues();
			boolean originalPosNegValues = ((JavapenoPanel)jpp).getLegendPosNegValues();
			boolean originalLegendVolumeData = ((JavapenoPanel)jpp).getLegendVolumeData();
			boolean originalLegendUnitComment = ((JavapenoPanel)jpp).getLegendUnitComment();
			
			//build panel and controls
			JCheckBox showLegend = new JCheckBox("Show Legend: ", originalShowLegend);
			showLegend.setHorizontalTextPosition(SwingConstants.LEFT);
			JCheckBox dataSetTitle = new JCheckBox("Dataset Title: ", originalLegendTitle);
			dataSetTitle.setHorizontalTextPosition(SwingConstants.LEFT);
			JCheckBox integralValues = new JCheckBox("Integral Values: ", originalLegendIntValues);
			integralValues.setHorizontalTextPosition(SwingConstants.LEFT);
			JCheckBox posNegValues = new JCheckBox("Positive and Negative Values: ", originalPosNegValues);
			posNegValues.setHorizontalTextPosition(SwingConstants.LEFT);
			JCheckBox regionVolumeData = new JCheckBox("Region Volume Data: ", originalLegendVolumeData);
			regionVolumeData.setHorizontalTextPosition(SwingConstants.LEFT);
			JCheckBox unitComment = new JCheckBox("Unit Comment: ", originalLegendUnitComment);
			unitComment.setHorizontalTextPosition(SwingConstants.LEFT);
			
			con.gridwidth = GridBagConstraints.REMAINDER;
			con.gridx = 0;
			gbl.setConstraints(showLegend, con);
			panel.add(showLegend);
			if(((JavapenoPanel)jpp).getPlot().getHasTitle()) {
				gbl.setConstraints(dataSetTitle, con);
				panel.add(dataSetTitle);
			}
			if(((JavapenoPanel)jpp).getPlot().getHasIntValues()) {
				gbl.setConstraints(integralValues, con);
				panel.add(integralValues);
			}
			if(((JavapenoPanel)jpp).getPlot().getHasPosNeg()) {
				gbl.setConstraints(posNegValues, con);
				panel.add(posNegValues);
			}
			if(((JavapenoPanel)jpp).getPlot().getHasVol()) {
				gbl.setConstraints(regionVolumeData, con);
				panel.add(regionVolumeData);
			}
			if(((JavapenoPanel)jpp).getPlot().getHasComment()) {
				gbl.setConstraints(unitComment, con);
				panel.add(unitComment);
			}
			// Show Legend goes through getPlot().setShowLegend while the other boxes use the
			// panel's own setters; every handler then refreshes the legend and repaints.
			showLegend.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						// Each listener looks up the selected plot when it fires, not the plot the
						// panel was built for; a given plot is used as it is.
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).getPlot().setShowLegend((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in ShowLegend CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			dataSetTitle.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).setLegendTitle((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in Dataset Title CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			integralValues.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).setLegendIntValues((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in Integral Values CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			posNegValues.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).setLegendPosNegValues((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in Legend PosNeg Values CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			regionVolumeData.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).setLegendVolumeData((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in Legend Volume Data CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});
			unitComment.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						JPlot jpp = target != null ? target : getSelectedJPlot();
						if(jpp instanceof JavapenoPanel) {
							((JavapenoPanel)jpp).setLegendUnitComment((e.getStateChange() == ItemEvent.SELECTED));
							((JavapenoPanel)jpp).refreshLegend();
							((JavapenoPanel)jpp).repaint();
						}
					} catch(JavapenoException je) {
						Object[] options = {"OK", "Show Stack Trace"};
						if(JOptionPane.showOptionDialog(null, "Error in Legend Unit Comment CheckBox Event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
								JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
							StringWriter stringWriter = new StringWriter();
							PrintWriter printWriter = new PrintWriter(stringWriter);
							je.printStackTrace(printWriter);
							StringBuffer error = stringWriter.getBuffer();
							JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			});

			panel.repaint();
			return panel;
		}
		return null;
	}
	
	/**
	 * Pairs with the synchronized getter so the field is read and written under the same lock.
	 */
	public synchronized void setSelectedWindow(JFrame frame) {
	    windowSelected = frame;
	}
	
	/**
	 * Frames outside frameList are ignored. The old plot must be read before the selection moves,
	 * then dialogs are hidden or restored by plot kind, refreshed for the new plot, and the menus
	 * are rebuilt.
	 */
	private void windowGainedFocusEvent(WindowEvent e) {
		//on start up, windowSelected is null, so only fetch the old plot when a window is selected
		JPlot oldPlot = null;
		if(frameList.indexOf((JFrame)e.getSource()) != -1) {
			try {
				if(this.getSelectedWindow() != null) {
					oldPlot = getSelectedJPlot();
				} 
			} catch(JavapenoException je) {
				oldPlot = null;
			}
			setSelectedWindow((JFrame)e.getSource());
			hideRestoreDialogs(oldPlot);
			updateDialogs();
			handleMenuNeeds();
		}
	}
	
	/**
	 * Has the Dialogs it WindowManager manages either hide or come into focus.
	 * Behavior varies depending on the types of plots that come and go.
	 * @param oldPlot The old plot (of the previously selected window)
	 */
	private void hideRestoreDialogs(JPlot oldPlot) {
		// Acts only when the kind of plot changes: none to 2D or 3D restores, 2D or 3D to none
		// hides and also hides the format editor, and a change between 2D and 3D hides one set and
		// restores the other. Same-kind changes are left to updateDialogs; a table frame counts as
		// none.
		JPlot newPlot;
		try {
			newPlot = getSelectedJPlot();
		} catch(JavapenoException je) {
			newPlot = null;
		}
		
		if(oldPlot == null) {
			if(newPlot != null) {
				if(newPlot instanceof JavapenoPanel) {
					restore2DDialogs((JavapenoPanel)newPlot);
				} else if(newPlot instanceof Plot3DBuilder) {
					restore3DDialogs((Plot3DBuilder)newPlot);
				}
			}
		} else if(oldPlot instanceof JavapenoPanel) {
			if(newPlot == null) {
				hide2DDialogs((JavapenoPanel)oldPlot);
				if(fe != null) {
					fe.setVisible(false);
				}
			} else if(newPlot instanceof JavapenoPanel) {
				//this case is handled by the updateDialogs() method
			} else if(newPlot instanceof Plot3DBuilder) {
				hide2DDialogs((JavapenoPanel)oldPlot);
				restore3DDialogs((Plot3DBuilder)newPlot);
			}
		} else if(oldPlot instanceof Plot3DBuilder) {
			if(newPlot == null) {
				hide3DDialogs((Plot3DBuilder)oldPlot);
				if(fe != null) {
					fe.setVisible(false);
				}
			} else if(newPlot instanceof JavapenoPanel) {
				hide3DDialogs((Plot3DBuilder)oldPlot);
				restore2DDialogs((JavapenoPanel)newPlot);
			} else if(newPlot instanceof Plot3DBuilder) {
				//this case is handled by the updateDialogs() method
			}
		}
	}
	
	/**
	 * Hides but keeps the dialogs, so restore2DDialogs can show the same instances again.
	 */
	private void hide2DDialogs(JavapenoPanel jpp) {
		if(jpp.getProfileEditor() != null) {
			jpp.hideProfileEditor();
		}
		if(editLegend != null) {
			editLegend.setVisible(false);
		}
		if(datasetOptions != null) {
			datasetOptions.setVisible(false);
		}
	}
	
	/**
	 * Placeholder
	 */
	private void hide3DDialogs(Plot3DBuilder p3d) {
		
	}
	
	private void restore2DDialogs(JavapenoPanel jpp) {
		if(jpp.getProfileEditor() != null) {
			jpp.showProfileEditor();
		}
		if(editLegend != null) {
			editLegend.setVisible(true);
		}
		if(datasetOptions != null) {
			datasetOptions.setVisible(true);
		}
	}
	
	/**
	 * Placeholder
	 */
	private void restore3DDialogs(Plot3DBuilder p3d) {
		
	}
	
	/**
	 * Disposes all dialogs
	 */
	private void disposeDialogs() {
		// Each dialog is disposed and its field cleared, so the next request builds a new one.
		if(fe != null) {
			fe.dispose();
			fe = null;
		}
		if(fp != null) {
			fp.dispose();
			fp = null;
		}
		if(editLegend != null) {
			editLegend.dispose();
			editLegend = null;
		}
		if(datasetOptions != null) {
			datasetOptions.dispose();
			datasetOptions = null;
		}
	}
	
	/**
	 * Acts only when the selected frame is a SecondaryWindow showing a Plot3DBuilder; the frame is
	 * replaced by a SplitWindow at the same screen location, which pairs the 3D plot with the
	 * given 2D panel.
	 */
	public void splitCurWindow(JavapenoPanel jppPlot) {
		try {
			JPlot jp = getSelectedJPlot();
			if(getSelectedWindow() instanceof SecondaryWindow) {
				if(jp instanceof Plot3DBuilder) {
					Point location = getSelectedWindow().getLocation();
					Dimension size = getSelectedWindow().getSize();
					SecondaryWindow oldWindowSelected = (SecondaryWindow)getSelectedWindow();
					SplitWindow sw = new SplitWindow(getSelectedWindow().getTitle(),
							((SecondaryWindow)getSelectedWindow()).getIndex());
					addWindowListeners(sw);
					addComponentListeners(sw);
					sw.setLocation(location);
					setSelectedWindow(sw);
					int index = frameList.indexOf(getSelectedWindow());
					getSelectedWindow().setVisible(false);
					frameList.remove(oldWindowSelected);
					int divLocation = 0;
					// An already split frame keeps its size and divider; a plain frame grows to
					// 1.5 times its height, so 800x600 becomes 800x900, with a divider value of 0.
					if(oldWindowSelected instanceof SplitWindow) {
						divLocation = ((SplitWindow)oldWindowSelected).getDividerLocation();
						sw.setSize(size);
					} else {
						sw.setSize(new Dimension(oldWindowSelected.getWidth(),
								(int)(new Double(1.5).doubleValue() * new Double(oldWindowSelected.getHeight()).doubleValue())));
					}
					oldWindowSelected.dispose();
					oldWindowSelected = null;
					if(index != -1) {
						frameList.add(index,sw);
					} else {
						frameList.add(sw);
					}
					sw.initComponents(jppPlot, (Plot3DBuilder)jp, divLocation, null);
					sw.fixSize();
					sw.setVisible(true);
					handleMenuNeeds();
				}
			}
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error splitCurWindow \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Adds appropriate WindowListeners
	 * @param frame The frame to add listeners to
	 */
	private void addWindowListeners(JFrame frame) {
		//add window listeners
		frame.addWindowListener(new WindowAdapter() {
			// Both close events go to closeWindow; its contains check makes the second one
			// harmless. The focus listener is what moves the selection as the user clicks between
			// windows.
			@Override
			public void windowClosing(WindowEvent e) {
				JFrame source = (JFrame)e.getSource();
				closeWindow(source);
			}
			public void windowClosed(WindowEvent e) {
				JFrame source = (JFrame)e.getSource();
				closeWindow(source);
			}
		});
		frame.addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				windowGainedFocusEvent(e);
			}
		});
	}
	
	/**
	 * Add appropriate ComponentListeners
	 * @param frame
	 */
	private void addComponentListeners(JFrame frame) {

	}
	
	/**
	 * Reverses splitCurWindow: a new SecondaryWindow takes the split frame's title, index,
	 * location and list position, and its height is the split height times the proportional
	 * divider, so 800x900 with divider 0.667 gives 800x600.
	 */
	public void unsplitCurWindow() {
		try {
			JPlot jp = getSelectedJPlot();
			if(getSelectedWindow() instanceof SplitWindow) {
				if(jp instanceof Plot3DBuilder) {
					Point location = getSelectedWindow().getLocation();
					Dimension size = getSelectedWindow().getSize();
					SecondaryWindow sw = new SecondaryWindow(getSelectedWindow().getTitle(),
							((SplitWindow)getSelectedWindow()).getIndex());
					double dividerLocation = ((SplitWindow)getSelectedWindow()).getProportionalDividerLocation();
					addWindowListeners(sw);
					sw.setLocation(location);
					// The 3D plot's mouse and component listeners are removed before it moves into
					// the new frame.
					MouseListener[] ml = jp.getMouseListeners();
					for(int x=0;x<ml.length;x++) {
						jp.removeMouseListener(ml[x]);
					}
					sw.setSize(new Dimension((int)size.getWidth(), (int)(size.getHeight() * dividerLocation)));
					ComponentListener[] cl = jp.getComponentListeners();
					for(int x=0;x<cl.length;x++) {
						jp.removeComponentListener(cl[x]);
					}
					sw.add(jp);
					int index = frameList.indexOf(getSelectedWindow());
					getSelectedWindow().setVisible(false);
					frameList.remove(getSelectedWindow());
					// The selected frame is still the split window here, so this disposes the old
					// frame before the selection moves to the new one.
					getSelectedWindow().dispose();
					setSelectedWindow(null);
					if(index != -1) {
						frameList.add(index,sw);
					} else {
						frameList.add(sw);
					}
					setSelectedWindow(sw);
					sw.setVisible(true);
					handleMenuNeeds();
				}
			} 
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error unsplitCurWindow \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	public void setIsMac(boolean mac) {
		isMac = mac;
	}
	
	public boolean isMac() {
		return isMac;
	}
	
	public void toggleShowReactionList() {
		if(rxnList.isVisible()) {
			rxnList.setVisible(false);
		} else {
			rxnList.setVisible(true);
		}
	}

	/**
	 * On request, this method will change the menu choices of the reaction list.
	 * The menu choices should either be Show reaction list or hide reaction list
	 * @param txt
	 */
	public void changeReactionListMenuText(String txt) {
		// Finds the Window menu by name, ignoring case, and renames every item whose text contains
		// "Reaction List".
		JMenuBar tempBar = titleBar.getJMenuBar();
		int count = tempBar.getMenuCount();
		for(int x=0;x<count;x++) {
			JMenu temp = tempBar.getMenu(x);
			if(temp.getText().compareToIgnoreCase("Window") == 0) {
				int itemCount = temp.getItemCount();
				for(int y=0;y<itemCount;y++) {
					JMenuItem tempItem = temp.getItem(y);
					if(tempItem.getText().indexOf("Reaction List") > -1) {
						tempItem.setText(txt);
					}
				}
			}
		}
	}
	
	/**
	 * Adds to the selected plot; any exception, including a null selection, is reported in the
	 * error dialog.
	 */
	private void addProfile(DataFile df, int selectedIndex, boolean specialMode) {
		try {
			JPlot p = getSelectedJPlot();
			p.addProfile(df, selectedIndex);
		} catch (Exception je) {
	//handle exception an output error to UI
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in FilteredList Mouseclick event \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				je.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		} 
	}
	
	/**
	 * This method is responsible for applying the 2D defaults for certain file types
	 * to the currently selected plot.
	 * This method should be called after determining that the user wishes to add
	 * a 2D plot
	 * @param sdf The DataFile that is used to determine which 2D defaults to apply
	 * @param profindices The indices of the profiles being plotted
	 */
	public void apply2DDefaults(DataFile sdf, int[] profindices) {
		// Null target: the defaults go to the selected plot.
		apply2DDefaults(null, sdf, profindices);
	}

	/**
	 * Applies the 2D defaults for the file type to the given plot (the applet's), or to the
	 * selected plot when it is null.
	 */
	public void apply2DDefaults(JPlot target, DataFile sdf, int[] profindices) {
		// Only 2D plots are touched; the first matching file class picks the settings, so a
		// subclass listed after its parent never gets its own branch. Files of other types leave
		// the plot unchanged, and each branch ends with setOriginalXY after its settings.
		try {
			JPlot jplot = target != null ? target : getSelectedJPlot();
			if(jplot instanceof JavapenoPanel) {
				if(sdf instanceof KmartDataFile) {
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLethargy(true);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if (sdf instanceof SenDataFile) {
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLethargy(true);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if (sdf instanceof AmpxDataFile) {
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLethargy(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if (sdf instanceof SmoresDataFile) {
					jplot.setXLog(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).getPlot().setAdjustLegend(true);
					((JavapenoPanel)jplot).getPlot().setPlotErrorBars(false, true);
					((JavapenoPanel)jplot).setOriginalXY();
				} else if (sdf instanceof XsdrnDataFile) {
					// The first profile index selects the XSDRN layout: with an ACF length of 3,
					// index 2 gets linear axes and index 3 gets a log x axis with lethargy.
					if(profindices[0] < ((XsdrnDataFile)sdf).getACFLength()) {
						jplot.setXLog(false);
						jplot.setYLog(false);
						jplot.setYLabel("y-label");
						jplot.setXLabel("x-label");
						((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
						((JavapenoPanel)jplot).getPlot().setAdjustLegend(false);
						jplot.setLethargy(false);
						((JavapenoPanel)jplot).getPlot().setPlotErrorBars(false, true);
						((JavapenoPanel)jplot).setOriginalXY();
					} else {
						jplot.setXLog(true);
						jplot.setYLog(false);
						jplot.setLethargy(true);
						jplot.setYLabel("y-label");
						jplot.setXLabel("x-label");
						((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
						((JavapenoPanel)jplot).getPlot().setPlotErrorBars(false, true);
						((JavapenoPanel)jplot).setOriginalXY();
					}
				} else if(sdf instanceof GenericDataFile) {
					jplot.setLegendIntValues(false);
					jplot.setLegendTitle(false);
					jplot.setLegendVolumeData(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					((GenericDataFile)sdf).applyDatafileDefaults(((JavapenoPanel)jplot));
					jplot.setLethargy(false);
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if(sdf instanceof PlotopusDataFile) {
					jplot.setLegendIntValues(false);
					jplot.setLegendTitle(false);
					jplot.setLegendVolumeData(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					jplot.setLethargy(false);
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if(sdf instanceof CentrmCrossSectionDataFile) {
					jplot.setLegendIntValues(false);
					jplot.setLegendTitle(false);
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLegendVolumeData(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					jplot.setLethargy(false);
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if(sdf instanceof CentrmFluxTab1DataFile) {
					jplot.setLegendIntValues(false);
					jplot.setLegendTitle(false);
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLegendVolumeData(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					jplot.setLethargy(false);
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				} else if(sdf instanceof ICSBEPSpectralDataFile) {
					jplot.setLegendIntValues(false);
					jplot.setLegendTitle(false);
					jplot.setXLog(true);
					jplot.setYLog(false);
					jplot.setLegendVolumeData(false);
					jplot.setYLabel("y-label");
					jplot.setXLabel("x-label");
					jplot.setLethargy(true);
					((JavapenoPanel)jplot).getPlot().setMarksStyle("none");
					((JavapenoPanel)jplot).setOriginalXY();
				}	
			}
		} catch(JavapenoException je) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in apply2DDefaults \n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				je.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Ampx files choose by the reaction's type, coverx files go to 3D unless special mode is on
	 * (matching addReaction's 2D override), generic 3D files always go to 3D, and every other file
	 * gets a 2D window with file-type defaults.
	 */
	public void addDefaultWindow(DataFile df, int index, boolean specialMode) {
		if(df instanceof AmpxDataFile) {
			JpenoRangeType.Type type = df.getRxns()[index].getType();
			if(type == JpenoRangeType.Type.TYPE_2D) {
				addDefault2DWindow(false);
				int[] tmp = {index};
				apply2DDefaults(df, tmp);
			} else {
				addDefault3DWindow(false);
			}
		} else if((df instanceof CoverxDataFile && !specialMode) || df instanceof Generic3DDataFile) {
			addDefault3DWindow(false);
		} else {
			addDefault2DWindow(false);
			int[] tmp = {index};
			apply2DDefaults(df, tmp);
		}
	}
	
	
	public void setOriginalNumOfWinMenuItems(int originalNumOfWinMenuItems) {
		this.originalNumOfWinMenuItems = originalNumOfWinMenuItems;
	}
	
	/**
	 * File: Export and Print items are enabled only when a plot or table window exists. Format:
	 * disabled with none, otherwise enabled when a plot is selected, with Font kept for 2D and 3D
	 * plots and Legend for 2D plots.
	 */
	public void handleMenuNeeds() {
		if(menuBar != null) {
			//need to loop through all the menus here and handle them accordingly
			//first check the print and export items under File
			JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
			boolean enableFile = frameList.size() > 2;
			boolean fileFinished = false, windowFinished = false, formatFinished = false;
			int menuCount = menuBar.getMenuCount();
			for(int x=0;x<menuCount;x++) {
				if(menuBar.getMenu(x).getText().compareToIgnoreCase("File") == 0) {
					int menuCount2 = menuBar.getMenu(x).getMenuComponentCount();
					for(int y=0;y<menuCount2;y++) {
						if(menuBar.getMenu(x).getMenuComponent(y) instanceof JMenuItem) {
							JMenuItem item = (JMenuItem)menuBar.getMenu(x).getMenuComponent(y);
							if(item.getText().indexOf("Export") >= 0 || item.getText().indexOf("Print") >= 0) {
								item.setEnabled(enableFile);
								menuBar.getMenu(x).revalidate();
							}
						}
					}
					fileFinished = true;
				} else if(menuBar.getMenu(x).getText().compareToIgnoreCase("Window") == 0) {
					//rebuild this menu
					JMenu windowMenu = menuBar.getMenu(x);
					for(int y=windowMenu.getMenuComponentCount()-1;y>=originalNumOfWinMenuItems;y--) {
						windowMenu.remove(y);
					}
					// One item per frame from index 1, so the browser is listed and the title bar
					// is not; each item stores its frameList index, so the menu must be rebuilt
					// after every list change, which is why callers end with this method.
					for(int y=1;y<frameList.size();y++) {
						String title = frameList.get(y).getTitle();
						// Untitled frames fall back to the 2D plot's own title.
						if(title == null || title.length() == 0 || title.compareTo(" ") == 0) {
							if(getJPlotFromJFrame(frameList.get(y)) instanceof JavapenoPanel) {
								title = ((JavapenoPanel)getJPlotFromJFrame(frameList.get(y))).getTitle();
							}
						}
						final JpenoWindowMenuItem temp = new JpenoWindowMenuItem(title, y);
						temp.setFont(jos.getMenuFont());
						temp.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								bringWindowToFront(((JpenoWindowMenuItem)e.getSource()).getIndex());
							}
						});
						windowMenu.add(temp);
						windowMenu.revalidate();
					}
				} else if(menuBar.getMenu(x).getText().compareToIgnoreCase("Format") == 0) {
					//if no plot window is open then disable this menu
					if(frameList.size() <= 2) {
						menuBar.getMenu(x).setEnabled(false);
					} else {
						//disable all menus if a plot is not selected
						try {
							menuBar.getMenu(x).setEnabled((getSelectedJPlot() != null));
						} catch(JavapenoException e) {
							menuBar.getMenu(x).setEnabled(false);
						}
						//enable the legend menuitem
						//disable the font menuitem if a TableCreator is selected
						int menuCount2 = menuBar.getMenu(x).getMenuComponentCount();
						for(int y=0;y<menuCount2;y++) {
							if(menuBar.getMenu(x).getMenuComponent(y) instanceof JMenuItem) {
								JMenuItem item = (JMenuItem)menuBar.getMenu(x).getMenuComponent(y);
								if(item.getText().indexOf("Font") >= 0) {
									try {
										JPlot jp = getSelectedJPlot();
										if(!(jp instanceof JavapenoPanel) && !(jp instanceof Plot3DBuilder)) {
											item.setEnabled(false);
										} else {
											item.setEnabled(true);
										}
									} catch(JavapenoException e) {}
								} else if(item.getText().indexOf("Legend") >= 0) {
									//disables legend if it is not a JavapenoPanel selected
									try {
										JPlot jp = getSelectedJPlot();
										if(jp instanceof JavapenoPanel) {
											item.setEnabled(true);
										} else {
											item.setEnabled(false);
										}
									} catch(JavapenoException e) {}
								}
							}
						}
					}
					menuBar.getMenu(x).revalidate();
					formatFinished = true;
				}
				if(fileFinished && windowFinished && formatFinished) {
					return;
				}
			}
		}
	}
	
	private void repopulateWindowMenu() {
		if(menuBar != null) {
			Runnable r = new Runnable() {
				public void run() {
					int menuCount = menuBar.getMenuCount();
					for(int x=0;x<menuCount;x++) {
						if(menuBar.getMenu(x).getText().compareToIgnoreCase("Window") == 0) {
							//rebuild this menu
							JMenu windowMenu = menuBar.getMenu(x);
							for(int y=windowMenu.getMenuComponentCount()-1;y>=originalNumOfWinMenuItems;y--) {
								windowMenu.remove(y);
							}
							for(int y=1;y<frameList.size();y++) {
								final JpenoWindowMenuItem temp = new JpenoWindowMenuItem(frameList.get(y).getTitle(),y);
								temp.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										bringWindowToFront(((JpenoWindowMenuItem)e.getSource()).getIndex());
									}
								});
								windowMenu.add(temp);
								windowMenu.revalidate();
							}
							break;
						}
					}
				}
			};
			
			Thread t = new Thread(r);
			t.start();
		}
	}
	
	private void enableDisablePrintExport() {
		
	}
	
	/**
	 * The index comes from a Window menu item and is valid only while frameList keeps the order it
	 * had when the menu was last rebuilt.
	 */
	private void bringWindowToFront(int index) {
		frameList.get(index).toFront();
		frameList.get(index).setVisible(true);
		frameList.get(index).requestFocus();
	}
	
	public boolean isFastRendering() {
		return fastRendering;
	}

	public void setFastRendering(boolean fastRendering) {
		this.fastRendering = fastRendering;
	}
	
	/**
	 * The column counter setNextLocation keeps between calls.
	 */
	public int getColCount() {
		return colCount;
	}

	/**
	 * The browser reloads the file of its selected tab.
	 */
	private void refreshDataFile() {
		if(rxnList != null) {
			rxnList.getReactionList().reloadSelectedDataFile();
		}
	}	
	
	/**
	 * Tables live in plain frames from addTable, so a SecondaryWindow selection gives null;
	 * otherwise the selected frame's content pane is searched.
	 */
	public TableCreator getSelectedTable() {
		if(getSelectedWindow() instanceof SecondaryWindow) {
			return null;
		} else {
			return getTableFromFrame();
		}
	}
	
	private TableCreator getTableFromFrame() {
		JFrame frame = getSelectedWindow();
		Component[] children = frame.getContentPane().getComponents();
		for(int x=0;x<children.length;x++) {
			if(children[x] instanceof TableCreator) {
				return (TableCreator)children[x];
			}
		}
		return null;
	}
	
	/**
	 * When the selected plot is 2D, defaults for reaction 0 are applied first; each reaction then
	 * goes through addReaction, which can open new windows when its type differs. The selected
	 * window is titled from the plot's own title or else from the last reaction's text.
	 */
	public void plotAllReactions(boolean specialMode) {
		try {
			JPlot jp = getSelectedJPlot();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				
			}
			DataFile sdf = rxnList.getReactionList().getSelectedDataFile();
			if(jp instanceof JavapenoPanel) {
				int[] temp = {0};
				apply2DDefaults(sdf, temp);
				((JavapenoPanel)jp).getPlot().getYRange();
			}
			JpenoItem[] prof = sdf.getRxns();
			for(int x=0;x<prof.length;x++) {
				addReaction(sdf, x, specialMode);
			}
			if(jp instanceof JavapenoPanel) {
				String title = ((JavapenoPanel)jp).getTitle();
				if(title == null || title.length() == 0 || title.compareTo(" ") == 0) {
					title = prof[prof.length-1].getText();
				}
				getSelectedWindow().setTitle(title);
				((JavapenoPanel)jp).getPlot().fillPlot();
			} else {
				getSelectedWindow().setTitle(prof[prof.length-1].getText());
			}
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in plotAll reactions \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Delegates to the browser, which applies the naming mode to each loaded file.
	 */
	public void applyUseFileNameToAll(boolean useFileName) {
		if(rxnList != null) {
			rxnList.getReactionList().applyUseFileNameToAll(useFileName);
		}
	}
	
	/**
	 * Zero when the browser was never built.
	 */
	public int getFileCount() {
		if(rxnList == null) {
			return 0;
		} else {
			return rxnList.getReactionList().getTabbedPane().getTabCount();
		}
	}

	/**
	 * Visits every frame, including the fixed two; a split window contributes at most one plot,
	 * its top pane if that is 3D and otherwise its bottom pane.
	 */
	public Plot3DBuilder[] getAll3DPlots() {
		ListIterator<JFrame> li = frameList.listIterator();
		ArrayList<Plot3DBuilder> p3dArray = new ArrayList<Plot3DBuilder>();
		while(li.hasNext()) {
			JPlot jp;
			JFrame frame = li.next();
			if(frame instanceof SplitWindow) {
				jp = getPlot3DBuilderFromSplitWindow((SplitWindow)frame);
			} else {
				jp = getJPlotFromJFrame(frame);
			}
			if(jp instanceof Plot3DBuilder) {
				p3dArray.add((Plot3DBuilder)jp);
			}
		}
		Plot3DBuilder[] ret = new Plot3DBuilder[0];
		return p3dArray.toArray(ret);
	}
	
	private Plot3DBuilder getPlot3DBuilderFromSplitWindow(SplitWindow sw) {
		//check top panel first 
		try {
			JPlot jp = sw.getTopJPlot();
			if(jp instanceof Plot3DBuilder) {
				return (Plot3DBuilder)jp;
			} else {
				jp = sw.getBottomJPlot();
				if(jp instanceof Plot3DBuilder) {
					return (Plot3DBuilder)jp;
				} else {
					return null;
				}
			}
		} catch(JavapenoException e) {
			Object[] options = {"OK", "Show Stack Trace"};
			if(JOptionPane.showOptionDialog(null, "Error in get3DPlotBuilderFromSplitWindow" + "\n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
			return null;
		}
	}
	
	public void setServerSocket(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}
	
	public ServerSocket getServerSocket() {
		return serverSocket;
	}
	
	/**
	 * Lists plot and table windows from index 2 on that hold a JPlot child, each paired with its
	 * frame title.
	 */
	public Vector<PlotItem> getPlots() {
		//iterate through all the plots and return a vector of the available plots
		Vector<PlotItem> ret = new Vector<PlotItem>();
		for(int x=2;x<frameList.size();x++) {
			JFrame frame = frameList.get(x);
			JPlot plot = getJPlotFromJFrame(frame);
			if(plot != null) {
				ret.add(new PlotItem(plot,frame.getTitle()));
			}
		}
		return ret;
	}
	
	/**
	 * Looks for a top-level menu named exactly "File" and inside it the recent-files submenu; the
	 * match is case-sensitive and null comes back when either is missing.
	 */
	public JMenu getMRUMenu() {
		int count = menuBar.getComponentCount();
		Component comp = null;
		JMenu fileMenu = null;
		for(int x=0;x<count;x++) {
			comp = menuBar.getComponent(x);
			if(comp instanceof JMenu) {
				if(((JMenu)comp).getText().equals("File")) {
					fileMenu = (JMenu)comp;
					break;
				}
			}
		}
		if(fileMenu == null) {
			return null;
		}
		
		count = fileMenu.getMenuComponentCount();
		for(int x=0;x<count;x++) {
			comp = fileMenu.getMenuComponent(x);
			if(comp instanceof JMenu) {
				if(((JMenu)comp).getText().equals("Most Recently Opened Files")) {
					return (JMenu)comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Prunes to the configured count, then moves an existing path to the top or inserts a new one
	 * there, dropping the last entry when full. With a limit of 3 and [a, b, c], adding d gives
	 * [d, a, b] and adding b gives [b, a, c].
	 */
	public void updateMRUMenu(final String newFilePath) {
		JMenu mruMenu = getMRUMenu();
		int mruCounter = JpenoOptionsStore.getJpenoOptionsStore().getMRUCounter();
		int menuCounter = mruMenu.getMenuComponentCount();
		//prune down to mruCounter entries
		while(menuCounter > mruCounter) {
			mruMenu.remove(menuCounter - 1);
			menuCounter--;
		}
		
		if(newFilePath != null) {
			boolean found = false;
			Component comp;
			for(int x=0;x<menuCounter && !found;x++) {
				comp = mruMenu.getMenuComponent(x);
				if(comp instanceof JMenuItem) {
					if(((JMenuItem)comp).getText().equals(newFilePath)) {
						found = true;
						mruMenu.remove(comp);
						mruMenu.insert((JMenuItem)comp, 0);
					}
				}
			}
			
			if(!found) {
				//this is a new file to be added, need to add it to the menu
	
				if(mruCounter == menuCounter) {
					//we are at full capacity
					//remove the old one and then add the new one in the 0th position
					mruMenu.remove(menuCounter-1); //index is 0 based, this will remove the last one
				}
				
				if(menuCounter == 0) {
					mruMenu.add(JpenoUtilities.createMRUMenuItem(newFilePath));
				} else {
					mruMenu.insert(JpenoUtilities.createMRUMenuItem(newFilePath), 0);
				}
			}
		}
		
		//is there anything in this menu?
		//if there isn't make it invisible
		if(mruMenu.getMenuComponentCount() == 0) {
			mruMenu.setVisible(false);
		} else {
			mruMenu.setVisible(true);
		}
	}
	
	/**
	 * Closes the socket and writes the recent-files entries, top first and at most the configured
	 * count, one path per line, to the configured file; both steps ignore IOException, and the
	 * file is written only while titleBar is set.
	 */
	public void cleanUp() {
		//code to be run to clean up before closing javapeno
		try {
			if(serverSocket != null) {
				serverSocket.close();
			}
		} catch(IOException ie) {
			//do nothing
		}
		
		if(titleBar != null) {
			//need to write the MRU Menu to disk
			try {
				BufferedWriter bWriter = new BufferedWriter(new FileWriter(JpenoOptionsStore.getJpenoOptionsStore().getMRUFileLocation()));
				int counter = JpenoOptionsStore.getJpenoOptionsStore().getMRUCounter();
				int y = 0;
				JMenu mruMenu = getMRUMenu();
				if(mruMenu != null) {
					for(int x=0;x<mruMenu.getMenuComponentCount() && y<counter;x++) {
						Component comp = mruMenu.getMenuComponent(x);
						if(comp instanceof JMenuItem) {
							bWriter.write(((JMenuItem)comp).getText()+System.getProperty("line.separator"));
							y++;
						}
					}
				}
				bWriter.flush();
				bWriter.close();
			} catch(IOException ie) {
				//do nothing
			}
		}
	}

	/**
	 * @return the jprog
	 */
	public jpProgress getJpenoProgress() {
		return jprog;
	}

	/**
	 * @param jprog the jprog to set
	 */
	public void setJpenoProgress(jpProgress jprog) {
		this.jprog = jprog;
	}
}
