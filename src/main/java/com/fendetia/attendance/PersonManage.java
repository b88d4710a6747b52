/*
 * Shows the locally stored staff list sorted by the pinyin of each name, with a letter side bar
 * and a sticky section header, and starts every way of adding, editing or deleting a person.
 * Records come from MyDataDao on a worker thread in loadData, which appends them to mData and
 * hands that list to the adapter on the UI thread. Each change to storage ends by clearing mData
 * and calling loadData again, or by removing the row directly. Adding goes through a six-item
 * dialog (gallery, camera, ID-card camera, OCR of a picked image, batch registration, online
 * import), and most results return through onActivityResult into RegisterActivity2. The online
 * import parses a JSON list into mloadData, downloads images one by one through loadimage's
 * callback chain, then downloads feature files and prunes local records missing from the import.
 */
package com.fendetia.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendetia.attendance.orm.MyDataDao;
import com.guo.android_extend.tools.ClassFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.engine.OcrEngine;
import com.fenvatia.android.idcard.ACamera;
import com.fenvatia.android.vo.IDCard;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.LoadingonlineDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.MyProgressDialog;
import com.fenvatia.cc.idcard.view.SideBar;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements four listener interfaces so the activity itself handles button taps, row taps, long
 * presses and cancelling the OCR progress dialog.
 */
public class PersonManage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemLongClickListener {
    private Button add;
    private ListView listView;
    private ListviewAdapter adapter;
    private ImageView back;
    /**
     * Two permission request codes let onRequestPermissionsResult tell whether the grant should
     * continue into a plain photo or into the ID-card camera.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final int ACTION_REQUEST_PERMISSIONS2 = 0x002;

    /**
     * Request codes for onActivityResult; only REQUEST_CODE_IDRegister and REQUEST_CODE_EDIT
     * returning RESULT_OK make the list reload from the database.
     */
    private static final int REQUEST_CODE_IMAGE_CAMERA = 1;
    private static final int REQUEST_CODE_IMAGE_OP = 2;
    private static final int REQUEST_CODE_OP = 3;
    private static final int REQUEST_CODE_IDCARD = 4;
    private static final int REQUEST_CODE_IDCARDINPUT = 5;
    private static final int REQUEST_CODE_IDRegister = 7;
    private static final int REQUEST_CODE_EDIT = 8;

    /**
     * Progress dialog shown while OCR runs in recogined; its cancel listener is this activity,
     * whose onCancel unsubscribes the running recognition.
     */
    private Dialog dialogpro;
    /**
     * Written by the OCR worker thread in recogined and read on the main thread in resultdeal only
     * after the status has been delivered through observeOn.
     */
    private IDCard idCard;
    /**
     * Elapsed thread time in milliseconds of the recognize call, from
     * SystemClock.currentThreadTimeMillis before and after it.
     */
    private float usdTime = 0.0f;
    /**
     * Set to the picked image path by recogined and passed to RegisterActivity2 by resultdeal when
     * recognition succeeds.
     */
    private String imgpath = "";
    private String cutImgPath = "";
    private String headpath;
    /**
     * Rows shown by the adapter, in pinyin order; list positions index straight into it, so the
     * click handlers and the section methods depend on it matching what the adapter shows.
     */
    private List<People> mData = new ArrayList<People>();
    /**
     * Import candidates filled by online and walked by index in loadimage; cleared together with
     * mData when the import finishes.
     */
    private List<People> mloadData = new ArrayList<People>();
    private final String TAG = getClass().toString();

    private Subscription subscription;
    /**
     * File name of the pending camera photo; it must survive until onActivityResult, which
     * rebuilds the full path from it.
     */
    private String imageName;
    /**
     * Only the first of these, CAMERA, is checked in onRequestPermissionsResult; the
     * READ_PHONE_STATE result does not decide anything there.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};
    private SideBar sideBar;

    private TextView textViewDialog;
    /**
     * Position in mloadData of the image being downloaded; the ImageLoader callbacks increment it
     * and pass it back into loadimage.
     */
    private int index = 0;
    private LoadingDialog dialog;
    private LoadingonlineDialog onlinedialog;
    private LinearLayout ll_offline_msg;
    private LinearLayout ll_loading_total;
    private TextView loading_total;

