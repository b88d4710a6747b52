/*
 * Handles sign-in. A tap on the login button checks runtime permissions, activates the face engine
 * and calls doLogin. doLogin validates the phone number and the password or SMS code, then does
 * the network work on background threads. A numeric account is resolved to its enterprise list:
 * one enterprise logs in at once, and several open a picker whose listener resumes the same path.
 * Password login runs loginInThread, and code login runs loginVerify and then loginResult. Both
 * check the privilege list, persist account fields, broadcast a close action, open MainActivity2
 * and finish, sharing username, password, chose_ent, ents, entsName, loginmethod and the loading
 * dialog across threads.
 */
package com.fendetia.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.ErrorMsg;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.NetWorkUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;
import com.fenvatia.cc.idcard.view.ClearEditText;
import com.fenvatia.cc.idcard.view.EditTextDiloag;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.Enterprise.IMManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity; it handles its own button clicks through onClick, while the login button
 * uses a separate touch listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Loading dialog shared by the UI thread and the login workers; most paths dismiss it and
	 * reset it to null so the next step can create a fresh one.
	 */
	private LoadingDialog dialog = null;
	private ClearEditText et_user, et_password;
	/**
	 * chose_ent holds the part of an enterprise id from its first '#' onward; it is appended to
	 * the phone number to form the full account, and it is also tested with contains(username) to
	 * decide whether the privilege check runs.
	 */
	private String username, password, chose_ent = "";
	private String curUser;
	private LinearLayout backLayout;
	private Button btnLogin,mBtverify;
	/**
	 * Enterprises returned for the current phone number; the index that a picker passes as "which"
	 * selects from this list, so it must match entsName.
	 */
	private List<Enterprise> ents;
	/**
	 * Display names built in the same order as ents and used as the picker items.
	 */
	private String[] entsName;
	private boolean isFromSettingActivity;
	/**
	 * Dialog ids that onCreateDialog maps to the login picker and the password-recovery picker.
	 */
	private final int DIALOG_CHOSE_ENT = 1;
	private final int DIALOG_FINDPWD_CHOSE_ENT = 2;
	private LinearLayout ll_offline_msg;
	private Button mTvLogin; // 登录切换按钮
	// 默认状态0为密码登录，1为短信验证码登录
	private int loginmethod=0;
	/**
	 * The same validity value is sent when requesting a code and when verifying it with
	 * loginVerify.
	 */
	private String time = "10";//获取验证码有效时间
	private String length = "4";//获取验证码长度
	boolean isLoginSuccess = false;
	private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

	/**
	 * Login goes ahead only when every permission in this array is granted; otherwise the system
	 * request is shown and onRequestPermissionsResult resumes.
	 */
	private static final String[] NEEDED_PERMISSIONS = new String[]{
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btnLogin = (Button) findViewById(R.id.btn_login);
		// Login starts on ACTION_UP of a touch rather than on a click; returning false leaves the
		// event unconsumed, so the button's own touch handling still runs.
		btnLogin.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					// A tap that TimeCountUtil.isFastClick flags does nothing, so quick repeated
					// taps do not start parallel logins.
					if (!TimeCountUtil.isFastClick()) {
						if (!checkPermissions(NEEDED_PERMISSIONS)) {
							// Login is not started here; it restarts from
							// onRequestPermissionsResult once the user grants everything.
							ActivityCompat.requestPermissions(LoginActivity.this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
						} else {
							// Activation runs asynchronously, so doLogin does not wait for the
							// engine result.
							activeEngine(null);
							doLogin();
						}

					}
					break;
				}
				return false;
			}
		});

		findViewById(R.id.btn_reg).setOnClickListener(this);

		findViewById(R.id.rl_find_pwd).setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);
		et_user = (ClearEditText) findViewById(R.id.et_user);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		// The same filter is applied again when the field switches back from SMS-code mode to
		// password mode.
		EditviewTools.getInstance().filterPasswordChars(et_password);

		// Prefills the form from preferences, which successful logins write and the failure paths
		// clear, so after a failed attempt the password field is usually empty.
		String str_user = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_USERNAME, "LoginActivity");
		String str_password = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD, "LoginActivity");
		if (!StringUtil.isEmpty(str_user)) {
			et_user.setText(str_user);
		}
		if (!StringUtil.isEmpty(str_password)) {
			et_password.setText(str_password);
		}
		// When true, the back button opens WelComeActivity before finishing instead of only
		// finishing.
		isFromSettingActivity = getIntent().getBooleanExtra("isFromSettingActivity", false);
		mTvLogin=(Button) findViewById(R.id.tv_login);
		mTvLogin.setOnClickListener(this);
		mBtverify = (Button) findViewById(R.id.bt_verify);
		mBtverify.setOnClickListener(this);
		ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
	}

	/**
	 * Runs on a worker thread. It fetches the member for username plus enterprise suffix, stores
	 * the member's fields and checks the privilege unless the suffix already contains the
	 * username. It then calls the login endpoint and, on code "0", opens the main screen. Any
	 * exception falls to the final catch, which logs out IM and wipes all stored account fields.
	 */
	private void loginInThread(final String username, final String chose_ent,
							   final String password) {
		try {
			FenvatiaLog.d("username","0<>"+username+"<>"+chose_ent);
			// Clears stored privileges before any lookup, so a failed attempt does not leave the
			// previous user's privileges behind.
			SharedPreferenceUtil.saveStringValue(LoginActivity.this,"my_privileges", "", "LoginActivity");
			/**
			 * 获取用户信息
			 */
			final EnterpriseStaff staff = EnterpriseController.getInstance().getMemberInfo(username+chose_ent,password);
			// A null member means the lookup failed; the toast text comes from the controller's
			// last error code.
			if(staff == null){
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								LoginActivity.this,
								ErrorMsg.getErrMsg(EnterpriseController.getInstance().getErrorCode()),
								Toast.LENGTH_SHORT)
								.show();
						isLoginSuccess = false;
					}
				});
			}else{
				// These values are written before the privilege check; the no-privilege branch
				// below blanks them again, except the user name.
				IMApplication.mySelf = staff;
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_NICKNAME, staff.getNickName(),"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, staff.getAipimId(),"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, staff.getAipimPwd(),"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, staff.getEntId(),"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_MEMBERID, staff.getEntMemberId(),"LoginActivity");
				// The stored user name is replaced only when the member has a non-empty user id,
				// so the typed phone number stays otherwise.
				if(staff.getUserId() != null && !"".equals(staff.getUserId())){
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_USERNAME, staff.getUserId(),"LoginActivity");
				}
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD, staff.getPassWord(),"LoginActivity");
				SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_SUBORDINATENUM, String.valueOf(staff.getSubordinatenum()),"LoginActivity");
				boolean isCCYunmainUser = false;
				/**
				 * 通过私有接口获取权限，判断是否有登录权限
				 */
				if(!chose_ent.contains(username)){
					// Reads back the IM credentials saved just above and uses them for the
					// privilege request.
					String aipimid = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "LoginActivity");
					String aipimpwd = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "LoginActivity");
					final String result = HttpRequesters
							.getInstance()
							.PostPrivilegelogin(
									new HttpUtils.TimeOutCallBack() {

										@Override
										public void callBack() {
										}
									}, aipimid, aipimpwd);
					// The return ends only this UI Runnable; the worker still parses result below,
					// and an empty string makes the JSONObject constructor throw, which reaches
					// the outer catch and its general login error.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (StringUtil.isEmpty(result)) {
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(
												R.string.err_http_error),
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					});
					Log.e("", "result/=" + result);
					JSONObject jsonObject = new JSONObject(result);
					// Access requires code "0" and some entry whose privilegeId is "20". For
					// example,
					// {"code":"0","myPrivileges":[{"privilegeId":"5"},{"privilegeId":"20"}]} stops
					// at the second entry with the flag set.
					if ("0".equals(jsonObject.optString("code"))) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("myPrivileges");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								if ("20".equals(obj.optString("privilegeId"))) {
									isCCYunmainUser = true;
									break;
								}
							}
						}
					}
				}else{
					// A suffix that contains the typed username skips the privilege request and
					// counts as authorized.
					isCCYunmainUser = true;
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				/**
				 * 是否有登录权限
				 */
				if(!isCCYunmainUser){
					// Without the privilege, the global member and the stored fields are blanked,
					// but a non-empty user id is still saved as the user name.
					IMApplication.mySelf = null;
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_NICKNAME, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_MEMBERID, "","LoginActivity");
					if(staff.getUserId() != null && !"".equals(staff.getUserId())){
						SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_USERNAME, staff.getUserId(),"LoginActivity");
					}
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_SUBORDINATENUM, "","LoginActivity");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(LoginActivity.this,
									getString(R.string.err_no_authority),
									Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				/**
				 * 登录认证接口登录
				 */
				final String result = HttpRequesters.getInstance().Postlogin(new HttpUtils.TimeOutCallBack() {
					@Override
					public void callBack() {
					}
				}, username+chose_ent, password);
				// The login result is handled on the UI thread because it starts activities and
				// shows toasts.
				Log.e("", "result/=" + result);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (StringUtil.isEmpty(result)) {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject jobj = new JSONObject(result);
							String code = jobj.getString("code");
							if ("0".equals(code)) {
								// On success the order is: set RESULT_OK, send the close
								// broadcast, start MainActivity2 with TAG_FROM_LOGIN, initialise
								// the face data for the stored enterprise id, then finish.
								setResult(RESULT_OK);
								Intent intent = new Intent();
								intent.setAction("com.fenvatia.cc.CLOSE");
								sendBroadcast(intent);
								Intent mainIntent = new Intent();
								mainIntent.setClass(LoginActivity.this, MainActivity2.class);
								mainIntent.putExtra("TAG_FROM_LOGIN",1);
								startActivity(mainIntent);
								// The enterprise id was saved from the member earlier in this
								// method.
								String entId = SharedPreferenceUtil.getStringValue(LoginActivity.this,SharedPreferenceUtil.KEY_ENTID, "");
								initFaceDB(entId);
								finish();
								TimeCountUtil.getInstance().setEndTime();
								TimeCountUtil.getInstance().printTime("登录界面成功跳转出去");
							} else{
								// On a non-zero code the server's msg is shown and the saved
								// password is cleared, so the form will not prefill it next time.
								String msg = jobj.getString("msg");
								Toast.makeText(LoginActivity.this, msg,Toast.LENGTH_SHORT).show();
										SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD,"", "LoginActivity");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			// Any exception, including a parse of an empty or malformed response, logs out of IM
			// and clears every stored account field, including the user name and enterprise
			// account.
			e.printStackTrace();
			IMManager.getImManager().loginOut();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_NICKNAME, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_MEMBERID, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_USERNAME, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_SUBORDINATENUM, "","LoginActivity");
					SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_ACCOUNT, "","LoginActivity");
					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.login_activity_login_err),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Validates in this order: active network, non-empty username, mobile format, then a non-empty
	 * password or code. After that it hides the keyboard, shows a non-cancelable loading dialog
	 * and moves the lookup to a new thread. Each failed check shows a toast and returns before any
	 * dialog appears.
	 */
	private void doLogin() {
		if (!NetWorkUtil.isNetworkConnectionActive(LoginActivity.this)) {
			Toast.makeText(
					LoginActivity.this,
					getResources().getString(
							R.string.login_activity_no_network),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			username = et_user.getText().toString();
			// The password field holds either the password or the SMS code, depending on
			// loginmethod.
			password = et_password.getText().toString();
			if (username == null || username.equals("")) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.login_activity_no_username),
						Toast.LENGTH_SHORT).show();
				return;
			}else if(!StringUtil.isMobile(username)){
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.reg_activity_account_wrong1),
						Toast.LENGTH_SHORT).show();
				return ;
			}
			// Both modes check the same field for emptiness; only the prompt text differs.
			if(loginmethod==0){
//				密码登录
				if (password == null || password.equals("")) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.login_activity_no_password),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
