/*
 * Fetches an enterprise's departments and members in one signed XML request and parses the reply
 * by hand into DeptementItem and MemberItem lists. The member list is returned, while the
 * department list is left in the static deptementList, so both must be read after the same call.
 * errorCode uses the same numbers as EnterpriseManager.
 */
package com.fenvatia.imdemo.controller.approve;

import android.content.Context;

import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.im.model.Enterprise.GroupApi;
import com.fenvatia.im.model.Enterprise.XMLFunctions;
import com.fenvatia.imdemo.controller.approve.model.DeptementItem;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.view.datetimepicker.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业组织架构：部门列表和成员列表
 */
public class ApproveController {

	private static final String URL = "http://api.example:80/ymt/SrvXMLAPI";

	private static ApproveController instance;

	/**
	 * Not assigned anywhere in this class.
	 */
	public static List<MemberItem> entMemberList;

	public static List<DeptementItem> deptementList;

	private int errorCode;// 1成功，-1107网络失败，-1108应答无法解析，其余为服务器错误码

	public static synchronized ApproveController getInstance() {
		if (instance == null) {
			instance = new ApproveController();
		}
		return instance;
	}

	private ApproveController() {

	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 获取企业成员列表（approve.entMemberList），部门列表同时存入deptementList；失败时两者均为null
	 */
	public List<MemberItem> getentMemberList(Context context, String user, String psw) {
		StringBuffer sbValue = GroupApi.getVerify(Const.ACTION_ENTMEMBERLIST);
		sbValue.append("<username>").append(user).append("</username>");
		sbValue.append("<password>").append(psw).append("</password>");
		String result = GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), URL);
		// Cleared before the reply is checked, so any failure leaves it null and never keeps a
		// list from an earlier call.
		deptementList = null;
		if (StringUtil.isEmpty(result)) {
			errorCode = -1107;
			return null;
		}
		String status = XMLFunctions.getXMLValue(result, "status");
		if (!"OK".equals(status)) {
			try {
				errorCode = Integer.parseInt(status);
			} catch (NumberFormatException e) {
				errorCode = -1108;
			}
			return null;
		}
		errorCode = 1;
		List<DeptementItem> depts = new ArrayList<DeptementItem>();
		// Items are read only inside the <dept> block, and members below only inside <member>, so
		// item tags elsewhere in the reply are ignored; a missing block yields an empty list.
		for (String item : XMLFunctions.getXMLValues(XMLFunctions.getXMLValue(result, "dept"), "item")) {
			DeptementItem di = new DeptementItem();
			di.setDeptid(XMLFunctions.getXMLValue(item, "deptid"));
			di.setParentid(XMLFunctions.getXMLValue(item, "parentid"));
			di.setDeptname(XMLFunctions.getXMLValue(item, "deptname"));
			depts.add(di);
		}
		List<MemberItem> members = new ArrayList<MemberItem>();
		for (String item : XMLFunctions.getXMLValues(XMLFunctions.getXMLValue(result, "member"), "item")) {
			MemberItem mi = new MemberItem();
			mi.setUserid(XMLFunctions.getXMLValue(item, "userid"));
			mi.setUsername(XMLFunctions.getXMLValue(item, "username"));
			mi.setDeptid(XMLFunctions.getXMLValue(item, "deptid"));
			mi.setEntCC(XMLFunctions.getXMLValue(item, "entcc"));
			members.add(mi);
		}
		// Assigned only after both lists are complete.
		deptementList = depts;
		return members;
	}
}
