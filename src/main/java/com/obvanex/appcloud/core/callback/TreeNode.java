/*
 * A node holding an append-only list of children; the class offers no way to read or remove them.
 */
package com.obvanex.appcloud.core.callback;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private List<TreeNode> children;
	public TreeNode() {
		this.children = new ArrayList<TreeNode>();
	}

	public final void addChild(TreeNode child) {
		this.children.add(child);
	}
}
