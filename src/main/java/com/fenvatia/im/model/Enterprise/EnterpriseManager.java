/*
 * Wraps the enterprise account requests of EnterpriseApi. Each public method sends one request to
 * the url given at construction and turns the XML reply into an Enterprise list, an
 * EnterpriseStaff or a status code. Every reply first passes through parseStatus, which sets the
 * shared errorCode field, so getErrorCode describes only the most recent call and must be read
 * right after it. A failed request or an unreadable reply gives null or a negative code, never an
 * exception.
 */
package com.fenvatia.im.model.Enterprise;

import com.fenvatia.cc.idcard.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业接口：通过EnterpriseApi发送请求并解析应答。
 * 应答为<root><status>OK</status>...</root>，失败时status为错误码。
 * getErrorCode：1成功，-1107网络失败，-1108应答无法解析，其余为服务器错误码（见ErrorMsg）
 */
public class EnterpriseManager {

	private String url;

	/**
	 * Result of the last request. parseStatus sets it, and parseStaff also sets it when
	 * subordinatenum is bad; it is 0 until the first call.
	 */
	private int errorCode;

	public EnterpriseManager(String url) {
		this.url = url;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 找回密码；有多个企业时错误码为-22，返回企业列表供选择
	 */
	public List<Enterprise> entFindPWD(String username) {
		// Returns null on failure, except for the multiple-account code, where the list is still
		// filled; getErrorCode tells the two non-null cases apart.
		return parseEntList(EnterpriseApi.entFindPWD(username, url));
	}

	/**
	 * 手机号所属的企业列表
	 */
	public List<Enterprise> getEnterpriseList(String aipimId) {
		return parseEntList(EnterpriseApi.getEntList(aipimId, url));
	}

	public EnterpriseStaff getAipimInfoByENTCC(String entId, String entPwd, String ccId, String aipimId) {
		return parseStaff(EnterpriseApi.getAipimInfoByENTCC(entId, entPwd, ccId, url, aipimId));
	}

	/**
	 * 企业注册，返回1成功，否则为错误码
	 */
	public int enterpriseReg(String entId, String entPwd, String name,
			String email, String mobile, String validateNum) {
		// The boolean result is not needed because the status lands in errorCode, which is
		// returned; for example, a reply status of 15 gives 15.
		parseStatus(EnterpriseApi.entReg(entId, entPwd, name, email, mobile, validateNum, url));
		return errorCode;
	}

	public EnterpriseStaff bindAipimLogin(String aipimId, String aipimPwd) {
		return parseStaff(EnterpriseApi.bindAipimLogin(aipimId, aipimPwd, url));
	}

	public EnterpriseStaff getMemberInfo(String entId, String entPwd) {
		return parseStaff(EnterpriseApi.getMenberInfo(entId, entPwd, url));
	}

	/**
	 * 发送短信验证码，返回1成功，否则为错误码
	 */
	public int genrateValidateNum(String phoneNum) {
		parseStatus(EnterpriseApi.genrateValidateNum(phoneNum, url));
		return errorCode;
	}

	/**
	 * Maps the reply to errorCode and returns true only for status OK. An empty reply means the
	 * request failed and gives -1107. A numeric status is taken as the server code, so
	 * <status>-22</status> gives -22. A missing status comes back from getXMLValue as "", which
	 * fails parseInt and gives -1108, as does any other non-numeric status.
	 */
	private boolean parseStatus(String result) {
		if (StringUtil.isEmpty(result)) {
			errorCode = -1107;
			return false;
		}
		String status = XMLFunctions.getXMLValue(result, "status");
		if ("OK".equals(status)) {
			errorCode = 1;
			return true;
		}
		try {
			errorCode = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			errorCode = -1108;
		}
		return false;
	}

	private List<Enterprise> parseEntList(String result) {
		// Goes on both for OK and for the multiple-account code; in the second case errorCode
		// keeps that code even though a list is returned.
		if (!parseStatus(result) && errorCode != EnterpriseController.ENT_MORE_ACCOUNT) {
			return null;
		}
		List<Enterprise> list = new ArrayList<Enterprise>();
		// Each <item> becomes one Enterprise; a reply with no items yields an empty list, not
		// null.
		for (String item : XMLFunctions.getXMLValues(result, "item")) {
			Enterprise ent = new Enterprise();
			ent.setEntId(XMLFunctions.getXMLValue(item, "entid"));
			ent.setEntName(XMLFunctions.getXMLValue(item, "entname"));
			ent.setEmail(XMLFunctions.getXMLValue(item, "email"));
			list.add(ent);
		}
		return list;
	}

	private EnterpriseStaff parseStaff(String result) {
		if (!parseStatus(result)) {
			return null;
		}
		EnterpriseStaff staff = new EnterpriseStaff();
		staff.setEntId(XMLFunctions.getXMLValue(result, "entid"));
		staff.setNickName(XMLFunctions.getXMLValue(result, "name"));
		staff.setEMail(XMLFunctions.getXMLValue(result, "email"));
		staff.setAipimId(XMLFunctions.getXMLValue(result, "aipimid"));
		staff.setAipimPwd(XMLFunctions.getXMLValue(result, "aipimpwd"));
		staff.setEntMemberId(XMLFunctions.getXMLValue(result, "entmemberid"));
		// subordinatenum must be an integer. A missing tag gives "", parseInt throws, and the
		// whole record is dropped with -1108 even though the status was OK.
		try {
			staff.setSubordinatenum(Integer.parseInt(XMLFunctions.getXMLValue(result, "subordinatenum")));
		} catch (NumberFormatException e) {
			errorCode = -1108;
			return null;
		}
		return staff;
	}
}
