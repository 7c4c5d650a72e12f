/*
 * Plot point that stores a constant-profile type given at construction and always reports its own
 * point type as CONST, whatever that stored type is.
 */
package org.daltedor.javapeno.ptolemy;

import org.daltedor.io.datatypes.constant.ConstantProfile;

import ptolemy.plot.PlotPoint;

public class ConstantPlotPoint extends PlotPoint {

    public ConstantProfile.Type constType;

    /**
     * The type is stored without any check, so passing null leaves constType null.
     */
    public ConstantPlotPoint(ConstantProfile.Type type) {
        super();
        constType = type;
    }

    public ConstantProfile.Type getConstantType() {
        return constType;
    }

    @Override
    public PlotPoint.Type getType() {
        return Type.CONST;
    }
}
