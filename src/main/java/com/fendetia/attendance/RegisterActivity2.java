/*
 * Registers one face from the image file named by the intent extra "imagePath", then collects the
 * person's name and identifier and uploads the record. onCreate checks the path, shows the image
 * and queues a single-thread task. That task decodes the file, converts it to NV21 and registers
 * it with FaceServer under defaultImageName. On success it posts a message to UIHandler, which
 * builds the entry dialog. Confirm builds a user id from a phone number or a server-issued number
 * plus mEntid; queryname looks for an existing record, and Studyface renames the default files and
 * starts UploadThread (update) or UploadThread2 (insert). onDestroy recycles bitmaps, deletes the
 * default files and releases FaceServer.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.EditviewTools;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity {

    private final String TAG = this.getClass().toString();
    //人脸识别类
    private AFR_FSDKFace mAFR_FSDKFace;
    private Rect src = new Rect();
    private Rect dst = new Rect();
    private Thread view;
    private UIHandler mUIHandler;
    /**
     * name is prefilled from the intent extra "name" and rewritten on confirm; phone is only ever
     * prefilled from this field; mEntid is the suffix appended to every user id built in the
     * dialog.
     */
    private String name = "", phone = "", mEntid = "";
    private int selecterSp = 0; //需要按照顺序全局保存，默认工号
    /**
     * Set by the background task after FaceServer.register, shown in the dialog, and recycled
     * either on the failure path or in onDestroy.
     */
    private Bitmap face_bitmap = null;
    private ImageView mImageView;
    /**
     * Messages to UIHandler carry what = MSG_CODE and arg1 = MSG_EVENT_REG; both must match for
     * the dialog to be built.
     */
    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = 0x1001;

    private Bitmap mBitmap = null;
    /**
     * Holds either the entry dialog built by UIHandler or the LoadingDialog from Studyface;
     * UIHandler only builds a new entry dialog while this is null.
     */
    private Dialog dialog;
    /**
     * A single thread, so registration tasks run one at a time in submit order; onDestroy shuts it
     * down with shutdownNow.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Resolved once, when the class loads, from the application context; index 0 is the entry
     * whose selection shows the phone row in SpinnerSelectedListener.
     */
    private static final String[] userTypes = new String[]{IMApplication.getInstance().getApplicationContext().getString(R.string.yuangong),
            IMApplication.getInstance().getApplicationContext().getString(R.string.fangke)};

    BaseBundle outState;
    private LinearLayout ll_offline_msg;
    private String mFilePath;
    /**
     * Base name of the temporary .jpg and .data files under IMApplication Path that Studyface
     * renames and onDestroy deletes.
     */
    String defaultImageName = "default";
    /**
     * Length in pixels of each corner stroke drawn by drawMyRect.
     */
    int Mywith = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_hr);

        // getIntentData fails on missing extras or an empty path, and the activity closes before
        // any view is bound.
        if (!getIntentData(getIntent().getExtras())) {
            Log.e(TAG, "getIntentData fail!");
            finish();
            return;
        }

        name = getIntent().getStringExtra("name");
        String enterpriseIdWithName = SharedPreferenceUtil.getStringValue(RegisterActivity2.this, SharedPreferenceUtil.KEY_ENTID, "");
        // Keeps the '#' and everything after it; for a stored value "abc#xyz" mEntid is "#xyz".
        // With no '#', indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        mEntid = enterpriseIdWithName.substring(enterpriseIdWithName.indexOf("#"));

        // Must exist before ViewDrawThreadinit runs, because the worker posts to it; created here
        // on the main thread, so handleMessage runs on the UI thread.
        mUIHandler = new UIHandler();
        mImageView = (ImageView) findViewById(R.id.surfaceView);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        shownetMobile();

        // This bitmap is only for display; the worker decodes a separate copy from the same path.
        mBitmap = IMApplication.getInstance().decodeImage(mFilePath);
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
            ViewDrawThreadinit();
        } else {
            showToast(getString(R.string.err_msg_connot_FEATURE));
            setResult(RESULT_CANCELED);
            finish();
        }

        FaceServer.getInstance().init(RegisterActivity2.this);
    }

    private void ViewDrawThreadinit() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The task works on a bitmap of its own, handed to face_bitmap once registered,
                // so onDestroy cannot recycle it mid-extraction.
                Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
                // A null from decoding or alignment ends the activity with the error toast
                // suffixed "0"; a null NV21 buffer uses "1", and a failed registration uses "2".
                bitmap = ImageUtils.alignBitmapForNv21(bitmap);
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "0");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    return;
                }
                byte[] nv21 = ImageUtils.bitmapToNv21(bitmap, bitmap.getWidth(),
                        bitmap.getHeight());
                if (nv21 == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "1");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    return;
                }
                // Registers under defaultImageName; Studyface later renames the .jpg and .data
                // files carrying that base name to the person's own name.
                boolean registerSuccess = FaceServer.getInstance().register(RegisterActivity2.this, nv21,
                        bitmap.getWidth(), bitmap.getHeight(), defaultImageName, true);
                // Assigned before the result check so the failure branch can recycle it and the
                // success branch can show it in the dialog.
                face_bitmap = bitmap;

                if (!registerSuccess) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Recycled on the UI thread, inside the same posted runnable that
                            // finishes the activity.
                            face_bitmap.recycle();
                            System.gc();
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "2");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                } else {
                    // Handing off through mUIHandler moves dialog building from the executor
                    // thread onto the UI thread.
                    Message msg = Message.obtain();
                    msg.what = MSG_CODE;
                    msg.arg1 = MSG_EVENT_REG;
                    mUIHandler.sendMessage(msg);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                Log.i(FaceManageActivity.class.getSimpleName(), "run: " + executorService.isShutdown());
            }
        });
    }


    /**
     * A null extras bundle throws inside the try and is caught, so the method returns false rather
     * than crashing.
     */
    private boolean getIntentData(Bundle extras) {
        try {
            mFilePath = extras.getString("imagePath");
            if (mFilePath != null && !mFilePath.isEmpty()) {
                Log.i(TAG, "getIntentData:" + mFilePath);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "ddddddddddddd");
        }
        return false;
    }

    /**
     * Draws only the four corners of rect, two strokes of Mywith pixels each; for rect
     * (0,0,100,100) the top-left corner gets (0,0)-(30,0) and (0,0)-(0,30).
     */
    private void drawMyRect(Canvas canvas, Rect rect, Paint mPaint) {

        canvas.drawLine(rect.left, rect.top, rect.left + Mywith, rect.top, mPaint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.top + Mywith, mPaint);

        canvas.drawLine(rect.right, rect.top, rect.right - Mywith, rect.top, mPaint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top + Mywith, mPaint);

        canvas.drawLine(rect.left, rect.bottom, rect.left + Mywith, rect.bottom, mPaint);
        canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - Mywith, mPaint);

        canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - Mywith, mPaint);
        canvas.drawLine(rect.right, rect.bottom, rect.right - Mywith, rect.bottom, mPaint);
    }


    /***
     * 删除人
     */
    public void deletePeople(People people) {
        // Removes the database row keyed by image name, then the .jpg, .data and .zip files
        // sharing the image path's base, e.g. "/p/123_7.jpg" also removes "/p/123_7.data" and
        // "/p/123_7.zip".
        MyDataDao.getInstance(RegisterActivity2.this).delete(people.getImgname());
        File ff = new File(people.getImgPath());
        if (ff.exists()) {
            ff.delete();
        }
        File dataff = new File(people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".data");
        if (dataff.exists()) {
            dataff.delete();
        }
        String zippath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".zip";
        File zipff = new File(zippath);
        if (zipff.exists()) {
            zipff.delete();
        }
    }

    /**
     * 根据员工工号判断是重新绑定图片
     **/
    private void queryname(final int type, final String name, final Bitmap face_bitmap, final String useridname) {
        // Closes the entry dialog before either branch; the field still references it until
        // Studyface replaces it with a LoadingDialog.
        dialog.dismiss();
        //true存在
        boolean isexist = MyDataDao.getInstance(RegisterActivity2.this).querybyuserid(useridname);
        // An existing user id asks before overwriting: OK calls Studyface with isfwupdate true,
        // otherwise the record is inserted as new.
        if (isexist) {
            new AlertDialog.Builder(RegisterActivity2.this).setTitle(getResources().getString(R.string.dialog_name_edit))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.main_activity_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Studyface(true, type, name, face_bitmap, useridname);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining the overwrite still finishes with RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).show();
        } else {
            Studyface(false, type, name, face_bitmap, useridname);
        }
    }

    /**
     * 开始进行数据处理人员信息，生成实体类，然后上传图片
     ***/
    private void Studyface(boolean isfwupdate, int type, String name, Bitmap face_bitmap, String useridname) {
        // A non-cancelable loading dialog stays up until an upload thread dismisses it.
        dialog = new LoadingDialog(RegisterActivity2.this, getResources().getString(R.string.login_activity_setting));
        dialog.setCancelable(false);
        dialog.show();
        // For user id "13800000000#7", imgname is "13800000000_7" and the phone stored is
        // "13800000000", the text before the first '_'.
        String imgname = useridname.replaceAll("#", "_");
        People people = new People();
        people.setImgPath(IMApplication.getInstance().Path + File.separator + imgname + ".jpg");
        people.setName(name);
        people.setUserid(useridname);
        people.setImgname(imgname);
        people.setType(String.valueOf(type));
        people.setPhone(imgname.substring(0, imgname.indexOf("_")));//只需要传工号
        people.setCompany("");
        people.setJobTitle("");
        people.setTaple(IMApplication.getInstance().getendid());
        // Sort key is the first character of the name's pinyin; confirm rejects empty names before
        // reaching here.
        people.setSortKeyChar(Utils.getPingYin(people.getName()).substring(0, 1));

        File fromFile = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".jpg");
        File toFile = new File(IMApplication.getInstance().Path + File.separator + people.getImgname() + ".jpg");

        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        fromFile.renameTo(toFile);

        fromFile = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".data");
        toFile = new File(IMApplication.getInstance().Path + File.separator + people.getImgname() + ".data");
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        fromFile.renameTo(toFile);


        // Update path rewrites the existing row's name and sort key first, then uploads with
        // updateImg; the new-person path inserts the row only after the server accepts it.
        if (isfwupdate) {
            MyDataDao.getInstance(RegisterActivity2.this).update(imgname, "", "", "", name, "", people.getSortKeyChar());
            new UploadThread(people).start();
        } else {
            new UploadThread2(people).start();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling before clearing the ImageView is tolerated because the view is detached from a
        // bitmap right after.
        if (face_bitmap != null) {
            face_bitmap.recycle();
            face_bitmap = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // null when the activity finished before the views were bound
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
        }
        System.gc();

        // Deletes leftover default files so a later registration does not pick up a previous one's
        // files.
        File ff = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".jpg");
        if (ff.exists()) {
            ff.delete();
        }
        File datafile = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".data");
        if (datafile.exists()) {
            datafile.delete();
        }
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts a registration task still running when the activity is
            // destroyed.
            executorService.shutdownNow();
        }
        // Pairs with the init call at the end of onCreate.
        FaceServer.getInstance().unInit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The spinner position is stored as a string under "selecter", and the image path under
        // the same key as the intent extra.
        outState.putString("name", name);
        outState.putString("phone", phone);
        outState.putString("selecter", String.valueOf(selecterSp));
        outState.putString("imagePath", mFilePath);
        super.onSaveInstanceState(outState);

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("", "+pppppp");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows the phone row only for position 0 and records the position in selecterSp, which
     * confirm reads to choose the id path.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        LinearLayout mLayoutPhone;

        public SpinnerSelectedListener(LinearLayout layoutphone) {
            mLayoutPhone = layoutphone;
        }

        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
            if (position == 0) {
                mLayoutPhone.setVisibility(View.VISIBLE);
            } else {
                mLayoutPhone.setVisibility(View.GONE);
            }
            selecterSp = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == MSG_CODE) {
                // The dialog == null check keeps a repeated message from building a second entry
                // dialog over an existing one.
                if (msg.arg1 == MSG_EVENT_REG && dialog == null) {
                    final View dialog_setting = LayoutInflater.from(RegisterActivity2.this).inflate(R.layout.dialog_setting, null);
                    dialog = new Dialog(RegisterActivity2.this, R.style.myDialogTheme);
                    dialog.setCancelable(false);
                    dialog.setContentView(dialog_setting);
                    final EditText et_name = (EditText) dialog_setting.findViewById(R.id.et_name);
                    EditviewTools.getInstance().filterWhitespace(et_name);

                    final ImageView img = (ImageView) dialog_setting.findViewById(R.id.img);
                    TextView cancel = (TextView) dialog_setting.findViewById(R.id.cancel);
                    TextView confirm = (TextView) dialog_setting.findViewById(R.id.confirm);
                    // 只保留字母和汉字
                    et_name.setFilters(new InputFilter[]{
                            new InputFilter() {
                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    // Keeps only ASCII letters and CJK characters in U+4E00 to
                                    // U+9FA5, dropping everything else from each edit; typing "Li
                                    // 3" leaves "Li". A 30-character length filter follows.
                                    Pattern pattern = Pattern.compile("[a-zA-Z\u4e00-\u9fa5]");
                                    String string = source.toString();
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < string.length(); i++) {
                                        char singleChar = string.charAt(i);
                                        String temp = singleChar + "";
                                        Matcher matcher = pattern.matcher(temp);
                                        if (matcher.matches()) builder.append(singleChar);
                                    }
                                    return builder;
                                }
                            },
                            new InputFilter.LengthFilter(30)});

                    if (!StringUtil.isEmpty(name)) {
                        et_name.setText(name);
                    }

                    img.setImageBitmap(face_bitmap);

                    //员工还是访客
                    final EditText etphone = (EditText) dialog_setting.findViewById(R.id.et_phone);
                    final LinearLayout layoutphone = (LinearLayout) dialog_setting.findViewById(R.id.layout_phone);
                    final Spinner sp_type = (Spinner) dialog_setting.findViewById(R.id.sp_type);
                    // Phone and spinner selection are restored only when a phone value is already
                    // held.
                    if (!StringUtil.isEmpty(phone)) {
                        etphone.setText(phone);
                        sp_type.setSelection(selecterSp);
                    }
                    // Reads back the prefilled fields so name and phone match what the dialog
                    // shows.
                    phone = etphone.getText().toString().trim();
                    name = et_name.getText().toString().trim();

                    // 将可选内容与ArrayAdapter连接起来
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity2.this, android.R.layout.simple_spinner_item, userTypes);
                    // 设置下拉列表的风格
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // 将adapter 添加到spinner中
                    sp_type.setAdapter(adapter);
                    // 添加事件Spinner事件监听
                    sp_type.setOnItemSelectedListener(new SpinnerSelectedListener(layoutphone));
                    // Disabled, so the user type stays at whatever selection the spinner starts
                    // with.
                    sp_type.setEnabled(false);
                    sp_type.setVisibility(View.VISIBLE);

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            name = et_name.getText().toString().trim();
                            //处理员工还是访客
                            if (StringUtil.isEmpty(name)) {
                                showToast(getString(R.string.name_no_null));
                                return;
                            } else {
                                // Type 0 needs a non-empty phone that passes StringUtil.isMobile;
                                // user id is phone + mEntid, e.g. "13800000000" + "#7" gives
                                // "13800000000#7".
                                if (selecterSp == 0) {
                                    String phoneNumber = etphone.getText().toString().trim();
                                    if (StringUtil.isEmpty(phoneNumber)) {
                                        showToast(getString(R.string.phone_no_null));
                                        return;
                                    }
                                    if (!StringUtil.isMobile(phoneNumber)) {
                                        showToast(getString(R.string.reg_activity_account_wrong1));
                                        return;
                                    }
                                    String realuserid = phoneNumber + mEntid;
                                    queryname(0, name, face_bitmap, realuserid);
                                } else if (selecterSp == 1) {
                                    // Type 1 asks the server for a number off the UI thread, then
                                    // continues on the UI thread with queryname.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String result = HttpRequesters.getInstance().PostStudyNumber(new HttpUtils.TimeOutCallBack() {
                                                @Override
                                                public void callBack() {
                                                }
                                            });
                                            Log.e("", "result/=" + result);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (StringUtil.isEmpty(result)) {
                                                        showToast(getString(R.string.err_http_error));
                                                        setResult(RESULT_CANCELED);
                                                        finish();
                                                        return;
                                                    }
                                                    // Only a response containing "<status>OK</status>"
                                                    // proceeds; its "data" element becomes the user id
                                                    // prefix.
                                                    if (result.contains("<status>OK</status>")) {
                                                        String linknum = XMLFunctions.getXMLValue(result, "data");
                                                        // An empty number returns silently, leaving the
                                                        // entry dialog open.
                                                        if ("".equals(linknum)) {
                                                            return;
                                                        }
                                                        String realuserid = linknum + mEntid;

                                                        queryname(1, name, face_bitmap, realuserid);
                                                    } else {
                                                        showToast(getString(R.string.schedule_attach_overtime));
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
                    // Cancelling the entry dialog also finishes with RESULT_OK.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // The dialog is shown only when IMApplication reports this activity as a valid
                    // context.
                    if (IMApplication.getInstance().isValidContext(RegisterActivity2.this)) {
                        dialog.show();
                    }

                }
            }
        }
    }


    /**
     * Uploads a changed image for an existing person and decides from the JSON reply whether to
     * keep or delete the local record and files.
     */
    public class UploadThread extends Thread {
        private People mPeople;

        private UploadThread(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            if (!"".equals(mPeople.getImgPath())) {
                // updateImg blocks this thread; its timeout callback deletes the person's row and
                // files.
                final String result = HttpRequesters.getInstance().updateImg(mPeople.getUserid(), mPeople.getImgPath(),
                        mPeople.getName(), "", "", "", mPeople.getType(),
                        new HttpUtils.TimeOutCallBack() {
                            @Override
                            public void callBack() {
                                deletePeople(mPeople);
                            }
                        });

                // Clearing the field lets UIHandler build a fresh entry dialog on a later message.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog=null;
                }
                runOnUiThread(new Runnable() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void run() {
                        if (StringUtil.isEmpty(result)) {
                            showToast(getString(R.string.err_http_error));
                            setResult(RESULT_CANCELED);
                            finish();
                            deletePeople(mPeople);
                            return;
                        }
                        try {
                            // The string "-1001" is handled before JSON parsing: it deletes the
                            // record and reports compression failure.
                            if (String.valueOf(-1001).equals(result)) {
                                deletePeople(mPeople);
                                showToast(getString(R.string.compress_fail_null));
                                setResult(RESULT_CANCELED);
                                finish();
                                return;
                            }

                            int res;
                            JSONObject json = new JSONObject(result);
                            String str = json.getString("code");
                            // Code "0" keeps the row, .jpg and .data and deletes only the .zip;
                            // any other code or unparsable JSON deletes everything for the person
                            // and returns RESULT_CANCELED.
                            if ("0".equals(str)) {
                                Log.d("", "ok");
                                res = RESULT_OK;
                                String zippath = mPeople.getImgPath().substring(0, mPeople.getImgPath().lastIndexOf(".")) + ".zip";
                                File zipff = new File(zippath);
                                if (zipff.exists()) {
                                    zipff.delete();
                                }
                                showToast(getString(R.string.study_ok));
                            } else {
                                Log.d("", "nook");
                                deletePeople(mPeople);
                                showToast(getString(R.string.study_un));
                                res = RESULT_CANCELED;
                            }
                            setResult(res);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            deletePeople(mPeople);
                            showToast(getString(R.string.study_un));
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads a new person and inserts the database row only after the server's XML reply contains
     * an OK status.
     */
    public class UploadThread2 extends Thread {
        private People mPeople;

        private UploadThread2(People people) {
            mPeople = people;
        }

        @Override
        public void run() {
            super.run();
            if (!"".equals(mPeople.getImgPath())) {
                try {
                    final String result = HttpRequesters.getInstance().PostStudy(
                            mPeople.getUserid(), mPeople.getName(), mPeople.getPhone(),
                            mPeople.getType(), mPeople.getImgPath(),
                            new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {
                                    deletePeople(mPeople);
                                }
                            });
                    // Unlike UploadThread, the field keeps referencing the dismissed dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtil.isEmpty(result)) {
                                deletePeople(mPeople);
                                showToast(getString(R.string.err_http_error));
                                setResult(RESULT_CANCELED);
                                finish();
                                return;
                            }
                            //OK 失败也要zip文件删除
                            if (result.contains("<status>OK</status>")) {
                                // On OK the row is inserted and the .zip removed; any other reply
                                // deletes the person's files, yet both paths finish with
                                // RESULT_OK.
                                MyDataDao.getInstance(RegisterActivity2.this).insert(mPeople);
                                String zippath = mPeople.getImgPath().substring(0, mPeople.getImgPath().lastIndexOf(".")) + ".zip";
                                File zipff = new File(zippath);
                                if (zipff.exists()) {
                                    zipff.delete();
                                }
                                showToast(getString(R.string.study_ok));
                            } else {
                                Log.e("", "nook");
                                deletePeople(mPeople);
                                showToast(getString(R.string.study_un));
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the request or from posting the result deletes the
                    // person's row and files, with no toast or result set.
                    deletePeople(mPeople);
                }
            }
        }
    }


    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        shownetMobile();
    }

    /**
     * No network shows the offline banner. Runs from onCreate and on every network change.
     */
    private void shownetMobile() {
        if (netMobile == NetUtil.NETWORK_NONE) {//没有网络改为恢复的页面信息
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }
}
