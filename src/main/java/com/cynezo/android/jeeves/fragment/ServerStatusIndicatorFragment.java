package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.eveapi.EveAPIService;

/**
 * A layout-less fragment which monitors the server status and shows it as the level of a button drawable.
 * 
 * <p>
 * Extends {@link AbstractFragment}
 * Uses none
 *
 */
public class ServerStatusIndicatorFragment extends AbstractFragment {
	
	/**
	 * One filter shared by all instances. It matches the same completed server status broadcasts
	 * as ServerStatusFragment.
	 */
	private static final IntentFilter serverStatusFilter;
	static {
        serverStatusFilter = new IntentFilter();
        serverStatusFilter.addAction(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
        serverStatusFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
	}
	
	private Button statusButton;
	private BroadcastReceiver receiver;
	
	/**
	 * The button takes the whole size of the fragment and shows a drawable whose level depends on the server status.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final ViewGroup.LayoutParams fillScreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    statusButton = new Button(getActivity());
	    statusButton.setLayoutParams(fillScreen);
	    statusButton.setBackgroundColor(Color.TRANSPARENT);
	    statusButton.setClickable(true);
	    statusButton.setOnClickListener(new OpenServerStatusListener(this));

		final Drawable statusLevelList = getResources().getDrawable(R.drawable.level_list_button_server);
		// setCompoundDrawables does not set bounds itself, and a drawable without bounds is not
		// drawn.
		statusLevelList.setBounds(0, 0, statusLevelList.getIntrinsicWidth(), statusLevelList.getIntrinsicHeight());
		statusButton.setCompoundDrawables(null, statusLevelList, null, null);
		
		receiver = new ServerStatusIndicatorReceiver(this);

		// defaults to unknown
		final LevelListDrawable serverStatusDrawable = (LevelListDrawable)statusButton.getCompoundDrawables()[1];
		serverStatusDrawable.setLevel(ServerStatusFragment.UNKNOWN);
		return statusButton;
	}

	/**
	 * Sets the level of the button's status drawable.
	 */
	final void setButtonLevel(int level) {
		// Same top drawable as in onCreateView; statusButton must already exist.
		final LevelListDrawable serverStatusDrawable = (LevelListDrawable) statusButton.getCompoundDrawables()[1];
		serverStatusDrawable.setLevel(level);
	}
	
	@Override public void onPause() {
		final Activity activity = getActivity();
		// Pairs with the registration in onResume.
		activity.unregisterReceiver(receiver);
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		final Activity activity = getActivity();
		activity.registerReceiver(receiver, serverStatusFilter);
	}
}
