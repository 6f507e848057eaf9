/*
 * Told once per CameraController open, after preview starts, which SurfaceTexture carries the
 * camera frames.
 */
package cain.camera.record.camera;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;

public interface TextureReadyListener
{
    public void onTextureReady(@NonNull SurfaceTexture texture);
}
