/*
 * One node of the tree that TreeListViewAdapter keeps. It holds the id and parent id read from the
 * data object, parent and child links set while the tree is built, and an expanded flag. Level and
 * visibility are worked out by walking up the parent chain on every call.
 */
package com.fenvatia.imdemo.adapter.treeview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点，fileBean 为生成该节点的数据对象。
 */
public class Node {

	private int id;
	private int pId;
	private String name;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	/**
	 * 生成该节点的数据对象
	 */
	public Object fileBean;

	public Node(int id, int pId, String name, Object fileBean) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.fileBean = fileBean;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * 没有子节点即为叶子
	 */
	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 层级，根为 0
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 所有上级都展开时才显示
	 */
	public boolean isVisible() {
		// For example, a grandchild is shown only if both its parent and its grandparent are
		// expanded; a root is always visible.
		return parent == null || (parent.isExpand() && parent.isVisible());
	}
}
