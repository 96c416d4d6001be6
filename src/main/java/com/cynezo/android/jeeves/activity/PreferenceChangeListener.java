/*
 * Routes each shared-preference change to the matching handler on the owning PreferencesActivity.
 * Notification and mail keys are matched by prefix, and the API URL, caching, auto-import and
 * background keys by exact match. Only the first branch that matches runs, and keys that match no
 * test are ignored.
 */
package com.cynezo.android.jeeves.activity;

import android.content.SharedPreferences;

class PreferenceChangeListener
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * The activity whose handlers receive the change; it registers and unregisters this listener
   * itself.
   */
  final PreferencesActivity activity;
  
  PreferenceChangeListener(PreferencesActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // Any key under the notifications prefix counts, so adding a new notification option needs no
    // change here.
    if (key.startsWith("jeeves.preferences.notifications"))
    {
      activity.onNotificationOptionChanged(prefs);
    }
    else if ("jeeves.preferences.api.url".equals(key))
    {
      activity.onApiURLChanged(prefs);
    }
    else if (key.startsWith("jeeves.preferences.mail"))
    {
      activity.onMailOptionChanged(prefs);
    }
    else if ("jeeves.preferences.api.caching".equals(key))
    {
      activity.onCachingOptionChanged(prefs);
    }
    else if ("jeeves.preferences.autoImportKeys".equals(key))
    {
      activity.onImportOptionChanged(prefs);
    }
    else if ("jeeves.preferences.background".equals(key))
    {
      activity.onBackgroundOptionChanged(prefs);
    }
  }
}
