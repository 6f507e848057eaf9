package com.selnotec.main;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's animators (robolectric.properties): an animator set to repeat forever does so, as on a
 * device (Robolectric runs it only twice), ticking as the clock advances (HostedApp gives the display's
 * frames with the clock); the voice recording bar (AudioRecordingView) counts its seconds by one.
 */
@Implements(ValueAnimator.class)
public class ShadowRepeatingAnimator extends ShadowValueAnimator {
    @RealObject
    private ValueAnimator real;

    @Override
    @Implementation
    protected void setRepeatCount(int value) {
        super.setRepeatCount(value);
        reflector(Repeat.class, real).setRepeatCount(value);
    }

    @ForType(ValueAnimator.class)
    public interface Repeat {
        @Direct
        void setRepeatCount(int value);
    }
}
