/*
 * Wraps a millisecond time picked in the calendar and converts between it and yyyy-MM-dd text in
 * the default time zone.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日历选中的日期，日期文字统一为 yyyy-MM-dd。
 */
public class Date {

	public static final String FORMAT = "yyyy-MM-dd";

	/**
	 * 毫秒时间
	 */
	private long time;

	public Date(long time) {
		this.time = time;
	}

	/**
	 * 日期文字转成毫秒时间，无法解析时取当前时间
	 * @param str yyyy-MM-dd
	 */
	public static long changeStrToTime(String str) {
		try {
			// The result is local midnight of that day. A new formatter is made on every call
			// because SimpleDateFormat keeps internal state.
			return new SimpleDateFormat(FORMAT).parse(str).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		}
	}

	/**
	 * @return yyyy-MM-dd
	 */
	public String getTimeString() {
		return Time.transferLongToDate(FORMAT, time);
	}
}
