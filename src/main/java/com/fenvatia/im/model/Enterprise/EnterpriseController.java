/*
 * Gives the app one shared entry point for enterprise account calls, forwarding each to one
 * EnterpriseManager bound to a fixed service URL. For staff results, it derives the user id from
 * the enterprise id by cutting at the "#" separator. It also turns a server JSON array into
 * Attendance2 entries and saves a face crop from an NV21 camera frame as a JPEG file.
 */
package com.fenvatia.im.model.Enterprise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import com.arcsoft.facetracking.AFT_FSDKFace;
import com.fendetia.attendance.IMApplication;
import com.guo.android_extend.java.ExtByteArrayOutputStream;
import com.guo.android_extend.tools.ClassFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseController {

	/**
	 * Created on the first getInstance call and reused after that, so all callers share one
	 * entManager.
	 */
	private static EnterpriseController instance;
	
	public static final int ENT_EMAIL_NULL = -19;//	邮件为空
	
	public static final int ENT_MANAGER_NO_EXIST = -20;//	管理员不存在
	
	public static final int ENT_SEND_EMAIL_FAIL = -24;//	发送邮件失败
	
	public static final int ENT_NO_PERMISSIONS = -23;//	无权限
	
	public static final int ENT_ACCOUNT_ERR = -21;//	企业号和密码错误

	public static final int ENT_MORE_ACCOUNT = -22;//	含有多个邮箱企业不能操作
	
	public static final int ENT_NO_ENT_ACCOUNT = 1002;//	无企名称和密码
	
	

	/**
	 * These two statics are not final, so any code can reassign them; ENT_ID_BREAK_FLAG is the
	 * separator used to split enterprise ids in this class.
	 */
	public static int ENT_ID_MUST_BE_PHONE = 1001;

	public static  String ENT_ID_BREAK_FLAG = "#";

	EnterpriseManager entManager = new EnterpriseManager(
			"http://enterprise.example:80/service/SrvXMLAPI");

	public static EnterpriseController getInstance() {
		if (instance == null) {
			instance = new EnterpriseController();
		}
		return instance;
	}

	private EnterpriseController() {

	}
	
	public List<Enterprise> entFindPWD(String username){
		return entManager.entFindPWD(username);
	}

	public List<Enterprise> getEnterpriseList(String aipimId) {
		return entManager.getEnterpriseList(aipimId);
	}
	
	/**
	 * Forwards to the same entManager that served the other calls in this class.
	 */
	public int getErrorCode(){
		return entManager.getErrorCode();
	}
	
	public EnterpriseStaff getAipimInfoByENTCC(String entid, String entPWD, String ccId,String aipimId){
		return entManager.getAipimInfoByENTCC(entid, entPWD, ccId, aipimId);
	}
	
	public  int enterpriseReg(String entId, String entPwd, String name,
			String email, String mobile,String validateNum){
		return entManager.enterpriseReg(entId, entPwd, name, email, mobile, validateNum);
	}
	
	public EnterpriseStaff bindAipimLogin(String aipimId, String aipimPassWord){
		EnterpriseStaff staff = entManager.bindAipimLogin(aipimId, aipimPassWord);
		// Example: an entId of "13800000000#abc" sets the userId to "13800000000", the text before
		// the first "#". An id without "#" leaves the userId as the manager returned it.
		if(staff != null && staff.getEntId().contains(ENT_ID_BREAK_FLAG)){
			staff.setUserId(staff.getEntId().substring(0, staff.getEntId().indexOf(ENT_ID_BREAK_FLAG)));
		}
		return staff;
	}
	
	public EnterpriseStaff getMemberInfo(String entid, String entPwd){
		EnterpriseStaff staff = entManager.getMemberInfo(entid, entPwd);
		// The passed entid and entPwd are copied onto the result, replacing whatever the manager
		// put there; a null entid with a non-null result throws at contains.
		if(staff != null){
			staff.setEntId(entid);
			staff.setPassWord(entPwd);
			if(entid.contains(ENT_ID_BREAK_FLAG)){
				staff.setUserId(entid.substring(0, entid.indexOf(ENT_ID_BREAK_FLAG)));
			}
		}
		return staff;
	}

	public int genrateValidateNum(String phonenum) {
		return entManager.genrateValidateNum(phonenum);

	}
	
	public List<Attendance2> getAttendanceList(JSONArray jsonArr){
		List<Attendance2> list = new ArrayList<Attendance2>();
		// Each array element is read on its own; a missing key or an unconvertible value throws
		// JSONException, which is printed, and that element is skipped. The result can therefore
		// be shorter than the array, and an empty array gives an empty list.
		for(int i = 0 ; i < jsonArr.length() ; i ++){
			try{
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String image = jsonObj.getString("image");
				String camera_code = jsonObj.getString("camera_code");
				String user_id = jsonObj.getString("user_id");
				String name = jsonObj.getString("name");
				String position = jsonObj.getString("position");
				long add_time = jsonObj.getLong("add_time");
				String img_url = jsonObj.getString("img_url");
				Attendance2 att = new Attendance2();
				att.setAdd_time(add_time);
				att.setCamera_code(camera_code);
				att.setImage(image);
				att.setPosition(position);
				att.setUser_id(user_id);
				att.setName(name);
				// only the first of several comma-separated image urls is kept
				if(img_url.contains(",")){
					// Example: "a.jpg,b.jpg" keeps "a.jpg"; ",b.jpg" keeps "".
					att.setImageurl(img_url.split(",")[0]);
				}else{
					att.setImageurl(img_url);
				}
				
				list.add(att);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			
		}
		return list;
	}
	
	// crops the face area from an NV21 frame and saves it as a jpeg under peopleface/
	public void getDecodeYuvImage(byte[] data,int width,int height, String name, AFT_FSDKFace face){
        try {
        	// null strides make YuvImage work out the default NV21 row strides from the width.
        	YuvImage image = new YuvImage(data,ImageFormat.NV21, width,height , null);  
        	ExtByteArrayOutputStream ops =new ExtByteArrayOutputStream();  
        	// Only the face rectangle is compressed, at JPEG quality 80, so the rectangle must lie
        	// within width by height.
        	image.compressToJpeg(face.getRect(),80,ops); 
          // The JPEG bytes are decoded back into a Bitmap because saveImg1 takes a Bitmap; the
          // file is named from name under the application's Path plus /peopleface/.
          Bitmap bmp = BitmapFactory.decodeByteArray(ops.getByteArray(), 0, ops.getByteArray().length);  
		  ClassFileUtils.saveImg1(bmp, IMApplication.getInstance().Path+"/peopleface/"+name+".jpg");
        	ops.close();  
        } catch (IOException e) {  
        	// The failure is only printed and the method returns normally, so callers cannot tell
        	// whether the file was written.
        	e.printStackTrace();  
        }  
	}


}
