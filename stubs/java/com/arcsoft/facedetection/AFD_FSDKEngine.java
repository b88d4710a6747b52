// 代替虹软人脸检测 SDK（ArcFace 1.x，com.arcsoft.facedetection，此处无法取得）的 AFD_FSDKEngine：
// 检测交给 com.arcsoft.face.FaceEngine，结果与 2.x 相同。app id 与 key 不检查。
package com.arcsoft.facedetection;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class AFD_FSDKEngine {
	/** NV21 图像格式 */
	public static final int CP_PAF_NV21 = FaceEngine.CP_PAF_NV21;
	/** 人脸方向：0 度优先 */
	public static final int AFD_OPF_0_HIGHER_EXT = FaceEngine.ASF_OP_0_HIGHER_EXT;

	private FaceEngine engine = new FaceEngine();

	public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appid, String sdkkey, int orientPriority, int scale, int maxFaceNum) {
		return new AFD_FSDKError(engine.init(null, FaceEngine.ASF_DETECT_MODE_IMAGE, orientPriority, scale, maxFaceNum,
				FaceEngine.ASF_FACE_DETECT));
	}

	public AFD_FSDKError AFD_FSDK_GetVersion(AFD_FSDKVersion version) {
		// Writes a fixed text, whereas AFD_FSDK_GetVersion in the ArcFace 1.x SDK fills in the
		// library's own version details.
		version.version = "AFD stand-in 1.0";
		return new AFD_FSDKError(AFD_FSDKError.MOK);
	}

	/**
	 * 检测静态图片中的人脸，结果放入 faceList（没有人脸时为空）
	 */
	public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> faceList) {
		List<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
		int code = engine.detectFaces(data, width, height, format, faceInfoList);
		faceList.clear();
		for (FaceInfo faceInfo : faceInfoList) {
			// 只按正向检测，方向为 0
			faceList.add(new AFD_FSDKFace(faceInfo.getRect(), 0));
		}
		return new AFD_FSDKError(code);
	}

	public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
		return new AFD_FSDKError(engine.unInit());
	}
}
