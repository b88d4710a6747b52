package com.fendetia.attendance;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;


import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Test helper: an enterprise login on the server stand-in, waiting for worker threads, and the check-in camera. */
public abstract class ServerTestBase extends AppTestBase {
    /** Idles the main looper until the condition holds, for up to 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /** Gives the check-in screen its surface, as Android does once the preview is laid out, and returns the opened camera. */
    protected static Camera startPreview(DetecterActivity detecter) throws Exception {
        SurfaceView view = (SurfaceView) detecter.findViewById(R.id.detecter_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Field camera = DetecterActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(detecter);
    }

    /** Hands the camera a preview frame and waits until the check-in screen has done with it. */
    protected static void show(final DetecterActivity detecter, Camera camera, byte[] frame) throws Exception {
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
        final Field status = DetecterActivity.class.getDeclaredField("mTrackStatus");
        status.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return status.getInt(detecter) != RequestFeatureStatus.SEARCHING;
            }
        });
    }

    /** An NV21 frame of the preview's size: a plain ground of grey level ground with a shape of grey level shape in the box. */
    protected static byte[] frame(Camera camera, int ground, int shape, int left, int top, int size, boolean disk) {
        Camera.Size s = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < s.width * s.height ? ground : 128);
        }
        int r = size / 2;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (!disk || (x - r) * (x - r) + (y - r) * (y - r) < r * r) {
                    nv21[(top + y) * s.width + left + x] = (byte) shape;
                }
            }
        }
        return nv21;
    }

    protected static void addCamera() {
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    protected static List<String> files(java.io.File dir) {
        String[] names = dir.list();
        return names == null ? new java.util.ArrayList<String>() : java.util.Arrays.asList(names);
    }
}
