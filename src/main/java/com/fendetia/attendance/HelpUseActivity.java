/*
 * Shows a three-page image pager with dot indicators sized from the screen. onCreate measures the
 * default display and sizes layout_point and the ViewPager from it. It then decodes three
 * drawables into bitmap fields, wraps each in an ImageView held in listViews, and gives them to
 * the inner PagerAdapter. onPageSelected swaps the dot images to mark the current page. onDestroy
 * recycles the bitmaps and clears the dots before super.onDestroy. The flag extra decides whether
 * tv_tiaoguo shows, and clicking it or the back button finishes.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.cc.idcard.utils.DensityUtil;

import java.util.ArrayList;

public class HelpUseActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final String TAG = "HelpUseActivity";
	private TextView tvMessageNotReceive;
	private ImageView point1;
	private ImageView point2;
	private ImageView point3;

	/**
	 * Kept as fields so onDestroy can recycle them, and nulled after recycling.
	 */
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;

	private int mWidth;
	private int mHeight;

	private LinearLayout mLvChattingBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_use);
		((IMApplication) getApplication()).addActivity(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);

		mWidth = outSize.x;

		mHeight = outSize.y;


		LinearLayout layout_point = (LinearLayout) findViewById(R.id.layout_point);
		
		ViewGroup.LayoutParams paramslayout = layout_point.getLayoutParams();
		// The dot area takes a quarter of the screen height at full width; on a 1080x1920 display
		// it is 480 px tall and 1080 px wide.
		paramslayout.height = mHeight/4;
		paramslayout.width= mWidth;
		layout_point.setLayoutParams(paramslayout);

		mLvChattingBack = (LinearLayout) findViewById(R.id.chatting_back_btn);
		mLvChattingBack.setOnClickListener(this);
		// listViews must be filled before the adapter is set, because getCount and instantiateItem
		// read it directly; at setAdapter it holds 3 views.
		listViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.d_help_viewPager);
		viewPager.setOnPageChangeListener(this);
		
		point1 = (ImageView) findViewById(R.id.d_point_1);
		point2 = (ImageView) findViewById(R.id.d_point_2);
		point3 = (ImageView) findViewById(R.id.d_point_3);
		
		// 处理背景Bitmap
		ImageView pagelImageView1 = new ImageView(getBaseContext());
		ImageView pagelImageView2 = new ImageView(getBaseContext());
		ImageView pagelImageView3 = new ImageView(getBaseContext());
		
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// The pager is half the screen height less DensityUtil.dip2px(this, 44.0F); if that call
		// returns 132 on a 1920 px tall screen, the pager is 960 - 132 = 828 px.
		params.height = mHeight / 2 - DensityUtil.dip2px(this, 44.0F);
		params.width = mWidth;
		viewPager.setLayoutParams(params);

		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inSampleSize = 1;

		bitmap1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bm_pic_1, opts);
		bitmap2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bm_pic_2, opts);
		bitmap3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bm_pic_3, opts);

		pagelImageView1.setImageBitmap(bitmap1);
		pagelImageView2.setImageBitmap(bitmap2);
		pagelImageView3.setImageBitmap(bitmap3);

		listViews.add(pagelImageView1);
		listViews.add(pagelImageView2);
		listViews.add(pagelImageView3);
		PagerAdapter mPagerAdapter = new PagerAdapter();
		viewPager.setAdapter(mPagerAdapter);

		TextView tv = (TextView) findViewById(R.id.tv_tiaoguo);
		// A missing flag extra defaults to 0 and hides the view, while any positive value shows
		// it; INVISIBLE still keeps its space in the layout.
		int flag = getIntent().getIntExtra("flag", 0);
		if (flag > 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
		tv.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
				// Each bitmap is recycled once and then nulled; the null checks also cover a
				// decode that returned null.
				if (bitmap1 != null) {
					bitmap1.recycle();
					bitmap1 = null;
				}
				if (bitmap2 != null) {
					bitmap2.recycle();
					bitmap2 = null;
				}
				if (bitmap3 != null) {
					bitmap3.recycle();
					bitmap3 = null;
				}
				System.gc();
				// Resource id 0 clears the dot drawables set by onPageSelected.
				point1.setImageResource(0);
				point2.setImageResource(0);
				point3.setImageResource(0);
				point1.setImageBitmap(null);
				point2.setImageBitmap(null);
				point3.setImageBitmap(null);
				mLvChattingBack.setBackground(null);
		super.onDestroy();
	}

	private ViewPager viewPager;
	private ArrayList<View> listViews;

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Only positions 0 to 2 are handled, matching the three views in listViews. The selected
		// page's dot gets btn_circle_n and the other dots get btn_circle_h, so adding a page needs
		// a new case and a new dot.
		switch (arg0) {
		case 0:
			point1.setImageResource(R.drawable.btn_circle_n);
			point2.setImageResource(R.drawable.btn_circle_h);
			point3.setImageResource(R.drawable.btn_circle_h);
			break;

		case 1:
			point1.setImageResource(R.drawable.btn_circle_h);
			point2.setImageResource(R.drawable.btn_circle_n);
			point3.setImageResource(R.drawable.btn_circle_h);
			break;

		case 2:
			point1.setImageResource(R.drawable.btn_circle_h);
			point2.setImageResource(R.drawable.btn_circle_h);
			point3.setImageResource(R.drawable.btn_circle_n);
			break;

		default:
			break;
		}

	}

	/**
	 * Each page object is the view itself, which is why isViewFromObject compares by identity.
	 */
	private class PagerAdapter extends android.support.v4.view.PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes the view stored at position, not the object passed in; the two are the same view
		 * because instantiateItem returns listViews.get(position).
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		/**
		 * Adds the prebuilt view for this position to the container and returns that same view as
		 * the page key; no view is created here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chatting_back_btn:
			finish();
			break;
		// tv_tiaoguo acts like the back button and only finishes this screen.
		case R.id.tv_tiaoguo:
			finish();
			break;
		default:
			break;
		}
	}
}
