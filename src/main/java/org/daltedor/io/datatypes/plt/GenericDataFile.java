package org.daltedor.io.datatypes.plt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Class to encapsulate a generic data file.
 */

public class GenericDataFile extends DataFile {
    /**
     * Display options are kept as the strings found after the keyword, usually "on" or "off", so
     * they can be written back to a panel as "keyword: value" lines.
     */
    private String marks;             // boolean (on/off) - whether or not to draw marks
    private String lines;             // boolean (on/off) - whether or not to draw lines
    private String linewidth;             // number - width of the lines
    private String impulses;          // boolean (on/off) - whether or not to draw impulses
    private String bars;              // boolean (on/off) - whether or not to draw bars
    private String movelegend;        // boolean (on/off) - whether or not to show moving legend
    private String titletext;         // string - a string to use as the overall title
    private String xrange;            // string - the xrange
    private String yrange;            // string - the yrange
    private String xticks;            // string - the xticks
    private String yticks;            // string - the yticks
    private String xlog;              // boolean (on/off)
    private String ylog;              // boolean (on/off)
    private String grid;              // boolean (on/off)
    private String xgrid;             // boolean (on/off)
    private String ygrid;             // boolean (on/off)
    private String moregrid;          // boolean (on/off)
    private String color;             // boolean (on/off)
    private String dash;              // boolean (on/off)

    /**
     * Filled by read(); it stays null until a read has run, so getNumProfiles() needs a read
     * first.
     */
    private Vector<PltItem> datasets;  // datasets in this plt file
    /**
     * Holds the same items as datasets, in the same order, so an item's index matches its array
     * slot.
     */
    private PltItem[] rxns;       // array of the items of this file

    /**
     * Default constructor
     */
    public GenericDataFile() {
        super();
        // Every field starts from the shared option store, so a file that leaves a keyword out
        // keeps the global setting instead of null.
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        marks = jos.getMarks();
        if (jos.isLines())
            lines = "on";
        else
            lines = "off";
        linewidth = Float.toString(jos.getLinewidth());

        if (jos.isImpulses())
            impulses = "on";
        else
            impulses = "off";

        if (jos.isBars())
            bars = "on";
        else
            bars = "off";

        if (jos.isMovelegend())
            movelegend = "on";
        else
            movelegend = "off";

        if (jos.isXlog())
            xlog = "on";
        else
            xlog = "off";

        if (jos.isYlog())
            ylog = "on";
        else
            ylog = "off";

        if (jos.isGrid())
            grid = "on";
        else
            grid = "off";

        if (jos.isXgrid())
            xgrid = "on";
        else
            xgrid = "off";

        if (jos.isYgrid())
            ygrid = "on";
        else
            ygrid = "off";

        if (jos.isMoregrid())
            moregrid = "on";
        else
            moregrid = "off";

        if (jos.isColor())
            color = "on";
        else
            color = "off";

        if (jos.isDashes())
            dash = "on";
        else
            dash = "off";

        if (jos.isErrorbars())
            errorBars = true;
        else
            errorBars = false;
    }

    /**
     * Constructor from URL
     *
     * @param url URL of file
     */
    public GenericDataFile(String url) {
        this();
        // Name of data file (excluding directory path)
        int lindex = url.lastIndexOf('/');
        // With no '/' in the string, lastIndexOf gives -1 and the whole string becomes the file
        // name.
        String fname = url.substring(lindex + 1);
        fileName = fname;
        fileURL = url;
    }

    /**
     * Constructor from URL, file order and the items of the file
     *
     * @param url Path of file
     * @param order File order (unused)
     * @param items Items of the file
     *
     * @throws Exception In case of an undefined exception
     */
    public GenericDataFile(String url, int order, PltItem items[]) throws Exception {
        this();
        // Name of data file (excluding directory path)
        int lindex = url.lastIndexOf('/');
        String fname = url.substring(lindex + 1);
        fileName = fname;
        fileURL = url;

        // The items are stored as given, without reading the file, so datasets stays null until
        // read() is called.
        rxns = items;
    }

