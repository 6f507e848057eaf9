/*
 * Receives each raw preview frame byte array that CameraController gets in onPreviewFrame.
 */
package cain.camera.record.camera;

public interface FrameDataListener
{
    public void onFrameData(byte[] data);
}
