/*
 * Builds XML request bodies for the enterprise server and sends them. Each method starts the body
 * with GroupApi.getVerify for its action name, then appends one element per argument. It sends the
 * body as bytes to the given URL through GroupApi.sendXmlShortTime and returns that call's string
 * result unchanged. Values go through text, which escapes markup characters. Some methods first
 * turn an empty argument into an empty element, while others send a null argument as the text
 * "null".
 */
package com.fenvatia.im.model.Enterprise;

import android.text.TextUtils;

import com.fenvatia.cc.idcard.utils.StringUtil;

import java.util.List;

public class EnterpriseApi {
	/**
	 * Action names, each passed to GroupApi.getVerify as the start of the request it names.
	 */
	private static final String ACTION_GENRATE_VALIDATE_NUM = "ent.GenrateValidateNum";

	private static final String ACTION_RESET_PWD = "ent.AdminResetPwd";

	private static final String ACTION_FIND_PWD = "ent.FindPwdForEnt";

	private static final String ACTION_MY_PRIVILEGES = "privilege.getPrivileges";

	private static final String ACTION_USER_INFO = "user.infoNew";

	private static final String ACTION_SYNC_PASSWORD = "user.syncPass";

	private static final String ACTION_REG_ENT = "ent.reg";
	
	private static final String ACTION_ENT_ENTLIST = "ent.entList";
	
	private static final String ACTION_ENT_MEMBER_INFO = "ent.infoAndroid";
	
	private static final String ACTION_ENT_ADDLIST = "ent.addList";

	private static final String ACTION_ENT_DEL_MEMBER = "ent.del";

	private static final String ACTION_GET_ENT_CC_BY_AIPIM = "user.find";

	private static final String ACTION_BIND_REMOVE = "bind.remove";

	private static final String ACTION_BIND_BIND = "bind.bind";

	private static final String ACTION_BIND_LOGIN = "bind.login";

	private static final String ACTION_ENT_MEMBERLIST = "ent.memberList";

	private static final String ACTION_BIND_CHKBIND = "bind.chkBind";
	
