/*
 * Serves as a Swing tree node that keeps its children in two vectors, branches (children that have
 * children) and leaves, and exposes them as one index space with branches first. Leaf status comes
 * only from childCount, so each mutator calls changeNodeState, which moves a node between its
 * parent's vectors when it gains a first child or loses its last; the parent then rechecks itself
 * the same way. Ordering uses compareTo on the user objects' text: insert and sortedAdd place
 * children in order, while add appends. Equality and lookups such as getChild, getDescendant and
 * remove(MutableTreeNode) match by user object, not by identity.
 */
package org.daltedor.javapeno.gui.tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoUtilities;

@SuppressWarnings("rawtypes")
public class JpenoTreeItem implements MutableTreeNode, Comparable<JpenoTreeItem> {

    private JpenoTreeItem parent;
    private JpenoItem userObject;
    /**
     * Kept equal to branches.size() plus leaves.size() by every mutator here; isLeaf depends on
     * this count alone.
     */
    private int childCount;
    /**
     * Children that have no children of their own.
     */
    private Vector<JpenoTreeItem> leaves;
    /**
     * Children that have children; they come before leaves in every child index.
     */
    private Vector<JpenoTreeItem> branches;

    public JpenoTreeItem(JpenoItem jpenoItem) {
        userObject = jpenoItem;
        parent = null;
    	this.userObject = jpenoItem;
    	leaves = new Vector<JpenoTreeItem>();
    	branches = new Vector<JpenoTreeItem>();
    }

    /**
     * Copies only the user object: the new node has no parent and no children, which doDeepCopy
     * then adds one by one.
     */
    public JpenoTreeItem(JpenoTreeItem node) {
        userObject = node.getUserObject();
        parent = null;
        branches = new Vector<JpenoTreeItem>();
        leaves = new Vector<JpenoTreeItem>();
        childCount = 0;
    }

    /**
     * Sorts both vectors by compareTo, then recurses into each branch so the whole subtree ends up
     * ordered.
     */
    public void sort() {
        Collections.sort(branches);
        Collections.sort(leaves);
        Enumeration<JpenoTreeItem> children = children();
        while (children.hasMoreElements()) {
            JpenoTreeItem child = children.nextElement();
            if (!child.isLeaf()) {
                child.sort();
            }
        }
    }

    public Enumeration<JpenoTreeItem> leaves() {
        return leaves.elements();
    }

    @Override
	public String toString() {
        // A node without a user object shows as "Top".
        return (userObject!=null) ? userObject.toString() : "Top";
    }

    /**
     * The index is only range-checked, never used as a position: the child goes into leaves or
     * branches by sorted insert. Non-JpenoTreeItem children and out-of-range indexes are ignored
     * without error.
     */
    public void insert(MutableTreeNode child, int index) {
    	if( child instanceof JpenoTreeItem && index>=0 && index <= childCount ) {
            if (child.isLeaf()) {
                JpenoUtilities.doSortedInsert(leaves, (JpenoTreeItem)child);
            } else {
                JpenoUtilities.doSortedInsert(branches, (JpenoTreeItem)child);
            }
            childCount++;
            child.setParent(this);
            // Gaining a first child turns this node from leaf into branch, so its place in its own
            // parent is rechecked.
            changeNodeState();
    	}
    }

    /**
     * Indexes map branches first, then leaves; with 2 branches, index 3 removes leaves[1].
     */
    public void remove(int index) {
    	JpenoTreeItem child = null;
    	if( index>=0 && index < childCount ) {
    		if( index < branches.size() ) {
    			child = branches.remove(index);
    		}
    		else {
    			child = leaves.remove(index-branches.size());
    		}
    		child.setParent(null);
    		childCount--;
            changeNodeState();
    	}
    }

    /**
     * Vector.remove matches by equals, so a child with an equal user object is removed; the ||
     * stops after the first vector that held one.
     */
    public void remove(MutableTreeNode node) {
        if (branches.remove(node) || leaves.remove(node)) {
            node.setParent(null);
            childCount--;
            changeNodeState();
        }
    }