    /**
     * Read Plt file
     *
     * @param br Buffered reader
     *
     * @throws IOException if there is an underlying I/O problem
     */
    public void read (BufferedReader br) throws IOException {
        // The loop ends through the catch block: at end of stream readLine returns null and
        // toLowerCase throws, which sets done.
        boolean done = false;
        boolean sawDataset = false;

        datasets = new Vector<>();
        PltItem item = null;

        while (!done) {
            try {
                // Get next line
                String nextline = br.readLine();
                // Keywords are matched on the lowercased line, but the title and axis labels are
                // cut from the original line so their case is kept.
                String lcLine = nextline.toLowerCase();

                // A new "dataset:" line closes the previous item and gives it the next index; the
                // last item is added after the loop.
                if (lcLine.startsWith("dataset:")) {
                    String tlegend = nextline.substring(8).trim();
                    if (item != null) {
                        item.setIndex(datasets.size());
                        datasets.add(item);
                    }
                    item = new PltItem(tlegend);
                    sawDataset = true;
                } else if (lcLine.startsWith("draw:") && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("move:") && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("skip:") && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("hist:") && sawDataset) {
                    // A hist line is the mirror case: UNKNOWN becomes HIST, and a dataset already
                    // marked BARS becomes MIXED.
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.HIST);
                        else if (item.getGenType() == GenericProfile.GenType.BARS)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("jump:") && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("change:") && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if ((lcLine.startsWith("constx") || lcLine.startsWith("consty:")) && sawDataset) {
                    if (item != null) {
                        if (item.getGenType() == GenericProfile.GenType.UNKNOWN)
                            item.setGenType(GenericProfile.GenType.BARS);
                        else if (item.getGenType() == GenericProfile.GenType.HIST)
                            item.setGenType(GenericProfile.GenType.MIXED);
                    }
                } else if (lcLine.startsWith("title:") && !sawDataset) {
                    String title = nextline.substring(6).trim();
                    setFileTitle(title);
                } else if (lcLine.startsWith("titletext:") && !sawDataset) {
                    String title = nextline.substring(10).trim();
                    setFileTitle(title);
                    titletext = nextline.substring(10).trim();
                } else if (nextline == null && !sawDataset) {
                    done = true;
                } else if (lcLine.startsWith("marks:") && !sawDataset) {
                    marks = lcLine.substring(6).trim();
                } else if (lcLine.startsWith("lines:") && !sawDataset) {
                    lines = lcLine.substring(6).trim();
                } else if (lcLine.startsWith("impulses:") && !sawDataset) {
                    impulses = lcLine.substring(9).trim();
                } else if (lcLine.startsWith("bars:") && !sawDataset) {
                    bars = lcLine.substring(5).trim();
                } else if (lcLine.startsWith("movelegend:") && !sawDataset) {
                    movelegend = lcLine.substring(11).trim();
                } else if (lcLine.startsWith("xlabel:") && !sawDataset) {
                    xLabel = nextline.substring(7).trim();
                } else if (lcLine.startsWith("ylabel:") && !sawDataset) {
                    yLabel = nextline.substring(7).trim();
                } else if (lcLine.startsWith("xrange:") && !sawDataset) {
                    xrange = lcLine.substring(7).trim();
                } else if (lcLine.startsWith("yrange:") && !sawDataset) {
                    yrange = lcLine.substring(7).trim();
                } else if (lcLine.startsWith("xticks:") && !sawDataset) {
                    // Repeated xticks lines are appended to the first. For "xticks: 0 1" then
                    // "xticks: 2 3", the second tail is trimmed and joined directly, giving "0 12
                    // 3".
                    if (xticks == null) {
                        xticks = lcLine.substring(7).trim();
                    } else {
                        String temp = lcLine.replaceFirst("xticks:", " ");
                        xticks = xticks + temp.trim();
                    }
                } else if (lcLine.startsWith("yticks:") && !sawDataset) {
                    if (yticks == null) {
                        yticks = lcLine.substring(7).trim();
                    } else {
                        String temp = lcLine.replaceFirst("yticks:", " ");
                        yticks = yticks + temp.trim();
                    }
                } else if (lcLine.startsWith("xlog:") && !sawDataset) {
                    xlog = lcLine.substring(5).trim();
                } else if (lcLine.startsWith("ylog:") && !sawDataset) {
                    ylog = lcLine.substring(5).trim();
                } else if (lcLine.startsWith("grid:") && !sawDataset) {
                    grid = lcLine.substring(5).trim();
                } else if (lcLine.startsWith("xgrid:") && !sawDataset) {
                    xgrid = lcLine.substring(6).trim();
                } else if (lcLine.startsWith("ygrid:") && !sawDataset) {
                    ygrid = lcLine.substring(6).trim();
                } else if (lcLine.startsWith("moregrid:") && !sawDataset) {
                    moregrid = lcLine.substring(9).trim();
                } else if (lcLine.startsWith("color:") && !sawDataset) {
                    color = lcLine.substring(6).trim();
                } else if (lcLine.startsWith("dash:") && !sawDataset) {
                    dash = lcLine.substring(5).trim();
                } else if (lcLine.startsWith("linewidth:") && !sawDataset) {
                    linewidth = lcLine.substring(10).trim();
                } else if (lcLine.startsWith("errorbars:") && !sawDataset) {
                    String eBars = lcLine.substring(10).trim();
                    // Any value other than exactly "on", after lowercasing, turns error bars off.
                    if (eBars.equals("on"))
                        errorBars = true;
                    else
                        errorBars = false;
                }
            } catch (Exception e) {
                done = true;
            }
        }

        // Don't forget to handle the last item
        if (item != null) {
            item.setIndex(datasets.size());
            datasets.add(item);
        }

        rxns = new PltItem[datasets.size()];
        Enumeration<PltItem> edatasets = datasets.elements();

        int index = 0;
        while (edatasets.hasMoreElements()) {
            item = edatasets.nextElement();
            String legend = item.getText();
            // Legends with "??" after the first character are given the same text back, so both
            // branches store the item unchanged.
            int qindex = legend.indexOf("??");
            if (qindex > 0) {
                item.setText(legend);
                rxns[index] = item;
            } else {
                rxns[index] = item;
            }
            index++;
        }
    }

