/*
 * Coordinates camera, preview, encoding and final file output for one recording screen. Call
 * setOutputPath first, because it creates the video and audio writers that onResume and
 * startRecording use; then init, which builds the CameraController and registers this object as
 * its frame, texture and data listener. onResume opens the camera and sizes the writer and
 * preview, and startRecording and stopRecording drive an EncoderSession. The session reports each
 * finished track to onTrackAdded, which writes outputPath either by muxing the temporary audio and
 * video files or by moving the video file, then notifies the EventCallback. Touch and shake focus
 * requests run on TaskExecutor with throttling and queuing.
 */
package cain.camera.record.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import cain.camera.record.MediaInfo;
import cain.camera.record.bean.TouchFocusState;
import cain.camera.record.camera.BitmapCallback;
import cain.camera.record.camera.CameraConfig;
import cain.camera.record.camera.CameraController;
import cain.camera.record.camera.CameraControl;
import cain.camera.record.camera.FrameDataListener;
import cain.camera.record.camera.FrameTextureListener;
import cain.camera.record.camera.TextureReadyListener;
import cain.camera.record.preview.PreviewPipeline;
import cain.camera.record.recorder.AacWriter;
import cain.camera.record.recorder.EncoderSession;
import cain.camera.record.recorder.MediaType;
import cain.camera.record.recorder.RecorderListener;
import cain.camera.record.recorder.TrackSource;
import cain.camera.record.recorder.VideoWriter;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.jallenia.videolib.util.DisplayUtils;
import com.zallarix.record.TaskExecutor;
import com.zallarix.record.camera.ShakeDetector;
import com.jallenia.videolib.util.EventCallback;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 控制流程
 */

