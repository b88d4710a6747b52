/*
 * Parcelable record for a face-record image file: its path, modification time, and the person's
 * name, phone and type. writeToParcel and the Parcel constructor must write and read the five
 * fields in the same order, so adding a field means changing both. lastModified goes through
 * writeValue/readValue, so a null Long survives the round trip.
 */
package com.fenvatia.cc.idcard.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸记录图片文件信息，通过 Intent 的 "fileInfo" 传递。
 * type："0" 员工，"1" 访客，"2" 陌生人
 */
public class FileInfo implements Parcelable {

    private String absolutePath;
    private Long lastModified;
    private String name;
    private String phone;
    private String type;

    public FileInfo() {
    }

    protected FileInfo(Parcel in) {
        absolutePath = in.readString();
        // readValue matches writeValue, which tags the value with its type, so a null written
        // there comes back as null.
        lastModified = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        phone = in.readString();
        type = in.readString();
    }

    /**
     * Parcel looks up CREATOR by this name to rebuild the object; it must stay public static
     * final.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are inside the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(absolutePath);
        dest.writeValue(lastModified);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(type);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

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
}
