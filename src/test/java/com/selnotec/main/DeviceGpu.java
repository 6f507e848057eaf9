package com.selnotec.main;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * The GPU's window surfaces (robolectric.properties): Robolectric's EGL makes surfaces that lead
 * nowhere; here a window surface made on a Surface keeps it, and a swap posts the frame drawn to that
 * Surface's consumer, as the device's buffer queue does: an encoder's input surface takes it
 * ({@link DeviceEncoder#picture}). The host's GL draws nothing, so the frame is blank.
 */
@Implements(android.opengl.EGL14.class)
public class DeviceGpu extends ShadowEGL14 {
    private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        windows.put(surface, window);
        return surface;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        windows.remove(surface);
        return true;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object window = windows.get(surface);
        if (window instanceof Surface) {
            DeviceEncoder.picture((Surface) window);
        }
        return ShadowEGL14.eglSwapBuffers(display, surface);
    }
}
