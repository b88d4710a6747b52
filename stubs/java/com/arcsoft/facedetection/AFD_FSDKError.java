// 代替虹软人脸检测 SDK（ArcFace 1.x，com.arcsoft.facedetection，此处无法取得）的 AFD_FSDKError：
// 返回码，取值同 com.arcsoft.face.ErrorInfo。
package com.arcsoft.facedetection;

public class AFD_FSDKError {
	/** 成功 */
	public static final int MOK = 0;

	private int code;

	public AFD_FSDKError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
