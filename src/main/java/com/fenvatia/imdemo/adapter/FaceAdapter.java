/*
 * Feeds a grid with captured face images described by FileInfo entries. Each cell shows the
 * picture decoded from the file's path, the name, and a type label with the file's modification
 * time. Cell width is the grid width split evenly over NUM_COLUMNS. Cells are built in code and
 * reused through a Holder in the view tag, and setlist replaces the data and redraws at once.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetia.attendance.IMApplication;
import com.fendetia.attendance.R;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.imdemo.view.datetimepicker.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * 抓拍人脸记录（peopleface 目录下的图片）：图片、姓名、类型和抓拍时间。
 * 网格 gv_attendance 为 NUM_COLUMNS 列。
 */
public class FaceAdapter extends BaseAdapter {

	public static final int NUM_COLUMNS = 3;

	private Context mContext;
	/**
	 * 每格图片的边长
	 */
	private int mImageSize;
	private List<FileInfo> list = new ArrayList<FileInfo>();

	/**
	 * @param width 网格的宽度（像素）
	 */
	public FaceAdapter(Context context, int width, List<FileInfo> list) {
		mContext = context;
		// Integer division drops the remainder: a 1080 px grid gives 360 px cells, while a 1000 px
		// grid gives 333 px cells and leaves 1 px unused.
		mImageSize = width / NUM_COLUMNS;
		this.list = list;
	}

	public void setlist(List<FileInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			LinearLayout item = new LinearLayout(mContext);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			// The cell uses AbsListView.LayoutParams because its parent is the grid; its height
			// wraps the square image plus the two text lines.
			item.setLayoutParams(new AbsListView.LayoutParams(mImageSize,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new Holder();
			holder.img = new ImageView(mContext);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(holder.img, new LinearLayout.LayoutParams(mImageSize, mImageSize));
			holder.name = new TextView(mContext);
			holder.name.setGravity(Gravity.CENTER);
			item.addView(holder.name);
			holder.time = new TextView(mContext);
			holder.time.setGravity(Gravity.CENTER);
			item.addView(holder.time);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (Holder) convertView.getTag();
		}

		FileInfo fi = list.get(position);
		// Decoded synchronously on the UI thread at every bind, recycled cells included; a null
		// bitmap, such as for an unreadable file, falls back to the default avatar.
		Bitmap bitmap = IMApplication.getInstance().decodeImage(fi.getAbsolutePath());
		if (bitmap != null) {
			holder.img.setImageBitmap(bitmap);
		} else {
			holder.img.setImageResource(R.drawable.default_avatar);
		}
		// 类型 "0" 员工，"1" 访客，"2" 陌生人
		String type;
		// Any type other than "0" or "1", null included, is shown as a stranger.
		if ("0".equals(fi.getType())) {
			type = mContext.getString(R.string.yuangong);
		} else if ("1".equals(fi.getType())) {
			type = mContext.getString(R.string.fangke);
		} else {
			type = mContext.getString(R.string.moshengren);
		}
		holder.name.setText(fi.getName());
		// Only the time of day is shown, so a file modified at 14:05:09 shows the type label, a
		// space and 14:05:09.
		holder.time.setText(type + " " + Time.transferLongToDate("HH:mm:ss", fi.getLastModified()));
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView name;
		TextView time;
	}
}
