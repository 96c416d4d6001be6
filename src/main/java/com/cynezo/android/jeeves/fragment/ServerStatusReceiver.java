/*
 * Turns each completed server status broadcast into the fragment's display. It picks ONLINE,
 * OFFLINE or UNKNOWN from the error and status extras and the network state, then sets the status
 * text and color, the player count and the message of the day. If a listener is set, it posts a
 * ServerStatusPoster to a new Handler, so the listener is called after this method returns.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.EveAPIService.BroadcastAdapter;

class ServerStatusReceiver extends BroadcastAdapter {
	
	final ServerStatusFragment fragment;
	private final TextView serverStatus;
	private final TextView serverCount;

	ServerStatusReceiver(ServerStatusFragment fragment, TextView serverStatus, TextView countStatus) {
		this.fragment = fragment;
	    this.serverStatus = serverStatus;
	    this.serverCount = countStatus;
	}

	@Override protected void onActionCompleted(Intent intent) {
		
		final boolean error = intent.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
		final boolean online = intent.getBooleanExtra(EveAPIService.EXTRA_SERVER_STATUS, false);
		// Network state only separates OFFLINE from UNKNOWN; an error-free online report does not
		// consult it.
		final boolean networkAvailable = Environment.isNetworkAvailable(fragment.getActivity());
		 
		int status;
		
		if ( (!error) && online) {
			status = ServerStatusFragment.ONLINE;
			serverStatus.setTextColor(Color.GREEN);
			serverStatus.setText(fragment.r(R.string.activity_server_status_online));
			final int players = intent.getIntExtra(EveAPIService.EXTRA_SERVER_PLAYERS, 0);
			serverCount.setText(fragment.r(R.string.activity_server_status_players, players));
			final String motd = intent.getStringExtra(EveAPIService.EXTRA_SERVER_MESSAGE);
			fragment.updateMessageOfTheDay(motd);
		} else if ( (!error) && networkAvailable) {
			// Reached with no error and a false or missing status extra while the network is up.
			status = ServerStatusFragment.OFFLINE;
			serverStatus.setText(fragment.r(R.string.activity_server_status_offline));
			serverStatus.setTextColor(Color.RED);
			serverCount.setText("");
			fragment.updateMessageOfTheDay("");
		} else { 
			// Any error, or no error with offline and no network: for example, error=false,
			// online=false and the network down gives UNKNOWN.
			status = ServerStatusFragment.UNKNOWN;
			serverStatus.setText(fragment.r(R.string.activity_server_status_unknown));
			serverStatus.setTextColor(Color.YELLOW);
			serverCount.setText("");
			fragment.updateMessageOfTheDay("");
		}	
		
		// notify the listener through a posted call
		if (fragment.listener != null) 
			new Handler().post(new ServerStatusPoster(this, status, serverStatus));
	}

}
