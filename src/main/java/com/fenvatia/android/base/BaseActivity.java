/*
 * Registers the activity with the application, reads the network state and, once permissions are
 * granted, prepares storage folders, the crash handler and a FaceDB for the stored enterprise id.
 * Setup runs either in onCreate, when READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and CALL_PHONE are
 * already granted, or in onRequestPermissionsResult after the request that onCreate issues.
 * Network status is kept in netMobile. inspectNet sets it when the activity is created, and
 * onNetChange updates it later. The static evevt field holds this activity as a NetEvevt while it
 * is the latest one resumed.
 */
package com.fenvatia.android.base;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.fendetia.attendance.FaceDB;
import com.fendetia.attendance.IMApplication;
import com.fendetia.attendance.R;
import com.fenvatia.cc.idcard.utils.CrashHandler;
import com.fenvatia.cc.idcard.utils.DeleteFileUtil;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.imdemo.receiver.NetWorkReceiver;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements NetWorkReceiver.NetEvevt {
    /**
     * Single Toast reused by showToast, so a new message replaces the text of the shown one
     * instead of queueing another toast.
     */
    private Toast toast = null;
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    /**
     * Set only in onCreate on a first start with permissions already granted; the
     * permission-callback path leaves it false.
     */
    private boolean fiststart = false;
    public FaceDB mFaceDB;
    public int netMobile;

    public static final int RESULT_RECOG_SUCCESS = 103;
    public static final int RESULT_RECOG_FAILED = 104;
    public static final int REQUEST_CODE_RECOG = 113;
    public static NetWorkReceiver.NetEvevt evevt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMApplication imApplication = (IMApplication) getApplication();
        // Registration happens before the permission check, so it occurs whether setup runs now or
        // is deferred to the callback.
        imApplication.addActivity(this);
        // Runs inside super.onCreate, so netMobile is already filled when a subclass's own
        // onCreate code continues.
        inspectNet();
        // Setup runs here only when every permission is already granted. Otherwise the result
        // callback repeats the directory and FaceDB steps, stores the first start as done and
        // inits the CrashHandler.
        if (checkPermissions(NEEDED_PERMISSIONS)) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);

            // A missing key defaults to true and counts as the first start; writing false right
            // away means later starts skip deleting the directory at IMApplication's Path.
            if (preferences.getBoolean("FIRSTStart", true)) {
                setFiststart(true);
                preferences.edit().putBoolean("FIRSTStart", false).commit();
                DeleteFileUtil.deleteDir(IMApplication.getInstance().Path);
            }
            CrashHandler.getInstance().init(getApplicationContext());

            File filepath = new File(IMApplication.getInstance().Pathinit);
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            File img = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + File.separator + "YmImg");
            if (!img.exists()) {
                img.mkdirs();
            }
            // With no stored id, initFaceDB is not called and mFaceDB stays null.
            String entId = SharedPreferenceUtil.getStringValue(getApplicationContext(), SharedPreferenceUtil.KEY_ENTID, "");
            if (!StringUtil.isEmpty(entId)) {
                initFaceDB(entId);
            }
        } else {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        }
    }

    public void initFaceDB(String entid) {
        // Keeps the '#' and everything after it: id "abc#12" gives Pathinit + "/#12". The new Path
        // is stored on the application before FaceDB is built from it. An id without '#' makes
        // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        IMApplication.getInstance().Path = IMApplication.getInstance().Pathinit + "/" + entid.substring(entid.indexOf("#"), entid.length());
        mFaceDB = new FaceDB(IMApplication.getInstance().Path);
    }

    public boolean isFiststart() {
        return fiststart;
    }

    public void setFiststart(boolean fiststart) {
        this.fiststart = fiststart;
    }

    /**
     * 检查权限
     *
     * @param permissions 权限数组
     * @return 是否都获取到了授权
     */
    public boolean checkPermissions(String[] permissions) {
        // Null or empty input counts as all granted.
        if (permissions == null || permissions.length == 0)
            return true;
        boolean allGranted = true;
        for (String per : permissions) {
            // Every permission is checked rather than stopping at the first denial; one denied
            // entry makes the result false.
            allGranted &= ContextCompat.checkSelfPermission(this, per) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request issued from onCreate is handled here; other request codes just reach
        // super.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true, so the setup below runs.
            for (int grantResult : grantResults) {
                allGranted = allGranted & grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                getApplicationContext().getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE).edit().putBoolean("FIRSTStart", false).commit();
                CrashHandler.getInstance().init(getApplicationContext());
                File filepath = new File(IMApplication.getInstance().Pathinit);
                if (!filepath.exists()) {
                    filepath.mkdirs();
                }
                File img = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + "YmImg");
                if (!img.exists()) {
                    img.mkdirs();
                }
                String entId = SharedPreferenceUtil.getStringValue(getApplicationContext(), SharedPreferenceUtil.KEY_ENTID, "");
                if (!"".equals(entId)) {
                    initFaceDB(entId);
                }
            } else {
                // On any denial nothing is created and only a toast is shown; the request is
                // issued again only when onCreate runs again.
                showToast(getString(R.string.permission_denied));
            }
        }
    }


    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(msg);
            toast.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static field points at the most recently resumed activity until it is destroyed.
        evevt = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer activity's registration when an older activity is
        // destroyed after it.
        if (evevt == this) {
            evevt = null;
        }
    }

    /**
     * 检测网络连接状态
     *
     * @return 是否连接
     */
    public boolean inspectNet() {
        netMobile = NetUtil.getNetWorkState(this);
        return isNetConnect();
    }


    /**
     * 网络状态变化回调
     */
    @Override
    public void onNetChange(int netMobile) {
        // The boolean from isNetConnect is discarded; what matters is the stored field, which
        // later isNetConnect calls read.
        this.netMobile = netMobile;
        isNetConnect();
        Log.e("", "netMobile//=" + netMobile);
    }

    /**
     * 判断网络是否连接状态
     *
     * @return 连接状态
     */
    public boolean isNetConnect() {
        // NETWORK_WIFI and NETWORK_MOBILE both count as connected; NETWORK_NONE and any other value
        // count as not connected.
        if (netMobile == NetUtil.NETWORK_WIFI) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_MOBILE) {
            return true;
        } else if (netMobile == NetUtil.NETWORK_NONE) {
            return false;
        }
        return false;
    }
}
