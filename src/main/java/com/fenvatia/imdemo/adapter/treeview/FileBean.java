/*
 * Data record for one org-tree entry. TreeListViewAdapter reads its private fields by reflection,
 * so renaming id, pId or label makes tree building throw IllegalAccessException.
 */
package com.fenvatia.imdemo.adapter.treeview;

/**
 * 组织架构树的数据：id、上级 id、显示名称，attData 为部门（DeptementItem）或成员（MemberItem）。
 * TreeListViewAdapter 按字段名 id、pId、label 读取。
 */
public class FileBean {

	private int id;
	private int pId;
	private String label;

	/**
	 * 节点携带的数据
	 */
	public Object attData;

	public FileBean(int id, int pId, String label, Object attData) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.attData = attData;
	}
}
