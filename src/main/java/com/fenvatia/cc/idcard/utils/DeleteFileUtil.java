/*
 * Recursively deletes a file or directory tree depth first, so each directory is emptied before
 * its own delete. A missing path does nothing, and failed deletes are ignored.
 */
package com.fenvatia.cc.idcard.utils;

import java.io.File;

/**
 * 删除文件工具
 */
public class DeleteFileUtil {

    private DeleteFileUtil() {
    }

    /**
     * 删除目录及其下所有文件（也可以是单个文件）
     */
    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
