/*
 * Renders queued YUV frames into a GLSurfaceView using OpenGL ES 2.0. Producers call enqueueFrame,
 * which caps the queue by recycling the oldest frames. A separate draw thread, started by start,
 * peeks at the head frame, requests a render and sleeps for a delay derived from frame timestamps
 * or a sync clock. On the GL thread, onDrawFrame removes the head frame, resizes the plane buffers
 * and vertices when the frame or view size changes, uploads the planes as textures and recycles
 * the frame. attachView must come first, since it installs this object as the renderer in
 * render-on-demand mode.
 */
package com.zallarix.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.zallarix.video.decode.GlProgram;
import com.zallarix.video.frame.BaseFrame;
import com.zallarix.video.frame.YuvFrame;
import com.zallarix.video.api.FrameRenderer;
import com.zallarix.video.util.Log2;

import java.nio.ByteBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView based YUV renderer.
 */

public class GlVideoRenderer implements GLSurfaceView.Renderer, SurfaceHolder.Callback, FrameRenderer, Runnable {
    private GLSurfaceView glView;
    private volatile boolean running;// 控制绘图线程,是否继续执行
    protected volatile Thread drawThread;  //绘图线程
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private Object lock = new Object();
    /**
     * Monitor guarding frameQueue for adds, peeks, removals and trims; the zero-length array
     * serves only as a lock object.
     */
    private byte[] frameLock = new byte[0];
    private GlProgram glProgram = new GlProgram(0);
    /**
     * computeDelay aligns frames to an external clock using syncTime and startTime; while syncTime
     * is 0 it paces by frame timestamps instead.
     */
    protected volatile long syncTime = 0;
    protected volatile long startTime = 0;
    /**
     * Producers append frames here. The draw thread only peeks, while onDrawFrame on the GL thread
     * removes and recycles them.
     */
    protected Vector<BaseFrame> frameQueue = new Vector<>();

    public GlVideoRenderer() {
    }

    @Override
    public void attachView(GLSurfaceView remoteView) {
        // Switching to a different view first unhooks the old view and releases the GL program.
        if (glView != null && glView != remoteView) {
            detachView();
        }

        if (remoteView == null) {
            Log2.error("RemoteHelper", "attachView error! remoteView is null.");
            return;
        }

        glView = remoteView;
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Rendering happens only on requestRender, so the draw thread controls the frame rate.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.getHolder().addCallback(this);
    }

    @Override
    public void detachView() {
        if (glView != null) {
            glView.getHolder().removeCallback(this);
            glView = null;
        }

        if (glProgram != null) {
            glProgram.release();
        }
    }

    /**
     * 绘图线程是否在运行
     */
    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * 从队列中取出队首元素
     */
    private BaseFrame pollFrame(boolean isRemove) {
        BaseFrame desFrame = null;
        // A peek (isRemove false) lets the draw thread pace on the head frame while leaving it for
        // onDrawFrame to remove.
        synchronized (frameLock) {
            if (frameQueue.size() > 0) {
                desFrame = frameQueue.elementAt(0);
                if (isRemove) {
                    frameQueue.removeElementAt(0);
                }
            }
        }
        return desFrame;
    }

    /**
     * 向队列中增加一个frame
     */
    @Override
    public void enqueueFrame(BaseFrame baseFrame) {
        synchronized (frameLock) {
            frameQueue.addElement(baseFrame);
            //解码速度过快,缓存的视频帧开始丢帧
            if (frameQueue.size() >= 20) {
                Log2.info("RemoteHelper", "超过缓冲值,丢帧:" + frameQueue.size() + " draw max:20");
                trimQueue(frameQueue, 20);
            }
        }
    }

