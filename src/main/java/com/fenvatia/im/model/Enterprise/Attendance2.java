/*
 * Holds one attendance entry with an image, camera code, user id, name, position, add time and
 * image URL. EnterpriseController.getAttendanceList fills it from server JSON, and it can be sent
 * between Android components through a Parcel. The parcel order is image, add_time, then the rest,
 * not the order the fields are declared in.
 */
package com.fenvatia.im.model.Enterprise;

import android.os.Parcel;
import android.os.Parcelable;

public class Attendance2 implements Parcelable {

	public static final int ATTENDANCE_TYPE_MORNING = 1;
	public static final int ATTENDANCE_TYPE_AFTERNOON = 0;
	

	private String image;
	private String camera_code; 
	private String user_id;
	private String name;
	private String position;
	/**
	 * A long timestamp; EnterpriseController fills it with JSONObject.getLong("add_time").
	 */
	private long add_time;

	/**
	 * When EnterpriseController builds the entry, this holds only the first entry of a
	 * comma-separated img_url value.
	 */
	private String imageurl;
	

	public Attendance2() {
		
	}
	

	public String getImageurl() {
		return imageurl;
	}


	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}


	public String getImage() {
		return image;
	}


	public void setImage(String image) {
		this.image = image;
	}


	public String getCamera_code() {
		return camera_code;
	}


	public void setCamera_code(String camera_code) {
		this.camera_code = camera_code;
	}


	public String getUser_id() {
		return user_id;
	}


	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPosition() {
		return position;
	}


	public void setPosition(String position) {
		this.position = position;
	}


	public long getAdd_time() {
		return add_time;
	}


	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}


	/**
	 * Takes the arguments in declaration order; the parcel uses a different order, so this order
	 * cannot be reused for parcel reads.
	 */
	public Attendance2(String image, String camera_code, String user_id,
			String name, String position, long add_time, String imageurl) {
		super();
		this.image = image;
		this.camera_code = camera_code;
		this.user_id = user_id;
		this.name = name;
		this.position = position;
		this.add_time = add_time;
		this.imageurl = imageurl;
	}


	/**
	 * Reads image, add_time, camera_code, user_id, name, position, imageurl; this must stay in
	 * step with writeToParcel, or the long and the strings will be misread.
	 */
	public static final Parcelable.Creator<Attendance2> CREATOR = new Parcelable.Creator<Attendance2>() {

		@Override
		public Attendance2 createFromParcel(Parcel source) {
			Attendance2 at = new Attendance2();

			at.setImage(source.readString());
			at.setAdd_time(source.readLong());
			at.setCamera_code(source.readString());
			at.setUser_id(source.readString());
			at.setName(source.readString());
			at.setPosition(source.readString());
			at.setImageurl(source.readString());

			return at;
		}

		@Override
		public Attendance2[] newArray(int size) {
			return new Attendance2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// add_time is written second, between image and camera_code, to match the read order in
		// createFromParcel.
		dest.writeString(image);
		dest.writeLong(add_time);
		dest.writeString(camera_code);
		dest.writeString(user_id);
		dest.writeString(name);
		dest.writeString(position);
		dest.writeString(imageurl);

	}

}
