/*
 * Generic tree node with a parent link and an ordered list of children; in this package the trees
 * hold SearchData. addChild grows a tree by creating a non-root child, setting its parent and
 * appending it.
 */
package com.ibm.cf.dao.networksearch;

import java.util.LinkedList;
import java.util.List;

public class SearchNode<T> {

	public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of IBM\n\n" +
            "PID 5725-P56\n\n" +
            "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

	/**
	 * Set only by the two-argument constructor, so nodes made by addChild start as non-root.
	 */
	public boolean isRoot;
	public T data;
	public SearchNode<T> parent;
	public List<SearchNode<T>> children;

	public SearchNode(T data) {
		this(data, false);
	}

	public SearchNode(T data, boolean isRoot) {
		this.data = data;
		this.isRoot = isRoot;
		children = new LinkedList<SearchNode<T>>();
	}

	public SearchNode<T> addChild(T data) {
		SearchNode<T> child = new SearchNode<T>(data);
		child.parent = this;
		children.add(child);
		return child;
	}

	/**
	 * A root with no children means a single-entity search; a root built from links gets one child
	 * per link. The constructor always creates children, so the null test only matters if the
	 * public field is later reassigned.
	 */
	public boolean isEntitySearch() {
		if(isRoot && (children==null || children.isEmpty())) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SearchNode {");
		sb.append(isRoot?"ROOT, ":"");
		sb.append("Children ["+children.size() + "]}");
		sb.append("\n" + data);
		return sb.toString();
	}

}