    public void setUserObject(Object object) {
        if (object instanceof JpenoItem) {
            userObject = (JpenoItem) object;
        }
    }

    public void removeFromParent() {
        if (parent!=null) {
        	parent.remove(this);
        }
    }

    /**
     * Only sets the link; it does not add this node to the new parent's vectors.
     */
    public void setParent(MutableTreeNode newParent) {
    	parent = (JpenoTreeItem)newParent;
    }

    public JpenoItem getUserObject() {
        return userObject;
    }

    /**
     * Example: with branches [A, B] and leaves [C], index 2 returns C; out-of-range indexes return
     * null.
     */
    public TreeNode getChildAt(int childIndex) {
        if ( childIndex>=0 && childIndex < childCount ) {
        	if( childIndex < branches.size() ) {
        		return branches.get(childIndex);
        	}
        	else {
        		return leaves.get(childIndex-branches.size());
        	}
        }
        else {
        	return null;
        }
    }

    public int getChildCount() {
        return childCount;
    }

    public JpenoTreeItem getParent() {
        return parent;
    }

    /**
     * Inverse of getChildAt: a leaf's position is offset by the branch count. Returns -1 when the
     * node is not a child.
     */
    public int getIndex(TreeNode node) {
        if (node.isLeaf() && leaves.contains(node)) {
            return leaves.indexOf(node) + branches.size();
        } else if (!node.isLeaf() && branches.contains(node)) {
            return branches.indexOf(node);
        }
        return -1;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return childCount==0;
    }

