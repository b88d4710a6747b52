/*
 * Fetches the outside (officepunch) attendance records from the server. getOutAttendanceList
 * builds a signed parameter map with getVerify, adds the stored account and password, flattens the
 * map into sibling XML elements with getPostXml and posts it. A reply holding the OK status is
 * parsed item by item into Attendance objects by getXmlOutAttendanceList. Any other reply, or a
 * parse failure, gives null rather than an empty list.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenvatia.cc.idcard.utils.MD5;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.Attendance;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttendanceManager {

	private static AttendanceManager mAttendanceManager;
	private static int errCode;
	public static final String ACTION_FIND_OUTATTENDANCE_LIST = "officepunch.lists"; // 外出列表

	private AttendanceManager() {
	}

	public static synchronized AttendanceManager getInstance() {
		if (mAttendanceManager == null) {
			mAttendanceManager = new AttendanceManager();
		}
		return mAttendanceManager;
	}

	@SuppressLint("DefaultLocale")
	private Map<String, String> getVerify(String action) {
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new HashMap<String, String>();
		map.put("rand", rand);
		map.put("t", t);
		StringBuilder sb = new StringBuilder();
		sb.append(action);
		sb.append(rand);
		sb.append(t);
		sb.append(Const.SERVER_VERIFY_KEY);
		map.put("verify", MD5.getMD5(sb.toString()).toUpperCase());
		map.put("action", action);
		return map;
	}

	/**
	 * Returns the account first and the password second, the order getOutAttendanceList reads them
	 * in.
	 */
	private String[] getLoginInfo(final Context context) {
		// 参数1、用户名
		String userId = SharedPreferenceUtil.getStringValue(context,
				SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "ApproveController");
		// 参数2、密码
		String password = SharedPreferenceUtil.getStringValue(context,
				SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "ApproveController");
		return new String[] { userId, password };

	}

	/**
	 * Writes one <key>value</key> element per entry in the map's iteration order, with no
	 * enclosing root; for example {action=officepunch.lists} becomes
	 * <action>officepunch.lists</action>.
	 */
	private String getPostXml(Map<String, String> objs) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : objs.entrySet()) {
			Object key = entry.getKey();
			Object val = entry.getValue();
			sb.append("<" + key + ">").append(val).append("</" + key + ">");
		}
		return sb.toString();
	}
	/**
	 * Each <item> element becomes one Attendance, with id, pic_url, add_time, location and note
	 * copied to its fields; an exception anywhere drops the partial list and returns null.
	 */
	private List<Attendance> getXmlOutAttendanceList(String value) {
		List<Attendance> ls = new ArrayList<Attendance>();
		try {
			String[] items = XMLFunctions.getXMLValues(value, "item");
			// 解析出每个item各自的内容
			for (String item : items) {
				Attendance ai = new Attendance();
				String date = XMLFunctions.getXMLValue(item, "add_time");
				String addr = XMLFunctions.getXMLValue(item, "location");
				String filepath = XMLFunctions.getXMLValue(item, "pic_url");
				String id = XMLFunctions.getXMLValue(item, "id");
				String memo = XMLFunctions.getXMLValue(item, "note");
				ai.setOfficepunchid(id);
				ai.setFileNetPath(filepath);
				ai.setDate(date);
				ai.setAddr(addr);
				ai.setMemo(memo);
				ls.add(ai);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ls = null;
		}
		return ls;
	}

	public List<Attendance> getOutAttendanceList(final Context context,
			final HttpUtils.TimeOutCallBack timeOutCallBack) {
		Map<String, String> map = getVerify(ACTION_FIND_OUTATTENDANCE_LIST);
		String[] loginInfo = getLoginInfo(context);
		map.put("username", loginInfo[0]);
		map.put("password", loginInfo[1]);
		String result = HttpUtils.postXml("http://api.example:80/ymt/SrvXMLAPI", getPostXml(map).getBytes(), timeOutCallBack);
		// The check is case-sensitive and looks for uppercase OK, unlike the lowercase
		// Const.TAG_STATUS_OK.
		return result.contains("<status>OK</status>") ? getXmlOutAttendanceList(result) : null;
	}

}
