package com.fendetia.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Test helper: grants the permissions a user grants, and opens screens as Android does. */
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the activity that an intent names, through the whole create-start-resume cycle. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(c, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> c) throws Exception {
        return open(new Intent(app, c));
    }

    /** Opens the screen that an activity started last. */
    protected <T extends Activity> T openNext(Activity from) throws Exception {
        return open(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** Stores an enterprise login as LoginActivity does after a successful login. */
    protected void storeLogin(String phone, String password) {
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_ENTID, phone + "#" + phone, "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_PASSWORD, password, "");
        SharedPreferenceUtil.saveStringValue(app, SharedPreferenceUtil.KEY_USERNAME, phone + "#" + phone, "");
    }
}