public class VideoRecorder implements BitmapCallback, FrameTextureListener,
        TextureReadyListener, FrameDataListener, RecorderListener
{
    /**
     * Receives focus, capture, finish and failure events; every call site checks it for null.
     */
    private EventCallback listener;

    /**
     * Created in init; methods that use it fail if init has not run.
     */
    private CameraControl camera;
    /** 配置 */
    private CameraConfig config;
    /** 预览 */
    private final PreviewPipeline preview;
    private TaskExecutor executor;

    /**
     * Created lazily by startRecording and released once onTrackAdded has dealt with the tracks,
     * so each recording gets a new session.
     */
    private EncoderSession session;
    private Context context;

    /**
     * Both writers are replaced on every setOutputPath call, so a new path takes effect on the
     * next startRecording.
     */
    private VideoWriter videoWriter;
    private AacWriter audioWriter;

    /**
     * Holds a point requested while another focus operation was still running.
     */
    private TouchFocusState focusState;

    private ShakeDetector shakeDetector;
    private String outputPath;
    /**
     * Temporary tracks reported by the session; both are cleared once their data has gone to
     * outputPath.
     */
    private TrackSource audioTrack;
    private TrackSource videoTrack;
    private MediaInfo mediaInfo;


    /**
     * Gates writeFrame and makes repeated start or stop calls do nothing.
     */
    private boolean recording = false;

    public VideoRecorder(EventCallback callback)
    {
        this.listener = callback;
        config = CameraConfig.getInstance();

        preview = new PreviewPipeline(this);
        mediaInfo = new MediaInfo();

        // Started here because focus requests and their follow-ups are posted to this executor.
        executor = TaskExecutor.getInstance();
        executor.start();
        focusState = new TouchFocusState();

    }

    public void setOutputPath(String path)
    {
        outputPath = path;
        videoWriter = new VideoWriter();
        audioWriter = new AacWriter();

        File srcFile = new File(path);
        String name = FileUtils.getFileNameNoExtension(srcFile);
        // Temporary files sit next to the output: the video keeps the output's extension after a
        // _tmp_video suffix, and the audio is written as _tmp_audio.aac.
        String videoPath = srcFile.getParent() + File.separator + (name + "_tmp_video"+ FileUtils.getFileExtension(srcFile));
        String audioPath = srcFile.getParent() + File.separator + (name + "_tmp_audio.aac");
        videoWriter.setOutputPath(videoPath);
        audioWriter.setOutputPath(audioPath);
    }

    public void init(Context context)
    {
        this.context = context;

        shakeDetector = new ShakeDetector(context);
        shakeDetector.setListener(shakeListener);
        this.preview.init();
        this.camera = new CameraController(context);
        camera.setFrameDataListener(this);
        camera.setFrameListener(this);
        camera.setTextureListener(this);

        // Stores -1 when DisplayUtils.getRotation returns 1, and otherwise the value from
        // DisplayUtils.getOrientation.
        if (DisplayUtils.getRotation(context) == 1)
        {
            config.orientation = -1;
        } else
        {
            config.orientation = DisplayUtils.getOrientation(context);
        }
    }

    public void onResume()
    {
        startCamera();
        // Registered in the shared CameraConfig, so captures reach whichever recorder resumed
        // last, until onPause clears it.
        config.bitmapCallback = this;
        if (shakeDetector != null)
        {
            shakeDetector.start();
        }
    }

    public void onPause()
    {
        // The preview is paused before the camera closes, so it stops using frames from a camera
        // that is going away.
        preview.pause();
        stopCamera();

        config.bitmapCallback = null;
        if (shakeDetector != null)
        {
            shakeDetector.stop();
        }
    }

    public void release()
    {
        // Frees only the session and media info; the camera is closed by onPause.
        if (session != null)
        {
            session.release();
            session = null;
        }

		if (mediaInfo != null) {
			mediaInfo.release();
			mediaInfo = null;
		}
	}

    public void stop()
    {
        preview.stop();
    }

    public void setEglContext(EGLContext eglContext)
    {
        videoWriter.setEglContext(eglContext);
    }

    /**
     * GPU对视频对一帧数据进行编码
     */
    public void writeFrame(int index, long timestamp)
    {
        // Frames are dropped unless recording is on and the session reports it has started.
        if (!recording)
        {
            return;
        }
        if (session != null && session.isStarted())
        {
            session.writeFrame(index, timestamp);
        }

    }

    public void onPreviewTexture(SurfaceTexture texture)
    {
        preview.onPreviewTexture(texture);
    }

    public void onSizeChanged(int width, int height)
    {
        preview.onSizeChanged(width, height);
    }

    public void resumePreview()
    {
        preview.resume();
    }

    public void pausePreview()
    {
        preview.pausePreview();
    }

    public void toggleCamera()
    {
        camera.switchCamera();
    }

    public void startRecording()
    {
        if (recording)
        {
            return;
        }
        if (session == null)
        {
            session = new EncoderSession(this);
        }
        // Runs before the flag is set, so writeFrame ignores frames until start has returned.
        session.start(videoWriter, audioWriter);
        this.recording = true;
    }

    public void stopRecording()
    {
        if (!this.recording)
        {
            return;
        }
        // Cleared before session.stop, so writeFrame stops passing frames before the session shuts
        // down.
        this.recording = false;
        if (session != null)
        {
            session.stop();
        }
    }

    public Context getContext()
    {
        return context;
    }

    //==============================================================================================Listener

    @Override
    public void onFrameAvailable(SurfaceTexture texture)
    {
        preview.onFrameAvailable();
    }

    @Override
    public void onTextureReady(@NonNull SurfaceTexture texture)
    {
        preview.onTextureReady(texture);
    }

    @Override
    public void onRecordStopped()
    {

    }

    @Override
    public void onTrackAdded(final TrackSource track)
    {

        // Stores the track by type; onTrackAdded may run once per track, and nothing else happens
        // until the conditions below hold.
        if (track.getType() == MediaType.AUDIO)
        {
            this.audioTrack = track;
        } else if (track.getType() == MediaType.VIDEO)
        {
            videoTrack = track;
        }
        // Without a session, the track is kept but no output is produced.
        if (session == null)
            return;
        // When the session needs both tracks, the first arrival returns here, and only the call
        // that completes the pair goes on.
        if (session.requiresBothTracks())
        {
            if (audioTrack != null && videoTrack != null)
            {
                // Any older file at outputPath is removed before the mux writes a new one.
                FileUtils.delete(outputPath);
            } else
            {
                return;
            }
        }
        if (session.requiresBothTracks())
        {
            // The task muxes both temporary tracks into outputPath; on success the listener
            // receives the path and the duration cast to int, and on failure onFail(-1).
            ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Object>()
            {
                @Override
                public Object doInBackground() throws Throwable
                {
                    mux(videoTrack.getPath(), audioTrack.getPath(), outputPath);
                    return new Object();
                }

                @Override
                public void onSuccess(Object result)
                {
                    if (audioTrack != null && videoTrack != null)
                    {
                        FileUtils.delete(audioTrack.getPath());
                        FileUtils.delete(videoTrack.getPath());
                        audioTrack = null;
                        videoTrack = null;

                        // The duration is cast to int, which drops any fraction; for example,
                        // 14999.7 becomes 14999.
                        float duration = MediaInfo.getDuration(outputPath);
                        if (listener != null)
                        {
                            listener.onRecordFinished(outputPath, (int) duration);
                        }
                    }
                }

                @Override
                public void onFail(Throwable throwable)
                {
                    if (listener != null)
                    {
                        listener.onFail(-1);
                    }
                }
            });
        } else
        {
            if (videoTrack != null)
            {
                // With a single video track, the temporary file is moved to outputPath instead of
                // being muxed.
                FileUtils.move(videoTrack.getPath(), outputPath);
                audioTrack = null;
                videoTrack = null;
                float duration = MediaInfo.getDuration(outputPath);
                if (listener != null)
                {
                    listener.onRecordFinished(outputPath, (int) duration);
                }
            }
        }
        // Runs right after scheduling, without waiting for the background mux, so the next
        // startRecording builds a new session.
        if (session != null)
        {
            session.release();
            session = null;
        }
    }


    @Override
    public void onTimestamp(long timestamp)
    {

    }

    @Override
    public void onFrameData(byte[] data)
    {

    }

    @Override
    public void onBitmap(Bitmap bitmap)
    {
        if (listener != null)
        {
            listener.onCapture(bitmap);
        }
    }

    public void setFlash(int mode)
    {
        camera.setFlashMode(mode);
    }

    /**
     * 逻辑控制:界面触摸点击聚焦
     */
    public void onTouchFocus(int px, int py)
    {
        // Taps less than 300 ms after the last accepted one are dropped; for example, taps at
        // 1000, 1200 and 1350 ms keep only 1000 and 1350.
        long current = System.currentTimeMillis();
        if (current - lastFocusTime >= 300)
        {
            lastFocusTime = current;
            focusAt(px, py, false);
        }
    }

    private long lastFocusTime = 0;

    private void focusAt(final int x, final int y, final boolean reset)
    {
        // Focus work runs on the executor thread instead of the caller's thread.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                doFocus(new Point(x, y), reset);
            }
        });
    }

    // 聚焦记录
    private Point focusPoint;
    /**
     * Read and written from separate executor tasks: doFocus and the delayed reset after focus
     * ends.
     */
    private volatile boolean focusing = false;

    private void doFocus(Point point, boolean reset)
    {
        // 没有变化则不聚焦
        if (this.focusPoint == null || !this.focusPoint.equals(point))
        {

            // Only one focus request runs at a time; the flag and point are set only when the
            // camera accepts the request.
            if (!focusing)
            {
                boolean success = camera.focusAt(point.x, point.y, autoFocusCallback);
                // 正常对焦逻辑
                if (success)
                {
                    this.focusing = true;
                    this.focusPoint = point;
                    if (listener != null)
                    {
                        listener.onFocusStarted(point.x, point.y);
                    }
                }
            } else
            {
                // 对焦进行中:记下这次的点,对焦结束后再处理
                this.focusState.update(reset, point);
            }
        }
    }

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {

            if (listener != null)
            {//自动对焦完成
                listener.onFocusResult(success);
            }

            // After focus ends, waits 500 ms before clearing state, so a new request cannot start
            // sooner.
            executor.executeDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    // Clearing the point lets the same spot be focused again later.
                    focusPoint = null;
                    focusing = false;

                    if (focusState.hasPendingFocus())
                    {
                        // A point queued during focus is replayed now, with reset false.
                        doFocus(focusState.getPendingPoint(), false);
                    }
                }
            }, 500);
        }
    };

    public void zoom(boolean zoomIn)
    {
        // Each call moves the zoom by exactly one step in either direction.
        int delta = 1;
        if (!zoomIn)
        {
            delta = -1;
        }
        zoomBy(delta);
    }

    private void zoomBy(int delta)
    {
        camera.zoomBy(delta);
    }

    private void startCamera()
    {
        // open runs first because it computes the preview size and orientation that
        // updatePreviewSize reads.
        camera.open();
        updatePreviewSize();
    }

    private void updatePreviewSize()
    {
        int width;
        int height;
        // The camera reports size in sensor orientation; at 90 or 270 degrees the sides are
        // swapped, so 1920x1080 becomes 1080x1920.
        if (camera.getDisplayOrientation() == 90
                || camera.getDisplayOrientation() == 270)
        {
            width = camera.getPreviewHeight();
            height = camera.getPreviewWidth();
        } else
        {
            width = camera.getPreviewWidth();
            height = camera.getPreviewHeight();
        }

        videoWriter.setSize(width, height);
        preview.setPreviewSize(width, height);
    }

    private void stopCamera()
    {
        camera.close();
    }

    //=========================================== 触摸监听处理

    private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener()
    {


        @Override
        public void onShake()
        {
            // A shake focuses at the screen centre with reset true; for example, a 1080x1920
            // screen gives (540, 960).
            WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            int screenWidth = manager.getDefaultDisplay().getWidth();
            int screenHeight = manager.getDefaultDisplay().getHeight();
            focusAt(screenWidth >> 1, screenHeight >> 1, true);
        }

    };

    //=========================================================数据合成操作

    private void mux(String videoPath, String audioPath, String outputPath)
            throws Exception
    {
        // All video samples are written first, then all audio; both readers and the muxer are
        // released whether or not muxing succeeds.
        TrackReader audioTrack = new TrackReader(audioPath);
        // The video reader is opened inside try, so the audio reader is released even if opening
        // the video file fails.
        TrackReader videoTrack = null;
        MediaMuxer muxer = null;
        try
        {
            videoTrack = new TrackReader(videoPath);

            MediaFormat audioFormat = audioTrack.getAudioFormat();
            MediaFormat videoFormat = videoTrack.getVideoFormat();

            muxer = new MediaMuxer(outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Both tracks are added before start, as MediaMuxer requires.
            int audioTrackIndex = muxer.addTrack(audioFormat);
            int videoTrackIndex = muxer.addTrack(videoFormat);

            muxer.start();

            // One 500 KiB buffer is reused for every sample, and readSample clears it before each
            // read.
            ByteBuffer byteBuffer = ByteBuffer.allocate(500 * 1024);// 500K

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // 先写入全部视频帧
            while (true)
            {
                int size = videoTrack.readSample(byteBuffer, true);
                // A size of 0 or -1 ends the loop.
                if (size <= 0)
                {
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.size = size;
                bufferInfo.presentationTimeUs = videoTrack
                        .getPresentationTime();
                bufferInfo.flags = videoTrack.getSampleFlags();
                muxer.writeSampleData(videoTrackIndex,
                        byteBuffer, bufferInfo);
            }

            // 再写入全部音频帧
            while (true)
            {
                int size = audioTrack.readSample(byteBuffer, false);
                if (size <= 0)
                {
                    break;
                }
                bufferInfo.offset = 0;
                bufferInfo.size = size;
                bufferInfo.presentationTimeUs = audioTrack
                        .getPresentationTime();
                bufferInfo.flags = audioTrack.getSampleFlags();
                muxer.writeSampleData(audioTrackIndex,
                        byteBuffer, bufferInfo);
            }

            // Reached only after both tracks are written; any exception skips stop and passes up
            // to the caller's onFail.
            muxer.stop();
        } finally
        {
            audioTrack.release();
            if (videoTrack != null)
            {
                videoTrack.release();
            }
            if (muxer != null)
            {
                muxer.release();
            }
        }
    }

}
