/*
 * Converts Chinese text to uppercase toneless pinyin through pinyin4j and builds timestamped .jpg
 * paths in one image folder on external storage. saveImg writes captured bytes to such a path,
 * while newHeadPath and newCutimgPath only build names for callers to write to.
 */
package com.fenvatia.cc.idcard.utils;

import android.os.Environment;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拼音及身份证识别图片路径工具
 */
public class Utils {

    /** 身份证识别图片目录（BaseActivity 启动时创建） */
    private static final String IMG_DIR = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "YmImg";

    private Utils() {
    }

    /**
     * 把汉字转成大写拼音（不带声调），其他字符原样保留，例如 "郭德纲" 得到 "GUODEGANG"
     */
    public static String getPingYin(String src) {
        // src must not be null. Each char is converted on its own, and because no vowel type is
        // set, the library's default spelling is kept for ü.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // 多音字取第一个读音，非汉字保留原字符
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                // Non-Chinese chars are uppercased as well, so "abc1" yields "ABC1".
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * 保存拍摄的身份证图片，返回保存路径
     */
    public static String saveImg(byte[] data) throws IOException {
        // The folder must already exist; otherwise FileOutputStream throws, and the IOException
        // reaches the caller.
        String path = IMG_DIR + File.separator + "idcard_" + System.currentTimeMillis() + ".jpg";
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            // Closed in finally so the stream is released even when write fails; the write's
            // exception still propagates.
            out.close();
        }
        return path;
    }

    /**
     * 新的头像保存路径
     */
    public static String newHeadPath() {
        return IMG_DIR + File.separator + "head_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 新的裁剪后身份证正面图片保存路径
     */
    public static String newCutimgPath() {
        return IMG_DIR + File.separator + "cut_" + System.currentTimeMillis() + ".jpg";
    }
}
