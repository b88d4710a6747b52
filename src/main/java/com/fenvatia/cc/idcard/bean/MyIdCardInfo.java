/*
 * Serializable holder for the fields of a recognized ID card, passed between screens inside an
 * Intent. Every field is a plain string set one at a time, and nothing checks the values.
 */
package com.fenvatia.cc.idcard.bean;

import java.io.Serializable;

/**
 * 身份证识别结果，通过 Intent 的 "idcard" 传递
 */
public class MyIdCardInfo implements Serializable {

    /**
     * Java serialization compares this id when reading; keep it unchanged while fields change in a
     * compatible way.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String sex;
    private String folk;
    private String birthday;
    private String address;
    private String idNumber;
    private String issueAuthority;
    private String validPeriod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFolk() {
        return folk;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIssueAuthority(String issueAuthority) {
        this.issueAuthority = issueAuthority;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }
}
