/*
 * Runs a camera screen that photographs the front of an ID card and reads its text with OcrEngine.
 * The surface callbacks open the camera through CameraManager, size the preview and close the
 * camera, while button presses ask CameraManager for a shot and mHandler handles the outcome
 * messages. Picture bytes go to recogined, which saves them and runs recognition on a new thread,
 * then passes the status to resultdeal on the main thread. Status 1 returns the card fields and
 * image paths with RESULT_OK; every other status shows a toast and keeps the camera open for
 * another try.
 */
package com.fenvatia.android.idcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetia.attendance.R;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.other.CameraManager;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 调用摄像头拍摄身份证正面，保存并截图处理，识别图片文字
 */
public class ACamera extends BaseActivity implements SurfaceHolder.Callback, DialogInterface.OnCancelListener {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Button camera_shutter_a, camera_recog, camera_flash;
	/**
	 * Index into flashList of the mode last chosen with camera_flash; it starts at 0 and is not
	 * reset when the surface is recreated.
	 */
	private int flashPostion = 0;
	/**
	 * Filled in surfaceCreated with only the modes the camera reports, in the order off, on, auto.
	 */
	private List<String> flashList;
	/**
	 * Set by mHandler and cleared in onResume and onDestroy, so after coming back from ARecognize
	 * a new capture is needed before camera_recog works again.
	 */
	private byte[] idcardA = null;

	private CameraManager mCameraManager;

	/**
	 * Tracks the tv_sunlight toggle; surfaceCreated sets it back to false because it forces the
	 * flash off.
	 */
	private boolean islightopen = false;
	private boolean startjudge = false;
	/**
	 * True from a takepic press until mHandler reports an error or null picture, or until
	 * recognition finishes or its dialog is cancelled; while true, takepic and tv_sunlight ignore
	 * presses.
	 */
	private boolean istakepicing = false;

	/**
	 * Written on the worker thread in recogined and read on the main thread in resultdeal, after
	 * observeOn has switched threads.
	 */
	private com.fenvatia.android.vo.IDCard idCard;
	private TextView flashlight, cancel;
	private Button takepic;

