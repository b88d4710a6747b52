/*
 * Declares the callback that delivers an extracted face feature, optional image bytes and
 * liveness, or a failure.
 */
package com.fendetia.attendance;

import android.support.annotation.Nullable;

import com.arcsoft.face.FaceFeature;

public interface FaceListener {
    void onFaceFeatureInfoGet(@Nullable final byte[] bgr24, FaceFeature faceFeature, final Integer liveness);

    void onFail(Exception e);
}
