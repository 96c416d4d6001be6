/*
 * Click listener set on the indicator fragment's status button; each click builds an explicit
 * intent for ServerStatusActivity from the fragment's current activity and starts it, passing no
 * extras.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cynezo.android.jeeves.activity.small.ServerStatusActivity;

class OpenServerStatusListener implements View.OnClickListener {
	
	final ServerStatusIndicatorFragment fragment;

	OpenServerStatusListener(ServerStatusIndicatorFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void onClick(View v) {
	final Activity activity = fragment.getActivity();
	final Intent intent = new Intent(activity, ServerStatusActivity.class);
    activity.startActivity(intent);
	}
}
