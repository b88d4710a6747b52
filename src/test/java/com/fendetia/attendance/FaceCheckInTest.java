/*
 * Drives face check-in end to end against the test server. Each test logs in a fresh enterprise,
 * adds a camera and opens MainActivity2, then waits until its two sample people are stored before
 * it uses the check-in, log and query screens. Synthetic frames from frame() go through show()
 * into DetecterActivity. The tests then watch the shown name, the spoken text, the capture files
 * in the peopleface folder and the server's record count from records(). A capture is named from
 * user id, name and time, or from '@' and time for a stranger. The log, editor and query screens
 * are checked on top of these captures.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.im.model.Enterprise.XMLFunctions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Face jobs: check-in, the repair of a damaged face, the captured-face log, naming a stranger from it. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckInTest extends ServerTestBase {
    /** A fresh enterprise for each test: the app's database outlives a test, its files do not. */
    private static int enterprises = 0;
    /**
     * The current test's account, made unique through the enterprises counter.
     */
    private String phone;
    /**
     * The main menu that every test starts from and returns results to.
     */
    private MainActivity2 main;

    @Before
    public void openMainMenu() throws Exception {
        // The counter makes each test's number end in 10, then 11, and so on, so no test meets
        // another test's records.
        phone = "137000005" + (10 + enterprises++);
        login(phone);
        addCamera();
        main = open(MainActivity2.class);
        // the main menu seeds its two sample people (郭德纲 a light disk, 谢娜 a dark disk) on a worker thread
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each sample is stored under its user id: a fixed number, '#', then this account.
                return MyDataDao.getInstance(app).querybyuserid("15812345678#" + phone)
                        && MyDataDao.getInstance(app).querybyuserid("15912345678#" + phone);
            }
        });
    }

    private DetecterActivity openCheckIn() throws Exception {
        // bt_01 starts the check-in screen for a result. The intent is read from the shadow and
        // opened by hand.
        main.findViewById(R.id.bt_01).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        return open(intent);
    }

    private static String shown(Activity detecter) {
        return ((TextView) detecter.findViewById(R.id.detecter_name)).getText().toString();
    }

    private File faces() {
        // The folder, under the app's Path, where check-in captures are written.
        return new File(IMApplication.getInstance().Path, "peopleface");
    }

    /** Today's records of the logged-in enterprise on the server. */
    private JSONObject records() throws Exception {
        // Asks for today only. The reply is XML whose root element holds JSON with totalSize and a
        // records array.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String reply = HttpRequesters.getInstance().SeachAttendance(null, phone + "#" + phone, PASSWORD, day, day, "", "1", "100");
        return new JSONObject(XMLFunctions.getXMLValue(reply, "root"));
    }

    @Test
    public void checkInNamesSpeaksCapturesAndRecordsRegisteredPeopleAndCapturesStrangers() throws Exception {
        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        // The count before the first check-in; the test expects exactly one more.
        final long before = records().getLong("totalSize");
        String hint = shown(detecter);
        // A frame with no face: the hint stays and no capture is written.
        show(detecter, camera, frame(camera, 116, 116, 0, 0, 0, false));
        ShadowLooper.idleMainLooper();
        assertEquals(hint, shown(detecter));
        assertTrue(files(faces()).isEmpty());

        show(detecter, camera, frame(camera, 116, 237, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "郭德纲".equals(shown(detecter));
            }
        });
        // The recognized name is spoken. A missing TextToSpeech instance yields null, which fails
        // the assert instead of throwing.
        assertEquals("郭德纲", ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return records().getLong("totalSize") == before + 1;
            }
        });
        JSONObject record = records().getJSONArray("records").getJSONObject(0);
        assertEquals("郭德纲", record.getString("name"));
        assertEquals("15812345678#" + phone, record.getString("user_id"));
        assertEquals("1", record.getString("position"));
        List<String> captured = files(faces());
        assertEquals(1, captured.size());
        // The capture name is the user id, the name, then digits and .jpg.
        assertTrue(captured.get(0), captured.get(0).matches("15812345678#" + phone + "_郭德纲_\\d+\\.jpg"));

        // Moves the main looper's clock three seconds on before the next face.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(detecter, camera, frame(camera, 20, 128, 100, 100, 160, false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A stranger shows the stranger text and adds a second capture.
                return detecter.getString(R.string.moshengren).equals(shown(detecter)) && files(faces()).size() == 2;
            }
        });
        boolean stranger = false;
        for (String name : files(faces())) {
            // A stranger's capture is '@' and digits only, with no user id or name.
            stranger |= name.matches("@\\d+\\.jpg");
        }
        assertTrue(files(faces()).toString(), stranger);
        // A stranger adds no server record, so the count stays at one more.
        assertEquals(before + 1, records().getLong("totalSize"));
    }

    @Test
    public void damagedFaceDataIsRepairedFromTheServerAfterThePrompt() throws Exception {
        // The first sample's face data file, cut to three bytes, makes the check-in screen finish
        // at once. Its result then makes the main menu ask whether to repair.
        final File data = new File(IMApplication.getInstance().Path, "15812345678_" + phone + ".data");
        java.nio.file.Files.write(data.toPath(), new byte[]{1, 2, 3});
        main.findViewById(R.id.bt_01).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Activity detecter = open(intent);
        assertTrue(detecter.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the test
        // hands it to the main menu.
        Shadows.shadowOf(main).receiveResult(intent, Shadows.shadowOf(detecter).getResultCode(),
                Shadows.shadowOf(detecter).getResultIntent());
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件损坏，是否修复", Shadows.shadowOf(prompt).getMessage().toString());
        // Confirming the repair rewrites the file, and it ends at FEATURE_SIZE bytes.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "修复完成,可继续检测识别".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(com.arcsoft.face.FaceFeature.FEATURE_SIZE, data.length());
    }

    /** Checks in 郭德纲 and then a stranger (a grey square) on one visit to the check-in screen. */
    private void checkInSampleAndStranger() throws Exception {
        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        // The light sample disk comes first, then, three seconds later, a stranger, giving exactly
        // two captures.
        show(detecter, camera, frame(camera, 116, 237, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 1;
            }
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(detecter, camera, frame(camera, 20, 128, 100, 100, 160, false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 2;
            }
        });
        detecter.finish();
    }

    private static android.widget.GridView grid(Activity log) {
        // The grid of captures on the log screen.
        return (android.widget.GridView) log.findViewById(R.id.gv_attendance);
    }

    /** The names the log shows after picking a type (0 all, 1 staff, 2 visitor, 3 stranger) and querying. */
    private static String showsOf(Activity log, int type) {
        ((android.widget.Spinner) log.findViewById(R.id.Spinner_sex)).setSelection(type);
        // Each cell adds the text of its second and third children with a space between, then ';'.
        // An empty grid gives "", and two cells split into two parts.
        log.findViewById(R.id.btn_querry).performClick();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid(log).getAdapter().getCount(); i++) {
            android.view.ViewGroup cell = (android.view.ViewGroup) grid(log).getAdapter().getView(i, null, grid(log));
            sb.append(((TextView) cell.getChildAt(1)).getText()).append(' ').append(((TextView) cell.getChildAt(2)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void capturedFaceLogShowsTheDaysCapturesByType() throws Exception {
        checkInSampleAndStranger();
        main.findViewById(R.id.bt_03).performClick();
        Activity log = openNext(main);
        String staff = log.getString(R.string.yuangong), stranger = log.getString(R.string.moshengren);
        String all = showsOf(log, 0);
        // Today holds two captures: the sample and the stranger.
        assertTrue(all, all.contains("郭德纲") && all.contains(stranger) && all.split(";").length == 2);
        assertTrue(showsOf(log, 1).matches("郭德纲 " + staff + " [0-9:]+;"));
        // No visitor has been captured yet.
        assertEquals("", showsOf(log, 2));
        assertTrue(showsOf(log, 3).matches(stranger + " " + stranger + " [0-9:]+;"));
        // the day picked in the date picker: yesterday holds nothing
        log.findViewById(R.id.tv_select_time).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The picker's views are reached by position: child 0 is the DatePicker, and the second
        // child of child 1 is the button that confirms.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.widget.DatePicker) layout.getChildAt(0)).updateDate(yesterday.get(java.util.Calendar.YEAR),
                yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DAY_OF_MONTH));
        ((android.view.ViewGroup) layout.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()),
                ((TextView) log.findViewById(R.id.tv_select_time)).getText().toString());
        // Yesterday holds no captures under any type.
        assertEquals("", showsOf(log, 0));
    }

    @Test
    public void strangerNamedFromTheLogAsVisitorIsRecognizedAtTheNextCheckIn() throws Exception {
        checkInSampleAndStranger();
        // YuvImage.compressToJpeg writes no bytes under Robolectric, so the stranger's capture gets the picture a device
        // saves: the face box widened by half a face on each side, a 320x320 ground with the grey square in its middle
        int[] pixels = new int[320 * 320];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 320, y = i / 320;
            // A grey 160x160 square over x and y 80 to 239, on a dark ground.
            pixels[i] = x >= 80 && x < 240 && y >= 80 && y < 240 ? 0xff808080 : 0xff141414;
        }
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(pixels, 320, 320, android.graphics.Bitmap.Config.ARGB_8888);
        for (File capture : faces().listFiles()) {
            // Only stranger captures, whose names start with '@', get the drawn picture.
            if (capture.getName().startsWith("@")) {
                java.io.FileOutputStream out = new java.io.FileOutputStream(capture);
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            }
        }
        main.findViewById(R.id.bt_03).performClick();
        Activity log = openNext(main);
        // Filtering to strangers makes cell 0 the stranger's capture.
        showsOf(log, 3);
        // Clicking the cell starts the face editor for a result.
        grid(log).performItemClick(null, 0, 0);
        Intent edit = Shadows.shadowOf(log).getNextStartedActivityForResult().intent;
        final Activity editor = open(edit);
        // The editor's private face field stays null until the face is read, so the test waits on
        // it before confirming.
        final java.lang.reflect.Field face = EditFaceActivity.class.getDeclaredField("mAFR_FSDKFace");
        face.setAccessible(true);
        waitFor(new Callable<Boolean>() { // the face is read from the capture on a worker thread while the user types
            public Boolean call() throws Exception {
                return face.get(editor) != null;
            }
        });
        ((android.widget.Spinner) editor.findViewById(R.id.Spinner_sex)).setSelection(1);
        // Runs the work the spinner change posted before the name is typed.
        ShadowLooper.idleMainLooper();
        ((TextView) editor.findViewById(R.id.et_name)).setText("王五");
        editor.findViewById(R.id.confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The study_ok toast shows the face was stored.
        assertEquals(editor.getString(R.string.study_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Hands the editor's result back to the log, which then lists the new visitor.
        Shadows.shadowOf(log).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        String visitor = showsOf(log, 2);
        assertTrue(visitor, visitor.startsWith("王五 " + log.getString(R.string.fangke)));

        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        // The next check-in now recognizes the stranger by the name typed in the editor.
        show(detecter, camera, frame(camera, 20, 128, 300, 200, 160, false));

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "王五".equals(shown(detecter));
            }
        });
    }

    @Test
    public void matchThresholdSameFaceSkippingAndCaptureNames() throws Exception {
        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        long start = System.currentTimeMillis();
        // a disk a little darker than 郭德纲's: similarity about 0.85, at or above the 0.8 threshold
        byte[] near = frame(camera, 116, 190, 200, 100, 200, true);
        show(detecter, camera, near);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 1;
            }
        });
        String name = files(faces()).get(0);
        assertTrue(name, name.matches("15812345678#" + phone + "_郭德纲_\\d+\\.jpg"));
        // The digits between the last '_' and ".jpg" are the capture time in milliseconds, so they
        // fall between the test's start and now.
        long time = Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.length() - 4));
        assertTrue(time >= start && time <= System.currentTimeMillis());
        // the same face in the same place a moment later is not handled again; elsewhere it is a new face
        show(detecter, camera, near);
        // The repeat was not handled, so there is still one capture.
        assertEquals(1, files(faces()).size());
        // a frame with no face ends the track: the next person in that place is checked in at once
        show(detecter, camera, frame(camera, 116, 116, 0, 0, 0, false));
        // The dark sample disk in the same place is handled at once and shown by name.
        show(detecter, camera, frame(camera, 116, 21, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 2 && "谢娜".equals(shown(detecter));
            }
        });
        // The near disk in another place counts as a new face, giving a third capture.
        show(detecter, camera, frame(camera, 116, 190, 420, 260, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 3;
            }
        });
        // Three spoken names, one for each handled face.
        assertEquals(3, Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().size());
        // three seconds on, in the first place: a darker disk, similarity about 0.76, is a stranger
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(detecter, camera, frame(camera, 116, 160, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return files(faces()).size() == 4;
            }
        });
        assertEquals(detecter.getString(R.string.moshengren), shown(detecter));
        int strangers = 0;
        for (String capture : files(faces())) {
            strangers += capture.matches("@\\d+\\.jpg") ? 1 : 0;
        }
        // Of the four captures only the last is a stranger's.
        assertEquals(1, strangers);
    }

    @Test
    public void attendanceQueryListsTheDaysCheckInsNewestFirstAndOpensTheirDetail() throws Exception {
        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        final long before = records().getLong("totalSize");
        // Checks in the light sample, then, three seconds later, the dark one, waiting each time
        // for the server count to rise by one.
        show(detecter, camera, frame(camera, 116, 237, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return records().getLong("totalSize") == before + 1;
            }
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(detecter, camera, frame(camera, 116, 21, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return records().getLong("totalSize") == before + 2;
            }
        });
        // bt_05 opens the attendance query screen.
        main.findViewById(R.id.bt_05).performClick();
        final Activity query = openNext(main);
        final android.widget.ListView list = (android.widget.ListView) query.findViewById(R.id.lv_attendance);
        query.findViewById(R.id.btn_querry).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 3; // the list's header and footer rows, and the records
            }
        });
        // Row 1, the first under the header, holds the newest check-in, the dark sample.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("谢娜", ((TextView) ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
        // Opens that record's detail screen.
        list.performItemClick(row, 1, 1);
        Activity detail = openNext(query);
        String shown = Screen.dump(detail);
        // The detail text holds the name, the number part of the user id, the face-in label and
        // today's date followed by a space.
        assertTrue(shown, shown.contains("谢娜\n") && shown.contains("15912345678\n") && shown.contains(detail.getString(R.string.face_in))
                && shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " "));
        final android.widget.ImageView capture = (android.widget.ImageView) detail.findViewById(R.id.iv_source_image);
        final android.widget.ImageView registered = (android.widget.ImageView) detail.findViewById(R.id.iv_source_image1);
        waitFor(new Callable<Boolean>() { // both pictures, downloaded from the server
            public Boolean call() {
                return capture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && registered.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
            }
        });

        ((TextView) query.findViewById(R.id.tv_start_time)).setText("2000-01-02");
        ((TextView) query.findViewById(R.id.tv_end_time)).setText("2000-01-01");
        // A start date after the end date is refused with a toast.
        query.findViewById(R.id.btn_querry).performClick();
        assertEquals(query.getString(R.string.attendance_start_more_end_date), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) query.findViewById(R.id.tv_start_time)).setText("2000-01-01");
        // A valid range in 2000 holds no records, so the query ends with the no-data toast.
        query.findViewById(R.id.btn_querry).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return query.getString(R.string.err_no_data).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
