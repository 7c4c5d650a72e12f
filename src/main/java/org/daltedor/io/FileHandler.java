package org.daltedor.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralDataFile;
import org.daltedor.io.datatypes.KenoVaCrossSection.KenoVaCrossSectionDataFile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.io.datatypes.centrm.crosssection.CentrmCrossSectionDataFile;
import org.daltedor.io.datatypes.centrm.flux.CentrmFluxDataFile;
import org.daltedor.io.datatypes.centrm.fluxtab1.CentrmFluxTab1DataFile;
import org.daltedor.io.datatypes.centrm.tab1.CentrmTab1DataFile;
import org.daltedor.io.datatypes.coverx.CoverxDataFile;
import org.daltedor.io.datatypes.j3d.Generic3DDataFile;
import org.daltedor.io.datatypes.kmart.KmartDataFile;
import org.daltedor.io.datatypes.plotopus.PlotopusDataFile;
import org.daltedor.io.datatypes.plt.GenericDataFile;
import org.daltedor.io.datatypes.sensitivity.SenDataFile;
import org.daltedor.io.datatypes.smores.SmoresDataFile;
import org.daltedor.io.datatypes.xsdrn.XsdrnDataFile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.JpenoFileChooser;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * <b>Description:</b> Open a datafile.
 *
 * <p>Opens local files or URLs and hands the parsed datafile to the
 * applet or the window manager.
 *
 * @see URL
 */
public class FileHandler
{
    /** The JPeno GUI applet. */
    private JpenoApplet ja;
    /** Set the applet that receives the opened datafiles. */
    public void setApplet(JpenoApplet ja)
    {this.ja = ja;}

