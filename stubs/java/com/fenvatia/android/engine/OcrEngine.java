package com.fenvatia.android.engine;

import android.content.Context;

import com.fenvatia.android.vo.IDCard;

/**
 * 代替身份证识别引擎 com.fenvatia.android.engine.OcrEngine（授权的本地 SDK，此处无法取得）。
 * 授权检查始终生效：本机没有授权，每次识别都返回状态 8（授权失败），不读取图片、不识别任何字段。
 */
public class OcrEngine {
	/** 识别状态：授权失败 */
	private static final int STATUS_LICENSE_FAIL = 8;

	/**
	 * 识别内存中的身份证图片
	 *
	 * @param jpeg       JPEG 图片数据
	 * @param imgPath    原图路径，可为 null
	 * @param headPath   头像保存路径
	 * @param cutImgPath 裁剪后的证件图保存路径
	 */
	public IDCard recognize(Context context, byte[] jpeg, String imgPath, String headPath, String cutImgPath) {
		return licenseFail();
	}

	/**
	 * 识别图片文件中的身份证
	 *
	 * @param imgPath    图片路径
	 * @param cutImgPath 裁剪后的证件图保存路径
	 * @param headPath   头像保存路径
	 */
	public IDCard recognize(Context context, String imgPath, String cutImgPath, String headPath) {
		return licenseFail();
	}

	private IDCard licenseFail() {
		return new IDCard(STATUS_LICENSE_FAIL, null, null, null, null, null, null, null, null);
	}
}
