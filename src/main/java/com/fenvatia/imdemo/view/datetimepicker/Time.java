package com.fenvatia.imdemo.view.datetimepicker;

import java.text.SimpleDateFormat;

/**
 * 时间格式化工具
 */
public class Time {

	/**
	 * 毫秒时间按格式转成文字
	 * @param format 如 yyyy-MM-dd HH:mm:ss
	 * @param millSec 毫秒时间
	 */
	public static String transferLongToDate(String format, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new java.util.Date(millSec));
	}
}