//				短信验证码登录
				if (password == null || password.equals("")) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.login_activity_no_code),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

		}
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		dialog = new LoadingDialog(this,
				getResources().getString(R.string.login_activity_logining));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A non-numeric username goes through bindAipimLogin, and only its failure is
				// handled here. A numeric username is resolved to its enterprise list.
				if (!StringUtil.isNumeric(username)) {
					TimeCountUtil.getInstance().setStartTime();
					EnterpriseStaff staff = EnterpriseController.getInstance().bindAipimLogin(username, password);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>获取企业列表");
					if (staff == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								Toast.makeText(
										LoginActivity.this,
										ErrorMsg.getErrMsg(EnterpriseController.getInstance().getErrorCode()),
										Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} else {
					TimeCountUtil.getInstance().setStartTime();
					ents = IMManager.getImManager().getEnterpriseController().getEnterpriseList(username);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>获取企业列表");
					// A null or empty list ends the attempt; controller error code -1107 selects
					// the no-network message, and any other code selects the no-account message.
					if (ents == null || ents.size() == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								if (-1107 == IMManager.getImManager().getEnterpriseController().getErrorCode()) {
									Toast.makeText(LoginActivity.this, getString(R.string.main_activity_no_active_network), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(LoginActivity.this, getString(R.string.login_activity_no_ent_account), Toast.LENGTH_SHORT).show();
								}

							}
						});
					}else if(ents.size()==1){
						// Each enterprise id must contain '#'. For example, "abc#123" gives the
						// suffix "#123", while an id without '#' makes indexOf return -1 and
						// substring throw.
						chose_ent = ents.get(0).getEntId().substring(ents.get(0).getEntId().indexOf("#"));
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Password mode uses the member lookup flow. Code mode verifies
								// the code against the suffixed account with the shared validity
								// value.
								if(loginmethod==0){
									loginInThread(username, chose_ent, password);
								}else{
									String result = HttpRequesters.getInstance().loginVerify(new HttpUtils.TimeOutCallBack() {
										@Override
										public void callBack() {

										}
									},username+chose_ent, password, time);
									// An empty verification response stops here with the HTTP
									// error toast and dismisses the dialog; nothing is stored.
									if(StringUtil.isEmpty(result)){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (dialog != null && dialog.isShowing()) {
													dialog.dismiss();
													dialog = null;
												}
												Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
											}
										});
										return;
									}
									// loginResult therefore runs on this worker thread and posts
									// its toasts itself.
									loginResult(result,username);
								}

							}
						}).start();
					}
					else {
						// Several enterprises: names are built in list order, so the picker
						// position maps directly back into ents.
						entsName = new String[ents.size()];
						for (int i = 0; i < ents.size(); i++) {
							entsName[i] = ents.get(i).getEntName();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The loading dialog is dismissed before the picker appears;
								// entsSelect creates a new one when a choice is made.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
										.setItems(entsName, entsSelect).create();
								dialog.show();
							}
						});

					}
				}

			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that is still showing, so it is not left attached to a
		// finished activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reg:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.rl_find_pwd:
				startActivity(new Intent(this, EditPassWordActivity.class));
				break;
			case R.id.chatting_back_btn:
				// Back from settings goes to WelComeActivity first, while a normal back only
				// closes this screen.
				if (isFromSettingActivity) {
					startActivity(new Intent(this, WelComeActivity.class));
					finish();
				} else {
					finish();
				}
				break;
			case R.id.bt_verify:
				// Requesting a code needs a non-empty, mobile-format number and a network, checked
				// in that order.
				final String phoneNum =  et_user.getText().toString();
				if(StringUtil.isEmpty(phoneNum)){
					Toast.makeText(this, getResources().getString(R.string.reg_activity_account_null), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtil.isMobile(phoneNum)){
					Toast.makeText(this, getResources().getString(R.string.reg_activity_account_errphone), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!inspectNet()) {
					Toast.makeText(this, getResources().getString(R.string.upgrade_No_network),Toast.LENGTH_SHORT).show();
					return;
				}
				// The button stays disabled until TimeCut finishes its countdown, even if the
				// request fails.
				mBtverify.setEnabled(false);
				new Thread(new TimeCut()).start();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Sends the phone number, the message text from resources, the validity
						// value and the code length.
						final String result = HttpRequesters.getInstance().getVerifyNum(new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
							}
						}, phoneNum, getResources().getString(
								R.string.login_verify_content), time,length);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (StringUtil.isEmpty(result)) {
									Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
									return;
								}
								// Success is detected by the literal substring
								// "<status>OK</status>" in the response; any other non-empty reply
								// counts as failure.
								if(result.contains("<status>OK</status>")){
									Toast.makeText(LoginActivity.this, getResources().getString(R.string.reg_activity_validatenum_success), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(LoginActivity.this, getResources().getString(R.string.reg_activity_get_validatenum_fail),Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
				break;
			case R.id.tv_login:
				//清空输入框数据
				et_password.setText("");
				if(loginmethod==0){
					loginmethod=1;
					// Code mode accepts digits only and shows the text unmasked.
					DigitsKeyListener numberOnlyListener = DigitsKeyListener.getInstance("0123456789");
					et_password.setKeyListener(numberOnlyListener);
					//显示验证
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
//					短息登录
					mTvLogin.setText(getResources().getString(R.string.login_activity_psd));
					et_password.setHint(getResources().getString(R.string.login_inport_code_hint));
					mBtverify.setVisibility(View.VISIBLE);
				}else if(loginmethod==1){
					loginmethod=0;
//					设置文本为密码 显示点
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					EditviewTools.getInstance().filterPasswordChars(et_password);
					mTvLogin.setText(getResources().getString(R.string.login_activity_code));
					et_password.setHint(getResources().getString(R.string.login_activity_password_hint));
					mBtverify.setVisibility(View.GONE);
				}

				break;
		}
	}

	/**
	 * Asks for an account, prefilled with the typed username. A non-numeric value shows the
	 * account error, and a numeric one goes to findPWDOnThread.
	 */
	private void showFindPWDDialog() {
		curUser = et_user.getText().toString();
		EditTextDiloag dialog = new EditTextDiloag(
				this,
				getResources().getString(
						R.string.login_activity_input_account), curUser,
				new EditTextDiloag.EditTextDialogListener() {
					@Override
					public void onConfirm(String account) {
						curUser = account;
						if(!StringUtil.isNumeric(account)){
							Toast.makeText(LoginActivity.this, ErrorMsg.getErrMsg(EnterpriseController.ENT_ACCOUNT_ERR), Toast.LENGTH_SHORT).show();
							return;
						}
						findPWDOnThread(curUser);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both pickers read entsName, so it must be built before showDialog uses either id.
		switch (id) {
			case DIALOG_CHOSE_ENT:
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setItems(entsName, entsSelect).create();
				return dialog;
			case DIALOG_FINDPWD_CHOSE_ENT:
				AlertDialog findpwdDialog = new AlertDialog.Builder(this)
						.setItems(entsName, entsSelectFindPWD).create();
				return findpwdDialog;
			default:
				return null;
		}
	}

	/**
	 * Picker listener for login. It derives chose_ent from the chosen enterprise and ensures a
	 * loading dialog is visible. It then repeats the single-enterprise branch on a new thread:
	 * loginInThread in password mode, or loginVerify followed by loginResult in code mode.
	 */
	final DialogInterface.OnClickListener entsSelect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			chose_ent = ents
					.get(which)
					.getEntId()
					.substring(
							ents.get(which).getEntId().indexOf("#"));
			// The dialog was dismissed and set to null before the picker opened, so normally a new
			// one is created here.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new LoadingDialog(
						LoginActivity.this,
						getResources().getString(
								R.string.login_activity_logining));
				dialog.setCancelable(false);
				dialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(loginmethod==0){
						loginInThread(username, chose_ent, password);
					}else{
						String result = HttpRequesters.getInstance().loginVerify(new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {

							}
						},username+chose_ent, password, time);
						if(StringUtil.isEmpty(result)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_http_error),Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						loginResult(result,username);
					}

				}
			}).start();
		}
	};

	/**
	 * Recovery picker; the chosen enterprise suffix is appended to curUser and the recovery
	 * request runs again for that full account.
	 */
	final DialogInterface.OnClickListener entsSelectFindPWD = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			chose_ent = ents
					.get(which)
					.getEntId()
					.substring(
							ents.get(which).getEntId().indexOf("#"));
			findPWDOnThread(curUser + chose_ent);
		}
	};

	/**
	 * Runs the recovery lookup on a worker thread and reacts on the UI thread by error code. Code
	 * 1 with exactly one result shows that result's email. ENT_MORE_ACCOUNT rebuilds ents and
	 * entsName and opens the recovery picker. Any other code shows its message.
	 */
	private void findPWDOnThread(final String userid) {
		dialog = new LoadingDialog(this, getResources().getString(R.string.login_activity_setting));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Enterprise> temp = EnterpriseController.getInstance().entFindPWD(userid);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						if (EnterpriseController.getInstance().getErrorCode() == 1) {
							// Code 1 with zero or several results shows nothing.
							if (temp.size() == 1) {
								Toast.makeText(
										LoginActivity.this,
										String.format(
												getString(R.string.login_activity_find_pwd_success),
												temp.get(0).getEmail()),
										Toast.LENGTH_SHORT).show();
							}
						} else if (EnterpriseController.getInstance().getErrorCode() == EnterpriseController.ENT_MORE_ACCOUNT) {
							// Replaces ents with the recovery results so that the picker's index
							// refers to this list and not to an earlier login lookup.
							ents = new ArrayList<Enterprise>();
							ents.addAll(temp);
							entsName = new String[ents.size()];
							for (int i = 0; i < ents.size(); i++) {
								entsName[i] = ents.get(i).getEntName();
							}
							AlertDialog dialog = new AlertDialog.Builder(
									LoginActivity.this).setItems(entsName,
									entsSelectFindPWD).create();
							dialog.show();
						} else {
							Toast.makeText(
									LoginActivity.this,
									ErrorMsg.getErrMsg(EnterpriseController
											.getInstance().getErrorCode()),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Handles an XML verification response on the worker thread that called it. It extracts the
	 * root element and requires "<status>OK</status>". It then checks the privilege using the IM
	 * id and password from that XML, stores the account fields and opens the main screen. A non-OK
	 * status maps known codes to toasts and clears the saved password.
	 */
	private void loginResult(final String xmlData, String name) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		final String result = XMLFunctions.getXMLValue(xmlData, "root");
		if(result.contains("<status>OK</status>")){
			boolean isCCYunmainUser = false;
			/**
			 * 通过私有接口获取权限，判断是否有登录权限
			 */
			if(!chose_ent.contains(username)) {
				// Unlike loginInThread, the privilege request uses the credentials taken from this
				// response rather than stored preferences.
				final String response_login = HttpRequesters.getInstance().PostPrivilegelogin(new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
							}
						}, XMLFunctions.getXMLValue(result, "aipimid"),
						XMLFunctions.getXMLValue(result, "aipimpwd"));
				// An empty privilege response shows an HTTP error and returns before anything is
				// stored.
				if (StringUtil.isEmpty(response_login)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// A JSON parse error leaves the flag false, so the user gets the no-authority
				// message.
				try {
					JSONObject jsonObject = new JSONObject(response_login);
					if ("0".equals(jsonObject.optString("code"))) {
						JSONArray jsonArray = jsonObject.getJSONArray("myPrivileges");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								if ("20".equals(obj.optString("privilegeId"))) {
									isCCYunmainUser = true;
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				isCCYunmainUser = true;
			}
			if(!isCCYunmainUser){
				IMApplication.mySelf = null;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(LoginActivity.this,
								getString(R.string.err_no_authority),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}

			// Nothing is persisted until the privilege check passes. The enterprise id comes from
			// the "username" element, and the stored user name is the name argument, which is the
			// typed phone number.
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENT_NICKNAME,XMLFunctions.getXMLValue(result, "name"),"LoginActivity");
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT,XMLFunctions.getXMLValue(result, "aipimid"),"LoginActivity");
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD,XMLFunctions.getXMLValue(result, "aipimpwd"),"LoginActivity");
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID,XMLFunctions.getXMLValue(result, "username"),"LoginActivity");
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_USERNAME,name,"LoginActivity");
			SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD,XMLFunctions.getXMLValue(result, "password"),"LoginActivity");
			setResult(RESULT_OK);
			Intent intent = new Intent();
			intent.setAction("com.fenvatia.cc.CLOSE");
			sendBroadcast(intent);
			Intent mainIntent = new Intent();
			mainIntent.setClass(LoginActivity.this, MainActivity2.class);
			mainIntent.putExtra("TAG_FROM_LOGIN",1);
			startActivity(mainIntent);
			// Read back from the value saved just above, so it equals the XML "username" element.
			String entId = SharedPreferenceUtil.getStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_ENTID, "");
			initFaceDB(entId);
			finish();
			TimeCountUtil.getInstance().setEndTime();
			TimeCountUtil.getInstance().printTime("登录界面成功跳转出去");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this,
							getResources().getString(R.string.login_activity_login_success),
							Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Codes -999 and -997 share one message, -998 and -996 each have their own,
					// and any other failure shows no toast; the saved password is cleared in every
					// case.
					if(result.contains("-999")|| result.contains("-997")){
						Toast.makeText(LoginActivity.this,R.string.reg_activity_account_phone,Toast.LENGTH_SHORT).show();
					}else if(result.contains("-998")){
						Toast.makeText(LoginActivity.this,R.string.reg_activity_validatenum_wrong,Toast.LENGTH_SHORT).show();
					}else if(result.contains("-996")){
						Toast.makeText(LoginActivity.this,R.string.reg_activity_validatenum_more_three,Toast.LENGTH_SHORT).show();
					}
					    SharedPreferenceUtil.saveStringValue(LoginActivity.this, SharedPreferenceUtil.KEY_PASSWORD,"", "LoginActivity");
				}
			});
		}


	}


	/**
	 * Runnable that dismisses the loading dialog, opens MainActivity2 with TAG_FROM_LOGIN and
	 * finishes with a slide transition.
	 */
	class LoadingHandler implements Runnable {

		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			setResult(RESULT_OK);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity2.class);
			intent.putExtra("TAG_FROM_LOGIN",1);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	/**
	 * Scans at most 300 running services and returns true on the first exact match of the full
	 * class name; an empty list returns false.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(300);
		if (lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).service.getClassName().equals(serviceName) == true) {
					isRunning = true;
					break;
				}
			}
		}
		return isRunning;
	}

	@Override
	public void onBackPressed() {
		// Unlike the on-screen back button, the system back key only finishes, even when opened
		// from settings.
		finish();
	}

	private void startService() {
	}

	private void updateMycard() {
	}

	// 监听网络变化
	@Override
	public void onNetChange(int netState) {
		super.onNetChange(netState);
		// The offline banner is visible only for NETWORK_NONE and hidden for every other state.
		if(netState == NetUtil.NETWORK_NONE){
			ll_offline_msg.setVisibility(View.VISIBLE);
		}else{
			ll_offline_msg.setVisibility(View.GONE);
		}
	}


	/**
	 * 执行激活操作
	 * @param view
	 */
	public void activeEngine(final View view) {
		// An optional view is made unclickable while activation runs and is clickable again once a
		// result arrives; login passes null.
		if(view != null){
			view.setClickable(false);
		}
		// Activation runs on the io scheduler and the result is delivered on the main thread, so
		// the toasts here run on the UI thread.
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
				FaceEngine faceEngine = new FaceEngine();
				// Each call builds a new engine and activates it with the app id and key held in
				// FaceDB.
				int activeCode = faceEngine.active(LoginActivity.this, FaceDB.appid, FaceDB.ft_key);
				emitter.onNext(activeCode);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Integer>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Integer activeCode) {
						// 0 为激活成功，90114 为已激活
						if (activeCode == ErrorInfo.MOK) {
							showToast(getString(R.string.active_success));
						} else if (activeCode != 90114) {
							showToast(getString(R.string.active_failed, activeCode));
						}
						// The view is restored only in onNext, which runs after either a success
						// or a failure code.
						if(view != null){
							view.setClickable(true);
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * 检查能否得到需要的权限
	 *
	 * @param neededPermissions 必要的权限
	 * @return 是否得到需要的权限
	 */
	@Override
	public boolean checkPermissions(String[] neededPermissions) {
		// A null or empty array counts as granted. Otherwise each permission is checked with &=,
		// without stopping early, so a single denial returns false.
		if (neededPermissions == null || neededPermissions.length == 0) {
			return true;
		}
		boolean allGranted = true;
		for (String neededPermission : neededPermissions) {
			allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
		}
		return allGranted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this activity's request code is handled; if any permission is denied, nothing
		// happens and the user must tap login again.
		if (requestCode == ACTION_REQUEST_PERMISSIONS) {
			boolean isAllGranted = true;
			for (int grantResult : grantResults) {
				isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
			}
			if (isAllGranted) {
				activeEngine(null);
				doLogin();
			}
		}
	}

	public static boolean isPlayingSound = false;
	public static boolean isPlayingLongSound = false;
	static boolean isPlayingThreadRun = false;

	/**
	 * Counts the resend delay down one second at a time. Each step posts the remaining seconds to
	 * the button; with TIME at 60, the first label shows 59. At zero it re-enables the button with
	 * the resend text and resets TIME to 60 for the next request.
	 */
	class TimeCut implements Runnable {

		@Override
		public void run() {
			while (TIME > 0) {
				TIME--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBtverify.setText(TIME + " " + getResources().getString(R.string.d_second));
						mBtverify.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtverify.setEnabled(true);
					mBtverify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					mBtverify.setText("重新发送");
				}
			});
			TIME = 60;
		}
	}

	/**
	 * Created during field initialisation, which for an activity happens on the main thread, so
	 * the runnables TimeCut posts update the button on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Remaining countdown seconds; it is written by the TimeCut thread and read by the runnables
	 * that thread posts.
	 */
	private int TIME = 60;
}
