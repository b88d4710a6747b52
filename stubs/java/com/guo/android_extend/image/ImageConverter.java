// 代替 android-extend 库（gqjjqg/android-extend）的 com.guo.android_extend.image.ImageConverter，
// 该库要用原生库 libimage.so，此处无法取得。这里用 Java 把 Bitmap 转成 NV21。
package com.guo.android_extend.image;

import android.graphics.Bitmap;

public class ImageConverter {
	/** NV21 图像格式 */
	public static final int CP_PAF_NV21 = 0x802;

	private int width;
	private int height;

	/**
	 * 设定图像的宽高和要转成的格式，只支持 NV21
	 */
	public boolean initial(int width, int height, int format) {
		if (format != CP_PAF_NV21) {
			return false;
		}
		this.width = width;
		this.height = height;
		return true;
	}

	/**
	 * 把与 initial 宽高相同的 bitmap 转成 NV21 写入 data（至少 宽 * 高 * 3 / 2 字节）。
	 * 每 2x2 个像素共用一组 VU，取左上像素的颜色；宽或高为奇数时最后一列或一行没有 VU
	 */
	public boolean convert(Bitmap bitmap, byte[] data) {
		if (bitmap.getWidth() != width || bitmap.getHeight() != height || data.length < width * height * 3 / 2) {
			return false;
		}
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color = argb[y * width + x];
				int r = (color >> 16) & 0xFF;
				int g = (color >> 8) & 0xFF;
				int b = color & 0xFF;
				data[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
				if ((x & 1) == 0 && (y & 1) == 0 && x + 1 < width && y + 1 < height) {
					int vu = width * height + (y >> 1) * width + x;
					data[vu] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
					data[vu + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
				}
			}
		}
		return true;
	}

	public void destroy() {
		width = 0;
		height = 0;
	}
}
