// 代替虹软人脸 SDK（ArcFace 2.x，com.arcsoft.face，此处无法取得）的 FaceEngine。
// 输入为 NV21 图像。人脸：与画面边缘颜色明显不同的像素的外接矩形（纯色画面中没有人脸）；
// 特征：人脸框的 16x16 灰度缩略图；两个特征的相似度为 1 - 平均绝对差 / 255。
// 1.x 的 AFD_FSDKEngine、AFR_FSDKEngine 也由本类完成，两代得到的特征相同。
// 激活要连授权服务器，此处没有，active 总是被拒绝；引擎本身不含授权逻辑。
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

public class FaceEngine {
	/** NV21 图像格式 */
	public static final int CP_PAF_NV21 = 0x802;
	/** 检测模式：视频、图片（此处两种模式检测方法相同） */
	public static final long ASF_DETECT_MODE_VIDEO = 0;
	public static final long ASF_DETECT_MODE_IMAGE = 1;
	/** 人脸方向：0 度优先（此处只按正向处理） */
	public static final int ASF_OP_0_HIGHER_EXT = 5;
	/** 功能：人脸检测、特征提取，init 时组合传入 */
	public static final int ASF_FACE_DETECT = 0x1;
	public static final int ASF_FACE_RECOGNITION = 0x4;

	/** Y、U、V 任一分量与边缘颜色相差超过此值的像素算作人脸 */
	private static final int COLOR_DIFF = 40;
	/** 特征缩略图的边长，FaceFeature.FEATURE_SIZE = THUMB_SIZE * THUMB_SIZE */
	private static final int THUMB_SIZE = 16;

	/** init 时开启的功能，未初始化时为 0 */
	private int combinedMask = 0;

	/**
	 * 在线激活
	 *
	 * @return 总是 ERR_ACTIVE_REFUSED：没有授权服务器
	 */
	public int active(Context context, String appId, String sdkKey) {
		return ErrorInfo.ERR_ACTIVE_REFUSED;
	}

	/**
	 * 初始化引擎，combinedMask 为要开启的功能（ASF_FACE_DETECT、ASF_FACE_RECOGNITION）。
	 * 检测模式、方向、比例、最多人脸数不影响此处的检测：一帧最多一张人脸
	 */
	public int init(Context context, long detectMode, int orientPriority, int scale, int maxFaceNum, int combinedMask) {
		// The SDK's init fails until active has succeeded; here it succeeds without activation and
		// checks no argument, keeping only combinedMask.
		this.combinedMask = combinedMask;
		return ErrorInfo.MOK;
	}

	public int unInit() {
		combinedMask = 0;
		return ErrorInfo.MOK;
	}

