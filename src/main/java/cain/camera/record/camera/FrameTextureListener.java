/*
 * Told, with the preview SurfaceTexture, each time CameraController's texture signals a new frame.
 */
package cain.camera.record.camera;

import android.graphics.SurfaceTexture;

public interface FrameTextureListener
{
    public void onFrameAvailable(SurfaceTexture texture);
}
