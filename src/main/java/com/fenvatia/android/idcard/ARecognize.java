/*
 * Builds a screen with a result text and a back button, recognizes the ID card JPEG bytes passed
 * in the launching intent on a worker thread, and shows the outcome. The worker hands its IDCard,
 * or null, to mHandler. mHandler was created on the main thread while the activity was built, so
 * it runs there. It dismisses the loading dialog, fills tvResult with the recognized fields or a
 * failure message, and sets the activity result.
 */
package com.fenvatia.android.idcard;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetia.attendance.R;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.MyProgressDialog;

/**
 * 识别 ACamera 拍摄的身份证正面（extra "idcardA"，JPEG 数据）并显示结果。
 * 识别成功返回 RESULT_RECOG_SUCCESS，否则返回 RESULT_RECOG_FAILED。
 */
public class ARecognize extends BaseActivity {
	private TextView tvResult;
	/**
	 * Created and shown before the worker thread starts, because handleMessage dismisses it
	 * without checking.
	 */
	private Dialog dialogpro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		tvResult = new TextView(this);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(tvResult);
		layout.addView(back);
		setContentView(layout);

		// Read on the main thread and captured by the worker; if recognize throws for any reason,
		// the catch leaves idCard null and the handler treats it as a failure.
		final byte[] idcardA = getIntent().getByteArrayExtra("idcardA");
		dialogpro = MyProgressDialog.createLoadingDialog(this);
		dialogpro.show();
		// 在后台线程识别，结果（出错时为 null）交给 mHandler
		new Thread() {
			@Override
			public void run() {
				IDCard idCard = null;
				try {
					idCard = new OcrEngine().recognize(ARecognize.this, idcardA, null, Utils.newHeadPath(),
							Utils.newCutimgPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// handleMessage ignores what and reads only obj, so the 0 here carries no meaning.
				mHandler.obtainMessage(0, idCard).sendToTarget();
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogpro.dismiss();
			IDCard idCard = (IDCard) msg.obj;
			// 识别出错按状态 -2 处理，与 ACamera 一样显示图片模糊
			int status = idCard == null ? -2 : idCard.getRecogStatus();
			if (status == 1) {
				tvResult.setText("姓名：" + idCard.getName() + "\n性别：" + idCard.getSex() + "\n民族："
						+ idCard.getEthnicity() + "\n出生：" + idCard.getBirth() + "\n住址：" + idCard.getAddress()
						+ "\n公民身份号码：" + idCard.getCardNo() + "\n签发机关：" + idCard.getAuthority() + "\n有效期限："
						+ idCard.getPeriod());
				// setResult only records the code; the activity stays open until the back button
				// calls finish.
				setResult(RESULT_RECOG_SUCCESS);
			} else {
				tvResult.setText(getFailMessage(status));
				setResult(RESULT_RECOG_FAILED);
			}
		}
	};

	/**
	 * 识别失败状态对应的提示，与 ACamera.resultdeal 相同
	 */
	private int getFailMessage(int status) {
		// Returns a string resource id, which setText(int) resolves; any status not listed,
		// including -2 for a null result, falls to the default resource.
		switch (status) {
		case 5:
			return R.string.reco_dialog_imei;
		case 6:
			return R.string.reco_dialog_cdma;
		case 7:
			return R.string.engine_timeout;
		case 8:
			return R.string.engine_licensefail;
		case 9:
			return R.string.reco_dialog_engine_init;
		case 10:
			return R.string.reco_dialog_fail_copy;
		case 200:
			return R.string.recognized_time_end;
		default:
			return R.string.reco_dialog_blur;
		}
	}
}
