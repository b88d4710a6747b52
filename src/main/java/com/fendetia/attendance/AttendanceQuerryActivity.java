/*
 * Lets the user choose a start and end date and shows the attendance records the server returns
 * for that range, page by page, in a pull-to-refresh list. initUI wires the views, sets both dates
 * to today and reads the login id and password from shared preferences. The query button,
 * pull-to-refresh and load-more all go through querryAttendanceListThread. It checks the dates,
 * shows a loading dialog and runs the HTTP request on a worker thread. Back on the UI thread it
 * parses the JSON inside the XML reply and replaces or extends attendanceList, the list the
 * adapter shows. Tapping a row opens FaceDetailActivity with that record.
 */
package com.fendetia.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.ui.xlistview.XListView;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.XMLFunctions;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.imdemo.adapter.AttendanceAdapter;
import com.fenvatia.imdemo.view.datetimepicker.DateCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到查询
 */
public class AttendanceQuerryActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "AttendanceQuerryActivity";

    private Button btnAttendanceQuerry;
    private LinearLayout llStartTime, llEndTime;
    private TextView tvStartTime, tvEndTime;

    private XListView lvAttendance;

    /**
     * Same list instance handed to the adapter in initUI, so it must be changed in place rather
     * than reassigned; a page-1 response clears it and later pages append to it.
     */
    private List<Attendance2> attendanceList = new ArrayList<Attendance2>();

    private AttendanceAdapter attendanceAdapter;

    private String loginId = "";
    private String Password = "";
    /**
     * One-based page number sent to the server; onLoadMore derives it from how many records are
     * already loaded.
     */
    private int page = 1;
    private int pageSize = 100;
    /**
     * Replaced on every query; the worker keeps its own reference so it dismisses the dialog it
     * was started with.
     */
    private LoadingDialog mDialog;

    /**
     * Formats today's date for both fields and parses them for the range check; text in another
     * pattern makes parse throw ParseException. It is touched only on the UI thread.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    private LinearLayout ll_offline_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attendance_querry);

        initUI();
    }

    private void initUI() {
        btnAttendanceQuerry = (Button) findViewById(R.id.btn_querry);
        btnAttendanceQuerry.setOnClickListener(this);
        llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
        llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
        llStartTime.setOnClickListener(this);
        llEndTime.setOnClickListener(this);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        findViewById(R.id.attendance_back_btn).setOnClickListener(this);

        lvAttendance = (XListView) findViewById(R.id.lv_attendance);

        attendanceAdapter = new AttendanceAdapter(this, attendanceList);
        lvAttendance.setAdapter(attendanceAdapter);
        lvAttendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against clicks while nothing is loaded, when position - 1 would index an
                // empty list.
                if (attendanceList.size() > 0) {
                    // position is offset by the list header
                    Attendance2 attendance = attendanceList.get(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("attendance", attendance);
                    intent.setClass(AttendanceQuerryActivity.this, FaceDetailActivity.class);
                    startActivity(intent);
                }
            }

        });
        // Load-more stays off until a response shows that the server holds more records than are
        // loaded.
        lvAttendance.setPullRefreshEnable(true);
        lvAttendance.setPullLoadEnable(false);

        lvAttendance.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                page = 1;
                querryAttendanceListThread(loginId, Password, tvStartTime.getText().toString().trim(),
                        tvEndTime.getText().toString().trim(), String.valueOf(page), String.valueOf(pageSize));
            }

            @Override
            public void onLoadMore() {

                // Integer division turns the loaded count into the next page, e.g. 100 loaded
                // gives 100/100+1 = 2, and 150 loaded also gives 2.
                page = attendanceList.size() / pageSize + 1;
                querryAttendanceListThread(loginId, Password, tvStartTime.getText().toString().trim(),
                        tvEndTime.getText().toString().trim(), String.valueOf(page), String.valueOf(pageSize));
            }
        });

        // Both fields default to today, so a first query covers a single day.
        tvStartTime.setText(formatter.format(new Date()));
        tvEndTime.setText(formatter.format(new Date()));
        // Read once here, so credentials stored after this activity starts are not picked up until
        // it is recreated.
        loginId = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");
        Password = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_PASSWORD, "");

        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        // Sets the offline banner for the network state known at start; onNetChange updates it
        // later.
        shownetMobile();

    }

    @SuppressLint("ShowToast")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_querry) {
            // A fresh query always starts from page 1 so earlier results are discarded.
            page = 1;
            querryAttendanceListThread(loginId, Password, tvStartTime.getText().toString().trim(),
                    tvEndTime.getText().toString().trim(), String.valueOf(page), String.valueOf(pageSize));
        } else if (id == R.id.ll_start_time) {
            String startTime = tvStartTime.getText().toString().trim();
            // With a date already in the field the picker opens on that date; an empty field uses
            // the picker's own default.
            if (!startTime.equals("")) {
                new DatePickerDialog(this, com.fenvatia.imdemo.view.datetimepicker.Date.changeStrToTime(startTime),
                        new DateCallBackListener() {
                    @Override
                    public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date myDate) {
                        tvStartTime.setText(myDate.getTimeString());
                    }
                }, startTime, true).show();
            } else {
                new DatePickerDialog(this, new DateCallBackListener() {
                    @Override
                    public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date myDate) {
                        tvStartTime.setText(myDate.getTimeString());
                    }
                }, true).show();
            }
        } else if (id == R.id.ll_end_time) {
            String endTime = tvEndTime.getText().toString().trim();
            if (!endTime.equals("")) {
                new DatePickerDialog(this, com.fenvatia.imdemo.view.datetimepicker.Date.changeStrToTime(endTime),
                        new DateCallBackListener() {
                    @Override
                    public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date myDate) {
                        tvEndTime.setText(myDate.getTimeString());
                    }
                }, endTime, true).show();
            } else {
                new DatePickerDialog(this, new DateCallBackListener() {
                    @Override
                    public void refreshActivity(com.fenvatia.imdemo.view.datetimepicker.Date myDate) {
                        tvEndTime.setText(myDate.getTimeString());
                    }
                }, true).show();
            }
        } else if (id == R.id.attendance_back_btn) {
            finish();
        }
    }

    private void querryAttendanceListThread(final String loginId, final String password, final String startDate,
            final String endDate, final String currentPage, final String pagesize) {
        // With either date missing only a toast is shown and no request is sent.
        if (startDate == null || "".equals(startDate) || endDate == null || "".equals(endDate)) {
            Toast.makeText(this, R.string.attendance_start_or_end_date_null, Toast.LENGTH_SHORT).show();
        } else {
            try {
                long start = formatter.parse(startDate).getTime();
                long end = formatter.parse(endDate).getTime();
                // Equal dates pass, so a same-day range is allowed; a parse failure is only logged
                // and the request still goes out.
                if (start > end) {
                    Toast.makeText(this, R.string.attendance_start_more_end_date, Toast.LENGTH_SHORT).show();
                    return;
                }

            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            mDialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
            mDialog.show();
            // Captured final copy, so a newer query replacing mDialog cannot change which dialog
            // this worker closes.
            final LoadingDialog dialog = mDialog;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call, kept off the UI thread; the timeout callback does
                    // nothing, so a timeout is only seen through the returned result.
                    final String result = HttpRequesters.getInstance().SeachAttendance(new HttpUtils.TimeOutCallBack() {
                        @Override
                        public void callBack() {

                        }
                    }, loginId, password, startDate, endDate, "", currentPage, pagesize);

                    Log.e("", "seachAttendance/" + result);

                    // List, adapter and dialog changes must happen on the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Both list indicators stop whatever the outcome, including empty
                            // replies and parse errors.
                            lvAttendance.stopRefresh();
                            lvAttendance.stopLoadMore();

                            // On an empty reply the list is left as it was and only an error toast
                            // is shown.
                            if (StringUtil.isEmpty(result)) {
                                showToast(getString(R.string.err_http_error));
                                return;
                            }
                            // The reply is XML whose root element holds a JSON object with code,
                            // totalSize and records.
                            String xmlStr = XMLFunctions.getXMLValue(result, "root");
                            JSONObject jsonObj;
                            try {

                                jsonObj = new JSONObject(xmlStr);
                                String code = jsonObj.getString("code");
                                // Read before code is checked, so a reply without totalSize goes
                                // to the JSONException branch even when code is not 0.
                                long totalSize = jsonObj.getLong("totalSize");

                                // Any code other than 0 changes nothing further and shows no
                                // message; the dialog is already gone.
                                if ("0".equals(code)) {
                                    JSONArray jsonArr = jsonObj.getJSONArray("records");

                                    // The page this request asked for decides: page 1 replaces
                                    // the list, and any later page appends to it.
                                    if ("1".equals(currentPage)) {
                                        attendanceList.clear();
                                    }

                                    if (jsonArr.length() > 0) {
                                        List<Attendance2> attendanceListTemp = EnterpriseController.getInstance()
                                                .getAttendanceList(jsonArr);
                                        attendanceList.addAll(attendanceListTemp);

                                        // Example: with totalSize 250, pages of 100 leave
                                        // load-more on at 100 and 200 and turn it off at 250; any
                                        // count that differs from totalSize keeps it on.
                                        if (attendanceList.size() == totalSize) {
                                            lvAttendance.setPullLoadEnable(false);
                                        } else {
                                            lvAttendance.setPullLoadEnable(true);
                                        }

                                    } else {
                                        // On page 1 the list was already cleared above, so the
                                        // adapter update below shows an empty list alongside this
                                        // toast.
                                        Toast.makeText(AttendanceQuerryActivity.this, R.string.err_no_data,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // initUI creates the adapter before any query can run, so the
                                    // else branch is the one that runs in practice.
                                    if (attendanceAdapter == null) {
                                        attendanceAdapter = new AttendanceAdapter(AttendanceQuerryActivity.this,
                                                attendanceList);
                                        lvAttendance.setAdapter(attendanceAdapter);
                                    } else {
                                        Log.e("", "attendanceList/=" + attendanceList.size());
                                        // Hands over the same list object the adapter was built
                                        // with; notifyDataSetChanged then redraws the rows.
                                        attendanceAdapter.updateList(attendanceList);
                                        attendanceAdapter.notifyDataSetChanged();

                                        // Only a new query scrolls back to the top; appended pages
                                        // keep the current scroll position.
                                        if ("1".equals(currentPage)) {
                                            lvAttendance.setSelection(0);
                                        }
                                    }

                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                                // Malformed JSON or missing fields end here with a parse-error
                                // toast, leaving the list as it was.
                                showToast(getString(R.string.err_sax_error));
                            }

                        }

                    });
                }
            }).start();
        }
    }

    @Override
    public void onNetChange(int netMobile) {
        super.onNetChange(netMobile);
        // Runs after the base class has handled the change, so the banner follows the netMobile
        // value the base class leaves.
        shownetMobile();

    }

    /**
     * 显示网络连接异常布局
     */
    private void shownetMobile() {
        // No network shows the offline banner, and any other state hides it.
        if (netMobile == NetUtil.NETWORK_NONE) {
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }

}
