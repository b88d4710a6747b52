/*
 * Adds a horizontal progress bar, 200 dp wide, under the loading dialog's message. Callers set the
 * total with setmaxProgress and then report completed counts with setProgress.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 在线导入进度对话框：在加载对话框下方加一条横向进度条，最大值为导入记录数
 */
public class LoadingonlineDialog extends LoadingDialog {

    private ProgressBar mProgressBar;

    public LoadingonlineDialog(Context context, String msg) {
        super(context, msg);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Appending to mLayout still shows on screen, because the parent constructor already made
        // that same layout the content view.
        mLayout.addView(mProgressBar, new LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 200), LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置已完成的数量
     */
    public void setProgress(int progress) {
        // ProgressBar clamps to its max, which is 100 by default, so calling this with 150 before
        // setmaxProgress shows 100.
        mProgressBar.setProgress(progress);
    }

    /**
     * 设置总数量
     */
    public void setmaxProgress(int max) {
        mProgressBar.setMax(max);
    }
}
