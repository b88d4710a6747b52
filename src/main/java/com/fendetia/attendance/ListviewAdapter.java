/*
 * Adapter that lists People under letter headers, one header above the first row of each sort-key
 * group, with an avatar read from a local file. When a row's local avatar cannot be decoded,
 * getView starts a background thread. That thread asks the server for the user's images, downloads
 * a feature data file next to the avatar path, and saves the fetched image to the avatar path so a
 * later bind can decode it. The thread reports back only through the Handler given to the
 * constructor, using messages with what 1 or 2. updateList replaces the rows, and
 * getPositionForSection maps an index letter to its first row.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetia.attendance.orm.MyDataDao;
import com.guo.android_extend.tools.ClassFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListviewAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the rows. updateList refills it, and every position used by
	 * getView and getPositionForSection indexes into it.
	 */
	private List<People> list = new ArrayList<People>();
	private Context mContext;
	/**
	 * Receives the worker threads' results. Messages are sent from background threads, so this
	 * handler decides which thread processes them.
	 */
	Handler mHandler;

	public ListviewAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row view already carries its Holder as its tag, so findViewById runs only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.lv_item, null);

			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.headpic = (ImageView) convertView.findViewById(R.id.head);
			holder.imageViewSplit = (ImageView) convertView
					.findViewById(R.id.tv_contacts_split);
			holder.textViewLetter = (TextView) convertView
					.findViewById(R.id.tv_contacts_catalog);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only adjacent rows are compared, so each letter shows once only if the list is already
		// grouped by sort key. For keys A, A, B: row 0 shows header A, row 1 hides its header and
		// shows the split line, and row 2 shows header B.
		if (position > 0) {
			if (list.get(position-1).getSortKeyChar().equals(list.get(position).getSortKeyChar())) {
				// 如果和上一条数据的首字母相同，则隐藏掉悬浮框
				holder.textViewLetter.setVisibility(View.GONE);
				holder.imageViewSplit.setVisibility(View.VISIBLE);
			} else {
				// 如果当前条目的首字母和上一条的首字母不同，则动态赋值当前条目的首字母到悬浮框，并显示
				holder.textViewLetter.setText(list.get(position)
						.getSortKeyChar());
				holder.textViewLetter.setVisibility(View.VISIBLE);
				holder.imageViewSplit.setVisibility(View.GONE);
			}
		} else {
			// 如果是第一条数据，直接获取首字母
			holder.textViewLetter.setText(list.get(position).getSortKeyChar());
			holder.textViewLetter.setVisibility(View.VISIBLE);
			holder.imageViewSplit.setVisibility(View.GONE);
		}
		if (null != list && list.size() > 0) {
			Log.e("getView","getView");
			final People people = list.get(position);
			Log.e("", "hpeople" + people.getImgPath());
	
			// Runs on the binding thread each time a row is shown. It reads the file and decodes
			// it to about 200x200, and returns null when there is no readable local file.
			Bitmap bitmap = IMApplication.getInstance().decodeImage(
					people.getImgPath());
			if (bitmap != null) {
				holder.headpic.setImageBitmap(bitmap);
			} else {
				holder.headpic
						.setImageResource(R.drawable.default_avatar);
			}
			holder.name.setText(people.getName());
			if (null == bitmap) {

				// A new thread starts on every bind that finds no avatar, so scrolling the same
				// row back into view can start another request.
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						// The timeout callback given here is empty, so this request sends no
						// message of its own on timeout.
						String httpstr = HttpRequesters.getInstance().loadImg(
								new HttpUtils.TimeOutCallBack() {
									@Override
									public void callBack() {

									}
								}, people.getUserid(), "0");

						// An empty response sends what 2 and ends the thread.
						if (StringUtil.isEmpty(httpstr)) {
							mHandler.sendEmptyMessage(2);
							return;
						}
						if ( httpstr != null && !httpstr.isEmpty()) {
							JSONArray list;
							try {
								list = (new JSONObject(httpstr)).getJSONArray("bottomImageList");
								// An empty bottomImageList deletes the stored record keyed by the
								// image name and sends what 1 with the user id as obj. The loop
								// that follows then does nothing.
								if(list.length()<1){
									
									MyDataDao.getInstance(mContext).delete(people.getImgname());
									Message msg = new Message();
									msg.what = 1;
									msg.obj = people.getUserid();
									mHandler.sendMessage(msg);
									
								}
								for (int i = 0; i < list.length(); i++) {
									
									JSONObject obj = list.getJSONObject(i);

									String userid = obj
											.getString("user_id");
									
									
									String img_url = obj.getString("img_url");
									String phone = obj
											.getString("phone");
									String name = obj
											.getString("name");
									String type = obj
											.getString("type");
									String download = obj
											.getString("feature_android");

									userid = userid.replaceAll("#", "_");

									if ( !people.getImgPath().isEmpty()) {
										
										Log.e("", "people.getImgPath()//"
												+ people.getImgPath());
										// Swaps the avatar's extension for .data, so "/x/a.jpg"
										// becomes "/x/a.data".
										String dataPath = people.getImgPath()
												.substring(
														0,
														people.getImgPath()
																.lastIndexOf(
																		"."))
												+ ".data";
										// The feature file is downloaded only if it is absent. An
										// empty download result returns from run, which skips this
										// entry's image and all later entries. The download's
										// timeout callback sends what 2 from this worker thread.
										if (!new File(dataPath).exists()) {

											String  str = HttpRequesters.getInstance()
													.downLoad(
															download,
															dataPath,
															new HttpUtils.TimeOutCallBack() {
																@Override
																public void callBack() {
																	mHandler.sendEmptyMessage(2);
																}
															});
											if( StringUtil.isEmpty(str)){
												return;
											}

										}
									}
									// Commas are removed from the URL first. On completion, the
									// bitmap is saved to the avatar path, where decodeImage looks
									// on the next bind. Failures and cancellations are ignored.
									ImageLoader.getInstance().loadImage(
											img_url.replaceAll(
													",", ""),
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													ClassFileUtils
															.saveImg(
																	loadedImage,
																	people.getImgPath());
												}

												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
												}
											});
								}
							} catch (JSONException e) {
								// Malformed JSON is reported as what 2.
								e.printStackTrace();
								mHandler.sendEmptyMessage(2);
							}
						}
					}
				}).start();
			}
		}
		return convertView;
	}

	/**
	 * Copies the given rows without notifying observers, so the view refreshes only after
	 * notifyDataSetChanged is called.
	 */
	public void updateList(List<People> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	/**
	 * Removes both the avatar and its sibling .data file, deriving the .data file's name the same
	 * way getView does.
	 */
	public void deleteFile(People p) {
		File file = new File(p.getImgPath());
		if (file.exists()) {
			file.delete();
		}
		File file2 = new File(p.getImgPath().substring(0,
				p.getImgPath().lastIndexOf(".")) + ".data");
		if (file2.exists()) {
			file2.delete();
		}
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Compares the upper-cased first character of each sort key with section and returns the
		// first matching position, or -1. For example, section 66 ('B') matches the first key
		// starting with "b" or "B". An empty key yields 0, which only section 0 matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortKeyChar();
			char firstChar = sortStr.toUpperCase().length() > 0 ? sortStr
					.toUpperCase().charAt(0) : 0;
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		TextView name;
		ImageView headpic;
		TextView textViewLetter;
		ImageView imageViewSplit;
	}

	protected static final Context Activity = null;
}
