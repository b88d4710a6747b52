/*
 * Photographs a business card and recognizes it. The layout is built in code: a full-screen
 * preview with photo and cancel buttons. CameraManager owns the camera and reports through
 * mHandler. Message 1 delivers the picture bytes and starts a Recognize thread. Message 2 carries
 * a recognized card, message 3 a recognition error, and any other code a capture error.
 */
package com.fenvatia.android.bcr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fendetia.attendance.R;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.android.other.CameraManager;
import com.fenvatia.cc.idcard.view.MyProgressDialog;

/**
 * 拍摄名片并识别。拍照后由 Recognize 线程识别：识别出名片时以结果码 200 返回，
 * extra "BIZCARDINFO" 为 BizcardInfo；识别出错时显示错误信息，可重新拍摄。
 */
public class ACamera extends BaseActivity implements SurfaceHolder.Callback {
    /** 识别成功的结果码，调用方按 200 判断 */
    private static final int RESULT_BIZCARD = 200;

    private CameraManager mCameraManager;
    private Dialog dialogpro;
    /**
     * Set on the first tap. Only an error clears it; success closes the screen instead.
     */
    private boolean istakepicing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SurfaceView surfaceView = new SurfaceView(this);
        Button takepic = new Button(this);
        takepic.setText("拍照");
        Button cancel = new Button(this);
        cancel.setText("取消");
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(takepic);
        buttons.addView(cancel);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(surfaceView);
        layout.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);

        mCameraManager = new CameraManager(this, mHandler);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Needed for camera preview only on very old Android versions; newer ones set the type
        // automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        takepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 正在拍照或识别时忽略重复点击
                if (!istakepicing) {
                    // Blocks further taps until an error clears the flag.
                    istakepicing = true;
                    // setTakeIdcardA is called before requestFocuse, and the picture comes back
                    // later as a handler message.
                    mCameraManager.setTakeIdcardA();
                    mCameraManager.requestFocuse();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 拍照完成，开始识别
                    dialogpro = MyProgressDialog.createLoadingDialog(ACamera.this);
                    dialogpro.show();
                    // Recognition runs off the main thread and posts message 2 or 3 back to this
                    // same handler.
                    new Recognize(ACamera.this, mHandler, msg.getData().getByteArray("picData")).start();
                    break;
                // Messages 2 and 3 come only from the Recognize thread started after the dialog
                // was shown, so dialogpro is set here and in case 3.
                case 2:
                    // 识别出名片
                    dialogpro.dismiss();
                    Intent data = new Intent();
                    data.putExtra("BIZCARDINFO", (BizcardInfo) msg.obj);
                    setResult(RESULT_BIZCARD, data);
                    finish();
                    break;
                case 3:
                    // 识别出错，显示错误信息后重新拍摄
                    dialogpro.dismiss();
                    showToast((String) msg.obj);
                    istakepicing = false;
                    // Clearing the flag and calling initDisplay lets the user take another shot.
                    mCameraManager.initDisplay();
                    break;
                // Any code other than 1, 2 or 3 is treated as a capture failure, and no dialog
                // exists to dismiss.
                default:
                    // 拍照出错
                    showToast(getString(R.string.camera_take_picture_error));
                    istakepicing = false;
                    mCameraManager.initDisplay();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCameraManager.openCamera(holder);
        } catch (Exception e) {
            showToast(getString(R.string.camera_open_error));
            // A failure to open the camera ends the screen as cancelled, so the caller gets no
            // data.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 与身份证拍摄相同：较长的一边在前
        if (width > height) {
            // For example, a 1080x1920 portrait surface gives setPreviewSize(1920, 1080); a
            // landscape size passes through unchanged.
            mCameraManager.setPreviewSize(width, height);
        } else {
            mCameraManager.setPreviewSize(height, width);
        }
        mCameraManager.initDisplay();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.closeCamera();
    }

    @Override
    protected void onDestroy() {
        // The camera is closed here as well as in surfaceDestroyed, before the activity's own
        // teardown runs.
        mCameraManager.closeCamera();
        super.onDestroy();
    }
}
