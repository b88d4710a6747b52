package com.fendetia.attendance;

import android.hardware.Camera;

/**
 * Callbacks for camera events.
 */
public interface CameraListener {

    /**
     * Called when the camera configuration changes.
     *
     * @param layoutDisplayOrientation Correctional degree of the layout
     * @param displayOrientation Correctional degree of the preview
     */
    void onCameraConfigurationChanged(int layoutDisplayOrientation, int displayOrientation);

    /**
     * Called right after the camera was opened.
     *
     * @param camera The opened camera
     * @param displayOrientation Camera sensor rotation in degrees
     * @param layoutDisplayOrientation Correctional degree of the layout
     * @param needsYFlip Whether y axis of the preview must be flipped
     */
    void onCameraOpened(Camera camera, int displayOrientation, int layoutDisplayOrientation, boolean needsYFlip);

    /**
     * Called on every "preview" of the camera.
     *
     * @param data Data contained in the preview frame
     * @param camera Camera object providing the frame
     */
    void onPreview(byte[] data, Camera camera);

    /**
     * Called when the camera reports an error.
     *
     * @param e The exception that occurred
     */
    void onCameraError(Exception e);

    /**
     * Called when the camera has been closed.
     */
    void onCameraClosed();
}
