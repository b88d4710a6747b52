/*
 * Sends HTTP requests through HttpURLConnection. post assembles a multipart body in memory,
 * postXml sends raw XML, and downLoad writes a GET response to disk. All three go through request,
 * which reports a timeout through the callback and any other failure as null. The public methods
 * turn that null into "" or false.
 */
package com.fenvatia.gate.httptools;

import com.fenvatia.cc.idcard.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接超时

	/**
	 * Values are in milliseconds: 10 s to connect, and 20 s for each blocking read rather than for
	 * the whole transfer.
	 */
	private static final int READ_TIMEOUT = 20 * 1000;// 读取超时

	/**
	 * 请求超时回调，在发起请求的线程中调用
	 */
	public interface TimeOutCallBack {
		void callBack();
	}

	/**
	 * 以multipart/form-data提交参数和文件（files可为null），返回服务器应答，失败返回""
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files, TimeOutCallBack timeOutCallBack) {
		String boundary = UUID.randomUUID().toString();
		// The whole body, file bytes included, is buffered before sending, so memory use grows
		// with file size.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A field phone=1 becomes "--B", CRLF, the Content-Disposition line with
				// name="phone", a blank line, "1", CRLF, where B is the boundary.
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n"
						+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					body.write(FileUtil.getBytesFromFile(entry.getValue().getPath()));
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter adds two trailing dashes; with no fields or files, it is the
			// entire body.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			byte[] result = request(url, body.toByteArray(),
					"multipart/form-data; boundary=" + boundary, timeOutCallBack);
			// Response bytes are decoded as UTF-8 whatever charset the server declares.
			return result == null ? "" : new String(result, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 提交XML报文，返回服务器应答，失败返回""
	 */
	public static String postXml(String url, byte[] xml, TimeOutCallBack timeOutCallBack) {
		try {
			byte[] result = request(url, xml, "text/xml; charset=UTF-8", timeOutCallBack);
			return result == null ? "" : new String(result, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 下载文件保存到path，成功返回true
	 */
	public static boolean downLoad(String url, String path, TimeOutCallBack timeOutCallBack) {
		byte[] result = request(url, null, null, timeOutCallBack);
		if (result == null) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(result);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * data为null时GET，否则POST；超时调用timeOutCallBack；失败返回null
	 */
	private static byte[] request(String url, byte[] data, String contentType,
			TimeOutCallBack timeOutCallBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// With no body, the connection keeps HttpURLConnection's default GET method.
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			// Only 200 counts as success; any other status, including other 2xx codes, yields null
			// without calling the timeout callback.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			FileUtil.copy(is, bos);
			is.close();
			return bos.toByteArray();
		} catch (SocketTimeoutException e) {
			// Both connect and read timeouts end here, and null is still returned after the
			// callback.
			if (timeOutCallBack != null) {
				timeOutCallBack.callBack();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Disconnect runs on every path: success, error or timeout.
				conn.disconnect();
			}
		}
		return null;
	}
}
