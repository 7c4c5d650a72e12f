/*
 * Pairs a JpenoItem's text, index and range type with an extra integer, mtNumber, which can be set
 * after construction and read back.
 */
package org.daltedor.io.datatypes.centrm.crosssection;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class CentrmCrossSectionItem extends JpenoItem
{
    private int mtNumber;

    public CentrmCrossSectionItem(String text, int index, JpenoRangeType.Type type, int mtNumber)
    {
        super(text, index, type);
        this.mtNumber = mtNumber;
    }

    public void setMTNumber(int mtNumber)
    {
        this.mtNumber = mtNumber;
    }

    public int getMTNumber()
    {
        return mtNumber;
    }
}
