/*
 * Timer handler that, on each update from its TimerHandler base, makes the given
 * ServerStatusFragment redraw its clock through updateClocks.
 */
package com.cynezo.android.jeeves.fragment;

import com.cynezo.android.jeeves.ui.TimerHandler;

class ClockTimerHandler extends TimerHandler {
	
	final ServerStatusFragment fragment;

	ClockTimerHandler(ServerStatusFragment fragment, int millis, boolean prefForEveTime) {
		super(millis, prefForEveTime) ;
		this.fragment = fragment;
	}

	@Override protected void onTimerUpdate() {
		fragment.updateClocks();
	}

}
