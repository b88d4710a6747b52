package com.fenvatia.android.bcr.vo;

import java.io.Serializable;

/**
 * 代替名片识别 SDK 的 com.fenvatia.android.bcr.vo.ResultRectInfo（授权的本地 SDK，此处无法取得）。
 * 名片上识别出的一项文字。随 BizcardInfo 一起放进 Intent，所以可序列化。
 */
public class ResultRectInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String result;

	public ResultRectInfo(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
