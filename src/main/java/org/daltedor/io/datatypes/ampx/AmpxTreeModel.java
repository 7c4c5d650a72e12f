package org.daltedor.io.datatypes.ampx;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * A tree model that provides functionality to have the tree temporarily filtered and sorted 
 * depending on parameters supplied.
 */
public class AmpxTreeModel extends DefaultTreeModel{
	private String filter;
	private JpenoTreeItem original;

	/**
	 * 
	 * @param root {@link JpenoTreeItem} - The root node of the tree
	 */
	public AmpxTreeModel(JpenoTreeItem root) {
		super(root);
		original = root;
	}

	/**
	 * Keeps every node whose text contains filter, the full subtree of a matching inner node, and
	 * every ancestor of a kept node. All other nodes are removed. Nodes are keyed by user object,
	 * so nodes with equal user objects are decided once.
	 */
	public void filter(String filter, boolean fromOriginal) {
		int leaves=0;
		
		// With fromOriginal false the current filtered tree is filtered again, which narrows the
		// result. A true value starts from a copy, so the unfiltered tree is never pruned.
		JpenoTreeItem root = fromOriginal || !isFiltered() ? original.clone() : getRoot();
		Hashtable<JpenoItem, JpenoTreeItem> saved = new Hashtable<JpenoItem, JpenoTreeItem>();
		Hashtable<JpenoItem, JpenoTreeItem> deleted  = new Hashtable<JpenoItem, JpenoTreeItem>();
		Enumeration<JpenoTreeItem> nodes = root.breadthFirstEnumeration();
		JpenoItem userObject;
		while(nodes.hasMoreElements()){
			JpenoTreeItem node = nodes.nextElement();
			userObject = node.getUserObject();
			int index =  node.toString().indexOf(filter);
			// Breadth-first order means a matching ancestor has already saved its subtree, so
			// descendants are skipped. A node deleted before a deeper match is taken out of
			// deleted again when that match keeps its path.
			if(!saved.containsKey(userObject) && !deleted.containsKey(userObject)){
				if(index < 0){
					deleted.put(userObject, node);
				}else{
					if(node.isLeaf()){
						leaves++;
						saved.put(userObject, node);
						for(Object oParent : node.getPath().getPath()){
							JpenoTreeItem parent = (JpenoTreeItem) oParent;
							userObject = parent.getUserObject();
							deleted.remove(userObject);
							if(!saved.containsKey(userObject)){
								saved.put(userObject, parent);
							}
						}// loop parents
					}else{
						// get the entire sub tree
						Enumeration<JpenoTreeItem> children = node.breadthFirstEnumeration();
						while(children.hasMoreElements()){
							JpenoTreeItem child = children.nextElement();
							saved.put(child.getUserObject(), child);
							if(child.isLeaf()) leaves++;
						}
						// keep all the parents
						for(Object oChild : node.getPath().getPath()){
							JpenoTreeItem child = (JpenoTreeItem) oChild;
							userObject = child.getUserObject();
							deleted.remove(userObject);
							if(!saved.containsKey(userObject)){
								saved.put(userObject, child);
							}
						}// end loop parents
					}// end if leaf
				}// end if node passes filter
				
			}// end if node has been handled
		}// end while
		Enumeration<JpenoTreeItem> r = deleted.elements();
		while(r.hasMoreElements()){
			JpenoTreeItem entry = r.nextElement();
			entry.removeFromParent();
		}
		// The root is always replaced, even when nothing matches. After that isFiltered returns
		// true as long as the new root is not the original.
		super.setRoot(root); 
		this.filter = filter;
	}

	public int getLeafCount(){
		JpenoTreeItem root = getRoot();
		if(root.isLeaf()) return 0;
		else{
			int count = 0;
			Enumeration<JpenoTreeItem> leaves = root.depthFirstLeafEnumeration();
			while(leaves.hasMoreElements()){
				count++;
				leaves.nextElement();
			}
			return count;
		}
	}

	private int getUnfilteredLeafCount() {
		if(original.isLeaf()) return 0;
		else{
			int count = 0;
			Enumeration<JpenoTreeItem> leaves = original.depthFirstLeafEnumeration();
			while(leaves.hasMoreElements()){
				count++;
				leaves.nextElement();
			}
			return count;
		}
	}

	/**
	 * While unfiltered, the shown root and original are the same object, so both branches return
	 * the same tree.
	 */
	@Override
	public JpenoTreeItem getRoot(){
		if(isFiltered()){
			return (JpenoTreeItem) super.getRoot();
		}else return original;
	}

