/*
 * Runs a phone-number account registration screen. The "get code" button checks the number,
 * disables itself, starts the TimeCut countdown thread and requests a verification code over HTTP
 * on another thread. The register button checks the form and calls the enterprise registration on
 * a background thread. It then maps the returned code to a toast on the UI thread. On success it
 * saves the credentials and opens LoginActivity.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.ErrorMsg;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.IMManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint warning raised because the register button gets a touch listener that never
 * calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private Button btnRegister;
	/** 用户输入的帐号、验证码、密码、昵称 */
	private EditText et_user, et_verify, et_password, et_username;
	/** 返回,获取验证码按钮 */
	private LinearLayout backLayout;
	private Button btnVerify;
	/**
	 * Passed as strings, unchanged, as the last two arguments of getVerifyNum.
	 */
	private String time = "10";
	private String length = "4";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		btnRegister = (Button) findViewById(R.id.btn_reg);
		// Registration fires once per touch, on ACTION_UP. Returning false leaves the event
		// unconsumed, so the button's own touch handling, such as its pressed state, still runs.
		btnRegister.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doRegist();
					break;
				default:
					break;
				}
				return false;
			}
		});
		backLayout = (LinearLayout) findViewById(R.id.reg_back_btn);
		backLayout.setOnClickListener(this);
		
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		EditviewTools.getInstance().filterPasswordChars(et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btnVerify = (Button)findViewById(R.id.bt_verify);
		btnVerify.setOnClickListener(this);
		
		// 设置用户名的输入长度及输入格式
		et_username.setFilters(new InputFilter[] { inputFilter,
				new InputFilter.LengthFilter(12) });
	}
	
	/**
	 * Checks the whole inserted text, not just the typed character. If any character is outside
	 * letters, digits, underscore and the CJK range U+4E00 to U+9FA5, the insertion is rejected.
	 * For example, pasting "ab-c" matches the "-", so "" is returned and nothing is inserted.
	 * Returning null keeps the text as typed.
	 */
	InputFilter inputFilter = new InputFilter() {
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher matcher = pattern.matcher(source);
			if (!matcher.find()) {
				return null;
			} else {
				Toast.makeText(RegisterActivity.this, "只能输入汉字,英文,数字",
						Toast.LENGTH_SHORT).show();
				return "";
			}
		}
	};
	
	/**
	 * Checks run in a fixed order: nickname, then account (empty, then mobile format), then
	 * verification code, then password length. The first failure shows its toast and returns, so
	 * only one problem is reported per tap.
	 */
	public void doRegist() {
		final String userid = et_user.getText().toString();
		final String password = et_password.getText().toString();
		final String username = et_username.getText().toString();
		final String verify = et_verify.getText().toString();

		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_username_wrong),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (StringUtil.isEmpty(userid)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_account_null),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtil.isMobile(userid)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_account_wrong1),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtil.isEmpty(verify)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_validatenum_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The bounds are inclusive. A 5-character password is rejected and a 12-character one
		// passes. An empty password has length 0 and fails here.
		if (password.length() < 6 || password.length() > 12) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_password_wrong),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both the result path and the exception path dismiss the dialog on the UI thread.
		final LoadingDialog dialog = new LoadingDialog(this,
				getResources().getString(R.string.login_activity_setting));
		dialog.show();
		// The registration call blocks, so it runs off the main thread. Only the toasts and
		// navigation are posted back with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final int reg = IMManager.getImManager().getEnterpriseController()
							.enterpriseReg(userid, password, username, "", userid, verify);
					Log.e("", "reg//=" + reg);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// 1 means success. 0 shows a generic failure. 2 means the account
							// exists and 3 means disallowed characters. -997 and -999 share the
							// phone message, and -998 means a wrong verification code. Any other
							// code is turned into text by ErrorMsg.
							switch (reg) {
							case 0:
								Toast.makeText(RegisterActivity.this, 
										getResources().getString(R.string.reg_activity_reg_fail),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Toast.makeText(RegisterActivity.this, 
										getResources().getString(R.string.reg_activity_reg_success),
										Toast.LENGTH_SHORT).show();
								// The phone number is stored as the username, and the account key
								// is cleared to an empty string.
								SharedPreferenceUtil.saveStringValue(RegisterActivity.this, SharedPreferenceUtil.KEY_USERNAME, userid, "RegisterActivity");
								SharedPreferenceUtil.saveStringValue(RegisterActivity.this, SharedPreferenceUtil.KEY_PASSWORD, password, "RegisterActivity");
								SharedPreferenceUtil.saveStringValue(RegisterActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "", "RegisterActivity");

								// Set before finish() so an activity that started this one for a
								// result receives RESULT_OK.
								setResult(RESULT_OK);
								Intent intent = new Intent();
								intent.setClass(RegisterActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
								break;
							case 2:
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.reg_activity_account_exist),
										Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.reg_activity_account_contain_limitchar),
										Toast.LENGTH_SHORT).show();
								break;
							case -997:
							case -999:
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.reg_activity_account_phone),
										Toast.LENGTH_SHORT).show();
								break;
							case -998:
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.reg_activity_validatenum_wrong),
										Toast.LENGTH_SHORT).show();
								break;

							default:
								Toast.makeText(RegisterActivity.this, ErrorMsg.getErrMsg(reg), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Any exception from the registration call ends in the same generic failure
					// toast as code 0.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(RegisterActivity.this,
									getResources().getString(R.string.reg_activity_reg_fail),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.btn_reg:
			doRegist();
			break;
		case R.id.bt_verify:
			final String phoneNum = et_user.getText().toString();
			if (StringUtil.isEmpty(phoneNum)) {
				showToast(getString(R.string.reg_activity_account_null));
				return;
			} else if (!StringUtil.isMobile(phoneNum)) {
				showToast(getString(R.string.reg_activity_account_errphone));
				return;
			}

			// All checks return before the button is disabled, so a rejected request leaves it
			// usable at once.
			if (!inspectNet()) {
				showToast(getString(R.string.upgrade_No_network));
				return;
			}

			// Disabled before the countdown starts, which stops more taps from starting a second
			// countdown or request. TimeCut enables it again when the countdown ends.
			btnVerify.setEnabled(false);
			new Thread(new TimeCut()).start();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Blocks on the HTTP request. The timeout callback is empty, so a timeout is
					// seen only through the returned string.
					final String result = HttpRequesters.getInstance()
							.getVerifyNum(new HttpUtils.TimeOutCallBack() {
								public void callBack() {

								}
							}, phoneNum, getResources().getString(R.string.login_verify_content),
									time, length);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (StringUtil.isEmpty(result)) {
								showToast(getString(R.string.err_http_error));
								return;
							}

							// Success is decided only by whether the raw response contains this
							// literal tag. Any other non-empty response counts as failure.
							if (result.contains("<status>OK</status>")) {
								showToast(getString(R.string.reg_activity_validatenum_success));
							} else {
								showToast(getString(R.string.reg_activity_get_validatenum_fail));
							}
						}
					});

				}
			}).start();
			break;
		}
	}

	/**
	 * Seconds left in the resend countdown. TimeCut's thread changes it, and the runnables it
	 * posts to the main thread read it.
	 */
	private int TIME = 60;
	/**
	 * Created while the activity is being built on the main thread, so it is bound to the main
	 * looper and posted runnables can touch views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 一分钟计时
	 * 
	 */
	class TimeCut implements Runnable {

		@Override
		public void run() {
			// Each pass decrements first, then posts a label update, then sleeps one second.
			// Starting from 60 this gives 60 passes, about a minute. Each posted runnable reads
			// TIME when it runs, not when it was posted.
			while (TIME > 0) {
				TIME--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						btnVerify.setText(TIME
								+ " "
								+ getResources().getString(
										R.string.d_second));
						btnVerify.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					// An interrupt is only printed and the loop keeps counting down.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Restores the button's enabled state, background and resend text once the count
			// reaches 0.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btnVerify.setEnabled(true);
					btnVerify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					btnVerify.setText("重新发送");
				}
			});
			// Reset after the loop so the next tap starts a full 60-second count.
			TIME = 60;
		}

	}
}
