// 代替虹软人脸识别 SDK（ArcFace 1.x，com.arcsoft.facerecognition，此处无法取得）的 AFR_FSDKError：
// 返回码，取值同 com.arcsoft.face.ErrorInfo。
package com.arcsoft.facerecognition;

public class AFR_FSDKError {
	/** 成功 */
	public static final int MOK = 0;

	private int code;

	public AFR_FSDKError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