    /**
     * Returns this node's own child that equals node by user object, searching branches then
     * leaves, so callers get the instance held in this tree.
     */
    public JpenoTreeItem getChild(JpenoTreeItem node) {
        Iterator<JpenoTreeItem> i = branches.iterator();
        JpenoTreeItem item;
        while (i.hasNext()) {
            item = i.next();
            if (item.equals(node)) {
                return item;
            }
        }
        i = leaves.iterator();
        while (i.hasNext()) {
            item = i.next();
            if (item.equals(node)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a new vector so callers enumerate branches then leaves, matching getChildAt, and
     * later changes to this node do not alter the enumeration.
     */
    public Enumeration<JpenoTreeItem> children() {
    	Vector<JpenoTreeItem> children = new Vector<JpenoTreeItem>();
    	children.addAll(branches);
    	children.addAll(leaves);
    	return children.elements();
    }

    /**
     * Children keep their parent link; only this node's vectors and count are reset, and
     * changeNodeState then moves it into its parent's leaves.
     */
    public void clear() {
        if (!leaves.isEmpty()) {
            leaves.clear();
        }
        if (!branches.isEmpty()) {
            branches.clear();
        }
        childCount = 0;
        changeNodeState();
    }

    /**
     * Recurses bottom-up, so each child copy already has its children when added and add files it
     * as branch or leaf; add keeps the source order without sorting.
     */
    private JpenoTreeItem doDeepCopy(JpenoTreeItem node) {
        JpenoTreeItem copy = new JpenoTreeItem(node);
        Enumeration<JpenoTreeItem> e = node.children();
        while (e.hasMoreElements()) {
            copy.add(doDeepCopy(e.nextElement()));
        }
        return copy;
    }

    @Override
    public JpenoTreeItem clone() {
        return doDeepCopy(this);
    }

    public boolean contains(JpenoTreeItem node) {
        return getDescendant(node)!=null;
    }

    /**
     * Orders by the text of the user objects; sort relies on this.
     */
    public int compareTo(JpenoTreeItem o) {
        return getUserObject().getText().compareTo(o.getUserObject().getText());
    }

    /**
     * Matches by equals, so the result is the node in this subtree whose user object equals
     * node's, which need not be node itself.
     */
    public JpenoTreeItem getDescendant(JpenoTreeItem node) {
        if (node==null) {
            return null;
        } else if (this.equals(node)) {
            return this;
        }
        Enumeration children = depthFirstEnumeration();
        JpenoTreeItem child;
        while (children.hasMoreElements()) {
            child = (JpenoTreeItem)children.nextElement();
            if (child.equals(node)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Traversal order is defined by the JpenoUtilities enumeration rooted at this node, as for the
     * branch, leaf and breadth-first variants below.
     */
    public Enumeration<JpenoTreeItem> depthFirstEnumeration() {
    	return new JpenoUtilities.DepthFirstEnumeration(this);
    }

    public Enumeration<JpenoTreeItem> depthFirstBranchEnumeration() {
    	return new JpenoUtilities.DepthFirstBranchEnumeration(this);
    }

    public Enumeration<JpenoTreeItem> depthFirstLeafEnumeration() {
    	return new JpenoUtilities.DepthFirstLeafEnumeration(this);
    }

    /**
     * Walks parent links up, then reverses, so for R > A > B, B.getPath() is [R, A, B].
     */
    public TreePath getPath() {
        Vector<JpenoTreeItem> path = new Vector<JpenoTreeItem>();
        JpenoTreeItem parent = this;
        while (parent!=null) {
            path.add(parent);
            parent = parent.getParent();
        }
        Collections.reverse(path);
        return new TreePath(path.toArray());
    }

    /**
     * Returns this node itself when it has no parent.
     */
    public JpenoTreeItem getRoot() {
        JpenoTreeItem parent = this;
        JpenoTreeItem root = null;
        while (parent!=null) {
            root = parent;
            parent = parent.getParent();
        }
        return root;

    }

    @Override
	public boolean equals(Object obj) {
        if (obj instanceof JpenoTreeItem) {
            JpenoTreeItem node = (JpenoTreeItem)obj;
            if (node==null) {
                return false;
            }

            // Two items are equal when their user objects are equal, or when both are null.
            return (userObject == null) ? node.getUserObject() == null : userObject.equals(node.getUserObject());
        } else if (obj==null) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * @param child
     * @see java.util.Vector#add(java.lang.Object)
     */
    public JpenoTreeItem add(JpenoTreeItem child) {
        // Appends without sorting, unlike insert and sortedAdd.
        if (child.isLeaf()) {
            leaves.add(child);
        } else {
            branches.add(child);
        }
        childCount++;
        child.setParent(this);
        changeNodeState();
        return child;
    }

    /**
     * @see java.util.Vector#elements()
     */
    public Enumeration<JpenoTreeItem> branches() {
        return branches.elements();
    }

    public Enumeration<JpenoTreeItem> breadthFirstEnumeration() {
        return new JpenoUtilities.BreadthFirstEnumeration(this);
    }

    /**
     * Runs after this node's child count changes. If its leaf status no longer matches the vector
     * its parent holds it in, it is removed and re-added sorted; the parent is kept in a local
     * because removeFromParent clears the link. Example: a leaf gaining a first child moves from
     * the parent's leaves to its branches.
     */
    private void changeNodeState() {
        JpenoTreeItem parent = getParent();
        if (parent == null) {
            return;
        }
        if (isLeaf() && !parent.leaves.contains(this) || !isLeaf() && !parent.branches.contains(this)) {
            removeFromParent();
            parent.sortedAdd(this);
        }
    }

    /**
     * Like insert without the index; the trailing changeNodeState lets this node move within its
     * own parent if it just became a branch.
     */
    public void sortedAdd(JpenoTreeItem child) {
        if (child.isLeaf()) {
            JpenoUtilities.doSortedInsert(leaves, child);
        } else {
            JpenoUtilities.doSortedInsert(branches, child);
        }
        childCount++;
        child.setParent(this);
        changeNodeState();
    }

    /**
     * Matches the user object's text exactly, returning the first hit in branches then leaves, or
     * null.
     */
    public JpenoTreeItem getChild(String text) {
        JpenoTreeItem ret = null;
        Enumeration<JpenoTreeItem> children = children();
        while (children.hasMoreElements()) {
            ret = children.nextElement();
            if (ret.getUserObject().getText().equals(text)) {
                return ret;
            }
        }
        return null;
    }


}
