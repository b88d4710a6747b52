/*
 * Robolectric tests of the staff-management jobs, driven through the real screens with helpers
 * inherited from AppTestBase (login, open, openNext, serverAnswering, proxy). Each test first logs
 * in under its own enterprise number and points the app's store path at that enterprise's folder.
 * Helpers draw synthetic face pictures, register people directly, drive dialogs and wait for
 * background work by idling the main looper. Tests then check three things together: the local
 * database rows, the picture, feature and .zip files under the store path, and the server's
 * records.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.SideBar;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Staff jobs: sample people, the staff list, register, delete, batch, online import, edit. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest extends AppTestBase {
    /**
     * Static, because JUnit makes a new instance for every test; it counts the tests run so far in
     * this JVM.
     */
    private static int enterprises;
    private String ent;

    @Before
    public void login() throws Exception {
        // The first test gets 13644440000, the second 13644440001, and so on.
        ent = String.valueOf(13644440000L + enterprises++); // a fresh enterprise for each test
        login(ent);
        app.getSharedPreferences("SHARE_APP_TAG", Context.MODE_PRIVATE).edit().putBoolean("FIRSTStart", false).commit(); // not the first start
        IMApplication.getInstance().Path = IMApplication.getInstance().Pathinit + "/#" + ent; // as BaseActivity sets it
        FaceServer.getInstance().init(app); // as the screens do
    }

    // ---- helpers ----

    private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // 400 rounds of 50 ms give about 20 s. Each round first runs pending main-looper tasks, so
        // results posted back by worker threads are delivered before the condition is checked.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** A plain ground with one solid rectangle (the face), shape null for a one-colour frame. */
    private static Bitmap picture(int ground, Integer shape, int left, int top) {
        // The canvas is always 160x200 and the shape is a 60x80 block with its top-left corner at
        // (left, top). Callers must keep left at most 100 and top at most 120, or setPixel leaves
        // the bitmap and throws.
        Bitmap b = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(ground);
        if (shape != null) {
            for (int y = top; y < top + 80; y++) {
                for (int x = left; x < left + 60; x++) {
                    b.setPixel(x, y, shape);
                }
            }
        }
        return b;
    }

    private static File save(Bitmap b, File file) throws Exception {
        // Creates any missing folders so the write can't fail on a new directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so decoded colours come back close to the drawn ones,
            // not identical.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private File photo(String name, Integer shape) throws Exception {
        return save(picture(Color.WHITE, shape, 50, 60), new File(app.getExternalFilesDir(null), name));
    }

    /**
     * A file under the current enterprise Path, named imgname plus extension; the tests use .jpg
     * for the picture, .data for the feature and .zip.
     */
    private static File store(String imgname, String ext) {
        return new File(IMApplication.getInstance().Path, imgname + ext);
    }

    private List<People> rows() {
        return MyDataDao.getInstance(app).queryStaffAll();
    }

    /**
     * Linear search over all staff rows; null when none has the id, which the tests use to assert
     * a deletion.
     */
    private People row(String userid) {
        for (People p : rows()) {
            if (p.getUserid().equals(userid)) {
                return p;
            }
        }
        return null;
    }

    /** The server's people of this enterprise, user_id -> record. */
    private static JSONArray onServer(String id, String type) throws Exception {
        // Tests call this with type "1" and the enterprise's own id to list everyone, and with
        // type "0" and a person's id to get that person's record first.
        return new JSONObject(HttpRequesters.getInstance().loadImg(null, id, type)).getJSONArray("bottomImageList");
    }

    /**
     * Only laid-out rows are counted, and each name is followed by a comma, so two rows read as
     * "X,Y,".
     */
    private static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            sb.append(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText()).append(',');
        }
        return sb.toString();
    }

    /** The row shows its person's own picture, not the default avatar. */
    private static void assertShowsPicture(View item, List<People> people) {
        String name = ((TextView) item.findViewById(R.id.name)).getText().toString();
        // Compares only the width and height of the shown bitmap and the stored picture, and fails
        // when no person has the row's name.
        Bitmap shown = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.head)).getDrawable()).getBitmap();
        for (People p : people) {
            if (p.getName().equals(name)) {
                Bitmap stored = BitmapFactory.decodeFile(p.getImgPath());
                assertTrue(name, shown.getWidth() == stored.getWidth() && shown.getHeight() == stored.getHeight());
                return;
            }
        }
        fail(name);
    }

    /** Registers a person as RegisterActivity2 does: face store, upload, row. */
    private People enrol(String phone, String name, int shape, boolean keepLocal) throws Exception {
        // The block sits at (40, 50). The picture is aligned first, and bitmapToNv21 is given the
        // aligned bitmap's width and height.
        Bitmap b = ImageUtils.alignBitmapForNv21(picture(Color.WHITE, shape, 40, 50));
        People p = new People();
        // For phone 13600000111 and enterprise 13644440000 the id is 13600000111#13644440000,
        // while the store name below uses an underscore: 13600000111_13644440000.
        p.setUserid(phone + "#" + ent);
        p.setImgname(phone + "_" + ent);
        p.setImgPath(store(p.getImgname(), ".jpg").getPath());
        p.setName(name);
        p.setPhone(phone);
        p.setType("0");
        p.setTaple("#" + ent);
        // The sort key is the first letter of the name's pinyin, which drives the list's ordering
        // and letter headers.
        p.setSortKeyChar(Utils.getPingYin(name).substring(0, 1));
        assertTrue(FaceServer.getInstance().register(app, ImageUtils.bitmapToNv21(b, b.getWidth(), b.getHeight()),
                b.getWidth(), b.getHeight(), p.getImgname(), true));
        // Registration only counts when the upload's reply carries an OK status.
        assertTrue(HttpRequesters.getInstance().PostStudy(p.getUserid(), name, phone, "0", p.getImgPath(), null)
                .contains("<status>OK</status>"));
        store(p.getImgname(), ".zip").delete();
        // With keepLocal false, the local face files are removed and no row is written, so the
        // person exists only on the server.
        if (keepLocal) {
            MyDataDao.getInstance(app).insert(p);
        } else {
            new FaceDB(IMApplication.getInstance().Path).delete(p.getImgname());
        }
        return p;
    }

    private PersonManage openList() throws Exception {
        PersonManage pm = open(PersonManage.class);
        // Opening the list shows a loading dialog, so the list counts as ready once no dialog is
        // showing.
        waitUntil("list loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return pm;
    }

    /** Picks an item of the list's add dialog. */
    private static void choose(PersonManage pm, int which) {
        // Tests use item 0 for the gallery, 1 for the camera, 4 for batch registration and 5 for
        // online import.
        pm.findViewById(R.id.add).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Opens RegisterActivity2 from a gallery pick and waits for its name dialog (or its end). */
    private RegisterActivity2 pickFromGallery(PersonManage pm, File image) throws Exception {
        choose(pm, 0);
        Intent pick = Shadows.shadowOf(pm).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the gallery request with the file's Uri, as a picker app would.
        Shadows.shadowOf(pm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return awaitRegister(pm);
    }

    /**
     * The intent that started the current child screen. backTo passes it back with the child's
     * result, so any test that opens a child by hand must set it too.
     */
    private Intent childIntent;

    private RegisterActivity2 awaitRegister(PersonManage pm) throws Exception {
        childIntent = Shadows.shadowOf(pm).getNextStartedActivity();
        RegisterActivity2 reg = open(childIntent);
        // && binds tighter than ||, so this waits for the screen to finish (a rejected picture) or
        // for a showing dialog that has the name field.
        waitUntil("face extracted", () -> reg.isFinishing() || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_name) != null);
        return reg;
    }

    private static void typeAndConfirm(String name, String phone) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_phone)).setText(phone);
        d.findViewById(R.id.confirm).performClick();
    }

    private static void click(Dialog d, String text) {
        List<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, and throws if none does.
        found.get(0).performClick();
    }

    private static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String toast(int res) {
        return app.getString(res);
    }

    /** Hands a finished screen's result back to the list, as Android does. */
    private void backTo(PersonManage pm, Activity child) throws Exception {
        // The result is read only after the child finishes, when its result code and intent are
        // final.
        waitUntil("screen done", child::isFinishing);
        Shadows.shadowOf(pm).receiveResult(childIntent, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    // ---- jobs ----

    @Test
    public void mainMenuSeedsTheTwoSamplePeopleWithPicturesIntoTheListAndTheServer() throws Exception {
        Activity main = open(MainActivity2.class);
        // The main menu adds the samples in the background, so the test waits for exactly two
        // rows.
        waitUntil("samples stored", () -> rows().size() == 2);
        for (People p : rows()) {
            assertNotNull(BitmapFactory.decodeFile(p.getImgPath()));
            // A complete feature file holds exactly FEATURE_SIZE bytes, and no .zip file may be
            // left behind.
            assertEquals(FaceFeature.FEATURE_SIZE, store(p.getImgname(), ".data").length());
            assertFalse(store(p.getImgname(), ".zip").exists());
        }
        // Lists everyone under the enterprise's own id; both sample numbers must be present.
        JSONArray server = onServer(ent + "#" + ent, "1");
        String both = server.toString();
        assertTrue(both, both.contains("15812345678#" + ent) && both.contains("15912345678#" + ent));
        main.findViewById(R.id.bt_02).performClick();
        PersonManage pm = openNext(main);
        waitUntil("list shown", () -> ((ListView) pm.findViewById(R.id.lv)).getChildCount() == 2);
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        // The two sample names in sort order, each followed by a comma.
        assertEquals("郭德纲,谢娜,", names(lv));
        for (int i = 0; i < 2; i++) {
            assertShowsPicture(lv.getChildAt(i), rows());
        }
    }

    @Test
    public void staffListIsSortedByPinyinWithLetterHeadersAndTheSideBarAndPinnedHeaderFollow() throws Exception {
        String[] names = {"张三", "阿强", "刘六", "白雪", "陈晨", "丁一", "方芳", "高山", "黄河", "李四", "王五", "徐明"};
        for (int i = 0; i < names.length; i++) {
            // Numbers run from 13600000210 (i = 0) to 13600000221 (i = 11). The red channel steps
            // by 20 up to 220, so every face differs.
            enrol("136000002" + (10 + i), names[i], Color.rgb(20 * i, 0, 200), true);
        }
        PersonManage pm = openList();
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        // Uses the adapter's count because not all twelve rows need to be laid out on screen.
        waitUntil("list shown", () -> lv.getAdapter().getCount() == 12);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // A null convertView makes the adapter build every row fresh, whatever the scroll
            // position.
            View item = lv.getAdapter().getView(i, null, lv);
            TextView letter = (TextView) item.findViewById(R.id.tv_contacts_catalog);
            order.append(((TextView) item.findViewById(R.id.name)).getText())
                    .append(letter.getVisibility() == View.VISIBLE ? "[" + letter.getText() + "]" : "").append(' ');
        }
        // A letter header shows only on the first row of each letter, so the second L name has
        // none.
        assertEquals("阿强[A] 白雪[B] 陈晨[C] 丁一[D] 方芳[F] 高山[G] 黄河[H] 李四[L] 刘六 王五[W] 徐明[X] 张三[Z] ",
                order.toString());
        SideBar bar = (SideBar) pm.findViewById(R.id.sidrbar);
        // The bar is split into 28 equal slots and "C" is slot 3; adding 0.5 aims at the slot's
        // middle. For a height of 560 that gives y = 3.5 × 560 / 28 = 70.
        float y = (3 + 0.5f) * bar.getHeight() / 28; // "C", after "↑", "A", "B"
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        // The first C row is position 2, after one A row and one B row.
        waitUntil("jumped to C", () -> lv.getFirstVisiblePosition() == 2);
        assertEquals("C", ((TextView) pm.findViewById(R.id.title_layout_catalog)).getText().toString());
        // Position 7 is the first L row; the pinned header must follow a scroll made without the
        // side bar.
        lv.setSelection(7);
        waitUntil("scrolled to L", () -> lv.getFirstVisiblePosition() == 7);
        assertEquals("L", ((TextView) pm.findViewById(R.id.title_layout_catalog)).getText().toString());
    }

    @Test
    public void registerFromGalleryShowsTheFaceTakesNameAndNumberUploadsStoresAndRefreshesTheList() throws Exception {
        PersonManage pm = openList();
        RegisterActivity2 reg = pickFromGallery(pm, photo("g.jpg", Color.BLUE));
        // The picked picture is shown on the register screen before the name dialog.
        assertNotNull(((ImageView) reg.findViewById(R.id.surfaceView)).getDrawable());
        typeAndConfirm("张三", "13600000101");
        backTo(pm, reg);
        assertEquals(toast(R.string.study_ok), ShadowToast.getTextOfLatestToast());
        People p = row("13600000101#" + ent);
        assertEquals("张三", p.getName());
        assertEquals("13600000101", p.getPhone());
        assertNotNull(BitmapFactory.decodeFile(store("13600000101_" + ent, ".jpg").getPath()));
        assertTrue(store("13600000101_" + ent, ".data").exists());
        // Neither a .zip file nor a picture named default may remain in the store.
        assertFalse(store("13600000101_" + ent, ".zip").exists() || store("default", ".jpg").exists());
        assertEquals("张三", onServer(p.getUserid(), "0").getJSONObject(0).getString("name"));
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        waitUntil("list refreshed", () -> names(lv).equals("张三,"));
        assertShowsPicture(lv.getChildAt(0), rows());
    }

    @Test
    public void registerFromCameraPhotoOfAStoredNumberAsksThenOverwritesThroughUpdateImg() throws Exception {
        People old = enrol("13600000102", "李四", Color.RED, true);
        byte[] oldFeature = Files.readAllBytes(store(old.getImgname(), ".data").toPath());
        // A controller is used so the list can be recreated later in the test.
        ActivityController<PersonManage> list = Robolectric.buildActivity(PersonManage.class).setup();
        // Media answers calls to the media store authority while the list prepares the camera's
        // output file.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        choose(list.get(), 1);
        Intent camera = Shadows.shadowOf(list.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Media.scanned is the argument the list passed to the provider's call; the photo is
        // written there, as the camera app would write it.
        save(picture(Color.WHITE, Color.GREEN, 20, 30), new File(Media.scanned)); // what the camera app writes
        PersonManage pm = list.recreate().get(); // the system recreated the list meanwhile
        // The result carries no data, so the recreated list must find the photo without the result
        // intent.
        Shadows.shadowOf(pm).receiveResult(camera, Activity.RESULT_OK, null);
        RegisterActivity2 reg = awaitRegister(pm);
        typeAndConfirm("李思", "13600000102");
        // The number already belongs to a stored person, so an overwrite confirmation titled
        // dialog_name_edit appears before anything is saved.
        assertEquals(app.getString(R.string.dialog_name_edit), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirmAlert();
        backTo(pm, reg);
        assertEquals(toast(R.string.study_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("李思", row(old.getUserid()).getName());
        // The old person was overwritten rather than added, and the new picture gives a feature
        // that differs from the old one.
        assertEquals(1, rows().size());
        assertFalse(java.util.Arrays.equals(oldFeature, Files.readAllBytes(store(old.getImgname(), ".data").toPath())));
        assertEquals("李思", onServer(old.getUserid(), "0").getJSONObject(0).getString("name"));
    }

    @Test
    public void registrationRefusesAPictureWithoutFaceAnEmptyNameAndAMissingOrWrongNumber() throws Exception {
        PersonManage pm = openList();
        RegisterActivity2 reg = pickFromGallery(pm, photo("plain.jpg", null));
        assertTrue(reg.isFinishing());
        // The toast's numeric suffix names the failing stage; a picture without a face fails at
        // stage 2.
        assertEquals(toast(R.string.err_msg_connot_FEATURE) + "2", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(reg).getResultCode());
        // a 3x3 picture is too small to convert: the first stage fails
        reg = pickFromGallery(pm, save(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), new File(app.getExternalFilesDir(null), "tiny.jpg")));
        assertTrue(reg.isFinishing());
        assertEquals(toast(R.string.err_msg_connot_FEATURE) + "0", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(reg).getResultCode());
        reg = pickFromGallery(pm, photo("f.jpg", Color.BLUE));
        // Each bad entry only shows a toast: the name is checked first, then a missing number,
        // then a wrong one, and the screen stays open with no row written.
        typeAndConfirm("", "13600000103");
        assertEquals(toast(R.string.name_no_null), ShadowToast.getTextOfLatestToast());
        typeAndConfirm("王五", "");
        assertEquals(toast(R.string.phone_no_null), ShadowToast.getTextOfLatestToast());
        typeAndConfirm("王五", "12345");
        assertEquals(toast(R.string.reg_activity_account_wrong1), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void uploadCleansUpOnARefusalAndWhenTheServerIsDown() throws Exception {
        String imgname = "13600000113_" + ent;
        PersonManage pm = openList();
        // The server refuses the upload with status -2.
        HttpServer refusing = serverAnswering("<root><status>-2</status></root>");
        RegisterActivity2 reg = pickFromGallery(pm, photo("r.jpg", Color.BLUE));
        typeAndConfirm("周七", "13600000113");
        backTo(pm, reg);
        refusing.stop(0);
        assertEquals(toast(R.string.study_un), ShadowToast.getTextOfLatestToast());
        // A refusal must leave none of the person's store files behind.
        for (String ext : new String[]{".jpg", ".data", ".zip"}) {
            assertFalse(ext, store(imgname, ext).exists());
        }
        assertTrue(rows().isEmpty());
        // Binds a free port and closes it again, so nothing listens there and requests through the
        // proxy fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        proxy(closed.getLocalPort());
        reg = pickFromGallery(pm, photo("d.jpg", Color.BLUE));
        typeAndConfirm("周七", "13600000113");
        backTo(pm, reg);
        assertEquals(toast(R.string.err_http_error), ShadowToast.getTextOfLatestToast());
        // When the server can't be reached, the register screen ends cancelled and cleans up just
        // as it does on a refusal.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(reg).getResultCode());
        for (String ext : new String[]{".jpg", ".data", ".zip"}) {
            assertFalse(ext, store(imgname, ext).exists());
        }
        assertTrue(rows().isEmpty());
    }

    @Test
    public void longPressDeletesOnTheServerThenTheRowAndFilesAndShowsARefusal() throws Exception {
        People kept = enrol("13600000104", "赵六", Color.RED, true);
        People ghost = enrol("13600000114", "孙七", Color.BLUE, true);
        // Deleted on the server only; the local row stays, so the list still shows it.
        HttpRequesters.getInstance().deleteImg(null, ghost.getUserid()); // gone from the server already
        PersonManage pm = openList();
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        // S sorts before Z, so the person to delete is at position 1.
        waitUntil("list shown", () -> names(lv).equals("孙七,赵六,"));
        proxy(9);
        // Calls the listener directly with position 1, the row of kept.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        confirmAlert();
        waitUntil("server down", () -> toast(R.string.err_http_error).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing http.proxyHost lets requests go straight to the server again.
        System.clearProperty("http.proxyHost");
        // The listener must consume the long press.
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1)); // not refused
        confirmAlert();
        waitUntil("deleted", () -> names(lv).equals("孙七,"));
        assertNull(row(kept.getUserid()));
        assertFalse(store(kept.getImgname(), ".jpg").exists() || store(kept.getImgname(), ".data").exists());
        // The server must hold no record for the deleted id.
        assertEquals(0, onServer(kept.getUserid(), "0").length());
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        confirmAlert();
        // For a person already gone from the server, the server's refusal message is shown as a
        // toast and the local row is kept.
        waitUntil("refused", () -> "人员不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(row(ghost.getUserid()));
    }

    @Test
    public void batchRegistersThisEnterprisesFilesCountsRetriesAndCloses() throws Exception {
        // Five files named number#enterprise_name.jpg: two faces of this enterprise, one without a
        // face, one of another enterprise and one with no # part.
        File dir = new File(Environment.getExternalStorageDirectory(), "YmImg");
        save(picture(Color.WHITE, Color.BLUE, 30, 30), new File(dir, "13600000105#" + ent + "_周一.jpg"));
        save(picture(Color.WHITE, Color.RED, 50, 70), new File(dir, "13600000106#" + ent + "_吴二.jpg"));
        save(picture(Color.WHITE, null, 0, 0), new File(dir, "13600000107#" + ent + "_郑三.jpg"));
        save(picture(Color.WHITE, Color.GREEN, 40, 40), new File(dir, "13600000108#13999999999_外人.jpg"));
        save(picture(Color.WHITE, Color.GREEN, 40, 40), new File(dir, "13600000112_无号.jpg"));
        PersonManage pm = openList();
        choose(pm, 4);
        childIntent = Shadows.shadowOf(pm).getNextStartedActivity();
        BatchRegisterActivity batch = open(childIntent);
        // Handing the screen a surface starts the batch run.
        batch.surfaceCreated(surface());
        waitUntil("summary", () -> summary() != null);
        // Every file in the folder is counted, so the other enterprise's file and the one without
        // a number count as failures, together with the faceless picture.
        assertEquals("批量学习总数5人 学习人脸成功2人 学习人脸失败3人", summary());
        assertEquals("周一", row("13600000105#" + ent).getName());
        assertEquals("吴二", onServer("13600000106#" + ent, "0").getJSONObject(0).getString("name"));
        assertNull(row("13600000107#" + ent));
        Dialog first = ShadowDialog.getLatestDialog();
        click(first, "重试");
        // A retry shows a new summary dialog, and the two people already registered count as
        // successes again.
        waitUntil("summary again", () -> ShadowDialog.getLatestDialog() != first && summary() != null);
        assertEquals("批量学习总数5人 学习人脸成功2人 学习人脸失败3人", summary());
        click(ShadowDialog.getLatestDialog(), "退出");
        backTo(pm, batch);
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        // After exit the list is refreshed and shows both new people in sort order.
        waitUntil("list refreshed", () -> names(lv).equals("吴二,周一,"));

        for (File f : dir.listFiles()) {
            f.delete();
        }
        save(picture(Color.WHITE, Color.BLUE, 30, 30), new File(dir, "13600000115#" + ent + "_王五.jpg"));
        choose(pm, 4);
        BatchRegisterActivity stopped = open(Shadows.shadowOf(pm).getNextStartedActivity());
        // Pressing back before the surface exists stops the run: its single file counts as failed,
        // and a retry then registers it.
        stopped.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        stopped.surfaceCreated(surface());
        waitUntil("summary on stop", () -> summary() != null);
        assertEquals("批量学习总数1人 学习人脸成功0人 学习人脸失败1人", summary());
        click(ShadowDialog.getLatestDialog(), "重试");
        waitUntil("registered on retry", () -> row("13600000115#" + ent) != null);

        for (File f : dir.listFiles()) {
            f.delete();
        }
        choose(pm, 4);
        BatchRegisterActivity empty = open(Shadows.shadowOf(pm).getNextStartedActivity());
        empty.surfaceCreated(surface());
        // With no pictures in the folder the screen closes itself with a toast.
        waitUntil("closed", empty::isFinishing);
        assertEquals(toast(R.string.nofindphoto), ShadowToast.getTextOfLatestToast());
    }

    /** The media store, which Android asks for a content Uri of the camera's output file. */
    public static class Media extends ContentProvider {
        /**
         * The argument of the latest call, which the camera test uses as the path for the photo;
         * it stays null until a call arrives.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The summary's lines, or null while none shows. */
    private static String summary() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing ConfirmDialog counts as the summary; any other latest dialog reads as
        // none.
        if (!(d instanceof com.fenvatia.cc.idcard.view.ConfirmDialog) || !d.isShowing()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        lines(d.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void lines(View v, StringBuilder sb) {
        // Recurses through view groups and appends the text of non-button text views, so the retry
        // and exit labels stay out of the summary.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                lines(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        } else if (v instanceof TextView && !(v instanceof android.widget.Button)) {
            sb.append(((TextView) v).getText()).append(' ');
        }
    }

    /** The display surface Android hands over once the window is up (Robolectric's has no canvas). */
    private static ShadowSurfaceView.FakeSurfaceHolder surface() {
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each lock hands out a canvas on a new 320x240 bitmap, so the batch screen can
                // draw on it.
                return new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            }
        };
    }

    @Test
    public void onlineImportBringsTheServersPeopleWithPicturesAndFeaturesAndDropsTheDeleted() throws Exception {
        // Server-only person: its local files are removed and it has no row.
        People remote = enrol("13600000109", "钱八", Color.BLUE, false); // made on another terminal
        People dropped = enrol("13600000110", "孙九", Color.RED, true);
        // This person has a local row and files but is removed on the server, so the import must
        // drop them.
        HttpRequesters.getInstance().deleteImg(null, dropped.getUserid());
        assertFalse(store(remote.getImgname(), ".jpg").exists());
        PersonManage pm = openList();
        choose(pm, 5);
        // Waits for the added row, the dropped row and the loading view to go, since the import
        // runs in the background.
        waitUntil("imported", () -> row(remote.getUserid()) != null && row(dropped.getUserid()) == null
                && pm.findViewById(R.id.ll_loading_total).getVisibility() == View.GONE);
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        waitUntil("list refreshed", () -> names(lv).contains("钱八,") && !names(lv).contains("孙九"));
        assertEquals("钱八", row(remote.getUserid()).getName());
        assertNotNull(BitmapFactory.decodeFile(store(remote.getImgname(), ".jpg").getPath()));
        // The imported person gets a decodable picture and a full-size feature file.
        assertEquals(FaceFeature.FEATURE_SIZE, store(remote.getImgname(), ".data").length());
        assertFalse(store(dropped.getImgname(), ".jpg").exists() || store(dropped.getImgname(), ".data").exists());

        HttpServer bad = serverAnswering("not json");
        choose(pm, 5);
        // A reply that isn't JSON gives the err_sax_error toast and closes the dialog.
        waitUntil("unreadable told", () -> toast(R.string.err_sax_error).equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        bad.stop(0);
        HttpServer nameless = serverAnswering("{\"bottomImageList\":[{\"user_id\":\"13600000116#" + ent
                + "\",\"img_url\":\"\",\"phone\":\"\",\"name\":\"\",\"type\":\"\",\"feature_android\":\"\"}]}");
        choose(pm, 5);
        waitUntil("import done", () -> !ShadowDialog.getLatestDialog().isShowing());
        nameless.stop(0);
    }

    @Test
    public void editFromTheListEnablesConfirmOnANewNameAndRenamesOnTheServerAndInTheList() throws Exception {
        People p = enrol("13600000111", "陈十", Color.BLUE, true);
        PersonManage pm = openList();
        ListView lv = (ListView) pm.findViewById(R.id.lv);
        waitUntil("list shown", () -> names(lv).equals("陈十,"));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        childIntent = Shadows.shadowOf(pm).getNextStartedActivity();
        EditFaceActivity edit = open(childIntent);
        View confirm = edit.findViewById(R.id.confirm);
        // Confirm stays disabled until the name differs from the stored one.
        assertFalse(confirm.isClickable());
        ((EditText) edit.findViewById(R.id.et_name)).setText("陈拾");
        assertTrue(confirm.isClickable());
        confirm.performClick();
        // Accepts the confirmation alert; the screen then finishes with RESULT_OK.
        confirmAlert();
        backTo(pm, edit);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        waitUntil("list refreshed", () -> names(lv).equals("陈拾,"));
        assertEquals("陈拾", row(p.getUserid()).getName());
        assertEquals("陈拾", onServer(p.getUserid(), "0").getJSONObject(0).getString("name"));
    }

    // ---- rules ----

    @Test
    public void faceServerAndFaceDbShareOneStoreOfNamedPictureAndFeatureFiles() throws Exception {
        String name = "13600000112_" + ent;
        // Starts with the engine released, so register must work without init having been called
        // first.
        FaceServer.getInstance().unInit();
        Bitmap b = ImageUtils.alignBitmapForNv21(picture(Color.WHITE, Color.BLUE, 40, 50));
        byte[] nv21 = ImageUtils.bitmapToNv21(b, b.getWidth(), b.getHeight());
        Bitmap plain = ImageUtils.alignBitmapForNv21(picture(Color.WHITE, null, 0, 0));
        // A picture without a face must fail and write no files.
        assertFalse(FaceServer.getInstance().register(app, ImageUtils.bitmapToNv21(plain, plain.getWidth(), plain.getHeight()),
                plain.getWidth(), plain.getHeight(), name, true));
        assertFalse(store(name, ".jpg").exists() || store(name, ".data").exists());
        assertTrue(FaceServer.getInstance().register(app, nv21, b.getWidth(), b.getHeight(), name, true));
        Bitmap face = BitmapFactory.decodeFile(store(name, ".jpg").getPath());
        // The stored picture is the 60x80 block cropped out of the frame.
        assertEquals(60, face.getWidth());
        assertEquals(80, face.getHeight());
        byte[] feature = Files.readAllBytes(store(name, ".data").toPath());
        assertEquals(FaceFeature.FEATURE_SIZE, feature.length);
        // init reloads the store, so the new feature can be searched.
        FaceServer.getInstance().init(app);
        CompareResult top = FaceServer.getInstance().getTopOfFaceLib(new FaceFeature(feature));
        assertEquals(name, top.getUserName());
        // The feature matches itself with a similarity of exactly 1.
        assertEquals(1f, top.getSimilar(), 0f);

        FaceDB db = new FaceDB(IMApplication.getInstance().Path);
        // FaceDB.delete removes both the picture and the feature, and after a reload nothing
        // matches.
        db.delete(name);
        assertFalse(store(name, ".jpg").exists() || store(name, ".data").exists());
        FaceServer.getInstance().init(app);
        assertNull(FaceServer.getInstance().getTopOfFaceLib(new FaceFeature(feature)));

        com.arcsoft.facerecognition.AFR_FSDKEngine fr = new com.arcsoft.facerecognition.AFR_FSDKEngine();
        fr.AFR_FSDK_InitialEngine(FaceDB.appid, FaceDB.fr_key);
        AFR_FSDKFace v1 = new AFR_FSDKFace();
        fr.AFR_FSDK_ExtractFRFeature(nv21, b.getWidth(), b.getHeight(), com.arcsoft.facerecognition.AFR_FSDKEngine.CP_PAF_NV21,
                new android.graphics.Rect(40, 50, 100, 130), 0, v1);
        Files.write(store(name, ".jpg").toPath(), new byte[]{1}); // the picture EditFaceActivity copies
        db.addFace(name, v1);
        FaceServer.getInstance().init(app);
        // A feature added through FaceDB with the older engine is found by FaceServer under the
        // same name, so both classes share one store.
        assertEquals(name, FaceServer.getInstance().getTopOfFaceLib(new FaceFeature(feature)).getUserName());
        // Releases the engine that this test started.
        FaceServer.getInstance().unInit();
    }
}
