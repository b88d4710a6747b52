/*
 * Runs OCR in its own thread, fills a Bizcard and reports the outcome to a Handler. The caller
 * supplies either JPEG bytes or an image path. run reads the file when no bytes were given and
 * passes the bytes to OcrEngine. On success it posts message 2 with the card info; otherwise it
 * posts message 3 with an error text built by sendMsg. The engine is finalized in finally on every
 * path.
 */
package com.fenvatia.android.bcr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatia.android.bcr.engine.OcrEngine;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.cc.idcard.utils.FileUtil;

public class Recognize extends Thread implements Runnable {
    private byte[] jpegData;
    private String imagePath;
    private Handler mHandler;
    private Context mContext;

    public Recognize(Context ctx, Handler handler, byte[] jpegData) {
        this.mHandler = handler;
        this.jpegData = jpegData;
        this.mContext = ctx;
    }

    public Recognize(Context ctx, Handler handler, String imagePath) {
        this.mHandler = handler;
        this.imagePath = imagePath;
        this.mContext = ctx;
    }

    @Override
    public void run() {
        OcrEngine ocrEngine = new OcrEngine(mHandler);
        try {
            Bizcard bizcard = new Bizcard();
            // Bytes take priority; the path is read only when bytes are null or empty, which is
            // always the case after the path constructor.
            if (jpegData == null || jpegData.length < 1) {
                jpegData = FileUtil.getBytesFromFile(imagePath);
            }
            int ret = ocrEngine.recognize(jpegData, 2, false, bizcard,
                    mContext, "/sdcard/abx_bcrtest.jpg");
            if (ret == 1) {
                // A return of 1 with id -1 is handled as a failure and goes through
                // sendMsg(10000), giving the default text with 10000 appended.
                if (bizcard.id != -1) {
                    Message msg = mHandler.obtainMessage(2,
                            bizcard.getBizcardInfo());
                    mHandler.sendMessage(msg);
                } else {
                    sendMsg(10000);
                }
            } else {
                sendMsg(ret);
            }
        } catch (Exception ex) {
            // Any exception, including a failed file read, is reported like an unrecognized card.
            sendMsg(10000);
        } finally {
            ocrEngine.finalize();
        }
    }

    private void sendMsg(int ret) {
        String errorMsg;
        // Codes 3, 4 and 5 post fixed texts and 1 posts nothing. Any other code posts the generic
        // text with the code appended, so 7 ends in "！ 7".
        switch (ret) {
            case 5:
                errorMsg = "授权失败";
                mHandler.sendMessage(mHandler.obtainMessage(3, errorMsg));// 授权失败
                break;
            case 4:
                errorMsg = "引擎过期,请尽快升级至最新版本！";
                mHandler.sendMessage(mHandler.obtainMessage(3, errorMsg));// 引擎过期
                break;
            case 3:
                errorMsg = "图片过于模糊，请重新拍摄！";
                mHandler.sendMessage(mHandler.obtainMessage(3, errorMsg));// 图片模糊
                break;

            case 1:
                // 识别成功
                break;

            default:
                errorMsg = "无法识别,请重新拍摄！ " + ret;
                mHandler.sendMessage(mHandler.obtainMessage(3, errorMsg));
                break;
        }
    }

}
