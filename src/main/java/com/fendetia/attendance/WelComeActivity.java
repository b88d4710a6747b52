/*
 * Shows the welcome screen, with entries to log in and to register. If IMApplication.mySelf exists
 * and a stored enterprise id and password are both non-empty, it hides the buttons, copies the
 * stored account fields onto mySelf and, after 2 seconds, opens MainActivity2 and closes itself.
 * Login and register are both started with request code 1, so a RESULT_OK from either one closes
 * this screen. Both paths clear the auto-connection and logout flags in shared preferences, and
 * onDestroy drops the pending delayed navigation.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.FenvatiaLog;

import java.util.List;

/**
 * 欢迎活动
 */
public class WelComeActivity extends BaseActivity implements OnClickListener, ServiceConnection{
    private final int FLAG_CLOSE_ACTIVITY = 1;
    private Button btnLogin;
    private CloseBroadCast mBroadCast;
    private final Handler mHandler = new Handler();
    private final String MANAGER_PASSWORD = "MANAGER_PASSWORD_PLACEHOLDER";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_welcome_page);
        
        // A launch that only brings an existing task forward closes this instance at once and
        // returns. This skips all setup below, including the preference writes at the end of
        // onCreate.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {  
            finish();  
            return;
        } 

        btnLogin = (Button) findViewById(R.id.login_btn);
        // The login button gets its own listener, so onClick below is wired only to the two
        // register views.
        btnLogin.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent it = new Intent(WelComeActivity.this, LoginActivity.class);
                startActivityForResult(it, 1);
            }
        });
        findViewById(R.id.reg_btn).setOnClickListener(this);
        findViewById(R.id.reg_manager_layout).setOnClickListener(this);

        // Auto-login needs all three conditions; one empty stored entry makes the user log in by
        // hand.
        if (IMApplication.mySelf != null
                && !StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                SharedPreferenceUtil.KEY_ENTID, "WelComeActivity"))
                && !StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                SharedPreferenceUtil.KEY_PASSWORD, "WelComeActivity"))) {
            btnLogin.setVisibility(View.GONE);
            findViewById(R.id.reg_btn).setVisibility(View.GONE);
            findViewById(R.id.reg_manager_layout).setVisibility(View.GONE);
            // The handler runs on this thread's looper, so the runnable fires only after onCreate
            // returns. By then the setters below have already filled mySelf.
            mHandler.postDelayed(new LoadingHandler(), 2000);

            IMApplication.mySelf.setEntId(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                    SharedPreferenceUtil.KEY_ENTID, "WelComeActivity"));
            IMApplication.mySelf.setPassWord(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                    SharedPreferenceUtil.KEY_PASSWORD, "WelComeActivity"));
            IMApplication.mySelf.setAipimId(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                    SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "WelComeActivity"));
            IMApplication.mySelf.setAipimPwd(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                    SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "WelComeActivity"));
            IMApplication.mySelf.setNickName(SharedPreferenceUtil.getStringValue(WelComeActivity.this,
                    SharedPreferenceUtil.KEY_ENT_NICKNAME, "WelComeActivity"));

            startService();
        }
        // Runs on both paths. On the auto-login path it runs before the delayed move to
        // MainActivity2.
        SharedPreferenceUtil.saveBooleanValue(WelComeActivity.this, SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, false);
        SharedPreferenceUtil.saveBooleanValue(WelComeActivity.this, SharedPreferenceUtil.KEY_FLAG_LOGINOUT, false);
    }

    /**
     * Compares each returned service's full class name with className by exact string match. It
     * checks at most 300 running services, and returns false when the list is empty or nothing
     * matches.
     */
    public static boolean isServiceRunning(Context context, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(300);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Opens MainActivity2 and finishes, so Back does not return to the welcome screen.
     */
    class LoadingHandler implements Runnable {

        @Override
        public void run() {
            Intent it = new Intent();
            it.setClass(WelComeActivity.this, MainActivity2.class);
            WelComeActivity.this.startActivity(it);
            WelComeActivity.this.finish();
        }
    }

    /**
     * Logs and finishes the enclosing activity for any broadcast it receives, whatever the
     * intent's action.
     */
    class CloseBroadCast extends BroadcastReceiver {

        public static final String ACTION_CLOSE = "com.fenvatia.cc.CLOSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            FenvatiaLog.d("CloseBroadCast", "关闭");
            finish();
        }
    }

    /**
     * Uses request code 1, the same as login, so onActivityResult treats both results alike.
     */
    private void showRegisterDialog() {
            Intent it = new Intent(WelComeActivity.this, RegisterActivity.class);
            startActivityForResult(it, 1);
    }
    private void startService(){
    }

    
    /**
     * reg_btn falls through to reg_manager_layout, so both open registration.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_btn:
            case R.id.reg_manager_layout:
                showRegisterDialog();
                break;
            case R.id.login_btn:
                Intent it = new Intent(WelComeActivity.this, LoginActivity.class);
                startActivityForResult(it, 1);
                break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled login or registration leaves the welcome screen open.
        if(requestCode == 1 &&resultCode == Activity.RESULT_OK){
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, so LoadingHandler cannot start MainActivity2
        // after this activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
