/*
 * Records a video clip from the front or back camera to a path given in the launching intent, then
 * returns RESULT_OK and closes. The camera is opened and previewed once the surface exists, and
 * the record button's listener is set up at the same moment. A tap starts MediaRecorder on the
 * unlocked camera. A second tap, the time limit or the surface going away ends it through
 * finishRecord. While recording, a Timer ticks once a second and a Handler writes the elapsed time
 * to the label on the main thread, and camera and recorder are released when the surface is
 * destroyed.
 */
package com.ixlaren.txzlapp.function.clientvisit.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaren.txzlapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements SurfaceHolder.Callback {
    private ImageView videoCtrlBtn;
    private TextView videoTime;
    private boolean isVideoing = false;
    private SurfaceView surfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera myCamera;
    private String path;
    private MediaRecorder mRecorder;
    /**
     * Elapsed recording time in milliseconds, set to 0 when a recording starts and raised by 1000
     * on each timer tick.
     */
    private long recordtime;
    private Timer mTimer;
    private SimpleDateFormat df;
    public static final String PATH = "path"; // 视频路径
    public static final String TIME_LIMIT = "time_limit"; // 时间限制
    public static final String DIRECTION = "direction"; // 视频方向
    private int limitTime; // 视频时长限制
    private int direction; // 视频朝向


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; a tap then configures the recorder but never prepares or starts it.
        path = getIntent().getStringExtra(PATH);
        // Seconds; defaults to 0 when absent, and setMaxDuration treats 0 as no limit.
        limitTime = getIntent().getIntExtra(TIME_LIMIT, 0);
        // This value is matched against the CameraInfo facing constants and is also passed as the
        // camera id to CamcorderProfile.hasProfile and CamcorderProfile.get.
        direction = getIntent().getIntExtra(DIRECTION, 0);
        // Turns the elapsed milliseconds in recordtime into the minutes-and-seconds text of the
        // label.
        df = new SimpleDateFormat("mm:ss", Locale.CHINA);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // requestWindowFeature must be called before setContentView, so the window setup keeps
        // this order; FLAG_SECURE keeps the screen out of screenshots.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.oa_authentication_video_record);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置背景透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        ImageView backView = (ImageView) findViewById(R.id.img_action_left);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        surfaceView = (SurfaceView) this.findViewById(R.id.capture_surfaceview);
        videoCtrlBtn = (ImageView) this.findViewById(R.id.video_control_btn);
        videoTime = (TextView) this.findViewById(R.id.video_time);
        // Only the callback is registered here. The holder field is assigned in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * 初始化控件
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera can only show a preview on a surface that exists, so it is opened here and
        // not in onCreate.
        mSurfaceHolder = holder;
        initCamera();
        // The button gets its listener only now, so taps made before the surface exists do
        // nothing.
        videoCtrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始录像
                if (!isVideoing) {
                    videoTime.setText("00:00");
                    recordtime = 0;
                    if (mRecorder == null) {
                        mRecorder = new MediaRecorder();
                    }
                    try {
                        // The camera must be unlocked before setCamera so that MediaRecorder can
                        // take it over.
                        myCamera.unlock();

                        mRecorder.setCamera(myCamera);
                        // Audio and video sources are set before setProfile, which relies on them
                        // being in place.
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                        // Takes the first profile the camera has among QVGA, CIF and 480P, in that
                        // order, else QUALITY_HIGH; e.g. a camera without QVGA but with CIF
                        // records at CIF.
                        if (CamcorderProfile.hasProfile(direction, CamcorderProfile.QUALITY_QVGA)) {
                            mRecorder.setProfile(CamcorderProfile.get(direction, CamcorderProfile.QUALITY_QVGA));
                        } else if (CamcorderProfile.hasProfile(direction, CamcorderProfile.QUALITY_CIF)) {
                            mRecorder.setProfile(CamcorderProfile.get(direction, CamcorderProfile.QUALITY_CIF));
                        } else if (CamcorderProfile.hasProfile(direction, CamcorderProfile.QUALITY_480P)) {
                            mRecorder.setProfile(CamcorderProfile.get(direction, CamcorderProfile.QUALITY_480P));
                        } else {
                            mRecorder.setProfile(CamcorderProfile.get(direction, CamcorderProfile.QUALITY_HIGH));
                        }

                        // 前置摄像头时
                        if (direction == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // Tags the file to play back rotated 270 degrees for the front camera
                            // and 90 for any other direction, in line with the portrait preview
                            // set in initCamera.
                            mRecorder.setOrientationHint(270);
                        } else {
                            mRecorder.setOrientationHint(90);
                        }
                        // 设置视频录制的最长时间
                        mRecorder.setMaxDuration(limitTime * 1000);
                        // The limit is limitTime * 1000 ms, e.g. 15 gives 15000 ms; reaching it
                        // calls finishRecord, which also closes the screen.
                        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                            @Override
                            public void onInfo(MediaRecorder mr, int what, int extra) {
                                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                    // 自动停止录像
                                    finishRecord();
                                }
                            }
                        });
                        // The preview surface is handed to the recorder so the picture keeps
                        // showing while recording.
                        mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                        // Without a path isVideoing stays false, so the next tap runs the whole
                        // setup again.
                        if (path != null) {
                            mRecorder.setOutputFile(path);

                            mRecorder.prepare();
                            // 开始录制
                            mRecorder.start();
                            isVideoing = true;
                            // The first tick comes one second after start, then one every second.
                            mTimer = new Timer();
                            mTimer.schedule(task, 1000, 1000);
                            videoCtrlBtn.setImageResource(R.mipmap.video_pause_btn);
                        }

                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        // The recorder goes back to idle, so a later tap configures it afresh.
                        mRecorder.reset();
                        Toast.makeText(VideoActivity.this, "录像失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 停止录像
                    finishRecord();
                }
            }
        });
    }

    /**
     * Built on the main thread, so the label update runs there; TimerTask.run runs on the Timer's
     * own thread, which must not touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            videoTime.setText(df.format(new Date(recordtime)));
        }
    };
    /**
     * Counts only while isVideoing is true; e.g. after three ticks recordtime is 3000 and the
     * label shows three seconds.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isVideoing) {
                recordtime += 1000;
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * isVideoing is cleared first so the timer task stops counting; the recorder is stopped and
     * reset before the screen closes with RESULT_OK. If stop throws, the remaining steps are
     * skipped and the screen stays open.
     */
    private void finishRecord() {
        try {
            isVideoing = false;
            mRecorder.stop();
            mRecorder.reset();
            videoCtrlBtn.setImageResource(R.mipmap.video_start_btn);
            task.cancel();
            mTimer.cancel();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the holder is stored; the preview is not restarted for the new size or format.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A recording still running, e.g. when the app goes to the background, is finished and
        // returned first, while the recorder still exists.
        if (isVideoing) {
            finishRecord();
        }
        // Released after finishRecord so a running recorder is stopped first; the fields are
        // nulled so a new surface opens a fresh camera and the next tap creates a new recorder.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (myCamera != null) {
            myCamera.release();
            myCamera = null;
        }
    }

    /**
     * 初始化相机，并设置相机的参数和初始化图像
     */
    private void initCamera() {
        try {
            // A camera is opened only while none is held, so a surface created again after release
            // reopens it.
            if (myCamera == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    // A direction equal to CAMERA_FACING_BACK selects the back camera; any other
                    // value selects the front one.
                    int facing = direction == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                    if (info.facing == facing) { // 设置所选摄像头
                        myCamera = Camera.open(i);
                    }
                }
            }
            if (myCamera != null) {
                Camera.Parameters params = myCamera.getParameters();
                List<Camera.Size> previewSizeList = params.getSupportedPreviewSizes();
                // With a single supported size the camera's default preview size is kept.
                if (previewSizeList.size() > 1) {
                    int maxWidth = 0;
                    int maxHeight = 0;
                    Iterator<Camera.Size> itor = previewSizeList.iterator();
                    while (itor.hasNext()) {
                        Camera.Size cur = itor.next();
                        // A size wins only when both sides are at least the current best, so the
                        // result depends on list order; e.g. 640x480, 1280x720, 800x600 gives
                        // 1280x720, since 800 is less than 1280.
                        if (cur.width >= maxWidth && cur.height >= maxHeight) {
                            maxWidth = cur.width;
                            maxHeight = cur.height;
                        }
                    }
                    params.setPreviewSize(maxWidth, maxHeight); // 选择所支持的最大尺寸的预览
                }
                myCamera.setParameters(params);

                // The rotation is the same for both cameras.
                myCamera.setDisplayOrientation(90); // 摄像头预览旋转90
                myCamera.setPreviewDisplay(mSurfaceHolder);
                myCamera.startPreview(); // 开始预览
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure myCamera may stay null, and a later record tap then fails inside its try
            // block and shows the recording error.
            Toast.makeText(VideoActivity.this, "初始化相机错误", Toast.LENGTH_SHORT).show();
        }
    }
}
