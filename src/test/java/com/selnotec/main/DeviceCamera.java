package com.selnotec.main;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's camera filling a preview texture, for a test's @Config shadows: Robolectric's camera
 * takes no texture; this one keeps the texture the app gives it, and {@link #frame()} is the camera
 * putting a new frame in it: the texture tells its frame listener, as the device's native side does.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    private static SurfaceTexture texture;

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        texture = surfaceTexture;
    }

    /** A new frame in the open camera's preview texture. */
    static void frame() {
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
    }
}