	/**
	 * Inserts every node of a sub-hierarchy, reusing the nodes whose paths already exist.
	 * Nothing is inserted unless the node shares this model's root.
	 * @param node
	 */
	public void insertHierarchy(JpenoTreeItem node) {
		if(node.getRoot().equals(getRoot())){
			Enumeration<JpenoTreeItem> nodes = node.breadthFirstEnumeration();
			while(nodes.hasMoreElements()){
				JpenoTreeItem n = nodes.nextElement();
				insertPath(n.getPath());
			}
		}
		
	}

	public boolean isFiltered() {
		return original != super.getRoot();
	}

	public void removeNode(JpenoTreeItem node) {
		boolean remove = true;
		// Removes the node, then keeps removing ancestors that became empty, until one still has
		// children. The root is never removed.
		JpenoTreeItem parent, toRemove = getRoot().getDescendant(node);
		if(toRemove == null) remove = false;
		if(remove){
			parent = toRemove.getParent();
			JpenoTreeItem current = toRemove;
			while(parent != null){
				current.removeFromParent();
				nodeStructureChanged(parent);
				if(!parent.isLeaf()){
					parent = null;
				}else{
					current = parent;
					parent = parent.getParent();
				}
			}
		}// end if found to remove
		
		// A filtered view is a copy, so the same node must also be removed from original. If the
		// node was not found in the view, it is removed from original as a whole.
		if(isFiltered()){
			Enumeration<JpenoTreeItem> children = toRemove == null ? null : toRemove.children();
			toRemove = original.getDescendant(node);
			if(toRemove == null) return;
			// Only the children still shown in the view are taken out of the original. The
			// original node itself goes only if that leaves it empty.
			while(children != null && children.hasMoreElements()){
				JpenoTreeItem current = toRemove.getChild(children.nextElement());
				toRemove.remove(current);
			}
			
			if(children == null || toRemove.isLeaf()){
				parent = toRemove.getParent();
				JpenoTreeItem current = toRemove;
				while(parent != null){
					current.removeFromParent();
					nodeStructureChanged(parent);
					if(!parent.isLeaf()){
						parent = null;
					}else{
						current = parent;
						parent = parent.getParent();
					}
				}
			}// end if removal is a leaf
			
		}// end if is filtered
	}// end method

	/**
	 * Replaces the unfiltered root and shows it, so the model is no longer filtered.
	 */
	public void setRoot(JpenoTreeItem root){
		original = root;
		super.setRoot(original);
	}

	public void sort() {
		JpenoTreeItem root = getRoot();
		root.sort();
		nodeStructureChanged(root);
		// Sorting the view of a copied tree does not reach original, so it is sorted separately to
		// keep the two in the same order.
		if(isFiltered()){
			original.sort();
			nodeStructureChanged(original);
		}// end if filtered
	}// end method

	public void unfilter() {
		filter = null;
		setRoot(original);
	}

	/**
	 * A filtered view is rebuilt from an unsorted original only if original was never sorted.
	 * sort() also sorts original, so this rebuilds the view in sorted order.
	 */
	public void unsort() {
		if(isFiltered()){
			filter(filter, true);
		}
		else setRoot(original);
	}


	/**
	 * Walks the path, skipping nodes with a null user object, taken to be the root. It reuses a
	 * matching child at each level or adds a copy of the node, and does this in the view and in
	 * original when filtered. It returns the parent of the last node.
	 */
	private JpenoTreeItem insertPath(TreePath path){
		JpenoTreeItem child;
		JpenoTreeItem parent = getRoot();

		if(isFiltered()){
			JpenoTreeItem oparent = original;
			for(Object oNode : path.getPath()){
				JpenoTreeItem node = (JpenoTreeItem) oNode;
				if(node.getUserObject() != null){
					child = parent.getChild(node);
					JpenoTreeItem ochild = oparent.getChild(node);
					if(child == null){
						parent = parent.add(new JpenoTreeItem(node));
					}else{
						parent = child;
					}
					if(ochild == null){
						oparent = oparent.add(new JpenoTreeItem(node));
					}else{
						oparent = ochild;
					}
				}// end if not the root
			}// end loop nodes in path
		}else{
			for(Object oNode : path.getPath()){
				JpenoTreeItem node = (JpenoTreeItem) oNode;
				if(node.getUserObject() != null){
					child = parent.getChild(node);
					if(child == null){
						parent = parent.add(new JpenoTreeItem(node));
					}else{
						parent = child;
					}
				}// end if not the root
			}// end loop nodes in path

		}// end if filtered
		return parent.getParent();
	}

}// end class
