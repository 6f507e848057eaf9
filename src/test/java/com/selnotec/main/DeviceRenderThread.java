package com.selnotec.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowRenderNodeAnimatorR;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The render thread (robolectric.properties), for the launcher's native graphics: an animator that
 * runs there (a view's circular reveal) is the host's native one, which no render thread drives, so
 * it never ended. Here one started ends once its duration has passed on the clock, and one ended
 * early at once, each told to the UI thread as the device's render thread does. Under the legacy
 * graphics of the job tests Robolectric's own shadow ends it.
 */
@Implements(value = RenderNodeAnimator.class, minSdk = 35, isInAndroidSdk = false, callNativeMethodsByDefault = true,
        shadowPicker = DeviceRenderThread.Picker.class)
public class DeviceRenderThread {
    /** The animators by their native pointer, each until it has ended. */
    private static final Map<Long, RenderNodeAnimator> animators = new ConcurrentHashMap<>();

    @Implementation
    protected static void nSetListener(long animatorPtr, RenderNodeAnimator listener) {
        reflector(Natives.class).nSetListener(animatorPtr, listener);
        animators.put(animatorPtr, listener);
    }

    @Implementation
    protected static void nStart(long animatorPtr) {
        reflector(Natives.class).nStart(animatorPtr);
        RenderNodeAnimator animator = animators.get(animatorPtr);
        new Handler(Looper.getMainLooper()).postDelayed(() -> finish(animatorPtr, animator),
                reflector(Natives.class).nGetDuration(animatorPtr));
    }

    @Implementation
    protected static void nEnd(long animatorPtr) {
        reflector(Natives.class).nEnd(animatorPtr);
        finish(animatorPtr, animators.get(animatorPtr));
    }

    /** The animator's end, told once. */
    private static void finish(long animatorPtr, RenderNodeAnimator animator) {
        if (animator != null && animators.remove(animatorPtr, animator)) {
            ReflectionHelpers.callStaticMethod(RenderNodeAnimator.class, "callOnFinished",
                    ClassParameter.from(RenderNodeAnimator.class, animator));
        }
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowRenderNodeAnimatorR.class, DeviceRenderThread.class);
        }
    }

    @ForType(RenderNodeAnimator.class)
    interface Natives {
        @Static
        @Direct(format = Direct.DirectFormat.NATIVE)
        void nSetListener(long animatorPtr, RenderNodeAnimator listener);

        @Static
        @Direct(format = Direct.DirectFormat.NATIVE)
        void nStart(long animatorPtr);

        @Static
        @Direct(format = Direct.DirectFormat.NATIVE)
        void nEnd(long animatorPtr);

        @Static
        @Direct(format = Direct.DirectFormat.NATIVE)
        long nGetDuration(long animatorPtr);
    }
}
