/*
 * Edits a face record: it loads a face image, name, phone and sign-in type from the launching
 * intent, lets the user change them, then stores the face locally and sends it to the server.
 * initUI reads either a FileInfo (flag "1") or a People extra, fills the form and, for flag "1",
 * starts fsdkface, which detects the face and extracts its feature on a worker thread and reports
 * failures to UIHandler. Confirm runs clickConfirm, then queryname, then Studyface, which copies
 * the image, updates mFaceDB and MyDataDao and starts UploadThread for an existing userid or
 * UploadThread2 for a new one. Both threads share the dialog field, and their result handling
 * calls setResult and finish on the UI thread.
 */
package com.fendetia.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facedetection.AFD_FSDKVersion;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKVersion;
import com.fendetia.attendance.orm.MyDataDao;
import com.guo.android_extend.image.ImageConverter;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 		编辑人脸
 *
 */

public class EditFaceActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().toString();
    /**
     * Labels indexed by type code: 0 employee, 1 visitor, 2 stranger. The spinner position is
     * saved directly as People's type, so the order must stay in step with those codes. initUI
     * swaps in a two-entry list when the record is already an employee or visitor.
     */
    private String[] mTypeList = {IMApplication.getInstance().getResources().getString(R.string.yuangong),
            IMApplication.getInstance().getResources().getString(R.string.fangke),
            IMApplication.getInstance().getResources().getString(R.string.moshengren)
    };
    /**
     * The selected position of this spinner is the type code used by clickConfirm and Studyface.
     */
    private Spinner mType;
    private EditText etName, etPhone;
    private LinearLayout layoutPhone, layoutName;
    /**
     * Suffix of the stored enterprise id, starting at and including "#". It is appended to a phone
     * number to form a userid, e.g. "138" + "#12" gives "138#12".
     */
    private String mEntid = "";
    ImageView mIvHead;
    private Bitmap mBitmap = null;

    /**
     * Value of Message.what for every message the worker thread posts; the event itself travels in
     * arg1, and arg2 carries an SDK error code for init failures.
     */
    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = 0x1001;
    private static final int MSG_EVENT_NO_FACE = 0x1002;
    private static final int MSG_EVENT_NO_FEATURE = 0x1003;
    private static final int MSG_EVENT_FD_ERROR = 0x1004;
    private static final int MSG_EVENT_FR_ERROR = 0x1005;
    /**
     * Created in initUI on the main thread, so its messages are handled there. It must exist
     * before fsdkface starts, because the worker posts to it.
     */
    private UIHandler mUIHandler;

    /**
     * Face feature produced by fsdkface and consumed by Studyface when it calls mFaceDB.addFace.
     * Only fsdkface assigns it, and fsdkface runs only when flag is "1".
     */
    private AFR_FSDKFace mAFR_FSDKFace;
    /**
     * Values captured from the intent in initUI. Later steps compare against them: the name
     * watcher uses oldname, clickConfirm reuses oldphone, and the upload threads use oldtype and
     * oldlastModified. oldlastModified is set only in FileInfo mode; otherwise it stays "" and
     * never matches a file timestamp. flag is the launch mode, "1" for FileInfo.
     */
    private String oldpeople = "", oldtype = "", oldname = "", oldphone = "", oldAbsolutePath = "", oldlastModified = "",dialogTitle="", flag = "";
    private Button  btConfirm;


    /**
     * Loading dialog shared by Studyface and both upload threads. Studyface shows one only while
     * this is null, and the threads dismiss it and reset it to null.
     */
    private Dialog dialog;
    private TextView mTvType;
    private LinearLayout ll_offline_msg;
    private FileInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_face);
        String entid = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");
        // The stored value must contain "#". The result keeps the part from the "#" onward, so
        // "abc#12" becomes "#12".
        mEntid = entid.substring(entid.indexOf("#"));

        // All view setup, intent parsing and the face-feature extraction start happen in initUI,
        // which may finish the activity early when the image file is missing.
        initUI();
    }

    private void initUI() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        mIvHead = (ImageView) findViewById(R.id.img);
        layoutPhone = (LinearLayout) findViewById(R.id.layout_phone);
        layoutName = (LinearLayout) findViewById(R.id.layout_name);
        btConfirm = (Button) findViewById(R.id.confirm);
        // Rebuilds each inserted chunk from only its ASCII letters and CJK ideographs. For
        // example, typing or pasting "Li 3王" inserts "Li王". Returning the rebuilt text even when
        // nothing was removed is allowed by InputFilter.
        InputFilter tzFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String speChat = source.toString();
                StringBuilder sbf = new StringBuilder();
                // 正则表达式表达的内容是：汉字（\u4e00-\u9fa5），小写字母（a-z），大写字母（A-Z）
                String regEx = "[a-zA-Z\u4e00-\u9fa5]";
                // 上面所定义的正则表达式在pattern中
                Pattern pattern = Pattern.compile(regEx);
                // 每一次取一个字符判断其内容是否和正则表达式的内容一致，并把合乎规定的内容保留下来
                for (int i = 0; i < speChat.length(); i++) {
                    // Each character is matched on its own against the single-character pattern,
                    // so the whole chunk is tested one character at a time.
                    char charTemp = speChat.charAt(i);
                    String s = charTemp + "";
                    // matcher的方法，进行正则表达式的判断
                    Matcher matcher = pattern.matcher(s);

                    if (matcher.matches()) {
                        sbf.append(charTemp);
                    }

                }
                return sbf;
            }
        };
        /**
         * 获取传递过来的类别、名字、头像
         */
        flag = getIntent().getStringExtra("flag");
        // Flag "1" means the intent carries a Parcelable FileInfo. Any other value expects a
        // Serializable People under "people", and that extra must be present.
        if("1".equals(flag)){
            info = getIntent().getParcelableExtra("fileInfo");
            oldtype = info.getType();
            oldname = info.getName();
            oldAbsolutePath = info.getAbsolutePath();
            oldphone = info.getPhone();
            // Stored as a string so the upload threads can compare it with
            // String.valueOf(File.lastModified()) to find the same file again.
            oldlastModified = String.valueOf(info.getLastModified());
            dialogTitle=getResources().getString(R.string.dialog_name_edit);
        }else{
            People people = (People) getIntent().getExtras().getSerializable("people");
            oldname = people.getName();
            oldAbsolutePath = people.getImgPath();
            oldphone =people.getPhone();
            oldtype = people.getType();
            dialogTitle=getResources().getString(R.string.dialog_name_edit1);
        }
        
        findViewById(R.id.attendance_back_btn).setOnClickListener(this);

        mTvType = (TextView) findViewById(R.id.spinnerText);
        mType = (Spinner) findViewById(R.id.Spinner_sex);
        // An existing employee or visitor keeps its type: the list drops the stranger entry, the
        // spinner is disabled and the phone field cannot take focus. So for these records the
        // spinner position always equals oldtype.
        if ("1".equals(oldtype)||"0".equals(oldtype)) {
            mTypeList = new String[]{IMApplication.getInstance().getResources().getString(R.string.yuangong),
                    IMApplication.getInstance().getResources().getString(R.string.fangke)
            };
            mType.setEnabled(false);
            etPhone.setFocusable(false);
            etPhone.setFocusableInTouchMode(false);
        }
        // Only "0" shows the employee label. Every other type, including "2", shows the visitor
        // label.
        if("0".equals(oldtype)){
            mTvType.setText(IMApplication.getInstance().getResources().getString(R.string.yuangong));
        }else{
            mTvType.setText(IMApplication.getInstance().getResources().getString(R.string.fangke));
        }
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, mTypeList);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        mType.setAdapter(aa);

        mType.setOnItemSelectedListener(new SpinnerSelectedListener());
        // oldtype must be a numeric string no greater than the last list index.
        // showSpinnerSelected is also called directly here, so the field visibility is right
        // before any listener callback arrives.
        mType.setSelection(Integer.parseInt(oldtype));
        showSpinnerSelected(Integer.parseInt(oldtype));

        oldpeople = oldphone+mEntid+"_"+oldname;
        etName.setText(oldname);
        etPhone.setText(oldphone);
        // Without the source image there is nothing to copy or upload, so the screen closes with
        // RESULT_CANCELED before the handler and listeners are set up.
        if (!new File(oldAbsolutePath).exists()) {
            showToast("图片未找到");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The decoded bitmap is shown here and also read by the fsdkface worker thread, and it is
        // recycled in onDestroy.
        mBitmap = BitmapFactory.decodeFile(oldAbsolutePath);
        mIvHead.setImageBitmap(mBitmap);
        EditviewTools.getInstance().filterWhitespace(etPhone);
        mUIHandler = new UIHandler();
        // 从人脸记录打开时提取这张图片的人脸特征，保存时写入人脸库
        if ("1".equals(flag)) {
            fsdkface();
        }
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        shownetMobile();
        btConfirm.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a click listener makes an
        // Android view clickable again. Confirm starts disabled and grey until the name changes.
        btConfirm.setClickable(false);
        btConfirm.setPressed(true);
        btConfirm.setBackgroundResource(R.color.lightgray);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole trimmed-or-not text is compared with oldname, so retyping the original
                // name disables confirm again.
                if (s.toString().equals(oldname)) {
                    btConfirm.setClickable(false);
                    btConfirm.setPressed(true);
                    btConfirm.setBackgroundResource(R.color.lightgray);
                } else {
                    btConfirm.setClickable(true);
                    btConfirm.setPressed(false);
                    btConfirm.setBackgroundResource(R.drawable.btn_welcome_login_selector);
                }
            }
        });
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
        // Filters run in array order, so the 30-character limit applies to the text left after
        // tzFilter removes the disallowed characters.
        etName.setFilters(new InputFilter[]{tzFilter, lengthFilter});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.attendance_back_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.confirm) {
            // inspectNet comes from BaseActivity. When it returns false, nothing is saved and the
            // screen stays open.
            if (!inspectNet()) {
                showToast(getResources().getString(R.string.err_http_error));
                return;
            }
            clickConfirm();

        }
    }

    /**
     * Forwards user selections so the field visibility follows the spinner.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            showSpinnerSelected(arg2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * position is the spinner position: 0 employee, 1 visitor, anything else stranger. For a
     * stranger, both fields are cleared and confirm is hidden.
     */
    public void showSpinnerSelected(int position) {
        // For an existing visitor, the phone field is emptied on every call. clickConfirm uses
        // oldphone for that case, not the field.
        if ("1".equals(oldtype)) {
            etPhone.setText("");
        }
        if (position == 0) {
            //员工情况
            layoutPhone.setVisibility(View.VISIBLE);
            layoutName.setVisibility(View.VISIBLE);
            btConfirm.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            layoutName.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.GONE);
            btConfirm.setVisibility(View.VISIBLE);
        } else {
            // Clearing etName passes the empty text through the watcher, which disables confirm.
            // The button is also hidden, so a stranger cannot be saved from this screen.
            etPhone.setText("");
            etName.setText("");
            layoutName.setVisibility(View.GONE);
            layoutPhone.setVisibility(View.GONE);
            btConfirm.setVisibility(View.GONE);
        }
    }

    //查询是否有相同签到名称
    private void queryname(final String type, final String phone, final String newname, final Bitmap face) {
        // Same userid scheme as mEntid, e.g. phone "138" and mEntid "#12" give "138#12". An empty
        // phone yields just "#12". The type argument is not read here.
        final String userid = phone +mEntid;
        final boolean exists = MyDataDao.getInstance(EditFaceActivity.this).querybyuserid(userid);
        // If a record with this userid already exists, the user must confirm the overwrite.
        // Cancelling closes the screen with RESULT_CANCELED.
        if (exists) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditFaceActivity.this);
            builder.setTitle(dialogTitle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getResources().getString(R.string.main_activity_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog's OK passes exists as true, so Studyface takes the update
                            // path.
                            Studyface(exists, newname, face, userid);
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
        } else {
            Studyface(exists, newname, face, userid);
        }

    }

    //复制文件过程。
    public void copyFile(String oldPath, String newPath) {
        // Copies in 1024-byte chunks until read returns -1. A missing source copies nothing, and
        // any exception is printed and swallowed, so callers cannot tell whether newPath was
        // written.
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    /**
     * Created on the main thread in initUI, so handleMessage runs on the UI thread and may show
     * toasts and call finish.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every error event closes the screen with RESULT_CANCELED. For init errors, arg2
            // carries the SDK error code, which is appended to the message. MSG_EVENT_REG takes no
            // action here.
            if (msg.what == MSG_CODE) {
                switch (msg.arg1) {
                    case MSG_EVENT_NO_FACE: {
                        Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_nofind_FEATURE), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;

                    case MSG_EVENT_NO_FEATURE: {
                        Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_connot_FEATURE), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;

                    case MSG_EVENT_FD_ERROR: {
                        Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_init_FEATURE) + msg.arg2, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;

                    case MSG_EVENT_FR_ERROR: {
                        Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.err_msg_init_FEATURE) + msg.arg2, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    break;

                    // fsdkface has already stored the feature in mAFR_FSDKFace before posting this
                    // event.
                    case MSG_EVENT_REG: {

                    }
                    break;

                    default:
                        break;

                }
            }
        }
    }

    private void Studyface(Boolean exists, String newname, Bitmap face, final String userid) {
        // Example: userid "138#12" gives imgname "138_12", imgPath "<Path>/138_12.jpg" and phone
        // "138", the text before the first "_". The phone therefore comes from the userid, not
        // from the form.
        String imgname = userid.replaceAll("#", "_");
        String imgPath = IMApplication.getInstance().Path + "/" + imgname + ".jpg";
        People p = new People();
        p.setImgPath(imgPath);
        p.setName(newname);
        p.setUserid(userid);
        p.setImgname(imgname);
        p.setPhone(imgname.substring(0, imgname.indexOf("_")));
        // The spinner position is saved as the type code, matching the order of mTypeList.
        p.setType(String.valueOf(mType.getSelectedItemPosition()));//签到类型   0：员工 1：访客  2：陌生人'
        p.setTaple(IMApplication.getInstance().getendid());
        // The sort key is the first character of the name's pinyin; the name is non-empty because
        // clickConfirm checks it.
        p.setSortKeyChar(Utils.getPingYin(p.getName()).substring(0,1));
        // Shown only when no dialog is pending. Both upload threads dismiss it and set it to null
        // when their request returns.
        if (dialog == null) {
            dialog = new LoadingDialog(this, getResources().getString(R.string.login_activity_setting));
            dialog.setCancelable(false);
            dialog.show();
        }

        if (exists) {//已存在 更新 覆盖本地、更新本地、上传服务器更新
            // Computed the same way as imgname, so the face entry and file replaced here are the
            // ones this userid already owns.
            String name = userid.replaceAll("#", "_");
            // flag is the launch mode. Only when editing from a file is the stored face entry and
            // image replaced by the source image. Otherwise only the server record is updated.
            if("1".equals(this.flag)) {
                // The old entry and file are removed before the copy and the re-add, so the face
                // store ends with one entry for the name, holding the newly extracted feature.
                mFaceDB.delete(name);
                File import_file = new File(IMApplication.getInstance().Path + "/" + name+".jpg");
                if (import_file.exists()) {
                    import_file.delete();
                }
                copyFile(oldAbsolutePath, imgPath);
                mFaceDB.addFace(name, mAFR_FSDKFace);
            }
            // The update thread sends only the userid and name to the server and updates MyDataDao
            // itself after a successful reply.
            new UploadThread(p).start();
        } else {//新人脸
            //保存到本地、数据库、上传
            copyFile(oldAbsolutePath, imgPath);
            mFaceDB.addFace(imgname, mAFR_FSDKFace);
            MyDataDao.getInstance(EditFaceActivity.this).insert(p);
            new UploadThread2(p).start();
        }

    }

    //fsdkface 检测人脸并提取特征
    public void fsdkface() {
        new Thread(new Runnable() {
            public void run() {
                // NV21 needs width*height luma bytes plus half that for chroma, e.g. 640x480 gives
                // 460800 bytes.
                byte[] mImageNV21 = new byte[EditFaceActivity.this.mBitmap.getWidth() * EditFaceActivity.this.mBitmap.getHeight() * 3 / 2];
                ImageConverter convert = new ImageConverter();
                convert.initial(EditFaceActivity.this.mBitmap.getWidth(), EditFaceActivity.this.mBitmap.getHeight(), AFD_FSDKEngine.CP_PAF_NV21);
                convert.convert(EditFaceActivity.this.mBitmap, mImageNV21);
                convert.destroy();

                AFD_FSDKEngine engine = new AFD_FSDKEngine();
                AFD_FSDKVersion version = new AFD_FSDKVersion();
                List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();

                // When init fails, FD_ERROR with the SDK code is posted and the handler closes the
                // screen. The rest of this run still executes.
                AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(FaceDB.appid, FaceDB.fd_key, AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
                if (err.getCode() != AFD_FSDKError.MOK) {
                    Message reg = Message.obtain();
                    reg.what = MSG_CODE;
                    reg.arg1 = MSG_EVENT_FD_ERROR;
                    reg.arg2 = err.getCode();
                    mUIHandler.sendMessage(reg);
                }
                engine.AFD_FSDK_GetVersion(version);
                err = engine.AFD_FSDK_StillImageFaceDetection(mImageNV21, EditFaceActivity.this.mBitmap.getWidth(), EditFaceActivity.this.mBitmap.getHeight(), AFD_FSDKEngine.CP_PAF_NV21, result);
                Log.d(TAG, "AFD_FSDK_StillImageFaceDetection =" + err.getCode() + "<" + result.size());

                // Only the first detected face, result.get(0), is used. Its rectangle and
                // orientation steer feature extraction. An empty list posts NO_FACE.
                if (!result.isEmpty()) {
                    AFR_FSDKVersion version1 = new AFR_FSDKVersion();
                    AFR_FSDKEngine engine1 = new AFR_FSDKEngine();
                    AFR_FSDKFace result1 = new AFR_FSDKFace();
                    AFR_FSDKError frErr = engine1.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
                    Log.d("com.arcsoft", "AFR_FSDK_InitialEngine = " + frErr.getCode());
                    if (frErr.getCode() != AFR_FSDKError.MOK) {
                        Message reg = Message.obtain();
                        reg.what = MSG_CODE;
                        reg.arg1 = MSG_EVENT_FR_ERROR;
                        reg.arg2 = frErr.getCode();
                        mUIHandler.sendMessage(reg);
                    }
                    frErr = engine1.AFR_FSDK_GetVersion(version1);
                    Log.d("com.arcsoft", "FR=" + version.toString() + "," + frErr.getCode());
                    frErr = engine1.AFR_FSDK_ExtractFRFeature(mImageNV21, EditFaceActivity.this.mBitmap.getWidth(), EditFaceActivity.this.mBitmap.getHeight(), AFR_FSDKEngine.CP_PAF_NV21, new Rect(result.get(0).getRect()), result.get(0).getDegree(), result1);
                    Log.d("com.arcsoft", "Face=" + result1.getFeatureData()[0] + "," + result1.getFeatureData()[1] + "," + result1.getFeatureData()[2] + "," + frErr.getCode());
                    if (frErr.getCode() == AFR_FSDKError.MOK) {
                        // Stored as a clone so the value outlives engine1, which is uninitialised
                        // a few lines below.
                        mAFR_FSDKFace = result1.clone();

                        Message reg = Message.obtain();
                        reg.what = MSG_CODE;
                        reg.arg1 = MSG_EVENT_REG;
                        mUIHandler.sendMessage(reg);
                        //提取出特征
                    } else {
                        Message reg = Message.obtain();
                        reg.what = MSG_CODE;
                        reg.arg1 = MSG_EVENT_NO_FEATURE;
                        mUIHandler.sendMessage(reg);
                    }
                    frErr = engine1.AFR_FSDK_UninitialEngine();
                    Log.d("com.arcsoft", "AFR_FSDK_UninitialEngine : " + frErr.getCode());
                } else {
                    Message reg = Message.obtain();
                    reg.what = MSG_CODE;
                    reg.arg1 = MSG_EVENT_NO_FACE;
                    mUIHandler.sendMessage(reg);
                }
                err = engine.AFD_FSDK_UninitialFaceEngine();
                Log.d(TAG, "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
            }
        }).start();
    }

    /**
     * 	检查是否相同名字
     */

    private void clickConfirm() {
        // The name is trimmed before the empty check, so a name of only spaces is rejected.
        // Position 2, stranger, falls through with no action.
        final String newname =  etName.getText().toString().trim();
        final int spinnerType = mType.getSelectedItemPosition();
        if (!"".equals(newname)) {
            if (spinnerType == 0) {
                final String phone = etPhone.getText().toString().trim();
                // For an employee, the phone typed in the form becomes part of the userid.
                queryname(String.valueOf(spinnerType), phone, newname, mBitmap);
            } else if (spinnerType == 1) {//访客
                // An existing visitor keeps its original phone. A record changed to visitor gets a
                // number from the server instead.
                if ("1".equals(oldtype)) {
                    queryname("1", oldphone, newname, mBitmap);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The blocking request runs off the UI thread. Its result is then
                            // handled in runOnUiThread, because queryname may show a dialog.
                            final String result = HttpRequesters.getInstance().PostStudyNumber(new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {

                                }
                            });
                            Log.e("", "result/=" + result);
                            //在主线程中显示调用接口返回结果
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (StringUtil.isEmpty(result)) {
                                        showToast(getResources().getString(R.string.err_http_error));
                                        return;
                                    }

                                    // Success is judged by the raw text containing the OK status
                                    // element. The "data" element then supplies the number that
                                    // serves as this visitor's phone. An empty value stops
                                    // silently, with no toast.
                                    if (result.contains("<status>OK</status>")) {
                                        String phone = XMLFunctions.getXMLValue(result, "data");//获取xml里面的内容
                                        if ("".equals(phone)) {
                                            return;
                                        }

                                        queryname("1", phone, newname, mBitmap);
                                    } else {
                                        showToast(getResources().getString(R.string.schedule_attach_overtime));
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }else{
            showToast(getResources().getString(R.string.name_no_null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap shown in mIvHead and read by fsdkface, then clears the view's image.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mIvHead.setImageResource(0);
        mIvHead.setImageBitmap(null);
        System.gc();
    }

    //更新已有人脸信息
    public class UploadThread extends Thread {
        /**
         * Record built by Studyface; its imgPath always holds "/" and ".jpg", so the non-empty
         * check in run passes.
         */
        private People mPeople;

        private UploadThread(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            if (!"".equals(mPeople.getImgPath())) {
                // Only userid and name are sent for an update; the other fields are passed as "".
                // The call blocks this worker thread.
                final String result = HttpRequesters.getInstance().updateImg(
                        mPeople.getUserid(), "", mPeople.getName(), "", "", "", "",
                        new HttpUtils.TimeOutCallBack() {
                            @Override
                            public void callBack() {

                            }
                        });
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(result)) {
                            showToast(getResources().getString(R.string.err_http_error));
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }

                        try {
                            // "-1001" is treated as a compression failure. The screen closes with
                            // RESULT_CANCELED.
                            if (String.valueOf(-1001).equals(result)) {
                                showToast(getString(R.string.compress_fail_null));
                                setResult(RESULT_CANCELED);
                                finish();
                                return;
                            }
                            int resultCode;//-1本地修改成功 0：未成功
                            // Here the reply is parsed as JSON, and code "0" means success.
                            // UploadThread2 instead looks for an XML OK status.
                            if ("0".equals(new JSONObject(result).getString("code"))) {
                                Log.d("", "ok");
                                resultCode = RESULT_OK;
                                File import_file = new File(IMApplication.getInstance().Path + "/peopleface/");
                                // The local row is keyed by imgname and updated with the new name
                                // and sort key. The empty strings are passed for the other fields.
                                MyDataDao.getInstance(EditFaceActivity.this).update(mPeople.getImgname(), "", "", "", mPeople.getName(), "", mPeople.getSortKeyChar());//更新本地数据库的数据
                                if (import_file.exists()) {
                                    File[] files = import_file.listFiles();
                                    // Renaming happens only when the directory holds more than one
                                    // file. A single file there is left with its old name.
                                    if (files.length > 1) {//确保存在2个以上文件
                                        for (int j = 0; j < files.length; j++) {
                                            File file = files[j];
                                            // A former stranger is found by the timestamp saved
                                            // from FileInfo, and at most one file is renamed.
                                            // Other types rename every file whose name begins with
                                            // the userid.
                                            if ("2".equals(oldtype)) {
                                                String lastModified = String.valueOf(file.lastModified());
                                                if (lastModified.equals(oldlastModified)) {
                                                    // j is the file's index in the whole directory
                                                    // listing, not a count of matches. For example,
                                                    // "@1546300800000.jpg" at index 3 becomes
                                                    // "123#9_a_3.jpg", the <userid>_<name>_ form that
                                                    // FaceManageActivity parses.
                                                    file.renameTo(new File(IMApplication.getInstance().Path + "/peopleface/" + mPeople.getUserid() + "_" + mPeople.getName() + "_" + j + ".jpg"));
                                                    break;
                                                }

                                            } else {
                                                if (file.getName().startsWith(mPeople.getUserid())) {
                                                    file.renameTo(new File(IMApplication.getInstance().Path + "/peopleface/" + mPeople.getUserid() + "_" + mPeople.getName() + "_" + j + ".jpg"));//更新本地文件名称 按照要求更换 index从0 - files.length
                                                }
                                            }

                                        }
                                    }
                                }
                                // The archive beside the image is deleted once the update
                                // succeeds, e.g. "<Path>/138_12.jpg" maps to "<Path>/138_12.zip".
                                String zip = mPeople.getImgPath().substring(0, mPeople.getImgPath().lastIndexOf(".")) + ".zip";
                                File zipfile = new File(zip);
                                if (zipfile.exists()) {
                                    zipfile.delete();
                                }
                                showToast(getString(R.string.study_ok));
                            } else {
                                Log.d("", "nook");
                                showToast(getString(R.string.study_un));
                                resultCode = RESULT_CANCELED;
                            }
                            setResult(resultCode);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getString(R.string.study_un));
                            setResult(RESULT_CANCELED);
                            finish();
                        }


                    }
                });
            }
        }
    }

    //上传人脸 带有压缩
    public class UploadThread2 extends Thread {
        /**
         * Record created by Studyface for a new face, already inserted locally before this thread
         * starts.
         */
        private People mPeople;

        private UploadThread2(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            if (!"".equals(mPeople.getImgPath())) {
                try {
                    // Sends userid, name, phone, type and the image path in one blocking request.
                    // Any exception is caught at the end of run and only printed.
                    final String result = HttpRequesters.getInstance().PostStudy(mPeople.getUserid(), mPeople.getName(), mPeople.getPhone(), mPeople.getType(),
                            mPeople.getImgPath(), new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {

                                }
                            });
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The .zip beside the image is deleted before the result is checked,
                            // so it is removed on success and on failure alike.
                            if (!mPeople.getImgPath().isEmpty()) {
                                String zip = mPeople.getImgPath().substring(0, mPeople.getImgPath().lastIndexOf(".")) + ".zip";
                                File zipfile = new File(zip);
                                if (zipfile.exists()) {
                                    zipfile.delete();
                                }
                            }
                            // An empty reply only shows a toast. The screen stays open and the
                            // local row, face entry and image created by Studyface remain.
                            if (StringUtil.isEmpty(result)) {
                                showToast(getResources().getString(R.string.err_http_error));
                            } else {

                                if (String.valueOf(-1001).equals(result)) {
                                    Toast.makeText(EditFaceActivity.this, getResources().getString(R.string.compress_fail_null), Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                                // Starts as RESULT_OK and is changed only when the reply lacks the
                                // OK status.
                                int resultCode = RESULT_OK;//-1本地修改成功 0：未成功
                                if (result.contains("<status>OK</status>")) {
                                    Log.d("", "ok");
                                    File import_file = new File(IMApplication.getInstance().Path + "/peopleface/");
                                    if (import_file.exists()) {
                                        File[] files = import_file.listFiles();
                                        if (files.length > 1) {//确保存在2个以上文件
                                            for (int j = 0; j < files.length; j++) {
                                                File file = files[j];
                                                if ("2".equals(oldtype)) {
                                                    String lastModified = String.valueOf(file.lastModified());
                                                    if (lastModified.equals(oldlastModified)) {
                                                        file.renameTo(new File(IMApplication.getInstance().Path + "/peopleface/" + mPeople.getUserid() + "_" + mPeople.getName() + "_" + j + ".jpg"));
                                                        break;
                                                    }

                                                } else {
                                                    if (file.getName().startsWith(mPeople.getUserid())) {
                                                        file.renameTo(new File(IMApplication.getInstance().Path + "/peopleface/" + mPeople.getUserid() + "_" + mPeople.getName() + "_" + j + ".jpg"));//更新本地文件名称 按照要求更换 index从0 - files.length
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    showToast(getString(R.string.study_ok));
                                } else {
                                    Log.d("", "nook");
                                    //删除本地数据库 人脸
                                    if(MyDataDao.getInstance(EditFaceActivity.this).querybyuserid(mPeople.getUserid())) {
                                        MyDataDao.getInstance(EditFaceActivity.this).delete(mPeople.getImgname());
                                    }
                                    mFaceDB.delete(mPeople.getImgname());
                                    File file = new File(mPeople.getImgPath());
                                    if(file.exists()){
                                        file.delete();
                                    }
                                    showToast(getString(R.string.study_un));
                                    resultCode = RESULT_CANCELED;
                                }
                                setResult(resultCode);
                                finish();

                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        shownetMobile();
    }

    private void shownetMobile() {
        // Being offline shows the banner.
        if (netMobile == NetUtil.NETWORK_NONE) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }
}