	/**
	 * 检测人脸，结果放入 faceInfoList（没有人脸时为空）
	 */
	public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
		if ((combinedMask & ASF_FACE_DETECT) == 0) {
			return ErrorInfo.ERR_NOT_INIT;
		}
		if (!isNv21(data, width, height, format)) {
			return ErrorInfo.ERR_INVALID_PARAM;
		}
		faceInfoList.clear();
		// The SDK finds faces with a trained detector; here any block differing from the border by
		// over 40 in Y, U or V counts as one. For example, a Y-50 frame with a Y-200 square
		// returns that square's box, and a Y-80 square returns none.
		Rect rect = findFace(data, width, height);
		if (rect != null) {
			faceInfoList.add(new FaceInfo(rect));
		}
		return ErrorInfo.MOK;
	}

	/**
	 * 提取 faceInfo 人脸框内的特征，放入 feature
	 */
	public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo faceInfo, FaceFeature feature) {
		if ((combinedMask & ASF_FACE_RECOGNITION) == 0) {
			return ErrorInfo.ERR_NOT_INIT;
		}
		Rect rect = new Rect(faceInfo.getRect());
		if (!isNv21(data, width, height, format) || !rect.intersect(0, 0, width, height)) {
			return ErrorInfo.ERR_INVALID_PARAM;
		}
		feature.featureData = thumbnail(data, width, rect);
		return ErrorInfo.MOK;
	}

	/**
	 * 两个特征的相似度：1 - 平均绝对差 / 255，相同为 1
	 */
	public static float compareFaceFeature(FaceFeature feature1, FaceFeature feature2) {
		byte[] a = feature1.getFeatureData();
		byte[] b = feature2.getFeatureData();
		long diff = 0;
		for (int i = 0; i < a.length; i++) {
			diff += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
		}
		// The SDK scores identity; this scores thumbnail brightness, so any two solid rectangles
		// of the same grey score exactly 1.
		return 1f - diff / (255f * a.length);
	}

	private static boolean isNv21(byte[] data, int width, int height, int format) {
		return format == CP_PAF_NV21 && width >= 2 && height >= 2 && data != null
				&& data.length >= width * height * 3 / 2;
	}

	/**
	 * 与边缘颜色明显不同的像素的外接矩形，没有这样的像素时返回 null。
	 * 只看宽高取偶数后的区域，其中每个像素都有对应的 VU
	 */
	private static Rect findFace(byte[] nv21, int width, int height) {
		int w = width & ~1;
		int h = height & ~1;
		// 边缘颜色：四条边上像素 Y、U、V 的平均
		long[] sum = new long[4];
		for (int x = 0; x < w; x++) {
			addColor(sum, nv21, width, height, x, 0);
			addColor(sum, nv21, width, height, x, h - 1);
		}
		for (int y = 1; y < h - 1; y++) {
			addColor(sum, nv21, width, height, 0, y);
			addColor(sum, nv21, width, height, w - 1, y);
		}
		int borderY = (int) (sum[0] / sum[3]);
		int borderU = (int) (sum[1] / sum[3]);
		int borderV = (int) (sum[2] / sum[3]);

		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int vu = width * height + (y >> 1) * width + (x & ~1);
				if (Math.abs((nv21[y * width + x] & 0xFF) - borderY) > COLOR_DIFF
						|| Math.abs((nv21[vu + 1] & 0xFF) - borderU) > COLOR_DIFF
						|| Math.abs((nv21[vu] & 0xFF) - borderV) > COLOR_DIFF) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return null;
		}
		return new Rect(left, top, right + 1, bottom + 1);
	}

	/**
	 * 把 (x, y) 的 Y、U、V 加到 sum[0..2]，sum[3] 计数
	 */
	private static void addColor(long[] sum, byte[] nv21, int width, int height, int x, int y) {
		int vu = width * height + (y >> 1) * width + (x & ~1);
		sum[0] += nv21[y * width + x] & 0xFF;
		sum[1] += nv21[vu + 1] & 0xFF;
		sum[2] += nv21[vu] & 0xFF;
		sum[3]++;
	}

	/**
	 * rect 区域的 16x16 灰度缩略图：每格取它所覆盖像素亮度的平均
	 */
	private static byte[] thumbnail(byte[] nv21, int width, Rect rect) {
		byte[] thumb = new byte[THUMB_SIZE * THUMB_SIZE];
		for (int row = 0; row < THUMB_SIZE; row++) {
			int top = rect.top + rect.height() * row / THUMB_SIZE;
			int bottom = Math.max(rect.top + rect.height() * (row + 1) / THUMB_SIZE, top + 1);
			for (int col = 0; col < THUMB_SIZE; col++) {
				int left = rect.left + rect.width() * col / THUMB_SIZE;
				int right = Math.max(rect.left + rect.width() * (col + 1) / THUMB_SIZE, left + 1);
				long sum = 0;
				for (int y = top; y < bottom; y++) {
					for (int x = left; x < right; x++) {
						sum += nv21[y * width + x] & 0xFF;
					}
				}
				thumb[row * THUMB_SIZE + col] = (byte) (sum / ((bottom - top) * (right - left)));
			}
		}
		return thumb;
	}
}