    private LinearLayout llTitle;
    private TextView textViewTitle;
    /**
     * Starts at -1 so the first onScroll call always differs from it and resets the header.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * True while a delete request is in flight; onItemLongClick refuses new deletions until it is
     * cleared on the UI thread or by the timeout callback.
     */
    private boolean isclick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name before anything else, so a photo result that arrives after
        // the activity was recreated can still find its file.
        if (savedInstanceState != null) {
            imageName = savedInstanceState.getString("imageName");
        }
        setContentView(R.layout.person_manage_activity);
        add = (Button) findViewById(R.id.add);
        listView = (ListView) findViewById(R.id.lv);
        add.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(new MyOnScrollListener());
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // The handler given to the adapter removes a row from mData by user id when it receives
        // message 1 and then refreshes the adapter.
        adapter = new ListviewAdapter(this, handler);
        listView.setAdapter(adapter);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        ll_loading_total = (LinearLayout) findViewById(R.id.ll_loading_total);
        loading_total = (TextView) findViewById(R.id.loading_total);

        llTitle = (LinearLayout) findViewById(R.id.title_layout);
        textViewTitle = (TextView) findViewById(R.id.title_layout_catalog);
        textViewDialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(textViewDialog);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());

        // Sets the offline banner from the current network state before the first load;
        // onNetChange keeps it current afterwards.
        shownetMobile();
        loadData();
    }

    /**
     * Returns the first character of the sort key at a list position as an int, or -1 when there
     * is no usable row; it is used by the scroll listener to find the current and next section.
     */
    public int getSectionForPosition(int position) {
        // A position equal to the size is clamped to the last row, because onScroll asks for
        // firstVisibleItem + 1; with 5 rows, position 5 becomes 4 and yields row 4's section.
        if (position == mData.size()) {
            position = position - 1;
        } else if (mData.size() == 0) {
            return -1;
        } else if (position < 0) {
            position = 0;
        } else if (position >= mData.size()) {
            return -1;
        } else if (position < 0) {
            return -1;
        }

        // After the clamping above, any position still outside the list gives -1; with an empty
        // list, position 0 is first turned into -1 and stops here.
        if (position < 0 || position >= mData.size()) {
            return -1;
        }

        // An empty sort key gives -1, which makes onScroll return without touching the header.
        if (mData.get(position) == null || mData.get(position).getSortKeyChar().length() <= 0) {
            return -1;
        } else {
            // The character is returned as stored, without upper-casing, while
            // getPositionForSection compares upper-cased keys.
            return mData.get(position).getSortKeyChar().charAt(0);
        }
    }


    /**
     * Finds the first row whose upper-cased sort key starts with the given character, by a linear
     * scan; because mData is sorted by pinyin, that row is the start of its letter group.
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        int listCount = mData.size();
        for (int i = 0; i < listCount; i++) {
            String shortKeyChar = mData.get(i).getSortKeyChar();
            int keyChar = 0;
            // Rows with an empty key keep keyChar 0, so they only match a section of 0. Example:
            // keys "a", "b", "b" and section 'B' (66) return index 1.
            if (shortKeyChar.toUpperCase().length() > 0) {
                keyChar = shortKeyChar.toUpperCase().charAt(0);
            }
            if (keyChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends every stored staff row to mData and sorts it, so callers must clear mData first or
     * rows would be duplicated; onActivityResult and loadimage both clear before calling.
     */
    private void loadData() {
        // The loading dialog is created only when none exists, so overlapping calls share one
        // dialog instead of stacking several.
        if (IMApplication.getInstance().isValidContext(this) && dialog == null) {
            dialog = new LoadingDialog(this, getResources().getString(R.string.bcr_file_progressbar_load_title));
            dialog.setCancelable(false);
            dialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mData.addAll(MyDataDao.getInstance(PersonManage.this).queryStaffAll());
                android.util.Log.e("", "mData/==" + mData.size());
                // 根据a-z进行排序
                Collections.sort(mData, new Comparator<People>() {
                    @Override
                    public int compare(People o1, People o2) {
                        String pinyin1 = Utils.getPingYin(o1.getName());
                        String pinyin2 = Utils.getPingYin(o2.getName());
                        return pinyin1.compareTo(pinyin2);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed and nulled on the UI thread, so the next
                        // loadData call can create a fresh one.
                        if (IMApplication.getInstance().isValidContext(PersonManage.this) && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // With an empty result the adapter is not updated and keeps whatever list
                        // it was given before.
                        if (mData.size() > 0) {
                            android.util.Log.e("", "mData==" + mData.size());
                            adapter.updateList(mData);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], the camera permission, decides whether the photo starts; any
        // denial shows the same toast.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast(getString(R.string.permission_denied));
            }

        }

        // The same check as above, but a grant opens the ID-card camera activity, whose result
        // comes back as REQUEST_CODE_IDCARD.
        if (requestCode == ACTION_REQUEST_PERMISSIONS2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, ACamera.class);
                startActivityForResult(intent, REQUEST_CODE_IDCARD);
            } else {
                showToast(getString(R.string.permission_denied));
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Launches the system camera to write a full-size photo to a fresh file under Path/images_ocr;
     * the name is kept in imageName because the camera returns no path, and onActivityResult
     * rebuilds it.
     */
    private void takePhoto() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 跳转系统拍照
        it.putExtra("android.intent.extra.screenOrientation", 0);//设置照片0度角度
        //生成路径并改名
        imageName = newImageName() + "_1" + ".jpg";
        //判断文件夹是否存在
        File file1 = new File(IMApplication.getInstance().Path + "/images_ocr");
        // Errors while creating the directory are ignored here.
        try {
            if (!file1.exists()) {
                file1.mkdirs();
            }
        } catch (Exception ignored) {

        }
        File tempFile = new File(IMApplication.getInstance().Path + "/images_ocr", imageName);
        //图片路径
        Log.d("path", "path = " + imageName);
        // EXTRA_OUTPUT tells the camera app where to store the image; EXTRA_SIZE_LIMIT is in
        // bytes, so 1920 * 1000 asks for at most 1,920,000 bytes.
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        it.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1920 * 1000);
        PersonManage.this.startActivityForResult(it, REQUEST_CODE_IMAGE_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a recreation while the camera app is open; onCreate reads it back.
        outState.putString("imageName", imageName);
    }

    @Override
    public void onClick(View v) {
        // Only the add button and the back arrow are handled; any other view falls through without
        // action.
        switch (v.getId()) {
            case R.id.add:
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.please_select_registration))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(new String[]{getString(R.string.open_photo), getString(R.string.carmer_photo), getString(R.string.carmer_people_id), getString(R.string.inport_people_id), getString(R.string.batch_inport_id), getString(R.string.onlinebatch_inport_id)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index which follows the order of the item array above: 0
                                // gallery, 1 camera, 2 ID-card camera, 3 ID-card image from
                                // storage, 4 batch registration, 5 online import.
                                switch (which) {
                                    case 0: {
                                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                        i.addCategory(Intent.CATEGORY_OPENABLE);
                                        // Only JPEG images are offered by the picker; the result
                                        // returns as REQUEST_CODE_IMAGE_OP and goes to
                                        // startRegister.
                                        i.setType("image/jpeg");
                                        startActivityForResult(i, REQUEST_CODE_IMAGE_OP);
                                    }
                                    break;
                                    case 1: {
                                        // 检查权限后调用系统相机拍照
                                        if (!checkPermissions(NEEDED_PERMISSIONS)) {
                                            ActivityCompat.requestPermissions(
                                                    PersonManage.this,
                                                    NEEDED_PERMISSIONS,
                                                    ACTION_REQUEST_PERMISSIONS);
                                        } else {
                                            takePhoto();
                                        }
                                    }
                                    break;
                                    case 2: {
                                        // 检查权限后拍摄身份证
                                        if (!checkPermissions(NEEDED_PERMISSIONS)) {
                                            ActivityCompat.requestPermissions(
                                                    PersonManage.this,
                                                    NEEDED_PERMISSIONS,
                                                    ACTION_REQUEST_PERMISSIONS2);
                                        } else {
                                            Intent i = new Intent(PersonManage.this, ACamera.class);
                                            startActivityForResult(i, REQUEST_CODE_IDCARD);
                                        }
                                    }
                                    break;
                                    case 3: {
                                        // 通过已有的身份证件，导入单个员工信息
                                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                        i.addCategory(Intent.CATEGORY_OPENABLE);
                                        i.setType("image/jpeg");
                                        // The picked image goes to recogined for OCR instead of
                                        // straight into registration.
                                        startActivityForResult(i, REQUEST_CODE_IDCARDINPUT);
                                    }
                                    break;
                                    case 4: {//批量注册
                                        // Uses REQUEST_CODE_IDRegister, so a RESULT_OK from batch
                                        // registration reloads the list.
                                        startActivityForResult(new Intent(PersonManage.this, BatchRegisterActivity.class), REQUEST_CODE_IDRegister);
                                    }
                                    break;
                                    case 5: {//在线批量导入
                                        // When inspectNet returns false, a no-network toast is
                                        // shown and the import is not started.
                                        if (!inspectNet()) {
                                            showToast(getResources().getString(R.string.upgrade_No_network));
                                            return;
                                        }
                                        online();
                                    }
                                    break;
                                }

                            }
                        }).show();
                break;
            case R.id.back:
                finish();
                break;
            default:

                break;
        }
    }

    /**
     * A random UUID has 36 characters including four dashes, so the result is 32 hexadecimal
     * characters.
     */
    public static String newImageName() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Fetches the enterprise image list for the stored entid, turns each entry into a People
     * record and keeps only usable ones in mloadData, then starts the image download chain. The
     * network call runs on a worker thread and all parsing and dialog handling run on the UI
     * thread.
     */
    public void online() {
        // The enterprise id comes from shared preferences and is an empty string when nothing is
        // stored.
        final String entid = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");
        if (IMApplication.getInstance().isValidContext(this) && onlinedialog == null) {
            onlinedialog = new LoadingonlineDialog(this, getResources().getString(R.string.bcr_file_progressbar_load_title));
            onlinedialog.setCancelable(false);
            onlinedialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timeout callback does nothing; the result string alone decides success, and
                // an empty result is treated as an HTTP error.
                final String result = HttpRequesters.getInstance().loadImg(new HttpUtils.TimeOutCallBack() {

                    @Override
                    public void callBack() {
                    }
                }, entid, "1");

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (StringUtil.isEmpty(result)) {
                            if (IMApplication.getInstance().isValidContext(PersonManage.this) && onlinedialog != null && onlinedialog.isShowing()) {
                                onlinedialog.dismiss();
                                onlinedialog = null;
                            }
                            showToast(getResources().getString(R.string.err_http_error));
                            return;
                        }
                        try {
                            JSONObject js = new JSONObject(result);
                            // getJSONArray and each getString below throw JSONException when a key
                            // is missing, which abandons the whole import through the catch block
                            // rather than skipping that entry.
                            JSONArray json = js.getJSONArray("bottomImageList");
                            mloadData.clear();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject m = json.getJSONObject(i);
                                String userid = m.getString("user_id");
                                String img_url = m.getString("img_url");
                                String phone = m.getString("phone");
                                String name = m.getString("name");
                                String type = m.getString("type");
                                String feature = m.getString("feature_android");
                                People p = new People();
                                p.setAbsolute(img_url);
                                p.setName(name);
                                // With no type from the server, the part of user_id before the
                                // first '#' decides it: "0" when StringUtil.isMobile accepts it,
                                // otherwise "1". For a user_id "X#Y" the part tested is "X".
                                if (StringUtil.isEmpty(type)) {
                                    String[] s = userid.split("#");
                                    if (StringUtil.isMobile(s[0])) {
                                        p.setType("0");
                                    } else {
                                        p.setType("1");
                                    }
                                } else {
                                    p.setType(type);
                                }
                                p.setUserid(userid);
                                p.setPhone(phone);
                                // An empty phone falls back to the same first segment of user_id.
                                if (StringUtil.isEmpty(phone)) {
                                    String[] s = userid.split("#");
                                    p.setPhone(s[0]);
                                }
                                p.setFeature_android(feature);
                                p.setCompany("");
                                p.setJobTitle("");
                                // Every '#' in the user id becomes '_', so "a#b" gives image name
                                // "a_b" and path Path/a_b.jpg; loadimage saves the download to
                                // that same path.
                                String s = p.getUserid().replaceAll("#", "_");
                                String path = IMApplication.getInstance().Path + File.separator + s + ".jpg";
                                p.setImgname(s);
                                p.setImgPath(path);
                                p.setTaple(IMApplication.getInstance().getendid());
                                // The sort key is the first letter of the name's pinyin, or empty
                                // for an empty name, which the section methods treat as no
                                // section.
                                p.setSortKeyChar(StringUtil.isEmpty(name) ? "" : Utils.getPingYin(p.getName()).substring(0, 1));
                                // Entries need an image URL, a feature URL and a target path whose
                                // parent is exactly Path; a user id that would place the file
                                // anywhere else is skipped.
                                if (!StringUtil.isEmpty(img_url) && !StringUtil.isEmpty(feature)
                                        && isDirectlyInFolder(IMApplication.getInstance().Path, path)) {
                                    mloadData.add(p);
                                }
                            }
                            // The progress maximum is the number of kept entries; with none kept,
                            // loadimage(0) goes straight to its final phase.
                            onlinedialog.setmaxProgress(mloadData.size());
                            loadimage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (IMApplication.getInstance().isValidContext(PersonManage.this) && onlinedialog != null && onlinedialog.isShowing()) {
                                onlinedialog.dismiss();
                                onlinedialog = null;
                            }
                            showToast(getResources().getString(R.string.err_sax_error));
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Compares canonical forms, which resolve "." and ".." and symbolic links. Example: folder
     * "/x" and "/x/a_b.jpg" give parent "/x" and true; "/x/../y.jpg" gives parent "/" and false.
     * An IOException from canonicalisation also gives false.
     */
    private static boolean isDirectlyInFolder(String folder, String filePath) {
        try {
            File base = new File(folder + File.separator).getCanonicalFile();
            File parent = new File(filePath).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        android.util.Log.e("", "onActivityResult");
        // A gallery pick is turned into a file path, copied by ImageUtils.saveImage, and the copy
        // is sent to registration.
        if (requestCode == REQUEST_CODE_IMAGE_OP && resultCode == RESULT_OK) {
            Uri imageFileUri = data.getData();
            if (imageFileUri != null) {
                String path = ImageUtils.getRealPathFromUri(this, imageFileUri);
                String savedPath = ImageUtils.saveImage(path);
                startRegister(savedPath);
            }

        } else if (requestCode == REQUEST_CODE_OP) {
            if (null == data) {
                return;
            }
            data.getExtras().getString("imagePath");
        } else if (requestCode == REQUEST_CODE_IMAGE_CAMERA && resultCode == RESULT_OK) {
            // The path is rebuilt from imageName set in takePhoto, or restored in onCreate after a
            // recreation.
            startRegister(ImageUtils.saveImage(IMApplication.getInstance().Path + "/images_ocr/" + imageName));
        } else if (requestCode == REQUEST_CODE_IDCARD && null != data) {
            android.util.Log.e("", "REQUEST_CODE_IDCARD");
            MyIdCardInfo idCard = (MyIdCardInfo) data.getSerializableExtra("idcard");
            String path = data.getStringExtra("idcardimg");
            Intent intent = new Intent(PersonManage.this, RegisterActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", path);
            bundle.putString("name", idCard.getName());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_IDRegister);
        } else if (requestCode == REQUEST_CODE_IDCARDINPUT && resultCode == RESULT_OK) {
            Uri imageFileUri = data.getData();
            if (imageFileUri != null) {
                String path = ImageUtils.getRealPathFromUri(this, imageFileUri);
                recogined(path);
            }
        }
        android.util.Log.e("", resultCode + "onActivityResult333=" + requestCode + "RESULT/=-1");
        // Checked independently of the chain above, so a successful registration or edit always
        // reloads; mData is cleared first because loadData appends.
        if ((requestCode == REQUEST_CODE_IDRegister && resultCode == RESULT_OK) || (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK)) {
            android.util.Log.e("", "onActivityResult333");

            mData.clear();
            loadData();
        }
    }

    /**
     * Opens registration with only an image path; using REQUEST_CODE_IDRegister means a RESULT_OK
     * return reloads the list.
     */
    private void startRegister(String path) {
        Intent intent = new Intent(PersonManage.this, RegisterActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", path);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_IDRegister);
    }

    /**
     * Asks for confirmation, then deletes the person on the server and, only when the reply code
     * is "0", removes the local row, the files and the list entry at the position captured at
     * long-press time.
     */
    private void delectDialog(final People delData, final int position) {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title_delete))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.main_activity_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the request starts so a second long press during the request
                        // is refused; every exit below clears it again.
                        isclick = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String result = HttpRequesters.getInstance().deleteImg(new HttpUtils.TimeOutCallBack() {

                                    @Override
                                    public void callBack() {
                                        isclick = false;
                                    }
                                }, delData.getUserid());

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (StringUtil.isEmpty(result)) {
                                            showToast(getResources().getString(R.string.err_http_error));
                                            isclick = false;
                                            return;
                                        }
                                        try {
                                            JSONObject js = new JSONObject(result);
                                            String code = js.getString("code");
                                            // A non-zero code shows the server's msg text and
                                            // leaves local data untouched.
                                            if (!"0".equals(code)) {
                                                showToast(js.getString("msg"));
                                            } else {
                                                MyDataDao.getInstance(PersonManage.this).delete(delData.getImgname());
                                                deletePeople(delData);
                                                // Removal is by the index captured when the dialog
                                                // opened; an exception from removing an index that
                                                // no longer exists is swallowed.
                                                try {
                                                    mData.remove(position);
                                                    adapter.updateList(mData);
                                                    adapter.notifyDataSetChanged();
                                                } catch (Exception e) {

                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        isclick = false;
                                    }
                                });
                            }
                        }).start();
                    }
                }).show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false while a deletion is running so the long press is not consumed and no
        // second dialog opens.
        if (isclick) {
            showToast("操作太快");
            return false;
        }
        // An empty list opens no dialog; an out-of-range position throws inside get and is
        // swallowed.
        if (mData.size() > 0){
            try{
                delectDialog(mData.get(position), position);
            }catch (Exception e){

            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mData.size() > 0){
            try{
                Intent intent = new Intent(this, EditFaceActivity.class);
                Bundle bundle =new Bundle();
                bundle.putSerializable("people", mData.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }catch (Exception e){

            }
        }

    }

    /**
     * Runs OCR on a picked ID-card image off the main thread and hands the status to resultdeal on
     * the main thread; the progress dialog stays up until that status arrives or the user cancels.
     */
    private void recogined(final String path) {

        dialogpro = MyProgressDialog.createLoadingDialog(this);
        dialogpro.setOnCancelListener(this);
        dialogpro.show();
        // Observable.just("") only carries the work onto a new thread through map; the emitted
        // string itself is not used.
        subscription = Observable.just("")
                .map(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String s) {
                        OcrEngine orcEngine = new OcrEngine();
                        try {
                            //设置输入图片路径
                            imgpath = path;
                            // Fresh head and cropped-image paths are created for each attempt, so
                            // results of separate runs do not share files.
                            headpath = Utils.newHeadPath();
                            cutImgPath = Utils.newCutimgPath();
                            long startTime = SystemClock.currentThreadTimeMillis();
                            //获取识别结果
                            android.util.Log.e("6666","9999");
                            idCard = orcEngine.recognize(PersonManage.this, imgpath, cutImgPath, headpath);
                            android.util.Log.e("6666","8888");
                            long endTime = SystemClock.currentThreadTimeMillis();
                            //计算获取识别耗时
                            usdTime = endTime - startTime;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception becomes status -2, which resultdeal reports with the
                            // blur message.
                            return -2;
                        }
                        // The engine's own status is returned only when recognize completed;
                        // idCard stays in the field for resultdeal to read.
                        return idCard.getRecogStatus();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        dialogpro.dismiss();
                        resultdeal(status, 0);
                    }
                });

    }

    /**
     * Status 1 opens registration with the picked image and the recognised name; every other
     * status only shows a message, with -2, 3 and unlisted values sharing the blur text.
     */
    protected void resultdeal(Integer recogStatus, int languagecode) {
        switch (recogStatus) {
            case -2:
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                //注册
                android.util.Log.e("","6666666655555");
                MyIdCardInfo info = new MyIdCardInfo();
                info.setName(idCard.getName());
                info.setSex(idCard.getSex());
                info.setFolk(idCard.getEthnicity());
                info.setBirthday(idCard.getBirth());
                info.setAddress(idCard.getAddress());
                info.setIdNumber(idCard.getCardNo());
                info.setIssueAuthority(idCard.getAuthority());
                info.setValidPeriod(idCard.getPeriod());
                Intent intent = new Intent(PersonManage.this, RegisterActivity2.class);
                Bundle bundle = new Bundle();
                // The original picked image path from recogined, not the cut or head image, is
                // sent to registration.
                bundle.putString("imagePath", imgpath);
                bundle.putString("name", idCard.getName());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_IDRegister);
                break;
            case 3:
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
            case 200:
                Toast.makeText(this, R.string.recognized_time_end,
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, R.string.reco_dialog_imei,
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(this, R.string.reco_dialog_cdma,
                        Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(this, R.string.engine_timeout,
                        Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(this, R.string.engine_licensefail,
                        Toast.LENGTH_SHORT).show();
                break;
            case 9:
                Toast.makeText(this, R.string.reco_dialog_engine_init,
                        Toast.LENGTH_SHORT).show();
                break;
            case 10:
                Toast.makeText(this, R.string.reco_dialog_fail_copy,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.reco_dialog_blur,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Cancelling the OCR dialog unsubscribes, so the status is never delivered and resultdeal is
     * not called.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        // The banner is re-evaluated on every network change reported to the base activity.
        super.onNetChange(netMobile);
        shownetMobile();
    }

    /**
     * No network shows the offline banner.
     */
    private void shownetMobile() {
        // Only NETWORK_NONE shows the banner; any other network value hides it.
        if (netMobile == NetUtil.NETWORK_NONE) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }

    /**
     * 图片和人脸加载保存
     */
    private void loaddataThread(People p) {
        // Replaces the extension of the image path: "/x/a_b.jpg" gives "/x/a_b.data", where the
        // feature file is downloaded. Called on the loadimage worker thread, so the toasts go
        // through runOnUiThread.
        String s = p.getImgPath().substring(0, p.getImgPath().lastIndexOf("."));
        final String path1 = s + ".data";
        // On timeout the callback reports the error and removes this person's row and files.
        String result = HttpRequesters.getInstance().downLoad(p.getFeature_android(), path1, new HttpUtils.TimeOutCallBack() {
            @Override
            public void callBack() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast(getResources().getString(R.string.err_http_error));
                    }
                });
                deletePeople(p);
            }

        });

        // An empty download result is treated like a failure: toast, then the row and files are
        // removed.
        if (StringUtil.isEmpty(result)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showToast(getResources().getString(R.string.err_http_error));
                }
            });
            deletePeople(p);
        } else {
            // A result containing "ok" stores the person: inserted when its user id is unknown,
            // otherwise updated with its image name, name and sort key. Any other result removes
            // the person.
            if (result.contains("ok")) {
                if (!MyDataDao.getInstance(this).querybyuserid(p.getUserid())) {
                    MyDataDao.getInstance(this).insert(p);
                } else {
                    MyDataDao.getInstance(this).update(p.getImgname(), p.getUserid(), "", "", p.getName(), "", p.getSortKeyChar());
                }
            } else {
                deletePeople(p);
            }
        }

    }

    /**
     * Downloads the image of mloadData[i], then the load callbacks call loadimage with the next
     * index, so the downloads run one after another. Once i passes the end, a worker thread
     * downloads features and prunes, then the list reloads.
     */
    public void loadimage(int i) {
        if (i >= mloadData.size()) {
            //当图片加载按照图片加载人脸，人脸加载完成加载完具体信息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Candidates whose image file was saved and that have a feature URL get their
                    // feature downloaded; the rest, including failed image loads, are removed.
                    for (int y = 0; y < mloadData.size(); y++) {
                        People p = mloadData.get(y);
                        File file = new File(p.getImgPath());
                        if (file.exists() && !StringUtil.isEmpty(p.getFeature_android())) {
                            loaddataThread(p);
                        } else {
                            deletePeople(p);
                        }
                    }
                    if (IMApplication.getInstance().isValidContext(PersonManage.this) && onlinedialog != null && onlinedialog.isShowing()) {
                        onlinedialog.dismiss();
                        onlinedialog = null;
                    }
                    // Removes local people whose user id is absent from the import list; x-- keeps
                    // the scan on the element that slid into the removed slot. Example: mData [A,
                    // B], mloadData [B]: A is removed, x goes to -1, then 0 checks B, which
                    // matches. An empty import list removes nobody, since the inner loop never
                    // runs.
                    for (int x = 0; x < mData.size(); x++) {
                        People p = mData.get(x);
                        for (int y = 0; y < mloadData.size(); y++) {
                            if (mloadData.get(y).getUserid().equals(p.getUserid())) {
                                break;
                            }
                            if (mloadData.size() - 1 == y) {
                                MyDataDao.getInstance(PersonManage.this).delete(p.getImgname());
                                deletePeople(p);
                                mData.remove(p);
                                x--;
                            }
                        }
                    }
                    // Both lists are cleared before reloading, because loadData appends to mData.
                    mData.clear();
                    mloadData.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_loading_total.setVisibility(View.GONE);
                            loadData();
                        }
                    });

                }
            }).start();
        } else {
            // Checked before every download; without network the chain stops, the dialog closes
            // and the list reloads from the database.
            if (!inspectNet()) {
                showToast(getResources().getString(R.string.upgrade_No_network));
                ll_loading_total.setVisibility(View.GONE);
                if (IMApplication.getInstance().isValidContext(this) && onlinedialog != null && onlinedialog.isShowing()) {
                    onlinedialog.dismiss();
                    onlinedialog = null;
                }
                mData.clear();
                loadData();
                return;
            }
            index = i;
            ll_loading_total.setVisibility(View.VISIBLE);

            // Shows progress as position over total, for example the third of ten as "3/10" with
            // '/' as the file separator.
            loading_total.setText("批量学习中..." + (index + 1) + File.separator + mloadData.size());
            final People p = mloadData.get(index);
            try {
                // Pauses 100 ms on the calling thread before each request.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Commas are removed from the URL before loading.
            ImageLoader.getInstance().loadImage(p.getAbsolute().replaceAll(",", ""), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load saves nothing and moves on; the final phase then removes that
                    // candidate because its file is missing.
                    ++index;
                    loadimage(index);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    onlinedialog.setProgress(index + 1);
                    // Saves to Path/<imgname>.jpg, the same path online stored as imgPath, which
                    // the final phase checks for existence.
                    ClassFileUtils.saveImg(bitmap, IMApplication.getInstance().Path + "/" + p.getImgname() + ".jpg");
                    ++index;
                    loadimage(index);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Removes the database row by image name and the .jpg, .data and .zip files sharing the image
     * path's base. The image path must contain a '.', otherwise substring throws.
     */
    public void deletePeople(People p) {
        MyDataDao.getInstance(this).delete(p.getImgname());
        File file = new File(p.getImgPath());
        if (file.exists()) {
            file.delete();
        }
        String s = p.getImgPath().substring(0, p.getImgPath().lastIndexOf("."));
        File file1 = new File(s + ".data");
        if (file1.exists()) {
            file1.delete();
        }
        String s1 = p.getImgPath().substring(0, p.getImgPath().lastIndexOf("."));
        File file2 = new File(s1 + ".zip");
        if (file2.exists()) {
            file2.delete();
        }
    }

    /**
     * Message 1 carries a user id in obj; the first matching row is removed and the loop breaks at
     * once, so the for-each iterator never advances after the list changed. Other message codes
     * are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    for (People p : mData) {
                        if (p.getUserid().equals(msg.obj)) {
                            mData.remove(p);
                            break;
                        }
                    }
                    adapter.updateList(mData);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private class MyOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // The "↑" entry jumps to the top; any other letter jumps to the first row of its
            // section.
            if (s.equals("↑")) {
                listView.setSelection(0);
            } else {
                // 该字母首次出现的位置
                char section = 0;
                if (s.length() > 0) {
                    section = s.charAt(0);
                }
                // Asks the adapter for the section position, not this activity's method of the
                // same name; -1 leaves the list where it is.
                int position = adapter.getPositionForSection(section);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }

        }
    }
    /**
     * Keeps a section header pinned above the list and pushes it up as the next section's first
     * row reaches it.
     */
    private class MyOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int section = getSectionForPosition(firstVisibleItem);
            if (section == -1) {
                return;
            }
            int nextSection = getSectionForPosition(firstVisibleItem + 1);
            int nextSectionPosition = getPositionForSection(nextSection);
            // On a new first visible row the header is reset to margin 0 and shows the sort key of
            // its section's first row.
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llTitle
                        .getLayoutParams();
                params.topMargin = 0;
                llTitle.setLayoutParams(params);
                textViewTitle.setText(mData.get(getPositionForSection(section)).getSortKeyChar());
            }
            // Only when the next row starts a new section does the header move with the first
            // child's bottom edge.
            if (nextSectionPosition == firstVisibleItem + 1) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = llTitle.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) llTitle
                            .getLayoutParams();
                    // With a header height of 40 and a child bottom of 25, the top margin becomes
                    // -15, so the header slides up by 15 pixels.
                    if (bottom < titleHeight) {
                        float pushedDistance = bottom - titleHeight;
                        mLayoutParams.topMargin = (int) pushedDistance;
                        llTitle.setLayoutParams(mLayoutParams);
                    } else {
                        if (mLayoutParams.topMargin != 0) {
                            mLayoutParams.topMargin = 0;
                            llTitle.setLayoutParams(mLayoutParams);
                        }
                    }
                }
            }
            // Stored so the header text is only reset when the first visible row changes.
            lastFirstVisibleItem = firstVisibleItem;
        }
    }
}
