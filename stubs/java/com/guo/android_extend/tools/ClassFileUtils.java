/*
 * Reads an object serialized to a file and saves bitmaps as full-quality JPEG; a missing file or
 * failed I/O gives null or false.
 */
package com.guo.android_extend.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * 代替 android-extend 库里的 com.guo.android_extend.tools.ClassFileUtils（此处无法取得该库）。
 * 图片保存与对象文件读取的工具方法。
 */
public class ClassFileUtils {

	/** 图片缓存表，IMApplication 启动时从 img.data 读入 */
	public static HashMap<String, Object> imgMap = new HashMap<String, Object>();

	/**
	 * 读取用 ObjectOutputStream 写入文件的对象
	 *
	 * @return 文件不存在或读取失败时返回 null
	 */
	public static Object readObjectFromFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片以 JPEG 格式保存到 path，所在目录不存在时先创建
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveImg(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean saveImg1(Bitmap bitmap, String path) {
		return saveImg(bitmap, path);
	}

	public static boolean saveImg2(Bitmap bitmap, String path) {
		return saveImg(bitmap, path);
	}
}
