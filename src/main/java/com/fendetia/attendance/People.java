/*
 * ORMLite entity for one row of the "people" table; each annotated field is a column, and id is
 * generated on insert. It is Serializable so a whole record can travel in an Intent bundle, as
 * VisitorsManageActivity does when opening the detail screen. DetecterActivity looks a record up
 * from a matched face name and uses userid and name in capture file names and attendance posts.
 */
package com.fendetia.attendance;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 人员（员工或访客），存在本地数据库中，按企业（taple）区分。
 * imgname 为 userid 中的 # 换成 _，也是人脸库中 .jpg、.data 的文件名
 */
@DatabaseTable(tableName = "people")
public class People implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Key assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * 工号（手机号）或访客编号加企业号，如 13800000000#5
     */
    @DatabaseField
    private String userid;
    @DatabaseField
    private String imgname;
    /**
     * 人脸图片路径
     */
    @DatabaseField
    private String imgPath;
    @DatabaseField
    private String name;
    @DatabaseField
    private String phone;
    /**
     * 0：员工 1：访客
     */
    @DatabaseField
    private String type;
    /**
     * 原图的路径或地址
     */
    @DatabaseField
    private String absolute;
    @DatabaseField
    private String company;
    @DatabaseField
    private String jobTitle;
    /**
     * 所属企业，# 加企业号
     */
    @DatabaseField
    private String taple;
    /**
     * 姓名拼音的首字母，列表按它排序
     */
    @DatabaseField
    private String sortKeyChar;
    /**
     * 服务器上人脸特征文件的地址
     */
    @DatabaseField
    private String feature_android;

    /**
     * userid is the key the visitor list removes by and the first part of a known person's capture
     * file name.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImgname() {
        return imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Shown and spoken when this person is recognized, and converted to pinyin to sort the visitor
     * list.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAbsolute() {
        return absolute;
    }

    public void setAbsolute(String absolute) {
        this.absolute = absolute;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setTaple(String taple) {
        this.taple = taple;
    }

    public String getSortKeyChar() {
        return sortKeyChar;
    }

    public void setSortKeyChar(String sortKeyChar) {
        this.sortKeyChar = sortKeyChar;
    }

    public String getFeature_android() {
        return feature_android;
    }

    public void setFeature_android(String feature_android) {
        this.feature_android = feature_android;
    }
}