    @Override
    public boolean isLethargy() {
        // Rereads the whole file on each call; read errors are ignored and the stored lethargy
        // value is returned.
        try {
            BufferedReader br 
                    = new BufferedReader(new FileReader(fileURL));
            read(br);
        } catch (IOException ie) { } 
        
        return lethargy;
    }
    
    @Override
    public boolean isXLog() {
        try {
            // The file is read from the path part of fileURL, so fileURL must parse as a URL here,
            // unlike in isLethargy and isYLog.
            BufferedReader br = new BufferedReader(new FileReader(new URL(fileURL).getFile()));
            read(br);
        } catch (IOException ie) {
            ie.printStackTrace();
        } 
        
        // The file's xlog string sets the base-class flag before the base getter is asked; only
        // "on" counts, in any case.
        xLog = (xlog.equalsIgnoreCase("on") ? true : false);

        return super.isXLog();
    }
    
    @Override
    public boolean isYLog() {
        try {
            // fileURL is opened directly as a file path here, not parsed as a URL.
            BufferedReader br 
                    = new BufferedReader(new FileReader(fileURL));
            read(br);
        } catch (IOException ie) { } 
       
        yLog = (ylog.equalsIgnoreCase("on") ? true : false);
        
        return super.isYLog();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.daltedor.io.datatypes.DataFile#reloadFile()
     */
    @Override
    public void reloadFile() throws IOException {
        // Unlike the isXLog and isYLog reads, this one opens a URL stream, so remote files are
        // read here and read errors reach the caller.
        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(getFileURL()).openStream()));
        read(br);
    }

    /**
     * Throws NullPointerException until read() has filled datasets.
     */
    public int getNumProfiles() {return datasets.size();}

    /**
     * Access the "rxns"
     *
     * @return the JpenoItem[]
     */
    @Override
    public JpenoItem[] getRxns() {
        return rxns;
    }

    /*
     * (non-Javadoc)
     * @see org.daltedor.io.datatypes.DataFile#getProfile(int)
     */
    @Override
    public Profile getProfile(int index) throws JavapenoException {
        GenericProfile profile;

        // Only negative indexes are rejected here; an index past the last dataset goes on to
        // GenericProfile.
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + "<0");
        }

        try {
            profile = new GenericProfile(this, index);
            profile.readTypeDataBoundInfo();
        } catch (IOException ie) {
            throw new JavapenoException(ie.getMessage());
        }
        return profile;
    }

    // Accessor methods

    public String getBars() {
        return bars;
    }

    public String getColor() {
        return color;
    }

    public String getDash() {
        return dash;
    }

    public String getGrid() {
        return grid;
    }

    public String getLines() {
        return lines;
    }

    public String getMoregrid() {
        return moregrid;
    }

    public String getMarks() {
        return marks;
    }

    public String getMovelegend() {
        return movelegend;
    }

    public String getTitletext() {
        return titletext;
    }

    public String getXgrid() {
        return xgrid;
    }

    public String getXrange() {
        return xrange;
    }

    public String getXticks() {
        return xticks;
    }

    public String getYgrid() {
        return ygrid;
    }

    public String getYlog() {
        return ylog;
    }

    public String getYrange() {
        return yrange;
    }

    public String getYticks() {
        return yticks;
    }

    public void setLinewidth(String linewidth) {
        this.linewidth = linewidth;
    }

    public String getLinewidth() {
        return linewidth;
    }

    public String getImpulses() {
        return impulses;
    }

    public void setImpulses(String impulses) {
        this.impulses = impulses;
    }

    public String getErrorBars() {
        if (errorBars)
            return "on";
        else
            return "off";
    }

    /**
     * Only "on", in any case, turns error bars on; a null argument throws NullPointerException.
     */
    public void setErrorBars(String errorBars) {
        if (errorBars.equalsIgnoreCase("on"))
            this.errorBars = true;
        else
            this.errorBars = false;
    }

    /**
     * Initialize panel with "File" defaults
     *
     * @param jpp Panel
     */
    public void applyDatafileDefaults(JavapenoPanel jpp) {
        // Each option is sent back as a "keyword: value" line, the same form read() parses from
        // the file.
        jpp.read("marks: " + this.marks);
        jpp.read("lines: " + this.lines);

        jpp.getPlot().getConnected();

        jpp.read("impulses: " + this.impulses);
        jpp.read("bars: " + this.bars);
        jpp.read("movelegend: " + this.movelegend);
        jpp.read("errorbars: " + (errorBars ? "on" : "off"));
        // Title, labels, ranges and ticks are sent only when set, so the panel keeps its own
        // values otherwise.
        if (titletext != null) jpp.read("titletext: " + this.titletext);

        if (xLabel != null) jpp.read("xlabel: " + this.xLabel);
        if (yLabel != null) jpp.read("ylabel: " + this.yLabel);

        if (yrange != null) jpp.read("yrange: " + this.yrange);
        if (xrange != null) jpp.read("xrange: " + this.xrange);
        if (xticks != null) jpp.read("xticks: " + this.xticks);
        if (yticks != null) jpp.read("yticks: " + this.yticks);

        jpp.read("xlog: " + this.xlog);
        jpp.read("ylog: " + this.ylog);

        jpp.read("grid: " + this.grid);
        jpp.read("xgrid: " + this.xgrid);
        jpp.read("ygrid: " + this.ygrid);
        jpp.read("moregrid: " + this.moregrid);
        jpp.read("color: " + this.color);
        jpp.read("dash: " + this.dash);
        jpp.read("linewidth: " + this.linewidth);
    }
}
