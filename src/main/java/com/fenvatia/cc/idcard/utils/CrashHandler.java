/*
 * Process-wide handler for uncaught exceptions. init installs the singleton as the default handler
 * and remembers the one it replaced. uncaughtException logs the throwable, writes its stack trace
 * to a timestamped file under the app's files directory, then passes it to that previous handler.
 * The file goes in the directory of the context from the latest init call.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把异常信息写入日志和 crash 目录下的文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler mCrashHandler;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        return mCrashHandler;
    }

    /**
     * 注册为默认的未捕获异常处理器。每个界面启动都会调用，已注册时不再重复保存默认处理器
     */
    public void init(Context context) {
        mContext = context;
        // Without this check a second init would save this handler as its own default, and a crash
        // would recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "未捕获的异常：" + thread.getName(), ex);
        saveCrashInfo(ex);
        // Handing off lets the previous default finish the crash; if none was saved, nothing
        // further happens here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 异常信息保存到应用文件目录 crash/crash-时间.log
     */
    private void saveCrashInfo(Throwable ex) {
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists()) {
            // The mkdirs result is ignored; if it fails, FileWriter throws and the IOException is
            // only logged.
            dir.mkdirs();
        }
        // Second resolution: two crashes in the same second get the same file name, and the later
        // one overwrites the earlier.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            try {
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "保存异常信息失败", e);
        }
    }
}
