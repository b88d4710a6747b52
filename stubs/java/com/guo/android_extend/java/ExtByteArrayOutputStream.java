package com.guo.android_extend.java;

import java.io.ByteArrayOutputStream;

/**
 * 代替 android-extend 库的 com.guo.android_extend.java.ExtByteArrayOutputStream（此处无法取得该库）。
 * 写入内存的输出流，写完后用 getByteArray() 取出全部字节。
 */
public class ExtByteArrayOutputStream extends ByteArrayOutputStream {

	public byte[] getByteArray() {
		return toByteArray();
	}
}
