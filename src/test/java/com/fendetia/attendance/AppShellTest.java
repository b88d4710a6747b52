/*
 * Robolectric tests for the app's shell screens: the welcome screen's buttons and its timed
 * forward when a login is stored, the help list and its three-page guide, the about screen, the
 * offline banner driven by connectivity broadcasts, and a pass that opens every activity of the
 * app's packages. Tests open screens through the base class's open and openNext, so each screen
 * runs the full create-start-resume cycle and is tracked for the base class's after-test settling;
 * most tests first store a login with storeLogin.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.cc.idcard.bean.FileInfo;
import com.fenvatia.cc.idcard.utils.FileUtil;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.imdemo.receiver.NetWorkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** App-shell jobs: welcome, help, about, the network banner, and every screen opening. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AppTestBase {

    /**
     * Resolves the manifest's launcher entry instead of naming a class, so the test follows
     * whatever the manifest marks as the launcher.
     */
    private Activity launcher() throws Exception {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void welcomeButtonsOpenLoginAndRegister() throws Exception {
        // No login is stored here, so both welcome buttons are expected to be live.
        Activity welcome = launcher();
        assertTrue(welcome instanceof WelComeActivity);
        welcome.findViewById(R.id.login_btn).performClick();
        // getNextStartedActivity consumes the started intent, so the second openNext sees the
        // register screen rather than the login screen again.
        assertTrue(openNext(welcome) instanceof LoginActivity);
        welcome.findViewById(R.id.reg_btn).performClick();
        assertTrue(openNext(welcome) instanceof RegisterActivity);
    }

    @Test
    public void welcomeWithStoredLoginGoesToMainMenuAfterTwoSeconds() throws Exception {
        storeLogin("13800000000", "123456");
        Activity welcome = launcher();
        // A stored login hides the login button, and the main menu is not started until the main
        // looper advances two seconds.
        assertEquals(View.GONE, welcome.findViewById(R.id.login_btn).getVisibility());
        // peek does not consume the queue, so the later getNextStartedActivity can still see the
        // started intent after the looper runs.
        assertNull(Shadows.shadowOf(welcome).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity2.class.getName(),
                Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void helpListOpensBothHelpsAndTheGuideDotsFollowThePage() throws Exception {
        storeLogin("13800000000", "123456");
        Activity main = open(MainActivity2.class);
        main.findViewById(R.id.chatting_help_btn).performClick();
        Activity list = openNext(main);
        assertTrue(list instanceof HelpListActivity);
        list.findViewById(R.id.tv_message_not_receive).performClick();
        Activity batch = openNext(list);
        assertTrue(batch instanceof HelpBatchActivity);
        list.findViewById(R.id.tv_use_explain).performClick();
        Activity guide = openNext(list);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.d_help_viewPager);
        // After moving to page 1 (the second of three pages), the second dot is expected to show
        // the btn_circle_n drawable.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ImageView dot2 = (ImageView) guide.findViewById(R.id.d_point_2);
        assertEquals(R.drawable.btn_circle_n, Shadows.shadowOf(dot2.getDrawable()).getCreatedFromResId());
        guide.findViewById(R.id.chatting_back_btn).performClick();
        assertTrue(guide.isFinishing());
        list.findViewById(R.id.chatting_back_btn).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndBackCloses() throws Exception {
        storeLogin("13800000000", "123456");
        Activity main = open(MainActivity2.class);
        main.findViewById(R.id.bt_06).performClick();
        Activity about = openNext(main);
        String shown = Screen.dump(about);
        // The dumped screen text is the failure message, so a failed match prints what the about
        // screen showed.
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)) && shown.contains("1.0"));
        about.findViewById(R.id.chatting_back_btn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void connectivityBroadcastShowsAndHidesTheOfflineBanner() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The manifest's receiver, built anew for each broadcast as Android does.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(change, 0);
        // Checks that the first receiver the manifest registers for the connectivity action is
        // NetWorkReceiver.
        assertEquals(NetWorkReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        storeLogin("13800000000", "123456");
        // Runs the same offline/online check on the login screen and the main menu. The banner
        // view is looked up before the broadcasts, so the same view is checked after each one.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, MainActivity2.class)) {
            View banner = open(screen).findViewById(R.id.ll_offline_msg);
            // No active network makes the receiver show the banner; a connected Wi-Fi network then
            // hides it.
            Shadows.shadowOf(cm).setActiveNetworkInfo(null);
            new NetWorkReceiver().onReceive(app, change);
            assertEquals(screen.getName(), View.VISIBLE, banner.getVisibility());
            Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            new NetWorkReceiver().onReceive(app, change);
            assertEquals(screen.getName(), View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        storeLogin("13800000000", "123456");
        // Registers camera id 1, the id passed below as the "Camera" extra.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        File photo = new File(app.getExternalFilesDir(null), "p.jpg");
        // Copies the asset to external storage so that imagePath and fileInfo name a file that
        // exists.
        FileUtil.assetsDataToSD(app, photo.getPath(), "xn.jpg");
        People people = new People();
        people.setUserid("100001#13800000000");
        people.setName("访客");
        FileInfo info = new FileInfo();
        info.setAbsolutePath(photo.getPath());
        info.setLastModified(photo.lastModified());
        info.setName(app.getString(R.string.mosheng));
        info.setPhone("");
        info.setType("2");
        Attendance2 record = new Attendance2();
        record.setUser_id("15912345678#13800000000");
        record.setAdd_time(1700000000000L);
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo a : activities) {
            // The prefix covers both the com.fendetia and com.fenvatia packages and skips
            // everything else.
            if (!a.name.startsWith("com.fen")) {
                continue; // Robolectric's own test activity
            }
            Intent it = new Intent().setClassName(app, a.name);
            // One bundle carries every extra any screen may read, so each activity gets all of
            // them. It is rebuilt on each pass.
            Bundle extras = new Bundle();
            extras.putInt("Camera", 1);
            extras.putString("imagePath", photo.getPath());
            extras.putString("flag", "1");
            extras.putParcelable("fileInfo", info);
            extras.putSerializable("people", people);
            extras.putParcelable("attendance", record);
            extras.putInt("flg", 1);
            extras.putByteArray("idcardA", new byte[]{1});
            open(it.putExtras(extras));
            opened++;
        }
        // 24 is the number of app activities in the manifest, so adding or removing one without
        // updating this count fails the test.
        assertEquals(24, opened);
    }
}
