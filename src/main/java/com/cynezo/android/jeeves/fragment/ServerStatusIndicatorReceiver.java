/*
 * Receives server status broadcasts for the indicator fragment and turns each one into a drawable
 * level on its button.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.eveapi.EveAPIService;

class ServerStatusIndicatorReceiver extends BroadcastReceiver {
	
	final ServerStatusIndicatorFragment fragment;

	ServerStatusIndicatorReceiver(ServerStatusIndicatorFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void onReceive(Context context, Intent intent) {
		final boolean online = intent.getBooleanExtra(EveAPIService.EXTRA_SERVER_STATUS, false);
		// No network gives level 2 whatever the extra says; otherwise online gives 1, and offline
		// or a missing extra gives 0.
		if (Environment.isNetworkAvailable(fragment.getActivity()))
			fragment.setButtonLevel(online ? 1 : 0);
		else
			fragment.setButtonLevel(2);
	}
}
