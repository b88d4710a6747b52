/*
 * Registers faces in bulk from the image files in the YmImg folder of external storage, then
 * uploads each person and keeps a local record of them. Once the surface exists, a worker thread
 * walks the files. It keeps names of the form userid_name.ext whose userid suffix from '#' equals
 * the stored enterprise id, draws each image on the SurfaceView, converts it to NV21 and registers
 * its features with FaceServer. New people reach an UploadThread through UIHandler, and a
 * successful upload inserts a MyDataDao row; people already stored are confirmed in a dialog while
 * the worker is suspended on control, and their row is then updated. pendingCount, isStopThead,
 * addList and overwriteCount are shared by the worker, the upload threads and the UI thread, and
 * together they decide when showdialog shows the summary, whose retry skips userids already
 * uploaded.
 */
package com.fendetia.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.fendetia.attendance.orm.MyDataDao;
import com.guo.android_extend.widget.ExtImageView;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.ImageUtils;
import com.fenvatia.cc.idcard.utils.NetUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.StringUtil;
import com.fenvatia.cc.idcard.utils.Utils;
import com.fenvatia.cc.idcard.view.ConfirmDialog;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchRegisterActivity extends BaseActivity implements SurfaceHolder.Callback{
    private final String TAG = this.getClass().toString() ;
    /**
     * Every message sent to mUIHandler uses MSG_CODE as what, with one of the constants below in
     * arg1; UIHandler acts on MSG_NOMORE_IMG, MSG_STOP_UPLOADTHREAD, MSG_NOMORE_UNENTID and
     * MSG_STOP_THREAD.
     */
    private static final int MSG_CODE = 0x1000;
    private static final int MSG_EVENT_REG = 0x1001;
    private static final int MSG_EVENT_NO_FACE = 0x1002;
    private static final int MSG_EVENT_NO_FEATURE = 0x1003;
    private static final int MSG_EVENT_FD_ERROR = 0x1004;
    private static final int MSG_EVENT_FR_ERROR = 0x1005;
    private static final int MSG_STOP_THREAD = 0x1006;
    private static final int MSG_STOP_UPLOADTHREAD = 0x1007;
    private static final int MSG_NOMORE_IMG = 0x1009;
    private static final int MSG_NOMORE_UNENTID = 0x1010;
    /**
     * Path of the file being processed. onPause saves it, onRestart restores it, and the redraw
     * branch of ViewDrawThreadinit draws it again when the surface is recreated.
     */
    private String mFilePath = "";
    /**
     * Decoded and aligned image of the current file, shared by the worker loop, register and the
     * redraw branch.
     */
    private Bitmap mBitmap = null;
    private AFR_FSDKFace mAFR_FSDKFace;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * src holds the bitmap bounds and dst the fitted rectangle on the canvas, both recomputed
     * before each draw.
     */
    private Rect src = new Rect();
    private Rect dst = new Rect();
    private UIHandler mUIHandler;
    private Dialog dialog;
    private Thread workerThread ;
    /**
     * Atomic because the worker, the upload threads and dialog callbacks on the UI thread all
     * change it.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    private String mEntid = "";
    /**
     * Monitor the worker waits on while suspended; setSuspend(false) notifies it under the same
     * lock.
     */
    private String control="";
    private int overwriteCount = 0 ;
    /**
     * Guards the double Back press; mHandler clears it 3000 ms after the first press.
     */
    private boolean isExit;
    /**
     * Userids uploaded successfully in this activity; on retry, queryUserid uses it to skip them.
     */
    private List<String> addList=new ArrayList<>();
    private LinearLayout ll_offline_msg ;
    /**
     * The YmImg folder; its file count is the batch total in the summary dialog.
     */
    private File file ;
    /**
     * Stop request set by onPause, the first Back press and being offline; cleared by onRestart
     * and by a retry.
     */
    private boolean isStopThead;
    /**
     * Set only when a retry starts, so the first pass registers every matching file.
     */
    private boolean ishaveStudy;

    /**
     * Set by register before the overwrite dialog is shown, and cleared by either dialog button
     * and by onDestroy.
     */
    private boolean suspend=false;//表示线程是否被挂起
    /**
     * Length in pixels of each corner line drawn by drawMyRect.
     */
    private int Mywith = 30 ;
    /**
     * Row snapshot taken in onCreate; showdialog measures newly inserted rows against it.
     */
    private ArrayList<People> oldlist = new ArrayList<>();
    /**
     * The summary dialog while it is showing; a non-null value stops showdialog from building a
     * second one.
     */
    private ConfirmDialog ConfirmDialog=null;

    /**
     * Its only job is to reset isExit when the delayed message from onKeyDown arrives.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_register);
        // Uploads need the network, so without one the activity ends at once with RESULT_CANCELED.
        if(!inspectNet()){
            showToast(getString(R.string.upgrade_No_network));
            setResult(RESULT_CANCELED);
            finish();
            return ;
        }
         file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/YmImg/");
        // A missing folder is created, then the main thread sleeps one second and the activity
        // finishes with RESULT_CANCELED, so no work starts.
        if(!file.isDirectory()) {
            showToast(getString(R.string.nofindphoto));
            file.mkdirs();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } // 延时1秒
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String entid = SharedPreferenceUtil.getStringValue(this, SharedPreferenceUtil.KEY_ENTID, "");

        // Keeps the stored id from the first '#' onward, e.g. 55#E7 gives #E7, which is compared
        // with the suffix parsed from each file's userid.
        mEntid =entid.substring(entid.indexOf("#"));
        mUIHandler = new UIHandler();

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // surfaceCreated supplies the holder and starts the worker, so no file is processed before
        // the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        ll_offline_msg = (LinearLayout) findViewById(R.id.ll_offline_msg);
        shownetMobile() ;
        oldlist.addAll(MyDataDao.getInstance(this).queryAll());
        // FaceServer must be initialised before the worker calls register; onDestroy calls unInit.
        FaceServer.getInstance().init(this);
        Log.e("","oldlist/="+oldlist.size());
    }
    /**
     * Starts the worker on the first call. Once a worker object exists, later calls only redraw
     * the file at mFilePath, which is what happens when the surface is recreated.
     */
    private void ViewDrawThreadinit(){
        if(workerThread == null) {
            workerThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Polls every 100 ms until surfaceCreated has set the holder.
                            while (mSurfaceHolder == null) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Files are handled in the order listFiles returns them, and
                            // File.listFiles promises no particular order.
                            File[] files = file.listFiles();

                            // An empty folder posts MSG_NOMORE_IMG; the handler toasts and
                            // finishes the activity.
                            if(files.length < 1) {
                                Message ms = Message.obtain();
                                ms.what = MSG_CODE;
                                ms.arg1 = MSG_NOMORE_IMG;
                                mUIHandler.sendMessage(ms); // 发送结果
                                return;
                            }
                            // Registration runs on this thread one file at a time, while each
                            // upload runs on its own thread, so several uploads can be in flight
                            // at once.
                            for (int i = 0; i < files.length ; i++) {
                                // Checked once per file: while the overwrite dialog has suspended
                                // the worker, it waits on control until setSuspend(false) notifies
                                // it.
                                synchronized (control) {
                                    if (isSuspend()) {
                                        try {
                                            control.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                File fiel1 = files[i];
                                String path = fiel1.getAbsolutePath();
                                String name = fiel1.getName();
                                // Recorded before any filtering, so onPause saves the file the
                                // worker reached, even one that is skipped.
                                mFilePath = path;

                                // Names have the form userid_name.ext, e.g. 1001#E7_Li.jpg gives
                                // userid 1001#E7, job id #E7, name Li, phone 1001 and image name
                                // 1001_E7.
                                String[] s1 = name.split("_");


                                // A name without '_' is skipped with no message.
                                if (s1.length > 1) {

                                    String userid = s1[0];
                                    // A userid without '#' gets an empty job id, so it never
                                    // matches mEntid, which always starts with '#'.
                                    String mEntjobID = userid.contains("#") ? userid.substring(userid.indexOf("#")) : "";

                                    if (mEntjobID.equals(mEntid)) {
                                        Log.e("","ishaveStudy"+ishaveStudy);
                                        if (ishaveStudy && queryUserid(userid)) {
                                            // On a retry, a userid already in addList is not
                                            // registered again. Because no registration will call
                                            // onback for it, the summary is shown from here when
                                            // this is the last file or a stop was asked, and
                                            // nothing is in flight.
                                            if(isStopThead && pendingCount.get() < 1 || i == files.length-1 && pendingCount.get() < 1){
                                                showdialog();
                                            }
                                        } else {
                                            // A stop request is honoured only here, before a new
                                            // file is registered. Work already in flight still
                                            // completes; with none, the summary shows now.
                                            if (isStopThead) {
                                                Message ms = Message.obtain();
                                                ms.what = MSG_CODE;
                                                ms.arg1 = MSG_STOP_THREAD;
                                                mUIHandler.sendMessage(ms); // 发送结果
                                                if (pendingCount.get() < 1) {
                                                    showdialog();
                                                }
                                                return;
                                            }
                                            // The name is the part of s1[1] before its first '.'.
                                            String name1 = s1[1].split("\\.")[0]; // 姓名（去掉扩展名）

                                            // A file that fails to decode or align is skipped
                                            // without touching pendingCount, and the summary
                                            // counts it as a failure.
                                            mBitmap = BitmapFactory.decodeFile(path);
                                            if (mBitmap != null) {
                                                mBitmap = ImageUtils.alignBitmapForNv21(mBitmap);
                                                if (mBitmap != null) {
                                                    Log.e("", name + mBitmap.getWidth() + "//" + mBitmap.getHeight());
                                                    src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                                    // The phone is the userid part before the first '#',
                                                    // e.g. 1001 for 1001#E7.
                                                    String[] s = s1[0].split("#");
                                                    People people = new People();
                                                    if (s.length > 0) {
                                                        people.setPhone(s[0]);
                                                    }

                                                    people.setName(name1);
                                                    people.setUserid(userid);
                                                    people.setImgname(userid.replaceAll("#", "_"));
                                                    people.setCompany("");
                                                    people.setJobTitle("");
                                                    people.setType("0");
                                                    people.setTaple(IMApplication.getInstance().getendid());
                                                    // Sort key is the first letter of the name's pinyin,
                                                    // or empty when the name is empty.
                                                    people.setSortKeyChar(StringUtil.isEmpty(name1) ? "" : Utils.getPingYin(people.getName()).substring(0, 1));
                                                    // pendingCount counts registrations still in flight.
                                                    // onback and every UploadThread exit decrement it, and
                                                    // the summary dialog appears once it drops below 1.
                                                    pendingCount.incrementAndGet();
                                                    // Only the last file passes isLast 1, so that its
                                                    // completion can show the summary.
                                                    if (i == files.length-1) {
                                                        register(1, people);
                                                    } else {
                                                        register(0, people);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // A file from another enterprise is skipped. If it is the
                                        // last file, or a stop was asked, and nothing is in
                                        // flight, the worker posts a stop, a toast that no
                                        // matching employee was found and the summary, then
                                        // returns.
                                        if(isStopThead && pendingCount.get() < 1 || i == files.length-1 && pendingCount.get() < 1){
                                            Log.e("","8888="+pendingCount);
                                            Message ms = Message.obtain();
                                            ms.what = MSG_CODE;
                                            ms.arg1 = MSG_STOP_THREAD;
                                            mUIHandler.sendMessage(ms);
                                            Message ms1 = Message.obtain();
                                            ms1.what = MSG_CODE;
                                            ms1.arg1 = MSG_NOMORE_UNENTID;
                                            mUIHandler.sendMessage(ms1);
                                            showdialog();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });
            workerThread.start();
        }else{
            // A worker already exists, so only the current file is redrawn on the new surface.
            if (!StringUtil.isEmpty(mFilePath)) {
                mBitmap = BitmapFactory.decodeFile(mFilePath);
                if (mBitmap == null) {
                    return;
                }
                src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                Canvas canvas;
                // Spins until lockCanvas returns a canvas and gives up if the surface is destroyed
                // in the meantime.
                while (true) {
                    if (mSurfaceHolder == null) {
                        return;
                    }
                    canvas = mSurfaceHolder.lockCanvas();
                    if (canvas != null) {
                        break;
                    }
                }
                Paint mPaint = new Paint();

                float scale;
                // Fit-inside layout: the smaller scale ratio wins and the other axis is centred.
                // Example: canvas 1080x1920, bitmap 540x720 gives ratios 2.0 and 2.67, so scale 2,
                // drawn height 1440, top (1920-1440)/2 = 240 and dst (0,240,1080,1680).
                if ((float) canvas.getWidth() / src.width() < (float) canvas.getHeight() / src.height()) {
                    scale = (float) canvas.getWidth() / src.width();
                    dst.left = 0;
                    dst.top = (canvas.getHeight() - (int) (src.height() * scale)) / 2;
                    dst.right = dst.left + canvas.getWidth();
                    dst.bottom = dst.top + (int) (src.height() * scale);
                } else {
                    scale = (float) canvas.getHeight() / src.height();
                    dst.left = (canvas.getWidth() - (int) (src.width() * scale)) / 2;
                    dst.top = 0;
                    dst.right = dst.left + (int) (src.width() * scale);
                    dst.bottom = dst.top + canvas.getHeight();
                }
                canvas.drawBitmap(mBitmap, src, dst, mPaint);
                canvas.save();
                canvas.scale((float) dst.width() / src.width(), (float) dst.height() / src.height());
                canvas.translate(dst.left / scale, dst.top / scale);
                canvas.restore();

                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
    /**
     * Resuming clears the flag and notifies under control, which wakes the worker if it is
     * waiting. Suspending only sets the flag, which the worker reads at the start of each file.
     */
    public void setSuspend(boolean flag){
        if(!flag){
            suspend=false;
            synchronized (control){
                control.notify();
            }
        }
        suspend=flag;
    }

    public boolean isSuspend(){
        return suspend;
    }
    /**
     * Draws only the four corners of rect, each as two lines Mywith pixels long pointing inward
     * along the edges.
     */
    private void drawMyRect(Canvas canvas, Rect rect , Paint paint){
        canvas.drawLine(rect.left, rect.top,  rect.left+ Mywith, rect.top, paint);
        canvas.drawLine(rect.left, rect.top,  rect.left, rect.top+ Mywith, paint);
        canvas.drawLine(rect.right, rect.top,  rect.right-Mywith, rect.top, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top+Mywith, paint);
        canvas.drawLine(rect.left, rect.bottom,  rect.left+ Mywith, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom,  rect.left, rect.bottom-Mywith, paint);
        canvas.drawLine(rect.right, rect.bottom,  rect.right, rect.bottom-Mywith, paint);
        canvas.drawLine(rect.right, rect.bottom, rect.right-Mywith, rect.bottom, paint);
    }
    /**
     * Reads imagePath into mFilePath; returns false for a missing or empty value or on any
     * exception, such as a null bundle.
     */
    private boolean getIntentData(Bundle data) {
        try {
            mFilePath = data.getString("imagePath");
            if (mFilePath == null || mFilePath.isEmpty()) {
                return false;
            }
            Log.i(TAG,"getIntentData:" + mFilePath);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        Log.e("","surfaceCreated");
        ViewDrawThreadinit();
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.e("","surfaceChanged");
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // With the holder null, register skips its drawing and the redraw branch returns without
        // drawing.
        mSurfaceHolder = null;
        Log.e("","surfaceDestroyed");
    }

    /**
     * Runs on the worker thread for one decoded file. It shows mBitmap, registers its features,
     * then hands the person to an upload or to the overwrite dialog; every outcome ends in onback
     * or an UploadThread, and both decrement pendingCount.
     */
    private void register(int isLast, final People people) {
        // A pending stop marks this registration as last, so its completion shows the summary once
        // nothing is in flight.
        if(isStopThead){
            isLast = 1 ;
        }
        // Draws the bitmap once, retrying while lockCanvas returns null; if the surface is gone
        // the drawing is skipped and registration still runs.
        while (mSurfaceHolder != null) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas == null) continue;
            Paint mPaint = new Paint();
            float scale;
            // Same fit-inside calculation as the redraw branch in ViewDrawThreadinit.
            if ((float) canvas.getWidth() / src.width() < (float) canvas.getHeight() / src.height()) {
                scale = (float) canvas.getWidth() / src.width();
                dst.left = 0;
                dst.top = (canvas.getHeight() - (int) (src.height() * scale)) / 2;
                dst.right = dst.left + canvas.getWidth();
                dst.bottom = dst.top + (int) (src.height() * scale);
            } else {
                scale = (float) canvas.getHeight() / src.height();
                dst.left = (canvas.getWidth() - (int) (src.width() * scale)) / 2;
                dst.top = 0;
                dst.right = dst.left + (int) (src.width() * scale);
                dst.bottom = dst.top + canvas.getHeight();
            }
            canvas.drawBitmap(mBitmap, src, dst, mPaint);
            canvas.save();
            canvas.scale((float) dst.width() / src.width(), (float) dst.height() / src.height());
            canvas.translate(dst.left / scale, dst.top / scale);
            canvas.restore();
            mSurfaceHolder.unlockCanvasAndPost(canvas);
            break;
       }



        // FaceServer registers from NV21 data, so the bitmap is converted at its own width and
        // height, and the same size is passed to register.
        byte[] nv21Data = ImageUtils.bitmapToNv21(mBitmap, mBitmap.getWidth(), mBitmap.getHeight()); // 图片转yuv
        // 选定注册图片的path
        people.setImgPath(IMApplication.getInstance().Path+File.separator+people.getImgname()+".jpg");
        // Features are stored under imgname, which also names the image and .data files that
        // deleteFile removes when the upload fails.
        boolean isRegistered = FaceServer.getInstance().register(BatchRegisterActivity.this,nv21Data,mBitmap.getWidth(),mBitmap.getHeight(),people.getImgname(),true);

        if (!isRegistered) {  // 检测注册特征
            // A failed registration ends here for this person: a toast on the UI thread, then
            // onback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.err_msg_connot_FEATURE));
                }
            });
            onback(isLast);
        } else {
            // querybyuserid returning true means a row for this userid already exists. A new
            // person goes to UIHandler, which starts UploadThread with ishave false, the People in
            // obj and isLast in arg2.
            if (!MyDataDao.getInstance(this).querybyuserid(people.getUserid())) {
                Message ms = Message.obtain();
                ms.what = MSG_CODE;
                ms.arg1 = MSG_STOP_UPLOADTHREAD;
                ms.arg2 = isLast ;
                ms.obj = people ;
                mUIHandler.sendMessage(ms); // 发送结果
            }else{
                // The worker is suspended before the dialog is posted, so at its next file it
                // blocks on control until a button resumes it.
                setSuspend(true);
                final  int last=isLast ;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                dialog = new AlertDialog.Builder(BatchRegisterActivity.this)
                                        .setTitle(getResources().getString(R.string.dialog_name_edit))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.main_activity_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();
                                                        // OK resumes the worker and uploads with ishave
                                                        // true, so a successful upload updates the row and
                                                        // counts an overwrite.
                                                        setSuspend(false);

                                                        people.setImgPath(IMApplication.getInstance().Path+File.separator+people.getImgname()+".jpg");
                                                        new UploadThread(true,people,last).start(); // 上传图片
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Skipping an existing person still ends that
                                                        // registration and decrements pendingCount.
                                                        onback(last);
                                                        setSuspend(false);
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy","onDestroy");
        // A worker still running keeps mBitmap; the collector frees it once the worker is done.
        if(mBitmap!=null && (workerThread == null || !workerThread.isAlive())){
            mBitmap.recycle();
            mBitmap=null;
        }
        // Resuming wakes a worker that is blocked on control before its reference is dropped.
        setSuspend(false);
        // Clears the saved batch path so a later session does not redraw it.
        SharedPreferenceUtil.saveStringValue(this, SharedPreferenceUtil.KEY_BATCH_NUMBER, "", "LoginActivity");
        if(workerThread != null){
            workerThread.interrupt();
            workerThread =null;
        }
        if(oldlist!=null){
            oldlist.clear();
        }
        if(mSurfaceHolder!=null){
            mSurfaceHolder=null;
        }
        System.gc();
        FaceServer.getInstance().unInit();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the stop request and restores the path saved in onPause. When the surface is
        // created again and the worker object still exists, ViewDrawThreadinit redraws that file
        // instead of starting a new worker.
        isStopThead = false ;
        mFilePath = SharedPreferenceUtil.getStringValue(this,SharedPreferenceUtil.KEY_BATCH_NUMBER,"LoginActivity");
        Log.e("","mFilePath=="+mFilePath);
    }

    @Override
    protected void onPause() {
        Log.e("onPause","onPause");
        // The stop takes effect when the worker reaches its next new registration; the current
        // path is saved for onRestart.
        isStopThead = true ;
        SharedPreferenceUtil.saveStringValue(this, SharedPreferenceUtil.KEY_BATCH_NUMBER, mFilePath, "LoginActivity");
        super.onPause();
    }

    /**
     * Ends an in-flight registration that failed or whose overwrite was declined. The summary
     * appears when nothing remains in flight and either a stop was asked or this was the last
     * file.
     */
    private void onback(int isLast){
        pendingCount.decrementAndGet();
        Log.e("","index//"+pendingCount);
        if(isStopThead && pendingCount.get() < 1|| isLast == 1 && pendingCount.get() < 1){
            showdialog();
        }

    }
    /**
     * Builds the summary on the UI thread, whichever thread calls it.
     */
    public void showdialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success count is the rows added since onCreate plus the rows overwritten in this
                // session. Overwrites do not change the row count, so overwriteCount adds them
                // back. Example: 10 rows at start, 13 now and 2 updates gives 5.
                int successCount = MyDataDao.getInstance(BatchRegisterActivity.this).queryAll().size() - oldlist.size() + overwriteCount ;
                Log.e("","allnumber/="+overwriteCount);
                Log.e("","oldlist/="+oldlist.size());
                Log.e("","newlist/="+MyDataDao.getInstance(BatchRegisterActivity.this).queryAll().size());
                // Only one summary exists at a time; the field is cleared when a button dismisses
                // it.
                if (IMApplication.getInstance().isValidContext(BatchRegisterActivity.this)
                        && ConfirmDialog ==null){
                    // The folder's file count is the total, so skipped files count as failures.
                    // Example: 8 files and 5 successes show 3 failures with retry and exit
                    // buttons; equal counts show the success message instead.
                    if(file.listFiles().length == successCount){
                        ConfirmDialog = new ConfirmDialog(
                                BatchRegisterActivity.this,"批量学习成功！"+"已学习"+file.listFiles().length+"人"
                                , "", "", "", "完成");
                    }else{
                        ConfirmDialog = new ConfirmDialog(
                                BatchRegisterActivity.this,"批量学习总数"+file.listFiles().length+"人"
                                , "学习人脸成功"+successCount+"人", "学习人脸失败"+(file.listFiles().length-successCount)+"人", "重试", "退出");
                    }
                    ConfirmDialog.setTitle("提示");
                    ConfirmDialog.setCancelable(false);
                    ConfirmDialog.setClicklistener(
                            new ConfirmDialog.ClickListenerInterface(){
                                // Retry: when offline, the summary is shown again with a toast.
                                // Otherwise a fresh worker is started with ishaveStudy set, so
                                // userids in addList are skipped. oldlist and overwriteCount are
                                // kept, so successCount stays cumulative for the activity.
                                public void doConfirm(){ // 确定
                                    if (IMApplication.getInstance().isValidContext(BatchRegisterActivity.this)
                                            && ConfirmDialog != null  && ConfirmDialog.isShowing()) {
                                        ConfirmDialog.dismiss();
                                        ConfirmDialog = null ;
                                        if(!inspectNet()){
                                            showdialog();
                                            showToast(getString(R.string.upgrade_No_network));
                                            return ;
                                        }
                                        ishaveStudy = true ;
                                        isStopThead = false ;
                                        workerThread = null ;
                                        ViewDrawThreadinit();
                                    }
                                }
                                // Exit finishes with RESULT_OK whatever the success count was.
                                public void doCancel(){ // 退出
                                    if (IMApplication.getInstance().isValidContext(BatchRegisterActivity.this)
                                            && ConfirmDialog != null  && ConfirmDialog.isShowing()) {
                                        ConfirmDialog.dismiss();
                                        ConfirmDialog = null ;
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                    if (IMApplication.getInstance().isValidContext(BatchRegisterActivity.this)
                            && ConfirmDialog != null){
                        ConfirmDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Uploads one person and decrements pendingCount when done. ishave selects update or insert on
     * success and decides what deletePeople removes on failure; mIsLast of 1 makes the end of this
     * upload show the summary.
     */
    public class UploadThread extends Thread{ // 上传图片
        private People mPeople;
        private boolean ishave ;
        private int mIsLast ;
        private UploadThread(boolean ishave,People people,int isLast) {
            this.ishave = ishave ;
            this.mPeople = people;
            this.mIsLast = isLast;
        }

        @Override
        public void run() {
            super.run();
            // An empty image path skips the upload entirely, and pendingCount is left unchanged.
            if(!"".equals(mPeople.getImgPath())) {
                try {
                    // The callback removes the person's local data. When the device is also
                    // offline, it toasts, decrements pendingCount and finishes with
                    // RESULT_CANCELED if this was the last file or nothing remains in flight.
                    String student_resultxml = HttpRequesters.getInstance().PostStudy(mPeople.getUserid(), mPeople.getName(), mPeople.getPhone(), "0", mPeople.getImgPath(), new HttpUtils.TimeOutCallBack() {
                        @Override
                        public void callBack() {
                            deletePeople(mPeople, ishave);
                            Log.e("","mPeoplemPeoplemPeople"+pendingCount);
                            if (!inspectNet()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.upgrade_No_network));
                                    }
                                });
                                pendingCount.decrementAndGet();
                                if (mIsLast == 1 || pendingCount.get() < 1 ) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                                return;
                            }
                        }
                    });
                    // An empty response removes the local data, toasts and ends this registration,
                    // showing the summary if it was last or none remain.
                    if (StringUtil.isEmpty(student_resultxml)) {  // 上传失败【失败已有提示】
                        deletePeople(mPeople, ishave);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.err_http_error));
                            }
                        });
                        pendingCount.decrementAndGet();
                        if (mIsLast == 1 || pendingCount.get() < 1){
                             showdialog();
                         }
                        return;
                    }
                    // Success means the response contains the literal <status>OK</status>. The
                    // .zip beside the image is then removed, e.g. .../1001_E7.zip for
                    // .../1001_E7.jpg.
                    if (student_resultxml.contains("<status>OK</status>")) {
                        String mNewFiePath = mPeople.getImgPath().substring(0, mPeople.getImgPath().lastIndexOf(".")) + ".zip";
                        File mZipFile = new File(mNewFiePath);
                        if (mZipFile.exists()) {
                            mZipFile.delete();
                        }
                        if (ishave) {
                            // Overwrites are counted in overwriteCount because they leave the row
                            // count unchanged.
                            MyDataDao.getInstance(BatchRegisterActivity.this).update(mPeople.getImgname(), mPeople.getUserid(),  "", "", mPeople.getName(), "", mPeople.getSortKeyChar());

                            overwriteCount = overwriteCount + 1;
                        }else{
                            MyDataDao.getInstance(BatchRegisterActivity.this).insert(mPeople);
                        }
                        // Recording the userid lets a retry skip it through queryUserid.
                        addList.add(mPeople.getUserid());
                    } else { // 删除图片
                        // A response without OK status removes the local data and then falls
                        // through to the shared decrement below.
                        deletePeople(mPeople, ishave);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.study_un));
                            }
                        });
                    }
                    // Shared end for the OK and rejected paths.
                    pendingCount.decrementAndGet();
                    if (mIsLast == 1 || pendingCount.get() < 1){
                        showdialog();
                        return;
                    }

                } catch (Exception ex) {
                    // Any exception while uploading or storing removes the local data and ends
                    // this registration the same way.
                    deletePeople(mPeople, ishave);
                    pendingCount.decrementAndGet();
                    if (mIsLast == 1 || pendingCount.get() < 1){
                        showdialog();
                    }

                }
            }
        }
    }


    /**
     * Undoes a failed registration. For a new person the row keyed by imgname and the image and
     * .data files are removed; for an existing person the row stays and the files are removed only
     * while online. The sibling .zip is removed in both cases.
     */
    public void deletePeople(People people,boolean ishave){ // 删除学习图片
        if (!ishave) {
            MyDataDao.getInstance(this).delete(people.getImgname());
            deleteFile(people);
        }
        if((inspectNet()) && ishave || !ishave){
            deleteFile(people);
        }
        String mNewFiePath = people.getImgPath().substring(0, people.getImgPath().lastIndexOf(".")) + ".zip";
        File mZipFile = new File(mNewFiePath);
        if (mZipFile.exists()) {
            mZipFile.delete();
        }
    }

    /**
     * Removes the image at imgPath and the file with the same base name and a .data extension,
     * e.g. 1001_E7.jpg and 1001_E7.data.
     */
    public void deleteFile(People people){
        File file1 = new File(people.getImgPath());
        if(file1.exists()){
            file1.delete();
        }
        File file2 = new File(people.getImgPath().substring(0,people.getImgPath().lastIndexOf("."))+".data");
        if(file2.exists()){
            file2.delete();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode,event);
        if(keyCode==KeyEvent.KEYCODE_BACK&&!isExit){
            isExit=true;
            Toast.makeText(this, "上传中...", Toast.LENGTH_SHORT).show();
            isStopThead = true ;
            mHandler.sendEmptyMessageDelayed(0, 3000);
            return false;
        }else {
            return super.onKeyDown(keyCode,event);
        }

    }
    class Holder {
        TextView tv;
        ExtImageView siv;
    }

    /**
     * Linear search of addList; returns true when this userid was uploaded successfully earlier in
     * this activity.
     */
    private boolean queryUserid(String userid){
        boolean ishave = false;
        for(int i = 0 ; i < addList.size(); i++){
            String addedUserid=addList.get(i);
            if(addedUserid.equals(userid)){
                ishave = true ;
                break;
            }
        }
        return ishave ;
    }

    /**
     * Created in onCreate, so it is bound to the main thread's looper; the worker and register
     * post to it.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CODE) {

                // After the toast, the main thread sleeps 1.5 s before the activity finishes with
                // RESULT_CANCELED.
                if (msg.arg1 == MSG_NOMORE_IMG) {
                    Toast.makeText(BatchRegisterActivity.this, BatchRegisterActivity.this.getResources().getString(R.string.nofindphoto),
                            Toast.LENGTH_SHORT).show();

                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setResult(RESULT_CANCELED);
                    finish();

                } else if (msg.arg1 == MSG_STOP_UPLOADTHREAD) {
                    // Starts the upload for a new person, with the People in obj and isLast in
                    // arg2.
                    new UploadThread(false,(People) msg.obj,msg.arg2).start();
                } else if(msg.arg1 == MSG_NOMORE_UNENTID){
                    Toast.makeText(BatchRegisterActivity.this, BatchRegisterActivity.this.getResources().getString(R.string.nofindyuangong),
                            Toast.LENGTH_SHORT).show();
                } else if(msg.arg1 == MSG_STOP_THREAD && workerThread != null){
                    // Interrupts the worker thread if a reference to it is still held.
                    workerThread.interrupt();
                }
            }
        }
    }

    @Override
    public void onNetChange(int netMobile) {//网络类型
        // Refreshes the banner and the stop flag from super.netMobile.
        super.onNetChange(netMobile);
        shownetMobile() ;
    }
    /**
     * Coming back online hides the banner but leaves isStopThead set; only onRestart or a retry
     * clears it.
     */
    private void shownetMobile() {
        // Being offline also asks the worker to stop.
        if (super.netMobile == NetUtil.NETWORK_NONE) {
            isStopThead = true ;
            ll_offline_msg.setVisibility(View.VISIBLE);
        } else {
            ll_offline_msg.setVisibility(View.GONE);
        }
    }
}
