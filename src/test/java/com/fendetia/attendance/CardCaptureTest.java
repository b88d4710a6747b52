/*
 * Drives the capture screens under Robolectric, with the camera and JPEG shadows named in @Config:
 * the ID-card and business-card cameras reached from the staff list and the visitor form, and the
 * ID-card camera's shutter and flash. Each shot raises the preview surface with surfaceUp, presses
 * the shutter, then fires the autofocus callback with focus so the picture is taken. Results are
 * fed back with receiveResult, and the tests check how the calling screen fills its fields. The
 * engine here answers with its license-failure text, so licensed results are built by hand as the
 * extras the calling screens read.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.android.bcr.vo.ResultRectInfo;
import com.fenvatia.android.idcard.ARecognize;
import com.fenvatia.cc.idcard.bean.MyIdCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Capture jobs: the ID card, the business card and the ID-card camera's flash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisitorTestBase.JpegYuvImage.class, VisitorTestBase.PhotoCamera.class})
public class CardCaptureTest extends VisitorTestBase {

    // Gives VisitorTestBase the account number this class logs in under.
    @Override
    protected String phone() {
        return "13700000602";
    }

    @Before
    public void backCamera() {
        // Registers camera 0 before each test so Camera.open(0) finds a camera. A default
        // CameraInfo has facing 0, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Android's surface comes up: the camera opens and previews. */
    private static void surfaceUp(SurfaceView view) {
        // Robolectric draws no surface, so the callbacks on the fake holder are called by hand:
        // created, then changed at 1280x720. They are copied to an array first, so the loop never
        // walks the live callback collection while a callback runs.
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 1280, 720);
        }
    }

    /** The camera focuses, and the shot is taken as CameraManager asked. */
    private static void focus(Activity cameraScreen) {
        // Reaches the camera through the screen's private mCameraManager and its mCamera field, so
        // surfaceUp must have opened the camera first, or this finds no camera.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(cameraScreen, "mCameraManager"), "mCamera");
        Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
    }

    // Passes only on a toast newer than shownBefore with the given text. Comparing counts stops an
    // older toast with the same text from ending the wait early.
    private static void waitForToast(final String text, final int shownBefore) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > shownBefore && text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // A recognized ID card, in the form that travels as the "idcard" extra. Its sex 女 is what the
    // visitor form turns into spinner position 1.
    private static MyIdCardInfo idCard() {
        MyIdCardInfo card = new MyIdCardInfo();
        card.setName("张三");
        card.setSex("女");
        card.setFolk("汉");
        card.setBirthday("1990-01-01");
        card.setIdNumber("110101199001011234");
        return card;
    }

    @Test
    public void staffListIdCardIsRefusedByTheEngineAndALicensedResultOpensRegistration() throws Exception {
        // The engine's license-failure text. Both the camera shot and the imported photo end with
        // it here.
        String refused = app.getString(R.string.engine_licensefail);
        final Activity staff = open(PersonManage.class);
        staff.findViewById(R.id.add).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 拍摄身份证
        // The capture request is kept, because the licensed result is later returned against this
        // same intent.
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(staff).getNextStartedActivityForResult();
        Activity camera = open(capture.intent);
        surfaceUp((SurfaceView) camera.findViewById(R.id.camera_preview));
        // The toast count is taken just before the shutter, so only a toast from this shot ends
        // the wait.
        int shown = ShadowToast.shownToastCount();
        camera.findViewById(R.id.takepic).performClick();
        focus(camera);
        waitForToast(refused, shown);

        // Pressing recognize hands the shot to ARecognize. It shows the license failure on screen
        // and sets RESULT_RECOG_FAILED as its result.
        camera.findViewById(R.id.camera_recog).performClick();
        final Activity recognize = openNext(camera);
        assertTrue(recognize instanceof ARecognize);
        waitFor("recognized", new Callable<Boolean>() {
            public Boolean call() {
                return Screen.dump(recognize).contains(app.getString(R.string.engine_licensefail));
            }
        });
        assertEquals(com.fenvatia.android.base.BaseActivity.RESULT_RECOG_FAILED, Shadows.shadowOf(recognize).getResultCode());

        staff.findViewById(R.id.add).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 导入身份证照片
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(staff).getNextStartedActivityForResult();
        shown = ShadowToast.shownToastCount();
        // An imported photo goes through the same engine, so the staff list shows the same refusal
        // toast.
        Shadows.shadowOf(staff).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("id.jpg", Color.DKGRAY))));
        waitForToast(refused, shown);

        // what a licensed engine hands back from the camera
        File idImage = photo("idcard.jpg", Color.DKGRAY);
        // A RESULT_OK with card info and an image path makes the staff list start
        // RegisterActivity2, carrying the path as imagePath and the card's name.
        Shadows.shadowOf(staff).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("idcard", idCard()).putExtra("idcardimg", idImage.getPath()));
        Intent register = Shadows.shadowOf(staff).getNextStartedActivity();
        assertEquals(RegisterActivity2.class.getName(), register.getComponent().getClassName());
        assertEquals(idImage.getPath(), register.getStringExtra("imagePath"));
        assertEquals("张三", register.getStringExtra("name"));
    }

    @Test
    public void licensedIdCardResultFillsTheVisitorForm() throws Exception {
        final Activity form = open(EditConsumerActivity.class);
        form.findViewById(R.id.iv_idcard_logo).performClick();
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(form).getNextStartedActivityForResult();
        // The ID-card logo on the visitor form starts the ID-card camera, ACamera, for a result.
        assertEquals(com.fenvatia.android.idcard.ACamera.class.getName(), capture.intent.getComponent().getClassName());
        final ImageView head = (ImageView) form.findViewById(R.id.img);
        // The head picture before the result. The wait below passes once the face taken from the
        // ID-card image replaces this drawable.
        final Drawable before = head.getDrawable();
        Shadows.shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, new Intent()
                .putExtra("idcard", idCard()).putExtra("idcardimg", photo("idcard.jpg", Color.DKGRAY).getPath()));
        waitFor("face from the ID card", new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() != before;
            }
        });
        assertEquals("张三", text(form, R.id.et_idcard_name));
        // The card's 女 selects position 1 of the sex spinner.
        assertEquals(1, ((Spinner) form.findViewById(R.id.Spinner_sex)).getSelectedItemPosition());
        assertEquals("汉", text(form, R.id.et_idcard_national));
        assertEquals("1990-01-01", text(form, R.id.et_idcard_birthday));
        assertEquals("110101199001011234", text(form, R.id.et_idcard_number));
        assertNotNull(((ImageView) form.findViewById(R.id.iv_idcard_logo)).getDrawable());
    }

    @Test
    public void businessCardIsRefusedByTheEngineAndALicensedResultFillsTheForm() throws Exception {
        Activity form = open(EditConsumerActivity.class);
        form.findViewById(R.id.iv_card_logo).performClick();
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(form).getNextStartedActivityForResult();
        Activity camera = open(capture.intent);
        // These views are reached by position. The content's first child is a frame whose child 0
        // is the preview surface and whose child 1 is a group holding the shutter.
        ViewGroup frame = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        surfaceUp((SurfaceView) frame.getChildAt(0));
        int shown = ShadowToast.shownToastCount();
        ((ViewGroup) frame.getChildAt(1)).getChildAt(0).performClick(); // 拍照
        focus(camera);
        // The business-card engine refuses with a plain 授权失败 toast, and the camera stays open for
        // another try.
        waitForToast("授权失败", shown);
        assertFalse(camera.isFinishing());

        BizcardInfo card = new BizcardInfo();
        card.setName(Arrays.asList(new ResultRectInfo("钱七")));
        card.setMobile(Arrays.asList(new ResultRectInfo("13500000000")));
        card.setEmail(Arrays.asList(new ResultRectInfo("q@q.example")));
        card.setCompany(Arrays.asList(new ResultRectInfo("ACME")));
        card.setDepartment(Arrays.asList(new ResultRectInfo("研发部")));
        card.setDesignation(Arrays.asList(new ResultRectInfo("工程师")));
        card.setFax(Arrays.asList(new ResultRectInfo("010-1")));
        card.setAddress(Arrays.asList(new ResultRectInfo("北京")));
        card.setIcq(Arrays.asList(new ResultRectInfo("qq1")));
        card.setWechat(Arrays.asList(new ResultRectInfo("wx1")));
        card.setTel(Arrays.asList(new ResultRectInfo("010-2"), new ResultRectInfo("-3")));
        // The form takes the card from result code 200, not RESULT_OK, under the BIZCARDINFO
        // extra.
        Shadows.shadowOf(form).receiveResult(capture.intent, 200, new Intent().putExtra("BIZCARDINFO", card));
        assertEquals("钱七", text(form, R.id.et_idcard_name));
        assertEquals("13500000000", text(form, R.id.et_cell_phone));
        assertEquals("q@q.example", text(form, R.id.et_email));
        assertEquals("ACME", text(form, R.id.et_company));
        assertEquals("研发部", text(form, R.id.et_department));
        assertEquals("工程师", text(form, R.id.et_job_title));
        assertEquals("010-1", text(form, R.id.et_fax));
        assertEquals("北京", text(form, R.id.et_address_title));
        assertEquals("qq1", text(form, R.id.et_im));
        // The WeChat value lands in the remark field.
        assertEquals("wx1", text(form, R.id.et_remark));
        // The two phone entries are joined with no separator: 010-2 and -3 give 010-2-3.
        assertEquals("010-2-3", text(form, R.id.et_live_tel));
        // Filling the IM value makes its row visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_im).getVisibility());
    }

    @Test
    public void idCardCameraShootsAgainAfterNoPictureAFailedShotOrACancelledRecognition() throws Exception {
        Activity camera = open(com.fenvatia.android.idcard.ACamera.class);
        surfaceUp((SurfaceView) camera.findViewById(R.id.camera_preview));
        View shutter = camera.findViewById(R.id.camera_shutter_a);
        byte[][] shots = {null, new byte[0]}; // no picture data, then a shot the camera fails
        // A null picture brings the ask for the card's front side, and an empty one the camera
        // error text. After each, the shutter is enabled again.
        String[] told = {"请拍摄证件正面", app.getString(R.string.camera_take_picture_error)};
        for (int i = 0; i < shots.length; i++) {
            // The inherited shot field sets the data the next picture delivers.
            shot = shots[i];
            camera.findViewById(R.id.takepic).performClick();
            focus(camera);
            // Runs the main-thread work the shot posted, so the toast and the shutter state have
            // settled before the asserts.
            ShadowLooper.idleMainLooper();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            assertTrue(shutter.isEnabled());
        }
        // A real JPEG this time, so the shot goes on to recognition.
        shot = jpeg(Color.DKGRAY);
        camera.findViewById(R.id.takepic).performClick();
        assertFalse(shutter.isEnabled()); // a new shot is under way
        // Every new-thread scheduler becomes a TestScheduler that is never advanced, so
        // recognition never completes and the progress dialog stays up for the cancel.
        RxJavaHooks.setOnNewThreadScheduler(s -> new TestScheduler()); // the recognition waits
        try {
            focus(camera);
            ShadowLooper.idleMainLooper();
            ((Dialog) ReflectionHelpers.getField(camera, "dialogpro")).cancel(); // and is cancelled
            ShadowLooper.idleMainLooper();
        } finally {
            // Reset in finally so the stalled scheduler never reaches later tests, even when an
            // assert or the cancel throws.
            RxJavaHooks.reset();
        }
        // After the cancel, the shutter works again: the press starts a new shot and disables the
        // shutter once more.
        camera.findViewById(R.id.takepic).performClick();
        assertFalse(shutter.isEnabled());
    }

    @Test
    public void flashButtonCyclesThroughTheModesTheCameraSupports() throws Exception {
        // The flash modes are set on a camera opened and released before the screen opens its own.
        // Here the list is empty, so the flash button has nothing to cycle.
        Camera none = Camera.open(0);
        Shadows.shadowOf(none.getParameters()).setSupportedFlashModes();
        none.release();
        Activity plain = open(com.fenvatia.android.idcard.ACamera.class);
        surfaceUp((SurfaceView) plain.findViewById(R.id.camera_preview));
        TextView noFlash = (TextView) plain.findViewById(R.id.camera_flash);
        String before = noFlash.getText().toString();
        noFlash.performClick(); // a camera with no flash modes ignores the press
        assertEquals(before, noFlash.getText().toString());

        Camera c = Camera.open(0);
        Shadows.shadowOf(c.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH);
        c.release();
        Activity camera = open(com.fenvatia.android.idcard.ACamera.class);
        surfaceUp((SurfaceView) camera.findViewById(R.id.camera_preview));
        Camera opened = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mCameraManager"), "mCamera");
        TextView flash = (TextView) camera.findViewById(R.id.camera_flash);
        // With off, auto and torch supported, presses go auto, off, auto. Torch is never chosen,
        // and the label and the camera's flash mode change together on each press.
        String[] shown = {"闪光灯自动", "闪光灯关", "闪光灯自动"};
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};
        for (int i = 0; i < shown.length; i++) {
            flash.performClick();
            assertEquals(shown[i], flash.getText().toString());
            assertEquals(modes[i], opened.getParameters().getFlashMode());
        }
    }
}
