/*
 * Passes action bar tab selections to DashboardActivity.onTabSelected, using the ActivityTab that
 * ActionBarHelper stored as each tab's tag. Reselecting or unselecting a tab does nothing.
 */
package com.cynezo.android.jeeves.activity.large;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;

import com.cynezo.android.jeeves.activity.large.DashboardActivity.ActivityTab;

class TabSelectionListener
  implements ActionBar.TabListener
{
  private final DashboardActivity activity;
  
  TabSelectionListener(DashboardActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction)
  {
  }

  @Override
  public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction)
  {
    // The cast assumes every tab carries an ActivityTab tag, as ActionBarHelper sets; any other
    // tag would throw ClassCastException.
    activity.onTabSelected((ActivityTab)tab.getTag());
  }

  @Override
  public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction)
  {
  }
}
