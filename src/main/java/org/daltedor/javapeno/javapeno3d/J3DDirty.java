package org.daltedor.javapeno.javapeno3d;

/**
 * Shared flag telling that the view of a 3D plot was changed by a mouse rotation, so the internal
 * rotation angles must be read back from the transform before the next rotation step.
 * <BR>
 * The mouse rotator sets it on the Java3D behavior thread and Plot3D reads and clears it on the
 * Swing thread, so the flag is volatile. One instance is handed from a plot to its replacement.
 */
public class J3DDirty {

    private volatile boolean dirty;

    public J3DDirty() {
        // It starts clean, so nothing is read back before the first mouse rotation.
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty() {
        dirty = true;
    }

    public void clearDirty() {
        dirty = false;
    }

}
