/*
 * Collects a visitor's details, typed by hand or filled from ID-card and business-card scans,
 * together with a face image that must be registered before the visitor can be submitted. Camera
 * and gallery results arrive in onActivityResult, which fills the form and hands an image path to
 * getfsdkface. That method works on a single-thread executor: it converts the image to NV21 and
 * registers it with FaceServer under the temporary name "default", and on success it loads
 * Path/default.jpg into mHeadBitmap. doComfirm requires that bitmap, then on a new thread it
 * fetches a number from the server, renames the default.jpg and default.data files to a
 * per-visitor name, and posts the visitor and then the face. On a failed response after the rename
 * it either calls deletePeople or renames the files back, and onDestroy deletes leftover default
 * files and shuts the executor and FaceServer down.
 */
package com.fendetia.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.bcr.ACamera;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.android.bcr.vo.ResultRectInfo;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.ClearEditText;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own click listener: onClick dispatches by view id, so a view registered with
 * setOnClickListener(this) needs a case there, or taps on it do nothing.
 */
public class EditConsumerActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Permission request codes, each telling onRequestPermissionsResult which action to resume
     * after a grant: 0x001 the head photo, 0x002 the ID-card camera, 0x003 the business-card
     * camera.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final int ACTION_REQUEST_PERMISSIONS2 = 0x002;
    private static final int ACTION_REQUEST_PERMISSIONS3 = 0x003;
    public final static int ALTER_CONSUMER_SUCCESS = 1111;
    /**
     * Read from the "isAlter" intent extra by loadIntentData, which runs 500 ms after onCreate, so
     * it stays false before then.
     */
    private boolean mIsAlter = false;
    
    private boolean isModify = false;
    private boolean isCreate;
    private String source;
    
    private TextView labelCancleButton=null;
    private TextView labelEnterButton=null;
    private TextView labelName=null;
    private ImageButton addLabelBtn=null;
    
    private final String TAG = getClass().toString();
    
    /**
     * Holds the stored enterprise id from its first '#' onward, e.g. "#12". doComfirm appends it
     * to the server number to form the user id.
     */
    private String mEntid = "";
    
    /**
     * Fixed location that setCardInfo reads the business-card image from. CardPath takes this
     * value once a card is applied, stays empty otherwise, and is passed to addVisitor either way.
     */
    private String mDefaultCardPath = "/sdcard/abx_bcrtest.jpg";
    private String CardPath = "";
    
    private Spinner mSpSex;
    private ImageView ivIdCardLogo;
    private ImageView ivCardLogo;
    private ClearEditText mEtName;//姓名
    private ClearEditText mEtBirth;//生日
    private ClearEditText mEtCardNo;//身份证号
    private ClearEditText mEtEthnicity;//民族
    private ClearEditText mEtAddress;//住址
    private ClearEditText mEtPeriod;//有效期
    private ClearEditText mEtAuthority;//签发机关
    private ClearEditText mEtBusAddress;//公司地址
    private ClearEditText mEtnation;//国家
    private ImageView mHeadImg;
    private TextView mAipimName;
    /**
     * Bitmaps decoded from the ID-card and business-card scans; onDestroy recycles both.
     */
    private Bitmap IdCard_BitMap = null;
    private Bitmap Card_BitMap = null;
    private final static int REQUEST_CODE_CARD = 110;
    private final static int REQUEST_CODE_IDCARD = 111;
    private final static int REQUEST_CODE_AIPIM = 112;
    private LoadingDialog mLoadingDialog;
    private String imageName;
    boolean isCover = true;
    Bitmap mBitmap=null;
    /**
     * Set only when getfsdkface registers a face. doComfirm refuses to submit while it is null or
     * recycled.
     */
    Bitmap mHeadBitmap = null;
    /**
     * Base name of the temporary face files Path/default.jpg and Path/default.data. doComfirm
     * renames them to the visitor's image name, and onDestroy deletes any that remain.
     */
    String defaultImageName = "default";

    private View llNameSimpleLayout;//简易名
    private EditText etName;

    private View llNameDetailLayout;
    private EditText etFistName;//姓名明细
    private EditText etLastName;
    private EditText etPhone;//手机
    private EditText etEmail;
    private EditText etDepartment;
    private EditText etJobTitle;//职务
    private EditText etCompany;//公司名

    private LinearLayout llPostCodeLayout;
    private EditText etFax;//传真
    private LinearLayout llFaxLayout;

    private LinearLayout labelLayout;

    private LinearLayout llBtnLabelAdd;

    private LinearLayout llCompanyAddrLayout;
    private EditText etIm;//IM
    private LinearLayout llImLayout;
    private LinearLayout llWebLayout;
    private LinearLayout llBirthdayLayout;
    private TextView tvBirthDay;//生日
    private LinearLayout llLiveTelLayout;
    private EditText etLiveTel;//住宅电话

    private LinearLayout llHomeAddrLayout;
    private LinearLayout llHomeTelLayout;
    private LinearLayout llCompanyTelLayout;

    private EditText etRemark;
    private LinearLayout llRemarkLayout;

    /**
     * Lists of EditText per field kind. initAllEditText puts the single company, email and phone
     * fields into their lists and leaves the other six lists empty.
     */
    private List<EditText> cachePhone;
    private List<EditText> cacheCompany;
    private List<EditText> cacheEmail;
    private List<EditText> cacheCompanyAddr;
    private List<EditText> cacheTel;
    private List<EditText> cacheHomeTel;
    private List<EditText> cacheHomeAddr;
    private List<EditText> cachePostCode;
    private List<EditText> cacheWebsite;

    private static final int REQUEST_CODE_IMAGE_CAMERA = 1;
    private static final int REQUEST_CODE_IMAGE_OP = 2;
    /**
     * Both permissions are requested together, but onRequestPermissionsResult reads only
     * grantResults[0], so the CAMERA grant alone decides whether the action goes ahead.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    private LoadingDialog dialog;

    /**
     * A single worker thread, so face registrations from successive scans run one after another in
     * the order they were submitted. onDestroy calls shutdownNow on it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = MSG_CODE + 1;
    private static final int MSG_EVENT_NO_FACE = MSG_CODE + 2;
    private static final int MSG_EVENT_NO_FEATURE = MSG_CODE + 3;
    private static final int MSG_EVENT_FD_ERROR = MSG_CODE + 4;
    private static final int MSG_EVENT_FR_ERROR = MSG_CODE + 5;

    private LoadingDialog mDialog;

    /**
     * entCC and entUserId come from the organization picker result (REQUEST_CODE_AIPIM) and stay
     * empty if nothing was picked. sex is set from the spinner in doComfirm. All three are sent to
     * addVisitor.
     */
    private String entCC = "";
    private String entUserId = "";
    private String sex = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_consumer);

        // Views, listeners and spinner data are bound here, before any later step touches the
        // fields.
        initView();

        // The stored enterprise id must contain '#'. Without one, indexOf returns -1 and
        // substring(-1) throws. With "abc#12" the result is "#12", and the '#' is kept.
        String str = SharedPreferenceUtil.getStringValue(EditConsumerActivity.this, SharedPreferenceUtil.KEY_ENTID, "");
        mEntid = str.substring(str.indexOf("#"));

        // Intent extras are read on the main thread half a second later rather than at once, so
        // until then mIsAlter keeps its default of false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIntentData(getIntent());
            }
        }, 500);

        // Paired with FaceServer.getInstance().unInit() in onDestroy. getfsdkface calls register
        // on the same instance, so init has to run first.
        FaceServer.getInstance().init(this);
