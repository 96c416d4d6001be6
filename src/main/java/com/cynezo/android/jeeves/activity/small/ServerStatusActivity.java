/*
 * Shows the server status fragment and puts the reported status into the title whenever the
 * fragment's listener fires. The reload menu item requests a server-status reload with true as the
 * flag. That item is enabled only while the network is available, which is checked each time the
 * menu is prepared.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.ServerStatusFragment;
import com.cynezo.android.jeeves.fragment.ServerStatusFragment.ServerStatusListener;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class ServerStatusActivity extends SingleFragmentActivity {

	@Override
	protected ServerStatusFragment createFragment(Bundle savedInstanceState) {
		final ServerStatusFragment fragment = new ServerStatusFragment();
		fragment.setListener(new ServerStatusListener() {
			@Override
			public void onServerStatus(int status, String statusText) {
				// Only the numeric status is used for the title; statusText is ignored here.
				TitleFragmentHelper.setTitle(fragment, status);
			}
		});
		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.server, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		case R.id.menu_server_reload:
			Content.reloadServerStatus(this, true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The network check runs each time the menu is prepared, so the reload item follows
		// connectivity changes. This method returns true without calling super.
		enableMenuItem(R.id.menu_server_reload, menu, Environment.isNetworkAvailable(this));

		return true;
	}
}
