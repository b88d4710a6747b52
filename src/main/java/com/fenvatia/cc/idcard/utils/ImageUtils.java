/*
 * Image helpers. alignBitmapForNv21 trims a bitmap to the sizes bitmapToNv21 needs, and
 * bitmapToNv21 converts it with ImageConverter. getRealPathFromUri turns a picker Uri into a file
 * path. saveImage writes an upright copy of a photo when its EXIF orientation calls for rotation
 * and returns the path to use.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.fendetia.attendance.IMApplication;
import com.guo.android_extend.image.ImageConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：转 NV21 供人脸引擎使用、由 Uri 取文件路径、按拍摄方向转正照片
 */
public class ImageUtils {

    /**
     * NV21 要求宽是 4 的倍数、高是 2 的倍数，多出的右边列和下边行裁掉
     *
     * @return 已对齐时返回原图；bitmap 为 null 或太小时返回 null
     */
    public static Bitmap alignBitmapForNv21(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() < 4 || bitmap.getHeight() < 2) {
            return null;
        }
        // &~3 clears the low two bits, rounding the width down to a multiple of 4; e.g. 1023x767
        // becomes 1020x766.
        int width = bitmap.getWidth() & ~3;
        int height = bitmap.getHeight() & ~1;
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        // The crop keeps the top-left region; because the size differs, this is a new bitmap and
        // the input is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * 图片转 NV21
     *
     * @return 宽高与图片不符或转换失败时返回 null
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // NV21 holds a full-size Y plane plus interleaved VU at quarter resolution, so 1.5 bytes
        // per pixel; e.g. 640x480 needs 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        ImageConverter converter = new ImageConverter();
        // && skips convert when initial fails; destroy runs either way to free the converter.
        boolean success = converter.initial(width, height, ImageConverter.CP_PAF_NV21) && converter.convert(bitmap, nv21);
        converter.destroy();
        return success ? nv21 : null;
    }

    /**
     * 由选图返回的 Uri 取文件路径：file 直接取路径；文档 Uri（外部存储、媒体库）和媒体库 Uri 查询其文件路径
     *
     * @return 查不到时返回 null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 文档 id 形如 "primary:DCIM/a.jpg" 或 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The volume prefix before the colon is ignored, and the path is always resolved
                // against primary external storage.
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
            // Every other document Uri is treated as a media image, and the part after the colon
            // is used as its _ID in the images table.
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        // A plain content Uri is queried directly with no selection, and the DATA column of the
        // first row is taken.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 照片按 EXIF 记录的拍摄方向转正：需要旋转时把转正的图存到 Path/images_ocr/ 下同名文件（不改动相册里的原图）
     *
     * @return 要显示、注册的图片路径；path 为 null 或图片读不出、存不下时返回 null
     */
    public static String saveImage(String path) {
        if (path == null) {
            return null;
        }
        int degree = 0;
        try {
            // Only the three pure rotations are handled; mirrored or unknown orientations keep
            // degree 0 and return the original path, as does an unreadable EXIF block.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels; for 90 and 270 the result has its width and
        // height swapped.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The copy takes the source file's name, so photos with the same name from different
        // folders overwrite each other's copy.
        File file = new File(IMApplication.getInstance().Path + "/images_ocr", new File(path).getName());
        file.getParentFile().mkdirs();
        // If the folder could not be created, opening the stream throws FileNotFoundException and
        // the method returns null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
