/*
 * Drives the attendance query screen and the out-punch list against the test server from
 * ServerTestBase, with each test logging in an account first. The first test posts 101 records. It
 * then checks that the query list loads them a hundred at a time and that a footer row fetches the
 * rest. The second test reads an account's out-punch records through AttendanceController and
 * checks the empty case and the refused case.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.im.model.Enterprise.Attendance;
import com.fenvatia.imdemo.view.datetimepicker.AttendanceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Record jobs: paging of the attendance query, and the out-punch list. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordsTest extends ServerTestBase {
    /**
     * The account every test here logs in as; each posted user id joins a fixed number and this
     * one with '#'.
     */
    private static final String PHONE = "13700000502";

    /**
     * Reads the name in a list row, where the row's second child is a group whose first child is
     * the name TextView. Position counts the list's header row, so position 1 is the first record.
     */
    private static String nameIn(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void queryPagesByAHundredAndLoadsTheRestFromTheFooter() throws Exception {
        login(PHONE);
        // That is 101 records, one more than a page, named 人员0 to 人员100 in posting order.
        for (int i = 0; i < 101; i++) {
            HttpRequesters.getInstance().PostAttendance("15812345678#" + PHONE, "人员" + i, "T1", "none.jpg", null);
        }
        final Activity query = open(AttendanceQuerryActivity.class);
        final ListView list = (ListView) query.findViewById(R.id.lv_attendance);
        query.findViewById(R.id.btn_querry).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 100;
            }
        });
        // Newest first: the last one posted, 人员100, fills row 1, right under the header.
        assertEquals("人员100", nameIn(list, 1));
        // With 100 records loaded, the header is at 0, records at 1 to 100 and the footer at 101.
        // The footer's first child is the load-more view.
        View footer = ((ViewGroup) list.getAdapter().getView(101, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 101;
            }
        });
        // After the second page the oldest record, 人员0, takes position 101, and the load-more view
        // is now gone.
        assertEquals("人员0", nameIn(list, 101));
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void outPunchListHoldsTheAccountsRecordsNoneOrNullOnARefusedReply() throws Exception {
        login(PHONE);
        List<Attendance> punches = AttendanceController.getInstance().getOutAttendanceList(app, null);
        assertEquals(2, punches.size());
        Attendance first = punches.get(0);
        assertEquals("21", first.getOfficepunchid());
        assertEquals("2026-03-02 09:15", first.getDate());
        assertEquals("客户C公司", first.getAddr());
        assertEquals("http://api.example/ymt/files/none.jpg", first.getFileNetPath());
        assertEquals("签合同", first.getMemo());
        // the server's escaped text comes back as meant
        assertEquals("甲&乙公司", punches.get(1).getAddr());
        assertEquals("送<样品>给客户", punches.get(1).getMemo());
        // An account with no out-punches gets an empty list, not null. A wrong stored password
        // gets a refused reply, and the call then returns null.
        login("13700000503");
        assertTrue(AttendanceController.getInstance().getOutAttendanceList(app, null).isEmpty());
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "wrong", "");
        assertNull(AttendanceController.getInstance().getOutAttendanceList(app, null));
    }
}
