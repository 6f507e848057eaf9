/*
 * Records video with the platform MediaRecorder, while the CameraRecorder singleton owns the
 * camera and its preview. start opens the camera off the calling thread. Preview is then requested
 * when the camera reports it is open (onOpened) and when the TextureView's surface becomes
 * available. startRecord asks CameraRecorder for the camera, orientation, size and preview
 * surface, then builds and starts a MediaRecorder from them; stopRecord stops it, makes a
 * thumbnail and reports the path and elapsed time. cancelRecord and release drop the MediaRecorder
 * and release the camera singleton without reporting any result.
 */
package com.jallenia.videolib.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jallenia.videolib.base.VideoEditorBase;
import com.jallenia.videolib.util.CameraRecorder;
import com.jallenia.videolib.util.EventCallback;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.MediaUtils;

import java.io.IOException;

/**
 * 使用系统的MediaRecorder录制视频
 */
public class ShortVideoMediaRecorder extends VideoEditorBase implements TextureView.SurfaceTextureListener,
        CameraRecorder.OpenCallback, CameraRecorder.PictureCallback {
    /**
     * Layout height divided by width, set in onLayoutReady and passed to CameraRecorder each time
     * preview starts.
     */
    private float screenProp;
    private TextureView textureView;
    /**
     * Null until the first recording. stopRecord, cancelRecord and release free it and set it back
     * to null, so a recording after any of them starts from a new instance.
     */
    private MediaRecorder mediaRecorder;
    private Surface surface;
    private Context mContext;
    /**
     * Set only after start succeeds. If prepare or start fails, stop then fails too and
     * stopRecord reports a length of 0, so the listener discards it as too short.
     */
    private long recordStartTime = 0l;

    public ShortVideoMediaRecorder(Context context, ViewGroup parent, EventCallback callback) {
        super(context, parent, callback);
        mContext = context;
        textureView = new TextureView(mContext);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(flp);
        textureView.setBackgroundColor(Color.BLACK);
        container.addView(textureView);
    }

    @Override
    public void onLayoutReady() {
        // The float cast avoids integer division: a 1080x1920 layout gives 1920 / 1080f = 1.78
        // rather than 1.
        screenProp = layoutHeight / (float) layoutWidth;
        // The surface listener is attached only here, so onSurfaceTextureAvailable can start
        // preview only after the layout size is known and screenProp is set.
        textureView.setSurfaceTextureListener(this);
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(initData) : mScreenProp=" + screenProp
                + ",mLayoutHeight=" + layoutHeight + ",mLayoutWidth=" + layoutWidth);
    }

    private void configureRecorder(Camera camera) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // reset returns a reused recorder to its initial state, since MediaRecorder accepts the
        // setters below only in that state.
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);

        // MediaRecorder needs the camera and sources before the output format, and the encoders
        // and rates after it, so these calls must keep this order.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioSamplingRate(44100);
    }

    @Override
    public void start() {
        super.start();
        // The sensor is registered on every start, even when preview is already running and no
        // thread is started.
        CameraRecorder.getInstance().registerSensor(mContext);
        if (!CameraRecorder.getInstance().isPreviewing()) {
            // startPreview runs on a new thread so that opening the camera does not block the
            // caller.
            new Thread() {
                @Override
                public void run() {
                    startPreview();
                }
            }.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        cancelRecord();
    }

    @Override
    public void startPreview() {
        // Any camera still held is stopped first, so a repeat call opens the camera again from a
        // stopped state.
        stopPreview();
        // Passing this as the OpenCallback makes CameraRecorder call onOpened, which starts
        // preview on the TextureView's texture.
        CameraRecorder.getInstance().openCamera(ShortVideoMediaRecorder.this);
    }

    @Override
    public void stopPreview() {
        CameraRecorder.getInstance().stopCamera();
    }

    @Override
    public void startRecord() {
        super.startRecord();
        // Configuration happens inside the callback, because the camera, its orientation, its size
        // and the preview surface are known only once CameraRecorder hands them over.
        CameraRecorder.getInstance().startRecord(new CameraRecorder.RecordCallback() {
            @Override
            public void onRecordStart(Camera camera, int orientation, Camera.Size size, Surface previewSurface) {
                configureRecorder(camera);
                // 视频录制角度修正
                mediaRecorder.setOrientationHint(orientation);
                LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(startRecord) : w=" + size.width + ",h=" + size.height);
                mediaRecorder.setVideoSize(size.width, size.height);
                mediaRecorder.setPreviewDisplay(previewSurface);
                // Size, orientation hint, preview surface and output file must all be set before
                // prepare; videoPath comes from the base class.
                mediaRecorder.setOutputFile(videoPath);
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // The start time is taken only after start returns, so the reported length
                    // counts from when the recorder is actually running.
                    recordStartTime = System.currentTimeMillis();
                } catch (IOException e) {
                    LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(startRecord) : error1 ：" + e.getMessage());
                } catch (IllegalStateException e) {
                    LogUtil.logError("SHORT_VIDEO", "ShortVideoMediaRecorder(startRecord) :e: " + e.getMessage());
                }
            }
        });
        LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(startRecord) : === Start record === ");
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        boolean stopped = false;
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example on a stop right after start; stopped then stays false.
                mediaRecorder.stop();
                stopped = true;
            } catch (IllegalStateException e) {
                LogUtil.logError("SHORT_VIDEO", "ShortVideoMediaRecorder(stopRecord) :IllegalStateException error = " + e.getMessage());
            } catch (RuntimeException e) {
                LogUtil.logError("SHORT_VIDEO", "ShortVideoMediaRecorder(stopRecord) :RuntimeException error = " + e.getMessage());
            }
            // Release runs whether or not stop succeeded, and the null makes the next startRecord
            // build a new MediaRecorder.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // A thumbnail is made only for a recording that stopped cleanly; if making it fails, that
        // is logged and the reported result does not change.
        if (stopped && !MediaUtils.generateThumbnail(videoPath, audioPath)) {
            LogUtil.logError("SHORT_VIDEO", "ShortVideoMediaRecorder(stopRecord) :generateThumbnail2 error ");
        }
        // Length is wall-clock milliseconds since start: started at 10000 and stopped at 13500
        // gives 3500.
        callback.onRecordFinished(videoPath, stopped ? (int) (System.currentTimeMillis() - recordStartTime) : 0);
        // The camera singleton is stopped only after the caller has been told the result.
        CameraRecorder.getInstance().stopCamera();
    }

    @Override
    public void takePicture() {
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(takePicture) : ");
        // The picture arrives in onPictureReady, which stops the camera and then passes the bitmap
        // on.
        CameraRecorder.getInstance().takePicture(this);
    }

    @Override
    public void switchCamera() {
        CameraRecorder.getInstance().switchCamera();
    }

    @Override
    public void setSpeed(int value) {
    }

    @Override
    public void setFlashMode(int mode) {
        CameraRecorder.getInstance().toggleFlash();
    }

    @Override
    public void focusAt(int x, int y) {
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoVideoLibRecorder(OnFocus) :" + "系统录制暂时不支持 onTouch x:" + x + " y:" + y);
    }

    @Override
    public void zoom(boolean zoomIn) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaRecorder(onZoom) : " + "系统录制暂时不支持 ");
    }

    @Override
    public void setPreviewVisibility(int visibility) {
        if (textureView != null) {
            textureView.setVisibility(visibility);
        }
    }

    @Override
    public void cancelRecord() {
        // Unlike stopRecord, this frees the MediaRecorder without calling stop and reports nothing
        // to the callback; it also releases the camera singleton.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        CameraRecorder.getInstance().release();
    }

    @Override
    public void release() {
        cancelRecord();
        mediaRecorder = null;
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // From here on, onOpened and setPreviewVisibility skip their work through their null
        // checks.
        textureView = null;
    }

    @Override
    public void onOpened() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoMediaRecorder(cameraHasOpened) :mScreenProp=" + screenProp);
        if (textureView != null) {
            CameraRecorder.getInstance().startPreview(textureView.getSurfaceTexture(), screenProp);
        }
    }

    @Override
    public void onPictureReady(Bitmap bitmap) {
        // The camera is stopped before the caller receives the bitmap.
        CameraRecorder.getInstance().stopCamera();
        callback.onCapture(bitmap);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface is kept only so release can release it. Preview uses the texture
        // directly.
        surface = new Surface(surfaceTexture);
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(onSurfaceTextureAvailable) : mSurface=" + surface);
        // Preview is requested both here and from onOpened, so it is asked for once the surface
        // exists and again once the camera has opened.
        CameraRecorder.getInstance().startPreview(surfaceTexture, screenProp);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false means the TextureView does not release the SurfaceTexture itself; the
        // Surface made from it is released in release.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
