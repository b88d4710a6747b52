/*
 * Loads one visitor's record from the server by user id, fills the identity, interviewee and
 * contact fields from it, lets the user take or pick a new face photo, and submits the edited
 * visitor. onCreate reads the "people" extra, builds the views and starts getDetail, whose worker
 * thread fetches XML that getXmlVisitorInfo parses into the form on the UI thread. A gallery pick,
 * camera shot or ID-card scan comes back through onActivityResult to getfsdkface, which detects a
 * face, extracts its feature into mAFR_FSDKFace, crops it into face_bitmap and posts failures to
 * UIHandler. doComfirm needs a name and face_bitmap, then on a worker thread saves the face JPEG,
 * updates the face database and the local row, calls addVisitor and finishes with a result. The
 * fields face_bitmap, mAFR_FSDKFace, entCC, entUserId, imageName and sex carry state between these
 * steps and across threads.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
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
import com.guo.android_extend.tools.ClassFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.android.bcr.ACamera;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.android.bcr.vo.ResultRectInfo;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;
import com.fenvatia.cc.idcard.bean.VisitorInfo;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.ClearEditText;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One click listener serves every button wired in initView and initAllEditText; onClick tells them
 * apart by view id.
 */
public class DetailConsumerActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int ALTER_CONSUMER_SUCCESS = 1111;
	/**
	 * Decoded from the Base64 header text the server returns; it is only displayed, and onDestroy
	 * recycles it.
	 */
	private Bitmap head_bitmap;
	private View llNameSimpleLayout, llNameDetailLayout;
	private EditText etName, etFistName, etLastName;
	private EditText etPhone, etEmail, etDepartment, etJobTitle, etCompany, etIm,
			etFax, etLiveTel, etRemark;
	private LinearLayout labelLayout, llBtnLabelAdd, llFaxLayout, llImLayout,
			llRemarkLayout, llCompanyAddrLayout, llBirthdayLayout, llWebLayout,
			llLiveTelLayout, llHomeAddrLayout, llHomeTelLayout,
			llCompanyTelLayout, llPostCodeLayout;
	private TextView tvBirthDay;
	private UIHandler mUIHandler;
	private boolean isModify = false;
	private TextView labelCancleButton = null;
	private TextView labelEnterButton = null;
	private TextView labelName = null;
	private ImageButton addLabelBtn = null;
	/**
	 * Class.toString yields "class " followed by the full class name, so log lines tagged with
	 * this carry that prefix.
	 */
	private final String TAG = this.getClass().toString();
	/**
	 * All five request codes (1, 2, 110, 111, 112) differ, so each onActivityResult branch matches
	 * one launch only.
	 */
	private static final int REQUEST_CODE_IDCARD = 111;
	private static final int REQUEST_CODE_CARD = 110;
	private static final int REQUEST_CODE_AIPIM = 112;
	private LoadingDialog dialog;
	private ImageView mHeadImg, ivIdCardLogo;
	private ImageView ivCardLogo;
	/**
	 * Set only when feature extraction in getfsdkface succeeds; doComfirm stores it in the face
	 * database under the visitor's image name.
	 */
	private AFR_FSDKFace mAFR_FSDKFace;

	private static final int REQUEST_CODE_IMAGE_OP = 2;
	private static final int REQUEST_CODE_IMAGE_CAMERA = 1;
	private ClearEditText mEtName;
	private ClearEditText mEtEthnicity;
	private ClearEditText mEtBirth;
	private Spinner mSpSex;
	private ClearEditText mEtCardNo;
	private ClearEditText mEtBusAddress;
	/**
	 * Chosen when the camera is launched and read again in onActivityResult to find the captured
	 * file, so it must still hold the same value when the result arrives.
	 */
	private String imageName;
	private ClearEditText mEtPeriod;
	private ClearEditText mEtAddress;
	private ClearEditText mEtAuthority;
	private TextView mAipimName;
	private String cacheCosumerId;
	/**
	 * These lists are created in initAllEditText, where only the company, email and phone lists
	 * receive their first field.
	 */
	private List<EditText> cacheCompany;
	private List<EditText> cacheCompanyAddr;
	private List<EditText> cacheEmail;
	private List<EditText> cachePhone;
	private List<EditText> cacheTel;
	private List<EditText> cacheWebsite;
	private List<EditText> cacheHomeAddr;
	private List<EditText> cacheHomeTel;
	private List<EditText> cachePostCode;
	private boolean isCreate;
	private String source;
	/**
	 * Comes from the "people" extra; its user id drives both the detail fetch and the submission,
	 * and its name and type fill the form when the server status is not OK.
	 */
	private People mPeople;
	private LoadingDialog mDialog;
	private LoadingDialog mLoadingDialog;

	/**
	 * initView runs before getDetail because the fetch callback writes into the views; the
	 * activity expects a "people" extra, since a null mPeople would throw at getUserid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_consumer);
		// Created on the main thread, so messages posted to it from worker threads are handled
		// there.
		mUIHandler = new UIHandler();
		initView();
		mPeople = (People) getIntent().getSerializableExtra("people");
		getDetail(mPeople.getUserid());
	}

	/**
	 * Cropped face from getfsdkface; doComfirm refuses to submit while it is null, so a face photo
	 * must be taken or picked in this screen even when the server already supplied a header image.
	 */
	Bitmap face_bitmap = null;

	/**
	 * Decodes Base64 text into bytes and then into a Bitmap; malformed Base64 throws inside the
	 * try and gives null, and bytes that are not an image make decodeByteArray return null.
	 */
	public Bitmap stringToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shows a non-cancelable loading dialog, fetches the visitor detail on a new thread and hands
	 * the response to the UI thread. An empty response ends the activity with RESULT_CANCELED; a
	 * response with status OK fills the form; any other response falls back to the name and type
	 * carried in mPeople.
	 */
	private void getDetail(final String userid) {
		dialog = new LoadingDialog(this,
				getResources().getString(R.string.consumer_loading));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				final String result = HttpRequesters.getInstance()
						.GetDetalVisitorList(userid, new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
							}
						});
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (StringUtil.isEmpty(result)) {
							showToast("服务器连接失败");
							setResult(RESULT_CANCELED);
							DetailConsumerActivity.this.finish();
						} else {
							// Success is a plain substring test on the raw response, done before
							// any XML is parsed.
							if (result.contains("<status>OK</status>")) {
								// The data element is nested in root, so root is extracted first
								// and data from inside it.
								String statusxml = XMLFunctions.getXMLValue(
										result, "root");
								final String data = XMLFunctions.getXMLValue(
										statusxml, "data");

								// Activity.runOnUiThread runs the action at once when already on
								// the main thread, which is where this code runs.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										VisitorInfo info = getXmlVisitorInfo(data);
										// A parse failure leaves every field as initViews left it.
										if (info == null) {
											return;
										}
										mAipimName.setText(info
												.getIntervieweeName());
										// Keeping the server's interviewee ids means a submit
										// without picking a new interviewee sends the existing
										// one.
										entCC = info.getIntervieweeAipimId();
										entUserId = info.getIntervieweeId();
										mEtName.setText(info.getName());
										mEtEthnicity.setText(info.getNation());
										mEtBirth.setText(info.getBirthday());
										mEtCardNo.setText(info.getIdNum());
										// A sex equal to the female string selects index 1 and any
										// other non-empty value index 0; an empty value leaves the
										// spinner as it was.
										if (!StringUtil.isEmpty(info.getSex())) {
											if (getString(R.string.reg_female)
													.equals(info.getSex())) {
												mSpSex.setSelection(1);
											} else {
												mSpSex.setSelection(0);
											}
										}
										// The header image is only displayed; it does not become
										// face_bitmap, so it cannot satisfy doComfirm's photo
										// check.
										if (!StringUtil
												.isEmpty(info.getHeader())) {
											head_bitmap = stringToBitmap(info
													.getHeader());
											mHeadImg.setImageBitmap(head_bitmap);
										}

										// The IM, remark and live-telephone rows are shown only
										// when their value is non-empty, while the other contact
										// fields are always set, even to empty text.
										if (!StringUtil.isEmpty(info.getIm())) {
											etIm.setText(info.getIm());
											llImLayout
													.setVisibility(View.VISIBLE);
										} else {
											llImLayout.setVisibility(View.GONE);
										}

										if (!StringUtil.isEmpty(info
												.getRemark())) {
											etRemark.setText(info.getRemark());
											llRemarkLayout
													.setVisibility(View.VISIBLE);
										} else {
											llRemarkLayout
													.setVisibility(View.GONE);
										}

										etPhone.setText(info
												.getPhone());
										etEmail.setText(info.getEmail());
										etCompany.setText(info.getCompany());
										etDepartment.setText(info
												.getDepartment());
										etJobTitle.setText(info.getJobTitle());
										etFax.setText(info.getFax());

										if (!StringUtil.isEmpty(info
												.getBusiTel())) {
											etLiveTel.setText(info.getBusiTel());
											llLiveTelLayout
													.setVisibility(View.VISIBLE);
										} else {
											llLiveTelLayout
													.setVisibility(View.GONE);
										}

										mEtBusAddress.setText(info.getAddress());

										// 显示名片图片
										if (!StringUtil.isEmpty(info
												.getContactImgUrl())) {
											// The regex matches a single backslash, so a path such
											// as "img\card.jpg" becomes "img/card.jpg" before the
											// image loader gets it.
											String path = info
													.getContactImgUrl()
													.replaceAll("\\\\", "/");
											Log.e("", "path" + path);
											ImageLoader.getInstance()
													.displayImage(path,
															ivCardLogo);
										}
									}
								});

							} else {
								// With a response that is non-empty but not OK, only the name and
								// sex come from mPeople: type "0" selects index 0 and any other
								// type index 1.
								mEtName.setText(mPeople.getName());
								if ("0".equals(mPeople.getType())) {
									mSpSex.setSelection(0);
								} else {
									mSpSex.setSelection(1);
								}

							}

						}
					}
				});
			}
		}).start();
	}

	/**
	 * Pulls the visitorInfo element out of the data text and reads each field from it by tag name.
	 * Any exception during parsing makes the method return null, which the caller treats as no
	 * data.
	 */
	private VisitorInfo getXmlVisitorInfo(String root) {
		try {
			String retHead = XMLFunctions.getXMLValue(root, "visitorInfo");
			VisitorInfo info = new VisitorInfo();
			String id = XMLFunctions.getXMLValue(retHead, "id");
			String contactId = XMLFunctions.getXMLValue(retHead, "contactId");
			String visitorId = XMLFunctions.getXMLValue(retHead, "visitorId");
			String intervieweeId = XMLFunctions.getXMLValue(retHead,
					"intervieweeId");
			String intervieweeAipimId = XMLFunctions.getXMLValue(retHead,
					"intervieweeAipimId");
			String intervieweeName = XMLFunctions.getXMLValue(retHead,
					"intervieweeName");
			String name = XMLFunctions.getXMLValue(retHead, "name");
			String sex = XMLFunctions.getXMLValue(retHead, "sex");
			String nation = XMLFunctions.getXMLValue(retHead, "nation");
			String birthday = XMLFunctions.getXMLValue(retHead, "birthday");
			String idNum = XMLFunctions.getXMLValue(retHead, "idNum");
			String header = XMLFunctions.getXMLValue(retHead, "header");
			String jobTitle = XMLFunctions.getXMLValue(retHead, "jobTitle");
			String company = XMLFunctions.getXMLValue(retHead, "company");
			// Multi-valued fields hold <v> children and only the first is kept; for example
			// <mobile><v>a</v><v>b</v></mobile> sets the phone to "a", and an empty array leaves
			// the field unset.
			String[] companyValues = XMLFunctions.getXMLValues(company, "v");
			if (companyValues.length > 0) {
				info.setCompany(companyValues[0]);
			}
			String busiAddress = XMLFunctions.getXMLValue(retHead, "busiAddress");
			String[] busiAddresss = XMLFunctions.getXMLValues(busiAddress, "v");
			if (busiAddresss.length > 0) {
				info.setAddress(busiAddresss[0]);
			}
			String busiTel = XMLFunctions.getXMLValue(retHead, "busiTel");
			String[] busiTels = XMLFunctions.getXMLValues(busiTel, "v");
			if (busiTels.length > 0) {
				info.setBusiTel(busiTels[0]);
			}
			String mobile = XMLFunctions.getXMLValue(retHead, "mobile");
			String[] mobiles = XMLFunctions.getXMLValues(mobile, "v");
			if (mobiles.length > 0) {
				info.setPhone(mobiles[0]);
			}
			// Fax is stored as the element's whole text, without the <v> split used for mobile,
			// email, company, address and business telephone.
			String fax = XMLFunctions.getXMLValue(retHead, "fax");
			String email = XMLFunctions.getXMLValue(retHead, "email");
			String[] emails = XMLFunctions.getXMLValues(email, "v");
			if (emails.length > 0) {
				info.setEmail(emails[0]);
			}
			String contactImgUrl = XMLFunctions.getXMLValue(retHead,
					"contactImgUrl");
			String department = XMLFunctions.getXMLValue(retHead, "department");
			String im = XMLFunctions.getXMLValue(retHead, "im");
			String remark = XMLFunctions.getXMLValue(retHead, "remark");

			// These single-valued fields are set after the multi-valued ones; the two groups touch
			// different setters, so their order does not matter.
			info.setId(id);
			info.setContactId(contactId);
			info.setVisitorId(visitorId);
			info.setIntervieweeId(intervieweeId);
			info.setIntervieweeAipimId(intervieweeAipimId);
			info.setIntervieweeName(intervieweeName);
			info.setName(name);
			info.setSex(sex);
			info.setNation(nation);
			info.setBirthday(birthday);
			info.setIdNum(idNum);
			info.setHeader(header);
			info.setJobTitle(jobTitle);
			info.setFax(fax);
			info.setContactImgUrl(contactImgUrl);
			info.setDepartment(department);
			info.setIm(im);
			info.setRemark(remark);

			return info;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

	/**
	 * The bitmap is recycled and its field cleared, then each image view is given null so none
	 * keeps a reference to a bitmap.
	 */
	@Override
	protected void onDestroy() {
		if (head_bitmap != null) {
			head_bitmap.recycle();
			head_bitmap = null;
		}
		mHeadImg.setImageBitmap(null);
		ivIdCardLogo.setImageBitmap(null);
		ivCardLogo.setImageBitmap(null);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Binds the identity fields, wires the back, submit, photo and interviewee buttons, sets the
	 * title text and hides the ID-card image and the three hint labels.
	 */
	private void initView() {
		ivIdCardLogo = (ImageView) findViewById(R.id.iv_idcard_logo);
		ivIdCardLogo.setVisibility(View.GONE);
		ivCardLogo = (ImageView) findViewById(R.id.iv_card_logo);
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
		// The adapter must be in place before getDetail or onActivityResult call setSelection on
		// the spinner.
		initSpinerData();
		mSpSex.setSelected(false);
		// A new photo and the submit button update the shown visitor through doComfirm.
		findViewById(R.id.btn_create_more_char).setOnClickListener(this);

		mHeadImg = (ImageView) findViewById(R.id.img);
		mHeadImg.setOnClickListener(this);
		findViewById(R.id.add_aipim).setOnClickListener(this);
		mAipimName = (TextView) findViewById(R.id.et_aipim_name);
		((TextView) findViewById(R.id.user)).setText("访客详情");
		((TextView) findViewById(R.id.img_point)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.iv_card_logo_point))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.iv_idcard_logo_point))
				.setVisibility(View.GONE);
		initAllEditText();
	}

	/**
	 * Male is item 0 and female item 1; getDetail, onActivityResult and doComfirm all rely on
	 * these positions.
	 */
	private void initSpinerData() {
		// 性别选项列表
		List<String> sexlist = new ArrayList<String>();
		sexlist.add(getString(R.string.reg_male));
		sexlist.add(getString(R.string.reg_female));

		// 为下拉列表定义一个适配器
		ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(this,
				R.layout.myspinner_item, sexlist);

		// 设置下拉列表下拉时的菜单样式
		spinneradapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将适配器添加到下拉列表上
		mSpSex.setAdapter(spinneradapter);
	}

	/**
	 * Binds the contact fields and section rows; the name can be shown either as one field or
	 * split into first and last, and the expand and close buttons switch between those two
	 * layouts.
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
		// 添加 缓存数组
		cacheCompany = new ArrayList<EditText>();
		cacheCompanyAddr = new ArrayList<EditText>();
		cacheEmail = new ArrayList<EditText>();
		cachePhone = new ArrayList<EditText>();
		cacheTel = new ArrayList<EditText>();
		cacheWebsite = new ArrayList<EditText>();
		cacheHomeAddr = new ArrayList<EditText>();
		cacheHomeTel = new ArrayList<EditText>();
		cachePostCode = new ArrayList<EditText>();
		cacheCompany.add(etCompany);
		cacheEmail.add(etEmail);
		cachePhone.add(etPhone);
	}

	private List<String> getMoreCharList() {
		List<String> dataList = new ArrayList<String>();
		// 选择电话
		dataList.add(getString(R.string.consumer_tell_phone));
		// 选择工作电话
		dataList.add(getString(R.string.consumer_work_phone));
		// 选择住宅电话
		dataList.add(getString(R.string.consumer_home_phone));
		dataList.add(getString(R.string.consumer_live_phone));
		// 传真号码
		dataList.add(getString(R.string.consumer_fax));
		// 电子邮件
		dataList.add(getString(R.string.consumer_email));
		// 邮政编码
		dataList.add(getString(R.string.consumer_postcode));

		dataList.add(getString(R.string.consumer_company));
		// 工作地址
		dataList.add(getString(R.string.consumer_business_address));
		// 住宅地址
		dataList.add(getString(R.string.consumer_home_address));
		dataList.add(getString(R.string.consumer_network));
		dataList.add(getString(R.string.consumer_im));
		dataList.add(getString(R.string.consumer_birthday));
		dataList.add(getString(R.string.consumer_remark));

		return dataList;
	}

	private boolean validate() {
		if (llNameSimpleLayout.getVisibility() == View.VISIBLE) {
			if (etName.getText().toString().equals("")) {
				Toast.makeText(this,
						getString(R.string.please_input_name),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			if (etLastName.getText().toString().equals("")
					&& etFistName.getText().toString().equals("")) {
				Toast.makeText(this,
						getString(R.string.please_input_name),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Dispatches clicks by view id; ids with no listener set never reach this method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// flg 1 is passed to the organization picker, whose Name, EntCC and Userid extras come
		// back in the REQUEST_CODE_AIPIM branch of onActivityResult.
		case R.id.add_aipim:
			Intent intentOrg = new Intent();
			intentOrg.putExtra("flg", 1);
			intentOrg.setClass(this, OrgnizationActivity.class);
			startActivityForResult(intentOrg, REQUEST_CODE_AIPIM);
			break;
		case R.id.btn_create_more_char:
			doComfirm();
			break;
		case R.id.img:
			SelectorUtilsDialog();
			break;
		case R.id.chatting_back_btn:
			// No result is set here, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.iv_idcard_logo:
			// 身份证识别
			Intent intentCard = new Intent(this,
					com.fenvatia.android.idcard.ACamera.class);
			startActivityForResult(intentCard, REQUEST_CODE_IDCARD);
			break;
		case R.id.iv_card_logo:
			// 名片识别
			Intent intentCard2 = new Intent(this, ACamera.class);
			startActivityForResult(intentCard2, REQUEST_CODE_CARD);
			break;
		case R.id.iv_name_expand:
			// Hiding the single name field and showing the first and last fields changes which
			// fields hold the name.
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
		default:
			break;
		}

	}

	/**
	 * Offers two photo sources: item 0 opens a picker for JPEG content and item 1 opens the
	 * camera, which writes to a named file under images_ocr. Both results go through
	 * onActivityResult into getfsdkface.
	 */
	private void SelectorUtilsDialog() {
		new AlertDialog.Builder(this)
				// 设置对话框标题
				.setTitle(getResources().getString(R.string.please_select_registration))
				// 设置对话框显示的图标
				.setIcon(android.R.drawable.ic_dialog_info)
				// 显示的列表内容
				.setItems(
						new String[] {
								getResources().getString(R.string.open_photo),
								getResources().getString(R.string.carmer_photo) },
						// 设置一个监听器
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/jpeg");
									startActivityForResult(intent,
											REQUEST_CODE_IMAGE_OP);
									break;
								case 1:
									Intent intent2 = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent2.putExtra(
											"android.intent.extra.screenOrientation",
											ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

									// The name is 32 hex characters from a UUID plus "_1.jpg", so
									// each capture gets its own file.
									imageName = newImageName() + "_1" + ".jpg";
									File file1 = new File(IMApplication
											.getInstance().Path
											+ "/" + "images_ocr");
									// The directory is created before the camera is launched, so
									// the file named in EXTRA_OUTPUT has a place to go; a failure
									// to create it is ignored.
									try {
										if (!file1.exists()) {
											file1.mkdirs();
										}
									} catch (Exception e) {
									}
									File file = new File(IMApplication
											.getInstance().Path
											+ "/" + "images_ocr", imageName);
									Log.d("path", "path = " + imageName);
									intent2.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(file));
									intent2.putExtra(
											"android.intent.extra.sizeLimit",
											1920000);
									startActivityForResult(intent2,
											REQUEST_CODE_IMAGE_CAMERA);
									break;
								default:
									break;
								}

							}
						}).show();
	}

	/**
	 * A random UUID with its four hyphens removed, which leaves 32 hex characters.
	 */
	public static String newImageName() {
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		return uuid;
	}

	/**
	 * Each branch checks its own request code; the ID-card branch checks only that data is
	 * present, the gallery, camera and interviewee branches need RESULT_OK, and the business-card
	 * branch needs result code 200.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 识别身份证
		if (requestCode == REQUEST_CODE_IDCARD && data != null) {
			Log.e("", "REQUEST_CODE_IDCARD");

			// The ID head image path is both shown and passed to getfsdkface, so the photo from
			// the card can become the submitted face.
			MyIdCardInfo IdCardInfo = (MyIdCardInfo) data
					.getSerializableExtra("idcard");
			String headImg = data.getStringExtra("headimg");

			String name = IdCardInfo.getName();
			String sex = IdCardInfo.getSex();
			String nation = IdCardInfo.getFolk();
			String bir = IdCardInfo.getBirthday();
			String idNum = IdCardInfo.getIdNumber();
			if (getString(R.string.reg_female).equals(sex)) {
				mSpSex.setSelection(1);
			} else {
				mSpSex.setSelection(0);
			}
			mEtName.setText(name);
			mEtEthnicity.setText(nation);
			mEtBirth.setText(bir);
			mEtCardNo.setText(idNum);
			ivIdCardLogo.setImageBitmap(BitmapFactory.decodeFile(headImg));
			getfsdkface(headImg);
		}
		if (requestCode == REQUEST_CODE_IMAGE_OP) {
			if (resultCode == RESULT_OK) {
				// The content URI is resolved to a file path because getfsdkface decodes from a
				// file.
				Uri uri = data.getData();
				String path = null;
				if (uri != null) {
					path = ImageUtils.getRealPathFromUri(this, uri);
					getfsdkface(path);
				}
			}
		}
		if (requestCode == REQUEST_CODE_IMAGE_CAMERA && resultCode == RESULT_OK) {

			// The path is rebuilt from the imageName chosen when the camera was launched, the same
			// file the camera was told to write.
			getfsdkface(IMApplication.getInstance().Path + "/" + "images_ocr"
					+ "/" + imageName);

		}
		// entCC and entUserId, from the server's detail or picked here, are sent with addVisitor.
		if (requestCode == REQUEST_CODE_AIPIM && resultCode == RESULT_OK) {
			// entCC and entUserId replace the values loaded from the server.
			String Name = data.getStringExtra("Name");
			entCC = data.getStringExtra("EntCC");
			entUserId = data.getStringExtra("Userid");
			mAipimName.setText(Name);
		}
		if (requestCode == REQUEST_CODE_CARD && data != null) {
			if (resultCode == 200 && data != null) {
				// The scanner's image is read from a fixed file path rather than from the returned
				// intent.
				ivCardLogo.setImageBitmap(BitmapFactory
						.decodeFile("/sdcard/abx_bcrtest.jpg"));
				BizcardInfo bi = (BizcardInfo) data
						.getSerializableExtra("BIZCARDINFO");
				// 名片信息提取到Viewgroup
				if (bi == null) {
					return;
				}

				// Only the first recognized name is used.
				if (bi.getName().size() > 0) {
					String strName = ((ResultRectInfo) bi.getName().get(0))
							.getResult();
					mEtName.setText(strName);
				}
				// The name field is made editable and the cursor put after the scanned text so the
				// user can correct it.
				mEtName.setFocusable(true);
				mEtName.setFocusableInTouchMode(true);
				mEtName.setSelection(mEtName.length());

				// 添加手机
				if (bi.getMobile() != null) {
					// Every recognized entry is appended with no separator, so two mobiles "138"
					// and "139" become "138139"; the same joining is used for each field below.
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getMobile().size(); i++) {
						String string = ((ResultRectInfo) bi.getMobile().get(i))
								.getResult();
						buffer.append(string);
					}
					etPhone.setText(buffer.toString());
				}
				// 添加电子邮件
				if (bi.getEmail() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getEmail().size(); i++) {
						String string = ((ResultRectInfo) bi.getEmail().get(i))
								.getResult();
						buffer.append(string);
					}
					etEmail.setText(buffer.toString());
				}
				// 添加公司
				if (bi.getCompany() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getCompany().size(); i++) {
						String string = ((ResultRectInfo) bi.getCompany().get(i))
								.getResult();
						buffer.append(string);
					}
					etCompany.setText(buffer.toString());
				}
				// 添加部门
				if (bi.getDepartment() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getDepartment().size(); i++) {
						String string = ((ResultRectInfo) bi.getDepartment()
								.get(i)).getResult();
						buffer.append(string);
					}
					etDepartment.setText(buffer.toString());
				}
				if (bi.getDesignation() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getDesignation().size(); i++) {
						String string = ((ResultRectInfo) bi.getDesignation()
								.get(i)).getResult();
						buffer.append(string);
					}
					etJobTitle.setText(buffer.toString());
				}
				// 添加传真
				if (bi.getFax() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getFax().size(); i++) {
						String string = ((ResultRectInfo) bi.getFax().get(i))
								.getResult();
						buffer.append(string);
					}
					etFax.setText(buffer.toString());
				}
				// 添加地址
				if (bi.getAddress() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getAddress().size(); i++) {
						String string = ((ResultRectInfo) bi.getAddress().get(i))
								.getResult();
						buffer.append(string);
					}
					mEtBusAddress.setText(buffer.toString());
				}
				// IM text comes from the scanner's ICQ list and remark text from its WeChat list;
				// each row is shown only when its list is non-null and hidden otherwise.
				if (bi.getIcq() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getIcq().size(); i++) {
						String string = ((ResultRectInfo) bi.getIcq().get(i))
								.getResult();
						buffer.append(string);
					}
					etIm.setText(buffer.toString());
					llImLayout.setVisibility(View.VISIBLE);
				} else {
					llImLayout.setVisibility(View.GONE);
				}
				if (bi.getWechat() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getWechat().size(); i++) {
						String string = ((ResultRectInfo) bi.getWechat().get(i))
								.getResult();
						buffer.append(string);
					}
					etRemark.setText(buffer.toString());
					llRemarkLayout.setVisibility(View.VISIBLE);
				} else {
					llRemarkLayout.setVisibility(View.GONE);
				}
				// 添加住宅电话
				if (bi.getTel() != null) {
					StringBuffer buffer = new StringBuffer("");
					for (int i = 0; i < bi.getTel().size(); i++) {
						String string = ((ResultRectInfo) bi.getTel().get(i))
								.getResult();
						buffer.append(string);
					}
					etLiveTel.setText(buffer.toString());
					llLiveTelLayout.setVisibility(View.VISIBLE);
				} else {
					llLiveTelLayout.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Turns failure messages from getfsdkface into toasts; only what equal to MSG_CODE counts,
	 * MSG_EVENT_REG is ignored, and the two engine init errors append the engine's error code from
	 * arg2.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_CODE && msg.arg1 != MSG_EVENT_REG) {
				if (msg.arg1 == MSG_EVENT_NO_FEATURE) {
					Toast.makeText(
							DetailConsumerActivity.this,
							getResources().getString(
									R.string.err_msg_connot_FEATURE),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_EVENT_NO_FACE) {
					Toast.makeText(
							DetailConsumerActivity.this,
							getResources().getString(
									R.string.err_msg_nofind_FEATURE),
							Toast.LENGTH_SHORT).show();

				} else if (msg.arg1 == MSG_EVENT_FD_ERROR) {
					Toast.makeText(
							DetailConsumerActivity.this,
							getResources().getString(
									R.string.err_msg_init_FEATURE)
									+ msg.arg2, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == MSG_EVENT_FR_ERROR) {
					Toast.makeText(
							DetailConsumerActivity.this,
							getResources().getString(
									R.string.err_msg_init_FEATURE)
									+ msg.arg2, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Distinct codes shared by getfsdkface, which sends them, and UIHandler, which reads them.
	 */
	private static final int MSG_CODE = 0x1000;
	private static final int MSG_EVENT_REG = 0x1001;
	private static final int MSG_EVENT_NO_FACE = 0x1002;
	private static final int MSG_EVENT_NO_FEATURE = 0x1003;
	private static final int MSG_EVENT_FD_ERROR = 0x1004;
	private static final int MSG_EVENT_FR_ERROR = 0x1005;

	/**
	 * Empty until the server detail or the interviewee picker fills them.
	 */
	private String entCC = "";
	private String entUserId = "";

	/**
	 * Decodes the image, converts it to an NV21 buffer, runs face detection, and for the first
	 * face found extracts a recognition feature and crops that face into face_bitmap. An image
	 * that cannot be decoded does nothing; each failure stage posts its own code to UIHandler. The
	 * work runs on a new thread that the caller joins, so the caller returns only after detection
	 * has finished.
	 */
	private void getfsdkface(final String imgpath) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap photo = BitmapFactory.decodeFile(imgpath);
				if (photo != null) {
					AFD_FSDKEngine engine = new AFD_FSDKEngine();
					AFD_FSDKVersion version = new AFD_FSDKVersion();
					List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();
					AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine(
							FaceDB.appid, FaceDB.fd_key,
							AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
					// A detection init failure returns its error code through the handler and
					// skips the rest.
					if (err.getCode() != AFD_FSDKError.MOK) {
						Message reg = Message.obtain();
						reg.what = MSG_CODE;
						reg.arg1 = MSG_EVENT_FD_ERROR;
						reg.arg2 = err.getCode();
						mUIHandler.sendMessage(reg);
					} else {
						engine.AFD_FSDK_GetVersion(version);

						Log.e(""					,
								photo.getWidth() + "===" + photo.getHeight()
										+ "data/="
										+ photo.getWidth() * photo.getHeight()
										* 3 + 1);
						byte[] data1 = null;
						int yu = photo.getWidth() * photo.getHeight() * 3 % 2;
						// An NV21 frame takes one byte per pixel for luma plus half that again for
						// chroma; a 640x480 photo gives 640*480*3/2 = 460800 bytes, and integer
						// division drops the half byte of an odd product.
						data1 = new byte[(photo.getWidth() * photo.getHeight() * 3 / 2)];
						Log.e(""					,
								photo.getWidth() + "//" + photo.getHeight());

						ImageConverter mImageConverter = new ImageConverter();
						mImageConverter.initial(photo.getWidth(),
								photo.getHeight(), AFD_FSDKEngine.CP_PAF_NV21);
						// The converter fills data1 from the bitmap and is released at once, since
						// only the buffer is needed afterward.
						mImageConverter.convert(photo, data1);
						mImageConverter.destroy();

						// 用人脸识别引擎 检查 人脸
						err = engine.AFD_FSDK_StillImageFaceDetection(data1,
								photo.getWidth(), photo.getHeight(),
								AFD_FSDKEngine.CP_PAF_NV21, result);
						Log.e(TAG,
								"AFD_FSDK_StillImageFaceDetection =" + err.getCode()
										+ "<" + result.size());
						// With several faces detected, only the first entry is used for the
						// feature and the crop.
						if (!result.isEmpty()) {
							AFR_FSDKVersion version1 = new AFR_FSDKVersion();
							AFR_FSDKEngine mFREngine = new AFR_FSDKEngine();
							AFR_FSDKFace result1 = new AFR_FSDKFace();
							AFR_FSDKError error1 = mFREngine
									.AFR_FSDK_InitialEngine(FaceDB.appid,
											FaceDB.fr_key);
							Log.d("com.arcsoft",
									"AFR_FSDK_InitialEngine = "
											+ error1.getCode());
							// Recognition init failure releases the detection engine and returns.
							if (error1.getCode() != error1.MOK) {
								Message reg = Message.obtain();
								reg.what = MSG_CODE;
								reg.arg1 = MSG_EVENT_FR_ERROR;
								reg.arg2 = error1.getCode();
								mUIHandler.sendMessage(reg);
								engine.AFD_FSDK_UninitialFaceEngine();
								return;
							}
							error1 = mFREngine.AFR_FSDK_GetVersion(version1);
							Log.e("com.arcsoft",
									"FR=" + version.toString() + ","
											+ error1.getCode());

							// The face rectangle and rotation from detection tell the extractor
							// where and how the face lies in the same NV21 buffer.
							error1 = mFREngine.AFR_FSDK_ExtractFRFeature(data1,
									photo.getWidth(), photo.getHeight(),
									AFR_FSDKEngine.CP_PAF_NV21, new Rect(
											result.get(0).getRect()), result
											.get(0).getDegree(), result1);
							Log.e("com.arcsoft",
									"Face=" + result1.getFeatureData()[0] + ","
											+ result1.getFeatureData()[1] + ","
											+ result1.getFeatureData()[2] + ","
											+ error1.getCode());
							if (error1.getCode() == error1.MOK) {
								// Stored for doComfirm, which writes it to the face database.
								mAFR_FSDKFace = result1.clone();

								// The crop is exactly the face rectangle's size, so drawBitmap
								// copies it at 1:1; a rectangle from (100,50) to (300,290) gives a
								// 200x240 bitmap.
								int width = result.get(0).getRect().width();
								int height = result.get(0).getRect().height();
								face_bitmap = Bitmap.createBitmap(width, height,
										Bitmap.Config.RGB_565);
								Canvas canvas = new Canvas(face_bitmap);
								canvas.drawBitmap(photo, result.get(0)
										.getRect(), new Rect(0, 0, width,
										height), null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								face_bitmap.compress(
										Bitmap.CompressFormat.JPEG, 100, baos);

								// Image views may be changed only on the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mHeadImg.setImageBitmap(face_bitmap);
									}
								});
							} else {
								// A feature that cannot be extracted leaves face_bitmap and
								// mAFR_FSDKFace as they were.
								Message reg = Message.obtain();
								reg.what = MSG_CODE;
								reg.arg1 = MSG_EVENT_NO_FEATURE;
								mUIHandler.sendMessage(reg);
							}
							// The recognition engine is released after both the success and the
							// failed-extraction paths.
							error1 = mFREngine.AFR_FSDK_UninitialEngine();
							Log.d("com.arcsoft",
									"AFR_FSDK_UninitialEngine : "
											+ error1.getCode());
						} else {
							// No face in the photo posts MSG_EVENT_NO_FACE and leaves the earlier
							// face unchanged.
							Message reg = Message.obtain();
							reg.what = MSG_CODE;
							reg.arg1 = MSG_EVENT_NO_FACE;
							mUIHandler.sendMessage(reg);
						}
						// The detection engine is released on both the face and no-face paths; the
						// recognition-init failure path releases it before returning.
						err = engine.AFD_FSDK_UninitialFaceEngine();
						Log.d(TAG,
								"AFD_FSDK_UninitialFaceEngine =" + err.getCode());
					}
				}
			}
		});
		th.start();
		try {
			// onActivityResult, the only caller, runs on the main thread, so the screen waits here
			// until detection and extraction end.
			th.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set from the spinner in doComfirm and read by its worker thread; when no item is selected it
	 * keeps its previous value, starting at "".
	 */
	String sex = "";

	/**
	 * Checks that a name and a face crop exist, reads every field on the main thread, then saves
	 * and uploads on a worker thread and finishes the activity with RESULT_OK or RESULT_CANCELED
	 * depending on the server reply.
	 */
	private void doComfirm() {
		final String name = mEtName.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			showToast("请输入姓名!");
			return;
		}
		if (face_bitmap == null) {
			showToast("请拍照图片!");
			return;
		}
		// 下拉列表第0项为男, 第1项为女
		final int selectedIndex = mSpSex.getSelectedItemPosition();
		if (selectedIndex == 0) {
			sex = "男";
		} else if (selectedIndex == 1) {
			sex = "女";
		}
		// All view values are read here as finals, because the worker thread below must not touch
		// the views.
		final String folk = mEtEthnicity.getText().toString().trim();
		final String birthday = mEtBirth.getText().toString().trim();
		final String idNum = mEtCardNo.getText().toString().trim();

		final String phone = etPhone.getText().toString().trim();
		final String email = etEmail.getText().toString().trim();
		final String company = etCompany.getText().toString().trim();
		final String department = etDepartment.getText().toString().trim();
		final String jobTitle = etJobTitle.getText().toString().trim();
		final String etfax = etFax.getText().toString().trim();
		final String etim = etIm.getText().toString().trim();
		final String etremark = etRemark.getText().toString().trim();
		final String etlivetel = etLiveTel.getText().toString().trim();
		final String busaddress = mEtBusAddress.getText().toString().trim();

		String loading = getResources().getString(
				R.string.reg_activity_password_comfirm);
		// The shared dialog field is replaced by a new non-cancelable dialog for the submit.
		dialog = new LoadingDialog(this, loading);
		dialog.setCancelable(false);
		dialog.show();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The visitor keeps its user id, e.g. "1001#42", so its file and face name "1001_42",
				// its local row and its server entry are replaced rather than added.
				final String userId = mPeople.getUserid();
				// Every '#' becomes '_'; an id with no '#' gives an imgname with no '_', and the
				// substring taken for the phone below then throws.
				final String imgname = userId.replaceAll("#", "_");
				final String imgPath = IMApplication.getInstance().Path + "/"
						+ imgname + ".jpg";
				// Writes face_bitmap as the visitor's JPEG at imgPath; its return value decides
				// whether anything else is stored.
				boolean saveImg2 = ClassFileUtils.saveImg2(face_bitmap, imgPath);
				final People people = new People();
				people.setImgPath(imgPath);
				people.setName(name);
				people.setUserid(userId);
				people.setImgname(imgname);
				people.setType("1");
				// The phone is the part of imgname before the first '_', so "1001_42" gives
				// "1001".
				people.setPhone(imgname.substring(0, imgname.indexOf("_")));
				people.setTaple(IMApplication.getInstance().getendid());
				// The sort key is the first character of the name's pinyin; the name was already
				// checked to be non-empty.
				people.setSortKeyChar(Utils.getPingYin(people.getName())
						.substring(0, 1));

				// The face feature and the local row are written only if the JPEG was saved. The
				// server call comes after the local update, so a failed upload still leaves the
				// local entry in place.
				if (saveImg2) {

					// Writes the feature from getfsdkface under the same name as the image file,
					// so the stored face and its file share one key.
					mFaceDB.addFace(imgname, mAFR_FSDKFace);
					// Updates the local row keyed by imgname with the new name and sort key,
					// passing empty strings for the other columns.
					MyDataDao.getInstance(DetailConsumerActivity.this).update(
							imgname, "", "", "", name, "", people.getSortKeyChar());
					// The upload blocks this worker thread and carries the interviewee ids along
					// with every form value.
					final String result = HttpRequesters.getInstance()
							.addVisitor(userId, entCC, entUserId, name,
									imgPath, sex, folk, birthday, idNum, phone,
									email, company, department, jobTitle,
									etfax, etim, etremark, etlivetel,
									busaddress, "", new HttpUtils.TimeOutCallBack() {
										@Override
										public void callBack() {

										}
									});
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// An empty reply ends with RESULT_CANCELED; any non-empty reply counts
							// as success, with no status check like the one in getDetail.
							if (StringUtil.isEmpty(result)) {
								showToast(getString(R.string.err_http_error));
								setResult(RESULT_CANCELED);
								finish();
							} else {
								showToast("提交成功");
								setResult(RESULT_OK);
								finish();
							}
						}
					});
				} else {
					// When the JPEG could not be saved only a toast is shown and the activity
					// stays open.
					runOnUiThread(new Runnable() {
						public void run() {
							showToast("保存图片失败");
						}
					});
				}
			}
		};
		new Thread(r).start();
	}

	@SuppressLint("InflateParams")
	private void addCompanyEditText(String data) {
	}

	@SuppressLint("InflateParams")
	private void addCompanyAddrEditText(String data) {
	}

	@SuppressLint("InflateParams")
	private void addHomeAddrEditText(String data) {
	}

	@SuppressLint("InflateParams")
	private void addHomeTelEditText(String data) {
	}

	@SuppressLint("InflateParams")
	private void addPhoneEditText(String data) {
	}

	@SuppressLint("InflateParams")
	private void addWebsiteEditText(String data) {
	}

}
