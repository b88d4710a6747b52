package com.fendetia.attendance;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

import org.junit.Before;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Test helper for the visitor and card jobs: an enterprise of the class's own phone registered on
 * the server by the app's calls and logged in as LoginActivity stores it, with one staff member;
 * pictures of a plain ground with one solid shape; and two host stand-ins, a camera that hands
 * over a real JPEG and a YuvImage that encodes one, which Robolectric's host cannot.
 */
public abstract class VisitorTestBase extends AppTestBase {
    static final String STAFF = "李四";
    private static final Map<String, EnterpriseStaff> LOGINS = new HashMap<String, EnterpriseStaff>();
    /** What the camera stand-in hands over as its shot. */
    static byte[] shot;

    protected String entid;

    protected abstract String phone();

    @Before
    public void logIn() throws Exception {
        String phone = phone();
        EnterpriseStaff staff = login(phone);
        if (!LOGINS.containsKey(phone)) {
            // one staff member, uploaded as the staff screens upload one
            File dir = new File(app.getCacheDir(), "staff");
            dir.mkdirs();
            Files.write(new File(dir, "s.jpg").toPath(), jpeg(Color.BLUE));
            Files.write(new File(dir, "s.data").toPath(), new byte[]{1, 2, 3});
            String r = HttpRequesters.getInstance().PostStudy("13900000001#" + phone, STAFF, "13900000001", "0",
                    new File(dir, "s.jpg").getPath(), null);
            assertTrue(r, r.contains("<status>OK</status>"));
            LOGINS.put(phone, staff);
        }
        entid = staff.getEntId();
        shot = jpeg(Color.DKGRAY);
    }

    /** A picture: a white ground with one solid rectangle of the given colour. */
    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE); // pixel by pixel: a Canvas paints nothing under Robolectric's graphics
        for (int y = 40; y < 124; y++) {
            for (int x = 50; x < 110; x++) {
                b.setPixel(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    File photo(String name, int color) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(color));
        }
        return f;
    }

    /** Runs the main looper until the condition holds, up to 20 s, as background work ends. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** The camera stand-in: a shot hands over {@link #shot} as its JPEG; an empty one fails to shoot. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shot != null && shot.length == 0) {
                throw new RuntimeException("takePicture failed");
            }
            jpeg.onPictureTaken(shot, camera);
        }
    }

    /** YuvImage with a JPEG encoder: the rectangle's grey (Y) plane, encoded by Bitmap.compress. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            Bitmap b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    int v = image.getYuvData()[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff;
                    b.setPixel(x, y, Color.rgb(v, v, v));
                }
            }
            return b.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }
}
