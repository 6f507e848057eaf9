/*
 * Animates a WaveView by driving its waveShiftRatio and waterLevelRatio properties together in one
 * AnimatorSet. start turns wave drawing on before starting the set; stop ends the set but leaves
 * drawing on.
 */
package com.selnotec.main.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {
    
    private AnimatorSet animatorSet;
    private WaveView waveView;
    
    public WaveAnimator(WaveView waveView) {
        this.waveView = waveView;
        initAnimators();
    }
    
    public void start() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }
    
    public void stop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }
    
    private void initAnimators() {
        List<Animator> animators = new ArrayList<>();
        
        // The property names resolve to WaveView's setters, so renaming those setters breaks this
        // animation. The shift moves linearly from 0 to 1 and repeats, giving one full wave width
        // every 10 seconds.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(10000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);
    
        // The start and end values are both 0.25, so the water level stays at 0.25 and the
        // interpolator has no visible effect; this animator does not repeat.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0.25f, 0.25f);
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animators.add(waterLevelAnim);
    
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }
}
