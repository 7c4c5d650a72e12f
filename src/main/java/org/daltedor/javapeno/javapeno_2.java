/*
 * Builds and runs the plotting program's front end, either as a browser applet or as a desktop
 * application started from main. The constructor records the mode in the shared JpenoOptionsStore
 * singleton, and most handlers read it back through jos.isApplet() on each call to choose between
 * the embedded JpenoApplet instance and the WindowManager singleton. Both startup paths call
 * help() before createMenu, because the Help menu item's listener is built from the help broker
 * that help() creates. createMenu wires nearly every menu item to a handler method in this class.
 * A static progress dialog and counter report startup, and any menu action closes that dialog.
 */
package org.daltedor.javapeno;

import norrera.ContourPlotManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.daltedor.io.ExportHandler;
import org.daltedor.io.FileHandler;
import org.daltedor.io.continuous_energy.ContinuousEnergyDataDialog;
import org.daltedor.io.continuous_energy.ContinuousEnergyLibrary;
import org.daltedor.javapeno.about.AboutBox;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.JpenoOptionsDialog;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.help.HelpStartBrowser;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * One class serves both modes. In application mode the finished menu bar is handed to the
 * WindowManager rather than set on this applet, while in applet mode it is installed here with
 * setJMenuBar. The ComponentListener callbacks are all empty.
 */
public class javapeno_2 extends JApplet implements ComponentListener {

   /**
    * Boolean to define if applet or application
    **/
   boolean applet;
   /**
    * type of 2D Plot
    **/
   private final byte TYPE_2D = 2;
   /**
    * type of 3D Plot
    **/
   private final byte TYPE_3D = 3;
   /**
    * Array of URLs to be opened
    **/
   private URL[] urls;
   /**
    * the number of windows
    **/
   private int windowcount = 0;
   /**
    * background color selection button
    **/
   private javax.swing.JButton backgroundButton;
   /**
    * forground color selection button
    **/
   private javax.swing.JButton foregroundButton;
   /**
    * Instance of a JPeno Applet
    **/
   private JpenoApplet ja = null;
   /**
    * shared options store
    **/
   JpenoOptionsStore jos;
   /**
    * Contour Plot Manager
    **/
   private norrera.ContourPlotManager cpm;
   /**
    * Server Socket of the running application
    **/
   private ServerSocket serverSocket;
   /**
    * the startup time in milliseconds
    **/
   static double timeEllapsed;
   /**
    * JavaHelp HelpSet object.
    **/
   HelpSet helpset;
   /**
    * Help broker that help() creates from helpset. createMenu passes it to the Help menu item's
    * listener at build time, so help() has to run before createMenu.
    */
   HelpBroker hb;
   /**
    * the progress indicator
    **/
   static jpProgress jprog;
   /**
    * the current progress value
    **/
   static int prog = 0;
   /**
    * instance of about box
    **/
   AboutBox about;
   /**
    * Array List holding the types of plots in 2D
    **/
   private ArrayList<String> plot_types2d;
   /**
    * Array List holding the types of plots in 3D
    **/
   private ArrayList<String> plot_types3d;
   /**
    * dialog showing continuous energy data, created on first use
    */
   ContinuousEnergyDataDialog continuousEnergyDialog;

   /**
    * Constructor when running as an Applet
    **/
   public javapeno_2() {
      // Selects applet mode with no files to preload; this is the constructor an applet container
      // calls.
      this(true);
   }

   /**
    * Constructor when running as Application or Applet
    **/
   public javapeno_2(boolean ap) {
      // Delegates with a null URL array, which makes readFiles skip loading entirely.
      this(ap, null);
   }

   /**
    * Constructor when running as Application or Applet with URLS to read in
    **/
   public javapeno_2(boolean ap, URL[] urls) {
      // Kept for readFiles, which loads these only after the main window is ready; null means
      // there is nothing to load.
      this.urls = urls;
      // Forces heavyweight popups and tooltips so that menus and tips draw above any heavyweight
      // components in the windows; lightweight popups would be painted underneath them.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
      ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
      applet = ap;
      // The options store is a process-wide singleton, so the mode written here is the value every
      // later jos.isApplet() check in this class reads.
      jos = JpenoOptionsStore.getJpenoOptionsStore();
      jos.setApplet(applet);
      if (applet) {
         // Swing client property that switches off Swing's check for access to the system event
         // queue on this root pane, which is set only when running as an applet.
         getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
      } else {//notapplet
         /*
          * Check to ensure that a pre-run ServerSocket exists and get new one
          * if not
          */
         JpenoUtilities.setupServerSocket(serverSocket, urls);


         /* Craete windowmanager to start */
         WindowManager wm = WindowManager.getWindowManager();
         // createEnvironment must run before the server socket is read back into the field and
         // before getTitleBar is used as the owner of the progress dialog and about box.
         wm.createEnvironment();
         serverSocket = wm.getServerSocket();
         /* Create progress dialog to inform user on startup */
         jprog = new jpProgress(wm.getTitleBar());

         /* Let windowmanger know of progress indicator */
         wm.setJpenoProgress(jprog);
         // The counter is static and shared with main and createMenu. Traced through startup: 10
         // here, 40 after main adds 30, 50 when createMenu adds 10 during init, 80 after main's
         // second 30, then forced to 100.
         jprog.setNote("Starting Javapeno");
         jprog.setProgress(prog += 10);
         /* Create about box object */
         about = new AboutBox(wm.getTitleBar(), true);
         // In application mode the about box exists from the start with the title bar as owner;
         // _about only creates one lazily when this field is still null.
         about.setLocation(200, 200);
      }


   }

   /**
    * Sets up the menu and content of the applet and reads the data given as applet parameters
    **/
   private void initApplet(JpenoApplet jpApp, boolean isReallyAnApplet) {
      // Order matters: help() sets hb, which createMenu needs, and the applet's content pane has
      // to be in place before handleMenuNeeds runs on it.
      help();
      createMenu();
      setContentPane(jpApp.getContentPane());
      jpApp.handleMenuNeeds();
      boolean plotall = false;
      // Parameters are read only for a real browser applet; addAppletToContainer passes false and
      // loads its own URL list instead.
      if (isReallyAnApplet) {
         String parm = getParameter("plotall");
         if (parm != null) {
            // Only the exact, case-sensitive string "true" turns plotall on; a missing parameter
            // or any other value leaves it false.
            plotall = parm.equals("true");
         }
         // Read dataurl parameter
         String dataurlspec = getParameter("dataurl");
         if (dataurlspec != null) {
            try {
               showStatus("Reading data");
               // The spec is resolved against the page's document base, so a relative value such
               // as data/run1.plt is found next to the hosting page.
               final java.net.URL dataurl = new URL(getDocumentBase(), dataurlspec);
               FileHandler fhandler = new FileHandler();
               // A file goes through _openplot only when plotall is on and the path ends in .plt;
               // every other combination, including a .plt file without plotall, is opened as a
               // dataset.
               if (plotall && dataurl.getPath().endsWith(".plt")) {
                  fhandler._openplot(dataurl, jpApp);
               } else {
                  fhandler._open(dataurl, jpApp);
               }
               showStatus("Done");
            } catch (MalformedURLException e) {
               // If bad dataurl format
               System.err.println(e.toString());
            } catch (IOException e) {
               // Read failures are only printed to standard error, so the status line keeps
               // showing "Reading data" after an error.
               System.err.println("PlotApplet: error reading input file: " + e);
            }
         }
      }
   }

