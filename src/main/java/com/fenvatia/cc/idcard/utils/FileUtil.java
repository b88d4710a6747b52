/*
 * Static stream helpers. copy moves bytes through an 8 KB buffer until the end of the stream, then
 * flushes. The other two methods open their streams, call copy, and close each stream in a finally
 * block even if copying fails.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 把 assets 下的文件复制到指定路径（已存在则覆盖）
     *
     * @param context   上下文
     * @param destPath  目标文件路径
     * @param assetName assets 中的文件名
     */
    public static void assetsDataToSD(Context context, String destPath, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            // If opening destPath fails, the outer finally still closes the asset stream.
            OutputStream out = new FileOutputStream(destPath);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 读取文件的全部字节
     */
    public static byte[] getBytesFromFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is held in memory, so its size is limited by the heap.
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Stops when read returns -1 at end of stream; copy closes neither stream, so the caller
        // owns both.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
