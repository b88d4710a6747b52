package com.fenvatia.android.vo;

/**
 * 代替身份证识别 SDK 的结果类型 com.fenvatia.android.vo.IDCard（授权的本地 SDK，此处无法取得）。
 * 识别状态：1 成功，3 模糊，5 IMEI 未授权，6 MEID 未授权，7 引擎过期，8 授权失败，9 引擎初始化失败，
 * 10 文件复制失败，200 识别次数用完；只有状态 1 时各字段才有内容。
 */
public class IDCard {
	private int recogStatus;
	private String name;
	private String sex;
	private String ethnicity;
	private String birth;
	private String address;
	private String cardNo;
	private String authority;
	private String period;

	public IDCard(int recogStatus, String name, String sex, String ethnicity, String birth, String address,
			String cardNo, String authority, String period) {
		this.recogStatus = recogStatus;
		this.name = name;
		this.sex = sex;
		this.ethnicity = ethnicity;
		this.birth = birth;
		this.address = address;
		this.cardNo = cardNo;
		this.authority = authority;
		this.period = period;
	}

	public int getRecogStatus() {
		return recogStatus;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public String getBirth() {
		return birth;
	}

	public String getAddress() {
		return address;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getAuthority() {
		return authority;
	}

	public String getPeriod() {
		return period;
	}
}
