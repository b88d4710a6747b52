package com.fendetia.attendance;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start command (see README): opens the manifest's launcher, WelComeActivity, under
 * Robolectric, as a user who grants the asked permissions, and prints what the screen shows.
 * Not part of the test suite (its name matches none of Surefire's test patterns).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        System.out.println(Screen.dump(Robolectric.buildActivity(WelComeActivity.class).setup().get()));
    }
}
