/*
 * Resets a user's password using a phone number and an SMS verification code. When the register
 * button is released, doChangePassword checks the inputs and fetches the enterprise list for that
 * phone number on a worker thread. With one enterprise it goes straight on; with several it shows
 * a picker, and the entsSelect listener continues from the user's choice. Both paths end in
 * newChangePassword, which posts an XML change request and reports the result on the UI thread.
 * The fields userid, password, verify, ents and chose_ent carry state from validation to the
 * request, so doChangePassword must run before entsSelect can fire.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.GroupApi;
import com.fenvatia.im.model.Enterprise.IMManager;

import java.util.List;

/**
 * 修改密码界面
 */
@SuppressLint("ClickableViewAccessibility")
public class EditPassWordActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_user ; //用户手机号
	private EditText et_password ;//密码
	private EditText et_verify ;//验证码

	private LoadingDialog dialog;
	private Button btnVerify;//获取验证码
	private Button btnRegister;//注册
	private LinearLayout backLayout;
	/**
	 * Both values are passed unchanged as the last two arguments of getVerifyNum when a code is
	 * requested.
	 */
	private String time = "10"; 
	private String length = "4"; 
	private String password;
	private List<Enterprise> ents;
	private String [] entsName;
	private String verify;
	private String userid;
	//选择企业
	final DialogInterface.OnClickListener entsSelect = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {

    		// Keeps the entId from the first '#' onward, '#' included; for example "a#7" gives
    		// "#7", which is appended to the phone number to form the account id.
    		chose_ent = ents.get(which).getEntId().substring((ents.get(which).getEntId().indexOf("#")));
    		// A new loading dialog is opened only if none is showing, because the previous one was
    		// dismissed before the picker appeared.
    		if (dialog == null || !dialog.isShowing()) {
    			dialog = new LoadingDialog(EditPassWordActivity.this,getResources().getString(R.string.login_activity_setting));
    			dialog.setCancelable(false);
    			dialog.show();
    		}
        	// The request blocks, so it runs on a worker thread; newChangePassword switches to the
        	// UI thread itself for its results.
        	new Thread(new Runnable() {
				@Override
				public void run() {
					newChangePassword(userid + chose_ent,password,"1",verify);
				}
			}).start();
        }
    };
	/**
	 * Holds the '#'-prefixed enterprise suffix. It is declared after entsSelect, but entsSelect
	 * reads it only at click time.
	 */
	private String chose_ent = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_psd);
		
		btnRegister = (Button) findViewById(R.id.btn_reg);
		// Calls doChangePassword on ACTION_UP and returns false, so the event is not consumed and
		// still reaches the button's normal handling.
		btnRegister.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doChangePassword();
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		backLayout = (LinearLayout)findViewById(R.id.reg_back_btn);
		backLayout.setOnClickListener(this);
		
	    et_user = (EditText) findViewById(R.id.et_user);
        et_password = (EditText) findViewById(R.id.et_password);

        // Restricts which characters the password field accepts.
        EditviewTools.getInstance().filterPasswordChars(et_password);
        et_verify = (EditText) findViewById(R.id.et_verify);
        btnVerify = (Button) findViewById(R.id.bt_verify);
        btnVerify.setOnClickListener(this);
	}
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the back button's background drawable when the activity is destroyed.
        backLayout.setBackground(null);
  
    }
	
    /**
     * 点击确认修改密码按钮
     */
    public void doChangePassword() {
    	// The inputs are copied into fields because the worker threads and entsSelect read them
    	// later.
    	userid = et_user.getText().toString();
		password = et_password.getText().toString();
		verify = et_verify.getText().toString();
		// Checks run in order and stop at the first failure with a single toast: empty phone,
		// invalid mobile number, empty code, empty password, then a length outside 6 to 12. For
		// example, 5 or 13 characters are rejected, while 6 and 12 are accepted.
		if(StringUtil.isEmpty(userid)){
			showToast(getString(R.string.reg_activity_account_null));
			return;
		}
		else if(!StringUtil.isMobile(userid)){
			showToast(getString(R.string.reg_activity_account_wrong1));
			return;
		}
		else if(StringUtil.isEmpty(verify)){
			showToast(getString(R.string.reg_activity_validatenum_null));
			return;
		}
		else if(StringUtil.isEmpty(password)){
			showToast(getString(R.string.reg_activity_password_wrong));
			return;
		}else if(password.length()<6||password.length()>12){
			showToast(getString(R.string.reg_activity_password_wrong));
			return;			
		}
		else{
			dialog = new LoadingDialog(EditPassWordActivity.this, getResources().getString(
					R.string.reg_activity_password_comfirm));
			dialog.show();
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					TimeCountUtil.getInstance().setStartTime();
					// Blocking lookup of the enterprises tied to this phone number, timed by
					// TimeCountUtil before and after.
					ents = IMManager.getImManager().getEnterpriseController().getEnterpriseList(userid);
					TimeCountUtil.getInstance().setEndTime();
					TimeCountUtil.printTime("登录界面<>openfire(login)==>获取企业列表");
					if (ents == null || ents.size() == 0) {
						EditPassWordActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
					    		if (dialog != null && dialog.isShowing()) {
					    			dialog.dismiss();
					    			dialog = null;
					    		}
					    		// One particular error code from the enterprise controller selects
					    		// the no-network message; any other empty result selects the
					    		// no-enterprise-account message.
					    		if (-1107 == IMManager.getImManager()
										.getEnterpriseController().getErrorCode()) {
									showToast(getString(R.string.main_activity_no_active_network));
					    		}else{
					    			showToast(getString(R.string.login_activity_no_ent_account));
					    		}
							}
						});
						return;
					}
					if (ents.size() == 1) {// 如果只有一个企业号则不选择企业号，直接修改密码
						chose_ent = ents.get(0).getEntId().substring((ents.get(0).getEntId().indexOf("#")));
						// Called directly on this worker thread, so the loading dialog stays up
						// until newChangePassword dismisses it.
						newChangePassword(userid + chose_ent,password,"1",verify);
					}else {
						// entsName mirrors ents by index, so the picker's position maps back to
						// ents.get(which).
						entsName = new String[ents.size()];
						for (int i = 0; i < ents.size(); i++) {
							entsName[i] = ents.get(i).getEntName();
						}
						EditPassWordActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The loading dialog is closed before the picker opens; entsSelect
								// opens a new one once a choice is made.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								new AlertDialog.Builder(EditPassWordActivity.this).setItems(entsName, entsSelect).create().show();
							}
						});

					}
				}
			}).start();
		}
	}

    
	/**
	 * 忘记密码,修改密码
	 */
	public void newChangePassword(final String entId,final String newPassword,final String isNeedValidate,final String validateNum) {
		// Builds the request from GroupApi.getVerify("ent.changePwd") plus four HTML-encoded
		// elements: entid, newpwd, isNeedValidateNum and validateNum. It runs on the caller's
		// thread, which in this class is always a worker thread, because sendXmlShortTime blocks.
		String url = "http://api.example:80/ymt/"
				+ "SrvXMLAPI";
		StringBuffer xmlStr = GroupApi.getVerify("ent.changePwd");
		xmlStr.append("<entid>").append(TextUtils.htmlEncode(entId)).append("</entid>");
		xmlStr.append("<newpwd>").append(TextUtils.htmlEncode(newPassword)).append("</newpwd>");
		xmlStr.append("<isNeedValidateNum>").append(TextUtils.htmlEncode(isNeedValidate)).append("</isNeedValidateNum>");
		xmlStr.append("<validateNum>").append(TextUtils.htmlEncode(validateNum)).append("</validateNum>");
		try {
			final String res = GroupApi.sendXmlShortTime(xmlStr.toString().getBytes(),url);
			// The loading dialog is dismissed from the calling thread as soon as a response
			// arrives, before the UI update is posted.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			Log.e("", "sb/=" + res);
			EditPassWordActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Success is found by a substring search for an OK status; the activity
					// finishes and then shows the success toast.
					if (res.contains("<status>OK</status>")) {
						EditPassWordActivity.this.finish();
						showToast(getString(R.string.dialog_change_pwd_success));
					} else {
						XMLFunctions.getXMLValue(res,"status");
						// Failure codes are matched as substrings of the raw response, and each
						// code picks its own message resource. An empty response gives the HTTP
						// error message; any other response shows no toast.
						if(res.contains("-999")||res.contains("-997")){
							showToast(getString(R.string.reg_activity_account_phone));
						}else if(res.contains("-998")){
							showToast(getString(R.string.reg_activity_validatenum_wrong));
						}else if(res.contains("-996")){
							showToast(getString(R.string.reg_activity_validatenum_more_three));
						}else if(StringUtil.isEmpty(res)){
							showToast(getString(R.string.err_http_error));
						}
					}

				}

			});
		} catch (Exception e) {

		}
	}
	
	/*点击验证码倒计时*/
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the verification countdown; TimeCut decrements it on its own thread and sets
	 * it back to 60 when done.
	 */
	private int TIME = 60;
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.bt_verify:
			// The phone number must be non-empty and a valid mobile number, and a network
			// connection must be available, before anything is sent.
			final String phoneNum = et_user.getText().toString();
			if (StringUtil.isEmpty(phoneNum)) {
				showToast(getString(R.string.reg_activity_account_null));
				return;
			}
			if (!StringUtil.isMobile(phoneNum)) {
				showToast(getString(R.string.reg_activity_account_errphone));
				return;
			}
			if (!inspectNet()) {
				showToast(getString(R.string.upgrade_No_network));
				return;
			}
			// The button is disabled before either thread starts, so further taps do nothing until
			// TimeCut re-enables it.
			btnVerify.setEnabled(false);
			  new Thread(new TimeCut()).start();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocking request for an SMS code with an empty timeout callback; an empty
					// result shows the HTTP error toast, and only an OK status counts as success.
					final String result = HttpRequesters.getInstance()
							.getVerifyNum(new HttpUtils.TimeOutCallBack() {
								@Override
								public void callBack() {
					
								}
							}, phoneNum, getResources().getString(R.string.login_verify_content), time, length);
	
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (StringUtil.isEmpty(result)) {
								showToast(getString(R.string.err_http_error));
							} else {
								if (result.contains("<status>OK</status>")) {
									showToast(getString(R.string.reg_activity_validatenum_success));
	
								} else {
									showToast(getString(R.string.reg_activity_get_validatenum_fail));
								}
							}
						}
					});
				}
			}).start();
			break;
		case R.id.btn_reg:
			doChangePassword();
			break;
		}
	}
	
	/**
	 * Counts TIME down once per second and posts each label to the UI thread through mHandler.
	 * Starting from 60, the first label shows 59 and the last shows 0. After the final sleep, the
	 * button is re-enabled with resend text.
	 */
	class TimeCut implements Runnable{
		@Override
		public void run() {
			 while (TIME > 0) {
				 TIME--;
				 final int left = TIME;
		            mHandler.post(new Runnable() {
		                public void run() {
		                    btnVerify.setText(left +" "+ getResources().getString(R.string.d_second));
		                    btnVerify.setBackgroundResource(R.drawable.d_register_send_again);
		                }
		            });
		            try {
		                Thread.sleep(1000);
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		        mHandler.post(new Runnable() {
		            public void run() {
		            	btnVerify.setEnabled(true);
		            	 btnVerify.setBackgroundResource(R.drawable.d_register_get_verify_code);
				         btnVerify.setText("重新发送");
		            }
		        });
		        // Resetting lets the next code request count down from 60 again.
		        TIME = 60;
		} 
	  }
}
