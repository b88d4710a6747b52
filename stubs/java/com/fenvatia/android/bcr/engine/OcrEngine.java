package com.fenvatia.android.bcr.engine;

import android.content.Context;
import android.os.Handler;

import com.fenvatia.android.bcr.vo.Bizcard;

/**
 * 代替名片识别引擎 com.fenvatia.android.bcr.engine.OcrEngine（授权的本地 SDK，此处无法取得）。
 * 授权检查始终生效：本机没有授权，每次识别都返回 5（授权失败），不改动 Bizcard。
 * 返回码：1 成功，3 图片模糊，4 引擎过期，5 授权失败。
 */
public class OcrEngine {
	/** 返回码：授权失败 */
	private static final int RET_LICENSE_FAIL = 5;

	public OcrEngine(Handler handler) {
	}

	/**
	 * 识别名片
	 *
	 * @param jpeg     JPEG 图片数据
	 * @param bizcard  识别结果写入这里
	 * @param savePath 名片图片的保存路径
	 * @return 返回码
	 */
	public int recognize(byte[] jpeg, int mode, boolean rotate, Bizcard bizcard, Context context, String savePath) {
		return RET_LICENSE_FAIL;
	}

	/**
	 * 释放引擎。未授权时没有加载任何资源，无需释放。
	 */
	@Override
	public void finalize() {
	}
}
