/*
 * Makes a view fade in and out a set number of times over one run of the animation. The
 * constructors default to 3 blinks over 3000 ms. The static blink helpers attach an animation to a
 * view only when no BlinkAnimation is already on it, and they clear the view's animation at the
 * end so a later call can start again.
 */
package com.cynezo.android.jeeves.ui;

import android.util.FloatMath;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * A basic blink animation.
 */
public class BlinkAnimation extends Animation {
    private int totalBlinks;
    private boolean finishOff;

    public BlinkAnimation() {
    	this(3, 3000L, false);
    }
    
    public BlinkAnimation(int blinks) {
    	this(blinks, 3000L, false);
    }

    public BlinkAnimation(int blinks, long duration) {
    	this(blinks, duration, false);
    }

    public BlinkAnimation(int blinks, long duration, boolean blank) {
        totalBlinks = blinks;
        finishOff = blank;
        setInterpolator(new LinearInterpolator());
        // Durations below 500 ms are raised to 500. For example, 200 becomes 500.
        setDuration( duration < 500 ? 500 : duration);
    }

    public static void blink(View source) {
    	blink(source, 3, 3000L);
    }
    
    public static void blink(final View source, int blinks, long duration) {
    	if ((source != null) && !(source.getAnimation() instanceof BlinkAnimation)) {
    		Animation a = new BlinkAnimation(blinks, duration);
    		a.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the animation lets the instanceof guard in blink pass on the next
					// call.
					source.setAnimation(null);	
				}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) { }
    		});

    		source.startAnimation(a);
    	}
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	// Alpha is |cos(blinks·t·π + phase)|. With 3 blinks and no phase, the view starts fully
    	// visible, dips to 0 three times and ends at |cos 3π| = 1, which is visible. A finishOff
    	// value of true shifts the phase by about π/2, so the view starts and ends at about 0,
    	// which is blank.
    	t.setAlpha(Math.abs(FloatMath.cos(
    			totalBlinks*interpolatedTime*3.14f +
    			(finishOff ? 1.57f : 0.0f)
    		)));
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
