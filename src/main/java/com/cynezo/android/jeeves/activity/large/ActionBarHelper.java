/*
 * Builds the action bar tabs for a DashboardActivity. It adds one tab for each ActivityTab
 * constant, with the constant as the tag, and all tabs share one TabSelectionListener. It then
 * switches to tab navigation and selects the tab whose activity class equals the caller's class.
 * It uses the platform ActionBar, so it targets Honeycomb and later.
 */
package com.cynezo.android.jeeves.activity.large;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.os.Build;

import com.cynezo.android.jeeves.activity.large.DashboardActivity.ActivityTab;

import java.util.EnumSet;

final class ActionBarHelper
{
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static final void onInitActionBar(final DashboardActivity activity)
  {
    // One listener serves every tab and tells them apart by the ActivityTab stored as each tab's
    // tag.
    final TabListener tabSelectionListener = new TabSelectionListener(activity);

    final ActionBar actionBar = activity.getActionBar();
    Tab currentTab = null;
    
    for (ActivityTab tab : EnumSet.allOf(ActivityTab.class))
    {
      final Tab abTab = actionBar.newTab()
          .setTag(tab)
          .setIcon(tab.getIconId())
          .setText(tab.getLabelId())
          .setTabListener(tabSelectionListener);
      
      actionBar.addTab(abTab);
      // If more than one tab maps to this activity class, the last one wins.
      if (tab.getActivity().equals(activity.getClass()))
      {
        currentTab = abTab;
      }
    }

    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    actionBar.setDisplayOptions(
        ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM );
    actionBar.setDisplayShowHomeEnabled(true);

    // If no tab maps to the calling activity, the selection is left to the action bar.
    if (currentTab != null)
    {
      actionBar.selectTab(currentTab);
    }
  }
}
