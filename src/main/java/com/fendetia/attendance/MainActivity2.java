/*
 * Home screen of the attendance app: it wires seven buttons and a help entry to other screens, and
 * shows the account and enterprise number read from shared preferences. On first run for an
 * enterprise it copies two sample photos from assets and passes each one to getfsdkface. That
 * method, on a single-thread executor, decodes the photo, registers the face with FaceServer,
 * uploads it and stores the record, and it undoes files through deleteFile when any step fails.
 * When the detection screen returns a name, cuowuwenjian offers a repair, which loaderPeople
 * carries out by fetching the feature data and photo again. FaceServer is initialised in onCreate
 * and released in onDestroy, which also stops the executor, and an offline banner follows the
 * network state.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetia.attendance.orm.MyDataDao;
import com.guo.android_extend.tools.ClassFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.FileUtil;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.ExitMenuDialog;
import com.fenvatia.cc.idcard.view.MyMenuDialogListener;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.IMManager;
import com.fenvatia.imdemo.controller.approve.ApproveController;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches every registered view by its id.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to 0 on a TV and to 1 on any other device, then passed as the "Camera" extra
     * to the detection screen.
     */
    private int cameraMode = 0;//前后摄像头切换
    private static final int REQUEST_CODE_OP = 1;
    private Button mBt_01;
    private Button mBt_02;
    private Button mBt_03;
    private Button mBt_04;
    private Button mBt_05;
    private Button mBt_06;
    private Button mBt_07;
    private LinearLayout mLv_Help;
    /**
     * A single thread, so queued face registrations run one at a time, in submission order. Each
     * task decodes into a bitmap of its own, which onDestroy does not recycle.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Bitmap mBitmap = null;
    private Bitmap face_bitmap = null;

    private LinearLayout ll_offline_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity2);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Only the television UI mode selects camera 0, and every other mode type selects 1.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            cameraMode = 0;
        } else {
            cameraMode = 1;
        }
        mBt_01 = (Button) findViewById(R.id.bt_01);
        mBt_01.setOnClickListener(this);
        mBt_02 = (Button) findViewById(R.id.bt_02);
        mBt_02.setOnClickListener(this);
        mBt_03 = (Button) findViewById(R.id.bt_03);
        mBt_03.setOnClickListener(this);
        mBt_04 = (Button) findViewById(R.id.bt_04);
        mBt_04.setOnClickListener(this);
        mBt_05 = (Button) findViewById(R.id.bt_05);
        mBt_05.setOnClickListener(this);
        mBt_06 = (Button) findViewById(R.id.bt_06);
        mBt_06.setOnClickListener(this);

        mBt_07 = (Button) findViewById(R.id.bt_07);
        mBt_07.setOnClickListener(this);
        TextView tv1 = (TextView) findViewById(R.id.tv_01);
        TextView tv2 = (TextView) findViewById(R.id.tv_02);

        final String entid = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");
        // Only the text after the first '#' is shown as the enterprise number, so "abc#123" shows
        // "123". With no '#', indexOf gives -1 and the whole string is shown.
        String account = entid.substring(entid.indexOf("#") + 1);
        tv1.setText("账号 : " + SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_USERNAME, ""));
        tv2.setText("企业号 : " + account);
        mLv_Help = (LinearLayout) findViewById(R.id.chatting_help_btn);
        mLv_Help.setOnClickListener(this);

        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        // Sets the banner once from the inherited network state, before any change callback
        // arrives.
        shownetMobile();
        // Initialised before the seeding below so that queued register calls find it ready; unInit
        // in onDestroy releases it.
        FaceServer.getInstance().init(this);
        //判断数据库是否存储有数据
        MyDataDao dao = MyDataDao.getInstance(this);
        // Seeding runs only when neither sample id is stored. Each id is a phone number plus the
        // entid suffix starting at '#', so "abc#123" gives "15812345678#123", and each enterprise
        // is seeded separately. If either sample exists, neither is re-added.
        if (!dao.querybyuserid("15812345678" + entid.substring(entid.indexOf("#")))
                && !dao.querybyuserid("15912345678" + entid.substring(entid.indexOf("#")))) {
            // Copying and listing run off the UI thread, and each registration is then queued
            // again onto executorService through getfsdkface.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File image = new File(IMApplication.getInstance().Pathinit + "/image");
                    if (!image.exists()) {
                        image.mkdirs();
                    }
                    // If copying either asset fails, seeding is abandoned before any person is
                    // queued.
                    try {
                        String xnPath = IMApplication.getInstance().Pathinit + "/image" + "/xn.jpg";
                        String gdgPath = IMApplication.getInstance().Pathinit + "/image" + "/gdg.jpg";
                        FileUtil.assetsDataToSD(MainActivity2.this, xnPath, "xn.jpg");
                        FileUtil.assetsDataToSD(MainActivity2.this, gdgPath, "gdg.jpg");
                    } catch (IOException e) {
                        return;
                    }
                    // Lists every file in the folder, but only names containing "gdg" or "xn"
                    // produce a person, and a name containing both takes the first branch.
                    File[] files = image.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        People people = new People();
                        if (file.getName().contains("gdg")) {
                            people.setName("郭德纲");
                            people.setPhone("15812345678");
                            String sampleId = "15812345678" + entid.substring(entid.indexOf("#"));
                            people.setUserid(sampleId);
                            // imgname replaces '#' with '_' and keys the registration and the
                            // stored files, so "15812345678#123" becomes "15812345678_123" and the
                            // image path becomes Path/15812345678_123.jpg. absolute points at the
                            // copied asset that gets decoded, while imgPath is what is uploaded
                            // and cleaned up.
                            sampleId = sampleId.replaceAll("#", "_");
                            people.setImgname(sampleId);
                            people.setType("0");
                            people.setAbsolute(file.getAbsolutePath());
                            people.setCompany("");
                            people.setJobTitle("");
                            String samplePath = IMApplication.getInstance().Path + File.separator + people.getImgname() + ".jpg";
                            people.setImgPath(samplePath);
                            people.setTaple(IMApplication.getInstance().getendid());
                            final String pinyin = Utils.getPingYin(people.getName());
                            // The sort key is the first letter of the name's pinyin.
                            people.setSortKeyChar(pinyin.substring(0, 1));
                            getfsdkface(people);
                        } else if (file.getName().contains("xn")) {
                            people.setName("谢娜");
                            people.setPhone("15912345678");
                            String sampleId = "15912345678" + entid.substring(entid.indexOf("#"));
                            people.setUserid(sampleId);
                            sampleId = sampleId.replaceAll("#", "_");
                            people.setImgname(sampleId);
                            people.setType("0");
                            people.setAbsolute(file.getAbsolutePath());
                            people.setCompany("");
                            people.setJobTitle("");
                            people.setTaple(IMApplication.getInstance().getendid());
                            String samplePath = IMApplication.getInstance().Path + File.separator + people.getImgname() + ".jpg";
                            people.setImgPath(samplePath);
                            final String pinyin = Utils.getPingYin(people.getName());
                            people.setSortKeyChar(pinyin.substring(0, 1));
                            getfsdkface(people);
                        }

                    }
                }
            }).start();

        }


    }


    @Override
    public void onClick(View view) {
        // One intent is shared by all branches, and only the branches that set a class use it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.bt_01:
                intent.setClass(MainActivity2.this, DetecterActivity.class);
                intent.putExtra("Camera", cameraMode);
                // Request code 100 is the one onActivityResult checks for a returned name.
                startActivityForResult(intent, 100);
                break;
            case R.id.bt_02:
                intent.setClass(MainActivity2.this, PersonManage.class);
                startActivity(intent);
                break;
            case R.id.bt_03:
                intent.setClass(MainActivity2.this, FaceManageActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_04:
                showChooseDialog();
                break;
            case R.id.bt_05:
                intent.setClass(MainActivity2.this, AttendanceQuerryActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_06:
                intent.setClass(MainActivity2.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_07:
                intent.setClass(MainActivity2.this, VisitorsManageActivity.class);
                startActivity(intent);
                break;

            case R.id.chatting_help_btn:
                intent.setClass(MainActivity2.this, HelpListActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 显示注销/后台挂起选择对话框
     */
    private void showChooseDialog() {
        // Index 1 logs out, index 2 sends the app to the background, and any other index does
        // nothing.
        final ExitMenuDialog dialog = new ExitMenuDialog(MainActivity2.this, new MyMenuDialogListener() {

            @Override
            public void processResult(int index) {
                switch (index) {
                    case 1:// 注销登录
                        logoutCurrentAccount();
                        break;
                    case 2:// 后台挂起
                        moveTaskToBackground();
                        break;
                    default:
                        break;
                }
            }
        }, R.style.myDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 后台挂起
     */
    private void moveTaskToBackground() {
        this.moveTaskToBack(true);
        // Finishing after moving the task back destroys this instance, so onDestroy shuts the
        // executor down and releases FaceServer.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The inherited inspectNet call runs before the banner is refreshed from netMobile.
        inspectNet();
        shownetMobile();
    }

    /**
     * @description 退出当前用户的登录
     */
    public void logoutCurrentAccount() {
        try {
            // The worker clears the static member and department lists, marks the logout, blanks
            // the saved password and opens the login screen, with the IM logout as its last step.
            // The activity finishes at once and does not wait for this work.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    IMApplication.mySelf = null;
                    if (ApproveController.entMemberList != null) {
                        ApproveController.entMemberList.clear();
                    }
                    if (ApproveController.deptementList != null) {
                        ApproveController.deptementList.clear();
                    }
                    // 标记已注销
                    SharedPreferenceUtil.saveBooleanValue(MainActivity2.this, SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
                    //密码清空
                    SharedPreferenceUtil.saveStringValue(MainActivity2.this, SharedPreferenceUtil.KEY_PASSWORD, "", "SettingActivity");
                    // 启动登录页
                    Intent intent = new Intent();
                    intent.putExtra("isFromSettingActivity", true);
                    intent.setClass(MainActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    // 最后一步退出聊天
                    IMManager.getImManager().loginOut();
                }
            }).start();
            this.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        // The banner follows the inherited netMobile field, which super sets from the argument.
        super.onNetChange(netMobile);
        shownetMobile();
    }

    private void shownetMobile() {
        // No network shows the offline banner. Any other state hides it.
        if (netMobile == NetUtil.NETWORK_NONE) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }

    private void getfsdkface(final People people) {
        // After onDestroy the executor is shut down, and a sample still being seeded is dropped.
        if (executorService.isShutdown()) {
            return;
        }
        //开启子线程处理
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //1.初始化
                File file = new File(people.getAbsolute());
                // Decodes the copied source file. When alignment returns null, the task ends
                // without calling deleteFile or touching the database.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Bitmap originalBitmap = bitmap;
                bitmap = ImageUtils.alignBitmapForNv21(bitmap);
                if (bitmap == null) {
                    return;
                }
                // The NV21 bytes use the aligned bitmap's width and height, and registration is
                // keyed by imgname.
                byte[] nv21 = ImageUtils.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight());
                //2.注册
                boolean success = FaceServer.getInstance().register(MainActivity2.this, nv21, bitmap.getWidth(), bitmap.getHeight(), people.getImgname(), true);
                //3.上传
                if (success) {
                    try {
                        // The upload blocks the executor thread. Its timeout callback cleans up
                        // and shows a toast only when inspectNet reports no network.
                        String result = HttpRequesters.getInstance().PostStudy(people.getUserid(), people.getName(),
                                people.getPhone(), people.getType(), people.getImgPath(), new HttpUtils.TimeOutCallBack() {

                                    @Override
                                    public void callBack() {
                                        if (!inspectNet()) {
                                            deleteFile(people);
                                            showToast(getString(R.string.upgrade_No_network));
                                            return;
                                        }
                                    }
                                });
                        // Success is judged by a substring of the response. Any other text leads
                        // to deleteFile, and so does a null result, because the
                        // NullPointerException it throws lands in the catch.
                        if (result.contains("<status>OK</status>")) {
                            // Swaps the extension after the last dot, so ".../15812345678_123.jpg"
                            // becomes ".../15812345678_123.zip".
                            String zipPath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".zip";
                            File filebeijing = new File(zipPath);
                            if (filebeijing.exists()) {
                                filebeijing.delete();
                            }
                            // A database record is written only after registration and upload have
                            // both succeeded.
                            MyDataDao.getInstance(MainActivity2.this).insert(people);
                        } else {
                            deleteFile(people);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteFile(people);
                    }
                } else {
                    deleteFile(people);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // Logs whether the executor has been shut down by the time the task ends.
                Log.i(FaceManageActivity.class.getSimpleName(), "run: " + executorService.isShutdown());
            }
        });
    }

    /**
     * 删除人员记录及其图片、数据文件
     */
    public void deleteFile(People people) {
        // Removes the database record by imgname and then the .jpg, .data and .zip files that
        // share the image path's stem. imgPath must contain a '.', because substring with
        // lastIndexOf -1 throws.
        MyDataDao.getInstance(MainActivity2.this).delete(people.getImgname());
        File fileImg = new File(people.getImgPath());//图片
        if (fileImg.exists()) {
            fileImg.delete(); //删除图片
        }
        File fileData = new File(people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".data");
        if (fileData.exists()) {
            fileData.delete();//删除数据
        }
        String zipPath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".zip";
        File filebeijing = new File(zipPath);
        if (filebeijing.exists()) {
            filebeijing.delete();
        }
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are recycled and backgrounds dropped before the executor stops; a running task
        // keeps its own bitmap. shutdownNow drops queued registrations and interrupts the running
        // one without waiting for it.
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (face_bitmap != null) {
            face_bitmap.recycle();
            face_bitmap = null;
        }
        mBt_01.setBackground(null);
        mBt_02.setBackground(null);
        mBt_03.setBackground(null);
        mBt_04.setBackground(null);
        mBt_05.setBackground(null);
        mBt_06.setBackground(null);
        mBt_07.setBackground(null);
        mLv_Help.setBackground(null);
        System.gc();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        FaceServer.getInstance().unInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to results from the detection screen started with code 100. A result without
        // extras is ignored, while a missing "name" is still passed on as null.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                String name = data.getExtras().getString("name");
                cuowuwenjian(name);
            }
        }
    }

    private void cuowuwenjian(final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("文件损坏，是否修复");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                // The person is looked up by the returned name, and nothing happens when no match
                // is found.
                People people = MyDataDao.getInstance(MainActivity2.this).queryByname2(name);
                if (people != null) {
                    loaderPeople(people);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Created on the UI thread in loaderPeople and dismissed by its worker thread.
     */
    private LoadingDialog dialog;

    /**
     * 修复人员
     *
     * @param people
     */
    private void loaderPeople(final People people) {
        String message = "修复中...";
        dialog = new LoadingDialog(this, message);
        // Not cancelable, so it stays until the worker dismisses it after the first request,
        // whatever that request returns.
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取人员数据
                String response = HttpRequesters.getInstance().loadImg(new HttpUtils.TimeOutCallBack() {
                    @Override
                    public void callBack() {
                    }
                }, people.getUserid(), "0");
                // Dismissed only while it is showing and the activity is reported valid. Because
                // this happens before parsing, the downloads below run with no loading dialog.
                if (dialog != null && dialog.isShowing() && IMApplication.getInstance().isValidContext(MainActivity2.this)) {
                    dialog.dismiss();
                }
                // An empty response ends the repair with no message to the user.
                if (StringUtil.isEmpty(response)) {
                    return;
                }
                //解析数据
                if (response == null || response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "bottomImageList" throws a JSONException, which the catch below
                    // logs, and nothing is changed.
                    JSONArray list = json.getJSONArray("bottomImageList");
                    // An empty list removes the person from both the database and mFaceDB, and the
                    // loop below then runs zero times.
                    if (list.length() < 1) {
                        //删除本人
                        MyDataDao.getInstance(MainActivity2.this).delete(people.getImgname());
                        mFaceDB.delete(people.getImgname());
                    }
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonState = list.getJSONObject(i);
                        // getString throws for any missing key, which ends the loop at that entry.
                        final String userkey = jsonState.getString("user_id");
                        final String img_url = jsonState.getString("img_url");
                        final String phone = jsonState.getString("phone");
                        final String name = jsonState.getString("name");
                        final String type = jsonState.getString("type");
                        final String featureUrl = jsonState.getString("feature_android");
                        final String Name = userkey.replaceAll("#", "_");
                        //人脸数据地址
                        final String dataPath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".data";
                        //人脸数据文件是否存在
                        File fileData = new File(dataPath);
                        // Downloads only when the file is absent, so an existing .data file is
                        // reused as it is.
                        if (!fileData.exists()) {
                            //下载人脸数据文件
                            String downloadResult = HttpRequesters.getInstance().downLoad(featureUrl, dataPath, new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {
                                }
                            });
                            // An empty download result stops the whole loop, including the image
                            // loads of later entries.
                            if (StringUtil.isEmpty(downloadResult)) {
                                return;
                            }
                            Log.e("", "result1//=" + downloadResult);
                        }
                        //下载图片
                        ImageLoader.getInstance().loadImage(img_url.replaceAll(",", ""), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                //保存图片
                                ClassFileUtils.saveImg(bitmap, people.getImgPath());
                                //遍历进内存
                                mFaceDB.loadFace(people.getImgname());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The toast is posted to the UI thread because this
                                        // callback may run off it.
                                        Toast.makeText(MainActivity2.this, "修复完成,可继续检测识别", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }).start();
    }
}
