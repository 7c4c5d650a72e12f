package org.daltedor.javapeno.javapeno3d;

/**
 * Empty base type that declares no members.
 */
public abstract class AbstractPlotBuilder {

}
