/*
 * Thin wrapper over android.util.Log debug output, using a fixed tag unless the caller supplies
 * one.
 */
package com.fenvatia.cc.idcard.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class FenvatiaLog {

    private static final String TAG = "FenvatiaLog";

    private FenvatiaLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
