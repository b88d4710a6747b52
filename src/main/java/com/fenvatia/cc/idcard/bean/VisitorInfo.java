/*
 * Plain data holder for one visitor record, with string fields filled by a parser and read by
 * screens. Every field is null until its setter runs, and setters store values as given with no
 * checks.
 */
package com.fenvatia.cc.idcard.bean;

/**
 * 访客信息（由服务器返回的访客 XML 解析得到）
 */
public class VisitorInfo {

    private String id;
    private String visitorId;
    private String contactId;
    /**
     * The three interviewee fields are kept apart from the visitor's own name and details below;
     * setting one group never touches the other.
     */
    private String intervieweeId;
    private String intervieweeAipimId;
    private String intervieweeName;
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    /**
     * Stored as a string, so whatever format the parser supplies, including leading zeros, is kept
     * unchanged.
     */
    private String idNum;
    private String header;
    private String phone;
    private String email;
    private String company;
    private String department;
    private String jobTitle;
    private String fax;
    private String busiTel;
    private String address;
    private String im;
    private String remark;
    /**
     * Raw string; nothing here checks or resolves it.
     */
    private String contactImgUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getIntervieweeId() {
        return intervieweeId;
    }

    public void setIntervieweeId(String intervieweeId) {
        this.intervieweeId = intervieweeId;
    }

    public String getIntervieweeAipimId() {
        return intervieweeAipimId;
    }

    public void setIntervieweeAipimId(String intervieweeAipimId) {
        this.intervieweeAipimId = intervieweeAipimId;
    }

    public String getIntervieweeName() {
        return intervieweeName;
    }

    public void setIntervieweeName(String intervieweeName) {
        this.intervieweeName = intervieweeName;
    }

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

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getBusiTel() {
        return busiTel;
    }

    public void setBusiTel(String busiTel) {
        this.busiTel = busiTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContactImgUrl() {
        return contactImgUrl;
    }

    public void setContactImgUrl(String contactImgUrl) {
        this.contactImgUrl = contactImgUrl;
    }
}
