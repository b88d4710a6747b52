package com.fenvatia.android.bcr.vo;

/**
 * 代替名片识别 SDK 的 com.fenvatia.android.bcr.vo.Bizcard（授权的本地 SDK，此处无法取得）。
 * 识别引擎填写的输出参数：id 为 -1 表示没有识别出名片。
 */
public class Bizcard {
	public int id = -1;

	private BizcardInfo bizcardInfo = new BizcardInfo();

	public BizcardInfo getBizcardInfo() {
		return bizcardInfo;
	}
}
