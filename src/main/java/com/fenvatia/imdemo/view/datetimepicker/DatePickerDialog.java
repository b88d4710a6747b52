/*
 * Shows a DatePicker with cancel and confirm buttons in a layout built in code. Confirming turns
 * the picked day into a Date at local midnight, hands it to the listener and closes the dialog;
 * cancelling only closes it. The first constructor starts on today, with today's date as title.
 */
package com.fenvatia.imdemo.view.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 日期选择对话框，点确定后把选中的日期交给 DateCallBackListener。
 */
public class DatePickerDialog extends Dialog {

	private DateCallBackListener mListener;
	private DatePicker mDatePicker;

	/**
	 * 从今天开始选择
	 */
	public DatePickerDialog(Context context, DateCallBackListener listener, boolean cancelable) {
		this(context, System.currentTimeMillis(), listener,
				Time.transferLongToDate(Date.FORMAT, System.currentTimeMillis()), cancelable);
	}

	/**
	 * @param time 初始日期（毫秒）
	 * @param title 标题，显示当前日期文字
	 * @param cancelable 能否按返回键取消
	 */
	public DatePickerDialog(Context context, long time, DateCallBackListener listener, String title,
			boolean cancelable) {
		super(context);
		mListener = listener;
		setTitle(title);
		setCancelable(cancelable);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new DatePicker(getContext());
		// Calendar months run 0 to 11, the same range DatePicker uses, so the value passes
		// straight through.
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(mDatePicker);

		LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 splits the row evenly between the two buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		Button cancel = new Button(getContext());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(cancel, lp);
		Button ok = new Button(getContext());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a day typed into the picker's text fields before it is
				// read.
				mDatePicker.clearFocus();
				Calendar picked = Calendar.getInstance();
				// clear() zeroes the hour, minute, second and millisecond left over from
				// getInstance, so the same day always maps to the same millisecond value.
				picked.clear();
				picked.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
				mListener.refreshActivity(new Date(picked.getTimeInMillis()));
				dismiss();
			}
		});
		buttons.addView(ok, lp);
		layout.addView(buttons);

		setContentView(layout);
	}
}
