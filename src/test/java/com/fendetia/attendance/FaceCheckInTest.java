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

/** Issue 5's face jobs: check-in, the repair of a damaged face, the captured-face log, naming a stranger from it. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckInTest extends ServerTestBase {
    private static final String PHONE = "13700000501";
    private MainActivity2 main;

    @Before
    public void openMainMenu() throws Exception {
        login(PHONE);
        addCamera();
        main = open(MainActivity2.class);
        // the main menu seeds its two sample people (郭德纲 a light disk, 谢娜 a dark disk) on a worker thread
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyDataDao.getInstance(app).querybyuserid("15812345678#" + PHONE)
                        && MyDataDao.getInstance(app).querybyuserid("15912345678#" + PHONE);
            }
        });
    }

    private DetecterActivity openCheckIn() throws Exception {
        main.findViewById(R.id.bt_01).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        return open(intent);
    }

    private static String shown(Activity detecter) {
        return ((TextView) detecter.findViewById(R.id.detecter_name)).getText().toString();
    }

    private File faces() {
        return new File(IMApplication.getInstance().Path, "peopleface");
    }

    /** Today's records of the logged-in enterprise on the server. */
    private JSONObject records() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String reply = HttpRequesters.getInstance().SeachAttendance(null, PHONE + "#" + PHONE, PASSWORD, day, day, "", "1", "100");
        return new JSONObject(XMLFunctions.getXMLValue(reply, "root"));
    }

    @Test
    public void checkInNamesSpeaksCapturesAndRecordsRegisteredPeopleAndCapturesStrangers() throws Exception {
        final DetecterActivity detecter = openCheckIn();
        Camera camera = startPreview(detecter);
        String hint = shown(detecter);
        Shadows.shadowOf(camera).invokePreviewCallback(frame(camera, 116, 116, 0, 0, 0, false));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(hint, shown(detecter));
        assertTrue(files(faces()).isEmpty());

        Shadows.shadowOf(camera).invokePreviewCallback(frame(camera, 116, 237, 200, 100, 200, true));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "郭德纲".equals(shown(detecter));
            }
        });
        assertEquals("郭德纲", ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return records().getLong("totalSize") == 1;
            }
        });
        JSONObject record = records().getJSONArray("records").getJSONObject(0);
        assertEquals("郭德纲", record.getString("name"));
        assertEquals("15812345678#" + PHONE, record.getString("user_id"));
        assertEquals("1", record.getString("position"));
        List<String> captured = files(faces());
        assertEquals(1, captured.size());
        assertTrue(captured.get(0), captured.get(0).matches("15812345678#" + PHONE + "_郭德纲_\\d+\\.jpg"));

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Shadows.shadowOf(camera).invokePreviewCallback(frame(camera, 20, 128, 100, 100, 160, false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detecter.getString(R.string.moshengren).equals(shown(detecter)) && files(faces()).size() == 2;
            }
        });
        boolean stranger = false;
        for (String name : files(faces())) {
            stranger |= name.matches("@\\d+\\.jpg");
        }
        assertTrue(files(faces()).toString(), stranger);
        Thread.sleep(300);
        assertEquals(1, records().getLong("totalSize"));
    }
}
