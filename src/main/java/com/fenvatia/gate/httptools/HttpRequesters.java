/*
 * Wraps each server endpoint as a method that packs its arguments into an ordered form map and
 * passes it, with optional files, to HttpUtils.post against a fixed base address, returning the
 * raw response text. Person uploads first compress the face image and its .data companion into a
 * zip beside them. If that fails, the method returns "-1001" without sending any request. The
 * single shared instance holds no fields.
 */
package com.fenvatia.gate.httptools;

import com.fenvatia.cc.idcard.utils.FileUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 考勤终端的服务器接口，均为阻塞调用，须在子线程中调用；失败或超时返回""
 */
public class HttpRequesters {

	private static final String BASE_URL = "http://api.example:80/ymt/";

	private static HttpRequesters instance;

	/**
	 * Lazily creates the one instance; synchronized so that two threads calling at once cannot
	 * each build one.
	 */
	public static synchronized HttpRequesters getInstance() {
		if (instance == null) {
			instance = new HttpRequesters();
		}
		return instance;
	}

	private HttpRequesters() {

	}

	/**
	 * 获取短信验证码，time为有效分钟数，length为验证码位数
	 */
	public String getVerifyNum(HttpUtils.TimeOutCallBack timeOutCallBack, String phone,
			String content, String time, String length) {
		// Every argument is sent as a text part, and HttpUtils.post sends a null value as an empty
		// string.
		return HttpUtils.post(BASE_URL + "getVerifyNum", params("phone", phone, "content", content,
				"time", time, "length", length), null, timeOutCallBack);
	}

	/**
	 * 短信验证码登录，userid为手机号#企业号
	 */
	public String loginVerify(HttpUtils.TimeOutCallBack timeOutCallBack, String userid,
			String code, String time) {
		return HttpUtils.post(BASE_URL + "loginVerify", params("userid", userid, "code", code,
				"time", time), null, timeOutCallBack);
	}

	/**
	 * 获取权限列表
	 */
	public String PostPrivilegelogin(HttpUtils.TimeOutCallBack timeOutCallBack, String aipimId,
			String aipimPwd) {
		return HttpUtils.post(BASE_URL + "PostPrivilegelogin", params("aipimid", aipimId,
				"aipimpwd", aipimPwd), null, timeOutCallBack);
	}

	/**
	 * 登录认证
	 */
	public String Postlogin(HttpUtils.TimeOutCallBack timeOutCallBack, String userid, String password) {
		return HttpUtils.post(BASE_URL + "Postlogin", params("userid", userid, "password", password),
				null, timeOutCallBack);
	}

	/**
	 * 查询企业考勤记录，日期为yyyy-MM-dd，userid为空时查全部人员，page从1开始
	 */
	public String SeachAttendance(HttpUtils.TimeOutCallBack timeOutCallBack, String loginId,
			String password, String startDate, String endDate, String userid, String page,
			String pageSize) {
		return HttpUtils.post(BASE_URL + "SeachAttendance", params("loginid", loginId,
				"password", password, "startDate", startDate, "endDate", endDate, "userid", userid,
				"page", page, "pageSize", pageSize), null, timeOutCallBack);
	}

	/**
	 * 获取人员图片和人脸数据地址，type为"0"时id为人员号，为"1"时id为企业账号（取整个企业）
	 */
	public String loadImg(HttpUtils.TimeOutCallBack timeOutCallBack, String id, String type) {
		return HttpUtils.post(BASE_URL + "loadImg", params("id", id, "type", type), null,
				timeOutCallBack);
	}

	/**
	 * 删除人员
	 */
	public String deleteImg(HttpUtils.TimeOutCallBack timeOutCallBack, String userid) {
		return HttpUtils.post(BASE_URL + "deleteImg", params("userid", userid), null, timeOutCallBack);
	}

	/**
	 * 获取新的访客编号
	 */
	public String PostStudyNumber(HttpUtils.TimeOutCallBack timeOutCallBack) {
		// Takes no arguments, so the body carries only the closing boundary.
		return HttpUtils.post(BASE_URL + "PostStudyNumber", params(), null, timeOutCallBack);
	}

	/**
	 * 下载文件保存到localPath，成功返回"ok"
	 */
	public String downLoad(String url, String localPath, HttpUtils.TimeOutCallBack timeOutCallBack) {
		// Maps HttpUtils' boolean to this class's string convention: "ok" on success, and "" on
		// HTTP error, timeout or write failure.
		return HttpUtils.downLoad(url, localPath, timeOutCallBack) ? "ok" : "";
	}