	private Dialog dialogpro;
	private Subscription subscription;
	private String imgpath = "";
	private String headpath;
	private String cutImgPath = "";
	/**
	 * Measured with currentThreadTimeMillis, so it is the worker thread's CPU time in
	 * milliseconds, not wall-clock time, and stays 0 if recognition throws.
	 */
	private float usdTime = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_tackpic);
		// mHandler is built during field initialisation on the main thread, so the messages
		// CameraManager is given it for are handled on the UI thread.
		mCameraManager = new CameraManager(ACamera.this, mHandler);
		initViews();

	}

	@Override
	protected void onResume() {
		idcardA = null;
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for any result from ARecognize (REQUEST_CODE_RECOG). It restarts the preview and allows
		// a new capture.
		istakepicing = false;
		mCameraManager.initDisplay();
	}

	private void initViews() {
		camera_shutter_a = (Button) findViewById(R.id.camera_shutter_a);
		camera_recog = (Button) findViewById(R.id.camera_recog);
		camera_flash = (Button) findViewById(R.id.camera_flash);
		camera_shutter_a.setOnClickListener(mLsnClick);
		camera_recog.setOnClickListener(mLsnClick);
		camera_flash.setOnClickListener(mLsnClick);

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Needed by old Android versions for a camera preview surface; newer versions ignore the
		// type.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		flashlight = (TextView) findViewById(R.id.tv_sunlight);
		cancel = (TextView) findViewById(R.id.tv_cancel);
		takepic = (Button) findViewById(R.id.takepic);
		flashlight.setOnClickListener(mLsnClick);
		cancel.setOnClickListener(mLsnClick);
		takepic.setOnClickListener(mLsnClick);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1: 拍照完成，2: 关闭页面，其他: 拍照出错
			if (msg.what == 1) {
				idcardA = msg.getData().getByteArray("picData");
				if (idcardA == null) {
					showToast("请拍摄证件正面");
					// No recognition starts here, so the flag is cleared at once to let takepic
					// work again.
					istakepicing = false;
				} else {
					// istakepicing stays true here; the recognition subscriber or onCancel clears
					// it.
					recogined();
				}
			} else if (msg.what == 2) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			else {
				showToast(getString(R.string.camera_take_picture_error));
				istakepicing = false;
			}
			camera_shutter_a.setEnabled(true);
			mCameraManager.initDisplay();
		}
	};

	private View.OnClickListener mLsnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_shutter_a:// 拍摄身份证正面
				// Stays disabled until mHandler handles the next message; mode is set before focus
				// is requested, and the picture bytes are then read in mHandler's message 1.
				camera_shutter_a.setEnabled(false);
				// 拍摄一张照片
				mCameraManager.setTakeIdcardA();
				mCameraManager.requestFocuse();
				break;
			case R.id.camera_recog:// 识别
				if (idcardA == null) {
					Toast.makeText(ACamera.this, "请拍摄证件正面", Toast.LENGTH_LONG).show();
					return;
				}
				Intent i = new Intent(ACamera.this, ARecognize.class);
				i.putExtra("idcardA", idcardA);
				startActivityForResult(i, REQUEST_CODE_RECOG);
				break;
			case R.id.camera_flash:// 切换闪光灯模式
				// Cycles through the supported modes and wraps to index 0. With [off, on, auto],
				// presses go to 1, 2, 0. A camera with no flash modes ignores the press.
				if (flashList.isEmpty()) {
					break;
				}
				flashPostion++;
				if (flashPostion < flashList.size()) {
					setFlash(flashList.get(flashPostion));

				} else {
					flashPostion = 0;
					setFlash(flashList.get(flashPostion));
				}
				break;
			case R.id.tv_sunlight:
				// The torch is not switched while a shot or recognition is in progress.
				if (istakepicing) {
					break;
				}
				if (!islightopen) {
					// MI 3 使用常亮模式
					if (Build.MODEL.equals("MI 3")) {	
						mCameraManager.setCameraFlashMode(Parameters.FLASH_MODE_TORCH);
					} else {
						mCameraManager.setCameraFlashMode(Parameters.FLASH_MODE_ON);
					}

					// Only the tv_sunlight icon changes; camera_flash's label and flashPostion
					// stay as they were, so the two controls can show different modes.
					flashlight.setBackgroundResource(R.drawable.light_on);
					islightopen = true;
				} else {
					mCameraManager.setCameraFlashMode(Parameters.FLASH_MODE_OFF);
					flashlight.setBackgroundResource(R.drawable.light_off);
					islightopen = false;
				}
				break;
			case R.id.tv_cancel:
				if (mCameraManager != null) {
					mCameraManager.closeCamera();
				}
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.takepic:
				// 正在拍照或识别时忽略重复点击
				if (!istakepicing) {
					istakepicing = true;
					camera_shutter_a.setEnabled(false);
					// 拍摄一张照片
					mCameraManager.setTakeIdcardA();
					mCameraManager.requestFocuse();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any mode other than on or off, which from flashList can only be auto, gets the auto label.
	 */
	private void setFlash(String model) {
		mCameraManager.setCameraFlashMode(model);
		if (model.equals(Parameters.FLASH_MODE_ON)) {
			camera_flash.setText("闪光灯开");
		} else if (model.equals(Parameters.FLASH_MODE_OFF)) {
			camera_flash.setText("闪光灯关");
		} else {
			camera_flash.setText("闪光灯自动");
		}
	}

	/**
	 * Each mode is added only if CameraManager reports it supported; a camera with none gives an
	 * empty list, which camera_flash then ignores.
	 */
	private List<String> getSupportFlashModel() {
		List<String> supportedModes = new ArrayList<String>();
		if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_OFF)) {
			supportedModes.add(Parameters.FLASH_MODE_OFF);
		}
		if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_ON)) {
			supportedModes.add(Parameters.FLASH_MODE_ON);
		}
		if (mCameraManager.isSupportFlash(Parameters.FLASH_MODE_AUTO)) {
			supportedModes.add(Parameters.FLASH_MODE_AUTO);
		}
		return supportedModes;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening throws, the catch shows an error and finishes with RESULT_CANCELED, so
			// nothing below runs on a closed camera.
			mCameraManager.openCamera(holder);
			flashList = getSupportFlashModel();
			mCameraManager.setCameraFlashMode(Parameters.FLASH_MODE_OFF);
			flashlight.setBackgroundResource(R.drawable.light_off);
			islightopen = false;
		} catch (Exception e) {
			showToast(getString(R.string.camera_open_error));
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Passes the longer side first: a 1080 by 1920 portrait surface becomes
		// setPreviewSize(1920, 1080), the same as a 1920 by 1080 landscape one.
		if (width > height) {
			mCameraManager.setPreviewSize(width, height);
		} else {
			mCameraManager.setPreviewSize(height, width);
		}
		mCameraManager.initDisplay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraManager.closeCamera();
	}

	@Override
	protected void onDestroy() {
		if (mCameraManager != null) {
			mCameraManager.closeCamera();
		}
		idcardA = null;
		// Unsubscribing keeps the result callback from touching the dialog and finished activity
		// after destroy.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}

		super.onDestroy();
	}

	/**
	 * Removing the surface callback first means surfaceDestroyed will not call closeCamera again
	 * when the activity then finishes.
	 */
	private void finishAll() {
		if (mSurfaceHolder != null)
			mSurfaceHolder.removeCallback(this);
		if (mCameraManager != null) {
			mCameraManager.closeCamera();
		}
	}

	/**
	 * 开始识别
	 */
	private void recogined() {
		dialogpro = MyProgressDialog.createLoadingDialog(this);
		dialogpro.setOnCancelListener(this);
		dialogpro.show();
		// The empty string only starts the chain; map does all the work on a new thread and
		// returns a status code.
		subscription = Observable.just("").map(new Func1<String, Integer>() {

			@Override
			public Integer call(String s) {
				OcrEngine engine;
				engine = new OcrEngine();
				try {

					// 保存图片
					imgpath = Utils.saveImg(idcardA);
					// 头像路径
					headpath = Utils.newHeadPath();
					// 裁剪的身份证正面路径
					cutImgPath = Utils.newCutimgPath();
					long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
					// Blocking call on the worker thread; it fills headpath and cutImgPath and
					// returns the parsed card with its status.
					idCard = engine.recognize(ACamera.this, idcardA, null, headpath, cutImgPath);
					usdTime = SystemClock.currentThreadTimeMillis() - currentThreadTimeMillis;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while saving or recognising becomes -2, which resultdeal shows
					// as the blur message.
					return -2;
				}
				return idCard.getRecogStatus();
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {

			// Runs on the main thread after recognition. It does not run once onCancel or onDestroy
			// has unsubscribed.
			@Override
			public void call(Integer status) {
				dialogpro.dismiss();
				istakepicing = false;
				resultdeal(status, 0);
			}
		});
	}

	/**
	 * 结果处理
	 * 
	 * @param recogResult
	 */
	protected void resultdeal(Integer recogResult, int model) {
		// Only status 1 leaves the screen; every other status shows a toast and keeps the camera
		// running for another shot.
		switch (recogResult) {
		case 1: {
			MyIdCardInfo cardInfo = new MyIdCardInfo();
				cardInfo.setName(idCard.getName());
				cardInfo.setSex(idCard.getSex());
				cardInfo.setFolk(idCard.getEthnicity());
				cardInfo.setBirthday(idCard.getBirth());
				cardInfo.setAddress(idCard.getAddress());
				cardInfo.setIdNumber(idCard.getCardNo());
				cardInfo.setIssueAuthority(idCard.getAuthority());
				cardInfo.setValidPeriod(idCard.getPeriod());
			Intent back = new Intent();
			back.putExtra("idcard", cardInfo);
			back.putExtra("istackpic", true);

			back.putExtra("headimg", headpath);
			back.putExtra("usTime", usdTime);
			back.putExtra("idcardimg", imgpath);
			back.putExtra("cutImgPath", cutImgPath);
			// recogined always passes 0 here.
			back.putExtra("model", model);
			setResult(Activity.RESULT_OK, back);
			// Closes the camera and detaches the surface callback before finish, so the result is
			// set with the camera already released.
			finishAll();
			finish();
			break;
		}

		// -2, 3 and any unlisted code all show the same blur message.
		case -2:
		{
			showToast(getString(R.string.reco_dialog_blur));
			break;
		}
		case 3:
			showToast(getString(R.string.reco_dialog_blur));
			break;

		case 6: {
			Toast.makeText(ACamera.this, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
			break;
		}
		case 5: {
			Toast.makeText(ACamera.this, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
			break;
		}
		case 8:
			Toast.makeText(ACamera.this, R.string.engine_licensefail, Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(ACamera.this, R.string.engine_timeout, Toast.LENGTH_SHORT).show();
			break;
		case 200:
			Toast.makeText(ACamera.this, R.string.recognized_time_end, Toast.LENGTH_SHORT).show();
			break;
		case 10:
			Toast.makeText(ACamera.this, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
			break;
		case 9:
			Toast.makeText(ACamera.this, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(ACamera.this, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Unsubscribing stops the result from being delivered, so resultdeal is not called for
		// this capture; the shutter and flash take presses again.
		if (!subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
		istakepicing = false;

	}

}
