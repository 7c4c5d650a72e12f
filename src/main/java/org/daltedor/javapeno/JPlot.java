/*
 * Defines the plot panel that the rest of the program drives. Subclasses supply reading data from
 * a file name or a stream, adding profiles, legend switches, log and lethargy axis modes, labels,
 * colors, error bars, and writing or applying a configuration file. The base keeps one
 * ColorManager per plot, created at construction, and answers light and dark color requests by
 * index through it.
 */
package org.daltedor.javapeno;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JPanel;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.utilities.ColorManager;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * This class defines the basic functionality of the JPlot class.<br>
 */
public abstract class JPlot extends JPanel {
    /** Color manager used by this class */
    private ColorManager color;

    /**
     * Constructor creates the color manager of this plot
     */
    public JPlot() {
        // Set before any subclass constructor body runs, so getLightColor and getDarkColor can be
        // called during subclass setup without a null check.
        color = new ColorManager();
    }

    public abstract void read(String filename);

    public abstract void read(InputStream input) throws IOException;

    public abstract void setLegendTitle(boolean legend);

    public abstract boolean getLegendTitle();

    public abstract void setLegendIntValues(boolean legend);

    public abstract boolean getLegendIntValues();

    public abstract void setLegendPosNegValues(boolean legend);

    public abstract boolean getLegendPosNegValues();

    public abstract void setLegendVolumeData(boolean legend);

    public abstract boolean getLegendVolumeData();

    /**
     * Hands out this plot's own manager, the same one that the two color getters below read from.
     */
    public ColorManager getColorManager() {
        return color;
    }

    /**
     * Both color getters pass the index straight to the manager, so which indexes are valid is
     * decided there, not here.
     */
    public Color getLightColor(int index) {
        return color.getLightColor(index);
    }

    public Color getDarkColor(int index) {
        return color.getDarkColor(index);
    }

    public abstract int getColorIndex();

    public abstract void addProfile(DataFile profile, int index)
            throws Exception;

    public abstract boolean getLethargy();

    public abstract double getMultiplier(int index);

    public abstract boolean getXLog();

    public abstract boolean getYLog();

    public abstract void setXLog(boolean state);

    public abstract void setYLog(boolean state);

    public abstract void setLethargy(boolean state);

    public abstract int getProfileListSize();

    public abstract void refreshLegend();

    public abstract String getYLabel();

    public abstract String getXLabel();

    public abstract void setXLabel(String set);

    public abstract void setYLabel(String set);

    public abstract void _editFormat(int newFormat);

    public abstract void fixSize();

    /**
     * JPanel's color accessors are redeclared abstract, so each concrete plot must supply its own
     * foreground and background handling instead of inheriting Component's.
     */
    @Override
    public abstract Color getForeground();

    @Override
    public abstract void setForeground(Color set);

    @Override
    public abstract Color getBackground();

    @Override
    public abstract void setBackground(Color set);

    public abstract void setTitle(String title);

    public abstract String getTitle();

    public abstract boolean isEmpty();

    public abstract JpenoRangeType.Type getType();

    public abstract void updateConfigurationFile();

    public abstract void applyConfigurationFile();

    public abstract boolean getErrorBars();

    public abstract void setErrorBars(boolean errorBars);

    public abstract Vector<Profile> getProfiles();

    public abstract String getParentTitle();

}
