/*
 * Builds a Swing tree of records, keyed by text labels. Each add call walks down the existing
 * nodes by label (optional mixture, nuclide, type, then a fixed group node). At the first missing
 * level it hands off to a chain of private helpers, which create that level and every level below
 * it, ending in a leaf that carries a record number. 2D items end under a "Reaction XSecs" node.
 * 3D items end under "Transfer Arrays", with optional temperature and reaction levels. leafCount
 * is shared by both add paths and supplies record numbers when none is given.
 */
package org.daltedor.io.datatypes.ampx;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.daltedor.javapeno.gui.tree.JpenoTree;
import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class AmpxTree extends JpenoTree {
	
	/**
	 * Incremented once per add2DItem or add3DItem call. A leaf added with record -1 takes the
	 * count from before that call's increment, so after three items a fourth gets 3.
	 */
	int leafCount = 0;
	private final String TRANS, XSECT;
	private DefaultTreeModel original;

	/**
	 * Hides the root, so the first level of branches (mixtures, or nuclides when mix is null)
	 * appears at the top, each with an expand handle.
	 */
	public AmpxTree(JpenoTreeItem root) {
		super(root);
		TRANS = "Transfer Arrays";
		XSECT = "Reaction XSecs";
		setRootVisible(false);
		setShowsRootHandles(true);
	}
	
	public TreeNode getRoot(){
		return (TreeNode) getModel().getRoot();
	}

	/**
	 * Existing leaves are never matched, so repeating a call with the same arguments adds a second
	 * leaf with the same label.
	 */
	public void add2DItem(String mix, String nuclide, String type, String reaction, int record) {
		JpenoTreeItem target = (JpenoTreeItem) getRoot();
		JpenoTreeItem found = null;
		target.children();
		// An empty root has nothing to match, so the whole branch is built directly. With mix
		// null, the nuclide goes straight under the root.
		if(target.getChildCount() == 0){
			if(mix != null)
				target = target.add(new JpenoTreeItem(new JpenoItem(mix)));
			add2DNuclideBranch(target, mix, nuclide, type, reaction, record);
		}else{
			if(mix != null){
				found = target.getChild(mix);
				if(found != null){
					target = found;
				}else
					target = target.add(new JpenoTreeItem(new JpenoItem(mix)));
			}// end if mixture
			found = target.getChild(nuclide);
			if(found != null){
				target = found;
				found = target.getChild(type);
				if(found != null){
					target = found;
					found = target.getChild(XSECT);
					if(found != null){
						// Joins mix, nuclide and reaction with spaces: m1, u235, n,g gives "m1
						// u235 n,g". A null mix or reaction becomes empty text, but its space
						// stays.
						String label = (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction);
						found.add(new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_2D)));
					}else{ // end 5th level
						addXSECTBranch(target, mix, nuclide, reaction, record);
					}
				}else // end 4th level
					add2DTypeBranch(target, mix, nuclide, type, reaction, record);
			}else // end 3rd level
				add2DNuclideBranch(target, mix, nuclide, type, reaction, record);
			
		} // end 2nd level
		// Reached on every path through the method, so the count equals the number of add calls
		// made.
		leafCount++;
	}// end method
	
	private void add2DNuclideBranch(JpenoTreeItem target, String mix, String nuclide, String type, String reaction, int record){
		target = target.add(new JpenoTreeItem(new JpenoItem(nuclide)));
		add2DTypeBranch(target, mix, nuclide, type, reaction, record);
	}// end method

	private void add2DTypeBranch(JpenoTreeItem target, String mix, String nuclide, String type, String reaction, int record) {
		target = target.add(new JpenoTreeItem(new JpenoItem(type)));
		addXSECTBranch(target, mix, nuclide, reaction, record);
	}// end method
	
	private void addXSECTBranch(JpenoTreeItem target, String mix, String nuclide, String reaction, int record){
		target = target.add(new JpenoTreeItem(new JpenoItem(XSECT)));
		String label = (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction);
		target.add(new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_2D)));
	}// end method

	public int getTreeLeafCount() {
		return leafCount;
	}

	/**
	 * Follows the same descent as add2DItem, but under the type node come "Transfer Arrays", an
	 * optional temperature node kt and an optional reaction node, then the leaf. The parameters
	 * here put reaction before type, and the helper calls below pass them in the helpers' order
	 * (type, kt, reaction).
	 */
	public void add3DItem(String mix, String nuclide, String reaction, String type, String pOrder, String kt, int record) {
		JpenoTreeItem target = (JpenoTreeItem) getRoot();
		JpenoTreeItem found = null;
		target.children();
		if(target.getChildCount() == 0){
			if(mix != null)
				target = target.add(new JpenoTreeItem(new JpenoItem(mix)));
			add3DNuclideBranch(target, mix, nuclide, type, kt, reaction, pOrder, record);
		}else{
			if(mix != null){
				found = target.getChild(mix);
				if(found != null){
					target = found;
				}else
					target = target.add(new JpenoTreeItem(new JpenoItem(mix)));
			}// end if mixture
			found = target.getChild(nuclide);
			if(found != null){
				target = found;
				found = target.getChild(type);
				if(found != null){
					target = found;
					found = target.getChild(TRANS);
					if(found != null){
						target = found;
						// kt is matched or created in place, so a missing temperature node never
						// falls through to addTRANSBranch.
						if(kt != null){
							found = target.getChild(kt);
							if(found != null){
								target = found;
							}else
								target = target.add(new JpenoTreeItem(new JpenoItem(kt)));
						}// end if temperature
						if(reaction != null){
							found = target.getChild(reaction);
							if(found != null){
								// 3D labels also append kt and pOrder, for example "m1 u235 n,g
								// 293K P1".
								String label =  (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction) + (kt == null ? "" : " " + kt) + " " + pOrder;
								found.add(new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_3D)));
							}else // end 6th level
								addMTBranch(target, mix, nuclide, kt, reaction, pOrder, record);
						}else{
							// With reaction null, the leaf sits directly under the kt node, or
							// under Transfer Arrays when kt is null too.
							String label =  (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction) + (kt == null ? "" : " " + kt) + " " + pOrder;
							target.add( new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_3D)));
						}
					}else{ // end 5th level 
						addTRANSBranch(target, mix, nuclide, kt, reaction, pOrder, record);
					}
				}else // end 4th level
					add3DTypeBranch(target, mix, nuclide, type, kt, reaction, pOrder, record);
			}else // end 3rd level
				add3DNuclideBranch(target, mix, nuclide, type, kt, reaction, pOrder, record);
			
		} // end 2nd level
		leafCount++;
	}// end method

	private void addMTBranch(JpenoTreeItem target, String mix, String nuclide, String kt, String reaction, String pOrder, int record) {
		target = target.add(new JpenoTreeItem(new JpenoItem(reaction)));
		String label =  (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction) + (kt == null ? "" : " " + kt) + " " + pOrder;
		target.add(new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_3D)));
	}

	/**
	 * Creates "Transfer Arrays" and, below it, the same optional kt and reaction levels that
	 * add3DItem walks, so new and existing branches take the same shape.
	 */
	private void addTRANSBranch(JpenoTreeItem target, String mix, String nuclide, String kt, String reaction, String pOrder, int record) {
		target = target.add(new JpenoTreeItem(new JpenoItem(TRANS)));
		if(kt != null)
			target = target.add(new JpenoTreeItem(new JpenoItem(kt)));
		if(reaction != null)
			addMTBranch(target, mix, nuclide, kt, reaction, pOrder, record);
		else{
			String label =  (mix == null ? "" : mix) + " "  +  nuclide + " " + (reaction == null ? "" : reaction) + (kt == null ? "" : " " + kt) + " " + pOrder;
			target.add( new JpenoTreeItem(new JpenoItem(label, record == -1 ? getTreeLeafCount() : record, JpenoRangeType.Type.TYPE_3D)));
		}
		
	}

	private void add3DTypeBranch(JpenoTreeItem target, String mix, String nuclide, String type, String kt, String reaction, String pOrder, int record) {
		target = target.add(new JpenoTreeItem(new JpenoItem(type)));
		addTRANSBranch(target, mix, nuclide, kt, reaction, pOrder, record);
	}

	private void add3DNuclideBranch(JpenoTreeItem target, String mix, String nuclide, String type, String kt, String reaction, String pOrder, int record) {
		target = target.add(new JpenoTreeItem(new JpenoItem(nuclide)));
		add3DTypeBranch(target, mix, nuclide, type, kt, reaction, pOrder, record);
	}

}
