// 代替虹软人脸识别 SDK（ArcFace 1.x，com.arcsoft.facerecognition，此处无法取得）的 AFR_FSDKFace：
// 一张人脸的特征，与 com.arcsoft.face.FaceFeature 的字节相同。
package com.arcsoft.facerecognition;

import com.arcsoft.face.FaceFeature;

public class AFR_FSDKFace {
	byte[] featureData;

	public AFR_FSDKFace() {
		// Real 1.x features are model output, not thumbnails.
		featureData = new byte[FaceFeature.FEATURE_SIZE];
	}

	public byte[] getFeatureData() {
		return featureData;
	}

	@Override
	public AFR_FSDKFace clone() {
		AFR_FSDKFace face = new AFR_FSDKFace();
		face.featureData = featureData.clone();
		return face;
	}
}
