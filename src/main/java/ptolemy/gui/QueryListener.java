package ptolemy.gui;

//////////////////////////////////////////////////////////////////////////
//// QueryListener
/**
 * Listener interface for changes in the entries of a Query.
 *
 * @see Query
 */
public interface QueryListener {
    /**
     * Called when an entry of the query changes.
     *
     * @param name the name of the entry that changed
     */
    public void changed(String name);
}
