package org.daltedor.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <b>Description:</b> File chooser filter on file name extensions.
 *
 * <p>A file is accepted when the text after the last '.' of its name
 * equals one of the extensions, ignoring case, so "RUN.SDF" and
 * "run.sdf" both pass a filter for "sdf". The extension "*" accepts
 * every file. Directories are always accepted so that the user can
 * move through them.
 *
 * @see FileFilters
 */
public class CaseFilter extends FileFilter
{
    /** Extensions accepted by this filter, without the leading '.'. */
    private String[] extensions;
    /** Text shown in the file chooser's filter list. */
    private String description;

    /**
     * Create a filter for the given extensions.
     *
     * @param extensions
     *      Extensions to accept, without the leading '.', e.g. {"acf"}.
     * @param description
     *      Name of the file type, e.g. "ACF Datafile"; the patterns are
     *      appended to it.
     */
    public CaseFilter(String[] extensions, String description)
    {
        this.extensions = extensions;

        StringBuilder sb = new StringBuilder(description).append(" (");
        for (int i = 0; i < extensions.length; i++)
        {
            if (i > 0)
            {sb.append(", ");}
            // "*" is shown bare and every other extension as "*.ext". For example, {"jpg", "jpeg"}
            // with "JPEG Image" gives "JPEG Image (*.jpg, *.jpeg)".
            sb.append(extensions[i].equals("*") ? "*" : "*." + extensions[i]);
        }
        this.description = sb.append(")").toString();
    }

    /**
     * Whether the file chooser shows the given file.
     *
     * @param f
     *      The file to test.
     * @return true for directories and for files whose extension is one
     *      of this filter's extensions, ignoring case.
     */
    @Override
    public boolean accept(File f)
    {
        // Directories are checked before the name, so a directory passes even when none of the
        // extensions matches.
        if (f.isDirectory())
        {return true;}

        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // A name without '.' gets null, which equalsIgnoreCase never matches, so only "*" accepts
        // it. "data." gives "" and "a.tar.gz" gives "gz".
        String ext = (dot < 0) ? null : name.substring(dot + 1);

        for (String e : extensions)
        {
            if (e.equals("*") || e.equalsIgnoreCase(ext))
            {return true;}
        }
        return false;
    }

    /**
     * @return the description with the accepted patterns, e.g.
     *      "ACF Datafile (*.acf)".
     */
    @Override
    public String getDescription()
    {return description;}
}
