/*
 * Robolectric tests that drive the visitor screens through clicks, recorded intents and
 * hand-delivered activity results, with the JpegYuvImage shadow installed. VisitorTestBase.logIn
 * first logs in the enterprise for this class's phone and sets entid. The screens' server calls go
 * over HttpRequesters, and the tests then read the server's records back through it. The tests
 * share that server enterprise and the local MyDataDao table, so any visitor row one test leaves
 * behind changes what another test's list shows. Every wait goes through waitFor, which idles the
 * main looper until background work has posted its result.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.im.model.Enterprise.XMLFunctions;
import com.fenvatia.imdemo.adapter.treeview.bean.Node;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Visitor jobs: the list, adding a visitor, the detail and its update, and the interviewee picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisitorTestBase.JpegYuvImage.class})
public class VisitorsTest extends VisitorTestBase {

    @Override
    protected String phone() {
        // Selects the enterprise; logIn uploads its one staff member only on the first login for
        // this phone in the JVM.
        return "13700000601";
    }

    /** Picks a photo from the gallery on the visitor form and waits for its face to show. */
    private void pickPhoto(final Activity form, File photo) throws Exception {
        // The opened photo must hold a shape; otherwise no face is found, the drawable never
        // changes, and waitFor times out after 20 s.
        final ImageView head = (ImageView) form.findViewById(R.id.img);
        // The check is by identity, so any newly set drawable counts, even one of the same
        // picture.
        final Drawable before = head.getDrawable();
        head.performClick();
        // Item 0 of the image's dialog must be the gallery choice, as the next line asserts.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The form's own onActivityResult is fed the file Uri, as a gallery app would return it.
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("face shown", new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() != before;
            }
        });
    }

    // Throws ClassCastException if the id is not an EditText.
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Works for EditText too, since it is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addedVisitorShowsInTheListOpensItsDetailAndIsRecognizedAtCheckIn() throws Exception {
        Activity main = open(MainActivity2.class);
        main.findViewById(R.id.bt_07).performClick();
        // The list starts empty only if no earlier test left a visitor row; the detail test
        // deletes its row for this reason.
        final Activity list = openNext(main);
        final ListView lv = (ListView) list.findViewById(R.id.lv);
        assertEquals(0, lv.getAdapter().getCount());

        list.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(list).getNextStartedActivityForResult();
        final Activity form = open(add.intent);
        // On the 160 px white ground the brown block covers x 50–109 and y 40–123. The stub engine
        // boxes roughly that area as the face, since it differs from the border by more than 40 in
        // a colour channel.
        File photo = photo("visitor.jpg", Color.rgb(120, 60, 20));
        pickPhoto(form, photo);
        type(form, R.id.et_idcard_name, "王五");
        ((Spinner) form.findViewById(R.id.Spinner_sex)).setSelection(1);
        type(form, R.id.et_idcard_number, "110101199001011234");
        type(form, R.id.et_company, "ACME");
        // The first submit meets a server that answers status -2. The form must toast a text
        // starting 提交失败 and stay open.
        HttpServer refusing = serverAnswering("<root><status>-2</status><data>500</data></root>");
        form.findViewById(R.id.btn_create_more_char).performClick();
        waitFor("refused", new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf keeps the check false, rather than throwing, while no toast has
                // shown yet.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败");
            }
        });
        refusing.stop(0);
        serverBack(); // the second submit sends the same face again
        form.findViewById(R.id.btn_create_more_char).performClick();
        waitFor("submitted", new Callable<Boolean>() {
            public Boolean call() {
                // Success is judged by the form finishing itself, followed by the toast and result
                // code below.
                return form.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());

        // The list never gets a result on its own under Robolectric, so the form's RESULT_OK is
        // handed over here to make it reload.
        Shadows.shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        // The reload is posted, so the looper is run for 100 ms before the count is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, lv.getAdapter().getCount());
        // get(0) is this visitor, because the list has just been shown to hold exactly one row.
        People visitor = MyDataDao.getInstance(app).queryVisitorsAll().get(0);
        assertEquals("王五", visitor.getName());
        assertTrue(Screen.dump(list).contains("王五"));
        String kept = HttpRequesters.getInstance().GetDetalVisitorList(visitor.getUserid(), null);
        // Spinner position 1 is stored as 女, and the company comes back inside a <v> element.
        assertTrue(kept, kept.contains("<name>王五</name>") && kept.contains("<sex>女</sex>")
                && kept.contains("<idNum>110101199001011234</idNum>") && kept.contains("<v>ACME</v>"));
        // The uploaded face is also on the server as an image record of type "1" for this userid.
        assertTrue(HttpRequesters.getInstance().loadImg(null, visitor.getUserid(), "0").contains("\"type\":\"1\""));

        // the check-in screen's comparison: the photo's face matches the visitor's registered face
        FaceServer.getInstance().init(app);
        Bitmap bmp = BitmapFactory.decodeFile(photo.getPath());
        byte[] nv21 = ImageUtils.bitmapToNv21(bmp, bmp.getWidth(), bmp.getHeight());
        FaceEngine engine = new FaceEngine();
        // Both masks are needed: under the stub, detectFaces without ASF_FACE_DETECT and
        // extractFaceFeature without ASF_FACE_RECOGNITION each return ERR_NOT_INIT.
        engine.init(app, FaceEngine.ASF_DETECT_MODE_VIDEO, FaceEngine.ASF_OP_0_HIGHER_EXT, 16, 1,
                FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION);
        List<FaceInfo> faces = new ArrayList<FaceInfo>();
        engine.detectFaces(nv21, bmp.getWidth(), bmp.getHeight(), FaceEngine.CP_PAF_NV21, faces);
        FaceFeature feature = new FaceFeature();
        // faces.get(0) throws if no face was detected, which is why the photo has a coloured
        // block.
        engine.extractFaceFeature(nv21, bmp.getWidth(), bmp.getHeight(), FaceEngine.CP_PAF_NV21, faces.get(0), feature);
        CompareResult match = FaceServer.getInstance().getTopOfFaceLib(feature);
        assertEquals(visitor.getImgname(), match.getUserName());
        // Under the stub, similarity is 1 minus the mean thumbnail difference over 255. A mean
        // difference of 51 gives exactly 0.8, so a near-identical face must come out above that.
        assertTrue(match.getSimilar() >= 0.8f);
        // The best match's user name is the visitor's imgname, which leads back to the stored row.
        assertEquals("王五", MyDataDao.getInstance(app).queryByname2(match.getUserName()).getName());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The row click must start DetailConsumerActivity, with the People passed as a
        // Serializable "people" extra.
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DetailConsumerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(visitor.getUserid(), ((People) detail.getSerializableExtra("people")).getUserid());
        list.findViewById(R.id.back).performClick();
        // The back button finishes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void intervieweePickerListsTheEnterpriseAndReturnsAMemberToTheForm() throws Exception {
        Activity form = open(EditConsumerActivity.class);
        form.findViewById(R.id.add_aipim).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        // flg 1 is how the form asks the organization screen to act as a picker; the extra
        // defaults to 0 when absent.
        assertEquals(1, pick.intent.getIntExtra("flg", 0));
        final Activity picker = open(pick.intent);
        final ListView lv = (ListView) picker.findViewById(R.id.lv_orgnization);
        waitFor("members", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is only set once the members have loaded in the background.
                return lv.getAdapter() != null;
            }
        });
        // Row 0 is the enterprise node itself; every later row must be a member whose parent is
        // that node.
        assertEquals("测试企业0601", ((Node) lv.getAdapter().getItem(0)).getName());
        int member = -1;
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            Node node = (Node) lv.getAdapter().getItem(i);
            assertEquals("测试企业0601", node.getParent().getName());
            // If STAFF appears more than once, the last index wins; if it is absent, member stays
            // -1.
            member = STAFF.equals(node.getName()) ? i : member;
        }
        lv.performItemClick(null, member, member);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed back by hand, standing in for the
        // framework.
        Shadows.shadowOf(form).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        assertEquals(STAFF, text(form, R.id.et_aipim_name));
    }

    @Test
    public void detailShowsTheServersFieldsAndANewPhotoUpdatesTheVisitor() throws Exception {
        // The server hands out a fresh number in <data>. Example: data 5000 and an entid of A#B
        // give the userid 5000#B.
        String number = XMLFunctions.getXMLValue(HttpRequesters.getInstance().PostStudyNumber(null), "data");
        String userid = number + entid.substring(entid.indexOf("#"));
        File photo = photo("detail.jpg", Color.GREEN);
        // The visitor is created straight on the server; these field values are the ones detailOf
        // expects to see on screen.
        String r = HttpRequesters.getInstance().addVisitor(userid, "13900000001#" + phone(), "13900000001#" + phone(),
                "安六", photo.getPath(), "女", "汉", "1990-01-01", "110101199001011234", "13600000000", "z@l.example",
                "ACME", "销售部", "经理", "", "", "", "", "北京", "", null);
        assertTrue(r, r.contains("OK"));
        People p = new People();
        p.setUserid(userid);
        p.setName("安六");
        p.setType("1");
        // imgname is the userid with # turned into _, e.g. 5000#B becomes 5000_B; the finally
        // block deletes the row by it.
        p.setImgname(userid.replace("#", "_"));
        p.setImgPath(photo.getPath());
        // The row is tagged with the logged-in enterprise's id, so the list screen shows it.
        p.setTaple(IMApplication.getInstance().getendid());
        p.setSortKeyChar("A");
        MyDataDao.getInstance(app).insert(p);
        try {
            final Activity detail = detailOf(p);
            // Taken before the photo change; the header value must differ afterwards.
            String before = HttpRequesters.getInstance().GetDetalVisitorList(userid, null);
            pickPhoto(detail, photo("update.jpg", Color.rgb(20, 60, 120)));
            detail.findViewById(R.id.add_aipim).performClick(); // 选择 opens the interviewee picker
            Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
            // Only the launch is checked; no result is delivered, so the interviewee stays the
            // STAFF already on the server.
            assertEquals(OrgnizationActivity.class.getName(), pick.getComponent().getClassName());
            detail.findViewById(R.id.btn_create_more_char).performClick();
            waitFor("updated", new Callable<Boolean>() {
                public Boolean call() {
                    return detail.isFinishing();
                }
            });
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
            String after = HttpRequesters.getInstance().GetDetalVisitorList(userid, null);
            assertNotEquals(XMLFunctions.getXMLValue(before, "header"), XMLFunctions.getXMLValue(after, "header"));
            // The update keeps the name and carries the interviewee STAFF.
            assertTrue(after, after.contains("<name>安六</name>") && after.contains("<intervieweeName>" + STAFF));
            int rows = 0;
            for (People v : MyDataDao.getInstance(app).queryVisitorsAll()) {
                // Counts local rows for this userid; the update must rewrite the row, not add a
                // second one.
                rows += userid.equals(v.getUserid()) ? 1 : 0;
            }
            assertEquals(1, rows);
        } finally {
            MyDataDao.getInstance(app).delete(p.getImgname()); // the add test expects no other visitor
        }
    }

    private Activity detailOf(People p) throws Exception {
        Activity list = open(VisitorsManageActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv);
        lv.performItemClick(null, 0, 0); // 安 sorts first
        final Activity detail = openNext(list);
        // The detail fills its fields asynchronously from the server, so the name field being
        // non-empty marks the load as done.
        waitFor("detail", new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.et_idcard_name).length() > 0;
            }
        });
        assertEquals("安六", text(detail, R.id.et_idcard_name));
        // Position 1 is how 女 from the server shows in the spinner.
        assertEquals(1, ((Spinner) detail.findViewById(R.id.Spinner_sex)).getSelectedItemPosition());
        assertEquals("汉", text(detail, R.id.et_idcard_national));
        assertEquals("110101199001011234", text(detail, R.id.et_idcard_number));
        assertEquals("13600000000", text(detail, R.id.et_cell_phone));
        assertEquals("ACME", text(detail, R.id.et_company));
        assertEquals("北京", text(detail, R.id.et_address_title));
        assertEquals("1990-01-01", text(detail, R.id.et_idcard_birthday));
        assertEquals("z@l.example", text(detail, R.id.et_email));
        assertEquals("销售部", text(detail, R.id.et_department));
        assertEquals("经理", text(detail, R.id.et_job_title));
        assertEquals(STAFF, text(detail, R.id.et_aipim_name));
        Bitmap head = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.img)).getDrawable()).getBitmap();
        // The photo added by the test is 160 px wide, so this shows the server's picture has
        // reached the image view.
        assertEquals(160, head.getWidth());
        return detail;
    }

    @Test
    public void detailWithTheServerDownToastsAndCloses() throws Exception {
        People p = new People();
        // The userid carries this enterprise's suffix so the request itself is well formed.
        p.setUserid("100001" + entid.substring(entid.indexOf("#")));
        Intent it = new Intent(app, DetailConsumerActivity.class).putExtra("people", p);
        // Plain HTTP is sent to a proxy on local port 9, where the connection is expected to fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            final Activity detail = open(it);
            waitFor("closed", new Callable<Boolean>() {
                public Boolean call() {
                    return detail.isFinishing();
                }
            });
            // A failed load must toast 服务器连接失败, then close with RESULT_CANCELED.
            assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(detail).getResultCode());
        } finally {
            // Cleared in finally, so later tests reach the server even if this one fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void visitorNeedsANameAndAFacePhoto() throws Exception {
        Activity form = open(EditConsumerActivity.class);
        // The name is checked before the photo; both checks toast at once, with no wait needed.
        form.findViewById(R.id.btn_create_more_char).performClick();
        assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_idcard_name, "王五");
        form.findViewById(R.id.btn_create_more_char).performClick();
        assertEquals("请拍照图片!", ShadowToast.getTextOfLatestToast());
        // a one-colour picture holds no face: it is refused and the form still has no photo
        form.findViewById(R.id.img).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // An all-white picture matches its own border everywhere, so the stub detects no face.
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("plain.jpg", Color.WHITE))));
        waitFor("refused", new Callable<Boolean>() {
            public Boolean call() {
                // The expected toast is the err_msg_connot_FEATURE string followed by "2".
                return ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.err_msg_connot_FEATURE) + "2");
            }
        });
        form.findViewById(R.id.btn_create_more_char).performClick();
        assertEquals("请拍照图片!", ShadowToast.getTextOfLatestToast());
        // The refused submit must leave the form open.
        assertFalse(form.isFinishing());
    }
}
