/*
 * Holds one attendance punch record: a type code, a long time, a date string, coordinates and
 * address strings, a memo, network and local file paths, an IMEI string and a punch id. The record
 * can be passed between Android components through a Parcel. writeToParcel and CREATOR must walk
 * the twelve fields in the same order, because a Parcel holds no field names.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendance implements Parcelable {

	/**
	 * These six type codes run from 1 to 6; attendanceType starts at -1, which matches none of
	 * them, so a record from the no-argument constructor has no named type until setAttendanceType
	 * runs.
	 */
	public static final int ATTENDANCE_TYPE_MORNING = 1;
	public static final int ATTENDANCE_TYPE_AFTERNOON = 2;
	public static final int ATTENDANCE_TYPE_OUT = 3;
	public static final int ATTENDANCE_TYPE_OUT_START = 4;
	public static final int ATTENDANCE_TYPE_OUT_END = 5;
	public static final int ATTENDANCE_TYPE_OUT_NOT_BACK_END = 6;
	
	private String id;
	private int attendanceType = -1;
	/**
	 * time and date are stored independently; no setter derives one from the other or checks that
	 * they agree.
	 */
	private long time;
	private String date;
	/**
	 * Coordinates are kept as strings exactly as given; nothing here parses them or checks their
	 * range.
	 */
	private String latitude;
	private String longitude;
	private String addr;
	private String memo;
	private String fileNetPath;
	private String fileLocalPath;
	private String imei;
	private String officepunchid;

	public Attendance() {
		
	}
	
	public Attendance(String id, int attendanceType, long time, String date,
			String latitude, String longitude, String addr, String memo,
			String fileNetPath, String fileLocalPath, String imei,
			String officepunchid) {
		this.id = id;
		this.attendanceType = attendanceType;
		this.time = time;
		this.date = date;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addr = addr;
		this.memo = memo;
		this.fileNetPath = fileNetPath;
		this.fileLocalPath = fileLocalPath;
		this.imei = imei;
		this.officepunchid = officepunchid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(int attendanceType) {
		this.attendanceType = attendanceType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getFileNetPath() {
		return fileNetPath;
	}

	public void setFileNetPath(String fileNetPath) {
		this.fileNetPath = fileNetPath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getOfficepunchid() {
		return officepunchid;
	}

	public void setOfficepunchid(String officepunchid) {
		this.officepunchid = officepunchid;
	}
	
	

	/**
	 * Rebuilds a record by reading fields in exactly the order writeToParcel wrote them, so a
	 * change to one side must be made on the other too.
	 */
	public static final Parcelable.Creator<Attendance> CREATOR = new Parcelable.Creator<Attendance>() {

		@Override
		public Attendance createFromParcel(Parcel source) {
			// The record is built through the no-argument constructor and filled by setters, which
			// do no checks, so each value goes in as it was read.
			Attendance at = new Attendance();

			at.setId(source.readString());
			// The stored type replaces the -1 default, even when the value written was -1 itself.
			at.setAttendanceType(source.readInt());
			at.setTime(source.readLong());
			at.setDate(source.readString());
			at.setLatitude(source.readString());
			at.setLongitude(source.readString());
			at.setAddr(source.readString());
			at.setMemo(source.readString());
			at.setFileNetPath(source.readString());
			at.setFileLocalPath(source.readString());
			at.setImei(source.readString());
			at.setOfficepunchid(source.readString());

			return at;
		}

		@Override
		public Attendance[] newArray(int size) {
			return new Attendance[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because only strings, an int and a long are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is id, type, time, date, latitude, longitude, addr, memo, fileNetPath,
		// fileLocalPath, imei, officepunchid; for example, inserting a field after time without
		// matching it in createFromParcel would shift date into latitude and so on down the list.
		dest.writeString(id);
		dest.writeInt(attendanceType);
		dest.writeLong(time);
		dest.writeString(date);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(addr);
		dest.writeString(memo);
		dest.writeString(fileNetPath);
		dest.writeString(fileLocalPath);
		dest.writeString(imei);
		dest.writeString(officepunchid);

	}

}
