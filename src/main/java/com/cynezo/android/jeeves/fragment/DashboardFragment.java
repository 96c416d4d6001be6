/*
 * Shows a grid of dashboard buttons that report their view id to a DashboardListener, plus a
 * server status button whose icon level follows server status broadcasts. onCreateView wires the
 * buttons and builds the receiver. onResume resets the icon, registers the receiver and asks for a
 * status reload, and onPause unregisters the receiver, so these two calls stay paired across the
 * fragment's visible life. Icon level 2 is the error icon; 1 and 0 are set for online and offline.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.eveapi.EveAPIService;

public class DashboardFragment extends AbstractFragment
{

  /**
   * Dashboard button event listener that implementors can use to handle events when dashboard button
   * presses
   * 
   */
  public interface DashboardListener
  {
    /**
     * Called when dashboard button is clicked
     * 
     * @param componentId id of the clicked dashboard button
     */
    public void onDashboardButtonClicked(int componentId);
  }

  /**
   * One handler is shared by all buttons and tells them apart by view id.
   */
  private View.OnClickListener buttonListener;
  private ViewGroup dashboardView;

  /**
   * Dashboard event listener
   */
  DashboardListener listener;

  /**
   * Broadcast receiver to server status update message
   */
  private BroadcastReceiver receiver;
  private Button serverStatusButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    dashboardView = (ViewGroup)inflater.inflate(R.layout.f_dashboard, container, false);
    buttonListener = new View.OnClickListener() {

      public void onClick(View v) {

        if( listener != null ) {
          listener.onDashboardButtonClicked(v.getId());
        }
      }
    };

    // update live server icon
    serverStatusButton = (Button)dashboardView.findViewById(R.id.serverStatusButton);
    // Index 1 of getCompoundDrawables is the top drawable; the same drawable object is captured by
    // the receiver below.
    final LevelListDrawable drawable = (LevelListDrawable)serverStatusButton.getCompoundDrawables()[1];
    drawable.setLevel(2);

    receiver = new BroadcastReceiver() {

      public void onReceive(Context context, Intent intent) {

        // An error result shows the error icon whatever the status extra holds.
        if( intent.getBooleanExtra(EveAPIService.EXTRA_ERROR, false) ) {
          // default error icon
          drawable.setLevel(2);
        } else {

          boolean online = intent.getBooleanExtra(EveAPIService.EXTRA_SERVER_STATUS, false);
          // When the network is unavailable, even a status reported as online shows the error
          // icon.
          if( Environment.isNetworkAvailable(getActivity()) ) {
            drawable.setLevel((online) ? 1 : 0);
          } else {
            // default error icon
            drawable.setLevel(2);
          }
        }

      }
    };

    // Only buttons two levels down are wired, and every direct child of the dashboard must be a
    // ViewGroup for the cast to work.
    for( int i = 0; i < dashboardView.getChildCount(); i++ ) {
      ViewGroup vg = (ViewGroup)dashboardView.getChildAt(i);
      for( int j = 0; j < vg.getChildCount(); j++ ) {
        View v = vg.getChildAt(j);
        if( v instanceof Button ) {
          v.setOnClickListener(buttonListener);
        }
      }
    }

    return dashboardView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // Unregisters the receiver that onResume registered.
    getActivity().unregisterReceiver(receiver);
  }

  @Override
  public void onResume() {
    super.onResume();

    final LevelListDrawable drawable = (LevelListDrawable)serverStatusButton.getCompoundDrawables()[1];
    // The icon shows error until a new status broadcast arrives.
    drawable.setLevel(2);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
    // A broadcast must carry both the action and the category to be received.
    intentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
    getActivity().registerReceiver(receiver, intentFilter);

    Content.reloadServerStatus(getActivity(), false);
  }

  /**
   * Set dashboard listener
   * 
   * @param listener listener to dashboard button events
   */
  public void setDashboardListener(DashboardListener listener) {
    this.listener = listener;
  }

}
