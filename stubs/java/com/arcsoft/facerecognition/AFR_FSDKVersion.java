// 代替虹软人脸识别 SDK（ArcFace 1.x，com.arcsoft.facerecognition，此处无法取得）的 AFR_FSDKVersion：
// 由 AFR_FSDKEngine.AFR_FSDK_GetVersion 填入的版本。
package com.arcsoft.facerecognition;

public class AFR_FSDKVersion {
	String version = "";

	@Override
	public String toString() {
		return version;
	}
}