    /**
     * 绘图线程
     */
    @Override
    public void run() {
        BaseFrame baseFrame;
        long lastFrameTime = 0;
        // The identity check makes an older thread exit once start has replaced drawThread.
        while (running && Thread.currentThread() == drawThread) {
            baseFrame = pollFrame(false);
            // With an empty queue the thread checks again every 40 ms.
            long sdelay = 40;

            if (baseFrame != null) {
                requestRedraw();
                long curTime = System.currentTimeMillis();
                sdelay = computeDelay(baseFrame.timestamp, lastFrameTime, curTime, frameQueue.size());
                lastFrameTime = baseFrame.timestamp;
            }
            try {
                Thread.sleep(sdelay);
            } catch (InterruptedException e) {
                Log2.logThrowable("RemoteHelper", e);
            }
        }
        // Only the current draw thread clears state on exit. A stale thread leaving after a
        // restart therefore does not empty the new thread's queue.
        synchronized (this) {
            if (Thread.currentThread() == drawThread) {
                running = false;
                synchronized (frameLock) {
                    trimQueue(frameQueue, 0);
                }
            }
        }
        Log2.info("RemoteHelper", "Draw thread is over!");
    }

    protected final void releaseFrame(BaseFrame baseFrame) {
        if (baseFrame != null) {
            baseFrame.recycle();
        }
    }

    /**
     * Removes from the head, so the oldest frames go first. A maxSize of 0 empties the queue,
     * recycling each frame.
     */
    protected final void trimQueue(Vector<BaseFrame> list, int maxSize) {
        while (list.size() > maxSize) {
            BaseFrame baseFrame = list.elementAt(0);
            list.removeElementAt(0);
            releaseFrame(baseFrame);
        }
    }

    /**
     * Returns the sleep before the next redraw. With syncTime set, the expected stream time is
     * syncTime plus the wall time elapsed since startTime. If that is more than 50 ms past the
     * frame's timestamp the delay is 20; if it is more than 50 ms before it, the delay is 80;
     * otherwise 40.
     */
    protected final long computeDelay(long curFrameTime, long lastFrameTime, long curTime, int frameQueueSize) {
        long sdelay = 40;
        if (syncTime > 0) {
            long stime = syncTime + (curTime - startTime);
            long time = stime - curFrameTime;
            if (time > 300 || time < -300) {
                Log2.info("RemoteHelper", "同步相差过大 time:" + time + " ftime:" + curFrameTime + " stime:" + stime);
            }
            if (time > 50) {
                sdelay = 20;
            } else if (time < -50) {
                sdelay = 80;
            }
        } else {
            // The gap between consecutive frame timestamps drives pacing: a gap of 33 sleeps 33,
            // 100 caps at 60, 0 gives 20, and a negative gap gives 40. The first frame
            // (lastFrameTime 0) keeps 40.
            if (lastFrameTime > 0) {
                long delt = curFrameTime - lastFrameTime;
                if (delt > 60.0) {
                    sdelay = 60;
                } else if (delt == 0) {
                    sdelay = 20;
                } else if(delt < 0){
                    sdelay = 40;
                }else{
                    sdelay = delt;
                }
            }
        }

        // A backlog of 13 or more overrides every other case with 20 to drain the queue faster.
        if (frameQueueSize >= 13) {
            sdelay = 20;
        }
        return sdelay;
    }

