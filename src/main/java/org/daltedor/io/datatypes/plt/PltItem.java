/*
 * Wraps a plt text item as a JpenoItem that also carries a GenericProfile generic type, kept
 * separate from the inherited range type.
 */
package org.daltedor.io.datatypes.plt;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * Class to encapsulate a generic plt item
 *
 */
public class PltItem extends JpenoItem {
    private GenericProfile.GenType genType;   // Type of item

    public PltItem(String text, int index, JpenoRangeType.Type type, GenericProfile.GenType genType) {
        super(text, index, type);
        this.genType = genType;
    }

    public PltItem(String text) {
        super(text);
        this.genType = GenericProfile.GenType.UNKNOWN;
        // Runs after super, so TYPE_2D replaces any range type the parent constructor set.
        setType(JpenoRangeType.Type.TYPE_2D);
    }

    public GenericProfile.GenType getGenType() {
        return genType;
    }

    public void setGenType(GenericProfile.GenType genType) {
        this.genType = genType;
    }
}
