/*
 * Plain data holder for an enterprise's id, name and email, read and written only through getters
 * and setters that do no validation.
 */
package com.fenvatia.im.model.Enterprise;

/**
 * 企业，entId为手机号#企业号
 */
public class Enterprise {

	private String entId;

	private String entName;

	private String email;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
