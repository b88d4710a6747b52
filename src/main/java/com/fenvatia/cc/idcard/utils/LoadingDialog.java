/*
 * Builds a title-less dialog whose content is a vertical, centered layout with an indeterminate
 * spinner above a message line. The layout is kept in a protected field so subclasses can append
 * views after construction.
 */
package com.fenvatia.cc.idcard.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈进度条 + 提示文字
 */
public class LoadingDialog extends Dialog {

    protected LinearLayout mLayout;

    public LoadingDialog(Context context, String msg) {
        super(context);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 20);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        mLayout.addView(progressBar);

        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setPadding(0, padding / 2, 0, 0);
        mLayout.addView(tvMsg);

        setContentView(mLayout);
    }
}
