/*
 * Shows the server status screen: a colored status line, a player count, the message of the day in
 * a WebView and a running clock. onCreateView inflates the layout, sets the unknown state and
 * creates a ClockTimerHandler and a ServerStatusReceiver. onResume starts the timer, registers the
 * receiver and asks Content for the status, and onPause stops and unregisters them. The receiver
 * fills the views, calls updateMessageOfTheDay and passes the status code to the listener set
 * through setListener.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.ui.FormatHelper;
import com.cynezo.android.jeeves.ui.FormatHelper.DateTime;
import com.cynezo.android.jeeves.ui.TimerHandler;

import java.util.Calendar;

/**
 * A Fragment representing the server status screen.
 * <p>
 * Contains a server status text, a players count and a message of the day.
 * <p>
 * A {@link ServerStatusListener} set through {@link #setListener} is notified when the server status
 * has been updated.
 * <p>
 * Extends: {@link AbstractFragment}
 * Uses: {@link R.layout#f_server_status f_server_status}
 *
 */
public class ServerStatusFragment extends AbstractFragment {
	
	/**
	 * Receives one of ONLINE, OFFLINE or UNKNOWN, together with the status line's text at the
	 * moment the call runs.
	 */
	public interface ServerStatusListener {

		void onServerStatus(int status, String statusText);
		
	}
	
	private BroadcastReceiver receiver;
	
	/** Style of the message of the day: white text and orange links */ 
	private final static String MOTD_CSS = "body {font-family: Verdana, Geneva, Arial, Helvetica, sans-serif; color: white;}\n" +
			"a:link{color: #ffa500;text-decoration: none}\n"+
			"a:visited{color: #ffa500;text-decoration: none}\n"+
			"a:active{color: #ffa500;text-decoration: none}\n"+
			"a:hover{color: #ffa500;text-decoration: underline}\n";
	
	/**
	 * Status codes passed to ServerStatusListener; UNKNOWN is also the starting level of the
	 * indicator fragment's drawable.
	 */
	public static final int ONLINE = 0;
	public static final int OFFLINE = 1;
	public static final int UNKNOWN = 2;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    statusView = inflater.inflate(R.layout.f_server_status, container, false);
	    final TextView serverStatus = (TextView)statusView.findViewById(R.id.serverStatusText);
		serverStatus.setText(r(R.string.activity_server_status_unknown));
		serverStatus.setTextColor(Color.YELLOW);
		((TextView)statusView.findViewById(R.id.serverStatusUpdate)).setText("");
	    final TextView countStatus = (TextView)statusView.findViewById(R.id.serverStatusCount);
	    countStatus.setText("");
	    final WebView motd = (WebView)statusView.findViewById(R.id.serverMessageHTML);
		motd.setBackgroundColor(Color.TRANSPARENT);
		
		// 1500 and true go to TimerHandler unchanged; its updates call updateClocks, and onPause
		// and onResume toggle it with setStopped.
		handler = new ClockTimerHandler(this, 1500, true);
	    // The receiver writes into these two text views directly and reads this fragment's
	    // listener when a status arrives.
	    receiver = new ServerStatusReceiver(this, serverStatus, countStatus);
		return statusView;
	}

	private View statusView;
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Draw the clock once straight away so it shows before the timer's first update.
		updateClocks();

	}
	
	private TimerHandler handler;
	
	final void updateClocks() {
		final TextView updateTime = (TextView)statusView.findViewById(R.id.serverStatusTime);		
		long now = System.currentTimeMillis();
		// Subtracts the local zone offset at this instant: at UTC+2 the offset is 7,200,000 ms, so
		// eveNow lies two hours before now.
		final long eveNow = now - Calendar.getInstance().getTimeZone().getOffset(now);
		updateTime.setText(r(R.string.activity_server_status_time, DateTime.LONG(eveNow, true)));		
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		
		case R.id.menu_server_reload:
			handled = true;
			// Passes true here, while onResume passes false, because this reload comes from the
			// menu item.
			Content.reloadServerStatus(getActivity(), true);
			break;
			
		case R.id.menu_settings: {
			handled = true;
			final Intent prefs = new Intent(getActivity(), PreferencesActivity.class);
			startActivity(prefs);
			}
			break;
		}
		// Items other than the two above return false, leaving them to other handlers.
		return handled;
	}
	
	@Override public void onPause() {
		handler.setStopped(true);
		// Balances the register in onResume; Android throws if a receiver is unregistered when it
		// is not registered.
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		handler.setStopped(false);
		// Built on each resume with the same action and category as the indicator fragment's
		// static filter.
		final IntentFilter intents = new IntentFilter();
		intents.addAction(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
		intents.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
		getActivity().registerReceiver(receiver, intents);
		// Request the status each time the screen resumes; the answer arrives later through the
		// receiver.
		Content.reloadServerStatus(getActivity(), false);
	}

	/**
	 * Null becomes empty, so null and the empty strings passed for OFFLINE and UNKNOWN both load
	 * an empty message; the text is trimmed and wrapped with MOTD_CSS before loading.
	 */
	final void updateMessageOfTheDay(String motd) {
		final WebView motdView = (WebView)statusView.findViewById(R.id.serverMessageHTML);
		if (motd == null)
			motd = "";
		motd = FormatHelper.formatHTML(motd.trim(), MOTD_CSS);
		motdView.loadDataWithBaseURL(null, motd, "text/html", "utf-8", null);
	}
	
	/**
	 * Package-private so ServerStatusReceiver and ServerStatusPoster can read it; while it is
	 * null, no status notification is posted.
	 */
	ServerStatusListener listener;
	
	public final void setListener(ServerStatusListener listener) {
		this.listener = listener;
	}
}
