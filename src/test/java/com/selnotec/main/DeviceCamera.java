package com.selnotec.main;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's camera (robolectric.properties): Robolectric's camera takes no texture and gives no
 * frames; this one keeps the texture the app gives it, and {@link #frame()} is the camera putting a new
 * frame in the texture of the preview that runs (the texture tells its frame listener, as the device's
 * native side does), and it hands what it sees ({@link #sees}) to a preview callback that asks for a frame (a one-shot
 * callback once, as the device does); {@link #previewing()} is the camera whose preview runs; a picture it
 * takes is a JPEG, of its picture size, of what it sees (a plain scene: sky over grass).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    private static SurfaceTexture texture;
    private static DeviceCamera running;
    /** The preview frame (NV21) that the camera sees, or null. */
    private static byte[] seen;

    @RealObject
    private Camera real;
    private Camera.PreviewCallback oneShot;

    @Override
    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        oneShot = callback;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        texture = surfaceTexture;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        running = this;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Size size = real.getParameters().getPictureSize();
            java.awt.image.BufferedImage scene = new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = scene.createGraphics();
            g.setColor(new java.awt.Color(0x87CEEB));
            g.fillRect(0, 0, size.width, size.height * 3 / 5);
            g.setColor(new java.awt.Color(0x4CAF50));
            g.fillRect(0, size.height * 3 / 5, size.width, size.height - size.height * 3 / 5);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(scene, "jpg", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** A new frame in the texture of the camera's preview, when one runs, and to its one-shot callback, when it sees one. */
    static void frame() {
        if (running == null || !running.isPreviewing()) {
            return;
        }
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
        if (seen != null && running.oneShot != null) {
            Camera.PreviewCallback callback = running.oneShot;
            running.oneShot = null;
            callback.onPreviewFrame(seen, running.real);
        }
    }

    /** From now on the camera sees this preview frame (NV21, of the preview's size); the first goes out at once. */
    static void sees(byte[] frame) {
        seen = frame;
        frame();
    }

    /** The camera whose preview runs, or null. */
    static Camera previewing() {
        return running != null && running.isPreviewing() ? running.real : null;
    }

    @Resetter
    public static void reset() {
        texture = null;
        running = null;
        seen = null;
        ShadowCamera.clearCameraInfo();
    }
}
