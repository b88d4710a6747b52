/*
 * Integer status codes for a feature request: searching, succeeded, failed, not alive.
 */
package com.fendetia.attendance;

public class RequestFeatureStatus {
    /* 等待抓拍上传信号 */
    public static final int SEARCHING = 0;
    public static final int SUCCEED = 1;
    public static final int FAILED = 2;
    public static final int NOT_ALIVE = 3;
}
