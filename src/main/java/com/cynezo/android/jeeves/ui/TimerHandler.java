package com.cynezo.android.jeeves.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that stops and starts on demand.
 *
 */
public class TimerHandler extends Handler {
	
	private static final int DEFAULT_REFRESH_TIME_DELAY = 1000;
	private static final int MIN_REFRESH_TIME_DELAY = 500;

	private boolean stopped;
	private int delay;
	
	public TimerHandler() {
		this(DEFAULT_REFRESH_TIME_DELAY);
	}
	
	public TimerHandler(int delay) {
		this(delay, false);
	}
	
	public TimerHandler(int delay, boolean stopped) {
		this.stopped = stopped;
		// Delays under 500 ms are raised to 500 ms.
		this.delay   = Math.max(MIN_REFRESH_TIME_DELAY, delay);
	}
	
	public TimerHandler(boolean stopped) {
		this(DEFAULT_REFRESH_TIME_DELAY, stopped);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (!stopped) {
			onTimerUpdate();
			// Checked again because onTimerUpdate may stop the timer.
			if (!stopped) {
				sendMessageDelayed(Message.obtain(), delay);
			}
		}
	}

	protected void onTimerUpdate() {
	}
	
	public final void setStopped(boolean s) {
		stopped = s;
		if (!stopped) {
			// Each call with false posts an immediate message in place of the pending one, so
			// a restart or a second start keeps a single repeating chain.
			removeMessages(0);
			sendMessage(Message.obtain());
		}
	}
}
