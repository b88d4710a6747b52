/*
 * An ImageView with no behaviour of its own.
 */
package com.guo.android_extend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 代替 android-extend 库的 com.guo.android_extend.widget.ExtImageView（此处无法取得该库）。
 * 本项目只把它当作普通的 ImageView 使用。
 */
public class ExtImageView extends ImageView {

	public ExtImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
