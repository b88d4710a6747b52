/*
 * Application subclass that sets up process-wide state when the app starts and exposes it through
 * static fields and helper methods. onCreate stores the instance and context statically,
 * configures the Universal Image Loader singleton with default display options, and on Android N
 * and later installs a new StrictMode VM policy. Activities register themselves through
 * addActivity and removeActivity, so closeAllActivityButMain or exit can finish them together.
 * decodeImage reads a local image file as a bitmap, downsampled by calculateInSampleSize toward
 * about 200 by 200 pixels. The static getInstance and context values exist only after onCreate has
 * run.
 */
package com.fendetia.attendance;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.guo.android_extend.tools.ClassFileUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class IMApplication extends Application {

	/**
	 * Both paths start out equal, pointing at the apeopleface folder on external storage. Static
	 * fields are initialized before any instance field, so FileName is already set here even
	 * though it is declared below.
	 */
	public String Pathinit = Environment.getExternalStorageDirectory().getPath() + File.separator + FileName;
	public String Path = Environment.getExternalStorageDirectory().getPath() + File.separator + FileName;

	public static final String FileName = "apeopleface";
	
	/**
	 * Holds the toString of the runtime class, such as "class
	 * com.fendetia.attendance.IMApplication", not just the simple name.
	 */
	private final String TAG = getClass().toString();
	
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	public static IMApplication application ;
	
	public static IMApplication getInstance(){
		return application;
	}
	public static Context context;
	/**
	 * 当前用户
	 */
	public static EnterpriseStaff mySelf = new EnterpriseStaff();

	/**
	 * Has no logic of its own: it is false at every process start and changes only through
	 * setFiststart.
	 */
	private boolean fiststart = false;

	static public final String DEADLINE = "2019-12-31 23-59-59";

	/**
	 * Registered activities in insertion order. addActivity skips duplicates, so each activity
	 * appears at most once.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		application=this;

		// Clears the captured image Uri at process start, so getCaptureImage returns null until
		// setCaptureImage is called.
		mImage = null;

		// 图片初始化
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.b_bizcard_icon)
				.showImageForEmptyUri(R.drawable.b_bizcard_icon)
				.showImageOnFail(R.drawable.b_bizcard_icon).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// LIFO order loads the most recently requested images first, disk cache files get
		// MD5-based names, and the disk cache holds at most 60 files. WeakMemoryCache lets
		// in-memory bitmaps be collected once nothing else references them.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
		        getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(60)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.memoryCache(new WeakMemoryCache())
				.threadPoolSize(1000)
				.defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialized before any loadImage call, such as the one in
		// ListviewAdapter, so this is done during application creation.
		ImageLoader.getInstance().init(configuration);

		// A policy built with no detect options replaces the current VM policy, so no VM-level
		// StrictMode checks stay active after this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
	}

	public boolean isFiststart() {
		return fiststart;
	}

	public void setFiststart(boolean fiststart) {
		this.fiststart = fiststart;
	}

	/**
	 * Reads the stored enterprise id and returns the part starting at the first '#', keeping the
	 * '#'. For example, "abc#12" gives "#12". A missing or empty stored value gives an empty
	 * string.
	 */
	public String getendid() {
		String ENTID = SharedPreferenceUtil.getStringValue(
				IMApplication.this.getApplicationContext(),
				SharedPreferenceUtil.KEY_ENTID, "");
		if (!"".equals(ENTID)) {
			return ENTID.substring(ENTID.indexOf("#"));
		}
		return "";
	}

	private void initMap() {
		Object object = ClassFileUtils.readObjectFromFile(getExternalCacheDir()
				.getPath() + "/img.data");
		if (object != null) {
			ClassFileUtils.imgMap = (HashMap) object;
		}
	}

	Uri mImage;

	public void setCaptureImage(Uri path) {
		mImage = path;
	}

	public Uri getCaptureImage() {

		return mImage;
	}

	/**
	 * Returns null when the file does not exist or when any step throws. Otherwise it decodes in
	 * two passes, so memory is allocated only for the downsampled bitmap.
	 */
	public Bitmap decodeImage(String img) {
		if (!new File(img).exists()) {
			return null;
		}

		try {
			ExifInterface exifInterface = new ExifInterface(img);
			exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// 设置成了true,不占用内存，只获取bitmap宽高
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and allocates no pixels, so the
			// sample size is computed from the real image dimensions.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(img, opts);
			opts.inSampleSize = calculateInSampleSize(opts, 200, 200);
			Log.e("", "inSampleSize//=" + opts.outWidth + "=" + opts.outHeight);
			Log.e("", "inSampleSize//=" + opts.inSampleSize);
			// This flag must be reset before the second decode, or decodeFile would again return
			// no bitmap.
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(img, opts);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void addActivity(Activity activity) {
		if (!mList.contains(activity)) {
			mList.add(activity);
		}
	}
	
	public void removeActivity(Activity activity){
		if (mList.contains(activity)) {
			mList.remove(activity);
		}
	}

	/**
	 * Finishes each registered activity whose simple class name is not "MainActivity". The match
	 * is by name only. The activities stay in the list, because only removeActivity removes
	 * entries. If an exception is thrown partway through, the activities after that point are not
	 * finished.
	 */
	public void closeAllActivityButMain() {
		try {
			for (Activity activity : mList) {
				if (activity != null
						&& !activity.getClass().getSimpleName()
								.equals("MainActivity")) {
					FenvatiaLog.d("test", activity.getClass().getSimpleName());
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes every non-null registered activity, including MainActivity, without clearing the
	 * list.
	 */
	public void exit() {

		try {
			Log.i("yxl", "Activity list.size() = " + mList.size());
			for (Activity activity : mList) {
				if (activity != null) {
					FenvatiaLog.d(activity.getClass().getSimpleName());
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Doubles the factor while both halved dimensions, divided by it, still exceed the request.
	 * For a 1600x1200 image and 200x200: the halves are 800 and 600. Factor 1 passes (800>200,
	 * 600>200), and so does 2 (400>200, 300>200). At 4, 200 is not greater than 200, so it returns
	 * 4 and the image decodes at 400x300. An image already within bounds gets 1.
	 */
	public  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}	
		}
		return inSampleSize;
	}
	
	
	/**
	 * Activity.isDestroyed needs API 17, hence the annotation. Returns true only while the
	 * activity is neither finishing nor destroyed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isValidContext(Activity context){
		if (context.isDestroyed() || context.isFinishing()){
			Log.i("YXH", "Activity is invalid. isDestoryed-->"+context.isDestroyed()+" isFinishing-->"+context.isFinishing());
			return false;
		}else {
			return true;
		}
	}
 }
