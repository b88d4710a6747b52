/*
 * Holds the action names sent to the server API, grouped by prefix such as approve., pClock.,
 * officepunch., calendar., cContact., cGroup. and auth., plus approval status codes, a status tag
 * and the key that AttendanceManager.getVerify appends before hashing. Everything here is a static
 * constant; nothing is computed at run time.
 */
package com.fenvatia.imdemo.view.datetimepicker;

public class Const {

	// 获取审批列表
	public static final String ACTION_APPROVEUSER = "approve.approverList"; // 审批人列表

	public static final String ACTION_CURRCATE = "approve.currCate"; // 当前用户可申请的事件分类列表
	public static final String ACTION_LEAVECATE = "approve.leaveCate"; // 离职申请
	public static final String ACTION_SEARCHRESULT = "approve.searchResult"; // 搜索结果列表
	public static final String ACTION_ITEMLIST = "approve.eventList"; // 审批列表
	public static final String ACTION_ENTMEMBERLIST = "approve.entMemberList"; // 获取企业用户列表
	public static final String ACTION_EVENTTYPE = "approve.eventTypeList"; // 获取离职原因
	public static final String ACTION_USERINFO = "approve.userInfo"; // 审批用户信息
	// 提交审批
	public static final String ACTION_ADD_ITEM = "approve.addEvent"; // 新增审批
	public static final String ACTION_ITEMINFO = "approve.eventInfo"; // 审批详情
	public static final String ACTION_DELEEVENT = "approve.deleteEvent"; // 删除审批
	// 审批单个提交
	public static final String ACTION_ITEM_APPROVE = "approve.replyEvent"; // 审批

	/**
	 * 审批状态定义
	 */
	public static final int STATUS_CODE_WAIT = 1;// 待审批
	/**
	 * The four approval status codes run from 1 to 4 with no gaps, so each value names exactly one
	 * status.
	 */
	public static final int STATUS_CODE_APPROVED = 2; // 已审批
	public static final int STATUS_CODE_INITIATE = 3;// 我发起的
	public static final int STATUS_CODE_MYPARTAKE = 4;// 我参与的
	/**
	 * 当前返回的状态码
	 */
	public static final String TAG_STATUS_OK = "<status>ok</status>";

	/**
	 * 考勤机查询接口
	 */
	public static final String ACTION_ADDATTENDANCE_QUERY_CONFIG = "pClock.punchClockList"; // 根据企业员工帐号获取打卡相关记录
	public static final String ACTION_ADDATTENDANCE_NEW = "pClock.addAttendance"; // 考勤新增
																					// 跟
																					// 自动打卡
																					// 一样
	public static final String ACTION_ADDATTENDANCE_CONFIG = "pClock.add"; // 新增自动打卡1用的
	/**
	 * Together with pClock.add and pClock.del these three actions add, update and delete automatic
	 * punch settings.
	 */
	public static final String ACTION_ADDATTENDANCE_UPDATE_CONFIG = "pClock.upd"; // 更新自动打卡1用的
	public static final String ACTION_ADDATTENDANCE_DEL_CONFIG = "pClock.del";
	/**
	 * Uses the approve. prefix rather than pClock., and is kept apart from pClock.addAttendance
	 * for manual punch-ins.
	 */
	public static final String ACTION_ADDATTENDANCE = "approve.addAttendance"; // 考勤新增
																				// 手动打卡用的
	// 查询在线时间
	public static final String ACTION_ONEDAY_ONLINE_TIME = "online.onedayOnlineTime";
	//外出打卡名称
	public static final String ACTION_FIND_ATTENDANCE_LIST = "pClock.findSignInRecord";// 获得考勤记录列表
	/**
	 * Same value as AttendanceManager's own ACTION_FIND_OUTATTENDANCE_LIST, which is the constant
	 * that class actually sends.
	 */
	public static final String ACTION_FIND_OUTATTENDANCE_LIST = "officepunch.lists"; // 外出列表
	/**
	 * Update action in the officepunch. group, alongside the list and info actions.
	 */
	public static final String ACTION_FIND_OUTATTENDANCE_UPDATE ="officepunch.update";
	public static final String ACTION_FIND_OUTATTENDANCE_DETAILS = "officepunch.attendanceInfo";
	/**
	 * 首页TAB item的key
	 */
	public static final String INTENT_APPROVE_ITEM_KEY = "list_view_approve_item";

	/**
	 * 服务器验证key
	 */
	public static final String SERVER_VERIFY_KEY = "YOUR_SERVER_VERIFY_KEY";

	/**
	 * 会议管理接口
	 */
	// 获得会议列表
	public static final String ACTION_GET_MEETING_LIST = "calendar.calendarList";
	// 添加会议管理
	public static final String ACTION_ADD_MEETING = "calendar.addCalendar";
	// 修改或者删除会议
	public static final String ACTION_UPDATE_MEETING = "calendar.updCalendar";

	/**
	 * 常用通讯录/群接口
	 */
	// 添加单条常用通讯录
	public static final String ACTION_ADD_COMMON_CONTACT = "cContact.add";
	/**
	 * Delete and list counterparts of cContact.add, following the add/del/list pattern that the
	 * cGroup. actions below repeat.
	 */
	public static final String ACTION_DEL_COMMON_CONTACT = "cContact.del";
	public static final String ACTION_LIST_COMMON_CONTACT = "cContact.list";
	// 添加单条常用群
	public static final String ACTION_ADD_COMMON_GROUP = "cGroup.add";
	/**
	 * Group versions of the common-contact delete and list actions.
	 */
	public static final String ACTION_DEL_COMMON_GROUP = "cGroup.del";
	public static final String ACTION_LIST_COMMON_GROUP = "cGroup.list";

	/**
	 * 安全权限
	 */
	public static final String ACTION_QUERY_USER_CREATE_AUTHORITY_LIST = "auth.authList"; // 查询用户创建的权限列表
	/**
	 * Adds users to one permission, whereas auth.contactSettingAuths below saves the permission
	 * settings for one employee.
	 */
	public static final String ACTION_AUTHORITY_ADD_USER = "auth.authSettingAuth"; // 为某个权限添加用户
	public static final String ACTION_QUERY_AUTHORITY_BY_USER = "auth.queryAuthByUser"; // 根据用户查员工授权
	public static final String ACTION_QUERY_CONTACT_BY_ID = "auth.queryContactByAuthId"; // 根据权限获取权限用户Id列表
	/**
	 * The add, upd and del actions follow the same suffix pattern used by the pClock. settings
	 * actions.
	 */
	public static final String ACTION_ADD_AUTHORITY = "auth.add"; // 新增权限
	public static final String ACTION_MODIFY_AUTHORITY = "auth.upd"; // 修改权限
	public static final String ACTION_DEL_AUTHORITY = "auth.del"; // 删除权限
	public static final String ACTION_USER_ADD_AUTHORITY = "auth.contactSettingAuths";// 保存员工的权限设置

}