    /**
     * Let the user select one or more datafiles and open them.
     *
     * <p>The file chooser starts in the most recently used open directory
     * with the most recently used file filter. Each selected file is tried
     * against the known datafile formats. If none of the selected files
     * can be opened that way, the whole selection is opened as a
     * KENO-Va cross section set.
     * If an invalid file or URL is selected then an error is displayed.
     *
     * @param ja
     *      The running JpenoApplet class.
     */
    public void _open(JpenoApplet ja)
    {
        this.ja = ja;

        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        jos.getUseFileName();

        JpenoFileChooser fd = new JpenoFileChooser();
        fd.setCurrentDirectory( new File(jos.getOpenDirectory()) );

        // set up some file filter options
        fd.addChoosableFileFilter(FileFilters.plotfilter);
        fd.addChoosableFileFilter(FileFilters.centrmfilter);
        fd.addChoosableFileFilter(FileFilters.kmartfilter);
        fd.addChoosableFileFilter(FileFilters.smoresfilter);
        fd.addChoosableFileFilter(FileFilters.senfilter);
        fd.addChoosableFileFilter(FileFilters.xsdrnfilter);
        fd.addChoosableFileFilter(FileFilters.g3dfilter);
        fd.addChoosableFileFilter(FileFilters.datafilter);
        fd.setMultiSelectionEnabled(true);

        fd.getChoosableFileFilters();
        fd.setFileFilter(jos.getOpenFilterIndex());
        int returnVal = 0;

        if (jos.isApplet())
            returnVal = fd.showOpenDialog(null);
        else
        {
            WindowManager wm = WindowManager.getWindowManager();
            returnVal = fd.showOpenDialog(wm.getTitleBar());
        }

        // Only Cancel is checked; an error return from the dialog goes on with the current
        // selection.
        if (returnVal == JFileChooser.CANCEL_OPTION)
        {return;}

        if (fd.getSelectedFiles() == null)
        {return;}

        fd.getCurrentDirectory();

        // Get the files, show a dialog if there is an error.
        URL[] f = new URL[fd.getSelectedFiles().length];

        // Remember directory context for later reuse.
        jos.setOpenDirectory( fd.getCurrentDirectory().getAbsolutePath() );

        // An index whose URL conversion fails stays null in f; the opening loop below then counts
        // it as an error.
        for (int i=0; i < fd.getSelectedFiles().length; i++)
        {
            try{
                f[i] = fd.getSelectedFiles()[i].toURI().toURL();
            }
            catch (java.net.MalformedURLException me){
                final Object[] options = {"OK", "Show Stack Trace"};
                if( JOptionPane.showOptionDialog(null,
                        "Error opening selected datafile \n" + me,
                        "Error Message",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        options,
                        options[0]) == 1 )
                {
                    // Redirect the stack trace to a StringBuffer.
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    me.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();

                    // Display the stack trace in a scrollable window.
                    JOptionPane.showMessageDialog(
                            null,
                            error.toString(),
                            "Stack Trace",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

        // The filter index is saved only once the dialog was approved, so the next _open call
        // starts with the same filter.
        jos.setOpenFilterIndex( fd.getSelectedFileFilterIndex() );

        int errorCount = 0;
        Exception lastError = null;
        // Each file is opened on its own; failures are counted and reported after the loop, so one
        // bad file does not stop the rest.
        for (int i=0; i < f.length; i++)
        {
            try {
                _open(f[i]);
            }
            catch (Exception e){
                errorCount++;
                lastError = e;
            }
        }

        // Some files opened and some did not: tell the user about the ones that failed.
        if (errorCount > 0 && errorCount < f.length)
        {
            JpenoUtilities.displayError( lastError, "Error reading " + errorCount + " of " + f.length + " datafiles\n");
        }

        // No file could be opened on its own: read them together as a KENO-Va cross section set.
        if (errorCount == f.length)
        {
            try {
                String[] files = new String[f.length];
                for(int i = 0; i < f.length; i++)
                {
                    // A URL left null by an earlier MalformedURLException throws here, so the
                    // fallback fails and shows an error.
                    files[i] = f[i].toURI().toURL().toString();
                }
                this.openKenovaCrossSectionDataFile(files, true);
            } catch (Exception e) {
                JpenoUtilities.displayError( e, "Error reading datafile\n");
                e.printStackTrace();
            }
        }
    }

    /**
     * Open a datafile from a URL.
     *
     * <p>The URL is tried against the known datafile formats; any error
     * is displayed to the user.
     *
     * @param url
     *      Uniform resource locator of the datafile to be opened.
     * @param ja
     *      The running JpenoApplet class.
     */
    public void _open(URL url, JpenoApplet ja)
    {
        try
        {
            this.ja = ja;
            this._open(url);
        }
        catch (Exception e)
        {
            JpenoUtilities.displayError( e, "Error reading datafile\n");
            e.printStackTrace();
        }
    }

    /**
     * Open a <code>URL</code>. Files ending in "jdf" or "plt" are read as
     * Plotopus files, falling back to {@link GenericDataFile}. Otherwise each
     * known datafile format is tried in turn; if none fits, an
     * <code>Exception</code> is thrown.
     */
    public void _open(URL url) throws Exception
    {
        // Input stream for reading the URL
        InputStream in = url.openStream();
        InputStreamReader isr = new InputStreamReader(in);
        new BufferedReader(isr);

        // Decide which kind of file is represented here
        String urllc = url.toString().toLowerCase();

        // Only the extension decides the Plotopus path; a URL ending in "jdf" or "plt" never
        // reaches the format chain below, and a failure there throws the generic reader's
        // exception.
        if (urllc.length() > 3 &&
                (urllc.substring(urllc.length()-3).equals("jdf") ||
                        urllc.substring(urllc.length()-3).equals("plt")))
        {
            try
            {
                openPlotopusDataFile(url.toString(), true);
            }
            catch(Exception e3)
            {
                try
                {
                    // Just open the file as a generic
                    openGenericDataFile(url.toString(), true);
                }
                catch (Exception e2)
                {
                    // The Plotopus exception is dropped; only the generic reader's error reaches
                    // the caller.
                    throw e2;
                }
            }
            return;
        }

        // This one exception is thrown if every format fails. Each failed attempt overwrites its
        // stack trace, so the trace finally shown is that of the last reader tried (ICSBEP).
        Exception error = new Exception();

        // Formats are tried in a fixed order and the first reader that does not throw wins. Any
        // reader that accepts foreign data by mistake hides every format after it, so new or
        // looser readers belong near the end.
        try
        {
            // The "Found:" lines print before each attempt, so they name the format being tried,
            // not one that was confirmed.
            System.err.println("Found: KmartDataFile");
            openKmartDataFile(url.toString(), true);
        }
        catch (Exception e1)
        {
            // Copy the stack backtrace for the current exception
            // to the current Exception being thrown upward.
            error.setStackTrace(e1.getStackTrace());

            try
            {
                System.err.println("Found: SmoresDataFile");
                openSmoresDataFile(url.toString(), true);
            } catch (Exception e) {
                error.setStackTrace(e.getStackTrace());
                try
                {
                    System.err.println("Found: openSenDataFile");
                    openSenDataFile(url.toString(), true);
                } catch (Exception e2) {
                    error.setStackTrace(e2.getStackTrace());
                    try
                    {
                        System.err.println("Found: openXSDRNDataFile");
                        openXSDRNDataFile(url.toString(), true);
                    } catch (Exception e3) {
                        error.setStackTrace(e3.getStackTrace());
                        try
                        {
                            System.err.println("Found: openCentrmFluxTab1DataFile");
                            openCentrmFluxTab1DataFile(url.toString(), true);
                        }
                        catch (Exception e4)
                        {
                            error.setStackTrace(e4.getStackTrace());
                            try
                            {
                                System.err.println("Found: openGeneric3DDataFile");
                                openGeneric3DDataFile(url.toString(), true);
                            } catch (Exception e5) {
                                error.setStackTrace(e5.getStackTrace());
                                try
                                {
                                    System.err.println("Found: openCoverxDataFile");
                                    openCoverxDataFile(url.toString(), true);
                                } catch (Exception e6) {
                                    error.setStackTrace(e6.getStackTrace());
                                    try
                                    {
                                        System.err.println("Found: openAmpxDataFile");
                                        openAmpxDataFile(url.toString(), true);
                                    }
                                    catch (Exception e7)
                                    {
                                        error.setStackTrace(e7.getStackTrace());
                                        try
                                        {
                                            System.err.println("Found: openCentrmCrossSectionDataFile");
                                            openCentrmCrossSectionDataFile(url.toString(), true);
                                        }
                                        catch (Exception e8)
                                        {
                                            error.setStackTrace(e8.getStackTrace());
                                            try
                                            {
                                                System.err.println("Found: openICSBEPSpectralFile");
                                                openICSBEPSpectralFile(url.toString(), true);
                                            }
                                            catch (Exception e9)
                                            {
                                                error.setStackTrace(e9.getStackTrace());
                                                throw error;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Find desired plot files and plot them.
     * @param ja        The running JpenoApplet class.
     */
    public void _openplot(JpenoApplet ja)
    {

        this.ja = ja;

        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        jos.getUseFileName();

        JpenoFileChooser fdp = new JpenoFileChooser();
        fdp.setCurrentDirectory( new File(jos.getOpenDirectory()) );

        int returnVal = 0;
        fdp.setMultiSelectionEnabled(true);
        fdp.setFileFilter(FileFilters.plotfilter);

        if (jos.isApplet())
            returnVal = fdp.showOpenDialog(null);
        else
        {
            WindowManager wm = WindowManager.getWindowManager();
            returnVal = fdp.showOpenDialog(wm.getTitleBar());
        }

        if (returnVal == JFileChooser.CANCEL_OPTION)
        {return;}

        if (fdp.getSelectedFiles() == null)
        {return;}

        jos.setOpenDirectory( fdp.getCurrentDirectory().getAbsolutePath() );

        // Get the file, show a dialog if there is an error.
        URL[] f = new URL[fdp.getSelectedFiles().length];
        try
        {
            // Unlike _open, one bad file here ends the conversion loop; later entries stay null
            // and _openplot(URL) reports them one at a time.
            for (int i=0; i < fdp.getSelectedFiles().length; i++)
            {f[i] = fdp.getSelectedFiles()[i].toURL();}

        }
        catch (java.net.MalformedURLException me){
            // Report the error and let the user view the stack trace.
            final Object[] options = {"OK", "Show Stack Trace"};
            if( JOptionPane.showOptionDialog(null,
                    "Error opening selected datafile \n" + me,
                    "Error Message",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]) == 1)
            {
                // Redirect the stack trace to a StringBuffer.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                me.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();

                // Display the stack trace in a scrollable window.
                JOptionPane.showMessageDialog(
                        null,
                        error.toString(),
                        "Stack Trace",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }

        this.ja = ja;

        // Error dialog is in _openplot() due to multiple call.
        for (int i=0; i < f.length; i++)
        {_openplot(f[i]);}

    }

    /**
     * Set the applet and plot the given URL.
     * @param url : url to plot
     * @param ja : reference to java applet
     */
    public void _openplot(URL url, JpenoApplet ja)
    {
        this.ja = ja;
        this._openplot(url);
    }

    /**
     * Open requested plot file and load it into a new plot window.
     * @param url     The URL of the plot file to open.
     */
    public void _openplot(URL url)
    {
        try {
            // No applet reference means a standalone run, so plots go into a window from the
            // WindowManager instead of an applet panel.
            if( ja == null )
            {
                WindowManager wm = WindowManager.getWindowManager();

                // A JavapenoException from the Plotopus reader is reported and ends the method,
                // but an IOException falls back to the generic reader.
                try{openPlotopusDataFile(url.toString(), false);}
                catch (JavapenoException je){
                    final Object[] options = {"OK", "Show Stack Trace"};
                    if( JOptionPane.showOptionDialog(null,
                            "Error reading selected plot \n" + je,
                            "Error Message",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE,
                            null,
                            options,
                            options[0]) == 1)
                    {
                        // Redirect the stack trace to a StringBuffer.
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        je.printStackTrace(printWriter);
                        StringBuffer error = stringWriter.getBuffer();

                        // Display the stack trace in a scrollable window.
                        JOptionPane.showMessageDialog(
                                null,
                                error.toString(),
                                "Stack Trace",
                                JOptionPane.INFORMATION_MESSAGE);
                        je.printStackTrace();
                    }
                    // Returning here skips creating a plot window for a file that could not be
                    // read.
                    return;
                }
                catch(IOException ie){
                    openGenericDataFile(url.toString(),false);
                }
                //Open a plot window to hold the plots
                wm.addDefault2DWindow(false);
                wm.plotAllReactions(false);
                wm.getSelectedWindow().setVisible(true);
                wm.handleMenuNeeds();

            } // if( ja == null )
            else {
                try{openPlotopusDataFile(url.toString(), false);}
                catch (IOException ie){openGenericDataFile(url.toString(),false);}

                ja.addDefaultJavapenoPanel(false);
                ja.plotAllReactions(false);
                ja.handleMenuNeeds();
            }
        }
        catch (Exception e)
        {
            // Various Exceptions: FileNotFoundException,
            // MalformedURLException, and others.
            final Object[] options = {"OK", "Show Stack Trace"};
            if( JOptionPane.showOptionDialog(null,
                    "Error reading selected plot \n" + e,
                    "Error Message",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]) == 1)
            {
                // Redirect the stack trace to a StringBuffer.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();

                // Display the stack trace in a scrollable window.
                JOptionPane.showMessageDialog(
                        null,
                        error.toString(),
                        "Stack Trace",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    private void openGenericDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        GenericDataFile sdf = new GenericDataFile ( new URL(path).toString());
        sdf.read( br );
        sdf.setType("generic");
        openDataFile(sdf, showRxnList);

        // The streams are closed only after a successful read; if read or openDataFile throws,
        // they are left open.
        in.close();
        br.close();
    }

    private void openKmartDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        // The mark allows a reset within the first 200 characters, in case the reader needs to
        // look ahead at the header.
        br.mark(200);

        // Each reader opens a fresh stream from the path, so a failed attempt by one format does
        // not use up input needed by the next.
        KmartDataFile sdf = new KmartDataFile(path).read(br);
        sdf.setType("kmart");
        openDataFile(sdf, showRxnList);

        in.close();
        br.close();
    }

    private void openSmoresDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        SmoresDataFile sdf = new SmoresDataFile(path).read(br);
        sdf.setType("smores");
        openDataFile(sdf, showRxnList);

        in.close();
        br.close();
    }

    private void openSenDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        SenDataFile sdf = new SenDataFile(path).read(br);
        sdf.setType("sensitivity");
        openDataFile(sdf, showRxnList);

        in.close();
        br.close();
    }

    private void openXSDRNDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        XsdrnDataFile sdf = new XsdrnDataFile(  new URL(path).toString()  );
        sdf.readHeader();

        URL url = new URL(path);
        URL acffile;
        URL btffile;

        // The five characters ending seven before the end must be "ft73f"; for ".../ft73f001.ext"
        // they are "ft73f". A URL shorter than 12 characters throws
        // StringIndexOutOfBoundsException here, which the caller treats as "not this format".
        if( url.toString().substring( url.toString().length() - 12, url.toString().length() - 7 ).equals( "ft73f" ))
        {
            // For ".../ft73f001.xyz" this keeps ".../ft7", inserts "5" and the unit digits
            // "f001.", giving ".../ft75f001.acf"; the btf name below uses "6" the same way.
            acffile = new URL(url.toString().substring( 0, url.toString().length() - 9)
                    + "5" + url.toString().substring(url.toString().length() - 8, url.toString().length() - 3) + "acf");
            btffile = new URL(url.toString().substring( 0, url.toString().length() - 9)
                    + "6" + url.toString().substring(url.toString().length() - 8, url.toString().length() - 3) + "btf");
        }
        else
        {
            // Otherwise the last three characters of the URL are swapped for the companion
            // extension, so "run.out" becomes "run.btf" and "run.acf"; this assumes a three-letter
            // extension.
            btffile = new URL(url.toString().substring( 0, url.toString().length() - 3)
                    + "btf");
            acffile = new URL(url.toString().substring( 0, url.toString().length() - 3)
                    + "acf");
        }

        // Becomes true once either companion file is found or chosen, so one of the two is enough
        // to go on to readList.
        boolean datafileselected = false;

        try
        {
            // Opening the stream only probes that the file exists; the stream returned here is not
            // kept.
            acffile.openStream();
            datafileselected = true;
        }
        catch(IOException IOe)
        {
            if( JOptionPane.showConfirmDialog(null, "The datafile  " + acffile.toString() + "  could not be found.\n\nDo you want to select it?", "ACF Datafile Dialogue",JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION)
            {
                CaseFilter acffilter = new CaseFilter(new String[] {"acf"}, "ACF Datafile");
                JpenoFileChooser fd1 = new JpenoFileChooser();
                // The chooser directory is built from the URL string, not a local path, so it may
                // not name a real directory.
                fd1.setCurrentDirectory( new File(path) );
                fd1.addChoosableFileFilter( acffilter );
                fd1.setFileFilter( acffilter );
                int returnVal;

                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

                if( jos.isApplet() )
                {returnVal = fd1.showOpenDialog(null);}
                else
                {
                    WindowManager wm = WindowManager.getWindowManager();
                    returnVal = fd1.showOpenDialog(wm.getTitleBar());
                }

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    acffile = fd1.getSelectedFile().toURL();
                    datafileselected = true;
                }
            }
        }

        try
        {
            btffile.openStream();
            datafileselected = true;
        }
        catch(IOException IOe)
        {
            if( JOptionPane.showConfirmDialog(null, "The datafile  " + btffile.toString() + "  could not be found.\n\nDo you want to select it?","BTF Datafile Dialogue",JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION)
            {
                CaseFilter btffilter = new CaseFilter(new String[] {"btf"}, "BTF Datafile");
                JpenoFileChooser fd2 = new JpenoFileChooser();
                fd2.setCurrentDirectory(  new File(new URL(path).toString()) );
                fd2.addChoosableFileFilter( btffilter );
                fd2.setFileFilter( btffilter );
                int returnVal;

                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

                if( jos.isApplet() )
                {returnVal = fd2.showOpenDialog(null);}
                else
                {
                    WindowManager wm = WindowManager.getWindowManager();
                    returnVal = fd2.showOpenDialog(wm.getTitleBar());
                }

                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    btffile = fd2.getSelectedFile().toURL();
                    datafileselected = true;
                }
            }
        }

        // When neither companion file is available the user is told, and the method returns
        // normally. The caller then takes this as a successful open and stops trying other
        // formats.
        if (!datafileselected)
        {
            JOptionPane.showMessageDialog(null, "The datafiles  " + acffile.toString() + "  and  " + btffile.toString() + "  could not be found.\n\nAt least one datafile must be selected.","No Datafiles Found",JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            sdf.readList(acffile, btffile);
            sdf.setType("xsdrn");
            openDataFile(sdf, showRxnList);

            // The streams opened at the top are closed only on this branch; on the no-datafile
            // branch they stay open.
            in.close();
            br.close();
        }
    }

    //opens an AMPX datafile.

    private void openAmpxDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Binary reader for the stream
        J3DInputStream j3is = new J3DInputStream(in);

        AmpxDataFile adf = new AmpxDataFile(  new URL(path).toString()  ).read(j3is);
        openDataFile(adf, showRxnList);

        in.close();
    }

    /**
     * Public so that several paths can be read together as one KENO-Va set; loadSelectionSkeleton
     * is called before the data is handed on.
     */
    public void openKenovaCrossSectionDataFile(String[] paths, boolean showRxnList) throws IOException
    {
        KenoVaCrossSectionDataFile adf = new KenoVaCrossSectionDataFile(paths);
        adf.loadSelectionSkeleton();

        openDataFile(adf, showRxnList);
    }

    private void openCoverxDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Binary reader for the stream
        J3DInputStream j3is = new J3DInputStream(in);

        CoverxDataFile cdf = new CoverxDataFile(  new URL(path).toString()  );
        cdf.read(j3is);
        openDataFile(cdf, showRxnList);

        in.close();
    }

    private void openCentrmCrossSectionDataFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Binary reader for the stream
        J3DInputStream j3is = new J3DInputStream(in);

        CentrmCrossSectionDataFile cdf = new CentrmCrossSectionDataFile(  new URL(path).toString()  );
        cdf.read(j3is);
        openDataFile(cdf, showRxnList);

        in.close();
    }

    private void openCentrmFluxDataFile(String path, boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Binary reader for the stream
        J3DInputStream j3is = new J3DInputStream(in);

        CentrmFluxDataFile cdf = new CentrmFluxDataFile(  new URL(path).toString()  );
        cdf.read(j3is);
        openDataFile(cdf, showRxnList);

        in.close();
    }

    private void openCentrmTab1DataFile(String path, boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Binary reader for the stream
        J3DInputStream j3is = new J3DInputStream(in);

        CentrmTab1DataFile cdf = new CentrmTab1DataFile(  new URL(path).toString()  );
        cdf.read(j3is);
        openDataFile(cdf, showRxnList);

        in.close();
    }

    private void openCentrmFluxTab1DataFile(String path, boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();

        // This reader and the ICSBEP reader take the raw InputStream instead of a reader wrapper.
        CentrmFluxTab1DataFile cdf = new CentrmFluxTab1DataFile(  new URL(path).toString()  );
        cdf.read(in);
        openDataFile(cdf, showRxnList);

        in.close();
    }


    private void openDataFile(DataFile sdf, boolean showRxnList)
    {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        sdf.setUseFileName( jos.getUseFileName() );

        // In an applet run the data goes to the applet set by setApplet or _open; that field must
        // be set first, or this throws NullPointerException.
        if( jos.isApplet() )
        {ja.addReactionList(sdf, showRxnList);}
        else
        {
            WindowManager wm = WindowManager.getWindowManager();
            wm.addReactionList(sdf, showRxnList);

            try
            {
                // The MRU menu needs a local path. A file URL is turned into an absolute path
                // through its URI.
                wm.updateMRUMenu(new File( new URL(sdf.getFileURL()).toURI() ).getAbsolutePath() );
            }
            catch (MalformedURLException mru)
            {
                JpenoUtilities.displayError(mru, "Unable to update MRU menu");
            }
            catch (URISyntaxException uri)
            {
                // Fall back to the raw URL path
                try
                {
                    // A URL that is not a valid URI (for example one with unescaped spaces) falls
                    // back to its raw path component.
                    wm.updateMRUMenu(new File( new URL(sdf.getFileURL()).getPath() ).getAbsolutePath() );
                }
                catch (MalformedURLException mru)
                {
                    JpenoUtilities.displayError(mru, "Unable to update MRU menu");
                }
            }
            catch (IllegalArgumentException iae)
            {
                // Not a local file; the MRU menu is left unchanged
            }
        }
    }

    private void openGeneric3DDataFile(String path,boolean showRxnList) throws Exception
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Get a BufferedReader for reading from the stream
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);

        Generic3DDataFile sdf = new Generic3DDataFile(path).read( br );
        openDataFile(sdf, showRxnList);

        in.close();
        br.close();
    }

    private void openPlotopusDataFile(String path,boolean showRxnList) throws Exception
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();
        // Plotopus data is read from the raw stream; it is tried first for "jdf" and "plt" names.
        PlotopusDataFile sdf = new PlotopusDataFile(path);
        sdf.read(in);
        openDataFile(sdf, showRxnList);

        in.close();
    }

    //opens ICSBEP spectral data

    private void openICSBEPSpectralFile(String path,boolean showRxnList) throws IOException
    {
        // Input stream for reading the URL
        InputStream in = new URL(path).openStream();

        ICSBEPSpectralDataFile cdf = new ICSBEPSpectralDataFile(  new URL(path).toString()  );
        cdf.read(in);
        openDataFile(cdf, showRxnList);

        in.close();
    }
}
