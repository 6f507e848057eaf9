/*
 * Camera operations that VideoRecorder drives: opening, closing, switching facing, zoom, flash,
 * touch focus and listener registration. Getters return the preview size and display orientation
 * computed during open, and CameraController implements the interface.
 */
package cain.camera.record.camera;

import android.hardware.Camera;

public interface CameraControl
{

    /**
     * 开启相机
     */
    void open();

    /**
     * 关闭相机
     */
    void close();

    /**
     * 切换相机（前置和后置）
     */
    void switchCamera();

    /**
     * 放大缩小
     */
    void zoomBy(int delta);

    /**
     * 设置闪光灯模式
     */
    void setFlashMode(int mode);


    void setFrameDataListener(FrameDataListener frameListener);

    /**
     * 聚焦
     */
    boolean focusAt(int xp, int yp, Camera.AutoFocusCallback callback);


    void setFrameListener(FrameTextureListener listener);

    void setTextureListener(TextureReadyListener listener);

    int getPreviewWidth();

    int getPreviewHeight();

    int getDisplayOrientation();
}
