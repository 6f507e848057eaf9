/*
 * Opens an android.hardware.Camera by id, where 0 is back and 1 is front, and applies the
 * recording hint, focus mode, preview size, picture size and display orientation. It then starts
 * preview into a SurfaceTexture that it creates detached from any GL context. Output reaches three
 * listeners: TextureReadyListener once after preview starts, FrameTextureListener on each new
 * texture frame, and FrameDataListener with each raw preview byte array. The camera id and flash
 * support are written into the shared CameraConfig, and computeDisplayOrientation reads the id
 * back from there. Focus and zoom lock on one object, and the getters return values cached by the
 * latest open.
 */
package cain.camera.record.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.WindowManager;

import com.zallarix.record.utils.CameraUtils;
import com.jallenia.videolib.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机控制器
 */

public class CameraController implements Camera.PreviewCallback, CameraControl
{
    /**
     * Held by focusAt and zoomBy, so a focus request and a zoom change never read and write camera
     * parameters at the same time.
     */
    private Object lock;
    private final Context context;
    private Camera camera;

    private SurfaceTexture previewTexture;

    /**
     * Id passed to Camera.open; setCameraFacing stores 1 for front and 0 for back, and
     * isFrontFacing tests for 1.
     */
    private int cameraId;
    /**
     * Thread that delivers frame-available callbacks on API 21 and above; a new one is created
     * with each preview texture.
     */
    private HandlerThread frameThread;

    private FrameTextureListener frameListener;
    private TextureReadyListener textureListener;
    private FrameDataListener frameDataListener;

    /**
     * Start at 1280x720 and are overwritten on each open with the size that configurePreviewSize
     * actually chose.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Cached by open so that callers can read it without querying the camera.
     */
    private int displayOrientation;

    public CameraController(Context context)
    {
        this.previewHeight = 720;
        this.previewWidth = 1280;
        this.lock = new Object();
        this.context = context;
        cameraId = 0;
    }

    /**
     * 开启相机
     */
    @Override
    public void open()
    {
        // Releases any previous camera and texture first, so open can run repeatedly, as
        // switchCamera does when it reopens.
        close();// 首先关闭相机

        if (camera != null)
        {
            throw new RuntimeException("camera already initialized!");
        }

        camera = Camera.open(cameraId);
        if (camera == null)
        {
            throw new RuntimeException("Unable to open camera");
        }
        CameraConfig config = CameraConfig.getInstance();
        // Must be written before computeDisplayOrientation runs, because that method looks up
        // camera info by this field.
        config.cameraFacing = cameraId;

        Camera.Parameters parameters = camera.getParameters();
        config.flashSupported = isFlashSupported(parameters);
        parameters.setRecordingHint(true);

        configureFocusMode(parameters);// 设置对焦模式

        // Focus settings are committed now because the size helpers below fetch fresh parameters
        // and would not see unsaved changes.
        camera.setParameters(parameters);

        configurePreviewSize(camera, previewWidth, previewHeight);
        // Reads the previewWidth and previewHeight set by the previous call, so it must run after
        // configurePreviewSize.
        configurePictureSize(camera, previewWidth, previewHeight);

        displayOrientation = computeDisplayOrientation(context);
        camera.setDisplayOrientation(displayOrientation);

        // 相机开启预览
        releaseTexture();
        // A new texture is made on each open; the previous one was released just above.
        previewTexture = createPreviewTexture();
        try
        {
            // If attaching fails, the method returns without starting preview or notifying the
            // texture listener, and the camera stays open.
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);// 添加监听:可获取到相机数据
        } catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        camera.startPreview();

