// 代替虹软人脸 SDK（ArcFace 2.x，com.arcsoft.face，此处无法取得）的 FaceInfo：检测到的一张人脸。
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
	private Rect rect;

	/**
	 * Takes no face orientation, unlike ArcFace's FaceInfo, which also holds one and returns it
	 * from getOrient.
	 */
	public FaceInfo(Rect rect) {
		this.rect = new Rect(rect);
	}

	/** 人脸框 */
	public Rect getRect() {
		return rect;
	}
}
