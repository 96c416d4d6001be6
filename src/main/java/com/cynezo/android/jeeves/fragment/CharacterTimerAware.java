/*
 * Single callback that implementers use to redraw on each timer update.
 */
package com.cynezo.android.jeeves.fragment;

public interface CharacterTimerAware {

	public void onTimerUpdate();
	
}
