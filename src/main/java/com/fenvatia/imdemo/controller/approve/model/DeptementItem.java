/*
 * Plain holder for one department as parsed by ApproveController: the department id, the parent id
 * that places it in the tree, and its name, all kept as strings exactly as the reply gives them.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 部门，组织架构树中的一个节点。部门号与上级部门号都是数字字符串。
 */
public class DeptementItem {

	private String deptid;
	private String parentid;
	private String deptname;

	public DeptementItem() {

	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
}
