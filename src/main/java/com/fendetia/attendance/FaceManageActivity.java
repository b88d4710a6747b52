/*
 * Shows a grid of saved face images from the app's peopleface folder, filtered by a chosen date
 * and person type. loadimg scans the folder once into allabsoluteList, tagging each file with a
 * type from its name; loadimgtemp then copies into absoluteListTemp the entries whose modification
 * day matches the date text and whose type matches the spinner. That filtered list feeds the grid,
 * and a tapped item opens EditFaceActivity with request code 100. When that returns, the whole
 * list is rebuilt.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.cc.idcard.utils.DensityUtil;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.imdemo.adapter.FaceAdapter;
import com.fenvatia.imdemo.view.datetimepicker.DateCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DatePickerDialog;
import com.fenvatia.imdemo.view.datetimepicker.Time;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FaceManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView mgridview;
    private int width;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private TextView tvSelectTime;

    private Spinner mType;
    /**
     * Spinner order is the filter key: position 0 means no type filter, and position p selects
     * files of type p-1 (1 gives "0", 2 gives "1", 3 gives "2").
     */
    private String mTypeList[] = {IMApplication.getInstance().getResources().getString(R.string.all),
            IMApplication.getInstance().getResources().getString(R.string.yuangong),
            IMApplication.getInstance().getResources().getString(R.string.fangke),
            IMApplication.getInstance().getResources().getString(R.string.moshengren)
    };

    /**
     * The grid's adapter holds this same list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FileInfo> absoluteListTemp = new ArrayList<>();
    /**
     * Every scanned file, whatever its date or type; loadimg only appends to it.
     */
    private List<FileInfo> allabsoluteList = new ArrayList<>();
    private FaceAdapter mFaceAdapter = null;
    private LoadingDialog mDialog;
    private LinearLayout ll_offline_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_face_list);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen width must be read before initUi, because initUi creates the adapter with it.
        width = dm.widthPixels;
        initUi();
        // Runs after initUi because filtering reads the date view and spinner set up there.
        loadimg();
    }


    private void initUi() {
        Button Button_query = (Button) findViewById(R.id.btn_querry);
        Button_query.setOnClickListener(this);

        findViewById(R.id.attendance_back_btn).setOnClickListener(this);
        tvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        // The date filter starts at today, in the same yyyy-MM-dd form used for file dates.
        tvSelectTime.setText(formatter.format(new Date()));
        tvSelectTime.setOnClickListener(this);
        mType = (Spinner) findViewById(R.id.Spinner_sex);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, mTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(adapter);
        mgridview = (GridView) findViewById(R.id.gv_attendance);
        mgridview.setOnItemClickListener(this);

        // Creates the adapter with the still-empty filtered list so the grid exists before any
        // scan.
        setAdapterList(absoluteListTemp);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        shownetMobile();
    }


    public void loadimg() {
        // Each file becomes a FileInfo with its path, modification time, name, phone and a type
        // code ("0", "1" or "2"); if the folder is absent nothing is added, but filtering still
        // runs.
        File file = new File(IMApplication.getInstance().Path + "/peopleface/");
        if (file.exists()) {
            File[] filelist = file.listFiles();
            String fildAbsolutePath = "";
            String fileType = "";
            Long fileModified = null;
            String fileName = "";
            String filePhone = "";
            if (filelist.length > 0) {
                for (File aFilelist : filelist) {
                    fildAbsolutePath = aFilelist.getAbsolutePath();
                    fileModified = aFilelist.lastModified();
                    fileName = aFilelist.getName();
                    FileInfo fi = new FileInfo();

                    fi.setAbsolutePath(fildAbsolutePath);
                    fi.setLastModified(fileModified);
                    fi.setName("");
                    fi.setPhone("");
                    // Names starting with "@" are strangers; others are "<phone>#..._<name>"
                    if (fileName.startsWith("@")) {
                        fileType = "2";
                        fi.setType(fileType);
                        fi.setName(getResources().getString(R.string.mosheng));
                    } else {
                        // Other names must contain "_" and a "#" before it, or the indexing
                        // throws. For example "1234#a_Name.jpg" splits into "1234#a" and
                        // "Name.jpg", giving name "Name.jpg" and phone "1234".
                        String[] arry = fileName.split("_");
                        fi.setName(arry[1]);
                        filePhone = arry[0].substring(0, arry[0].indexOf("#"));
                        fi.setPhone(filePhone);
                        // Type "0" when StringUtil.isMobile accepts the phone part, otherwise "1".
                        if (StringUtil.isMobile(filePhone)) {
                            fileType = "0";
                        } else {
                            fileType = "1";
                        }
                        fi.setType(fileType);
                    }
                    allabsoluteList.add(fi);
                }
            }
        }
        // Applies the current date and type filter to the freshly scanned list.
        loadimgtemp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_querry:
                loadimgtemp();
                mDialog.dismiss();
                break;
            case R.id.attendance_back_btn:
                finish();
                break;
            case R.id.tv_select_time:
                String time = tvSelectTime.getText().toString().trim();
                if (!time.equals("")) {
                    // With a date already shown, the picker opens at that date; either way the
                    // chosen date is written back to the text view, and it is only applied when
                    // the query button is pressed.
                    DatePickerDialog dateTimePicKDialog = new DatePickerDialog(
                            FaceManageActivity.this, com.fenvatia.imdemo.view.datetimepicker.Date.changeStrToTime(time),
                            new DateCallBackListener() {

                                @Override
                                public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date date) {
                                    tvSelectTime.setText(date.getTimeString());
                                }
                            }, time, true);
                    dateTimePicKDialog.show();
                } else {
                    DatePickerDialog dateTimePicKDialog = new DatePickerDialog(FaceManageActivity.this, new DateCallBackListener() {

                        @Override
                        public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date date) {
                            tvSelectTime.setText(date.getTimeString().trim());
                        }
                    }, true);
                    dateTimePicKDialog.show();

                }

                break;
        }

    }


    /**
     * The loading dialog is shown and dismissed within this synchronous call.
     */
    private void loadimgtemp() {
        mDialog = new LoadingDialog(FaceManageActivity.this, getString(R.string.bcr_file_progressbar_load_title));
        mDialog.show();
        String time = tvSelectTime.getText().toString().trim();
        int selectedItem = mType.getSelectedItemPosition();
        Log.e("", "selectedItemPosition" + selectedItem);
        absoluteListTemp.clear();
        for (int x = 0; x < allabsoluteList.size(); x++) {
            FileInfo fileInfo = allabsoluteList.get(x);
            // The file's modification time is formatted as yyyy-MM-dd so it can be compared as
            // text with the selected date.
            String fileDate = Time.transferLongToDate("yyyy-MM-dd", fileInfo.getLastModified());
            if (("0").equals(String.valueOf(selectedItem))) {
                if (time.equals(fileDate)) {
                    absoluteListTemp.add(fileInfo);
                }
            } else {
                // Type codes run one behind spinner positions, so position 3 keeps files of type
                // "2".
                if (String.valueOf(selectedItem - 1).equals(fileInfo.getType())) {
                    if (time.equals(fileDate)) {
                        absoluteListTemp.add(fileInfo);
                    }
                }
            }
        }
        mDialog.dismiss();
        setAdapterList(absoluteListTemp);
    }


    private void setAdapterList(List<FileInfo> listTemp) {
        // Only the first call builds the adapter, giving it the screen width minus 20dp; later
        // calls hand it the list and reattach it.
        if (mFaceAdapter == null) {
            mFaceAdapter = new FaceAdapter(FaceManageActivity.this, width - DensityUtil.dip2px(this, 20),
                    listTemp);
            mgridview.setAdapter(mFaceAdapter);
        } else {
            mFaceAdapter.setlist(listTemp);
            mgridview.setAdapter(mFaceAdapter);
        }
        mgridview.setStackFromBottom(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "requestCode" + requestCode + "=" + resultCode);
        // Either the edit request code or an OK result triggers a reload. The full list is cleared
        // first because loadimg appends, so skipping the clear would show every file twice.
        if (requestCode == 100 || resultCode == Activity.RESULT_OK) {
            allabsoluteList.clear();
            loadimg();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent(this, EditFaceActivity.class);
        // Position indexes the filtered list, which is the list the grid's adapter was given.
        mIntent.putExtra("fileInfo", absoluteListTemp
                .get(position));
        mIntent.putExtra("flag", "1");
        // Request code 100 is what onActivityResult checks before rebuilding the list.
        startActivityForResult(mIntent, 100);
    }


    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        // Keeps the offline banner in step with each network change reported by the base activity.
        shownetMobile();
    }

    private void shownetMobile() {
        // No network shows the offline banner; any other state hides it.
        if (netMobile == NetUtil.NETWORK_NONE) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }
}
