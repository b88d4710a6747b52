// 代替虹软人脸 SDK（ArcFace 2.x，com.arcsoft.face，此处无法取得）的 FaceFeature：
// 一张人脸的特征，即人脸框的 16x16 灰度缩略图（每字节一个像素的亮度）。
package com.arcsoft.face;

public class FaceFeature {
	/** 特征的字节数 */
	public static final int FEATURE_SIZE = 16 * 16;

	byte[] featureData;

	public FaceFeature() {
		featureData = new byte[FEATURE_SIZE];
	}

	public FaceFeature(byte[] featureData) {
		this.featureData = featureData;
	}

	public byte[] getFeatureData() {
		return featureData;
	}
}
