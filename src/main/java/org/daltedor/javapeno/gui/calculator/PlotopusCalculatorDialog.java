/*
 * Provides a Swing dialog that evaluates a user-typed equation over chosen data profiles and plots
 * the result in a 2D panel. Plots and data files come either from the applet in ja or, when ja is
 * null, from the shared WindowManager. Sources picked on the first tab are copied into a
 * "Calculator Sources" list, and four flag vectors are kept in step with that list. Opening the
 * equation tab, or changing the list, takes a snapshot of the profiles for CalcPanel. Plot binds
 * each profile to a calculator variable, runs JpenoCalculator, places the points on merged x
 * boundaries or on a chosen x-axis profile, and adds them to an existing or new JavapenoPanel.
 */
package org.daltedor.javapeno.gui.calculator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.io.datatypes.xsdrn.XsdrnDataFile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.calculator.JpenoCalculator;
import org.daltedor.javapeno.calculator.ParserException;
import org.daltedor.javapeno.calculator.VarCreator;
import org.daltedor.javapeno.gui.PlotItem;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.ConstantPlotPoint;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

import ptolemy.plot.PlotPoint;

public class PlotopusCalculatorDialog extends javax.swing.JDialog
{
	/**
	 * Text of the x-axis label while no x-axis source is chosen; also used in the reset button
	 * caption.
	 */
	public static String   CURRENT      = "Current X-Axis";
	/**
	 * Applet that owns the plots and data files; when null, every lookup goes through
	 * WindowManager.getWindowManager() instead.
	 */
	private JpenoApplet    ja;
	/**
	 * One calculator is shared by all Plot clicks, so each plotAction registers its variables into
	 * the same instance.
	 */
	private JpenoCalculator jCalc;
	private JPopupMenu	dataReactionPopup = new JPopupMenu("Choose Action");
	JButton plotButton;
	JButton plotRemoveButton;
	/**
	 * Set true only by cancelAction and reset to false after a plot attempt; callers read it
	 * through isCanceled.
	 */
	private boolean canceled;
	/**
	 * Snapshot of the Profile entries of dataJList, in list order, made by updateEquationTab; the
	 * index into this array is the number passed to VarCreator.createVar.
	 */
	private Profile[] profiles;
	/**
	 * The last entry is always "New Window", and addPlot depends on that position.
	 */
	private JComboBox plotDestCombo;
	private final static int MULT_INDEX		= 2;
	private final static int ADD_INDEX		= 0;
	private final static int SUB_INDEX		= 1;
	private final static int DIVIDE_INDEX	= 3;
	private final static int EXP_INDEX		= 4;
	private final static int MOD_INDEX		= 5;
	private JButton		addData;
	private JButton removeData;
	private JList dataJList;
	/**
	 * Null means the current x axis. Otherwise it holds the object chosen in setXAxisReaction, and
	 * only a Profile changes the plotted boundaries.
	 */
	private Object xAxis;
	private JLabel xAxisLabel;
	private JButton removeAll;
	/**
	 * Lethargy, x-log, y-log and error-bar flags of each source in dataReactionList, in the order
	 * the sources were added. addDataToDataReactionList reads them back by the selected tab index.
	 */
	private Vector rxnListLethVect;
	/**
	 * Flags for the entries of dataJList; add and remove keep these vectors at the same positions
	 * as the list model.
	 */
	private Vector jListLethVect;
	private Vector rxnListXLogVect;
	private Vector jListXLogVect;
	private Vector rxnListYLogVect;
	private Vector jListYLogVect;
	private Vector rxnListErrorVect;
	private Vector jListErrorVect;

	/**
	 * Maps each calculator variable name to its Profile; rebuilt on every plotAction and used to
	 * copy axis labels when the equation names a single variable.
	 */
	private Hashtable reverseProfileLookup;
	private JTextField      operationTitle;
	private JTextField      txtDatasetTitle;
	private boolean         hasOpenDataFiles  = false;
	private boolean         hasOpenPlots      = false;
	private ReactionList 	dataReactionList;
	private ReactionList	xAxisReactionList;
	private CalcPanel           	calcPanel;
	private JPopupMenu		dataJListPopup = new JPopupMenu("Choose Action");
	private JPopupMenu		xAxisReactionListPopup = new JPopupMenu("Choose Action");

	/**
	 * Combined flags for the new plot, set in addPlot. If its vector is empty the field keeps the
	 * value from an earlier call.
	 */
	private boolean hasLeth = false;

	private boolean hasXLog = false;

	private boolean hasYLog = false;

