// 代替虹软人脸检测 SDK（ArcFace 1.x，com.arcsoft.facedetection，此处无法取得）的 AFD_FSDKVersion：
// 由 AFD_FSDKEngine.AFD_FSDK_GetVersion 填入的版本。
package com.arcsoft.facedetection;

public class AFD_FSDKVersion {
	String version = "";

	@Override
	public String toString() {
		return version;
	}
}
