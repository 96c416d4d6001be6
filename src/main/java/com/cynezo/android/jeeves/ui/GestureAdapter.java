/*
 * Turns horizontal flings on a view into calls to onFlingLeft or onFlingRight. Both return false
 * here, so a subclass must override them to act on a fling. The adapter is set as the view's
 * OnTouchListener, and it passes each event to its own GestureDetector, which calls back into
 * onFling. The thresholds come from the context's ViewConfiguration.
 */
package com.cynezo.android.jeeves.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Provides basic swipe gestures to a view.
 *
 */
public class GestureAdapter extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private final int swipeMinDistance;
	private final int swipeThresholdVelocity;

	private GestureDetector gestureDetector;

	public GestureAdapter(Context c) {
		final ViewConfiguration vc = ViewConfiguration.get(c);
		// The scaled touch slop doubles as the minimum horizontal travel for a swipe.
		swipeMinDistance = vc.getScaledTouchSlop();
		swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
		gestureDetector  = new GestureDetector(c, this);
		gestureDetector.setIsLongpressEnabled(true);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		final float xdelta = e2.getX() - e1.getX();
		boolean handled = false;
		// Horizontal speed is checked first, so a slow fling is dropped however far it moves.
		// velocityY is never tested.
		if (Math.abs(velocityX) < swipeThresholdVelocity) {
			handled = false;
		}
		else if (Math.abs(xdelta) < swipeMinDistance) {
			// not big enough
			handled = false;
		}
		else if (xdelta > 0) {
			// left to right
			handled = onFlingRight(e1, e2, velocityX, velocityY);
		}
		else {
			// A negative xdelta, meaning a right-to-left movement, reaches this branch.
			handled = onFlingLeft(e1, e2, velocityX, velocityY);
		}
		return handled;
	}
	
	public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// This returns true, consuming the event, only when the detector did not handle it. Events
		// the detector handled return false and continue to the view.
		return !gestureDetector.onTouchEvent(event);
	}
}