	/**
	 * 上传人员：图片旁的.jpg和.data压缩成.zip后连同人员信息上传，压缩失败返回"-1001"
	 */
	public String PostStudy(String userid, String name, String phone, String type, String imgPath,
			HttpUtils.TimeOutCallBack timeOutCallBack) {
		// Zips <name>.jpg and <name>.data next to imgPath; the returned zip, not the image,
		// becomes the "file" part.
		File zip = zipFace(imgPath);
		if (zip == null) {
			return String.valueOf(-1001);
		}
		return HttpUtils.post(BASE_URL + "PostStudy", params("userid", userid, "name", name,
				"phone", phone, "type", type), Collections.singletonMap("file", zip), timeOutCallBack);
	}

	/**
	 * 修改人员，imgPath为空时只改信息不传图片；空的phone、type不修改原值
	 */
	public String updateImg(String userid, String imgPath, String name, String phone,
			String company, String jobTitle, String type, HttpUtils.TimeOutCallBack timeOutCallBack) {
		Map<String, File> files = null;
		// A null or empty imgPath skips zipping, so files stays null and only text fields are
		// posted.
		if (!StringUtil.isEmpty(imgPath)) {
			File zip = zipFace(imgPath);
			if (zip == null) {
				return String.valueOf(-1001);
			}
			files = Collections.singletonMap("file", zip);
		}
		return HttpUtils.post(BASE_URL + "updateImg", params("userid", userid, "name", name,
				"phone", phone, "company", company, "jobTitle", jobTitle, "type", type), files,
				timeOutCallBack);
	}

	/**
	 * 新增访客，上传人脸图片和名片图片（有名片时）
	 */
	public String addVisitor(String userid, String entCC, String entUserId, String name,
			String imgPath, String sex, String folk, String birthday, String idNumber, String mobile,
			String email, String company, String department, String jobTitle, String fax, String im,
			String remark, String liveTel, String companyAddr, String cardPath,
			HttpUtils.TimeOutCallBack timeOutCallBack) {
		// A HashMap, so the order of the img and card parts is not fixed, unlike the form fields,
		// which stay in argument order.
		Map<String, File> files = new HashMap<String, File>();
		// The face image is always attached as "img", while "card" is added only for a non-empty
		// path that names an existing regular file.
		files.put("img", new File(imgPath));
		if (!StringUtil.isEmpty(cardPath) && new File(cardPath).isFile()) {
			files.put("card", new File(cardPath));
		}
		return HttpUtils.post(BASE_URL + "addVisitor", params("userid", userid, "entCC", entCC,
				"entUserId", entUserId, "name", name, "sex", sex, "folk", folk, "birthday", birthday,
				"idNumber", idNumber, "mobile", mobile, "email", email, "company", company,
				"department", department, "jobTitle", jobTitle, "fax", fax, "im", im,
				"remark", remark, "liveTel", liveTel, "companyAddr", companyAddr), files,
				timeOutCallBack);
	}

	/**
	 * 获取访客详情
	 */
	public String GetDetalVisitorList(String userid, HttpUtils.TimeOutCallBack timeOutCallBack) {
		return HttpUtils.post(BASE_URL + "GetDetalVisitorList", params("userid", userid), null,
				timeOutCallBack);
	}

	/**
	 * 上传一条签到考勤记录：识别出的人员、终端编号和抓拍图片（抓拍图片未保存成功时只传记录）
	 */
	public String PostAttendance(String userid, String name, String cameraCode, String imgPath,
			HttpUtils.TimeOutCallBack timeOutCallBack) {
		Map<String, File> files = null;
		// imgPath must not be null. If no file exists there, the record is posted without a file
		// part.
		if (new File(imgPath).isFile()) {
			files = Collections.singletonMap("file", new File(imgPath));
		}
		return HttpUtils.post(BASE_URL + "PostAttendance", params("userid", userid, "name", name,
				"cameraCode", cameraCode), files, timeOutCallBack);
	}

	/**
	 * Arguments alternate key and value, so an odd count would index past the end. LinkedHashMap
	 * keeps fields in argument order, so params("a", "1", "b", null) yields a=1 and then b=null.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * 把<name>.jpg和<name>.data压缩成同目录下的<name>.zip，失败返回null
	 */
	private static File zipFace(String imgPath) {
		// Strips the extension at the last dot. For example, "/d/YmImg/7.jpg" gives the base
		// "/d/YmImg/7" and the zip "/d/YmImg/7.zip", holding entries "7.jpg" and "7.data".
		String base = imgPath.substring(0, imgPath.lastIndexOf("."));
		File zip = new File(base + ".zip");
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			try {
				for (String ext : new String[] { ".jpg", ".data" }) {
					File file = new File(base + ext);
					// Entries use bare file names, so the archive has no directory structure.
					zos.putNextEntry(new ZipEntry(file.getName()));
					zos.write(FileUtil.getBytesFromFile(file.getPath()));
					zos.closeEntry();
				}
			} finally {
				// Closing in finally also writes the zip's central directory before the file is
				// returned.
				zos.close();
			}
			return zip;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partially written archive so no truncated zip is left beside the image.
			zip.delete();
			return null;
		}
	}
}
