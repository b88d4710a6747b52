/*
 * Turns a flat list of data objects into a tree and shows its visible part in a ListView. setDatas
 * reads each object's id, pId and label by reflection, links each node to the node whose id equals
 * its pId, lays the nodes out depth-first into mAllNodes and filters that into mNodes. The click
 * listener it installs on the ListView toggles a node and refilters. Subclasses only draw a row;
 * the indent for each level is added here.
 */
package com.fenvatia.imdemo.adapter.treeview.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：数据对象按字段 id、pId、label 组成树，点击有子节点的行展开或收起，行按层级缩进。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * 全部节点，按树的先序排列
	 */
	protected List<Node> mAllNodes = new ArrayList<Node>();
	/**
	 * 当前显示的节点
	 */
	protected List<Node> mNodes = new ArrayList<Node>();

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	/**
	 * This replaces the ListView's own item-click listener, so clicks must be observed through
	 * setOnTreeNodeClickListener.
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		setDatas(datas, defaultExpandLevel);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mNodes, the visible list, not mAllNodes.
				Node node = mNodes.get(position);
				expandOrCollapse(node);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * 重新建树，层级小于 defaultExpandLevel 的节点默认展开
	 */
	public void setDatas(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			nodes.add(new Node(getField(t, "id").getInt(t), getField(t, "pId").getInt(t),
					(String) getField(t, "label").get(t), t));
		}
		// 上级 id 等于某节点 id 即挂到该节点下
		for (Node n : nodes) {
			for (Node m : nodes) {
				// Each node takes only its first match, and a pId matching no id leaves the node a
				// root, so a department whose parent is absent appears at top level. The pass
				// compares every pair of nodes.
				if (n != m && n.getParent() == null && n.getpId() == m.getId()) {
					n.setParent(m);
					m.getChildren().add(n);
				}
			}
		}
		// Rebuilt in pre-order from the roots, in input order, so each child comes after its
		// parent and before its parent's next sibling.
		mAllNodes = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.isRoot()) {
				addNode(n, defaultExpandLevel);
			}
		}
		filterVisibleNodes();
	}

	private Field getField(T t, String name) throws IllegalAccessException {
		try {
			// Only fields declared on the object's own class are found, not inherited ones.
			Field f = t.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new IllegalAccessException(t.getClass().getName() + "没有字段" + name);
		}
	}

	private void addNode(Node node, int defaultExpandLevel) {
		mAllNodes.add(node);
		// With defaultExpandLevel 1 only roots (level 0) start expanded; 0 leaves everything
		// collapsed.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(child, defaultExpandLevel);
		}
	}

	private void filterVisibleNodes() {
		mNodes = new ArrayList<Node>();
		for (Node n : mAllNodes) {
			if (n.isVisible()) {
				mNodes.add(n);
			}
		}
	}

	/**
	 * 展开或收起有子节点的行
	 */
	public void expandOrCollapse(Node node) {
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			filterVisibleNodes();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		int indent = (int) (30 * mContext.getResources().getDisplayMetrics().density);
		// This left padding overrides any padding the row set itself. For example, at level 2 on a
		// density-2 screen the indent is 2 × 60 = 120 px.
		convertView.setPadding(node.getLevel() * indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