	/**
	 * Each field is checked with StringUtil.isEmpty first, so a null or empty value becomes an
	 * empty element; for example, mobile null gives <mobile></mobile>, not <mobile>null</mobile>.
	 */
	public static String entReg(String entId, String entPwd, String name,
			String email, String mobile,String validateNum, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_REG_ENT));

		sbValue.append("<entid>");
		sbValue.append(StringUtil.isEmpty(entId) ? "" : text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(StringUtil.isEmpty(entPwd) ? "" : text(entPwd));
		sbValue.append("</entpwd>");

		sbValue.append("<name>");
		sbValue.append(StringUtil.isEmpty(name) ? "" : text(name));
		sbValue.append("</name>");

		sbValue.append("<email>");
		sbValue.append(StringUtil.isEmpty(email) ? "" : text(email));
		sbValue.append("</email>");

		sbValue.append("<mobile>");
		sbValue.append(StringUtil.isEmpty(mobile) ? "" : text(mobile));
		sbValue.append("</mobile>");
		
		sbValue.append("<validateNum>");
		sbValue.append(StringUtil.isEmpty(validateNum) ? "" : text(validateNum));
		sbValue.append("</validateNum>");
		

		// getBytes uses the platform default charset, so the server must accept that encoding for
		// non-ASCII names.
		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String genrateValidateNum(String phoneNum, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_GENRATE_VALIDATE_NUM));

		sbValue.append("<phoneNum>");
		sbValue.append(StringUtil.isEmpty(phoneNum) ? "" : text(phoneNum));
		sbValue.append("</phoneNum>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}

	/**
	 * Writes one <item> per staff member in list order; an empty list gives an empty
	 * <member></member>, and a null list throws NullPointerException in the for-each.
	 */
	public static String entAddList(String entId, String entPwd,
			List<EnterpriseStaff> entMenberList, String url) {

		StringBuffer sbValue = new StringBuffer();
		sbValue.append(GroupApi.getVerify(ACTION_ENT_ADDLIST));
		
		sbValue.append("<entid>");
		sbValue.append(StringUtil.isEmpty(entId) ? "" : text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(StringUtil.isEmpty(entPwd) ? "" : text(entPwd));
		sbValue.append("</entpwd>");

		sbValue.append("<member>");
		for (EnterpriseStaff staff : entMenberList) {
			sbValue.append("<item>");
			sbValue.append("<userid>");
			// userid and name are trimmed before escaping, but pwd and email are sent untrimmed.
			sbValue.append(StringUtil.isEmpty(staff.getUserId()) ? ""
					: text(staff.getUserId().trim()));
			sbValue.append("</userid>");

			sbValue.append("<pwd>");
			sbValue.append(StringUtil.isEmpty(staff.getPassWord()) ? ""
					: text(staff.getPassWord()));
			sbValue.append("</pwd>");

			sbValue.append("<name>");
			sbValue.append(StringUtil.isEmpty(staff.getNickName()) ? ""
					: text(staff.getNickName().trim()));
			sbValue.append("</name>");

			sbValue.append("<email>");
			sbValue.append(StringUtil.isEmpty(staff.getEMail()) ? "" : text(staff
					.getEMail()));
			sbValue.append("</email>");

			sbValue.append("</item>");
		}
		sbValue.append("</member>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	
	public static String getEntList(String aipimId, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_ENT_ENTLIST));

		sbValue.append("<userid>");
		sbValue.append(StringUtil.isEmpty(aipimId) ? "" : text(aipimId));
		sbValue.append("</userid>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	/**
	 * aipimId is sent in the <username> element and entId in the <pwd> element, so callers must
	 * pass them in that order.
	 */
	public static String getEntMemberList(String aipimId, String entId, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_ENT_MEMBERLIST));
		
		sbValue.append("<username>");
		sbValue.append(StringUtil.isEmpty(aipimId) ? "" : text(aipimId));
		sbValue.append("</username>");
		
		sbValue.append("<pwd>");
		sbValue.append(StringUtil.isEmpty(entId) ? "" : text(entId));
		sbValue.append("</pwd>");
		

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	/**
	 * The <dataType> element is always json here, asking the server for a JSON reply inside the
	 * returned string.
	 */
	public static String getPrivileges(String login,
			String password,  String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_MY_PRIVILEGES));

		sbValue.append("<loginid>");
		sbValue.append(StringUtil.isEmpty(login) ? "" : text(login));
		sbValue.append("</loginid>");

		sbValue.append("<password>");
		sbValue.append(StringUtil.isEmpty(password) ? "" : text(password));
		sbValue.append("</password>");
		
		sbValue.append("<dataType>");
		sbValue.append("json");
		sbValue.append("</dataType>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String getMenberInfo(String entId, String entPwd, String url) {

		StringBuffer sbValue = new StringBuffer();
		sbValue.append(GroupApi.getVerify(ACTION_ENT_MEMBER_INFO));

		sbValue.append("<entid>");
		sbValue.append(StringUtil.isEmpty(entId) ? "" : text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(StringUtil.isEmpty(entPwd) ? "" : text(entPwd));
		sbValue.append("</entpwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}

	/**
	 * From here on, arguments skip the isEmpty check, so a null id or password is sent as the text
	 * "null".
	 */
	public static String delMember(String entId, String entPwd, String entMenberList, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_ENT_DEL_MEMBER));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");

		sbValue.append("<entmember>");
		// entMenberList is appended without text escaping, so the caller must pass content that is
		// already valid markup inside <entmember>.
		sbValue.append(entMenberList);
		sbValue.append("</entmember>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}

	public static String bindCheckBind(String entId, String entPwd, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_BIND_CHKBIND));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String bindBindAipim(String entId, String entPwd, String aipimId, String aipimPwd, String url) {

		StringBuffer sbValue = new StringBuffer();
		
		sbValue.append(GroupApi.getVerify(ACTION_BIND_BIND));
		
		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");

		sbValue.append("<aipimid>");
		sbValue.append(text(aipimId));
		sbValue.append("</aipimid>");
		
		sbValue.append("<aipimpwd>");
		sbValue.append(text(aipimPwd));
		sbValue.append("</aipimpwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String bindAipimLogin(String aipimId, String aipimPwd, String url) {

		StringBuffer sbValue = new StringBuffer();
		
		sbValue.append(GroupApi.getVerify(ACTION_BIND_LOGIN));
		
		sbValue.append("<aipimid>");
		sbValue.append(text(aipimId));
		sbValue.append("</aipimid>");

		sbValue.append("<aipimpwd>");
		sbValue.append(text(aipimPwd));
		sbValue.append("</aipimpwd>");
		// The type element is fixed at 2 for every call of this method.
		sbValue.append("<type>2</type>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String getEntCCByAipim(String entId, String entPwd, String aipimId, String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_GET_ENT_CC_BY_AIPIM));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");
		
		sbValue.append("<aipimid>");
		sbValue.append(text(aipimId));
		sbValue.append("</aipimid>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	

	public static String removeBind(String entId, String entPwd,  String url) {

		StringBuffer sbValue = new StringBuffer();
		
		sbValue.append(GroupApi.getVerify(ACTION_BIND_REMOVE));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	

	public static String syncPassword( String entId, String entPwd, String aipimId, String aipimPwd,String url) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_SYNC_PASSWORD));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");
		
		sbValue.append("<aipimid>");
		sbValue.append(text(aipimId));
		sbValue.append("</aipimid>");

		sbValue.append("<aipimpwd>");
		sbValue.append(text(aipimPwd));
		sbValue.append("</aipimpwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	/**
	 * The URL is the fourth parameter here, ahead of aipimId, unlike the other methods, where it
	 * comes last; the <aipimId> element is written after <dataType>.
	 */
	public static String getAipimInfoByENTCC(String entId, String entPwd, String ccId, String url, String aipimId) {

		StringBuffer sbValue = new StringBuffer();

		sbValue.append(GroupApi.getVerify(ACTION_USER_INFO));

		sbValue.append("<entid>");
		sbValue.append(text(entId));
		sbValue.append("</entid>");

		sbValue.append("<entpwd>");
		sbValue.append(text(entPwd));
		sbValue.append("</entpwd>");
		
		sbValue.append("<ccid>");
		sbValue.append(text(ccId));
		sbValue.append("</ccid>");
		
		sbValue.append("<dataType>");
		sbValue.append("json");
		sbValue.append("</dataType>");
	
		sbValue.append("<aipimId>");
		sbValue.append(text(aipimId));
		sbValue.append("</aipimId>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	public static String entFindPWD(String username, String url) {

		StringBuffer sbValue = new StringBuffer();
		sbValue.append(GroupApi.getVerify(ACTION_FIND_PWD));

		sbValue.append("<userid>");
		sbValue.append(text(username));
		sbValue.append("</userid>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}
	
	/**
	 * username is written first as <userid> even though it is the third parameter, and the manager
	 * credentials follow it.
	 */
	public static String entResetPWD(String managerId, String managerPwd, String username, String url) {

		StringBuffer sbValue = new StringBuffer();
		sbValue.append(GroupApi.getVerify(ACTION_RESET_PWD));

		sbValue.append("<userid>");
		sbValue.append(text(username));
		sbValue.append("</userid>");
		
		sbValue.append("<managerId>");
		sbValue.append(text(managerId));
		sbValue.append("</managerId>");
		
		sbValue.append("<managerPwd>");
		sbValue.append(text(managerPwd));
		sbValue.append("</managerPwd>");

		return GroupApi.sendXmlShortTime(sbValue.toString().getBytes(), url);
	}

	/** A value as XML text, its markup characters escaped; null stays "null", as append gives it. */
	private static String text(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

}
