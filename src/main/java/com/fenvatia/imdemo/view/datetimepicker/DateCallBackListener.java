package com.fenvatia.imdemo.view.datetimepicker;

/**
 * Callback that delivers the time picked on the calendar to the screen that owns it.
 */
public interface DateCallBackListener {
	/**
	 *	日历时间回调接口
	 * @param time 日历时间
	 */
	public void refreshActivity(Date time);
}