//        创建FaceSever单例
    }

    /**
     * Returns without change for a null intent, and a missing extra leaves mIsAlter false.
     */
    private void loadIntentData(Intent intent) {

        if (null == intent) {
            return;
        }

        mIsAlter = intent.getBooleanExtra("isAlter", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the ID-card form fields and the action buttons. The sex spinner adapter is set here so
     * that setIdCardInfo and doComfirm can use positions 0 and 1 later.
     */
    private void initView() {
        ivIdCardLogo = (ImageView) findViewById(R.id.iv_idcard_logo);
        ivIdCardLogo.setOnClickListener(this);
        ivCardLogo = (ImageView) findViewById(R.id.iv_card_logo);
        ivCardLogo.setOnClickListener(this);
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);


        mSpSex = (Spinner) findViewById(R.id.Spinner_sex);
        mEtName = (ClearEditText) findViewById(R.id.et_idcard_name);
        mEtBirth = (ClearEditText) findViewById(R.id.et_idcard_birthday);
        mEtCardNo = (ClearEditText) findViewById(R.id.et_idcard_number);
        mEtEthnicity = (ClearEditText) findViewById(R.id.et_idcard_national);
        mEtAddress = (ClearEditText) findViewById(R.id.et_idcard_address);
        mEtPeriod = (ClearEditText) findViewById(R.id.et_idcard_time_limit);
        mEtAuthority = (ClearEditText) findViewById(R.id.et_idcard_police_station);
        mEtBusAddress = (ClearEditText) findViewById(R.id.et_address_title);


        initSpinerData();

        findViewById(R.id.btn_create_more_char).setOnClickListener(this);
        findViewById(R.id.btn_create_consumer).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        findViewById(R.id.iv_action_export).setOnClickListener(this);
        mHeadImg = (ImageView) findViewById(R.id.img);
        mHeadImg.setOnClickListener(this);
        findViewById(R.id.add_aipim).setOnClickListener(this);
        mAipimName = (TextView) findViewById(R.id.et_aipim_name);

        //       更多初始化
         initAllEditText();
    }

    /**
     * Position 0 is the male string and position 1 the female string. setIdCardInfo and doComfirm
     * both rely on this order.
     */
    private void initSpinerData() {
        //将可选内容与ArrayAdapter连接起来
        List<String> spinnerList = new ArrayList<String>();
        spinnerList.add(getString(R.string.reg_male));
        spinnerList.add(getString(R.string.reg_female));
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.myspinner_item, spinnerList);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        mSpSex.setAdapter(adapter);
    }

    /**
     * Binds the business-card fields used by setCardInfo and doComfirm, and creates the field
     * lists. The name area has a simple layout and a detail layout with first and last name;
     * onClick switches between them.
     */
    private void initAllEditText() {
        llNameSimpleLayout = findViewById(R.id.ll_name_simple_layout);
        etName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.iv_name_expand).setOnClickListener(this);
        llNameDetailLayout = findViewById(R.id.ll_name_detail_layout);
        etFistName = (EditText) findViewById(R.id.et_name_detail_first);
        etLastName = (EditText) findViewById(R.id.et_name_detail_last);
        findViewById(R.id.iv_name_detail_close).setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_cell_phone);
        etEmail = (EditText) findViewById(R.id.et_email);
        etDepartment = (EditText) findViewById(R.id.et_department);
        etJobTitle = (EditText) findViewById(R.id.et_job_title);
        etCompany = (EditText) findViewById(R.id.et_company);

        llBtnLabelAdd = (LinearLayout) findViewById(R.id.ll_add_laber_area);
        llBtnLabelAdd.setOnClickListener(this);


        llFaxLayout = (LinearLayout) findViewById(R.id.ll_fax);
        etFax = (EditText) findViewById(R.id.et_fax);

        llCompanyAddrLayout = (LinearLayout) findViewById(R.id.ll_company_addr);
        llImLayout = (LinearLayout) findViewById(R.id.ll_im);
        etIm = (EditText) findViewById(R.id.et_im);
        llWebLayout = (LinearLayout) findViewById(R.id.ll_website_area);
        llBirthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        llBirthdayLayout.setOnClickListener(this);
        tvBirthDay = (TextView) findViewById(R.id.tv_birthday);
        llLiveTelLayout = (LinearLayout) findViewById(R.id.ll_live_tel);
        etLiveTel = (EditText) findViewById(R.id.et_live_tel);

        llHomeAddrLayout = (LinearLayout) findViewById(R.id.ll_home_addr_area);
        llHomeTelLayout = (LinearLayout) findViewById(R.id.ll_home_tel_area);
        llCompanyTelLayout = (LinearLayout) findViewById(R.id.ll_company_tel_area);

        llPostCodeLayout = (LinearLayout) findViewById(R.id.ll_post_code);
        llRemarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
        etRemark = (EditText) findViewById(R.id.et_remark);

        cacheCompany = new ArrayList<>();
        cacheCompanyAddr = new ArrayList<>();
        cacheEmail = new ArrayList<>();
        cachePhone = new ArrayList<>();
        cacheTel = new ArrayList<>();
        cacheWebsite = new ArrayList<>();
        cacheHomeAddr = new ArrayList<>();
        cacheHomeTel = new ArrayList<>();
        cachePostCode = new ArrayList<>();


        cacheCompany.add(etCompany);
        cacheEmail.add(etEmail);
        cachePhone.add(etPhone);
    }

    /**
     * Returns 14 field labels in a fixed order: four phone kinds, fax, email, post code, company,
     * two addresses, network, IM, birthday and remark.
     */
    private List<String> getMoreCharList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.consumer_tell_phone));
        list.add(getString(R.string.consumer_work_phone));
        list.add(getString(R.string.consumer_home_phone));
        list.add(getString(R.string.consumer_live_phone));
        list.add(getString(R.string.consumer_fax));
        list.add(getString(R.string.consumer_email));
        list.add(getString(R.string.consumer_postcode));
        list.add(getString(R.string.consumer_company));
        list.add(getString(R.string.consumer_business_address));
        list.add(getString(R.string.consumer_home_address));
        list.add(getString(R.string.consumer_network));
        list.add(getString(R.string.consumer_im));
        list.add(getString(R.string.consumer_birthday));
        list.add(getString(R.string.consumer_remark));
        return list;
    }

    /**
     * Checks whichever name layout is visible. The simple layout needs etName, while the detail
     * layout passes if either the first or the last name is filled. An empty name shows a toast
     * and returns false.
     */
    private boolean validate() {
        if (llNameSimpleLayout.getVisibility() == View.VISIBLE) {
            if (etName.getText().toString().equals("")) {
                showToast(getString(R.string.please_input_name));
                return false;
            }
        } else {
            if (etLastName.getText().toString().equals("") && etFistName.getText().toString().equals("")) {
                showToast(getString(R.string.please_input_name));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids without a case here, such as ll_share, ll_delete or ll_birthday, fall through, and
        // nothing happens.
        switch (view.getId()) {
            case R.id.add_aipim:
                Intent intent1 = new Intent();
                intent1.putExtra("flg", 1);
                intent1.setClass(EditConsumerActivity.this, com.fendetia.attendance.OrgnizationActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_AIPIM);
                break;
            case R.id.chatting_back_btn:
                finish();
                break;
            case R.id.btn_create_more_char:
                doComfirm();
                break;

            // Switches to the first/last name layout, and iv_name_detail_close below switches
            // back. Text already typed in either layout is kept.
            case R.id.iv_name_expand:
                llNameSimpleLayout.clearAnimation();
                llNameSimpleLayout.setWillNotDraw(false);
                llNameSimpleLayout.setVisibility(View.GONE);
                llNameSimpleLayout.clearAnimation();
                llNameSimpleLayout.setWillNotDraw(false);
                llNameDetailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_name_detail_close:
                llNameSimpleLayout.setVisibility(View.VISIBLE);
                llNameDetailLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_idcard_logo:
                // Each camera button requests permissions with its own code, so that after a grant
                // onRequestPermissionsResult opens the same camera the user tapped.
                if (!checkPermissions(NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS2);
                } else {
                    Log.e(TAG, "onClick: iv_idcard_logo");
                    // The ID-card camera, named with its full package. Its result comes back as
                    // REQUEST_CODE_IDCARD with a MyIdCardInfo under "idcard".
                    startActivityForResult(new Intent(this, com.fenvatia.android.idcard.ACamera.class), REQUEST_CODE_IDCARD);
                }
                break;
            case R.id.iv_card_logo:
                if (!checkPermissions(NEEDED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS3);
                } else {
                    Log.e(TAG, "onClick: iv_card_logo");
                    // The imported business-card ACamera, not the ID-card one above. Its result
                    // returns under REQUEST_CODE_CARD with a BizcardInfo under "BIZCARDINFO".
                    startActivityForResult(new Intent(this, ACamera.class), REQUEST_CODE_CARD);
                }
                break;

            // Tapping the head image offers gallery or camera, and both paths end in getfsdkface.
            case R.id.img:
                SelectorUtilsDialog();
                break;
        }
    }


    /**
     * Item 0 opens a document picker limited to JPEG images, with no permission check. Item 1
     * takes a photo, first requesting permissions with ACTION_REQUEST_PERMISSIONS if they are not
     * yet granted.
     */
    private void SelectorUtilsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.please_select_registration))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(new String[]{getResources().getString(R.string.open_photo), getResources().getString(R.string.carmer_photo)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/jpeg");
                                startActivityForResult(intent, REQUEST_CODE_IMAGE_OP);
                                break;
                            case 1:
                                if (!checkPermissions(NEEDED_PERMISSIONS)) {
                                    ActivityCompat.requestPermissions(EditConsumerActivity.this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
                                } else {
                                    takePhoto();
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Launches the system camera to write into Path/images_ocr/<random>_1.jpg. The name is kept in
     * imageName because onActivityResult rebuilds the same path from it rather than from the
     * result intent.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extra.screenOrientation", 0); //横向拍照
        // A 32-character hex UUID string followed by "_1.jpg".
        imageName = newImageName() + "_1.jpg";
        File file4 = new File(IMApplication.getInstance().Path + "/images_ocr");
        try {
            if (!file4.exists()) {
                file4.mkdirs();
            }
        } catch (Exception e) {
        }
        File file = new File(IMApplication.getInstance().Path + "/images_ocr", imageName);
        Log.d("path", "path = " + imageName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("android.intent.extra.sizeLimit", 1920000);//设置图片大小
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A grant resumes the action that asked for it, and a denial only shows a toast. The three
        // checks are separate ifs on the request code.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }

        if (requestCode == ACTION_REQUEST_PERMISSIONS2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, com.fenvatia.android.idcard.ACamera.class), REQUEST_CODE_IDCARD);
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }

        if (requestCode == ACTION_REQUEST_PERMISSIONS3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, ACamera.class), REQUEST_CODE_CARD);
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * UUID text with its four hyphens removed, which leaves 32 lowercase hexadecimal characters.
     */
    public static String newImageName() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Copies name, folk, birthday and ID number from the scan into the form. It sets the spinner
     * to 1 when the sex equals the reg_female string and to 0 otherwise. The card image is shown
     * and then passed to getfsdkface, so a successful scan also registers the face on that card.
     */
    private void setIdCardInfo(Intent data, MyIdCardInfo card) {
        data.getStringExtra("headimg");
        String IdCardImg = data.getStringExtra("idcardimg");

        String Name = card.getName();
        String sex = card.getSex();
        String Nation = card.getFolk();
        String Birth = card.getBirthday();
        String CardNo = card.getIdNumber();
        if (getString(R.string.reg_female).equals(sex)) {
            mSpSex.setSelection(1);
        } else {
            mSpSex.setSelection(0);
        }
        mEtName.setText(Name);
        mEtEthnicity.setText(Nation);
        mEtBirth.setText(Birth);
        mEtCardNo.setText(CardNo);

        // Kept in IdCard_BitMap so that onDestroy can recycle it.
        IdCard_BitMap = IMApplication.getInstance().decodeImage(ImageUtils.saveImage(IdCardImg));
        ivIdCardLogo.setImageBitmap(IdCard_BitMap);

        getfsdkface(IdCardImg);
    }

    /**
     * The card image is read from mDefaultCardPath, not from the intent, and CardPath is set so
     * that doComfirm uploads it. With a null bizcardinfo only the image is updated.
     */
    private void setCardInfo(Intent data, BizcardInfo bizcardinfo) {
        Card_BitMap = IMApplication.getInstance().decodeImage(ImageUtils.saveImage(mDefaultCardPath));
        ivCardLogo.setImageBitmap(Card_BitMap);
        CardPath = mDefaultCardPath;

        if (null != bizcardinfo) {
            // Only the first recognized name is used; any further entries are ignored.
            if (bizcardinfo.getName().size() > 0) {
                String name = ((ResultRectInfo) bizcardinfo.getName().get(0)).getResult();
                mEtName.setText(name);
            }
            // Makes the name editable and puts the cursor after its last character.
            mEtName.setFocusable(true);
            mEtName.setFocusableInTouchMode(true);
            mEtName.setSelection(mEtName.length());
            // This block and each one after it join all recognized results with no separator, so
            // two mobiles "123" and "456" become "123456". A null list leaves the field as it was.
            if (null != bizcardinfo.getMobile()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getMobile().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getMobile().get(i)).getResult());
                }
                etPhone.setText(sb.toString());
            }

            if (null != bizcardinfo.getEmail()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getEmail().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getEmail().get(i)).getResult());
                }
                etEmail.setText(sb.toString());
            }

            if (null != bizcardinfo.getCompany()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getCompany().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getCompany().get(i)).getResult());
                }
                etCompany.setText(sb.toString());
            }

            if (null != bizcardinfo.getDepartment()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getDepartment().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getDepartment().get(i)).getResult());
                }
                etDepartment.setText(sb.toString());
            }

            if (null != bizcardinfo.getDesignation()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getDesignation().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getDesignation().get(i)).getResult());
                }
                etJobTitle.setText(sb.toString());
            }

            if (null != bizcardinfo.getFax()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getFax().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getFax().get(i)).getResult());
                }
                etFax.setText(sb.toString());
            }

            if (null != bizcardinfo.getAddress()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getAddress().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getAddress().get(i)).getResult());
                }
                mEtBusAddress.setText(sb.toString());
            }

            // The IM row is shown only when the joined text is non-empty. An empty or null list
            // hides it.
            if (null != bizcardinfo.getIcq()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getIcq().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getIcq().get(i)).getResult());
                }
                etIm.setText(sb.toString());
                if (!StringUtil.isEmpty(sb.toString())) {
                    llImLayout.setVisibility(View.VISIBLE);
                } else {
                    llImLayout.setVisibility(View.GONE);
                }
            } else {
                llImLayout.setVisibility(View.GONE);
            }

            // WeChat results go into the remark field, which is shown under the same non-empty
            // rule as IM.
            if (null != bizcardinfo.getWechat()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getWechat().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getWechat().get(i)).getResult());
                }
                etRemark.setText(sb.toString());
                if (!StringUtil.isEmpty(sb.toString())) {
                    llRemarkLayout.setVisibility(View.VISIBLE);
                } else {
                    llRemarkLayout.setVisibility(View.GONE);
                }
            } else {
                llRemarkLayout.setVisibility(View.GONE);
            }

            // Unlike IM and remark, this row is shown whenever the list is non-null, even if it
            // joins to an empty string.
            if (null != bizcardinfo.getTel()) {
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < bizcardinfo.getTel().size(); i++) {
                    sb.append(((ResultRectInfo) bizcardinfo.getTel().get(i)).getResult());
                }
                etLiveTel.setText(sb.toString());

                llLiveTelLayout.setVisibility(View.VISIBLE);
            } else {
                llLiveTelLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IDCARD && data != null) {
            final MyIdCardInfo mMyIdCardInfo = (MyIdCardInfo) data.getSerializableExtra("idcard");
            final String IdTmpName = mEtName.getText().toString().trim();
            // If a name is already typed and differs from the scanned one, the user must confirm
            // before the form is overwritten, and cancelling leaves everything unchanged. An empty
            // name field skips the dialog.
            if (!StringUtil.isEmpty(IdTmpName) && !IdTmpName.equals(mMyIdCardInfo.getName())) {

                new AlertDialog.Builder(EditConsumerActivity.this)
                        .setTitle(getResources().getString(R.string.dialog_name_edit2))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.main_activity_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        setIdCardInfo(data, mMyIdCardInfo);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                setIdCardInfo(data, mMyIdCardInfo);
            }
        }
        if (requestCode == REQUEST_CODE_IMAGE_OP && resultCode == RESULT_OK) {
            // The picked content Uri is turned into a file path so that getfsdkface can decode it
            // from disk.
            Uri uri = data.getData();
            if (uri != null) {
                getfsdkface(ImageUtils.getRealPathFromUri(this, uri));
            }
        }
        if (requestCode == REQUEST_CODE_IMAGE_CAMERA && resultCode == RESULT_OK) {
            // Same path that takePhoto gave the camera, rebuilt from imageName.
            getfsdkface(IMApplication.getInstance().Path + "/images_ocr/" + imageName);
        }
        if (requestCode == REQUEST_CODE_AIPIM && resultCode == RESULT_OK) {
            // Reads the keys "Name", "EntCC" and "Userid" from the organization picker. The name
            // is shown, and the two ids are later sent with the visitor.
            String aipimNameStr = data.getStringExtra("Name");
            entCC = data.getStringExtra("EntCC");
            entUserId = data.getStringExtra("Userid");
            mAipimName.setText(aipimNameStr);
        }
        if (requestCode == REQUEST_CODE_CARD && null != data) {
            // The card camera signals a successful scan with 200 rather than RESULT_OK.
            if (resultCode == 200) {
                if (null != data) {
                    final String NameTmpCard = mEtName.getText().toString().trim();
                    final BizcardInfo bizcardinfo = (BizcardInfo) data.getSerializableExtra("BIZCARDINFO");
                    String CardName = "";
                    if (null != bizcardinfo) {
                        // Same rule as the ID-card branch: a differing typed name needs
                        // confirmation. An empty recognized-name list is compared as an empty
                        // CardName, so any typed name triggers the dialog.
                        if (bizcardinfo.getName().size() > 0) {
                            CardName = ((ResultRectInfo) bizcardinfo.getName().get(0)).getResult();
                        }
                        if (!StringUtil.isEmpty(NameTmpCard) && !NameTmpCard.equals(CardName)) {

                            new AlertDialog.Builder(EditConsumerActivity.this)
                                    .setTitle(getResources().getString(R.string.dialog_name_edit2))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.main_activity_ok),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    setCardInfo(data, bizcardinfo);
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            setCardInfo(data, bizcardinfo);
                        }
                    }
                }
            } else {
                showToast("识别失败!");
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on the single-thread executor: it decodes the file, aligns the bitmap for NV21,
     * converts it, then registers the face under defaultImageName. A failure shows
     * err_msg_connot_FEATURE with a suffix: 0 for decoding or alignment, 1 for conversion, 2 for
     * registration. On success it loads Path/default.jpg into mHeadBitmap on the UI thread, which
     * is what lets doComfirm proceed.
     */
    private void getfsdkface(final String imgpath) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //读取指定目录下的jpg图片
                // The task's own bitmap, which onDestroy does not recycle.
                Bitmap bitmap = BitmapFactory.decodeFile(imgpath);
                if (bitmap == null) {
                    Log.e("", "mHeadBitmap");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "0");
                        }
                    });
                    return;
                }

                //bitmap转Nv21
                bitmap = ImageUtils.alignBitmapForNv21(bitmap);
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "0");
                        }
                    });
                    return;
                }
                Log.e("dfefefef", "mHeadBitmap");
                // Width and height are taken from the aligned bitmap, so the NV21 buffer and the
                // register call use the same dimensions.
                final byte[] nv21 = ImageUtils.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight());
                if (nv21 == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "1");
                        }
                    });
                    return;
                }
                Log.e("dadfefe", "mHeadBitmap");
                //保存图片名，开始读取图片
                if (!FaceServer.getInstance().register(EditConsumerActivity.this, nv21, bitmap.getWidth(), bitmap.getHeight(), defaultImageName, true)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.err_msg_connot_FEATURE) + "2");
                        }
                    });
                } else {
                    Log.e("", "mHeadBitmap");
//读取完毕
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the head preview, and onDestroy recycles this bitmap.
                            mHeadBitmap = BitmapFactory.decodeFile(IMApplication.getInstance().Path + File.separator + defaultImageName + ".jpg");
                            mHeadImg.setImageBitmap(mHeadBitmap);

                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // Logs whether the executor has been shut down, for example by onDestroy while
                // this task was running.
                Log.i(FaceManageActivity.class.getSimpleName(), "run: " + executorService.isShutdown());

            }

        });
    }

    /**
     * Submits the visitor. On the UI thread it checks the name, then that a head bitmap exists,
     * then that it is not recycled. It then reads every field and shows a non-cancelable loading
     * dialog. The rest runs on a new thread, which gets a number from the server, builds a People
     * record, renames the temporary face files and calls addVisitor. On an OK reply it stores the
     * record locally and posts the face with PostStudy.
     */
    private void doComfirm() {
        final String userName = mEtName.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            showToast("请输入姓名!");
            return;
        }

        if (mHeadBitmap == null) {
            showToast("请拍照图片!");
            return;
        }

        if (mHeadBitmap.isRecycled()) {
            showToast("请重新添加图片!");
            return;
        }

        // Maps spinner position 0 to 男 and position 1 to 女, matching the order set in
        // initSpinerData.
        int sexPosition = mSpSex.getSelectedItemPosition();
        if (sexPosition == 0) {
            sex = "男";
        } else if (sexPosition == 1) {
            sex = "女";
        }

        //民族
        final String Folk = mEtEthnicity.getText().toString().trim();
        //生日
        final String Birthday = mEtBirth.getText().toString().trim();
        //身份证号
        final String IdNumber = mEtCardNo.getText().toString().trim();
        //手机
        final String Mobile = etPhone.getText().toString().trim();
        //邮箱
        final String Email = etEmail.getText().toString().trim();
        //公司
        final String Company = etCompany.getText().toString().trim();
        //部门
        final String Department = etDepartment.getText().toString().trim();
        //职业
        final String Designation = etJobTitle.getText().toString().trim();
        //传真
        final String Fax = etFax.getText().toString().trim();
        //IM
        final String IM = etIm.getText().toString().trim();
        //备注
        final String Wechat = etRemark.getText().toString().trim();
        //生活电话
        final String LiveTel = etLiveTel.getText().toString().trim();
        //公司地址
        final String CompanyAddr = mEtBusAddress.getText().toString().trim();


        String waitTxt = getResources().getString(R.string.reg_activity_password_comfirm);
        dialog = new LoadingDialog(this, waitTxt);
        dialog.setCancelable(false);
        dialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String studyNumberXML = HttpRequesters.getInstance().PostStudyNumber(new HttpUtils.TimeOutCallBack() {

                    @Override
                    public void callBack() {

                    }
                });

                // An empty reply means the number request failed. The screen closes with
                // RESULT_CANCELED, and nothing has been renamed yet.
                if (StringUtil.isEmpty(studyNumberXML)) {
                    if (IMApplication.getInstance().isValidContext(EditConsumerActivity.this)
                            && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.err_http_error));
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                    return;
                }
                // The number is the text of the "data" element in the XML reply.
                final String studyNumber = XMLFunctions.getXMLValue(studyNumberXML, "data");
                // Example: number "1001" with mEntid "#12" gives user id "1001#12" and image name
                // "1001_12", because every '#' becomes '_'.
                final String imgname = (studyNumber+mEntid).replaceAll("#", "_");

                final People people = new People();
                // The path always ends in ".jpg", and deletePeople relies on that last dot to
                // derive the .data and .zip paths.
                people.setImgPath(IMApplication.getInstance().Path + File.separator + imgname + ".jpg");

                people.setName(userName);
                people.setUserid(studyNumber+mEntid);
                people.setImgname(imgname);
                people.setType("1");
                // imgname always contains '_', because mEntid starts with '#', so indexOf finds
                // one. The phone is the text before the first '_': "1001" in the example above.
                people.setPhone(imgname.substring(0, imgname.indexOf("_")));
                people.setCompany(Company);
                people.setJobTitle(Designation);
                people.setTaple(IMApplication.getInstance().getendid());
                // The sort key is the first character of the string Utils.getPingYin returns for
                // the name.
                people.setSortKeyChar(Utils.getPingYin(people.getName()).substring(0, 1));

                // Renames the temporary default.jpg and default.data to the visitor's image name,
                // so that imgPath names a real file before addVisitor sends it. Parent directories
                // are created first.
                File file1 = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".jpg");
                File file2 = new File(IMApplication.getInstance().Path + File.separator + people.getImgname() + ".jpg");
                if (!file2.getParentFile().exists()) {
                    file2.getParentFile().mkdirs();
                }
                file1.renameTo(file2);

                File file3 = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".data");
                File file4 = new File(IMApplication.getInstance().Path + File.separator + people.getImgname() + ".data");
                if (!file4.getParentFile().exists()) {
                    file4.getParentFile().mkdirs();
                }
                file3.renameTo(file4);


                // The timeout callback deletes the record and the renamed files.
                String addResultString = HttpRequesters.getInstance().addVisitor(studyNumber+mEntid, entCC,
                        entUserId, userName, people.getImgPath(), sex, Folk, Birthday, IdNumber,
                        Mobile, Email, Company, Department, Designation, Fax, IM, Wechat, LiveTel,
                        CompanyAddr, CardPath,
                        new HttpUtils.TimeOutCallBack() {

                            @Override
                            public void callBack() {
                                deletePeople(people);
                            }
                        });

                // An empty reply counts as a network failure. deletePeople removes the renamed
                // files, and the screen closes with RESULT_CANCELED.
                if (StringUtil.isEmpty(addResultString)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(R.string.err_http_error));
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                    deletePeople(people);
                    return;
                }
                // Any reply containing "OK" anywhere in its text counts as success.
                if (addResultString.contains("OK")) {

                    // Stored locally before PostStudy. Each failure path after this point calls
                    // deletePeople, which removes the row as well as the files.
                    MyDataDao.getInstance(EditConsumerActivity.this).insert(people);
                    try {
                        final String studyResult = HttpRequesters.getInstance().PostStudy(people.getUserid(), people.getName(),
                                people.getPhone(), people.getType(), people.getImgPath(),
                                new HttpUtils.TimeOutCallBack() {

                                    @Override
                                    public void callBack() {
                                        deletePeople(people);
                                    }
                                });

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtil.isEmpty(studyResult)) {
                                    deletePeople(people);
                                    showToast(getResources().getString(R.string.err_http_error));
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                } else {

                                    // On success the .zip beside the image is removed while the
                                    // .jpg and .data stay. Otherwise deletePeople removes all
                                    // three, and the reply text is shown.
                                    if (studyResult.contains("<status>OK</status>")) {
                                        Log.e("","ok");
                                        String save360FilePath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf("."))
                                                + ".zip";
                                        File save360File = new File(save360FilePath);
                                        if (save360File.exists()) {
                                            save360File.delete();
                                        }
                                        showToast("提交成功");
                                    } else {
                                        Log.e("","nook");
                                        deletePeople(people);
                                        showToast("提交失败22"+studyResult);
                                    }
                                    // Finishes with RESULT_OK only when the reply contains the
                                    // status-OK tag.
                                    setResult(studyResult.contains("<status>OK</status>") ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                                    finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown by PostStudy undoes the local record and files, as
                        // the failure replies do.
                        deletePeople(people);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showToast(getResources().getString(R.string.err_http_error));
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        });
                    }

                } else {
                    // The face files go back under the temporary name, so a second submit sends
                    // them again.
                    file2.renameTo(file1);
                    file4.renameTo(file3);
                    // Unlike the other failure paths, the screen stays open here, so the user can
                    // submit again and the reply text is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showToast("提交失败result1"+addResultString);
                        }
                    });
                }
            }
        };
        // A plain thread rather than executorService, so onDestroy's shutdownNow does not reach
        // it.
        new Thread(runnable).start();
    }

    /**
     * Recycles each held bitmap, then clears the ImageViews so none of them keeps a recycled
     * bitmap. It then deletes the temporary face files, stops the executor and releases
     * FaceServer.
     */
    @Override
    protected void onDestroy() {
        if (Card_BitMap != null) {
            Card_BitMap.recycle();
            Card_BitMap = null;
        }
        if (IdCard_BitMap != null) {
            IdCard_BitMap.recycle();
            IdCard_BitMap = null;
        }
        if (mHeadBitmap != null) {
            mHeadBitmap.recycle();
            mHeadBitmap = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mHeadImg != null) {
            mHeadImg.setImageBitmap(null);
        }
        if (ivCardLogo != null) {
            ivCardLogo.setImageBitmap(null);
        }
        if (ivIdCardLogo != null) {
            ivIdCardLogo.setImageBitmap(null);
        }

        System.gc();
        // Leftover temporary face files are removed. A submitted visitor's files already carry the
        // visitor's image name, so they are not touched.
        File jpg = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".jpg");
        if (jpg.exists()) {
            jpg.delete();
        }
        File data = new File(IMApplication.getInstance().Path + File.separator + defaultImageName + ".data");
        if (data.exists()) {
            data.delete();
        }
//将线程池关闭
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts a registration that is running and drops any that are queued.
            executorService.shutdownNow();
        }
//引擎销毁
        FaceServer.getInstance().unInit();
        super.onDestroy();
    }

    /**
     * Undoes a failed submit. It removes the local row keyed by image name, then the .jpg, .data
     * and .zip files that share imgPath's base. For example, .../1001_12.jpg gives
     * .../1001_12.data and .../1001_12.zip. Files that do not exist are skipped.
     */
    public void deletePeople(People people) {
        MyDataDao.getInstance(this).delete(people.getImgname());
        File file = new File(people.getImgPath());
        if (file.exists()) {
            file.delete();
        }
        File dataFile = new File(people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".data");
        if (dataFile.exists()) {
            dataFile.delete();
        }
        String save360FilePath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf("."))
                + ".zip";
        File save360File = new File(save360FilePath);
        if (save360File.exists()) {
            save360File.delete();
        }
    }
}
