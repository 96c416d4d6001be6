/*
 * Click listener tied to a ServerStatusIndicatorFragment; its onClick has an empty body, so clicks
 * do nothing.
 */
package com.cynezo.android.jeeves.fragment;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {
	
	final ServerStatusIndicatorFragment fragment;

	IgnoreClickListener(ServerStatusIndicatorFragment fragment) {
		this.fragment = fragment;
	}

	@Override public void onClick(View v) {
	}
}
