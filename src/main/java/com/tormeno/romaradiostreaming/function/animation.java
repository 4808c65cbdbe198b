/*
 * Two looping attention animations: blinkLayout fades a RelativeLayout in and out with a view
 * animation, and pulseAnimation scales a LinearLayout with a property animator. Both repeat in
 * reverse mode with no end, so they run until stopped, as activityStart does with clearAnimation
 * for the blink.
 */
package com.tormeno.romaradiostreaming.function;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class animation {
    public static void blinkLayout(RelativeLayout relativeLayout) {
        // Fades from invisible to fully visible over 500 ms, starting 100 ms after startAnimation,
        // then plays back in reverse.
        AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setStartOffset(100);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        relativeLayout.startAnimation(blinkAnimation);
    }

    public static void pulseAnimation(LinearLayout layout) {
        // Only the end value is given, so the animator starts from the view's current scale: from
        // 1.0 it grows to 1.2 over 500 ms, then shrinks back.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(layout, scaleX, scaleY);
        pulse.setDuration(500);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

}
