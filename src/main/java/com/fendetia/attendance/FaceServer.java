/*
 * Registers and matches faces against the library held by one FaceDB. init loads the library from
 * IMApplication's Path, and unInit drops it. Each method that uses the volatile faceDB reads it
 * once into a local, so it keeps the same library even if unInit runs meanwhile. register extracts
 * the first detected face with a short-lived image-mode engine and saves it through FaceDB.
 * getTopOfFaceLib scans linearly for the highest similarity, and getBrokenFace reports an entry
 * whose feature failed to load.
 */
package com.fendetia.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸注册与比对（ArcFace 2.x 引擎）。人脸存在 IMApplication 的 Path 下，文件由 FaceDB 读写：
 * <imgname>.jpg 为人脸图片，<imgname>.data 为人脸特征。
 */
public class FaceServer {
    private static FaceServer faceServer = null;
    /**
     * 当前企业的人脸库，init 时读入，unInit 后为 null
     */
    private volatile FaceDB faceDB = null;

    public static FaceServer getInstance() {
        if (faceServer == null) {
            synchronized (FaceServer.class) {
                if (faceServer == null) {
                    faceServer = new FaceServer();
                }
            }
        }
        return faceServer;
    }

    /**
     * 读入当前企业已注册的人脸，供 getTopOfFaceLib 比对
     */
    public void init(Context context) {
        // The library is fully loaded before it is published, so readers never see a half-filled
        // list.
        FaceDB db = new FaceDB(IMApplication.getInstance().Path);
        db.loadFaces();
        faceDB = db;
    }

    public void unInit() {
        faceDB = null;
    }

    /**
     * 从 NV21 图像注册人脸：提取人脸特征存为 name.data，saveImage 为 true 时人脸框内的图像另存为 name.jpg；
     * 同名的被覆盖。未 init 时也可注册
     *
     * @return 没有人脸、提取不出特征或文件写不进去时返回 false
     */
    public boolean register(Context context, byte[] nv21, int width, int height, String name, boolean saveImage) {
        // A separate engine is created for each call and freed before any return, so registering
        // never shares an engine with a caller.
        FaceEngine faceEngine = new FaceEngine();
        faceEngine.init(context, FaceEngine.ASF_DETECT_MODE_IMAGE, FaceEngine.ASF_OP_0_HIGHER_EXT, 16, 1,
                FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION);
        List<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
        FaceFeature faceFeature = new FaceFeature();
        int code = faceEngine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList);
        if (code == ErrorInfo.MOK && !faceInfoList.isEmpty()) {
            code = faceEngine.extractFaceFeature(nv21, width, height, FaceEngine.CP_PAF_NV21, faceInfoList.get(0), faceFeature);
        }
        faceEngine.unInit();
        // Detection can succeed with no faces, which leaves code at MOK, so the empty list is
        // checked as well.
        if (code != ErrorInfo.MOK || faceInfoList.isEmpty()) {
            return false;
        }
        byte[] jpeg = null;
        if (saveImage) {
            // Only the face box is encoded, not the whole frame.
            Rect rect = faceInfoList.get(0).getRect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            nv21ToBitmap(nv21, width, rect).compress(Bitmap.CompressFormat.JPEG, 100, out);
            jpeg = out.toByteArray();
        }
        FaceDB db = faceDB;
        if (db == null) {
            // Without init, a temporary FaceDB writes the files, and the new face reaches memory
            // only at the next init.
            db = new FaceDB(IMApplication.getInstance().Path);
        }
        return db.addFace(name, faceFeature.getFeatureData(), jpeg);
    }

    /**
     * NV21 图像中 rect 框内的部分转成 Bitmap（BT.601）
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, Rect rect) {
        int[] argb = new int[rect.width() * rect.height()];
        // nv21.length * 2 / 3 / width recovers the height, so frameSize is the luma size. For
        // 640x480: 460800 * 2 / 3 / 640 = 480, and frameSize = 307200.
        int frameSize = width * (nv21.length * 2 / 3 / width);
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int yy = (nv21[y * width + x] & 0xff) - 16;
                // Each chroma row covers two luma rows and holds interleaved V,U pairs, so y >> 1
                // picks the row and x & ~1 picks the pair. For x=5, y=3, V is at frameSize + width
                // + 4 and U follows it. rect must lie inside the frame.
                int uv = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Studio-range BT.601 conversion, with each channel clamped to 0 to 255.
                int r = Math.max(0, Math.min(255, (int) (1.164f * yy + 1.596f * v)));
                int g = Math.max(0, Math.min(255, (int) (1.164f * yy - 0.813f * v - 0.391f * u)));
                int b = Math.max(0, Math.min(255, (int) (1.164f * yy + 2.018f * u)));
                // Row-major position inside the cropped bitmap.
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }

    /**
     * 在已注册的人脸中找与 faceFeature 最相似的一个
     *
     * @return 未 init 或没有可比的人脸时返回 null
     */
    public CompareResult getTopOfFaceLib(FaceFeature faceFeature) {
        FaceDB db = faceDB;
        if (db == null) {
            return null;
        }
        CompareResult result = null;
        for (FaceDB.FaceRegist regist : db.mRegister) {
            if (regist.mFeature != null) {
                float similar = FaceEngine.compareFaceFeature(faceFeature, new FaceFeature(regist.mFeature));
                // Strict greater-than keeps the first entry on ties. Null features are skipped, so
                // an empty library or one where every feature is broken returns null.
                if (result == null || similar > result.getSimilar()) {
                    result = new CompareResult(regist.mName, similar);
                }
            }
        }
        return result;
    }

    /**
     * init 时特征无法读取的一个人脸名（imgname），都能读取时返回 null。
     * 读不出的 .data 已删掉，MainActivity2 的修复会重新下载它
     */
    public String getBrokenFace() {
        FaceDB db = faceDB;
        if (db == null) {
            return null;
        }
        for (FaceDB.FaceRegist regist : db.mRegister) {
            if (regist.mFeature == null) {
                // Only the first broken entry is returned.
                return regist.mName;
            }
        }
        return null;
    }
}
