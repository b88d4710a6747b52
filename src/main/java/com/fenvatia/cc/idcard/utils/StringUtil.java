/*
 * Static string checks that accept null: isEmpty returns true for it, and the two pattern checks
 * return false instead of throwing.
 */
package com.fenvatia.cc.idcard.utils;

/**
 * 字符串校验工具
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 判断字符串是否为空（null 或 ""）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断是否是手机号：1开头的11位数字，第二位为3-9
     */
    public static boolean isMobile(String str) {
        if (str == null) {
            return false;
        }
        // For example, "13812345678" passes, while "12812345678" or any 12-digit string fails.
        return str.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 判断是否是纯数字（至少一位）
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // Only ASCII digits count, so "-1", "1.5" and "" all return false.
        return str.matches("^[0-9]+$");
    }
}
