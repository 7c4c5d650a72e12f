/*
 * Displays a JTree whose model is an AmpxTreeModel built around the given JpenoTreeItem root.
 */
package org.daltedor.javapeno.gui.tree;

import javax.swing.JTree;

import org.daltedor.io.datatypes.ampx.AmpxTreeModel;

/**
 * JTree backed by an AmpxTreeModel.
 */
@SuppressWarnings("serial")
public class JpenoTree extends JTree {

    public JpenoTree(JpenoTreeItem root) {
        setModel(new AmpxTreeModel(root));
    }
}
