/*
 * Lazily created singleton that passes requests for the outside-attendance list straight to
 * AttendanceManager's singleton and returns its list, or its null, unchanged.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.content.Context;

import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.Attendance;

import java.util.List;

public class AttendanceController {
	private static AttendanceController mAttendanceController;

	/**
	 * Synchronized so that threads calling this for the first time together still end up sharing
	 * one instance.
	 */
	public static synchronized AttendanceController getInstance() {
		if (mAttendanceController == null) {
			mAttendanceController = new AttendanceController();
		}
		return mAttendanceController;
	}

	public List<Attendance> getOutAttendanceList(final Context context,
			final HttpUtils.TimeOutCallBack timeOutCallBack) {
		return AttendanceManager.getInstance().getOutAttendanceList(context,
				timeOutCallBack);

	}
}
