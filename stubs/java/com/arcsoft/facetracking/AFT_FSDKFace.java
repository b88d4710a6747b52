// 代替虹软人脸跟踪 SDK（ArcFace 1.x，com.arcsoft.facetracking，此处无法取得）的 AFT_FSDKFace：
// 跟踪到的一张人脸。
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {
	private Rect rect;

	/**
	 * @param degree 人脸方向（此处只有正向，不保存）
	 */
	public AFT_FSDKFace(Rect rect, int degree) {
		this.rect = new Rect(rect);
	}

	/** 人脸框 */
	public Rect getRect() {
		return rect;
	}
}
