/*
 * Holds one enterprise member parsed by ApproveController, plus the check flag that the org tree
 * toggles, and can be passed between screens as a Parcelable.
 */
package com.fenvatia.imdemo.controller.approve.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 企业成员，挂在所属部门下。isCheck 为组织架构界面中的勾选状态。
 */
public class MemberItem implements Parcelable {

	private String userid;
	private String username;
	private String deptid;
	private String entCC;

	/**
	 * 是否被勾选
	 */
	public boolean isCheck = false;

	public MemberItem() {

	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getEntCC() {
		return entCC;
	}

	public void setEntCC(String entCC) {
		this.entCC = entCC;
	}

	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {

		@Override
		public MemberItem createFromParcel(Parcel source) {
			// Fields are read in the order writeToParcel writes them. Adding a field means
			// changing both in step, or every later value shifts.
			MemberItem mi = new MemberItem();
			mi.setUserid(source.readString());
			mi.setUsername(source.readString());
			mi.setDeptid(source.readString());
			mi.setEntCC(source.readString());
			// The check state travels as an int: 1 for checked, 0 otherwise.
			mi.isCheck = source.readInt() == 1;
			return mi;
		}

		@Override
		public MemberItem[] newArray(int size) {
			return new MemberItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(deptid);
		dest.writeString(entCC);
		dest.writeInt(isCheck ? 1 : 0);
	}
}
