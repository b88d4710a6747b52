/*
 * Keeps the face library for one directory both on disk and in memory. loadFaces scans the .jpg
 * files and reads the matching .data feature for each one. addFace writes the files and then
 * updates memory, and delete removes both. Every in-memory change goes through put, which replaces
 * any entry with the same name, so memory holds one entry per name. Entries whose feature could
 * not be read are kept with a null feature so callers can find them.
 */
package com.fendetia.attendance;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.facerecognition.AFR_FSDKFace;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 人脸库：企业目录下每个人两个文件，<imgname>.jpg 为人脸图片，<imgname>.data 为人脸特征。
 * FaceServer 的注册和比对也经由本类读写这些文件。
 */
public class FaceDB {

    // 虹软 SDK 的 app id 和各引擎的 key，这里只是占位
    public static String appid = "YOUR_ARCSOFT_APP_ID";
    public static String ft_key = "YOUR_ARCSOFT_FT_KEY";
    public static String fd_key = "YOUR_ARCSOFT_FD_KEY";
    public static String fr_key = "YOUR_ARCSOFT_FR_KEY";

    String mDBPath;
    /**
     * 读进内存的人脸，可在比对的同时增删
     */
    List<FaceRegist> mRegister = new CopyOnWriteArrayList<FaceRegist>();

    static class FaceRegist {
        String mName;
        /**
         * 为 null 表示它的 .data 无法读取
         */
        byte[] mFeature;

        FaceRegist(String name, byte[] feature) {
            mName = name;
            mFeature = feature;
        }
    }

    public FaceDB(String path) {
        mDBPath = path;
    }

    /**
     * 把目录下每张人脸图片对应的特征读进内存
     */
    void loadFaces() {
        // Clearing first makes a reload reflect only the files now on disk.
        mRegister.clear();
        File[] files = new File(mDBPath).listFiles();
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // library empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && fileName.endsWith(".jpg")) {
                // Strips only the last extension, so "a.b.jpg" loads "a.b.data". A .data file
                // without a .jpg is never loaded.
                loadFace(fileName.substring(0, fileName.lastIndexOf(".")));
            }
        }
    }

    public void addFace(String name, AFR_FSDKFace face) {
        // Writes only the .data file, since no image is given.
        addFace(name, face.getFeatureData(), null);
    }

    /**
     * 保存一个人脸：jpeg 不为 null 时存为 name.jpg，特征存为 name.data，并放进内存；同名的被覆盖
     *
     * @return 文件写不进去时返回 false
     */
    boolean addFace(String name, byte[] feature, byte[] jpeg) {
        try {
            if (jpeg != null) {
                write(new File(mDBPath, name + ".jpg"), jpeg);
            }
            write(new File(mDBPath, name + ".data"), feature);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Memory is updated only after both writes succeed, so a failed write leaves the previous
        // entry in place.
        put(name, feature);
        return true;
    }

    /**
     * 把 name.data 读进内存（如修复时重新下载的特征）。读不出一个完整的特征时删掉这个文件，
     * 修复时才会重新下载它
     */
    public void loadFace(String name) {
        File file = new File(mDBPath, name + ".data");
        byte[] feature = null;
        // Any other length, including 0 for a missing file, is treated as unreadable without
        // opening the file.
        if (file.length() == FaceFeature.FEATURE_SIZE) {
            feature = new byte[FaceFeature.FEATURE_SIZE];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(feature);
            } catch (IOException e) {
                e.printStackTrace();
                feature = null;
            }
        }
        if (feature == null) {
            file.delete();
        }
        // The null feature is still stored, so getBrokenFace can report this name.
        put(name, feature);
    }

    /**
     * 删除人脸：内存中的和 name.jpg、name.data
     */
    public void delete(String name) {
        remove(name);
        new File(mDBPath, name + ".jpg").delete();
        new File(mDBPath, name + ".data").delete();
    }

    private void put(String name, byte[] feature) {
        remove(name);
        mRegister.add(new FaceRegist(name, feature));
    }

    private void remove(String name) {
        // The loop walks a snapshot of the copy-on-write list, so removing inside it does not
        // throw, and every entry with this name is removed.
        for (FaceRegist regist : mRegister) {
            if (regist.mName.equals(name)) {
                mRegister.remove(regist);
            }
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates the directory on the first write; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
