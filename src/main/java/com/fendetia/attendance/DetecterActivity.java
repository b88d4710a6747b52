/*
 * Runs face attendance from a camera preview. Each NV21 frame goes to the CameraListener, which
 * detects the largest face and, when it is not the face already being tracked, queues the frame on
 * a single-thread executor for feature extraction. The FaceListener compares that feature with
 * FaceServer's loaded library and looks the best match up in the local database. A known person's
 * name is shown and spoken, a capture is saved and an attendance record is posted; otherwise a
 * stranger capture is saved. The volatile mTrackStatus hands work between the camera thread and
 * the worker, and frames are dropped while it is SEARCHING.
 */
package com.fendetia.attendance;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.baidutts.SystemTTS;
import com.fenvatia.baidutts.TTS;
import com.fenvatia.baidutts.TTSManager;
import com.fenvatia.baidutts.TTSSpeakListener;
import com.fenvatia.gate.httptools.HttpRequesters;
import com.fenvatia.gate.httptools.HttpUtils;
import com.fenvatia.im.model.Enterprise.EnterpriseController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 人脸考勤：打开摄像头，逐帧检测人脸，与已注册的人脸比对，识别出的人员播报姓名、保存抓拍并上传考勤记录，
 * 未识别的保存为陌生人抓拍
 */
