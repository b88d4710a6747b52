/*
 * Immutable pair of a registered face name and its similarity score, built by
 * FaceServer.getTopOfFaceLib for the best match only.
 */
package com.fendetia.attendance;

/**
 * 人脸比对结果：人脸库中最相似的人脸名（imgname）及相似度
 */
public class CompareResult {
    private String userName;
    private float similar;

    public CompareResult(String userName, float similar) {
        this.userName = userName;
        this.similar = similar;
    }

    public String getUserName() {
        return userName;
    }

    public float getSimilar() {
        return similar;
    }
}
