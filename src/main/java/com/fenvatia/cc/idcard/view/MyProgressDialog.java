/*
 * Factory that returns a loading dialog with a fixed recognition message; touches outside the
 * dialog do not close it.
 */
package com.fenvatia.cc.idcard.view;

import android.app.Dialog;
import android.content.Context;

import com.fenvatia.cc.idcard.utils.LoadingDialog;

/**
 * 身份证识别中的等待对话框，可按返回键取消（调用方通过 OnCancelListener 停止识别）
 */
public class MyProgressDialog {

    private MyProgressDialog() {
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new LoadingDialog(context, "正在识别，请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