public class DetecterActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private final String TAG = this.getClass().toString();
    /**
     * 比对相似度达到此值即认为是同一个人
     */
    private static final float SIMILAR_THRESHOLD = 0.8f;
    /**
     * 人脸框重合达到各自面积的此比例即认为是同一张脸
     */
    private static final float SAME_FACE_RATIO = 0.5f;
    /**
     * 同一张脸在此时间内(毫秒)再次出现不再处理
     */
    private static final long SAME_FACE_INTERVAL = 3000;
    /**
     * TTSManager 只保留第一次传入的 TTS，每次进入本页面重新初始化这一个实例
     */
    private static final TTS tts = new SystemTTS();

    private int mCameraId;
    private Camera mCamera;
    /**
     * Preview frame size set in onCameraOpened; detection, extraction and capture cropping all
     * assume frames of exactly this size.
     */
    private int mWidth, mHeight;
    private TextView mTvName;
    private FaceEngine faceEngine;
    /**
     * 特征提取与比对在子线程中逐个进行
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 当前跟踪的人脸：位置、最近一次出现的时间、处理状态
     */
    private Rect mTrackRect;
    private long mTrackTime;
    /**
     * Starts as FAILED so the first face is processed. onPreview tests only for SEARCHING, so
     * FAILED and SUCCEED behave the same there and just record how the last face ended.
     */
    private volatile int mTrackStatus = RequestFeatureStatus.FAILED;
    /**
     * 正在比对的那一帧及其人脸框
     */
    private byte[] mFaceNV21;
    /**
     * Written on the camera thread just before the task is queued and read on the worker; no newer
     * frame replaces them while the status is SEARCHING.
     */
    private Rect mFaceRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detecter);
        // Camera index from the "Camera" extra, 0 when absent, passed straight to Camera.open.
        mCameraId = getIntent().getIntExtra("Camera", 0);
        mTvName = (TextView) findViewById(R.id.detecter_name);
        findViewById(R.id.detecter_back).setOnClickListener(this);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.detecter_preview);
        surfaceView.getHolder().addCallback(this);

        faceEngine = new FaceEngine();
        // Video mode, face scale 16, at most 1 face, detection and recognition only. A failed init
        // only shows a toast with the error code, and the screen stays open.
        int code = faceEngine.init(this, FaceEngine.ASF_DETECT_MODE_VIDEO, FaceEngine.ASF_OP_0_HIGHER_EXT,
                16, 1, FaceEngine.ASF_FACE_DETECT | FaceEngine.ASF_FACE_RECOGNITION);
        if (code != ErrorInfo.MOK) {
            showToast(getString(R.string.err_msg_init_FEATURE) + code);
        }
        tts.initTTS(this, new TTSSpeakListener() {
            @Override
            public void onSpeakFinish(String utteranceId) {
                Log.d(TAG, "onSpeakFinish: " + utteranceId);
            }

            @Override
            public void onSpeakError(String error) {
                Log.e(TAG, "onSpeakError: " + error);
            }
        });
        // 读入已注册的人脸；有人的人脸数据读不出时返回主页面，由主页面提示修复
        FaceServer.getInstance().init(this);
        String brokenFace = FaceServer.getInstance().getBrokenFace();
        // A non-null name means some .data file could not be read. The name goes back to the
        // caller as the "name" extra with RESULT_OK and the screen closes.
        if (brokenFace != null) {
            Intent intent = new Intent();
            intent.putExtra("name", brokenFace);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detecter_back) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            // getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            int displayOrientation;
            // Front cameras are mirrored, so the sum is taken and then inverted. For example,
            // sensor orientation 270 at rotation 0 gives (360 - 270) % 360 = 90. A back camera at
            // 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            // NV21 matches the CP_PAF_NV21 format given to detectFaces and extractFaceFeature.
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    cameraListener.onPreview(data, camera);
                }
            });
            mCamera.startPreview();
            // onCameraOpened receives the sensor orientation as its second argument and the
            // computed display orientation as its third.
            cameraListener.onCameraOpened(mCamera, info.orientation, displayOrientation,
                    info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e) {
            // Any failure, including Camera.open on a busy or missing camera, ends in
            // onCameraError, which closes the screen.
            cameraListener.onCameraError(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // Clearing the callback first stops frames from reaching onPreview while the camera is
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field keeps a second surfaceDestroyed from releasing the camera again.
            mCamera = null;
            cameraListener.onCameraClosed();
        }
    }

    private CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraConfigurationChanged(int layoutDisplayOrientation, int displayOrientation) {
            Log.i(TAG, "onCameraConfigurationChanged: " + displayOrientation);
        }

        @Override
        public void onCameraOpened(Camera camera, int displayOrientation, int layoutDisplayOrientation, boolean needsYFlip) {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            mWidth = previewSize.width;
            mHeight = previewSize.height;
            // Logs the third argument, which surfaceCreated fills with its computed display
            // orientation.
            Log.i(TAG, "onCameraOpened: " + mWidth + "x" + mHeight + " " + layoutDisplayOrientation);
        }

        /**
         * 检测人脸，只保留最大的一张；上一次处理的人脸一直在原处则不再处理，否则提取特征去比对；没有人脸的一帧结束跟踪
         */
        @Override
        public void onPreview(byte[] nv21, Camera camera) {
            // Drops frames while a face is being extracted, compared and uploaded, so the worker
            // never has more than one frame queued.
            if (mTrackStatus == RequestFeatureStatus.SEARCHING) {
                return;
            }
            List<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
            int code = faceEngine.detectFaces(nv21, mWidth, mHeight, FaceEngine.CP_PAF_NV21, faceInfoList);
            // A failed detection or an empty frame forgets the tracked face, so the next face to
            // appear is processed even if it is the same person.
            if (code != ErrorInfo.MOK || faceInfoList.isEmpty()) {
                mTrackRect = null;
                return;
            }
            // Index 0 is the face that keepMaxFace leaves in the list.
            TrackUtil.keepMaxFace(faceInfoList);
            final FaceInfo faceInfo = faceInfoList.get(0);
            long now = SystemClock.elapsedRealtime();
            // A face counts as the same when a rectangle was tracked less than 3000 ms ago and the
            // new box overlaps it by SAME_FACE_RATIO. mTrackTime is refreshed on each frame that
            // reaches this point, so a person standing still is handled once. Frames dropped while
            // SEARCHING do not refresh it, so if handling a face takes 3000 ms or more, the same
            // face is handled again.
            boolean sameFace = mTrackRect != null && now - mTrackTime < SAME_FACE_INTERVAL
                    && TrackUtil.isSameFace(SAME_FACE_RATIO, mTrackRect, faceInfo.getRect());
            // Updated before the sameFace return, so tracking follows a moving face frame by
            // frame.
            mTrackRect = new Rect(faceInfo.getRect());
            mTrackTime = now;
            if (sameFace) {
                return;
            }
            // Set before queueing, so frames that arrive while the task waits in the queue are
            // already dropped.
            mTrackStatus = RequestFeatureStatus.SEARCHING;
            mFaceNV21 = nv21;
            mFaceRect = mTrackRect;
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    FaceFeature faceFeature = new FaceFeature();
                    // Pairs the faceInfo detected in this frame with the stored copy of the same
                    // frame, so the rectangle and the image match.
                    int code = faceEngine.extractFaceFeature(mFaceNV21, mWidth, mHeight, FaceEngine.CP_PAF_NV21, faceInfo, faceFeature);
                    if (code == ErrorInfo.MOK) {
                        // No image or liveness value is passed, and the listener uses only the
                        // feature.
                        faceListener.onFaceFeatureInfoGet(null, faceFeature, null);
                    } else {
                        faceListener.onFail(new Exception("extractFaceFeature failed, code is " + code));
                    }
                }
            });
        }

        @Override
        public void onCameraError(Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.camera_open_error));
            finish();
        }

        @Override
        public void onCameraClosed() {
            Log.i(TAG, "onCameraClosed");
        }
    };

    /**
     * 在子线程中收到特征：与人脸库比对，达到阈值为已注册人员，否则为陌生人
     */
    private FaceListener faceListener = new FaceListener() {
        @Override
        public void onFaceFeatureInfoGet(@Nullable byte[] bgr24, FaceFeature faceFeature, Integer liveness) {
            String time = String.valueOf(System.currentTimeMillis());
            // 抓拍取人脸框向外扩半张脸的范围，在人脸记录中命名时还要从中检测出人脸
            Rect rect = new Rect(mFaceRect);
            // A negative inset grows the box by half its width and height on each side. A 100x120
            // face at (200,150)-(300,270) becomes (150,90)-(350,330), which is 200x240. intersect
            // then clips it to the mWidth x mHeight frame.
            rect.inset(-rect.width() / 2, -rect.height() / 2);
            rect.intersect(0, 0, mWidth, mHeight);
            AFT_FSDKFace face = new AFT_FSDKFace(rect, 0);
            // Returns the best match even below the threshold. It returns null when the library is
            // not loaded or has no readable features.
            CompareResult compareResult = FaceServer.getInstance().getTopOfFaceLib(faceFeature);
            People people = null;
            // The 0.8 threshold is inclusive. A match with no database row also ends as a
            // stranger.
            if (compareResult != null && compareResult.getSimilar() >= SIMILAR_THRESHOLD) {
                people = MyDataDao.getInstance(DetecterActivity.this).queryByname2(compareResult.getUserName());
            }
            if (people == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvName.setText(getString(R.string.moshengren));
                    }
                });
                // Stranger captures are named "@" plus the millisecond time, unlike the
                // userid_name_time names used for known people.
                EnterpriseController.getInstance().getDecodeYuvImage(mFaceNV21, mWidth, mHeight, "@" + time, face);
                // The status changes only after the capture is saved, so frames stay dropped until
                // this face is finished. The tracked rectangle still blocks the same face for 3000
                // ms.
                mTrackStatus = RequestFeatureStatus.FAILED;
                return;
            }
            final String name = people.getName();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvName.setText(name);
                    // Speech is started on the UI thread through the one static TTS instance.
                    TTSManager.getInstance(tts).startSpeaking(name);
                }
            });
            // Uses the same time string as the stranger case. The upload below points at this file
            // name under Path/peopleface.
            String fileName = people.getUserid() + "_" + name + "_" + time;
            EnterpriseController.getInstance().getDecodeYuvImage(mFaceNV21, mWidth, mHeight, fileName, face);
            // Runs synchronously on the worker thread, so the status stays SEARCHING and preview
            // frames are dropped until the post returns.
            String result = HttpRequesters.getInstance().PostAttendance(people.getUserid(), name,
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                    IMApplication.getInstance().Path + "/peopleface/" + fileName + ".jpg",
                    new HttpUtils.TimeOutCallBack() {
                        @Override
                        public void callBack() {
                        }
                    });
            Log.d(TAG, "PostAttendance: " + result);
            mTrackStatus = RequestFeatureStatus.SUCCEED;
        }

        @Override
        public void onFail(Exception e) {
            Log.e(TAG, "onFail: " + e.getMessage());
            // Releases the camera thread so the next new face can be processed.
            mTrackStatus = RequestFeatureStatus.FAILED;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 等正在比对的一帧处理完再释放引擎
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                faceEngine.unInit();
            }
        });
        // shutdown still runs the queued unInit task, which waits on the single worker thread
        // behind any extraction in progress.
        executorService.shutdown();
        // Drops the loaded library, so later getTopOfFaceLib calls return null.
        FaceServer.getInstance().unInit();
        TTSManager.getInstance(tts).destroy();
    }
}