    /**
     * 启动绘图线程
     */
    @Override
    public synchronized void start() {
        Log2.info("RemoteHelper", "start");
        // running is set before the thread starts, so its loop condition holds on entry.
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    public void stop() {
        Log2.info("RemoteHelper", "stot");
        // Only clears the flag. The thread notices after its current sleep, then empties the
        // queue.
        running = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A surface may be recreated, so the program is built only when it reports itself unbuilt.
        if (!glProgram.isProgramBuilt()) {
            glProgram.buildProgram();
            Log2.debug("RemoteHelper", "GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        requestRedraw();
        // Vertices are recomputed for the new view size once a frame size is known.
        if (videoWidth > 0 && videoHeight > 0) {
            updateVideoSize(videoWidth, videoHeight, width, height);
        }
        Log2.info("RemoteHelper", "onSurfaceChanged w:" + width + " h:" + height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        BaseFrame baseFrame = pollFrame(true);
        if (baseFrame != null) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Every queued frame must be a YuvFrame, or this cast throws.
            YuvFrame yuvFrame = (YuvFrame) baseFrame;
            // A frame size change reallocates the plane buffers before upload. The view size comes
            // from the attached view, or from the last stored size once detached.
            if (yuvFrame.width != getVideoWidth() || yuvFrame.height != getVideoHeight()) {
                GLSurfaceView view = glView;
                int w = view != null ? view.getWidth() : viewWidth;
                int h = view != null ? view.getHeight() : viewHeight;
                updateVideoSize(yuvFrame.width, yuvFrame.height, w, h);
            }

            yBuffer.clear();
            uBuffer.clear();
            vBuffer.clear();
            // Planes must fit their buffers: Y holds width*height bytes and U and V a quarter of
            // that each, so a larger plane overflows the put.
            yBuffer.put(yuvFrame.yPlane, 0, yuvFrame.yPlane.length);
            uBuffer.put(yuvFrame.uPlane, 0, yuvFrame.uPlane.length);
            vBuffer.put(yuvFrame.vPlane, 0, yuvFrame.vPlane.length);

            // Rewinding to 0 makes the texture upload read each plane from its start.
            yBuffer.position(0);
            uBuffer.position(0);
            vBuffer.position(0);
            glProgram.buildTextures(yBuffer, uBuffer, vBuffer, videoWidth, videoHeight);
            glProgram.drawFrame();

            //释放Frame
            releaseFrame(baseFrame);
        }
    }

    @Override
    public void release() {
        stop();
        detachView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // GL resources are released along with the surface; onSurfaceCreated rebuilds the program
        // only if it reports itself unbuilt.
        glProgram.release();
    }

    private void updateAspectRatio(int frameWidth, int frameHeight) {
        if (viewWidth > 0 && viewHeight > 0) {
            // Both ratios are height over width. For a 1080x1920 view (1.78) and a 1280x720 frame
            // (0.5625), the difference exceeds 0.1, so the quad's y extent is scaled to about 0.32
            // of full height. Ratios within 0.1 use the full square.
            float viewAspectRatio = (float) viewHeight * 1.0f / viewWidth;
            float frameAspectRatio = (float) frameHeight * 1.0f / frameWidth;
            Log2.debug("RemoteHelper", "updateProgramBuffer f1:" + viewAspectRatio + " f2:" + frameAspectRatio);
            if (isAspectClose(viewAspectRatio, frameAspectRatio, 0.1f)) {
                glProgram.updateVertices(GlProgram.squareVertices);
            } else {
                float wr = frameAspectRatio / viewAspectRatio;
                glProgram.updateVertices(new float[]{
                        -1.0f, -wr, 1.0f,
                        -wr, -1.0f, wr, 1.0f, wr
                });
            }
        }
    }

    private boolean isAspectClose(float aspectRatio1, float aspectRatio2, float delta) {
        if (aspectRatio1 == aspectRatio2) {
            return true;
        } else {
            float sub = Math.abs(aspectRatio1 - aspectRatio2);
            return sub >= 0 && sub <= delta;
        }
    }

    private int getVideoWidth() {
        return videoWidth;
    }

    private int getVideoHeight() {
        return videoHeight;
    }

    private void updateVideoSize(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        Log2.debug("RemoteHelper", "videoWidth:" + frameWidth + " videoHeight:" + frameHeight + " viewWidth:" + viewWidth + " viewHeight:" + viewHeight);
        boolean viewChanged = false;
        boolean frameChanged = false;
        // The view size is stored first so updateAspectRatio reads the new values. Vertices are
        // recomputed on either change, but buffers are reallocated only when the frame size
        // changes.
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            viewChanged = true;
        }

        if (frameWidth != this.videoWidth || frameHeight != this.videoHeight) {
            frameChanged = true;
        }

        if (viewChanged || frameChanged) {
            updateAspectRatio(frameWidth, frameHeight);
        }

        if (frameChanged) {
            videoWidth = frameWidth;
            videoHeight = frameHeight;
            int yLen = videoWidth * videoHeight;
            // For example, 640x480 gives 307200 Y bytes and 76800 bytes each for U and V.
            int uvLen = yLen >> 2;
            yBuffer = ByteBuffer.allocate(yLen);
            uBuffer = ByteBuffer.allocate(uvLen);
            vBuffer = ByteBuffer.allocate(uvLen);
        }
    }

    private void requestRedraw() {
        if (glView != null) {
            glView.requestRender();
        }
    }
}
