package cain.camera.record.preview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import cain.camera.record.camera.BitmapCallback;
import cain.camera.record.camera.CameraConfig;
import cain.camera.record.controller.VideoRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The GL thread of the recorder: the camera fills an external texture, each new frame is drawn
 * on the preview view and handed to the recorder (writeFrame) for the encoder.
 */
public class PreviewPipeline {
    private final VideoRecorder recorder;
    private final Object lock = new Object();
    private final OesDrawer drawer = new OesDrawer();
    private final float[] texMatrix = new float[16];
    private HandlerThread thread;
    private Handler handler;
    private EglCore egl;
    private EGLSurface idleSurface;
    private EGLSurface displaySurface;
    private SurfaceTexture cameraTexture;
    private int texture;
    private int viewWidth;
    private int viewHeight;
    private int previewWidth;
    private int previewHeight;
    private volatile boolean frozen;
    private volatile boolean capturing;

    public PreviewPipeline(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    /** Starts the GL thread and its EGL context (drawing into a 1x1 surface until a view comes). */
    public void init() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("PreviewPipeline");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EglCore core = new EglCore();
                if (core.init(null)) {
                    egl = core;
                    idleSurface = egl.createSurface(null);
                    egl.makeCurrent(idleSurface);
                }
            }
        });
    }

    /** The preview view's surface. */
    public void onPreviewTexture(final SurfaceTexture display) {
        post(new Runnable() {
            @Override
            public void run() {
                if (egl != null) {
                    egl.releaseSurface(displaySurface);
                    displaySurface = egl.createSurface(display);
                }
            }
        });
    }

    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** The camera frame size, upright. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The camera's texture, detached until it is attached here to this thread's context. */
    public void onTextureReady(final SurfaceTexture texture) {
        post(new Runnable() {
            @Override
            public void run() {
                if (egl == null) {
                    return;
                }
                egl.makeCurrent(displaySurface != null ? displaySurface : idleSurface);
                synchronized (lock) {
                    if (PreviewPipeline.this.texture != 0) {
                        GLES20.glDeleteTextures(1, new int[]{PreviewPipeline.this.texture}, 0);
                    }
                    PreviewPipeline.this.texture = OesDrawer.createTexture();
                    texture.attachToGLContext(PreviewPipeline.this.texture);
                    cameraTexture = texture;
                }
                recorder.setEglContext(egl.getContext());
            }
        });
    }

    public void onFrameAvailable() {
        post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    private void drawFrame() {
        long timestamp;
        synchronized (lock) {
            if (egl == null || cameraTexture == null) {
                return;
            }
            egl.makeCurrent(displaySurface != null ? displaySurface : idleSurface);
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(texMatrix);
            timestamp = cameraTexture.getTimestamp();
            if (displaySurface != null && (!frozen || capturing)) {
                drawer.draw(texture, texMatrix, viewWidth > 0 ? viewWidth : previewWidth, viewHeight > 0 ? viewHeight : previewHeight);
                if (capturing) {
                    capturing = false;
                    capture(viewWidth > 0 ? viewWidth : previewWidth, viewHeight > 0 ? viewHeight : previewHeight);
                }
                egl.swap(displaySurface, 0);
            }
        }
        recorder.writeFrame(texture, timestamp);
    }

    /** The frame just drawn, read back as the photo for the capture callback (GL rows run bottom-up). */
    private void capture(int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        BitmapCallback callback = CameraConfig.getInstance().bitmapCallback;
        if (callback != null) {
            callback.onBitmap(Bitmap.createBitmap(frame, 0, 0, width, height, flip, false));
        }
    }

    /** The view keeps its last frame, which is taken as the photo; recording goes on. */
    public void pausePreview() {
        frozen = true;
        capturing = true;
    }

    public void resume() {
        frozen = false;
    }

    /** The camera is about to close: its texture is no longer drawn. */
    public void pause() {
        synchronized (lock) {
            cameraTexture = null;
        }
    }

    /** The preview view is gone. */
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                if (egl != null) {
                    egl.makeCurrent(idleSurface);
                    egl.releaseSurface(displaySurface);
                }
                displaySurface = null;
            }
        });
    }

    private void post(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }
}
