/*
 * Builds the signed header that each XML request starts with and posts finished request bytes to a
 * server. ApproveController appends its own fields after getVerify and sends the whole buffer with
 * sendXmlShortTime.
 */
package com.fenvatia.im.model.Enterprise;

import com.fenvatia.cc.idcard.utils.MD5;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.imdemo.view.datetimepicker.Const;

import java.util.UUID;

public class GroupApi {

	/**
	 * 报文的校验头：<action><rand><t><verify>，verify为action + rand + t + 校验key的MD5（大写）
	 */
	public static StringBuffer getVerify(String action) {
		// A fresh random value and the current time make every signature differ, even when the
		// same action is sent twice.
		String rand = UUID.randomUUID().toString();
		String t = String.valueOf(System.currentTimeMillis());
		StringBuffer sbValue = new StringBuffer();
		sbValue.append("<action>").append(action).append("</action>");
		sbValue.append("<rand>").append(rand).append("</rand>");
		sbValue.append("<t>").append(t).append("</t>");
		sbValue.append("<verify>");
		sbValue.append(MD5.getMD5(action + rand + t + Const.SERVER_VERIFY_KEY).toUpperCase());
		sbValue.append("</verify>");
		return sbValue;
	}

	/**
	 * 提交XML报文，返回服务器应答，失败返回""
	 */
	public static String sendXmlShortTime(byte[] value, String url) {
		return HttpUtils.postXml(url, value, null);
	}
}