        // The listener hears about the texture only after preview has started, so frames are
        // already flowing into it.
        if (textureListener != null)
        {
            textureListener.onTextureReady(previewTexture);
        }
    }

    /**
     * 关闭相机
     */
    @Override
    public void close()
    {
        if (camera != null)
        {
            // Callbacks are cleared before stopPreview and release, so onPreviewFrame is not
            // called for this camera after it is released.
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.addCallbackBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Runs even when no camera is open, so the texture and frame thread are freed in either
        // case.
        releaseTexture();
    }

    @Override
    public void setTextureListener(TextureReadyListener listener)
    {
        this.textureListener = listener;
    }

    @Override
    public void setFrameDataListener(FrameDataListener frameListener)
    {
        this.frameDataListener = frameListener;
    }

    @Override
    public void setFrameListener(FrameTextureListener frameListener)
    {
        this.frameListener = frameListener;
    }

    /**
     * 切换相机（前置和后置）
     */
    @Override
    public void switchCamera()
    {
        // From back, the target becomes front only if DeviceUtils.isNonStandardRatio() returns
        // true; otherwise it stays back. From front, the target is back.
        boolean newCameraFacing = !isFrontFacing();
        newCameraFacing = newCameraFacing && DeviceUtils.isNonStandardRatio();

        // Reopens only when the facing actually changes; otherwise the call does nothing.
        if (newCameraFacing != isFrontFacing())
        {
            setCameraFacing(newCameraFacing);
            open();
        }
    }

    /**
     * 设置闪光灯模式
     */
    @Override
    public void setFlashMode(int mode)
    {
        // Needs an open camera, because it reads parameters straight from the camera field.
        Camera.Parameters cameraParams = camera.getParameters();
        List<String> supportedModes = cameraParams.getSupportedFlashModes();
        if (supportedModes == null || supportedModes.size() == 0)
        { // 不支持设置闪光灯
            return;
        }
        // Example: mode 3 asks for torch; on a device that supports only off and auto, the else
        // branch picks the first entry, which is off.
        String desired = flashModeName(mode);
        if (supportedModes.contains(desired))
        {
            cameraParams.setFlashMode(desired);
        } else
        {
            // Use the first supported one.
            cameraParams.setFlashMode(supportedModes.get(0));
        }
        camera.setParameters(cameraParams);
    }

    public void setCameraFacing(boolean front)
    {
        if (front)
        {
            this.cameraId = 1;
        } else
        {
            this.cameraId = 0;
        }
    }

    /**
     * Follows the id rule of setCameraFacing, so only id 1 counts as front.
     */
    public boolean isFrontFacing()
    {
        return this.cameraId == 1;
    }

    @Override
    public int getDisplayOrientation()
    {
        return this.displayOrientation;
    }

    @Override
    public int getPreviewWidth()
    {
        return this.previewWidth;
    }

    @Override
    public int getPreviewHeight()
    {
        return this.previewHeight;
    }

    /**
     * 相机数据监听:可获取相机数据:注意相机横竖屏
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // setDisplayOrientation does not rotate this byte array, so listeners receive it in sensor
        // orientation.
        if (frameDataListener != null)
        {
            frameDataListener.onFrameData(data);
        }
    }

    private SurfaceTexture createPreviewTexture()
    {
        int textureID = 0;

        SurfaceTexture texture = new SurfaceTexture(textureID);
        // Detached straight after creation, so whoever receives it through onTextureReady can
        // attach it to their own GL context.
        texture.detachFromGLContext();

        // The Handler overload of setOnFrameAvailableListener needs API 21; it sends the callbacks
        // to frameThread instead of the default thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Any thread left from an earlier texture is stopped before its replacement starts.
            if (frameThread != null)
            {
                frameThread.quit();
                frameThread = null;
            }
            frameThread = new HandlerThread("FrameAvailableThread");
            frameThread.start();
            texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener()
            {
                @Override
                public void onFrameAvailable(SurfaceTexture texture)
                {
                    // The null check lets setFrameListener be called before or after open.
                    if (frameListener != null)
                    {
                        frameListener.onFrameAvailable(texture);
                    }

                }
            }, new Handler(frameThread.getLooper()));
        } else
        {
            texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener()
            {
                @Override
                public void onFrameAvailable(SurfaceTexture texture)
                {
                    if (frameListener != null)
                    {
                        frameListener.onFrameAvailable(texture);
                    }
                }
            });
        }

        return texture;
    }

    private void releaseTexture()
    {
        if (this.previewTexture != null)
        {
            // The texture is released before its callback thread is stopped.
            this.previewTexture.release();
            this.previewTexture = null;
        }
        if (this.frameThread != null)
        {
            this.frameThread.quitSafely();
            this.frameThread = null;
        }
    }

    /**
     * Reports false when there is no current flash mode, no supported list, or a list holding only
     * off; for example, off alone gives false, and off plus torch gives true.
     */
    private static boolean isFlashSupported(Camera.Parameters parameters)
    {
        if (parameters.getFlashMode() == null)
        {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        return supportedFlashModes != null && !supportedFlashModes.isEmpty()
                && (supportedFlashModes.size() != 1
                || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    private void configurePreviewSize(Camera camera, int width, int height)
    {
        Camera.Parameters parameters = camera.getParameters();
        // Asks CameraUtils for a size against 1920x1080, then keeps the size it returned so the
        // getters and the picture size match what the camera uses.
        Camera.Size size = CameraUtils.getOptimalPreviewSize(camera, 1920, 1080);
        parameters.setPreviewSize(size.width, size.height);

        previewWidth = size.width;
        previewHeight = size.height;

        camera.setParameters(parameters);
    }

    private void configurePictureSize(Camera camera, int width, int height)
    {
        Camera.Parameters parameters = camera.getParameters();
        // Chooses a picture size from the preview size just stored.
        Camera.Size size = CameraUtils.getOptimalPictureSize(camera, previewWidth, previewHeight);
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
    }

    /**
     * 计算显示的旋转角度
     */
    private int computeDisplayOrientation(Context context)
    {
        // Combines the sensor mounting angle with the screen rotation; the front camera is
        // mirrored, so its sum is subtracted from 360.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraConfig.getInstance().cameraFacing, cameraInfo);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // 计算图像的旋转角度
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // Example: front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else
        {
            // Example: back sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }

    //==============================================================================================聚焦操作

    @Override
    public boolean focusAt(int x, int y, Camera.AutoFocusCallback callback)
    {

        // Takes the same lock as zoomBy before changing focus and metering areas.
        synchronized (lock)
        {
            return requestFocus(x, y, callback);
        }
    }

    private boolean requestFocus(int x, int y, Camera.AutoFocusCallback callback)
    {

        // Returns false without a camera, and the callback is never called.
        if (camera == null)
        {
            return false;
        }
        Camera.Parameters parameters;
        try
        {
            // A failure to read parameters counts as a failed request, not an exception.
            parameters = camera.getParameters();
        } catch (Exception e)
        {
            return false;
        }

        // Half-width of the square area, in the -1000..1000 camera-area space that getFocusRect
        // clamps to.
        final int FOCUS_WIDTH = 300;

        List<Camera.Area> focusAreas = new ArrayList<>();
        Rect touchRect = getFocusRect(x, y, FOCUS_WIDTH);

        List<Camera.Area> meteringAreas = new ArrayList<>();
        Rect meteringRect = getFocusRect(x, y, FOCUS_WIDTH);

        // Metering and focus areas are set only when the device reports support for at least one
        // of each.
        if (parameters.getMaxNumMeteringAreas() > 0)
        {
            meteringAreas.add(new Camera.Area(meteringRect, 300));
            parameters.setMeteringAreas(meteringAreas);
        }

        if (parameters.getMaxNumFocusAreas() > 0)
        {
            focusAreas.add(new Camera.Area(touchRect, 300));
            parameters.setFocusAreas(focusAreas);
        }
        try
        {
            camera.setParameters(parameters);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // True means the focus request was accepted; the outcome arrives later through the
        // callback.
        return autoFocus(callback);
    }

    /**
     * Builds a square of half-width width around the point, clamping only the far edges to ±1000.
     * Example: (900, -800, 300) gives left 600, top -1100 clamped to -1000, right 1200 clamped to
     * 1000, bottom -500.
     */
    public static Rect getFocusRect(int x, int y, int width)
    {
        int left = x - width;
        int top = y - width;
        int right = x + width;
        int bottom = y + width;

        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;

        return new Rect(left, top, right, bottom);
    }

    private boolean autoFocus(Camera.AutoFocusCallback callback)
    {
        try
        {
            // Errors from autoFocus are turned into a false return value.
            camera.autoFocus(callback);
        } catch (Exception exception)
        {
            return false;
        }
        return true;
    }

    private void configureFocusMode(Camera.Parameters parameters)
    {
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Without a supported-mode list, the focus mode is left as the camera has it.
        if (focusModes == null)
        {
            return;
        }

        // Preference order is auto first, then macro or EDOF through
        // DeviceUtils.findFirstContained, then the first mode the device lists.
        String mode = DeviceUtils.findFirstContained(focusModes, Camera.Parameters.FOCUS_MODE_AUTO);
        if (mode == null)
        {
            mode = DeviceUtils.findFirstContained(focusModes,
                    Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }

        if (mode == null)
        {
            mode = focusModes.get(0);
        }

        if (mode != null)
        {
            parameters.setFocusMode(mode);// 设置对焦模式:要支持再去设置
        }
    }

    //========================================================================================================

    /**
     * 放大缩小
     */
    @Override
    public void zoomBy(int delta)
    {
        // A missing camera or a zero step returns before taking the lock.
        if (camera == null || delta == 0)
        {
            return;
        }

        synchronized (lock)
        {
            Camera.Parameters params = camera.getParameters();

            // Does nothing on devices without zoom.
            if (params.isZoomSupported())
            {// 支持缩放
                int maxZoom = params.getMaxZoom();// 最大缩放度
                int zoom = params.getZoom();
                if (zoom >= maxZoom && delta > 0)
                {
                    return;// 不再放大
                } else if (zoom <= 0 && delta < 0)
                {
                    return;// 不再缩小
                }
                if (delta > 0)
                {
                    // Clamps the result into 0..maxZoom; for example, zoom 28, max 30 and delta 5
                    // give delta 2 and zoom 30, while zoom 1 and delta -3 give delta -1 and zoom
                    // 0.
                    if (zoom + delta > maxZoom)
                    {
                        delta = maxZoom - zoom;
                    }
                }
                if (delta < 0 && zoom + delta < 0)
                {
                    delta = -zoom;
                }
                params.setZoom(zoom + delta);
                camera.setParameters(params);
            }
        }
    }

    /**
     * Maps 1 to auto, 2 to on and 3 to torch; 0 and every other value map to off.
     */
    public static String flashModeName(int mode)
    {
        String name;
        switch (mode)
        {
            case 1:
                name = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case 2:
                name = Camera.Parameters.FLASH_MODE_ON;
                break;
            case 3:
                name = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            case 0:
            default:
                name = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        return name;
    }
}
