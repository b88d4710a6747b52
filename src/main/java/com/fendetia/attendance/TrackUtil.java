package com.fendetia.attendance;

import android.graphics.Rect;

import com.arcsoft.face.FaceInfo;

import java.util.List;

public class TrackUtil {
    /**
     * 判断两个人脸框位置是否重合
     *
     * @param minOverlapRatio 重叠面积占各人脸框面积的最小比例
     * @param rect1 The rect1.
     * @param rect2 The rect2.
     * @return true:是，false:否。
     */
    public static boolean isSameFace(
            final float minOverlapRatio,
            final Rect rect1,
            final Rect rect2) {
        final int interLeft = Math.max(rect1.left, rect2.left);
        final int interTop = Math.max(rect1.top, rect2.top);
        final int interRight = Math.min(rect1.right, rect2.right);
        final int interBottom = Math.min(rect1.bottom, rect2.bottom);
        final int interArea = (interRight - interLeft) * (interBottom - interTop);

        // Touching edges (interLeft == interRight) count as no overlap. This check runs before
        // interArea is used, because a negative width or height would make that product
        // meaningless.
        if (interLeft >= interRight || interTop >= interBottom) {
            return false;
        }

        // The overlap must cover at least the fraction minOverlapRatio of each box. For example, with
        // minOverlapRatio = 0.5, a 100x100 box and an 80x80 box overlapping by 60x60 = 3600 fail,
        // since 3600 < 5000 for the larger box.
        return (rect2.width() * rect2.height() * minOverlapRatio <= interArea)
                && (rect1.width() * rect1.height() * minOverlapRatio <= interArea);
    }

    /**
     * 只保留人脸信息队列中宽度最大的人脸
     *
     * @param faceInfoList
     */
    public static void keepMaxFace(List<FaceInfo> faceInfoList) {
        // A null, empty or single-element list is left as it is.
        if (faceInfoList == null || faceInfoList.size() <= 1) {
            return;
        }
        // The strict > keeps the earliest face when widths tie. The list is then reduced in place
        // to that one element.
        FaceInfo maxFaceInfo = faceInfoList.get(0);
        for (FaceInfo faceInfo : faceInfoList) {
            if (faceInfo.getRect().width() > maxFaceInfo.getRect().width()) {
                maxFaceInfo = faceInfo;
            }
        }
        faceInfoList.clear();
        faceInfoList.add(maxFaceInfo);
    }

}
