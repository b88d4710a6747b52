package com.fendetia.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.im.model.Enterprise.EnterpriseController;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Test helper: grants the permissions a user grants, and opens screens as Android does. */
public abstract class AppTestBase {
    protected static final String PASSWORD = "123456";
    protected Application app;
    private final List<Activity> opened = new ArrayList<Activity>();

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Lets this test's background work of the app end here, so that none of it reaches the next test:
     * the 60-second resend countdowns of the code screens (their TIME field) are run out first.
     */
    @After
    public void settle() throws Exception {
        for (Activity a : opened) {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (f.getName().equals("TIME")) {
                    f.setAccessible(true);
                    f.setInt(a, 0);
                }
            }
        }
        for (int i = 0; i < 600 && appThreadRunning(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (e.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.fen")
                        && !frame.getClassName().contains("Test")) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void serverBack() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Sends the app's calls to a dead server (port) or to a test server answering reply. */
    protected static HttpServer serverAnswering(String reply) throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        proxy(fake.getAddress().getPort());
        return fake;
    }

    protected static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Opens the activity that an intent names, through the whole create-start-resume cycle. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        T activity = (T) Robolectric.buildActivity(c, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    protected <T extends Activity> T open(Class<T> c) throws Exception {
        return open(new Intent(app, c));
    }

    /** Opens the screen that an activity started last. */
    protected <T extends Activity> T openNext(Activity from) throws Exception {
        return open(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** The code the server last sent to the phone, read from its log, where a tester reads it. */
    static String smsCode(String phone) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(new File("target/server.log").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("SMS " + phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull(code);
        return code;
    }

    /**
     * Registers the enterprise of this phone on the server stand-in by the app's own calls unless it
     * is there, and stores its login as LoginActivity does after a successful login.
     */
    protected EnterpriseStaff login(String phone) throws Exception {
        EnterpriseController ec = EnterpriseController.getInstance();
        EnterpriseStaff staff = ec.getMemberInfo(phone + "#" + phone, PASSWORD);
        if (staff == null) {
            assertEquals(1, ec.genrateValidateNum(phone));
            assertEquals(1, ec.enterpriseReg(phone, PASSWORD, "测试企业" + phone.substring(7), "", phone, smsCode(phone)));
            staff = ec.getMemberInfo(phone + "#" + phone, PASSWORD);
        }
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_ENT_NICKNAME, staff.getNickName(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, staff.getAipimId(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, staff.getAipimPwd(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_ENTID, staff.getEntId(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_ENT_MEMBERID, staff.getEntMemberId(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_USERNAME, staff.getUserId(), "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_PASSWORD, staff.getPassWord(), "");
        return staff;
    }

    /** Stores an enterprise login as LoginActivity does after a successful login. */
    protected void storeLogin(String phone, String password) {
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_ENTID, phone + "#" + phone, "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_PASSWORD, password, "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_USERNAME, phone + "#" + phone, "");
    }
}
