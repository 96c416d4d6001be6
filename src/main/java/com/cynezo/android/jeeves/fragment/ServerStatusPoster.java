package com.cynezo.android.jeeves.fragment;

import android.widget.TextView;

class ServerStatusPoster implements Runnable {
	
	final ServerStatusReceiver outer;
	private final int online; 
	private final TextView serverStatus;

	ServerStatusPoster(ServerStatusReceiver outer, int online, TextView serverStatus) {
		this.outer = outer;
		this.online = online;
		this.serverStatus = serverStatus;
	}

	@Override public void run() {
		outer.fragment.listener.onServerStatus(online, serverStatus.getText().toString());
	}

}
