/*
 * Runs a floating overlay window for a video call: it shows the local camera and the remote video,
 * can be dragged, snaps to the left or right edge on release, and reports taps to a remote
 * listener. onCreate builds the window and wires the touch and video listeners; a bound client
 * then supplies call parameters through onVideoEvent, which binds the video client, and its
 * onConnected callback starts capture and streaming. The window position is stored in
 * RealTimeVoiceMgr, so a later instance reopens where the last one was left.
 */
package com.selnotec.main.objmgr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.zallarix.video.VideoClientManager;
import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.aidl.FloatListener;
import com.selnotec.main.aidl.VideoFloatListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

public class VideoFloatService extends Service {

    /**
     * Set by the bound client through setFloatListener; until then taps on the window do nothing.
     */
    private FloatListener remoteCallback;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(onBind) : ");
        // A new binder object is returned on every bind, but each one writes to this service's
        // shared fields.
        return new VideoFloatListener.Stub(){
            @Override
            public void setFloatListener(FloatListener listener) throws RemoteException {
                remoteCallback = listener;
            }

            @Override
            public void onVideoEvent(int sendId, int targetId, String ipAdrees, int ipPort) throws RemoteException {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(setConfigParams) : targetId = " + targetId + " videoIp=" + ipAdrees + " videoPort=" + ipPort);
                // videoConfig must be filled before bind, because onConnected later passes it to
                // configure.
                videoConfig.targetId = targetId;
                videoConfig.userId = sendId;
                videoConfig.address = ipAdrees;
                int bindResult = videoClient.bind(CoService.getInstance().getApplicationContext());
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(setConfigParams) : bindResult = " + bindResult);
            }

            @Override
            public void onVideoClosed() throws RemoteException {
                AppLogger.logFatal("debugTest","YGD VideoFloatService(unBindVideoService) : unBindVideoService");
            }
        };
    }

    @Override
    public void onCreate() {
        AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(onCreate) : ");
        // The config and voice manager are set first because initFloatView reads the stored layout
        // from voiceManager, and setupListeners runs after initFloatView because it needs
        // floatView and videoClient from it.
        videoConfig = new VideoClientManager.ClientConfig();
        voiceManager = CoService.getInstance().getRealTimeVoiceMgr();
        initFloatView();
        setupListeners();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.logFatal("debugTest","YGD VideoFloatService(onDestroy) : ");
        super.onDestroy();
        // Takes the overlay off screen, then releases and unbinds the video client and clears the
        // reference.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        if (videoClient != null) {
            videoClient.release();
            videoClient.unbind();
            videoClient = null;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(unbindService) : ");
        super.unbindService(conn);
    }

    private void setupListeners() {
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // touchStart is the finger's offset inside the view; the raw values are
                        // screen coordinates with statusBarHeight subtracted from Y.
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY() - statusBarHeight;
                        currentRawX = event.getRawX();
                        currentRawY = event.getRawY() - statusBarHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentRawX = event.getRawX();
                        currentRawY = event.getRawY() - statusBarHeight;
                        // The window follows the finger while keeping the grab offset: grabbing 20
                        // px in from the view's left edge at raw x 300 places the window at x 280.
                        layoutParams.x = (int) (currentRawX - touchStartX);
                        layoutParams.y = (int) (currentRawY - touchStartY);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        int slop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
                        // A release that moved less than the touch slop on both axes counts as a
                        // tap: local capture is stopped and the remote listener is told through
                        // onFloatChanged.
                        if (Math.abs(currentRawX - downRawX) < slop && Math.abs(currentRawY - downRawY) < slop) {
                            try {
                                if (remoteCallback != null && videoClient != null) {
                                    videoClient.stopCapture();
                                    remoteCallback.onFloatChanged();
                                }
                            } catch (RemoteException e) {
                                AppLogger.logErrorWithThrowable("realTimeVoice ", e);
                            }
                        }
                        // After any release the window snaps by the finger's last x: on a 1080 px
                        // wide screen a release at x 700 sets x to 1080, at x 400 to 0.
                        if (currentRawX > screenWidth / 2d) { //靠右吸附
                            layoutParams.x = screenWidth;
                        } else { //靠左吸附
                            layoutParams.x = 0;
                        }
                        // Stored back in the voice manager so the next service instance reuses the
                        // snapped position.
                        voiceManager.setLayoutParams(layoutParams);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                }
                return false;
            }
        });

        videoClient.setListener(new VideoClientManager.ClientListener() {
            @Override
            public void onConnected() {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(OnVideoServiceConnected) : ");
                // Runs once the bind from onVideoEvent connects; capture, configuration from
                // videoConfig and streaming start in that order.
                videoClient.startCapture(true);
                videoClient.configure(videoConfig);
                videoClient.startAll();
            }

            @Override
            public void onDisconnected() {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(OnVideoServiceDisconnected) : ");
            }

            @Override
            public void onPlayVideoFailed(int errorCode) {
                AppLogger.logError("VIDEO_CALL", "VideoFloatService(PlayVideoFaild) : i = " + errorCode);
            }

            @Override
            public void onPlayVideoSuccess(int userId) {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(PlayVideoSuccess)");
            }

            @Override
            public void onRemoteStop() {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(TagertCloseVideo) : ");
            }

            @Override
            public void onOpenCameraFailed(int cameraId) {
                AppLogger.logError("VIDEO_CALL", "VideoFloatService(OnOpenCameraFailed) : i = " + cameraId);
            }

            @Override
            public void onOpenCameraSuccess(int cameraId) {
                AppLogger.logInfo("VIDEO_CALL", "YGD VideoFloatService(OnOpenCameraSuccess) : i = " + cameraId);
            }

            @Override
            public void onSendProgress(int sentBytes, int receivedBytes) {

            }

            @Override
            public void onFrameReceived() {
                // Logs once, on the first received frame; the flag is never reset.
                if (!isRemoteDataArrived) {
                    isRemoteDataArrived = true;
                    AppLogger.logInfo("VIDEO_CALL", "YGD VideoFloatService(OnRemoteReceiveData) : ");
                }
            }

            @Override
            public void onStartDropFrame(int lastSeq, int seq) {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(OnStartDropFrame) : ");
            }

            @Override
            public void onEndDropFrame(int seq) {
                AppLogger.logInfo("VIDEO_CALL", "VideoFloatService(OnEndDropFrame) : ");
            }
        });
    }

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * A fixed value subtracted from every raw Y reading in onTouch.
     */
    private int statusBarHeight = 50;
    private float currentRawX;
    private float currentRawY;
    private float touchStartX;
    private float touchStartY;
    /**
     * Read once in initFloatView; half of it is the dividing line for the edge snap.
     */
    private int screenWidth;
    private float downRawX;
    private float downRawY;

    private View floatView;

    private void initFloatView() {
        Context context = getApplicationContext();
        floatView = LayoutInflater.from(context).inflate(R.layout.video_float_layout, null);
        GLSurfaceView remoteView = floatView.findViewById(R.id.remoteView);
        SurfaceView cameraView = floatView.findViewById(R.id.cameraView);
        // Puts the camera surface above the remote GL surface within the same window.
        cameraView.setZOrderMediaOverlay(true);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // A layout stored by an earlier window is reused as is; only when none exists is a new one
        // built and stored.
        layoutParams = voiceManager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // One manufacturer always gets TYPE_SYSTEM_ALERT; otherwise SDK 19 to 24 gets
            // TYPE_TOAST, 26 and up TYPE_APPLICATION_OVERLAY, and 25 or 18 and below
            // TYPE_SYSTEM_ALERT.
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else if (sdkInt > 18 && sdkInt < 25) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (sdkInt >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            layoutParams.format = PixelFormat.RGBA_8888;
            // The overlay never takes key focus, and touches outside it go to the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = screenWidth - floatView.getMeasuredWidth();
            voiceManager.setLayoutParams(layoutParams);
        }

        videoClient = VideoClientManager.getInstance();
        // Both surfaces are handed to the video client before the window is added, so rendering
        // targets exist before any call connects.
        videoClient.setDisplays(cameraView, remoteView);

        windowManager.addView(floatView, layoutParams);
    }

    private RealTimeVoiceMgr voiceManager = null;
    private boolean isRemoteDataArrived = false;
    private VideoClientManager videoClient;
    private VideoClientManager.ClientConfig videoConfig;
}
