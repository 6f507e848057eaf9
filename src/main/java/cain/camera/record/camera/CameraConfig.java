/*
 * Process-wide camera and recording settings held as public mutable fields on one instance, built
 * on the first getInstance call through the Holder class and filled by resetDefaults only then.
 * CameraController writes cameraFacing and flashSupported into it when it opens a camera, and
 * reads cameraFacing back to compute the display rotation. VideoRecorder writes orientation during
 * init, and sets bitmapCallback on resume and clears it on pause. Because every caller shares the
 * same object, a value written by one component is what every other component reads next.
 */
package cain.camera.record.camera;

import android.hardware.Camera;

import com.zallarix.videorecordnew.bean.AspectRatio;
import cain.camera.record.media.encoder.config.RecordSettings;

/**
 * 相机配置
 */

public class CameraConfig
{
    public boolean flashSupported;
    public boolean autoFocusEnabled;// 自动对焦模式设置
    public int cameraFacing;
    public boolean recording; // 是否外部还在录制
    public RecordSettings settings;// 录制设置
    public boolean muted; // 静音模式
    public boolean mirrored; // 镜像模式
    public boolean paused; //是否暂停
    public boolean debug; //调试模式
    public BitmapCallback bitmapCallback;// 截图回调
    public int orientation; //旋转角度

    public AspectRatio aspectRatio; //显示比例
    public OnPreviewCaptureListener captureListener;

    public int maxDurationMs; //最大录制时长
    public boolean torchOn;

    public int width;
    public int height;



    /**
     * 尺寸变化:默认16:9
     */
    public float ratio;//0.5625 ==> 则是16:9; 0.75 ==> 则是4:3
    /**
     * 曝光补偿度
     */
    public int exposure;
    /**
     * 亮度
     */
    public int brightness;
    /**
     * 对比度
     */
    public int contrast;

    /**
     * Private so that the Holder instance is the only CameraConfig ever built.
     */
    private CameraConfig()
    {
        resetDefaults();
    }

    public static CameraConfig getInstance()
    {
        return Holder.INSTANCE;
    }

    private void resetDefaults()
    {
        // 0.5625 is 720 / 1280, which matches the default width and height below.
        ratio = 0.5625F;
        width = 1280;
        height = 720;

        exposure = 0;
        brightness = 0;
        contrast = 0;

        autoFocusEnabled = true;

        // cameraFacing also serves as the camera id passed to Camera.getCameraInfo, so this
        // default selects id 0.
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        flashSupported = false;

        recording = false;

        // 录制参数设置
        settings = new RecordSettings();

        /**默认外放模式**/
        muted = false;
        /**默认正常视频（正向车行）**/
        mirrored = false;
        /**默认非暂停状态**/
        paused = false;
        /**默认非调试模式**/
        debug = false;
        bitmapCallback = null;
        // -1 is the same value VideoRecorder assigns when DisplayUtils.getRotation returns 1.
        orientation = -1;
        captureListener = null;

        aspectRatio = AspectRatio.Ratio_16_9;

        // 15000 ms gives a default recording limit of 15 seconds.
        maxDurationMs = 15000;

        torchOn = false;
        orientation = -1;
    }

    private static class Holder
    {
        /**
         * Built when Holder is first loaded, which happens on the first getInstance call.
         */
        private static final CameraConfig INSTANCE = new CameraConfig();
    }
}