	/**
	 * Reads whether plots and data files are open, then builds the tabs; a JavapenoException hides
	 * the dialog and returns before any content is built.
	 */
	public PlotopusCalculatorDialog(Frame parent, boolean modal, JpenoApplet ja, Object selectedTab)
	{
		super((JFrame)null, "Javapeno Calculator", modal);
		this.ja = ja;
		canceled = false;
		jCalc = new JpenoCalculator();
		rxnListLethVect = new Vector();
		jListLethVect = new Vector();
		rxnListXLogVect = new Vector();
		jListXLogVect = new Vector();
		rxnListYLogVect = new Vector();
		jListYLogVect = new Vector();
		rxnListErrorVect = new Vector();
		jListErrorVect = new Vector();
		try
		{
			// Without an applet, the desktop WindowManager supplies the plots and the reaction
			// list's data files.
			if( this.ja == null)
			{
				WindowManager wm = WindowManager.getWindowManager();
				hasOpenPlots = wm.getPlots().size() > 0;
				hasOpenDataFiles = wm.getRxnList().getDataFiles().size() > 0;
			}
			else
			{
				hasOpenDataFiles = this.ja.getDataFiles().size() > 0;
				hasOpenPlots = this.ja.getPlots().size() > 0;
			}

		}
		catch(JavapenoException je)
		{
			JpenoUtilities.displayError(je, "Error in PlotopusCalculatorDialog");
			setVisible(false);
			return;
		}
		// setContent must run before setSelectedTab, because dataReactionList is created inside
		// it.
		setContent();
		if( selectedTab != null )
			dataReactionList.setSelectedTab(selectedTab);
		pack();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * PlotItems add their plot and DataFiles add a 2D tab; any other object is ignored.
	 */
	private void addItemToReactionList(ReactionList rl, Object obj)
	{
		if( obj instanceof PlotItem )
		{
			PlotItem item = (PlotItem)obj;
			rl.addPlot(item.getPlot());
		}
		else if( obj instanceof DataFile )
		{
			DataFile file = (DataFile)obj;
			file.getRxns();
			rl.addTab(file, JpenoRangeType.Type.TYPE_2D);
		}
	}

	/**
	 * Lists only plots whose panel is a JavapenoPanel, followed by "New Window". For example, with
	 * two such plots the items are plot, plot, "New Window", so index 2 means a new window.
	 */
	private JComboBox generatePlotDestinationCombo()
	{
		JComboBox ret = new JComboBox();
		Vector<PlotItem> plotItems = null;

		if( ja != null )
			plotItems = ja.getPlots();
		else
		{
			WindowManager wm = WindowManager.getWindowManager();
			plotItems = wm.getPlots();
		}

		// Plots of other panel types are left out, because addPlot can only add profiles to a
		// JavapenoPanel.
		for( PlotItem pi2: plotItems)
		{
			if( pi2.getPlot() instanceof JavapenoPanel)
			{
				ret.addItem( pi2);
			}
		}
		ret.addItem("New Window");
		return ret;
	}

	/**
	 * Fills the x-axis list with every open plot and data file. Unlike the data list it keeps all
	 * plot types and records no flags.
	 */
	private void generateXAxisReactionList()
	{
		Vector<PlotItem> plots = null;
		Vector<DataFile> files = null;
		if( ja != null )
		{
			plots = ja.getPlots();
			files = ja.getDataFiles();
		}
		else
		{
			WindowManager wm = WindowManager.getWindowManager();
			plots = wm.getPlots();
			try
			{
				files = wm.getRxnList().getDataFiles();
			}
			catch(JavapenoException je)
			{
			}
		}
		// If getDataFiles throws, files stays null and the loop over files below cannot run.
		for( PlotItem plot: plots)
		{
			addItemToReactionList( xAxisReactionList, plot);
		}

		for( DataFile df: files)
		{
			addItemToReactionList( xAxisReactionList, df);
		}
	}

	/**
	 * Fills the data source list and appends one entry per added source to each of the four
	 * rxnList flag vectors, keeping them aligned with the order of sources.
	 */
	private void generateDataReactionList()
	{
		Vector<PlotItem> plots = null;
		Vector<DataFile> files = null;
		if( ja != null )
		{
			plots = ja.getPlots();
			files = ja.getDataFiles();
		}
		else
		{
			WindowManager wm = WindowManager.getWindowManager();
			plots = wm.getPlots();
			try
			{
				files = wm.getRxnList().getDataFiles();
			}
			catch(JavapenoException je){}
		}
	    // Plots are added before data files, so flag entries for plots come first in the vectors.
	    for( PlotItem plot: plots)
	    {
			// Non-JavapenoPanel plots are skipped before any flags are recorded, so no flag entry
			// exists without a matching source.
			if( !(plot.getPlot() instanceof JavapenoPanel))
				continue;
			// Flags are copied from the panel's current display state at the moment the dialog is
			// built.
			rxnListLethVect.add( new Boolean(((JavapenoPanel)plot.getPlot()).getLethargy()));
			rxnListXLogVect.add( new Boolean(((JavapenoPanel)plot.getPlot()).getXLog()));
			rxnListYLogVect.add( new Boolean(((JavapenoPanel)plot.getPlot()).getYLog()));
			rxnListErrorVect.add( new Boolean(((JavapenoPanel)plot.getPlot()).getErrorBars()));
			addItemToReactionList( dataReactionList, plot);
		}

		// Data files contribute their file-wide flags, one entry per file.
		for( DataFile df: files)
		{
			rxnListLethVect.add( new Boolean(df.isLethargy()));
			rxnListXLogVect.add( new Boolean(df.isXLog()));
			rxnListYLogVect.add( new Boolean(df.isYLog()));
			rxnListErrorVect.add( new Boolean(df.isErrorBars()));
			addItemToReactionList( dataReactionList, df);
		}
	}

	/**
	 * Bold "Data Source:" label above the data ReactionList, which is filled at creation.
	 */
	private JPanel generateDataSourcePanel()
	{
		JPanel sourcePanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel( "Data Source:");
		Font font = label.getFont();
		font = font.deriveFont(Font.BOLD);
		label.setFont(font);
		sourcePanel.add( label, BorderLayout.NORTH);
		// Constructed with false; the same argument is used for the x-axis list.
		dataReactionList = new ReactionList(false);
		dataReactionList.setSize( 300, 400);
		generateDataReactionList();
		sourcePanel.add( dataReactionList, BorderLayout.CENTER);

		return sourcePanel;
	}

	/**
	 * Lays out the data tab in one row: the source list, a column of add/remove buttons, and the
	 * chosen "Calculator Sources" list, which ends the row.
	 */
	private JPanel generateDataPanel()
	{
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel(layout);
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		JPanel sourcePanel = generateDataSourcePanel();
		layout.setConstraints( sourcePanel, gc);
		panel.add( sourcePanel);

		// The button column stretches only vertically and gets no extra width.
		gc.fill = GridBagConstraints.VERTICAL;
		gc.weightx = 0.0;

		GridBagLayout btnLayout = new GridBagLayout();
		GridBagConstraints btnCon = new GridBagConstraints();
		btnCon.anchor = GridBagConstraints.NORTH;
		btnCon.weighty = 1.0;
		btnCon.gridwidth = GridBagConstraints.REMAINDER;

		JPanel buttonPanel = new JPanel(btnLayout);

		try
		{
			// Each inner list of the reaction list gets its own listener, since clicks land on
			// those components, not on the ReactionList.
			JComponent items[] = dataReactionList.getLists();
			for(JComponent item: items)
			{
				// In AWT, META_MASK has the same value as BUTTON3_MASK, so a right click also
				// matches the first test.
				item.addMouseListener( new MouseAdapter()
				{
					public void mouseClicked( MouseEvent e)
					{
						// meta-click or no modifiers opens the popup, a plain double click adds the selection
						if(((e.getModifiers() & InputEvent.META_MASK) != 0) ||
								(e.getModifiers() == 0) )
						{
							// The popup is rebuilt on every click so its items reflect the current
							// selection.
							setupDataReactionListPopup();
							if( dataReactionPopup != null )
								dataReactionPopup.show( e.getComponent(), e.getX(), e.getY());
						}
						else if( (e.getButton() == MouseEvent.BUTTON1) &&
								(e.getClickCount() == 2) && !e.isAltDown() && !e.isControlDown())
						{
							addDataToDataReactionList();
						}
					}
				});
			}
		}
		catch(JavapenoException je){ je.printStackTrace();}

		// Both remove buttons start disabled and are enabled once something has been added.
		addData = new JButton( "Select Data -->");
		addData.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				addDataToDataReactionList();
			}
		});

		JButton addAll = new JButton( "Select All in List-->");
		addAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				addAllDataToDataReactionList();
			}
		});

		// Remove buttons stay disabled until the Calculator Sources list has entries.
		removeData = new JButton( "Remove Selection");
		removeData.setEnabled(false);
		removeData.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				removeDataFromDataJList();
			}
		});
		removeAll = new JButton( "Remove All");
		removeAll.setEnabled(false);
		removeAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				removeAllDataFromDataJList();
			}
		});

		btnLayout.setConstraints( addData, btnCon);
		btnLayout.setConstraints( addAll, btnCon);
		// Add buttons sit at the top of their cells and remove buttons at the bottom; the
		// constraints are copied when set, so the later anchor change does not affect the add
		// buttons.
		btnCon.anchor = GridBagConstraints.SOUTH;
		btnLayout.setConstraints( removeAll, btnCon);
		btnLayout.setConstraints( removeData, btnCon);

		buttonPanel.add( addData);
		buttonPanel.add( addAll);
		buttonPanel.add( removeAll);
		buttonPanel.add( removeData);

		layout.setConstraints( buttonPanel, gc);
		panel.add( buttonPanel);

		gc.fill = GridBagConstraints.NONE;
		// Holds the chosen sources; after a JpenoItem is resolved the entries are Profiles,
		// otherwise the selected object itself.
		dataJList =	new JList( new DefaultListModel());
		// This list has only a popup; no double-click action is attached.
		dataJList.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e)
			{
				// Same modifier test as the source list: a right click or a click with no
				// modifiers shows the remove menu.
				if(((e.getModifiers() & InputEvent.META_MASK) != 0) ||
						(e.getModifiers() == 0) )
				{
					setupDataJListPopup();
					if( dataJList != null )
						dataJListPopup.show( e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		JScrollPane scroll = new JScrollPane( dataJList);
		// The Calculator Sources panel ends the row and shares extra width with the source panel.
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		JPanel calcSourcesPanel = new JPanel(new BorderLayout());
		JLabel calcSourcesLabel = new JLabel( "Calculator Sources:");
		Font font = calcSourcesLabel.getFont();
		font = font.deriveFont(Font.BOLD);
		calcSourcesLabel.setFont(font);
		calcSourcesPanel.add( calcSourcesLabel, BorderLayout.NORTH);
		calcSourcesPanel.add( scroll, BorderLayout.CENTER);
		layout.setConstraints( calcSourcesPanel, gc);
		panel.add( calcSourcesPanel);

		return panel;
	}

	private JPanel generateEquationPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		new GridBagConstraints();

		return panel;
	}

	/**
	 * The x-axis lists allow one selection at a time, so setXAxisReaction normally sees a single
	 * object.
	 */
	private JPanel generateXAxisSourcePanel()
	{
 		JPanel sourcePanel = new JPanel(new BorderLayout());
		xAxisReactionList = new ReactionList(false);
		generateXAxisReactionList();

		try
		{
			// getLists may throw; the listeners are then not attached, but the panel is still
			// returned.
			JComponent lists[] = xAxisReactionList.getLists();
			for(JComponent list: lists)
			{
				// Only JList components can be switched to single selection; other list components
				// keep their own mode.
				if( list instanceof JList )
					((JList)list).setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
				// A right or unmodified click opens the popup; a plain double left click sets the
				// x axis directly.
				list.addMouseListener( new MouseAdapter()
				{
					public void mouseClicked( MouseEvent e)
					{
						if(((e.getModifiers() & InputEvent.META_MASK) != 0) ||
								(e.getModifiers() == 0) )
						{
							setupXAxisReactionListPopup();
							if( xAxisReactionListPopup != null )
								xAxisReactionListPopup.show( e.getComponent(), e.getX(), e.getY());
						}
						else if( (e.getButton() == MouseEvent.BUTTON1) &&
								(e.getClickCount() == 2) && !e.isAltDown() && !e.isControlDown())
						{
							setXAxisReaction();
						}
					}
				});
			}
		}
		catch(JavapenoException je){ je.printStackTrace();}
		JLabel label = new JLabel( "X-Axis Source:");
		Font font = label.getFont();
		font = font.deriveFont( Font.BOLD);
		label.setFont(font);
		sourcePanel.add( label, BorderLayout.NORTH);
		sourcePanel.add( xAxisReactionList, BorderLayout.CENTER);
		return sourcePanel;
	}

	/**
	 * Builds the x-axis tab: source list, select and reset buttons, and a scrollable label that
	 * shows the current x-axis choice.
	 */
	private JPanel generateXAxisPanel()
	{
		JPanel panel = new JPanel();
		GridBagConstraints gc = new GridBagConstraints();
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout( layout);
		gc.weightx = 3.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		JPanel sourcePanel = generateXAxisSourcePanel();
		layout.setConstraints( sourcePanel, gc);
		panel.add( sourcePanel);

		GridBagLayout btnLayout = new GridBagLayout();
		GridBagConstraints btnCon = new GridBagConstraints();
		btnCon.gridwidth = GridBagConstraints.REMAINDER;
		btnCon.weighty = 1.0;
		JPanel selectionPanel = new JPanel(btnLayout);

		JButton selectData = new JButton( "Select X Axis-->");
		selectData.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				setXAxisReaction();
			}
		});
		// Shows CURRENT until a source is chosen, then that source's toString.
		xAxisLabel = new JLabel(CURRENT);
		Font font = xAxisLabel.getFont();
		font = font.deriveFont( Font.BOLD);
		xAxisLabel.setFont(font);
		// Resetting clears xAxis and re-enables the destination combo, which setXAxisReaction had
		// locked to "New Window".
		JButton resetButton = new JButton("Reset to " + CURRENT);
		// plotDestCombo is created later in setContent, but this listener only runs on a click,
		// after the combo exists.
		resetButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				xAxisLabel.setText(CURRENT);
				xAxis = null;
				plotDestCombo.setEnabled(true);
			}
		});
		btnCon.anchor = GridBagConstraints.SOUTHWEST;
		btnLayout.setConstraints( selectData, btnCon);
		btnCon.weighty = 1.0;
		btnCon.anchor = GridBagConstraints.NORTHWEST;
		btnLayout.setConstraints( resetButton, btnCon);
		selectionPanel.add( selectData);
		selectionPanel.add( resetButton);
		gc.fill = GridBagConstraints.VERTICAL;

		gc.weightx = 0.0;
		layout.setConstraints(selectionPanel, gc);
		panel.add( selectionPanel);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 1.0;
		GridBagLayout xAxisLabelLayout = new GridBagLayout();
		GridBagConstraints xAxisLabelConstraints = new GridBagConstraints();
		xAxisLabelConstraints.anchor = GridBagConstraints.CENTER;
		xAxisLabelConstraints.weightx = 1.0;
		xAxisLabelConstraints.weighty = 1.0;
		JPanel xAxisLabelPanel = new JPanel(xAxisLabelLayout);
		xAxisLabelLayout.setConstraints(xAxisLabel, xAxisLabelConstraints);
		xAxisLabelPanel.add(xAxisLabel);
		JScrollPane scroll = new JScrollPane(xAxisLabelPanel);
		layout.setConstraints(scroll, gc);
		panel.add(scroll);
		return panel;
	}

	/**
	 * Builds the dialog in three rows: the title fields, the three-tab pane, and the button row
	 * with the destination combo. The tab order matters, because the change listener treats index
	 * 2 as the equation tab.
	 */
	private void setContent()
	{
		GridBagConstraints con = new GridBagConstraints();
		GridBagLayout gb = new GridBagLayout();
		getContentPane().setLayout( gb);
        GridBagLayout topLayout = new GridBagLayout();
        GridBagConstraints topConstraints = new GridBagConstraints();
        topConstraints.anchor = GridBagConstraints.NORTHWEST;
        JPanel panel = new JPanel(topLayout);
        JLabel label = new JLabel("Dataset Title: ");
        Font font = label.getFont();
        font = font.deriveFont(Font.BOLD);
        label.setFont(font);
        topLayout.setConstraints(label, topConstraints);
        panel.add( label);
        topConstraints.weightx = 1.0;
        topConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // The default title takes its number from the shared options store, for example
        // "Operation-3" when getOpIndex returns 3.
        txtDatasetTitle = new JTextField("Operation-" + JpenoOptionsStore.getJpenoOptionsStore().getOpIndex() );
        txtDatasetTitle.setColumns(txtDatasetTitle.getColumns()+20);
        topLayout.setConstraints( txtDatasetTitle, topConstraints);
        panel.add( txtDatasetTitle);
        JLabel operationTitleLabel = new JLabel("Operation Title: ");
        operationTitleLabel.setFont(font);
        topConstraints.weightx = 0.0;
        topConstraints.gridwidth = 1;
        topLayout.setConstraints(operationTitleLabel, topConstraints);
        panel.add(operationTitleLabel);
        topConstraints.weightx = 1.0;
        topConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // The operation title starts with the same text and width as the dataset title.
        operationTitle = new JTextField(txtDatasetTitle.getText(), txtDatasetTitle.getColumns());
        topLayout.setConstraints(operationTitle, topConstraints);
        panel.add( operationTitle);
        con.weightx = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.fill = GridBagConstraints.BOTH;
        gb.setConstraints(panel, con);
        add(panel);

		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel dataPanel = generateDataPanel();
		JPanel xAxisPanel = generateXAxisPanel();
		calcPanel = new CalcPanel();
		// Every edit to the equation re-runs equationChanged, so the plot buttons follow whether
		// the field is empty.
		calcPanel.getEquation().getDocument().addDocumentListener( new DocumentListener()
		{
			public void insertUpdate( DocumentEvent e) {
				equationChanged();
			}
			public void removeUpdate( DocumentEvent e) {
				equationChanged();
			}
			public void changedUpdate( DocumentEvent e) {
				equationChanged();
			}
		});

		tabbedPane.add( dataPanel, "Set Data Variables");
		tabbedPane.add( xAxisPanel, "Set X Axis");
		tabbedPane.add( calcPanel, "Set Equation");
		// Switching to the equation tab refreshes the profile snapshot, so CalcPanel's variables
		// match the current source list.
		tabbedPane.addChangeListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e)
			{
				Object source = e.getSource();
				if(source instanceof JTabbedPane)
				{
					JTabbedPane tab = (JTabbedPane)source;
					// Index 2 is "Set Equation", the third tab added above.
					if( tab.getSelectedIndex() == 2)
						updateEquationTab();
				}
			}
		});
		con.gridwidth = GridBagConstraints.REMAINDER;
		con.weightx = 1.0;
		// The tab pane takes the extra vertical space; the title and button rows have weighty 0.
		con.weighty = 10000.0;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.BOTH;
		gb.setConstraints( tabbedPane, con);
		getContentPane().add( tabbedPane);

		GridBagLayout btnLayout = new GridBagLayout();
		GridBagConstraints btnCon = new GridBagConstraints();
		btnCon.anchor = GridBagConstraints.SOUTHWEST;
		btnCon.weighty = 1.0;
		JPanel buttonPanel = new JPanel(btnLayout);
		JButton cancelButton = new JButton("Cancel");
		btnLayout.setConstraints( cancelButton, btnCon);
		buttonPanel.add( cancelButton);
		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event)
			{
				cancelAction();
			}
		});
		// Plot keeps the source profiles, while Plot and Remove also removes them from the panel
		// that receives the result.
		plotButton = new JButton("Plot");
		btnLayout.setConstraints( plotButton, btnCon);
		buttonPanel.add( plotButton);
		plotButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event)
			{
				plotAction(false);
			}
		});

		plotRemoveButton = new JButton("Plot and Remove");
		btnLayout.setConstraints( plotRemoveButton, btnCon);
		buttonPanel.add( plotRemoveButton);
		plotRemoveButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event)
			{
				plotAction(true);
			}
		});
		// Both plot buttons start disabled; equationChanged enables them once the equation field
		// has text.
		plotButton.setEnabled(false);
		plotRemoveButton.setEnabled(false);
		JLabel labelDest = new JLabel("Plot in: ");
		labelDest.setFont(font);
		btnCon.insets = new Insets( 0, 5, 0, 0);
		btnCon.anchor = GridBagConstraints.EAST;
		btnLayout.setConstraints(labelDest, btnCon);
		buttonPanel.add(labelDest);
		btnCon.weightx = 1.0;
		btnCon.insets = new Insets( 0, 0, 0, 0);
		btnCon.anchor = GridBagConstraints.WEST;
		// Built after both reaction lists, using the same plot source (applet or WindowManager).
		plotDestCombo = generatePlotDestinationCombo();
		btnLayout.setConstraints(plotDestCombo, btnCon);
		buttonPanel.add( plotDestCombo);
		con.anchor = GridBagConstraints.SOUTHWEST;
		con.gridwidth = GridBagConstraints.REMAINDER;
		con.weightx = 1.0;
		con.weighty = 0.0;
		gb.setConstraints( buttonPanel, con);
		getContentPane().add( buttonPanel);
	}

	/**
	 * Binds each profile in the snapshot to the variable name VarCreator gives for its index, then
	 * builds the plot. A profile whose binding throws is skipped. This needs profiles to have been
	 * set by updateEquationTab.
	 */
	private void plotAction(boolean remove)
	{
		VarCreator varCreator = new VarCreator();
		reverseProfileLookup = new Hashtable();
		// The lookup is replaced on each call, while jCalc keeps the variables from earlier calls.
		for( int x = 0; x < profiles.length; x++)
		{
			try
			{
				// The variable name depends only on the index, so position x in profiles fixes
				// which name stands for which source.
				String variable = varCreator.createVar(x);
				reverseProfileLookup.put( variable, profiles[x]);
				jCalc.addVariable( variable, profiles[x].getCalcProfile());
			}
			catch(JavapenoException je){}
		}

		// canceled is reset after the attempt whether or not the plot succeeded.
		addPlot( remove, operationTitle.getText(), txtDatasetTitle.getText());
		canceled = false;
	}

	/**
	 * Prefixes "1*" when the equation does not start with a digit, so the calculator always sees a
	 * leading number. For example, "a+b" becomes "1*a+b", "-a" becomes "1*-a" (since "-a" is not
	 * an integer), "2*a" and "-3*a" are unchanged.
	 */
	private String resolveEquation(String equation)
	{
		String newEq = equation.trim();
		String temp = null;

		// A leading minus is checked together with the next character, so "-3" parses as a number.
		if( newEq.charAt(0) == '-')
			temp = newEq.substring(0, 2);
		else
			temp = newEq.substring(0, 1);
		// Only the first one or two characters are parsed; a parse failure means the equation
		// starts with something other than a number.
		try
		{
			Integer.parseInt(temp);
		}
		catch(NumberFormatException e)
		{
			// The prefix adds a '*' to the resolved string, which affects the operator test in
			// addPlot.
			return "1*"+newEq;
		}
		return newEq;
	}

	/**
	 * Evaluates the equation, builds PlotPoints, and adds them to the chosen or a new
	 * JavapenoPanel. If every point is zero it reports this and hides the dialog. Parser and IO
	 * errors are shown in a message box; other exceptions are printed.
	 */
	private void addPlot(boolean removeProfiles, String operationTitle, String dataSetTitle)
	{
		String eqString;
		CalcProfile profile;
		PlotPoint[] pts;
		String xLabel = null;
		String yLabel = null;
		eqString = calcPanel.getEquation().getText();
		StringBuilder sb1;
		boolean someNegative = false;
		boolean somePositive = false;
		boolean hasErrorBars = false;
		double[] dataSD = null;
		double[] calcBoundaries = null;
		double[] plotBoundaries = null;
		pts = null;
		// resolveEquation is applied before the operator test below, so that test sees the
		// resolved string.
		eqString = resolveEquation(eqString);
		// Each flag becomes true if any chosen source has it; the loop stops at the first true
		// value.
		for( Object leth : jListLethVect)
		{
			hasLeth = ((Boolean)leth).booleanValue();

			if( hasLeth )
				break;
		}
		for( Object xLog : jListXLogVect)
		{
			hasXLog = ((Boolean)xLog).booleanValue();

			if( hasXLog )
				break;
		}
		for( Object yLog : jListYLogVect)
		{
			hasYLog = ((Boolean)yLog).booleanValue();

			if( hasYLog )
				break;
		}
		for( Object error : jListErrorVect)
		{
			hasErrorBars = ((Boolean)error).booleanValue();

			if( hasErrorBars )
				break;
		}
		// All calculator and plot work is inside one try, so a failure at any step leaves the
		// current plots unchanged up to that point.
		try
		{
			sb1 = new StringBuilder();
			// The merged boundaries of all source profiles are the default x values; they are
			// replaced below by an x-axis source or by the result's own bounds.
			plotBoundaries = generateBounds();
            // jCalc must already hold the variables registered by plotAction, or the variables in
            // the equation cannot be resolved.
            jCalc.calculate(eqString);
			profile = jCalc.getCalcProfile();
			// Axis labels are copied only when the resolved equation has none of these operator
			// characters and is itself a key in the variable lookup.
			if( eqString.contains( "/") || eqString.contains("+") || eqString.contains("-") ||
					eqString.contains("^") || eqString.contains("*"))
				yLabel = null;
			else if( reverseProfileLookup.get(eqString) != null )
			{
				yLabel = ((Profile)reverseProfileLookup.get(eqString)).getDataFile().getYLabel();
				xLabel = ((Profile)reverseProfileLookup.get(eqString)).getDataFile().getXLabel();
			}
			// The result's own bounds decide between a constant single-point result and a
			// boundary-based one.
			calcBoundaries = profile.getBounds();
			// An x-axis source takes priority. If it is not a Profile, plotBoundaries keeps the
			// merged bounds from generateBounds.
			if( xAxis != null)
			{
				if( xAxis instanceof Profile)
				{
					// The x values become values computed from the chosen x-axis profile at the
					// result's boundaries, and the x label becomes that profile's name.
					plotBoundaries = JpenoUtilities.calculateYValuesFromProfile( ((Profile)xAxis).getCalcProfile(), calcBoundaries);
					xLabel = xAxis.toString();
				}
			}
			else if( calcBoundaries == null || calcBoundaries.length == 0)
			{
				// With no x-axis source and no bounds, the result is one constant-Y point.
				// plotBoundaries is set to null, which later sends it to addConstantProfile.
				pts = new PlotPoint[1];
				pts[0] = new ConstantPlotPoint(ConstantProfile.Type.CONSTANT_Y);
				pts[0].setY(profile.getConstantValue());
				plotBoundaries = null;
			}
			else
			{
				plotBoundaries = calcBoundaries;
			}
			// Everything in this block needs boundaries; the constant single-point case skips it.
			if( plotBoundaries != null )
			{
				// A constant result becomes one point per boundary, all with the same Y. For
				// example, bounds {10,5,1} with constant 2 give three points (10,2), (5,2), (1,2).
				if( profile.isConstant())
				{
					double dTemp = profile.getConstantValue();
					pts = new PlotPoint[plotBoundaries.length];
					for( int x = 0; x < plotBoundaries.length; x++)
					{
						pts[x] = PlotPointFactory.createConstantPoint(plotBoundaries[x], dTemp);
					}
				}
				else
				{
					// For a non-constant result, the profile's own points get their x positions
					// from plotBoundaries in order; the loop stops when either array runs out.
					pts = profile.getPoints();
					// histogram points take a high and a low boundary; consecutive histogram bins share one edge
					for(int boundsIndex = 0, ptsIndex = 0;
						boundsIndex < plotBoundaries.length && ptsIndex < pts.length; ptsIndex++)
					{
						// The first point has no predecessor, so a histogram point takes two fresh
						// edges. For example, bounds {10,8,5,1} give the first bin high 10, low 8
						// and x 9.
						if( ptsIndex == 0)
						{
							if( pts[ptsIndex].getType() == PlotPoint.Type.HISTOGRAM )
							{
								pts[ptsIndex].setXHigh( plotBoundaries[boundsIndex]);
								boundsIndex++;
								pts[ptsIndex].setXLow( plotBoundaries[boundsIndex]);
								boundsIndex++;
								double mid = (pts[ptsIndex].getXHigh()+pts[ptsIndex].getXLow()) / 2.0;
								pts[ptsIndex].setX( mid);
							}
							else
							{
								pts[ptsIndex].setX(plotBoundaries[boundsIndex]);
								boundsIndex++;
							}
						}
						else
						{
							// After another histogram point, the high edge reuses the previous low
							// edge. For example, with {10,8,5,1} the second bin is 8 to 5 (x 6.5)
							// and the third is 5 to 1 (x 3).
							if( pts[ptsIndex].getType() == PlotPoint.Type.HISTOGRAM )
							{
								// After a non-histogram point nothing is shared, so two new edges
								// are taken, as for the first point.
								if( pts[ptsIndex-1].getType() == PlotPoint.Type.HISTOGRAM)
								{
									pts[ptsIndex].setXHigh( plotBoundaries[boundsIndex-1]);
									pts[ptsIndex].setXLow( plotBoundaries[boundsIndex]);
									boundsIndex++;
									double mid = (pts[ptsIndex].getXHigh()+pts[ptsIndex].getXLow()) / 2.0;
									pts[ptsIndex].setX( mid);
								}
								else
								{
									pts[ptsIndex].setXHigh( plotBoundaries[boundsIndex]);
									boundsIndex++;
									pts[ptsIndex].setXLow( plotBoundaries[boundsIndex]);
									boundsIndex++;
									double mid = (pts[ptsIndex].getXHigh()+pts[ptsIndex].getXLow()) / 2.0;
									pts[ptsIndex].setX( mid);
								}
							}
							else
							{
								pts[ptsIndex].setX(plotBoundaries[boundsIndex]);
								boundsIndex++;
							}
						}
					}
				}
				if( profile.getError() !=  null && profile.getError().length != 0)
				{
					if( profile.getError() != null && profile.getError().length == 1)
					{
						double fTemp = profile.getError()[0];
						dataSD = new double[plotBoundaries.length - 1];
						dataSD[0] = fTemp;
						for( int x = 1; x < dataSD.length; x++)
							dataSD[x] = 0;
					}
					else
					{
						dataSD = profile.getError();
					}
				}
				else
				{
					dataSD = new double[plotBoundaries.length - 1];
					for(int x = 0; x < dataSD.length; x++)
						dataSD[x] = 0.;
				}
			}
			// Stops scanning once both signs are seen. Points with Y exactly 0 set neither flag.
			for( int x = 0; pts != null && x < pts.length && (!someNegative || !somePositive); x++)
			{
				if( pts[x].getY() < 0.0)
				{
					someNegative = true;
				}
				else if( pts[x].getY() > 0.0)
				{
					somePositive = true;
				}
			}
			// Also true when pts is null, so a result with no points is reported as a zero plot.
			if( !somePositive && !someNegative)
			{
				JOptionPane.showMessageDialog( null,
						"All points on this plot are zero.",
						"Zero Plot",
						JOptionPane.INFORMATION_MESSAGE);
				setVisible(false);
				return;
			}
			// The text read by addGenericProfile starts with the operation title, or with "title
			// was null" when the title is empty.
			if( pts != null )
			{
				sb1.append("DataSet: " + ( ( operationTitle != null && operationTitle.length() != 0) ? operationTitle + "\n" : "title was null" ));
				double data[] = new double[pts.length];
				int x = 0;
				for(PlotPoint pt : pts)
				{
					data[x] = pt.getY();
					x++;
				}
				// "New Window" is always added as the last combo entry, so choosing the last index
				// means a new plot window is wanted; any other entry is the plot chosen.
				boolean newWindow = plotDestCombo.getSelectedIndex() == plotDestCombo.getItemCount()-1;
				// Non-last combo entries are PlotItems by construction, so the cast holds.
				JPlot jp = newWindow ? null : ((PlotItem) plotDestCombo.getSelectedItem()).getPlot();
				// The new-window path differs by environment: WindowManager opens a default 2D
				// window, while the applet adds a default panel.
				if( ja == null)
				{
					WindowManager wm = WindowManager.getWindowManager();
					// A new window is opened when no plot is chosen or when a new window was
					// requested, and jp is then re-read from the new selection.
					if( jp == null || newWindow)
					{
						wm.addDefault2DWindow(false);
						wm.setSelectedWindow( wm.getLastWindow());
						wm.getLastWindow().setVisible(true);
						jp = wm.getSelectedJPlot();
					}
				}
				else
				{
					if( jp == null || newWindow )
					{
						ja.addDefaultJavapenoPanel(false);
						jp = ja.getSelectedJPlot();
					}
				}

				// Only a JavapenoPanel can take the result; any other plot type ends the method
				// without hiding the dialog.
				if( jp instanceof JavapenoPanel)
				{
					Random ran = new Random();
					// Non-null boundaries give a full generic profile with the combined flags;
					// null boundaries mean the single constant point built earlier.
					if(plotBoundaries != null) {
                        WindowManager wm = WindowManager.getWindowManager();
                        wm.getSelectedWindow();
                        ((JavapenoPanel)jp).addGenericProfile( new StringReader(sb1.toString()), "operation", txtDatasetTitle.getText(), Math.abs(ran.nextInt()), pts, someNegative, somePositive, true, xLabel, yLabel, hasLeth, hasXLog, hasYLog, hasErrorBars);
                    } else {
                        ((JavapenoPanel)jp).addConstantProfile(pts[0].getY(), ConstantProfile.Type.CONSTANT_Y);
                    }
					// Removal targets the panel that received the result, using the same profile
					// snapshot that was bound to variables.
					if(removeProfiles)
					{
						for( int x2 = 0; x2 < profiles.length; x2++ )
						{
							((JavapenoPanel)jp).removeProfile(profiles[x2]);
						}
					}
					// The dialog is hidden but not disposed after a successful plot.
					setVisible(false);
					canceled = false;
				}
			}
		}
		catch( IOException e)
		{
			JOptionPane.showMessageDialog( getParent(), e.getMessage(), "Error in Calculator Statement", JOptionPane.ERROR_MESSAGE);
		}
		catch( ParserException pe)
		{
			JOptionPane.showMessageDialog( getParent(), pe.getMessage(), "Error in Calculator Statement", JOptionPane.ERROR_MESSAGE);
		}
		catch(JavapenoException je)
		{
			je.printStackTrace();
		}
		catch( Exception ex) {ex.printStackTrace();}
	}

	/**
	 * Marks the dialog canceled and disposes it; isCanceled stays readable afterwards.
	 */
	public void cancelAction()
	{
		canceled = true;
		dispose();
	}

	/**
	 * True only after Cancel, until a later plot attempt resets it.
	 */
	public boolean isCanceled()
	{
		return canceled;
	}

	private JComboBox generateOpCombo()
	{
		String ops[] = new String[6];
		ops[ADD_INDEX] = "A + B";
		ops[SUB_INDEX] = "A - B";
		ops[MULT_INDEX] = "A * B";
		ops[DIVIDE_INDEX] = "A / B";
		ops[EXP_INDEX] = "A ^ B";
		ops[MOD_INDEX] = "A % B";
		JComboBox ret = new JComboBox( ops);

		return ret;
	}

	 /**
	  * Merges the bounds of all source profiles into one array, sorted from highest to lowest,
	  * with exact duplicates dropped. For example, {10,5,1} and {8,5,0.5} give {10,8,5,1,0.5}.
	  */
	 private double[] generateBounds()
	 {
		 double bds[];
		 Vector<Double> bounds = new Vector<Double>();
		 int aIndex = 0;
		 int bIndex = 0;

		// Needs profiles set by updateEquationTab; with no profiles it returns an empty array.
		for(int x = 0; x < profiles.length; x++)
		{
			bds = profiles[x].getCalcProfile().getBounds();

			for(int y = 0; y < bds.length; y++)
			{
				// Values above the first element go to the front and values below the last go to
				// the end; everything else is placed by the scan below.
				if( bounds.size() == 0 )
				{
					bounds.add( new Double(bds[y]));
				}
				else if( bds[y] > bounds.get(0))
				{
					bounds.insertElementAt( new Double(bds[y]), 0);
				}
				else if( bds[y] < bounds.lastElement())
				{
					bounds.add( new Double(bds[y]));
				}
				else
				{
					// The scan stops at an equal value (a duplicate is dropped) or inserts before
					// the first smaller value, which keeps the order descending. For example, 8 in
					// {10,5,1} goes before 5.
					for(int z = 0; z < bounds.size(); z++)
					{
						if( bds[y] == bounds.get(z))
							break;
						if( bds[y] > bounds.get(z))
						{
							bounds.insertElementAt( new Double(bds[y]), z);
							break;
						}
					}
				}
			}
		 }

		 // Unboxes the merged values into a plain array in the same descending order.
		 double ret[] = new double[bounds.size()];
		 for( int x = 0; x < bounds.size(); x++)
			 ret[x] = bounds.get(x);

		 return ret;
	 }

	/**
	 * Enables both plot buttons whenever the equation field has any text, including only spaces.
	 */
	private void equationChanged()
	{
		JTextField equation = calcPanel.getEquation();
		boolean enabled = equation.getText().length() != 0;
		plotButton.setEnabled( enabled);
		plotRemoveButton.setEnabled(enabled);
	}

	/**
	 * Rebuilds the profile snapshot from the Calculator Sources list and pushes it to CalcPanel.
	 * Non-Profile entries are skipped, so array positions count only the Profiles.
	 */
	private void updateEquationTab()
	{
		// Elements are read in model order, which fixes the variable index each profile gets in
		// plotAction.
		Enumeration elements = ((DefaultListModel)dataJList.getModel()).elements();
		Vector<Profile> profiles = new Vector<Profile>();
		while(elements.hasMoreElements())
		{
			Object obj = elements.nextElement();
			if( obj instanceof Profile)
				profiles.add( (Profile)obj );
		}
		// The new snapshot replaces the profiles field before CalcPanel sets up its variable
		// panel.
		Profile[] profs = new Profile[profiles.size()];
		profs = profiles.toArray( profs);
		this.profiles = profs;
		calcPanel.setProfiles( profs);
		calcPanel.setupVarPanel();
	}

	/**
	 * Copies the current selection of the source list into the Calculator Sources list and records
	 * matching flags for each added entry. A JpenoItem with no selected data file stops the loop,
	 * keeping entries already added.
	 */
	private void addDataToDataReactionList()
	{
		try
		{
			Object objs[] = dataReactionList.getSelectedObjects();
			Object selectedListSource = dataReactionList.getSelectedDataFileObject();
			// The flag vectors get one entry per element added, so their positions stay in step
			// with the list model.
			for(int x = 0; x < objs.length; x++)
			{
				Object obj = objs[x];
				// A JpenoItem is replaced by the data file's profile at the item's index, so the
				// list holds Profiles.
				if( obj instanceof JpenoItem )
				{
					DataFile df = dataReactionList.getSelectedDataFile();
					JpenoItem item = (JpenoItem)obj;
					if( df == null)
						break;
					obj = df.getProfile( item.getIndex());
					// Flags come from the plot when the selected tab is a plot, from per-reaction
					// XSDRN values for XSDRN files, and from the file otherwise.
					if( selectedListSource instanceof JPlot)
					{
						JPlot jplot = (JPlot)selectedListSource;
						jListLethVect.add( new Boolean(jplot.getLethargy()));
						jListXLogVect.add( new Boolean(jplot.getXLog()));
						jListYLogVect.add( new Boolean(jplot.getYLog()));
					}
					else if( df instanceof XsdrnDataFile)
					{
						// XSDRN files keep these flags per reaction, looked up by the item's
						// index.
						jListLethVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnLeth(item.getIndex())));
						jListXLogVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnXLog(item.getIndex())));
						jListYLogVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnYLog(item.getIndex())));
					}
					else
					{
						jListLethVect.add( new Boolean(df.isLethargy()));
						jListXLogVect.add( new Boolean(df.isXLog()));
						jListYLogVect.add( new Boolean(df.isYLog()));
					}
				}
				else
				{
					// Other selections take the flags recorded for the currently selected tab,
					// which relies on the rxnList vectors matching the tab order.
					jListLethVect.add( rxnListLethVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListXLogVect.add( rxnListXLogVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListYLogVect.add( rxnListYLogVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListErrorVect.add( rxnListErrorVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
				}
				((DefaultListModel)dataJList.getModel()).addElement(obj);
				// Any added entry makes both remove actions available.
				removeData.setEnabled( true);
				removeAll.setEnabled( true);
			}
		}
		catch(JavapenoException je) {je.printStackTrace();}
		// Runs even after an exception, so the snapshot reflects whatever entries were added.
		updateEquationTab();

	}

	/**
	 * Like addDataToDataReactionList, but selects every entry of the current list first. Flags for
	 * JpenoItems come from the data file or its per-reaction XSDRN values. Exceptions are ignored.
	 */
	private void addAllDataToDataReactionList()
	{
		try
		{
			// Every item of the list is selected first, so all of them are added.
			JList list = dataReactionList.getList();
			if( list != null)
				list.setSelectionInterval( 0, list.getModel().getSize() - 1);
			// Reads back the selection, so this sees what setSelectionInterval selected.
			Object objs[] = dataReactionList.getSelectedObjects();

			for(int x = 0; x < objs.length; x++)
			{
				Object obj = objs[x];
				// Each JpenoItem is resolved to the selected data file's profile at its index.
				if( obj instanceof JpenoItem )
				{
					DataFile df = dataReactionList.getSelectedDataFile();
					JpenoItem item = (JpenoItem)obj;
					if( df == null)
						break;
					obj = df.getProfile( item.getIndex());
					if( df instanceof XsdrnDataFile)
					{
						jListLethVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnLeth(item.getIndex())));
						jListXLogVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnXLog(item.getIndex())));
						jListYLogVect.add( new Boolean(((XsdrnDataFile)df).getXsdrnYLog(item.getIndex())));
					}
					else
					{
						jListLethVect.add( new Boolean(df.isLethargy()));
						jListXLogVect.add( new Boolean(df.isXLog()));
						jListYLogVect.add( new Boolean(df.isYLog()));
					}
				}
				else
				{
					jListLethVect.add( rxnListLethVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListXLogVect.add( rxnListXLogVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListYLogVect.add( rxnListYLogVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
					jListErrorVect.add( rxnListErrorVect.get(dataReactionList.getTabbedPane().getSelectedIndex()));
				}
				((DefaultListModel)dataJList.getModel()).addElement(obj);
			}
			// Both remove buttons are enabled even if nothing was added.
			removeAll.setEnabled(true);
			removeData.setEnabled(true);
		}
		catch(JavapenoException je){}
		updateEquationTab();
	}

	/**
	 * Empties the Calculator Sources list, disables both remove buttons, and refreshes the profile
	 * snapshot.
	 */
	private void removeAllDataFromDataJList()
	{
		((DefaultListModel)dataJList.getModel()).removeAllElements();
		removeAll.setEnabled(false);
		removeData.setEnabled(false);
		// The lethargy and log vectors are cleared with the list so their positions line up with
		// later additions.
		jListLethVect.removeAllElements();
		jListXLogVect.removeAllElements();
		jListYLogVect.removeAllElements();
		updateEquationTab();
	}

	/**
	 * Removes the selected entries from the list and from the flag vectors at the same positions,
	 * then selects the first remaining entry.
	 */
	private void removeDataFromDataJList()
	{
		// getSelectedIndices is read before anything is removed, so the indices match the vectors'
		// current layout.
		int[] indices = dataJList.getSelectedIndices();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for(int index: indices)
			indexes.add(Integer.valueOf(index));
		Collections.sort(indexes);
		// remove from the highest index down so the lower indices stay valid
		for(int x = indexes.size()-1; x >= 0; x--)
		{
			jListLethVect.remove( indexes.get(x).intValue());
			jListXLogVect.remove( indexes.get(x).intValue());
			jListYLogVect.remove( indexes.get(x).intValue());
		}
		// Values are read before any model change; each is then removed from the model by value.
		Object[] objs = dataJList.getSelectedValues();
		for(int x = 0; x < objs.length; x++)
		{
			((DefaultListModel)dataJList.getModel()).removeElement(objs[x]);
			// The buttons track whether anything is left after each removal.
			removeData.setEnabled( !((DefaultListModel)dataJList.getModel()).isEmpty());
			removeAll.setEnabled(removeData.isEnabled());
		}
		// Reselecting the first entry keeps a selection for the popup's Remove Selected item.
		if( !((DefaultListModel)dataJList.getModel()).isEmpty() )
			dataJList.setSelectedIndex(0);
		updateEquationTab();
	}

	/**
	 * Rebuilds the Calculator Sources popup on each click. Remove Selected appears only with a
	 * selection and Remove All only when the list has entries, so the popup can be empty.
	 */
	private void setupDataJListPopup()
	{
		dataJListPopup.removeAll();
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

		// getSelectedIndex returns -1 when nothing is selected.
		if( dataJList.getSelectedIndex() != -1 )
		{
			JMenuItem removeSelected = new JMenuItem("Remove Selected");
			removeSelected.setFont(jos.getMenuFont());
			removeSelected.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{
					removeDataFromDataJList();
				}
			});
			dataJListPopup.add( removeSelected);
		}

		// Remove All needs at least one entry in the model.
		if(((DefaultListModel)dataJList.getModel()).getSize() > 0 )
		{
			JMenuItem removeAllItem = new JMenuItem("Remove All");
			removeAllItem.setFont(jos.getMenuFont());
			removeAllItem.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{
					removeAllDataFromDataJList();
				}
			});
			dataJListPopup.add( removeAllItem);
		}
	}

	/**
	 * Rebuilds the source popup on each click: Add Selected appears only when the first selected
	 * index is valid, and Add All always appears.
	 */
	private void setupDataReactionListPopup()
	{
		dataReactionPopup.removeAll();
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

		int[] indices = dataReactionList.getSelectedIndices();

		// A null array, an empty array or a leading -1 all mean nothing is selected.
		if( indices != null && indices.length > 0 && indices[0] != -1 )
		{
			JMenuItem addSelected = new JMenuItem("Add Selected Data -->");
			addSelected.setFont(jos.getMenuFont());
			addSelected.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{
					addDataToDataReactionList();
				}
			});
			dataReactionPopup.add( addSelected);
		}

		// Always offered, since adding everything does not need a selection.
		JMenuItem addAll = new JMenuItem( "Add All Data in List -->");
		addAll.setFont(jos.getMenuFont());
		addAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e)
			{
				addAllDataToDataReactionList();
			}
		});

		dataReactionPopup.add( addAll);
	}

	/**
	 * Stores the selected x-axis source, resolving a JpenoItem to its data file's profile, and
	 * shows its name. The destination is then forced to "New Window" and locked.
	 */
	private void setXAxisReaction()
	{
		try
		{
			Object objs[] = xAxisReactionList.getSelectedObjects();
			// With several selected objects the last one wins, since each one overwrites xAxis.
			for(int x = 0; x < objs.length; x++)
			{
				Object obj = objs[x];
				if( obj instanceof JpenoItem )
				{
					DataFile df = xAxisReactionList.getSelectedDataFile();
					if( df == null)
						break;
					JpenoItem item = (JpenoItem)obj;
					obj = df.getProfile(item.getIndex());
				}
				// xAxis may hold a Profile or another list object; addPlot only uses it for bounds
				// when it is a Profile.
				xAxis = obj;
				xAxisLabel.setText( xAxis.toString());
			}
			// Selecting the last combo entry makes addPlot open a new window; the reset button
			// unlocks the combo.
			plotDestCombo.setSelectedIndex(plotDestCombo.getItemCount()-1);
			plotDestCombo.setEnabled(false);
		}
		catch(JavapenoException je) {}
	}

	/**
	 * Rebuilds the x-axis popup with its single Set XAxis item, which appears only when something
	 * is selected.
	 */
	private void setupXAxisReactionListPopup()
	{
		xAxisReactionListPopup.removeAll();
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

		int[] indices = xAxisReactionList.getSelectedIndices();

		// Same selection test as the data source popup; with no selection the popup has no items.
		if( indices != null && indices.length > 0 && indices[0] != -1 )
		{
			JMenuItem addSelected = new JMenuItem("Set XAxis -->");
			addSelected.setFont(jos.getMenuFont());
			addSelected.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e)
				{
					setXAxisReaction();
				}
			});
			xAxisReactionListPopup.add( addSelected);
		}
	}
}
