// 代替虹软人脸检测 SDK（ArcFace 1.x，com.arcsoft.facedetection，此处无法取得）的 AFD_FSDKFace：
// 检测到的一张人脸。
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {
	private Rect rect;
	private int degree;

	public AFD_FSDKFace(Rect rect, int degree) {
		this.rect = new Rect(rect);
		this.degree = degree;
	}

	/** 人脸框 */
	public Rect getRect() {
		return rect;
	}

	/** 人脸方向，提取特征时原样传给 AFR_FSDKEngine */
	public int getDegree() {
		return degree;
	}
}
