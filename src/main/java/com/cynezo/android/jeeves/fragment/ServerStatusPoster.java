/*
 * Runnable that ServerStatusReceiver posts to a Handler; when run, it hands the status code and
 * the status view's current text to the fragment's listener.
 */
package com.cynezo.android.jeeves.fragment;

import android.widget.TextView;

class ServerStatusPoster implements Runnable {
	
	final ServerStatusReceiver outer;
	private final int status;
	private final TextView serverStatus;

	ServerStatusPoster(ServerStatusReceiver outer, int status, TextView serverStatus) {
		this.outer = outer;
		this.status = status;
		this.serverStatus = serverStatus;
	}

	@Override public void run() {
		outer.fragment.listener.onServerStatus(status, serverStatus.getText().toString());
	}

}
