/*
 * Plain holder for one enterprise member's account data, filled field by field from an XML reply
 * by EnterpriseManager.parseStaff, with no logic or validation of its own.
 */
package com.fenvatia.im.model.Enterprise;

/**
 * 企业成员账号信息
 */
public class EnterpriseStaff {

	private String entId;// 手机号#企业号

	/**
	 * EnterpriseManager.parseStaff sets neither userId nor passWord, so both stay null on the
	 * records it builds.
	 */
	private String userId;// 手机号

	private String passWord;

	private String nickName;

	private String eMail;

	private String aipimId;

	private String aipimPwd;

	private String entMemberId;

	/**
	 * Defaults to 0, but parseStaff drops a record whose value is not an integer rather than
	 * leaving 0 here.
	 */
	private int subordinatenum;// 下属人数

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getAipimId() {
		return aipimId;
	}

	public void setAipimId(String aipimId) {
		this.aipimId = aipimId;
	}

	public String getAipimPwd() {
		return aipimPwd;
	}

	public void setAipimPwd(String aipimPwd) {
		this.aipimPwd = aipimPwd;
	}

	public String getEntMemberId() {
		return entMemberId;
	}

	public void setEntMemberId(String entMemberId) {
		this.entMemberId = entMemberId;
	}

	public int getSubordinatenum() {
		return subordinatenum;
	}

	public void setSubordinatenum(int subordinatenum) {
		this.subordinatenum = subordinatenum;
	}
}
