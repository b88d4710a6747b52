/*
 * Shows one attendance record passed in the Intent as the "attendance" Parcelable: the name, the
 * formatted time, the part of the user id before '#', an in or out status, and two images. Both
 * images load asynchronously through Universal Image Loader with shared options. Each completed
 * bitmap is set into its own ImageView. onCreate builds the options before calling initUI because
 * the image loads in initUI use them.
 */
package com.fendetia.attendance;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.imdemo.view.datetimepicker.Time;

public class FaceDetailActivity extends BaseActivity {
	private Attendance2 attendance;
	private ImageView ivSourceImage;
	private ImageView ivSourceImage1;
	private TextView tvFaceUsername;
	private TextView tvFaceTime;
	private TextView tvFaceCameraCode;
	private TextView tvFaceStatus;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detail);
		attendance = getIntent().getParcelableExtra("attendance");
		// The default avatar is used while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, and the fade-in lasts 0 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(0)).build();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivSourceImage = (ImageView) findViewById(R.id.iv_source_image);
		tvFaceUsername = (TextView) findViewById(R.id.tv_face_username);
		tvFaceTime = (TextView) findViewById(R.id.tv_face_time);
		tvFaceCameraCode = (TextView) findViewById(R.id.tv_face_camera_code);
		tvFaceStatus = (TextView) findViewById(R.id.tv_face_status);
		ivSourceImage1 = (ImageView)findViewById(R.id.iv_source_image1);
		// A null record leaves every view as the layout defines it.
		if (attendance!=null) {
			tvFaceUsername.setText(attendance.getName());
			// add_time is parsed as a long and formatted as yyyy-MM-dd HH:mm:ss; a non-numeric
			// value makes Long.valueOf throw NumberFormatException.
			tvFaceTime.setText(Time.transferLongToDate("yyyy-MM-dd HH:mm:ss", Long.valueOf(attendance.getAdd_time())));
			// Shows the text before the first '#', for example "123" for "123#4".
			tvFaceCameraCode.setText(attendance.getUser_id().substring(0, attendance.getUser_id().indexOf("#")));
			// "1" shows the in label and "0" shows the out label; any other value is shown as it
			// is.
			if ("1".equals(attendance.getPosition())) {
				tvFaceStatus.setText(getString(R.string.face_in));
			}else if("0".equals(attendance.getPosition())){
				tvFaceStatus.setText(getString(R.string.face_out));
			}else{
				tvFaceStatus.setText(attendance.getPosition());
			}
			// Commas are removed from the address before loading, so "a,b" becomes "ab"; a null or
			// empty address skips loading.
			if(attendance.getImage()!=null && !"".equals(attendance.getImage())){
				ImageLoader.getInstance().loadImage(attendance.getImage().replaceAll(",", ""), options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// Only a non-null bitmap replaces the image; a failed load leaves the view
						// unchanged.
						if (bitmap!=null) {
							ivSourceImage.setImageBitmap(bitmap);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			// The second image follows the same rules but comes from imageurl and goes into
			// ivSourceImage1.
			if(attendance.getImageurl()!=null && !"".equals(attendance.getImageurl())){
				ImageLoader.getInstance().loadImage(attendance.getImageurl().replaceAll(",", ""), options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (bitmap!=null) {
							ivSourceImage1.setImageBitmap(bitmap);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}
	}
}
