/*
 * Feeds a ListView with attendance records, one row per Attendance2: a square photo loaded
 * asynchronously by the image loader, the name, and the add time as full date and time. Rows are
 * built in code instead of inflated, and are reused through a Holder kept in the row's tag. The
 * list passed in is used as is, not copied.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetia.attendance.R;
import com.fenvatia.cc.idcard.utils.DensityUtil;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.imdemo.view.datetimepicker.Time;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录列表：抓拍图片、姓名、签到时间。
 */
public class AttendanceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Attendance2> list = new ArrayList<Attendance2>();
	private DisplayImageOptions options;

	public AttendanceAdapter(Context context, List<Attendance2> list) {
		mContext = context;
		this.list = list;
		// The default avatar is shown while loading, for an empty address and on failure. Images
		// are cached in memory and on disk, so rows scrolled back into view can be served from the
		// cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Swaps the backing list without notifying the adapter, so the caller must call
	 * notifyDataSetChanged for the ListView to redraw.
	 */
	public void updateList(List<Attendance2> list) {
		this.list = list;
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
			// Sizes are given in dp and converted for the screen: 8 dp padding and a 60 dp square
			// photo.
			int padding = DensityUtil.dip2px(mContext, 8);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			holder = new Holder();
			holder.img = new ImageView(mContext);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = DensityUtil.dip2px(mContext, 60);
			row.addView(holder.img, new LinearLayout.LayoutParams(size, size));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, 0, 0);
			holder.name = new TextView(mContext);
			holder.name.setTextSize(16);
			texts.addView(holder.name);
			holder.time = new TextView(mContext);
			texts.addView(holder.time);
			row.addView(texts);
			row.setTag(holder);
			convertView = row;
		} else {
			// A recycled row already has its Holder, so only the contents below are rebound.
			holder = (Holder) convertView.getTag();
		}

		Attendance2 attendance = list.get(position);
		holder.name.setText(attendance.getName());
		// getAdd_time is read as epoch milliseconds by transferLongToDate.
		holder.time.setText(Time.transferLongToDate("yyyy-MM-dd HH:mm:ss", attendance.getAdd_time()));
		// 与详情页一样去掉地址中的逗号
		String image = attendance.getImage();
		// A null address is passed through unchanged, so the loader shows its empty-address image.
		ImageLoader.getInstance().displayImage(image == null ? null : image.replaceAll(",", ""),
				holder.img, options);
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView name;
		TextView time;
	}
}