   /**
    * Overriden form init method for JApplet
    **/
   @Override
   public void init() {
      // Application branch: initComponents builds the menu and key handling, and any exception it
      // throws is printed while startup continues.
      if (!applet) {
         try {
            initComponents();
         } catch (Exception e) {
            System.err.println("Error:  could not initialize javapeno");
            e.getMessage();
            e.printStackTrace();
         }
         if (jos.isMac()) {
         }
      } else {
         // Applet branch: the system look and feel is applied before JpenoApplet is constructed,
         // so its components are created with that look and feel.
         jos.initDataMembers();
         try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         } catch (Exception e) {
            System.err.println("Error!!" + e.getMessage());
            e.printStackTrace();
         }
         ja = new JpenoApplet();
         ja.createEnvironment();
         //must come after JpenoOptionsStore is created
         //because JpenoApplet grabs path and filenames from
         //JpenoOptionsStore object
         initApplet(ja, true);
      }
   }

   /**
    * Main method for Javapeno application
    **/
   public static void main(final String args[]) {
      //start the clock
      timeEllapsed = System.currentTimeMillis();
      //create the windowmanager
      WindowManager.getWindowManager();
      // Application entry point. It turns each argument into a file URL, builds exactly one main
      // window on the screen found at the virtual origin, reports startup progress and elapsed
      // time, and then loads the files. The store is switched to application mode before any
      // window is built.
      JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
      //set applet to false
      jos.setApplet(false);
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
         System.err.println("Error!!" + e.getMessage());
      }

      // Determine if parameters specify a file to read.
      URL[] urls = null;
      // Each argument is treated as a local file path and turned into a file URL; a path that
      // fails conversion leaves a null slot in the array and an error on standard error.
      if (args != null) {
         urls = new URL[args.length];
         for (int x = 0; x < args.length; x++) {
            try {
               urls[x] = new File(args[x]).toURI().toURL();
            } catch (Exception e) {
               System.err.println("Error---" + e);
            }
         }
      }


      /*
       * Find the screen configuration at the origin (0,0) of the virtual
       * coordinate system and open the main window there.
       */
      Rectangle virtualBounds = new Rectangle();
      // The loop merges the bounds of each screen configuration in turn and builds the main window
      // the first time the accumulated rectangle has its top-left corner at (0,0). Setting done
      // then ends both loops, so at most one instance is created.
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = ge.getScreenDevices();
      boolean done = false;
      for (int j = 0; j < gs.length && !done; j++) {
         GraphicsDevice gd = gs[j];
         GraphicsConfiguration[] gc = gd.getConfigurations();
         for (int i = 0; i < gc.length && !done; i++) {
            virtualBounds = virtualBounds.union(gc[i].getBounds());
            if (virtualBounds.x == 0 && virtualBounds.y == 0) {//then open the main window here
               javapeno_2 jpeno;
               // Only a non-empty argument list passes the URL array on; otherwise the instance
               // gets null and readFiles does nothing.
               if (args.length > 0) {
                  jpeno = new javapeno_2(false, urls);
               } else {
                  jpeno = new javapeno_2(false);
               }
               jprog.setProgress(prog += 30);
               // help() runs before init() because init reaches createMenu, which builds the Help
               // item's listener from hb.
               jpeno.help();
               jpeno.init();
               jprog.setProgress(prog += 30);
               jprog.setProgress(100);
               jprog.setNote("Javapeno is Ready.  Please open a file to plot.");
               //stop thc clock
               System.err.println("Startup time: " + ((System.currentTimeMillis() - timeEllapsed) / 1000) + " seconds");
               done = true;
               // Files are read only after the window reports ready. The progress dialog is
               // disposed here only when files were given; otherwise it stays open until the first
               // menu action closes it.
               jpeno.readFiles();
               //destroy the jprog
               if ((args != null) && args.length > 0) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
            }
         }
      }
   }

   /**
    * Method is called from init() to initialize the form.
    */
   private void initComponents() {
      // The contour manager is created eagerly here, and OpenContourPlotActionPerformed creates
      // one again if it is ever null.
      cpm = new ContourPlotManager();
      plot_types2d = new ArrayList<String>();
      plot_types3d = new ArrayList<String>();
      // Plot-type names are stored in lower case because _newPlotWindow(String, boolean)
      // lower-cases its argument before it looks the name up in plot_types3d.
      plot_types2d.add("kmart");
      plot_types2d.add("sen");
      plot_types2d.add("xsdrn-position");
      plot_types2d.add("xsdrn_energy");
      plot_types3d.add("coverx");
      if (!applet) {
         createMenu();
         jos.setApplet(false);
      }
      // Hot keys are routed through this listener to formKeyPressed; formKeyTyped does nothing.
      addKeyListener(new KeyAdapter() {

         @Override
         public void keyPressed(java.awt.event.KeyEvent evt) {
            formKeyPressed(evt);
         }

         @Override
         public void keyTyped(java.awt.event.KeyEvent evt) {
            formKeyTyped(evt);
         }
      });
      if (!applet) {
         // The title bar is packed with the new menu bar before its sizes are fixed; createMenu
         // also schedules a second fixSizes shortly afterwards on another thread.
         WindowManager wm = WindowManager.getWindowManager();
         wm.getTitleBar().pack();
         wm.fixSizes();
      }
   }

   /**
    * Method to read in files required
    **/
   private void readFiles() {
      // The extension is the text after the last dot, so ".../run1.plt" gives "plt" and is opened
      // as a plot file, while "data.out" gives "out" and is opened as a dataset. A URL with no dot
      // compares the whole string and is treated as a dataset.
      if (urls != null) {
         FileHandler fhandler = new FileHandler();
         // readFiles is called from main while the progress dialog still exists, which is when
         // this note is shown.
         jprog.setNote("Processing Input Files");
         for (int x = 0; x < urls.length; x++) {
            //get '.' index
            int lindex = urls[x].toString().lastIndexOf(".");
            //determine if .plt or a datafile
            if (urls[x].toString().substring(lindex + 1).equals("plt")) {
               // Each branch picks the FileHandler overload by mode: in applet mode the
               // JpenoApplet instance is passed so the file opens inside it.
               if (jos.isApplet()) {
                  fhandler._openplot(urls[x], ja);
               } else {
                  fhandler._openplot(urls[x]);
               }
            } else {
               if (jos.isApplet()) {
                  fhandler._open(urls[x], ja);
               } else {
                  // Only the application dataset path catches exceptions here; it shows an error
                  // dialog for that file and the loop moves on to the next URL.
                  try {
                     fhandler._open(urls[x]);

                  } catch (Exception e) {
                     JpenoUtilities.displayError(e, "Error reading datafile\n");
                     e.printStackTrace();
                  }
               }
            }
         }
      }
   }

   /**
    * Open a contour plot file.
    **/
   private void OpenContourPlotActionPerformed(ActionEvent evt) {
      // Lets the user pick a contour plot file and hands its path to the contour plot manager.
      JFileChooser fileDiag = new JFileChooser();
      int returnVal = JFileChooser.APPROVE_OPTION;
      WindowManager wm = WindowManager.getWindowManager();
      returnVal = fileDiag.showOpenDialog(wm.getTitleBar());
      // Canceled
      if (returnVal == JFileChooser.CANCEL_OPTION) {
         return;
      } else if (fileDiag.getSelectedFile() == null) {
         return; //nothing was selected
      }
      // Guards against a null manager, since this handler can run whatever initialisation path
      // created the instance.
      if (cpm == null) {
         cpm = new ContourPlotManager();
      }
      cpm.AddNewPlot(fileDiag.getSelectedFile().toString());
   }
   
   /**
    * The dialog is built once and cached in continuousEnergyDialog, so later calls only show it
    * again. When the configured scale directory is not a directory, the user is told and the
    * options dialog opens, and the method returns without caching anything, so the next call
    * checks the directory again.
    */
   private void openContinuousEnergyDataLibrary() {
	   if (continuousEnergyDialog != null) {
		   continuousEnergyDialog.setVisible(true);
		   return;
	   }
	   File scale = new File(jos.getScaleDirectoryPath());
	   if (!scale.isDirectory()) {
		   JOptionPane.showMessageDialog(this.rootPane, "The scale directory is not correct. Please update your configuration.", "Scale Directory not found", JOptionPane.ERROR_MESSAGE);
		   saveCurrentConfigurationAction();
		   return;
	   }
	   ContinuousEnergyLibrary library = new ContinuousEnergyLibrary();
	   // Every resource listed in Constants is loaded from under the scale directory. A resource
	   // that fails to load is skipped, and the dialog is created with the others.
	   for (int i = 0; i < org.daltedor.io.continuous_energy.Constants.NUM_RESOURCES; i++) {
		   try {
			   // Each resource path comes from the Constants class in the continuous_energy
			   // package and is joined to the scale directory with the platform separator.
			   library.loadLibrary(new File(jos.getScaleDirectoryPath() + File.separator + org.daltedor.io.continuous_energy.Constants.getResourcePath(i)));
		   } catch (IOException ie) {
			   ie.printStackTrace();
		   }
	   }
	   continuousEnergyDialog = new ContinuousEnergyDataDialog(library, ja);
	   // Centres the dialog on the screen by moving its top-left corner back by half its size; for
	   // example, a centre of (960, 540) and a 400 by 300 dialog give (760, 390).
	   Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
	   center.x = (int) (center.x - (continuousEnergyDialog.getWidth() * 0.5));
	   center.y = (int) (center.y - (continuousEnergyDialog.getHeight() * 0.5));
	   continuousEnergyDialog.setLocation(center);
	   continuousEnergyDialog.setVisible(true);
   }

   /**
    * Open Generic Plot or INP file.
    **/
   private void OpenPlotActionPerformed(ActionEvent evt) {
      // Opening a plot file is delegated to FileHandler, which receives the JpenoApplet field.
      FileHandler fhandler = new FileHandler();
      fhandler._openplot(ja);
   }

   /**
    * Cascade the open windows
    **/
   private void cascItemActionPerformed(ActionEvent evt) {
      // Cascading applies only in application mode; in applet mode this handler does nothing, and
      // createMenu adds the Tile and Cascade items only in application mode.
      if (!jos.isApplet()) {
         WindowManager wm = WindowManager.getWindowManager();
         wm.cascade();
      }
   }

   /**
    * Tile the open windows
    **/
   private void tileItemActionPerformed(ActionEvent evt) {
      if (!jos.isApplet()) {
         WindowManager wm = WindowManager.getWindowManager();
         wm.tile();
      }
   }

   /**
    * Handle dialog in order to determine to show filename on plot
    **/
   private void useFilenamesItemActionPerformed(ActionEvent evt) {
      // A confirmation dialog is built only when at least one file is open: a tab in the applet's
      // file pane, or a file counted by the WindowManager.
      boolean ret = false;
      UseFileNameDialog fnd = null;
      Dimension dim = null;
      if (jos.isApplet()) {
         if (ja.getFilePane().getTabCount() > 0) {
            fnd = new UseFileNameDialog(ja.getAppletFrame(), true);
            fnd.setLocationRelativeTo(ja.getAppletFrame());
         }
      } else {
         WindowManager wm = WindowManager.getWindowManager();
         if (wm.getFileCount() > 0) {
            dim = Toolkit.getDefaultToolkit().getScreenSize();
            fnd = new UseFileNameDialog(wm.getTitleBar(), true);
            // Places the dialog's top-left corner at the screen centre, for example (960, 540) on
            // a 1920 by 1080 screen.
            fnd.setLocation((int) (dim.getWidth() / 2), (int) (dim.getHeight() / 2));
         }
      }
      //get value of checkbox item
      JCheckBoxMenuItem useFile = (JCheckBoxMenuItem) evt.getSource();

      //apply value to the jpenoOptionsStore object
      jos.setUseFileName(useFile.getState());
      // The dialog was built before the store was updated, so its question reflects the previous
      // setting. Ticking the item when it was off shows "Apply use filename to all open files?".
      if (fnd != null) {
         fnd.setVisible(true);
         // The dialog is modal, so setVisible blocks until Yes or No hides it. Only Yes pushes the
         // new state to every open file; No leaves the open files as they are.
         ret = fnd.isYes();
         if (ret) {
            if (jos.isApplet()) {
               ja.applyUseFileNameToAll(useFile.getState());
            } else {
               WindowManager wm = WindowManager.getWindowManager();
               wm.applyUseFileNameToAll(useFile.getState());
            }
         }
      }
   }

   /**
    * Check Menu item event for lethargy
    **/
   private void lethargyItemActionPerformed(ActionEvent evt) {
      //get value of lethargy item
      JCheckBoxMenuItem lethItem = (JCheckBoxMenuItem) evt.getSource();

      //apply value to the jpenoOptionsStore object
      jos.setUseLethargy(lethItem.getState());

   }

   /**
    * Implementation of hot keys
    **/
   private void formKeyPressed(java.awt.event.KeyEvent evt) {
      // Ctrl-E exports, Ctrl-O opens a dataset, and Ctrl-Shift-R clears the current plot's
      // profiles; Ctrl-R without Shift and every other key are ignored.
      int keycode = evt.getKeyCode();

      switch (keycode) {
         case KeyEvent.VK_E:
            if (evt.isControlDown()) { //ctrl-e
               ExportHandler ex = new ExportHandler();
               ex._export(ja);
            }
            break;

         case KeyEvent.VK_O:
            if (evt.isControlDown()) { //ctrl-o
               FileHandler fhandler = new FileHandler();
               fhandler._open(ja);
            }
            break;

         case KeyEvent.VK_R:
            if (evt.isControlDown() && evt.isShiftDown()) { //ctrl-Shift-R clears datasets
               _cleardata();
            }
            break;
      }
   }

   private void formKeyTyped(java.awt.event.KeyEvent evt) {
   }

   /**
    * Open Default 2D Plot Window
    **/
   private void def2DActionPerformed(ActionEvent evt) {
      // Opens a 2D window with both axes linear, since xlog and ylog are passed as false.
      _newPlotWindow(TYPE_2D, false, false);
   }

   /**
    * Open Default 3D Plot Window
    **/
   private void def3DActionPerformed(ActionEvent evt) {
      _newPlotWindow(TYPE_3D, false, false);
   }

   /**
    * Open Default Dataset
    **/
   private void OpenDatasetActionPerformed(ActionEvent evt) {
      FileHandler fhandler = new FileHandler();
      fhandler._open(ja);
   }

   /**
    * About Box
    **/
   private void jMenuItem5ActionPerformed(ActionEvent evt) {
      _about();
   }

   /**
    * Print
    **/
   private void PrintpsActionPerformed(ActionEvent evt) {
      // Prints the selected plot, or the selected table when no plot is selected; when neither
      // exists nothing happens. A JavapenoException from any of these lookups is shown in the
      // error dialog below.
      try {
         JPlot jp = null;
         if (jos.isApplet()) {
            jp = ja.getSelectedJPlot();
         } else {
            WindowManager wm = WindowManager.getWindowManager();
            jp = wm.getSelectedJPlot();
         }
         if (jp == null) {
            TableCreator tc;
            if (jos.isApplet()) {
               tc = ja.getSelectedTable();
            } else {
               WindowManager wm = WindowManager.getWindowManager();
               tc = wm.getSelectedTable();
            }
            if (tc != null) {
               tc.printTable();
            }
         } else {
            // A 3D builder prints itself; every other plot is cast to the 2D JavapenoPanel.
            if (jp instanceof Plot3DBuilder) {
               ((Plot3DBuilder) jp).print();
            } else {
               ((JavapenoPanel) jp).print();
            }
         }
      } catch (JavapenoException e) {
         // Option index 1 is "Show Stack Trace". Choosing it writes the trace into a StringWriter
         // and shows that text in a second dialog, while "OK" or closing the dialog shows nothing
         // more.
         Object options[] = {"OK", "Show Stack Trace"};

         if (JOptionPane.showOptionDialog(null,
                 "Error Menu print \n" + e,
                 "Error Message",
                 JOptionPane.DEFAULT_OPTION,
                 JOptionPane.ERROR_MESSAGE,
                 null, options, options[0]) == 1) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

         }
      }
   }

   /**
    * Opens the font picker on the WindowManager or the applet, depending on the mode.
    */
   private void fontSelectionAction(ActionEvent evt) {
      if (!jos.isApplet()) {
         WindowManager wm = WindowManager.getWindowManager();
         wm.showFontPicker();
      } else {
         ja.showFontPicker();
      }

   }

   /**
    * The legend editor opens only when the selected plot is a 2D JavapenoPanel; a 3D plot or no
    * selection leaves the action without effect.
    */
   private void formatLegendAction(ActionEvent evt) {
      try {
         if (jos.isApplet()) {
            if (ja.getSelectedJPlot() instanceof JavapenoPanel) {
               ja.showLegendEditor();
            }
         } else {
            WindowManager wm = WindowManager.getWindowManager();
            if (wm.getSelectedJPlot() instanceof JavapenoPanel) {
               wm.showLegendEditor();
            }
         }
      } catch (JavapenoException e) {
         Object options[] = {"OK", "Show Stack Trace"};

         if (JOptionPane.showOptionDialog(null,
                 "Error in formatLegendAction event \n" + e,
                 "Error Message",
                 JOptionPane.DEFAULT_OPTION,
                 JOptionPane.ERROR_MESSAGE,
                 null, options, options[0]) == 1) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

         }

      }
   }

   /**
    * Export dialog
    **/
   private void ExportActionPerformed(ActionEvent evt) {
      // Same path as the Ctrl-E hot key: ExportHandler receives the JpenoApplet field.
      ExportHandler ex = new ExportHandler();
      ex._export(ja);
   }

   /**
    * Format plot dialog
    **/
   private void formatPlotAction(ActionEvent evt) {
      // Sends the format editor request to the WindowManager in application mode and to the applet
      // otherwise.
      if (!jos.isApplet()) {
         WindowManager wm = WindowManager.getWindowManager();
         wm.showFormatEditor();
      } else{
         ja.showFormatEditor();
      }
   }

   /**
    * Exit Javapeno
    **/
   private void ExitActionPerformed(ActionEvent evt) {
      // Only the application exits the JVM, after the WindowManager cleans up; in applet mode the
      // handler does nothing, and the Exit item is only added in application mode.
      if (!applet) {
         WindowManager.getWindowManager().cleanUp();
         System.exit(0);
      }
   }

   /**
    * about box
    **/
   protected void _about() {
      // Show the about box.
      if (about == null) {
         // Created lazily when none exists, with getFrame() as the owner, which is the title bar
         // in application mode and the enclosing frame in applet mode.
         about = new AboutBox(getFrame(), true);
         about.setLocation(200, 200);
      }
      about.setVisible(true);
   }

   /**
    * Delete all loaded profiles from current plot
    **/
   protected void _cleardata() {
      // Only a 2D JavapenoPanel has its profiles removed. Any exception, including one raised
      // while looking up the selection, is reported as "No Plot Selected".
      try {
         JPlot jp = null;
         if (jos.isApplet()) {
            jp = ja.getSelectedJPlot();
         } else {
            WindowManager wm = WindowManager.getWindowManager();
            jp = wm.getSelectedJPlot();
         }
         if (jp instanceof JavapenoPanel) {
            ((JavapenoPanel) jp).removeAllProfiles();
         }
      } catch (Exception e) {
         JOptionPane.showMessageDialog(null,
                 "No Plot Selected",
                 "Remove All Error",
                 JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Help dialog
    **/
   protected void _help() {
      // Shows a fixed list of mouse and key tips as an information dialog owned by this applet.
      JOptionPane.showMessageDialog(this,
              "  Begin by opening a dataset from file menu.\n"
              + "  Double click item in list to plot it\n"
              + "  Control-double click item to plot in new window\n"
              + "  Right click item in list to view info\n"
              + "  Double click dataset title to edit or remove\n"
              + "  shift-f: Fill plot in window\n"
              + "  Left mouse button in plot: Zooming\n"
              + "    zoom in : drag down and right\n"
              + "    zoom out: drag up and left\n"
              + "  Left mouse button on legend: Relocate legend\n"
              + "  Double click legend: Edit profiles\n"
              + "  Double click on plot:  Format plot\n",
              "Javapeno Help", JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Call for opening new plot windows
    * Opens a new default plot window for the given plot type.
    * @param t        name of the plot type
    * @param leth     whether or not to use unit lethargy
    **/
   public void _newPlotWindow(String t, boolean leth) {
      // The type name is matched case-insensitively against plot_types3d only, so "COVERX" becomes
      // "coverx" and opens a 3D plot, while "kmart" or any unknown name opens a 2D plot.
      int type = this.TYPE_2D;
      if (plot_types3d.contains(t.toLowerCase())) {
         type = this.TYPE_3D;
      }

      if (jos.isApplet()) {
         if (type == this.TYPE_3D) {
            ja.addDefaultPlot3DBuilder(leth);
         } else {
            ja.addDefaultJavapenoPanel(leth);
         }
      } else {
         WindowManager wm = WindowManager.getWindowManager();
         if (type == TYPE_3D) {
            wm.addDefault3DWindow(leth);
         } else {
            wm.addDefault2DWindow(leth);
         }
         // In application mode the window just added by the WindowManager is the last one and is
         // shown here.
         wm.getLastWindow().setVisible(true);
      }
   }

   /*
    * Call for opening new plot windows
    * Opens a new plot window.
    * * Parameters:
    * @param type     2==2D, 3==3D plot
    * @param xlog     whether or not to log the energy axis
    * @param ylog     whether or not to log the y axis
    */
   public void _newPlotWindow(byte type, boolean xlog, boolean ylog) {
      // Axis scaling comes from the arguments, and lethargy is read from the store at creation
      // time. In application mode the window is sized from the screen: 3D is 60% wide and 80%
      // high, 2D is 60% by 60%, so a 1920 by 1080 screen gives 1152 by 864 or 1152 by 648.
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      boolean uselethargy = jos.getUseLethargy();
      if (jos.isApplet()) {
         JPlot jp;
         if (type == TYPE_3D) {
            jp = new Plot3DBuilder(xlog, ylog, uselethargy, ja);
         } else {
            jp = new JavapenoPanel(xlog, ylog, uselethargy, ja);
         }
         ja.addJPlot(jp);
      } else {
         WindowManager wm = WindowManager.getWindowManager();

         if (type == TYPE_3D) {
            JPlot jp = new Plot3DBuilder(xlog, ylog, uselethargy, ja);
            wm.addSecondaryWindow(jp);
            wm.getLastWindow().setSize((int) (dim.width * .6),
                    (int) (dim.getHeight() * .8));
         } else {
            JPlot jp = new JavapenoPanel(xlog, ylog, uselethargy, ja);
            wm.addSecondaryWindow(jp);
            wm.getLastWindow().setSize((int) (dim.width * .6),
                    (int) (dim.getHeight() * .6));
         }
         // The new window's position is derived from the currently selected window before the new
         // one is made visible.
         wm.setNextLocation(wm.getSelectedWindow());
         wm.getLastWindow().setVisible(true);

      }

   }

   public void componentHidden(ComponentEvent e) {

   }

   public void componentMoved(ComponentEvent e) {

   }

   public void componentResized(ComponentEvent e) {

   }

   public void componentShown(ComponentEvent e) {
   }

   /**
    * Method for initilizing Help System
    **/
   public void help() {
      // Loads the help set "help/javapeno.hs" found through this class's loader, creates a broker
      // named "main window", and binds the help key to the frame that hosts the program. The
      // HelpSet constructor is given a null loader together with the located URL.
      helpset = null;
      ClassLoader loader = null;
      URL url = HelpSet.findHelpSet(javapeno_2.class.getClassLoader(), "help/javapeno.hs");

      try {
         helpset = new HelpSet(loader, url);
      } catch (HelpSetException e) {
         e.printStackTrace();
      }
      hb = helpset.createHelpBroker("main window");
      if (jos.isApplet()) {

         Component obj = getFrame();

         // In applet mode the help key is bound to the enclosing frame from getFrame; in
         // application mode it is bound to the WindowManager's title bar.
         hb.enableHelpKey(obj, "welcometojavapenoonlinehelp.htm", helpset);
      } else {
         WindowManager wm = WindowManager.getWindowManager();

         hb.enableHelpKey(wm.getTitleBar(), "welcometojavapenoonlinehelp.htm", helpset);
      }
      if (hb == null) {
         System.err.println("!!!****HB==NULL***!!!");
      }
   }

   /**
    * Opens the program's website through HelpStartBrowser.
    */
   private void jpenowebsiteActionPerformed(ActionEvent e) {
      HelpStartBrowser temp = new HelpStartBrowser();
      temp.actionPerformed("http://www.lab.example/plotter/");
   }

   /**
    * Disposes every internal frame of the given desktop pane; with none, it returns at once.
    */
   public void closeAll(JDesktopPane desktopPane) {
      JInternalFrame[] frames = desktopPane.getAllFrames();
      if (frames.length == 0) {
         return;
      }
      for (int ii = 0; ii < frames.length; ii++) {
         frames[ii].dispose();
      }
   }

   /**
    * The whole menu bar is rebuilt on each call from local components. Only the finished bar is
    * kept, by the WindowManager in application mode or by setJMenuBar in applet mode, and the
    * Window menu's item count is recorded in both modes.
    */
   private void createMenu() {
      JMenuBar jMenuBar1 = new JMenuBar();
      JMenu fileMenu = new JMenu();
      // The progress counter only moves when the startup dialog still exists, which is never the
      // case in applet mode.
      if (jprog != null) {
         jprog.setProgress(prog += 10);
      }
      fileMenu.setMnemonic('f');
      JMenu NewPlot = new JMenu();
      NewPlot.setMnemonic('n');
      JMenuItem def2D = new JMenuItem();
      def2D.setMnemonic('2');
      JMenuItem def3D = new JMenuItem();
      def3D.setMnemonic('3');
      JMenuItem OpenDataset = new JMenuItem();
      OpenDataset.setMnemonic('d');
      JMenuItem OpenPlot = new JMenuItem();
      OpenPlot.setMnemonic('P');
      JMenuItem OpenContour = new JMenuItem();
      OpenContour.setMnemonic('c');
      JMenuItem OpenContinuousEnergyDataMenuItem = new JMenuItem();
      OpenContinuousEnergyDataMenuItem.setMnemonic('i');
      JSeparator jSeparator3 = new JSeparator();
      JMenuItem Export = new JMenuItem();
      Export.setMnemonic('e');
      JSeparator jSeparator1 = new JSeparator();
      JMenuItem Printps = new JMenuItem();
      JSeparator jSeparator2 = new JSeparator();
      JMenuItem Exit = new JMenuItem();
      Exit.setMnemonic('x');
      JMenu optionsMenu = new JMenu();
      optionsMenu.setMnemonic('o');
      JCheckBoxMenuItem useFilenamesItem = new JCheckBoxMenuItem();
      JCheckBoxMenuItem lethargyItem = new JCheckBoxMenuItem();
      JMenu jMenu2 = new JMenu();
      JMenuItem jMenuItem4 = new JMenuItem();
      JMenuItem jMenuItem1 = new JMenuItem();
      JMenuItem jMenuItem2 = new JMenuItem();
      JMenu jMenu3 = new JMenu();
      JMenuItem jMenuItem3 = new JMenuItem();
      JMenuItem jMenuItem5 = new JMenuItem();
      JMenuItem jpenowebsite = new JMenuItem();
      JMenu jWindowMenu = new JMenu();
      jWindowMenu.setMnemonic('w');
      JMenuItem tileItem = new JMenuItem();
      JMenuItem cascItem = new JMenuItem();
      JMenuItem showAllWindows = new JMenuItem();
      JMenuItem closeallItem = new JMenuItem();

      JMenuItem showHideRxnList = new JMenuItem();
      JCheckBoxMenuItem fastRendering = new JCheckBoxMenuItem("Fast Rendering");
      JMenuItem pageSetup = new JMenuItem();
      JCheckBoxMenuItem copyHeader = new JCheckBoxMenuItem();

      JMenuItem saveCurrentConfiguration = new JMenuItem();
      JMenuItem reloadConfigurationFile = new JMenuItem();
      JMenuItem resetConfigurationFile = new JMenuItem();

      // This local shadows the field but refers to the same singleton, so reads and writes reach
      // the shared options.
      JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
      jMenuBar1.setFont(jos.getMenuFont());
      fileMenu.setText("File");
      fileMenu.setFont(jos.getMenuFont());
      NewPlot.setText("New Plot");
      // New Plot and Default 2D Plot use a fixed 11-point default font, while the other items take
      // the configured menu font.
      NewPlot.setFont(new Font("Default", 0, 11));
      def2D.setFont(new Font("Default", 0, 11));

      def2D.setText("Default 2D Plot");
      // Each anonymous listener in this method first hides, disposes and clears the static
      // progress dialog, so the first user action removes it, and then calls its handler.
      def2D.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            def2DActionPerformed(evt);
         }
      });
      NewPlot.add(def2D);
      def3D.setFont(jos.getMenuFont());
      def3D.setText("Default 3D Plot");
      def3D.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            def3DActionPerformed(evt);
         }
      });
      NewPlot.add(def3D);
      fileMenu.add(NewPlot);
      OpenDataset.setFont(jos.getMenuFont());
      OpenDataset.setText("Open Dataset...");
      OpenDataset.setName("OpenKmartDataset");
      OpenDataset.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            OpenDatasetActionPerformed(evt);
         }
      });
      fileMenu.add(OpenDataset);
      OpenPlot.setFont(jos.getMenuFont());
      OpenPlot.setText("Open Plot...");
      OpenPlot.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            OpenPlotActionPerformed(evt);
         }
      });
      fileMenu.add(OpenPlot);
      OpenContour.setFont(jos.getMenuFont());
      OpenContour.setText("Open Contour Plot...");
      OpenContour.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            OpenContourPlotActionPerformed(evt);
         }
      });
      fileMenu.add(OpenContour);
      OpenContinuousEnergyDataMenuItem.setFont(jos.getMenuFont());
      OpenContinuousEnergyDataMenuItem.setText("Open Continuous Energy Data...");
      OpenContinuousEnergyDataMenuItem.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            openContinuousEnergyDataLibrary();
         }
      });
      fileMenu.add(OpenContinuousEnergyDataMenuItem);
      // The recent-files submenu exists only in application mode.
      if (!applet) {
         JMenu mruMenu = getMRUSubMenu();
         // the MRU menu is null when its file could not be read
         if (mruMenu != null) {
            fileMenu.add(mruMenu);
            // Hidden while empty, so a missing recent-files file or one with only blank lines
            // shows no submenu.
            mruMenu.setVisible(mruMenu.getMenuComponentCount() != 0);
         }
      }

      saveCurrentConfiguration.setFont(jos.getMenuFont());
      saveCurrentConfiguration.setText("Save Current Configuration");
      saveCurrentConfiguration.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            // Saving the configuration opens the options dialog, the same dialog
            // openContinuousEnergyDataLibrary shows when the scale directory is wrong.
            saveCurrentConfigurationAction();
         }
      });
      fileMenu.add(saveCurrentConfiguration);

      reloadConfigurationFile.setFont(jos.getMenuFont());
      reloadConfigurationFile.setText("Reload Configuration File");
      reloadConfigurationFile.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            reloadConfigurationFile();
         }
      });
      fileMenu.add(reloadConfigurationFile);

      resetConfigurationFile.setFont(jos.getMenuFont());
      resetConfigurationFile.setText("Reset Configuration File");
      resetConfigurationFile.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            resetConfigurationFile();
         }
      });
      fileMenu.add(resetConfigurationFile);

      fileMenu.add(jSeparator3);


      Export.setFont(jos.getMenuFont());
      Export.setText("Export...");
      Export.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            ExportActionPerformed(evt);
         }
      });
      fileMenu.add(Export);

      fileMenu.add(jSeparator1);

      // Page setup is offered only in application mode.
      if (!applet) {
         pageSetup.setFont(jos.getMenuFont());
         pageSetup.setText("Page Setup");
         pageSetup.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

               PrinterJob job = PrinterJob.getPrinterJob();
               PageFormat format = job.pageDialog(jos.getPageFormat());
               // The chosen page format is stored in the shared options so later printing can use
               // it.
               if (format != null) {
                  jos.setPageFormat(format);
               }
            }
         });

         fileMenu.add(pageSetup);
      }
      Printps.setFont(jos.getMenuFont());
      Printps.setText("Print...");
      Printps.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            PrintpsActionPerformed(evt);
         }
      });
      fileMenu.add(Printps);
      // Exit is added only in application mode; this test reads the store, which the constructor
      // set from the same flag as the applet field.
      if (!jos.isApplet()) {
         fileMenu.add(jSeparator2);

         Exit.setFont(jos.getMenuFont());
         Exit.setText("Exit");
         Exit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               ExitActionPerformed(evt);
            }
         });
         fileMenu.add(Exit);
      }


      jMenuBar1.add(fileMenu);
      optionsMenu.setText("Options");
      optionsMenu.setFont(jos.getMenuFont());
      // Each check box starts from the value currently held in the options store.
      useFilenamesItem.setSelected(jos.getUseFileName());
      useFilenamesItem.setFont(jos.getMenuFont());
      useFilenamesItem.setText("Use Filenames");
      useFilenamesItem.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            useFilenamesItemActionPerformed(evt);
         }
      });

      optionsMenu.add(useFilenamesItem);

      lethargyItem.setSelected(jos.getUseLethargy());
      lethargyItem.setFont(jos.getMenuFont());
      lethargyItem.setText("Unit Lethargy");
      lethargyItem.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            lethargyItemActionPerformed(evt);
         }
      });

      optionsMenu.add(lethargyItem);

      fastRendering.setSelected(jos.isFastRendering());
      fastRendering.setFont(jos.getMenuFont());
      // Fast Rendering and Copy Column Headings use item listeners, added after setSelected so the
      // initial state does not fire them; each later change writes the new state straight to the
      // store.
      fastRendering.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            jos.setFastRendering(((JCheckBoxMenuItem) e.getItem()).getState());
         }
      });

      optionsMenu.add(fastRendering);

      copyHeader.setText("Copy Column Headings");
      copyHeader.setFont(jos.getMenuFont());
      copyHeader.setSelected(jos.isCopyColumnHeaders());
      copyHeader.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            jos.setCopyColumnHeaders(((JCheckBoxMenuItem) e.getItem()).getState());
         }
      });
      optionsMenu.add(copyHeader);

      jMenuBar1.add(optionsMenu);

      jMenu2.setText("Format");
      jMenu2.setFont(jos.getMenuFont());

      jMenuItem4.setFont(jos.getMenuFont());
      jMenuItem4.setText("Format Plot...");
      jMenuItem4.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            formatPlotAction(evt);
         }
      });
      jMenu2.add(jMenuItem4);

      jMenuItem1.setFont(jos.getMenuFont());
      jMenuItem1.setText("Format Legend...");
      jMenuItem1.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            formatLegendAction(evt);
         }
      });

      jMenu2.add(jMenuItem1);

      jMenuItem2.setFont(jos.getMenuFont());
      jMenuItem2.setText("Fonts...");
      jMenuItem2.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            fontSelectionAction(evt);
         }
      });

      jMenu2.add(jMenuItem2);

      jMenuBar1.add(jMenu2);

      jMenu3.setText("Help");
      jMenu3.setMnemonic('h');
      jMenu3.setFont(jos.getMenuFont());

      jMenuItem3.setFont(jos.getMenuFont());
      jMenuItem3.setText("Help");
      // The Help item has two listeners: a CSH one that shows help through hb, captured at this
      // moment, and one that only closes the progress dialog. F1 is bound as its accelerator.
      jMenuItem3.addActionListener(new CSH.DisplayHelpFromSource(hb));
      jMenuItem3.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
         }
      });
      jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));


      jWindowMenu.setText("Window");
      jWindowMenu.setFont(jos.getMenuFont());


      // Tile, Cascade and Show All Windows exist only in application mode.
      if (!jos.isApplet()) {
         tileItem.setFont(jos.getMenuFont());
         tileItem.setText("Tile");
         tileItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               tileItemActionPerformed(e);
            }
         });
         jWindowMenu.add(tileItem);

         cascItem.setFont(jos.getMenuFont());
         cascItem.setText("Cascade");
         cascItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               cascItemActionPerformed(e);
            }
         });
         jWindowMenu.add(cascItem);
         jWindowMenu.add(showAllWindows);
         showAllWindows.setFont(jos.getMenuFont());
         showAllWindows.setText("Show All Windows");
         showAllWindows.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               WindowManager wm = WindowManager.getWindowManager();
               wm.showAllWindows();
            }
         });
      }
      // In applet mode the Window menu gets a reaction-list toggle. Its label follows the file
      // pane's visibility when the menu is built and is updated after each toggle.
      if (jos.isApplet()) {
         jWindowMenu.add(showHideRxnList);
         showHideRxnList.setFont(jos.getMenuFont());
         if (ja.getFilePane().isVisible()) {
            showHideRxnList.setText("Hide Reaction List");
         } else {
            showHideRxnList.setText("Show Reaction List");
         }
         showHideRxnList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               if (jprog != null) {
                  jprog.setVisible(false);
                  jprog.dispose();
                  jprog = null;
               }
               JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
               ja.toggleShowReactionList();
               boolean isVisible = ja.getFilePane().isVisible();
               if (isVisible) {
                  ((JMenuItem) (e.getSource())).setText("Hide Reaction List");
               } else {
                  ((JMenuItem) (e.getSource())).setText("Show Reaction List");
               }
            }
         });

      }
      closeallItem.setFont(jos.getMenuFont());
      closeallItem.setText("Close All Plots and Tables");
      closeallItem.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (jos.isApplet()) {
               ja.closeAllPlots();
            } else {
               WindowManager wm = WindowManager.getWindowManager();
               wm.closeAllPlots();
            }

         }
      });
      jWindowMenu.add(closeallItem);

      // This separator is included in the Window menu item count recorded below.
      jWindowMenu.addSeparator();

      jMenuBar1.add(jWindowMenu);

      // The Help menu is added last, giving the order File, Options, Format, Window, Help.
      jMenu3.add(jMenuItem3);

      jpenowebsite.setFont(jos.getMenuFont());
      jpenowebsite.setText("Javapeno Website");
      jpenowebsite.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent e) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            jpenowebsiteActionPerformed(e);
         }
      });
      jMenu3.add(jpenowebsite);

      jMenuItem5.setFont(jos.getMenuFont());
      jMenuItem5.setText("About");
      jMenuItem5.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent evt) {
            if (jprog != null) {
               jprog.setVisible(false);
               jprog.dispose();
               jprog = null;
            }
            jMenuItem5ActionPerformed(evt);
         }
      });
      jMenu3.add(jMenuItem5);

      jMenuBar1.add(jMenu3);

      if (!jos.isApplet()) {
         WindowManager wm = WindowManager.getWindowManager();
         // The Window menu's item count is recorded before the bar is handed to the WindowManager.
         wm.setOriginalNumOfWinMenuItems(jWindowMenu.getMenuComponentCount());
         wm.setMenuBar(jMenuBar1);

         //setup thread runnable for resize post-pack
         Runnable r = new Runnable() {

            // Runs on a separate thread: it waits 200 ms so the sizing happens after the pack,
            // then fixes sizes and computes working bounds. An interrupted sleep is ignored and
            // the sizing still runs.
            public void run() {
               WindowManager wm = WindowManager.getWindowManager();
               try {
                  Thread.sleep(200);
               } catch (Exception e) {
               }
               wm.fixSizes();

               wm.computeWorkingBounds();
            }
         };
         Thread t = new Thread(r);
         t.start();
      } else {
         // In applet mode the applet receives the Window menu count and the bar is installed on
         // this applet.
         ja.setOriginalNumOfWinMenuItems(jWindowMenu.getMenuComponentCount());
         setJMenuBar(jMenuBar1);
      }




   }

   /**
    * Modal Yes/No dialog asking whether the Use Filenames setting should be applied to all open
    * files. yes stays false unless the Yes button is pressed, so closing the window counts as No.
    */
   class UseFileNameDialog extends JDialog {

      private boolean yes;

      /**
       * The question is chosen once, in setContent, from the store's value at construction time.
       */
      public UseFileNameDialog(Frame parent, boolean modal) {
         super(parent, "Use FileName Options", modal);
         yes = false;
         setContent();
      }

      private void setContent() {
         JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
         JLabel label = null;
         if (jos.getUseFileName()) {
            label = new JLabel("Remove use filename to all open files?");
         } else {
            label = new JLabel("Apply use filename to all open files?");
         }
         JButton yesButton = new JButton("Yes");
         yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               yes = true;
               UseFileNameDialog.this.setVisible(false);
            }
         });
         JButton noButton = new JButton("No");
         noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               yes = false;
               UseFileNameDialog.this.setVisible(false);
            }
         });
         JPanel buttonPanel = new JPanel(new BorderLayout());
         buttonPanel.add(yesButton, BorderLayout.WEST);
         buttonPanel.add(noButton, BorderLayout.EAST);
         this.setLayout(new BorderLayout());
         this.add(label, BorderLayout.NORTH);
         // A blank label in the centre only adds space between the question and the buttons.
         this.add(new JLabel("   "), BorderLayout.CENTER);
         this.add(buttonPanel, BorderLayout.SOUTH);
         // Pressing Enter triggers Yes, since it is the root pane's default button.
         this.getRootPane().setDefaultButton(yesButton);
         this.pack();
         this.setResizable(false);
      }

      public boolean isYes() {
         return yes;
      }
   }

   /**
    * Throws when no JpenoApplet instance has been created; ja is assigned only in init's applet
    * branch and in addAppletToContainer.
    */
   public JpenoApplet getJpenoApplet() throws JavapenoException {
      if (ja == null) {
         throw new JavapenoException("Javapeno Applet was never set");
      }
      return ja;
   }

   /**
    * Embeds this applet in another container without a browser, sizing the JpenoApplet to the
    * container and adding this as a tab when the container is a tabbed pane and a title is given.
    * initApplet is passed false so no applet parameters are read. urls must not be null, since
    * both loops iterate over it, and plotAll chooses whether each URL opens as a plot file or as a
    * dataset.
    */
   public void addAppletToContainer(Container con, String tabTitle, URL[] urls, boolean plotAll) {
      super.init();
      jos.initDataMembers();

      ja = new JpenoApplet();
      ja.setSize(con.getSize());

      setSize(ja.getSize());


      if (con instanceof JTabbedPane && tabTitle != null) {
         ((JTabbedPane) con).add(tabTitle, this);
      } else {
         con.add(this);
      }
      ja.getContentPane().setSize(ja.getSize());
      ja.getContentPane().setVisible(true);
      ja.createEnvironment();
      initApplet(ja, false);
      FileHandler fhandler = new FileHandler();
      if (plotAll) {
         for (URL url : urls) {
            fhandler._openplot(url, ja);
         }
      } else {
         for (URL url : urls) {
            fhandler._open(url, ja);
         }
      }

   }

   /**
    * With no applet instance this is the WindowManager's title bar. Otherwise it walks up the
    * parents from this component to the first Frame, then from the JpenoApplet if that fails, and
    * returns null when neither sits inside a Frame.
    */
   public Frame getFrame() {
      if (ja == null) {
         WindowManager wm = WindowManager.getWindowManager();
         return wm.getTitleBar();
      } else {
         Component top = this;
         while (!(top instanceof Frame) && top != null) {
            top = top.getParent();
         }
         if (top == null && ja != null) {
            top = ja;
            while (!(top instanceof Frame) && top != null) {
               top = top.getParent();
            }
         }
         return (Frame) top;
      }
   }

   /**
    * Only the applet has a size to fix; in application mode this does nothing.
    */
   public void fixSize() {
      if (jos.isApplet()) {
         ja.fixSize();
      }
   }

   /**
    * The embedded JpenoApplet is destroyed along with this applet when one exists.
    */
   @Override
   public void destroy() {
      super.destroy();
      if (ja != null) {
         ja.destroy();
      }
   }

   /**
    * After the reset, this instance's mode is written back to the store so later isApplet() checks
    * still match it.
    */
   private void resetConfigurationFile() {
      try {
         jos.resetConfigurationFile();
         jos.setApplet(applet);
      } catch (IOException ie) {
         Object options[] = {"OK", "Show Stack Trace"};

         if (JOptionPane.showOptionDialog(null,
                 "Error in resetting configuration file \n" + ie,
                 "Error Message",
                 JOptionPane.DEFAULT_OPTION,
                 JOptionPane.ERROR_MESSAGE,
                 null, options, options[0]) == 1) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ie.printStackTrace(printWriter);
            StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

         }

      }
   }

   /**
    * The options dialog is owned by the selected window in application mode or by the applet's
    * frame otherwise, and is modal, so this call blocks until it closes.
    */
   private void saveCurrentConfigurationAction() {
      JpenoOptionsDialog jd;
      if (ja == null) {
         WindowManager wm = WindowManager.getWindowManager();
         jd = new JpenoOptionsDialog(wm.getSelectedWindow(), true, ja, null, null);
      } else {
         jd = new JpenoOptionsDialog(ja.getAppletFrame(), true, ja, null, null);
      }
      jd.setLocationRelativeTo(this);
      jd.setVisible(true);
   }

   /**
    * Reloads options from the resource file at Constants.RESOURCE_FILE_PATH and then rebuilds the
    * recent-files menu, which happens only in application mode.
    */
   private void reloadConfigurationFile() {
      try {
         jos.loadConfigurations(new File(Constants.RESOURCE_FILE_PATH));
         jos.setSocketNumber(jos.getSocketNumber());
         if (ja == null) {
            WindowManager.getWindowManager().updateMRUMenu(null);
         }
      } catch (IOException ie) {
         Object options[] = {"OK", "Show Stack Trace"};

         if (JOptionPane.showOptionDialog(null,
                 "Error in writing configuration file \n" + ie,
                 "Error Message",
                 JOptionPane.DEFAULT_OPTION,
                 JOptionPane.ERROR_MESSAGE,
                 null, options, options[0]) == 1) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ie.printStackTrace(printWriter);
            StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

         }
      }
   }

   /**
    * For each of the five jars, a copy missing from the JRE's lib/ext directory is copied from the
    * configured jar location. Any successful copy sets reload and any failure sets error, and the
    * message chosen depends on both: copies with no failures ask for a restart, failures show the
    * collected messages, and when nothing was missing lib/ext is saved as the jar location.
    */
   private void testForRequiredJars() {
      // The target directory is java.home plus lib/ext, joined with the platform separator.
      String javaLibLoc = System.getProperty("java.home") + File.separator + "lib" + File.separator + "ext";
      String myLoc = jos.getRequiredJarsLocation();
      boolean reload = false;
      boolean error = false;
      StringBuilder sb = new StringBuilder();
      //vecmath
      File fyle = new
              File(javaLibLoc + File.separator + "vecmath.jar");

      if (!fyle.exists()) {

         try {
            FileChannel sourceChannel = new FileInputStream(new
                    File(myLoc + File.separator + "vecmath.jar")).getChannel();
            FileChannel destChannel = new FileOutputStream(fyle).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            sourceChannel.close();
            destChannel.close();
            reload = true;
         } catch (IOException ie) {
            error = true;
            String sourceFile = myLoc + File.separator + "vecmath.jar";
            // A message containing "Access is denied" is reported as a permission problem on the
            // target directory; any other message is appended as it is.
            if (ie.getMessage().contains("Access is denied")) {
               sb.append("An error occurred while copying " + sourceFile + ":  You do not have permission to copy the file to " + javaLibLoc + "\n");
            } else {
               sb.append("An error occurred while copying " + sourceFile + ": " + ie.getMessage() + "\n");
            }
         }
      }
      //j3dcore
      fyle = new
              File(javaLibLoc + File.separator + "j3dcore.jar");
      if (!fyle.exists()) {

         try {
            FileChannel sourceChannel = new FileInputStream(new
                    File(myLoc + File.separator + "j3dcore.jar")).getChannel();
            FileChannel destChannel = new FileOutputStream(fyle).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            sourceChannel.close();
            destChannel.close();
            reload = true;
         } catch (IOException ie) {
            error = true;
            String sourceFile = myLoc + File.separator + "j3dcore.jar";
            if (ie.getMessage().contains("Access is denied")) {
               sb.append("An error occurred while copying " + sourceFile + ":  You do not have permission to copy the file to " + javaLibLoc + "\n");
            } else {
               sb.append("An error occurred while copying " + sourceFile + ": " + ie.getMessage() + "\n");
            }
         }
      }
      //j3dutils
      fyle = new
              File(javaLibLoc + File.separator + "j3dutils.jar");
      if (!fyle.exists()) {

         try {
            FileChannel sourceChannel = new FileInputStream(new
                    File(myLoc + File.separator + "j3dutils.jar")).getChannel();
            FileChannel destChannel = new FileOutputStream(fyle).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            sourceChannel.close();
            destChannel.close();
            reload = true;
         } catch (IOException ie) {
            error = true;
            String sourceFile = myLoc + File.separator + "j3dutils.jar";
            if (ie.getMessage().contains("Access is denied")) {
               sb.append("An error occurred while copying " + sourceFile + ":  You do not have permission to copy the file to " + javaLibLoc + "\n");
            } else {
               sb.append("An error occurred while copying " + sourceFile + ": " + ie.getMessage() + "\n");
            }
         }
      }
      //jai_core
      fyle = new
              File(javaLibLoc + File.separator + "jai_core.jar");
      if (!fyle.exists()) {

         try {
            FileChannel sourceChannel = new FileInputStream(new
                    File(myLoc + File.separator + "jai_core.jar")).getChannel();
            FileChannel destChannel = new FileOutputStream(fyle).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            sourceChannel.close();
            destChannel.close();
            reload = true;
         } catch (IOException ie) {
            error = true;
            String sourceFile = myLoc + File.separator + "jai_core.jar";
            if (ie.getMessage().contains("Access is denied")) {
               sb.append("An error occurred while copying " + sourceFile + ":  You do not have permission to copy the file to " + javaLibLoc + "\n");
            } else {
               sb.append("An error occurred while copying " + sourceFile + ": " + ie.getMessage() + "\n");
            }
         }
      }
      //jai_codec
      fyle = new
              File(javaLibLoc + File.separator + "jai_codec.jar");
      if (!fyle.exists()) {

         try {
            FileChannel sourceChannel = new FileInputStream(new
                    File(myLoc + File.separator + "jai_codec.jar")).getChannel();
            FileChannel destChannel = new FileOutputStream(fyle).getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
            sourceChannel.close();
            destChannel.close();
            reload = true;
         } catch (IOException ie) {
            error = true;
            String sourceFile = myLoc + File.separator + "jai_codec.jar";
            if (ie.getMessage().contains("Access is denied")) {
               sb.append("An error occurred while copying " + sourceFile + ":  You do not have permission to copy the file to " + javaLibLoc + "\n");
            } else {
               sb.append("An error occurred while copying " + sourceFile + ": " + ie.getMessage() + "\n");
            }
         }
      }
      // For example, two missing jars that both copy give reload true and error false, so only the
      // restart notice appears.
      if (reload && !error) {
         JOptionPane.showMessageDialog(this, "Javapeno detected that some required JARs were missing.  The problem has been corrected, but Javapeno needs to restart.  Please restart Javapeno.");
      } else if (error && reload) {
         JOptionPane.showMessageDialog(this, "Javapeno detected that some required JARs were missing.  While trying to correct this problem, some errors occurred.  Please fix the errors and try again.\n" + sb.toString(), "Missing Required JARs", JOptionPane.ERROR_MESSAGE);
      } else if (error) {
         JOptionPane.showMessageDialog(this, "Javapeno detected that some required JARs were missing.  The problem could not be corrected.  Please fix the errors and try again.\n" + sb.toString(), "Missing Required JARs", JOptionPane.ERROR_MESSAGE);
      } else {
         jos.setRequiredJarsLocation(javaLibLoc);

         try {
            jos.saveConfigurations(new File(Constants.RESOURCE_FILE_PATH));
         } catch (IOException ie) {
            ie.printStackTrace();
         }
      }
   }

   /**
    * Builds the recent-files submenu from the configured file. Lines are trimmed and blank ones
    * skipped, and reading stops once the configured count is reached, so a limit of 5 and a file
    * of 8 entries keeps the first 5. A missing file gives an empty menu, and a read error returns
    * null.
    */
   private JMenu getMRUSubMenu() {
      File mruFyle = new File(jos.getMRUFileLocation());
      int mruCounter = JpenoOptionsStore.getJpenoOptionsStore().getMRUCounter();
      Vector<JMenuItem> mruList = new Vector<JMenuItem>();
      if (mruFyle.exists()) {
         try {
            BufferedReader bReader = new BufferedReader(new FileReader(mruFyle));
            String line = bReader.readLine();
            int counter = 0;
            while (line != null && mruList.size() < mruCounter) {
               line = line.trim();
               if (line.length() > 0) {
                  mruList.add(JpenoUtilities.createMRUMenuItem(line));
               }
               line = bReader.readLine();
            }
            bReader.close();
         } catch (IOException ie) {
            return null;
         }
      }
      JMenu ret = new JMenu("Most Recently Opened Files");
      ret.setFont(JpenoOptionsStore.getJpenoOptionsStore().getMenuFont());
      for (JMenuItem item : mruList) {
         ret.add(item);
      }
      return ret;
   }
}
