// 代替虹软人脸 SDK（ArcFace 2.x，com.arcsoft.face，此处无法取得）的 ErrorInfo：FaceEngine 的返回码。
package com.arcsoft.face;

public class ErrorInfo {
	/** 成功 */
	public static final int MOK = 0;
	/** 参数不对：格式不是 NV21、数据比宽高要求的短、人脸框不在图像内 */
	public static final int ERR_INVALID_PARAM = 1;
	/** 引擎未初始化，或初始化时没有开启这项功能 */
	public static final int ERR_NOT_INIT = 2;
	/** 激活被拒绝：此处没有授权服务器 */
	public static final int ERR_ACTIVE_REFUSED = 3;
}
