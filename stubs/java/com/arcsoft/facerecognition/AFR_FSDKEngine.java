// 代替虹软人脸识别 SDK（ArcFace 1.x，com.arcsoft.facerecognition，此处无法取得）的 AFR_FSDKEngine：
// 特征提取交给 com.arcsoft.face.FaceEngine，特征与 2.x 相同。app id 与 key 不检查。
package com.arcsoft.facerecognition;

import android.graphics.Rect;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;

public class AFR_FSDKEngine {
	/** NV21 图像格式 */
	public static final int CP_PAF_NV21 = FaceEngine.CP_PAF_NV21;

	private FaceEngine engine = new FaceEngine();

	public AFR_FSDKError AFR_FSDK_InitialEngine(String appid, String sdkkey) {
		return new AFR_FSDKError(engine.init(null, FaceEngine.ASF_DETECT_MODE_IMAGE, FaceEngine.ASF_OP_0_HIGHER_EXT, 16, 1,
				FaceEngine.ASF_FACE_RECOGNITION));
	}

	public AFR_FSDKError AFR_FSDK_GetVersion(AFR_FSDKVersion version) {
		version.version = "AFR stand-in 1.0";
		return new AFR_FSDKError(AFR_FSDKError.MOK);
	}

	/**
	 * 提取 rect 人脸框内的特征，放入 face；degree 为 AFD_FSDKFace 给出的方向
	 */
	public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format, Rect rect, int degree, AFR_FSDKFace face) {
		FaceFeature faceFeature = new FaceFeature();
		// The degree argument is dropped here, so every face is extracted as upright, whereas the
		// ArcFace 1.x engine uses it as the face orientation.
		int code = engine.extractFaceFeature(data, width, height, format, new FaceInfo(rect), faceFeature);
		if (code == AFR_FSDKError.MOK) {
			face.featureData = faceFeature.getFeatureData();
		}
		return new AFR_FSDKError(code);
	}

	public AFR_FSDKError AFR_FSDK_UninitialEngine() {
		return new AFR_FSDKError(engine.unInit());
	}
}
