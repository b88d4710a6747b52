/*
 * Wraps the legacy android.hardware.Camera for a capture screen: openCamera attaches the preview
 * surface, setPreviewSize picks the closest supported size and leaves preview stopped, and
 * initDisplay starts it. Taking a picture takes two calls: setTakeIdcardA arms a flag, then
 * requestFocuse starts autofocus, and the focus callback clears the flag and calls takePicture,
 * whose JPEG reaches the caller's Handler. A focus request without arming only focuses.
 * closeCamera nulls the camera, which the null checks in setPreviewSize and initDisplay rely on.
 */
package com.fenvatia.android.other;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开相机、设置预览尺寸、在 SurfaceHolder 上预览、对焦、闪光灯和拍照。
 * 拍照结果发给构造时传入的 Handler：what 1 带 Bundle 的 "picData"（JPEG 数据），what 0 表示拍照出错。
 */
public class CameraManager {
	private Context mContext;
	private Handler mHandler;
	/**
	 * Null until openCamera and again after closeCamera; requestFocuse, isSupportFlash and
	 * setCameraFlashMode do not check it, so they need an open camera.
	 */
	private Camera mCamera;
	// 为 true 时，下一次对焦完成后拍照
	private boolean takeIdcardA = false;

	public CameraManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 打开后置相机并把预览输出到 holder，预览由 initDisplay 开始
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		mCamera = Camera.open();
		mCamera.setPreviewDisplay(holder);
		// 竖屏时把预览画面转正
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(90);
		}
	}

	/**
	 * 从相机支持的预览尺寸中选最接近 width x height 的一个
	 */
	public void setPreviewSize(int width, int height) {
		if (mCamera == null) {
			return;
		}
		// 预览中不能改尺寸
		mCamera.stopPreview();
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size best = null;
		// The distance is the sum of the width and height differences; e.g. for a 1280x720
		// request, 1280x960 scores 240 and 1920x1080 scores 1000, so 1280x960 wins. Ties keep the
		// earlier size because the comparison is strict.
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
					< Math.abs(best.width - width) + Math.abs(best.height - height)) {
				best = size;
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			// Preview is not restarted here, so initDisplay must follow.
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * 开始（或在拍照后重新开始）预览；相机已关闭时不做任何事
	 */
	public void initDisplay() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/**
	 * 下一次对焦完成后拍一张照片
	 */
	public void setTakeIdcardA() {
		takeIdcardA = true;
	}

	/**
	 * 对焦；若已调用 setTakeIdcardA，对焦完成后（无论是否对准）拍照
	 */
	public void requestFocuse() {
		try {
			// If autoFocus throws, the catch reports what 0 only when a shot was armed, so a
			// failed plain focus is silent.
			mCamera.autoFocus(autoFocusCallback);
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (takeIdcardA) {
				takeIdcardA = false;
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Plain focus requests end here; the flag is cleared before takePicture so a later
			// focus callback cannot fire a second shot.
			if (!takeIdcardA) {
				return;
			}
			takeIdcardA = false;
			try {
				camera.takePicture(null, null, pictureCallback);
			} catch (RuntimeException e) {
				e.printStackTrace();
				// A takePicture failure reaches the handler as what 0, the same code as the focus
				// failure path.
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The platform stops preview once takePicture runs, so the receiver of what 1 calls
			// initDisplay if it wants the live view back.
			Message msg = mHandler.obtainMessage(1);
			Bundle bundle = new Bundle();
			bundle.putByteArray("picData", data);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 相机是否支持该闪光灯模式（Camera.Parameters.FLASH_MODE_*）
	 */
	public boolean isSupportFlash(String mode) {
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without flash, hence the null check.
		return modes != null && modes.contains(mode);
	}

	/**
	 * 设置闪光灯模式；相机不支持该模式时不做改动
	 */
	public void setCameraFlashMode(String mode) {
		if (!isSupportFlash(mode)) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(mode);
		mCamera.setParameters(parameters);
	}

	/**
	 * 停止预览并释放相机，可重复调用
	 */
	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
