package com.fenvatia.android.bcr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 代替名片识别 SDK 的 com.fenvatia.android.bcr.vo.BizcardInfo（授权的本地 SDK，此处无法取得）。
 * 名片的识别结果，每个字段是识别出的若干项；姓名总有列表（可为空），名片上没有的其他字段为 null。
 * 以 "BIZCARDINFO" 放进 Intent 返回，所以可序列化。
 */
public class BizcardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ResultRectInfo> name = new ArrayList<ResultRectInfo>();
	private List<ResultRectInfo> mobile;
	private List<ResultRectInfo> tel;
	private List<ResultRectInfo> fax;
	private List<ResultRectInfo> email;
	private List<ResultRectInfo> company;
	private List<ResultRectInfo> department;
	private List<ResultRectInfo> designation;
	private List<ResultRectInfo> address;
	private List<ResultRectInfo> icq;
	private List<ResultRectInfo> wechat;

	public List<ResultRectInfo> getName() {
		return name;
	}

	public void setName(List<ResultRectInfo> name) {
		this.name = name;
	}

	public List<ResultRectInfo> getMobile() {
		return mobile;
	}

	public void setMobile(List<ResultRectInfo> mobile) {
		this.mobile = mobile;
	}

	public List<ResultRectInfo> getTel() {
		return tel;
	}

	public void setTel(List<ResultRectInfo> tel) {
		this.tel = tel;
	}

	public List<ResultRectInfo> getFax() {
		return fax;
	}

	public void setFax(List<ResultRectInfo> fax) {
		this.fax = fax;
	}

	public List<ResultRectInfo> getEmail() {
		return email;
	}

	public void setEmail(List<ResultRectInfo> email) {
		this.email = email;
	}

	public List<ResultRectInfo> getCompany() {
		return company;
	}

	public void setCompany(List<ResultRectInfo> company) {
		this.company = company;
	}

	public List<ResultRectInfo> getDepartment() {
		return department;
	}

	public void setDepartment(List<ResultRectInfo> department) {
		this.department = department;
	}

	public List<ResultRectInfo> getDesignation() {
		return designation;
	}

	public void setDesignation(List<ResultRectInfo> designation) {
		this.designation = designation;
	}

	public List<ResultRectInfo> getAddress() {
		return address;
	}

	public void setAddress(List<ResultRectInfo> address) {
		this.address = address;
	}

	public List<ResultRectInfo> getIcq() {
		return icq;
	}

	public void setIcq(List<ResultRectInfo> icq) {
		this.icq = icq;
	}

	public List<ResultRectInfo> getWechat() {
		return wechat;
	}

	public void setWechat(List<ResultRectInfo> wechat) {
		this.wechat = wechat;
	}
}
